/*
 * Holder that bundles a listener's register and unregister methods with a Runnable. All three are
 * public final fields fixed at construction.
 */
package dalvato;

public final class ListenerPair {
	public final com.google.android.gms.common.api.internal.RegisterListenerMethod registrar;

	public final com.google.android.gms.common.api.internal.UnregisterListenerMethod unregistrar;

	public final Runnable flushTask;

	public ListenerPair(com.google.android.gms.common.api.internal.RegisterListenerMethod registerListener,
			com.google.android.gms.common.api.internal.UnregisterListenerMethod unregisterListener, Runnable task) {
		this.registrar = registerListener;
		this.unregistrar = unregisterListener;
		this.flushTask = task;
	}
}
