package app.selection;

/** The photo-selection screen that the grid reports the selected count to. */
public interface ImageSelectionContext {
	void setCurrentSelectCount(int count);

	void refreshImageLocker();
}
