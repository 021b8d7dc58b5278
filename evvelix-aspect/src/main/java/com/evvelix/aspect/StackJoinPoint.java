/*
 * Holds one captured call or return event: its call signature, caller and target classes, source
 * location, sequence index, timing and a link to the join point that matches it. Identity rests
 * entirely on the hash value given to the constructor, so equals, hashCode and list lookups such
 * as indexOf treat any two instances with that value as the same join point. Start and end times
 * are not set by the constructor and stay 0 until their setters run.
 */
package com.evvelix.aspect;

/**
 * Stores the details of a particular join point when it is started. When that joinpoint is
 * returned, the endTime variable is set.
 * 
 */
public class StackJoinPoint implements ISequenceJoinPoint {
    /**
     * A fixed serialVersionUID lets trace files written with ObjectOutputStream be read back as
     * long as the serialized fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private boolean isReturnCall;

    private CallSignature signature;

    private String thisClass;

    private String targetClass;

    private int hashCode;

    private int lineNumber;

    private String withinType;

 // Stores the join point that matches returning of current jp.
    private ISequenceJoinPoint matchingJoinPoint; 

    private long jpIndex;

    private long startTime;

    private long endTime;

    public StackJoinPoint(long jpIndex, boolean isReturnCall, CallSignature signature,
            String thisClass, String targetClass, String kind, int hashCode, int stackHashcode,
            String threadId, int lineNumber, String withinType) {
        this.jpIndex = jpIndex;
        this.isReturnCall = isReturnCall;
        this.signature = signature;
        this.thisClass = thisClass;
        this.targetClass = targetClass;
        this.hashCode = hashCode;
        this.lineNumber = lineNumber;
        this.withinType = withinType;
    }

    /**
     * Returns the value passed in, not one computed from the fields, which keeps hashing
     * consistent with equals.
     */
    public final int hashCode() {
        return hashCode;
    }

    public final String getThisClass() {
        return thisClass;
    }

    public final String getTargetClass() {
        return targetClass;
    }

    /**
     * A null thisClass throws NullPointerException here.
     */
    public final boolean isSelfCall() {
        return thisClass.equals(targetClass);
    }

    /**
     * The class name must match exactly, so a subclass instance never compares equal; otherwise
     * only the hash values are compared, and signature, index and classes are ignored.
     */
    public final boolean equals(Object obj) {
        if ((obj == null) || (!obj.getClass().getName().equals("com.evvelix.aspect.StackJoinPoint"))) {
            return false;
        }
        if (hashCode == obj.hashCode()) {
            return true;
        }
        return false;
    }

    public String getSourceLocation() {
        return withinType + ":" + lineNumber;
    }

    public final CallSignature getCallSignature() {
        return signature;
    }

    public final String getWithinType() {
        return withinType;
    }

    public final boolean isReturnCall() {
        return isReturnCall;
    }

    public final void setReturnCall(boolean isReturnCall) {
        this.isReturnCall = isReturnCall;
    }

    public ISequenceJoinPoint getMatchingJoinPoint() {
        return matchingJoinPoint;
    }

    public void setMatchingJoinPoint(ISequenceJoinPoint match) {
        this.matchingJoinPoint = match;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public long getIndex() {
        return jpIndex;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * If neither time has been set, the result is 0; if only startTime is set, it is negative.
     */
    public long getResponseTime() {
        return endTime - startTime;
    }
}
