/*
 * Runs a callable and reports its outcome into a Task completion source, so anyone waiting on that
 * task gets either the returned value or an MlKitException.
 */
package app.concurrent;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.mlkit.common.MlKitException;

import java.util.concurrent.Callable;

final class CallableTaskRunner implements Runnable {
    private final Callable callable;
    private final TaskCompletionSource taskCompletionSource;

    public final void run() {
        Callable task = this.callable;
        TaskCompletionSource source = this.taskCompletionSource;

        Object result;
        try {
            result = task.call();
        } catch (MlKitException mlKitException) {
            source.setException(mlKitException);
            return;
        } catch (Exception exception) {
            source.setException(new MlKitException("Internal error has occurred when executing ML Kit tasks", 13, exception));
            return;
        }

        // Reached only when call() returned normally; the early returns above keep the source from
        // being completed twice.
        source.setResult(result);
    }

    CallableTaskRunner(Callable callable, TaskCompletionSource taskCompletionSource) {
        this.callable = callable;
        this.taskCompletionSource = taskCompletionSource;
    }
}
