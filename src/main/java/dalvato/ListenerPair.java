package dalvato;

/**
 * Holder of the registrar, unregistrar and task passed in, all fixed at construction.
 */
public final class ListenerPair {
	public final com.google.android.gms.common.api.internal.f_2 registrar;

	public final com.google.android.gms.common.api.internal.i_2 unregistrar;

	public final Runnable flushTask;

	public ListenerPair(com.google.android.gms.common.api.internal.f_2 registerListener,
			com.google.android.gms.common.api.internal.i_2 unregisterListener, Runnable task) {
		this.registrar = registerListener;
		this.unregistrar = unregisterListener;
		this.flushTask = task;
	}
}
