/*
 * Turns a finished Task into its Bundle result; a failed task is logged at debug level when the
 * "Rpc" tag allows it, then rethrown as IOException "SERVICE_NOT_AVAILABLE" with the task's
 * exception as cause.
 */
package app.rpc;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.io.IOException;

public final class BundleTaskContinuation implements Continuation {
    /**
     * Holds no state, so one shared instance serves every caller.
     */
    public static final BundleTaskContinuation INSTANCE = new BundleTaskContinuation();

    private BundleTaskContinuation() {
    }

    @Override
    public final Object then(Task task) throws IOException {
        if (!task.isSuccessful()) {
            if (Log.isLoggable("Rpc", Log.DEBUG)) {
                String value = String.valueOf(task.getException());
                // The extra 22 chars is the length of the "Error making request: " prefix, so the
                // builder never grows.
                StringBuilder stringBuilder = new StringBuilder(value.length() + 22);
                stringBuilder.append("Error making request: ");
                stringBuilder.append(value);
                Log.d("Rpc", stringBuilder.toString());
            }
            throw new IOException("SERVICE_NOT_AVAILABLE", task.getException());
        } else {
            return (Bundle) task.getResult();
        }
    }
}
