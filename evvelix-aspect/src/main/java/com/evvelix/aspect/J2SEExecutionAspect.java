package com.evvelix.aspect;

import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

import com.evvelix.swing.SwingStartStop;

/**
 * Execution aspect of a J2SE application: tracing starts, with the Start and Stop Tracing
 * window, when beforeMain() is reached.
 * 
 */
@Aspect
public abstract class J2SEExecutionAspect extends ExecutionAspect {

    @Pointcut
    public abstract void beforeMain();

    @Before("beforeMain()")
    public void startTracing() {
        // Capture is on before the window appears; the window opens later, on the event dispatch
        // thread.
        JoinPointMap.setAddJoinPoint(true);
        SwingStartStop.main(new String[0]);
    }
}
