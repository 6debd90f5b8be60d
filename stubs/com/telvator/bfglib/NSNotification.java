/*
 * Stand-in for the publisher library (com.telvator.bfglib): a notification and the object it
 * carries.
 */
package com.telvator.bfglib;

public class NSNotification {
    private final Object mObject;

    public NSNotification(Object object) {
        mObject = object;
    }

    public Object getObject() {
        return mObject;
    }
}
