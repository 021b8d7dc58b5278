package com.evvelix.aspect;

import java.io.Serializable;

/**
 * A join point of a sequence trace, as it is written to and read back from a trace file.
 * 
 */
public interface ISequenceJoinPoint extends Serializable {

    public String getThisClass();

    public String getTargetClass();

    public CallSignature getCallSignature();

    /**
     * True for the join point recorded when an execution ends, false for the one recorded when it
     * starts.
     */
    public boolean isReturnCall();
}
