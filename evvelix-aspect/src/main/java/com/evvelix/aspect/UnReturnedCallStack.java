/*
 * Keeps a stack of join point indices for each thread, keyed by the thread id string. Every method
 * is synchronized on the class, so calls from different threads are serialized over the one shared
 * map. Pop and peek return -1 both when a thread has no stack and when its stack is empty.
 */
package com.evvelix.aspect;

import java.util.HashMap;
import java.util.Stack;

public class UnReturnedCallStack {
    private static HashMap stackMap = new HashMap();

    /**
     * The first push for a thread id creates its stack and stores it in the map.
     */
    public static synchronized void push(String threadId, int joinPointIndex) {
        if (stackMap.get(threadId) != null) {
            Stack stack = (Stack) stackMap.get(threadId);
            stack.push(new Integer(joinPointIndex));
        } else {
            Stack stack = new Stack();
            stack.push(new Integer(joinPointIndex));
            stackMap.put(threadId, stack);
        }
    }

    public static synchronized int pop(String threadId) {
        if (stackMap.get(threadId) != null) {
            Stack stack = (Stack) stackMap.get(threadId);
            if (stack.size() > 0)
                return ((Integer) stack.pop()).intValue();
            else
                return -1;
        } else
            return -1;

    }

    /**
     * Same as pop, except that the top index stays on the stack.
     */
    public static synchronized int peek(String threadId) {
        if (stackMap.get(threadId) != null) {
            Stack stack = (Stack) stackMap.get(threadId);
            if (stack.size() > 0)
                return ((Integer) stack.peek()).intValue();
            else
                return -1;
        } else
            return -1;

    }

    /**
     * Removes every thread's stack, so pop and peek return -1 until new indices are pushed.
     */
    public static synchronized void clear() {
        stackMap.clear();
    }
}
