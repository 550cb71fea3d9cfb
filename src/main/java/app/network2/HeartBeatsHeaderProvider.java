/*
 * Supplies the heartbeats header asynchronously through a raw, untyped Task.
 */
package app.network2;

import com.google.android.gms.tasks.Task;

public interface HeartBeatsHeaderProvider {
	Task getHeartBeatsHeader();
}
