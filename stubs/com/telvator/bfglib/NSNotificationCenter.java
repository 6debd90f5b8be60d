/*
 * Stand-in for the publisher library (com.telvator.bfglib): the notification center, for real.
 * An observer names a public method taking an NSNotification; posting a notification calls that
 * method on every observer registered for the name (and for the posted object, when one was given).
 */
package com.telvator.bfglib;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NSNotificationCenter {
    private static final NSNotificationCenter sDefaultCenter = new NSNotificationCenter();

    private static class Registration {
        final Object observer;
        final Method method;
        final String name;
        final Object object;

        Registration(Object observer, Method method, String name, Object object) {
            this.observer = observer;
            this.method = method;
            this.name = name;
            this.object = object;
        }
    }

    private final List<Registration> mRegistrations = new CopyOnWriteArrayList<Registration>();

    public static NSNotificationCenter defaultCenter() {
        return sDefaultCenter;
    }

    public void addObserver(Object observer, String methodName, String name, Object object) {
        try {
            Method method = observer.getClass().getMethod(methodName, NSNotification.class);
            mRegistrations.add(new Registration(observer, method, name, object));
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("No public method " + methodName + "(NSNotification) on " + observer, e);
        }
    }

    public void removeObserver(Object observer) {
        for (Registration r : mRegistrations) {
            if (r.observer == observer) {
                mRegistrations.remove(r);
            }
        }
    }

    public void postNotification(String name, Object object) {
        NSNotification notification = new NSNotification(object);
        for (Registration r : mRegistrations) {
            if (r.name.equals(name) && (r.object == null || r.object == object)) {
                try {
                    r.method.invoke(r.observer, notification);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                    if (cause instanceof Error) throw (Error) cause;
                    throw new IllegalStateException(cause);
                }
            }
        }
    }
}
