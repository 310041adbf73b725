/*
 * A single shared, stateless Callable whose call delegates to ServiceFuture.onBindFailed and
 * returns that result; create hands out the same instance every time.
 */
package com.miui.zeus.mimo.sdk;

import java.util.concurrent.Callable;

final class ServiceFutureCallable implements Callable<Object> {
    private static final ServiceFutureCallable instance = new ServiceFutureCallable();

    private ServiceFutureCallable() {
    }

    public static Callable<Object> create() {
        return instance;
    }

    @Override // java.util.concurrent.Callable
    public Object call() {
        try {
            return ServiceFuture.onBindFailed();
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // Rethrows any throwable unchanged without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so it never fails and the original throwable
        // propagates. The RuntimeException return type only lets callers write throw in front of
        // the call.
        throw (T) thrown;
    }
}
