/*
 * Shared runnable whose run method does nothing, usable where a task is required but no work is
 * needed.
 */
package app.concurrent;

final class NoOpRunnable implements Runnable {
    public final void run() {
    }

    private NoOpRunnable() {
    }

    static final Runnable instance = new NoOpRunnable();
}
