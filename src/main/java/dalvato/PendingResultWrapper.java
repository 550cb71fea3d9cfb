package dalvato;

import com.google.android.gms.common.api.internal.BasePendingResult;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.ResultTransform;
import com.google.android.gms.common.api.TransformedResult;

import java.util.concurrent.TimeUnit;

/**
 * Wraps a {@link BasePendingResult} and forwards every call to it.
 */
public final class PendingResultWrapper extends OptionalPendingResult {
	private final BasePendingResult pendingResult;

	/**
	 * Creates a PendingResultWrapper that wraps the provided
	 * <code>PendingResult</code>
	 *
	 * @param result the result to wrap
	 */
	public PendingResultWrapper(PendingResult result) {
		// Throws ClassCastException unless the call is a BasePendingResult.
		pendingResult = (BasePendingResult) result;
	}

	@Override
	public final void addStatusListener(PendingResult.StatusListener listener) {
		pendingResult.addStatusListener(listener);
	}

	@Override
	public final Result await() {
		// Blocks until the wrapped result is ready.
		return pendingResult.await();
	}

	@Override
	public final void cancel() {
		pendingResult.cancel();
	}

	/**
	 * Returns the result if it has been returned, or throws an
	 * {@link IllegalStateException} if the result has not been returned. To
	 * know if the result is available, call {@link #isDone()}
	 *
	 * @return the result if it has been returned
	 * @throws IllegalStateException if this method is called before the result
	 *                               is available
	 */
	@Override
	public final Result get() {
		if (!pendingResult.isReady()) {
			// Checking isReady first keeps get from blocking or returning before a result exists.
			throw new IllegalStateException("Result is not available. Check that isDone() returns true before calling get().");
		} else {
			// Because the result is already set, a zero timeout returns it without waiting.
			return pendingResult.await(0L, TimeUnit.MILLISECONDS);
		}
	}

	@Override
	public final boolean isCanceled() {
		return pendingResult.isCanceled();
	}

	@Override
	public final boolean isDone() {
		// This is the same readiness test that get relies on.
		return pendingResult.isReady();
	}

	/**
	 * Sets the result callback for this pending result. See
	 * {@link BasePendingResult}.
	 */
	@Override
	public final void setResultCallback(ResultCallback callback) {
		pendingResult.setResultCallback(callback);
	}

	@Override
	public final TransformedResult then(ResultTransform transformedResultTransform) {
		return pendingResult.then(transformedResultTransform);
	}

	@Override
	public final Result await(long timeout, TimeUnit unit) {
		return pendingResult.await(timeout, unit);
	}

	@Override
	public final void setResultCallback(ResultCallback callback, long timeout, TimeUnit timeUnit) {
		pendingResult.setResultCallback(callback, timeout, timeUnit);
	}
}
