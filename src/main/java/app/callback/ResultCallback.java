/*
 * Declares one callback that receives a task number, an int argument and an object.
 */
package app.callback;

public interface ResultCallback {

	void resultTask(int task, int args, Object obj);
}
