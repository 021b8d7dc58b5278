package com.evvelix.aspect;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.SourceLocation;

/**
 * Captures the start and the return of every execution picked out by anyExecution() and not by
 * excludedPointcut(), as join points of the current thread's <code>JoinPointList</code>, while
 * <code>JoinPointMap</code> is capturing join points.
 * 
 */
@Aspect
public abstract class ExecutionAspect {

    /**
     * Defined by the concrete aspect; its executions are traced unless excludedPointcut() also
     * picks them out.
     */
    @Pointcut
    public abstract void anyExecution();

    /**
     * Executions left out of the trace. Matches nothing unless aop.xml defines it.
     */
    @Pointcut("")
    public void excludedPointcut() {
    }

    @Before("anyExecution() && !excludedPointcut()")
    public void beforeExecution(JoinPoint thisJoinPoint) {
        addCall(thisJoinPoint);
    }

    @After("anyExecution() && !excludedPointcut()")
    public void afterExecution(JoinPoint thisJoinPoint) {
        addReturn(thisJoinPoint);
    }

    /**
     * Returns the signature to record for the execution.
     */
    protected CallSignature getCallSignature(JoinPoint jp) {
        return new CallSignature(jp.getSignature().toLongString(), null);
    }

    /**
     * Records the start of an execution and pushes its index on the thread's unreturned calls.
     */
    protected void addCall(JoinPoint jp) {
        // Unlocked check so the signature is not built while capture is off.
        if (!JoinPointMap.getAddJoinPoint())
            return;
        // built before locking: argument values may run the application's own code
        CallSignature signature = getCallSignature(jp);
        SourceLocation location = jp.getSourceLocation();
        Thread thread = Thread.currentThread();
        int threadId = (int) thread.getId();
        String stackId = String.valueOf(threadId);
        synchronized (JoinPointMap.class) {
            // Checked again under the lock: Stop Tracing may have turned capture off and started
            // writing since the first check.
            if (!JoinPointMap.getAddJoinPoint())
                return;
            ArrayList jpList = JoinPointMap.get(threadId, thread.getName()).getJpList();
            String targetClass = jp.getSignature().getDeclaringTypeName();
            String thisClass = targetClass;
            // The caller is the thread's innermost unreturned call, and its target class becomes
            // this call's this class. With no caller, both classes are the declaring type.
            int callerIndex = UnReturnedCallStack.peek(stackId);
            if (callerIndex != -1) {
                thisClass = ((ISequenceJoinPoint) jpList.get(callerIndex)).getTargetClass();
            }
            // jpHashcode gives each join point a distinct hash code, which StackJoinPoint.equals
            // compares.
            StackJoinPoint sjp = new StackJoinPoint(JoinPointMap.jpIndex++, false, signature,
                    thisClass, targetClass, jp.getKind(), JoinPointMap.jpHashcode++,
                    stackId.hashCode(), stackId, location.getLine(), location.getWithinType()
                            .getName());
            sjp.setStartTime(System.currentTimeMillis());
            jpList.add(sjp);
            JoinPointMap.addToMergedJPList(sjp);
            // jpList only grows until clear(), so this index stays valid until addReturn pops it.
            UnReturnedCallStack.push(stackId, jpList.size() - 1);
        }
    }

    /**
     * Records the return of the execution whose start is on top of the thread's unreturned calls.
     */
    protected void addReturn(JoinPoint jp) {
        Thread thread = Thread.currentThread();
        int threadId = (int) thread.getId();
        String stackId = String.valueOf(threadId);
        synchronized (JoinPointMap.class) {
            if (!JoinPointMap.getAddJoinPoint())
                return;
            // -1 means no start is recorded on this thread, for example when the execution began
            // before capture started or before a clear().
            int index = UnReturnedCallStack.pop(stackId);
            if (index == -1)
                return;
            ArrayList jpList = JoinPointMap.get(threadId, thread.getName()).getJpList();
            StackJoinPoint call = (StackJoinPoint) jpList.get(index);
            // The return swaps this class and target class, so it points from the callee back to
            // the caller.
            StackJoinPoint ret = new StackJoinPoint(JoinPointMap.jpIndex++, true,
                    call.getCallSignature(), call.getTargetClass(), call.getThisClass(),
                    jp.getKind(), JoinPointMap.jpHashcode++, stackId.hashCode(), stackId,
                    call.getLineNumber(), call.getWithinType());
            long endTime = System.currentTimeMillis();
            // The return's start time equals the call's end time.
            ret.setStartTime(endTime);
            call.setMatchingJoinPoint(ret);
            call.setEndTime(endTime);
            jpList.add(ret);
            JoinPointMap.addToMergedJPList(ret);
        }
    }
}
