package app.host;

/** A screen that reopens a saved work from the cart. */
public interface OpenCartHost {
	void runOpenCartFileTask();
}
