package dalvato;

import com.google.android.gms.common.api.internal.StatusExceptionMapper;
import com.google.android.gms.common.api.Status;

import com.google.android.gms.common.internal.ApiExceptionUtil;

/**
 * An {@link StatusExceptionMapper} implementation which converts a
 * {@link com.google.android.gms.common.api.Status} into an exception.
 */
public class ApiExceptionConverter implements StatusExceptionMapper {

	/**
	 * Holds no state. The status is passed straight to ApiExceptionUtil.fromStatus.
	 */
	@Override
	public final Exception getException(Status status) {
		return ApiExceptionUtil.fromStatus(status);
	}
}
