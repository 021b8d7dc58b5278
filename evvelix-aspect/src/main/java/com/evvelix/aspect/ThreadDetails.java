/*
 * Identifies a thread by its numeric id alone, so two instances with the same id but different
 * names are equal and share one map entry.
 */
package com.evvelix.aspect;

/**
 * Maintains details for a particular thread running inside the application.
 * 
 */
class ThreadDetails {
    private int threadId;

    private String threadName;

    ThreadDetails(int threadId, String threadName) {
        this.threadId = threadId;
        this.threadName = threadName;
    }

    public int hashCode() {
        return threadId;
    }

    public boolean equals(Object obj) {
        if (obj instanceof ThreadDetails) {
            ThreadDetails other = (ThreadDetails) obj;
            if (this.threadId == other.getThreadId())
                return true;
            else
                return false;
        }
        return false;
    }

    public int getThreadId() {
        return threadId;
    }

    public String getThreadName() {
        // A null or empty name is replaced with the id in decimal and kept, so id 7 gives "7" on
        // this and every later call.
        if ((threadName == null) || (threadName.length() == 0)) {
            threadName = String.valueOf(threadId);
        }
        return threadName;
    }
}
