/*
 * Binder that carries a weak reference to a service for its clients.
 */
package com.mivorio.dev22397.app142264;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * What a bound service hands its clients: the service itself, held weakly so that a client's
 * connection does not keep a destroyed service alive.
 */
public class ServiceBinder<T> extends Binder {
    /**
     * get() returns null once the service has been garbage collected, so callers must check it.
     */
    public final WeakReference<T> serviceReference;

    public ServiceBinder(T service) {
        serviceReference = new WeakReference<T>(service);
    }
}
