/*
 * Wraps another thread factory so each thread it creates runs its task through
 * WorkerThreads.runTask instead of running it directly.
 */
package app.concurrent;

import java.util.concurrent.ThreadFactory;

final class BackgroundThreadFactory implements ThreadFactory {
    private final ThreadFactory delegate;

    public final Thread newThread(Runnable r) {
        return this.delegate.newThread(() -> WorkerThreads.runTask(r));
    }

    BackgroundThreadFactory(ThreadFactory delegate) {
        this.delegate = delegate;
    }
}
