package dalvato;

import com.google.android.gms.common.api.Status;

import gmsutil.ApiExceptionUtil;

/**
 * An {@link ExceptionFactory} implementation which converts a
 * {@link com.google.android.gms.common.api.Status} into an exception.
 */
public class ApiExceptionConverter implements ExceptionFactory {

	/**
	 * Holds no state. The status is passed straight to ApiExceptionUtil.fromStatus.
	 */
	@Override
	public final Exception getException(Status status) {
		return ApiExceptionUtil.fromStatus(status);
	}
}
