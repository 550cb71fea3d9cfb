/*
 * When run, reports a failed ConnectionOutcome with code 4 to the stored ClientConnection's
 * callbacks.
 */
package dalvato;

import gmscommon.ConnectionOutcome;

final class FailureRunnable implements Runnable {
	final ClientConnection client;

	FailureRunnable(ClientConnection client) {
		this.client = client;
	}

	@Override
	public final void run() {
		ClientConnection.getCallbacks(client).setFailedStatus(new ConnectionOutcome(4));
	}
}
