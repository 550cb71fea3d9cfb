/*
 * Three-way outcome of an operation: success, failure or cancellation.
 */
package app.belrarel;

/**
 * 리턴 코드
 */
public enum ResultCode {
	
	RESULT_OK,
	
	RESULT_FAIL,
	
	RESULT_CANCEL
	
	
}
