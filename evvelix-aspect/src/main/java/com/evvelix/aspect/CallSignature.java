package com.evvelix.aspect;

import java.io.Serializable;

/**
 * The signature of an executed method or constructor and, when method call context data is
 * captured, the values of the call's arguments.
 * 
 */
public class CallSignature implements Serializable {
    /**
     * Part of every trace file; changing it stops trace files written before the change from being
     * read back.
     */
    private static final long serialVersionUID = 1L;

    private String longName;

    private String argumentValues[];

    /**
     * argumentValues is null when call context data is not captured.
     */
    public CallSignature(String longName, String argumentValues[]) {
        this.longName = longName;
        this.argumentValues = argumentValues;
    }

    public String getLongName() {
        return longName;
    }

    /**
     * Returns the argument values of the call, each as <code>String.valueOf</code> gives it, or
     * null if context data was not captured.
     */
    public String[] getArgumentValues() {
        return argumentValues;
    }
}
