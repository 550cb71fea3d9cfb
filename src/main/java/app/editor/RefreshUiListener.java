package app.editor;

/**
 *  Реализуется активити, которые обновляют UI при смене страницы
 */
public interface RefreshUiListener {
	/**
	 * Called on page change when the activity is not an EditActivityView.
	 */
	public void refreshUI();
}
