/*
 * Measures intervals in whole seconds. Call writeStartTime, then writeEndTime, then result, which
 * numbers each report, prints it and returns it.
 */
package app.print;

public class ElapsedTimer {
	long startTime;
	long endTime;
	long elapsedSeconds;
	int count = 0;
	
	public String result() {
		count++;
		// Dividing milliseconds by 1e3 and casting truncates toward zero, so 2500 ms reports 2
		// seconds.
		elapsedSeconds = (long) ((endTime - startTime) / 1e3);
		String result = "**************************** 소요시간 " + count + " : " + elapsedSeconds
						+ "sec  ****************************";
		System.out.println(result);
		return result;
	}
	
	public void writeEndTime() {
		endTime = System.currentTimeMillis();
	}
	
	public void writeStartTime() {
		startTime = System.currentTimeMillis();
	}
}
