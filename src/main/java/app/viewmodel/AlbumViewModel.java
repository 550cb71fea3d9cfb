/*
 * Exposes the phone's album list and the last chosen album and image source to an album-picking
 * screen, reading and writing them through the application object cast to GlobalConfig.
 * requestAlbumList asks that config's image loader for albums and pushes whatever comes back into
 * albumList, which observers read through albumList(). The selected album and source are kept in
 * GlobalConfig rather than in this model, so every view model on the same application sees them.
 */
package app.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.zentalin.ilark.common.editor.GlobalConfig;

import java.util.ArrayList;

import app.belrarel.FileSource;
import app.editor.TaskListener;
import app.model3.SearchItem;
import app.model3.SelectableItem;

/** 앨범 목록(휴대폰 사진첩)과 마지막으로 고른 앨범/위치. */
public class AlbumViewModel extends AndroidViewModel {
	/**
	 * Raw-typed list whose value stays null until the first requestAlbumList call completes.
	 */
	private final MutableLiveData<ArrayList> albumList = new MutableLiveData<>();

	public AlbumViewModel(Application application) {
		super(application);
	}

	public GlobalConfig getGlobalConfig() {
		// The cast holds only when the app's Application class is a GlobalConfig; otherwise it
		// throws ClassCastException.
		return (GlobalConfig) getApplication();
	}

	public LiveData<ArrayList> albumList() {
		return albumList;
	}

	public void requestAlbumList() {
		getGlobalConfig().getCrImgLoader().loadAlbumList(new TaskListener() {
			@Override
			public void onTaskStart() {
			}

			@Override
			public void onTaskComplete(Object result) {
				// Any result that is not an ArrayList, null included, becomes an empty list, so
				// observers never see null after a load; setValue requires this callback to run on
				// the main thread.
				albumList.setValue(result instanceof ArrayList ? (ArrayList) result : new ArrayList());
			}

			@Override
			public void onProgressUpdate(int percent, int count, Object obj) {
			}
		});
	}

	public SearchItem lastSelectAlbum() {
		return getGlobalConfig().getLastSelectAlbumObj();
	}

	public FileSource lastSelectSnsType() {
		// When no location is stored, FileSource.LOCAL is returned.
		FileSource type = getGlobalConfig().getLastSelectImageLocation();
		return type != null ? type : FileSource.LOCAL;
	}

	public SelectableItem getSelectedAlbum() {
		// Reads the same stored object as lastSelectAlbum, typed here as SelectableItem.
		return getGlobalConfig().getLastSelectAlbumObj();
	}

	public void setSelectedAlbum(SelectableItem album) {
		getGlobalConfig().setLastSelectAlbumObj(album);
	}

	public boolean showsEditRendererForImageSelector() {
		// True only for the book and calendar editors.
		return getGlobalConfig().isBookEditor() || getGlobalConfig().isCalendarEditor();
	}
}
