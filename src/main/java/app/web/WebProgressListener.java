/*
 * A single callback that passes a visibility value for a web page's loading indicator.
 */
package app.web;

public interface WebProgressListener {
	void setWebLoadingProgressVisibility(int visibility);
}
