package com.evvelix.aspect;

import com.evvelix.swing.SwingStartStop;

/**
 * This is a Plugin Execution Aspect to capture join points from a plugin.
 * 
 */
public abstract class PluginExecutionAspect extends ExecutionAspect {
    static {
        // Runs once at class initialization, before SwingStartStop.main is called.
        JoinPointMap.setAddJoinPoint(true);
        SwingStartStop.main( new String[0] ) ;
    }
}
