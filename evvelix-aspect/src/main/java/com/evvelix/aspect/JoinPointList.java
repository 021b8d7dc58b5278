package com.evvelix.aspect;

import java.util.ArrayList;

/**
 * The join points captured on one thread, in the order they happened.
 * 
 */
public class JoinPointList {
    /**
     * UnReturnedCallStack keeps indexes into this list, so entries are only appended.
     */
    private ArrayList jpList = new ArrayList();

    public ArrayList getJpList() {
        return jpList;
    }
}
