package dalvato;

import com.google.android.gms.common.api.Status;

/**
 * A callback used to return the result of an API call.
 *
 * @see #setResult(Object)
 * @see #setFailedResult(Status)
 */
public interface ResultSink {

	/**
	 * Returns a successful result to the sink.
	 *
	 * @param result the result returned by the API call
	 */
	void setResult(Object result);

	/**
	 * Returns a failed result to the sink.
	 *
	 * @param status the status for the failure
	 */
	void setFailedResult(Status status);
}
