/*
 * Single-instance executor that posts each runnable to the main handler held by BitmapLoader's
 * shared instance.
 */
package app.concurrent;

import java.util.concurrent.Executor;

enum MainThreadExecutor implements Executor {
    INSTANCE;

    MainThreadExecutor() {
    }

    public final void execute(Runnable runnable) {
        BitmapLoader.getInstance().mainHandler.post(runnable);
    }
}
