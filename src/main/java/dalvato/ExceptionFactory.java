package dalvato;

import com.google.android.gms.common.api.Status;

/**
 * A conversion between a {@link com.google.android.gms.common.api.Status}
 * and an appropriate {@link Exception}.
 */
public interface ExceptionFactory {

	/**
	 * Create an exception appropriate for the given status.
	 * @param status The status representing the error.
	 * @return An exception for the status.
	 */
	Exception getException(Status status);
}
