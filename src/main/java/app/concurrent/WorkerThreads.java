package app.concurrent;

import android.os.Process;

/**
 * What a thread made by BackgroundThreadFactory does around its task: it runs it at background priority.
 */
final class WorkerThreads {
    private WorkerThreads() {
    }

    static void runTask(Runnable task) {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        task.run();
    }
}
