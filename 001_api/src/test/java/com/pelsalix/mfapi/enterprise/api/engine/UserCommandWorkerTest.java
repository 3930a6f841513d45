/*
 * Checks that commands queued from another thread each reach the handler exactly once. A caller
 * thread calls start 100,000 times while the test thread, acting as the engine, calls doWork until
 * the handler has counted that many calls or two seconds pass. Thirty rounds, each with a fresh
 * worker, give a lost or doubled command more chances to show.
 */
package com.pelsalix.mfapi.enterprise.api.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class UserCommandWorkerTest {

    @Test
    void everyCommandQueuedFromACallersThreadIsHandledOnceByTheEngineThread() throws Exception {
        final int commands = 100_000;
        final AtomicInteger handled = new AtomicInteger();
        // The proxy counts every call on EventHandler, whatever method the worker invokes.
        final EventHandler handler = (EventHandler) Proxy.newProxyInstance(EventHandler.class.getClassLoader(),
                new Class<?>[] {EventHandler.class}, (proxy, method, args) -> {
                    handled.incrementAndGet();
                    return null;
                });
        for (int round = 0; round < 30; round++) {
            handled.set(0);
            final UserCommandWorker worker = new UserCommandWorker(handler);
            final Thread caller = new Thread(() -> {
                for (int i = 0; i < commands; i++) {
                    worker.start();
                }
            });
            caller.start();
            final long deadline = System.currentTimeMillis() + 2_000;
            // The deadline keeps a lost command from hanging the test: the loop ends and the
            // assertion then reports the short count.
            while (handled.get() < commands && System.currentTimeMillis() < deadline) {
                worker.doWork();
            }
            // Joining the caller before the assertion makes sure every start call has returned.
            caller.join();
            assertEquals(commands, handled.get());
        }
    }
}
