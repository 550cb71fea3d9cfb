/*
 * Runs tasks one at a time across arbitrary executors. submit starts a task immediately when none
 * is running and otherwise queues it together with its executor. Each task is wrapped with a
 * reference back to this object before being handed to its executor, and runNext takes the next
 * queued pair or clears the running flag when the queue is empty. The lock guards the queue and
 * the flag together, so a submit cannot slip in between runNext finding the queue empty and
 * clearing the flag.
 */
package app.concurrent;

import androidx.annotation.RecentlyNonNull;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicReference;

// Runs submitted tasks one at a time, in submission order.
public class SerialExecutor {
    private final Object
            lock = new Object();

    /**
     * Pending executor/runnable pairs in FIFO order, read and written only while holding lock.
     */
    private final Queue
            tasks = new ArrayDeque<SerialTask>();

    /**
     * True from the moment a task is handed off until runNext finds the queue empty.
     */
    private boolean
            running = false;

    final AtomicReference<Thread> runningThread = (AtomicReference)(new AtomicReference<Object>());

    public void checkIsRunningOnCurrentThread() {
        // The check fails when runningThread is unset, because no current thread equals null.
        g3.q_2.checkState(Thread.currentThread().equals(this.runningThread.get()));
    }

    private final void executeOn(Executor executor, Runnable runnable) {
        // The task is wrapped together with this object before it is handed to the executor.
        EditStructureUtil _runnable = new EditStructureUtil(this, runnable);
        try {
            executor.execute(_runnable);
        } catch (RejectedExecutionException executionException) {
            // A rejected task is skipped and the next queued task starts, so the running flag is
            // not left set with nothing running.
            runNext();
        }
    }

    final void runNext() {
        SerialTask serialTask;
        synchronized (lock) {
            serialTask = (SerialTask)this.tasks.poll();
            if (serialTask == null) {
                this.running = false;
                return;
            }
        }

        // Executed outside the lock, so submitters are not held while the executor accepts or
        // rejects the task.
        this.executeOn(serialTask.executor, serialTask.runnable);
    }

    public void submit(@RecentlyNonNull Executor executor, @RecentlyNonNull Runnable runnable) {
        synchronized(this.lock) {
            // While a task is running, new work only joins the queue, which preserves submission
            // order.
            if (this.running) {
                this.tasks.add(new SerialTask(executor, runnable, null));
                return;
            }

            this.running = true;
        }

        this.executeOn(executor, runnable);
    }
}
