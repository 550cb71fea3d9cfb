package app.contract;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import app.belrarel.FileSource;

/** An album-selection screen: its phone / external tabs and lists. */
public interface AlbumHost {
	TextView getTabPhone();

	TextView getTabExternal();

	GridView getAlbumListGridView();

	ListView getExternalImageList();

	void goSubImageSelectorActivity(FileSource location);
}
