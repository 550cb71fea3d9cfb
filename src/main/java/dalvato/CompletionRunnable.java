/*
 * Carries a ClientConnection and a SignInResponse so that, when run, it hands both to
 * ClientConnection.handleResponse.
 */
package dalvato;

import gmssignin.SignInResponse;

final class CompletionRunnable implements Runnable {
	final ClientConnection owner;
	final SignInResponse task;

	CompletionRunnable(ClientConnection owner, SignInResponse task) {
		this.owner = owner;
		this.task = task;
	}

	@Override
	public final void run() {
		ClientConnection.handleResponse(owner, task);
	}
}
