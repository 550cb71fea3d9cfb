/*
 * Shared Runnable whose run does nothing; the private constructor means callers use INSTANCE.
 */
package dalvato;

public final class NoOpRunnable implements Runnable {
	public static final NoOpRunnable INSTANCE = new NoOpRunnable();

	private NoOpRunnable() {
	}

	// Does nothing
	@Override
	public final void run() {
	}
}
