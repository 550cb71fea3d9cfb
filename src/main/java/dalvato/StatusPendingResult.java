package dalvato;

import android.os.Looper;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;

/**
 * A PendingResult that is resolving the result for a call that only returns a
 * {@link com.google.android.gms.common.api.Status}.
 */
public class StatusPendingResult extends BasePendingResult {
	/**
	 * Deprecated in favor of {@link #StatusPendingResult(GoogleApiClient)}
	 */
	@Deprecated
	public StatusPendingResult(Looper looper) {
		super(looper);
	}

	@Override
	protected final Result createFailedResult(Status status) {
		// The failing Status is itself the result, since these calls return nothing beyond a
		// Status.
		return status;
	}

	public StatusPendingResult(GoogleApiClient client) {
		super(client);
	}
}
