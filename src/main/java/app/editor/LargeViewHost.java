/*
 * Supplies the pager and thumbnail list that LargeImageViewerControl binds, plus a confirm action.
 */
package app.editor;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

public interface LargeViewHost
{
	public RecyclerView getThumbListView();

	public ViewPager getLargeViewPaper();

	public void confirm();
}
