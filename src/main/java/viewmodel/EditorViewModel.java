/*
 * Exposes the photo selection rules of the editor held by the application and loads an album's
 * photos for the picker. Counts and limits are read from the editor control on each call rather
 * than cached. Photo lists and error texts are published through LiveData for observers, and two
 * flags keep UI state on the view model so it outlasts configuration changes.
 */
package viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.zentalin.ilark.common.editor.GlobalConfig;

import java.util.ArrayList;

import app.belrarel.FileSource;
import app.book.BookEditor;
import app.book.ImageSelectionHost;
import app.editor.TaskListener;
import app.model3.SearchItem;

/** 사진 고르기 화면: 앨범의 사진 목록과 편집기의 선택 규칙. */
public class EditorViewModel extends AndroidViewModel {
	/**
	 * Raw ArrayList, so observers cast the items themselves.
	 */
	private final MutableLiveData<ArrayList> imageList = new MutableLiveData<>();
	private final MutableLiveData<String> errorMessage = new MutableLiveData<>();
	private boolean bookRendererVisible = true;
	private boolean uiControllerInitialized = false;

	public EditorViewModel(Application application) {
		super(application);
	}

	private GlobalConfig config() {
		return (GlobalConfig) getApplication();
	}

	public LiveData<ArrayList> imageList() { return imageList; }
	public LiveData<String> errorMessage() { return errorMessage; }

	public ImageSelectionHost getEditorControl() { return config().getEditorControl(); }
	public int getImageSelectCount() { return getEditorControl().getImageSelectCount(); }
	public int getMaxImageSelectCount() { return getEditorControl().maxImageSelectCount(); }
	public int getSmartPhotoBookMinImageCount() { return getEditorControl().minImageSelectCount(); }
	public int getPageCount() { return ((BookEditor) getEditorControl()).getPageCount(); }

	public boolean isBookRendererVisible() { return bookRendererVisible; }
	public void setBookRendererVisible(boolean visible) { bookRendererVisible = visible; }
	public boolean isUiControllerInitialized() { return uiControllerInitialized; }
	public void setUiControllerInitialized(boolean initialized) { uiControllerInitialized = initialized; }

	public boolean isSmartPhotobookEditor() { return config().isSmartPhotobookEditor(); }
	public boolean isPrintEditor() { return config().isPrintEditor(); }
	public boolean isEditMode() { return config().isEditMode(); }
	public void setEnableFaceDetector(boolean enable) { config().setEnableFaceDetector(enable); }

	public boolean isEmptySelectImage() {
		return getImageSelectCount() == 0;
	}

	public boolean needSmartCreateWarning() {
		// Smart books warn when too few photos are picked; e.g. 15 selected with a minimum of 20
		// gives true.
		return isSmartPhotobookEditor() && getImageSelectCount() < getSmartPhotoBookMinImageCount();
	}

	/** 책/달력에서 사진틀을 다 채우지 않았으면 묻는다. */
	public boolean needsImageSelectionWarning() {
		// Only editors that are neither print nor smart compare against the frame count; e.g. 20
		// photos for 24 frames gives true.
		return !isPrintEditor() && !isSmartPhotobookEditor()
				&& getImageSelectCount() < getEditorControl().getImgAddRemoveControl().getImageFrameCount();
	}

	public boolean imageLoadAvailable(FileSource location) {
		return location != null;
	}

	public void setImageLocation(FileSource location) {
		config().setLastSelectImageLocation(location);
	}

	public void requestImageList(SearchItem album, FileSource location) {
		// Only local albums load; any other source or a missing album posts an error message
		// instead.
		if (location != FileSource.LOCAL || album == null) {
			errorMessage.setValue("사진을 불러올 수 없습니다.");
			return;
		}
		config().getCrImgLoader().loadImageList(getApplication(), album, new TaskListener() {
			@Override
			public void onTaskStart() {
			}

			@Override
			public void onTaskComplete(Object result) {
				// A result that is not an ArrayList becomes an empty list, so observers always
				// receive a list; setValue requires this callback to run on the main thread.
				imageList.setValue(result instanceof ArrayList ? (ArrayList) result : new ArrayList());
			}

			@Override
			public void onProgressUpdate(int percent, int count, Object obj) {
			}
		});
	}
}
