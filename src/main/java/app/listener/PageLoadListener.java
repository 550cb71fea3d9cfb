package app.listener;

/** A screen that shows a progress indicator while a page renders. */
public interface PageLoadListener {
	void showPageLoadProgress(boolean show);
}
