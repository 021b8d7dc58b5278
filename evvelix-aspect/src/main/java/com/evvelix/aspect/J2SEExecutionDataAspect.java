package com.evvelix.aspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

/**
 * Execution aspect of a J2SE application that also captures the method call context data: the
 * argument values of each call. The SQL statements that a JDBC driver left out by
 * excludedPointcut() executes or prepares are still captured.
 * 
 */
@Aspect
public abstract class J2SEExecutionDataAspect extends J2SEExecutionAspect {

    @Pointcut("execution(public * java.sql.Statement+.execute*(String, ..)) "
            + "|| execution(public * java.sql.Connection+.prepare*(String, ..))")
    public void sqlExecution() {
    }

    /**
     * Joined with excludedPointcut() rather than its negation: executions that are not excluded
     * are already recorded by the inherited advice and would otherwise be recorded twice.
     */
    @Before("sqlExecution() && excludedPointcut()")
    public void beforeSqlExecution(JoinPoint thisJoinPoint) {
        addCall(thisJoinPoint);
    }

    @After("sqlExecution() && excludedPointcut()")
    public void afterSqlExecution(JoinPoint thisJoinPoint) {
        addReturn(thisJoinPoint);
    }

    protected CallSignature getCallSignature(JoinPoint jp) {
        Object args[] = jp.getArgs();
        // One string per argument. String.valueOf calls the argument's toString and turns a null
        // argument into "null".
        String argumentValues[] = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            argumentValues[i] = String.valueOf(args[i]);
        }
        return new CallSignature(jp.getSignature().toLongString(), argumentValues);
    }
}
