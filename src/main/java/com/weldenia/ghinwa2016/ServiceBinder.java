/*
 * Wraps a Service in a Binder, so an in-process client can call the service directly.
 */
package com.weldenia.ghinwa2016;

import android.app.Service;
import android.os.Binder;

/**
 * Hands a bound client the service itself. The cast to ServiceBinder only works for a binder
 * returned by a service in this process.
 */
public class ServiceBinder extends Binder {
    private final Service service;

    public ServiceBinder(Service service) {
        this.service = service;
    }

    public Service getService() {
        return service;
    }
}
