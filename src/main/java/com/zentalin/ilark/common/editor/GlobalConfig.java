/*
 * Holds one editing run's shared state in the Application object: launch values, the parsed config
 * and theme, the book and prints editors, and the photos copied for upload. Launch code sets
 * editorNum and configXMLObj before creating the editors. The is...Editor checks compare editorNum
 * with EditorTypes codes, and their results decide which control getEditorControl returns and
 * which features apply. init() resets the run, while removeUploadFile and clearTempFloder keep the
 * upload map and the temp folders in step.
 */
package com.zentalin.ilark.common.editor;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;

import com.cyrinix.lguplusprint.GlobalStat;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import app.belrarel.EditorTypes;
import app.belrarel.FileSource;
import app.belrarel.ResourceStorage;
import app.book.BookEditor;
import app.book.ImageSelectionHost;
import app.book.PrintEditor;
import app.config.AppConfig;
import app.config.ComponentSize;
import app.config.SkinManifest;
import app.editor.TaskListener;
import app.model3.DateImageItem;
import app.model3.EditorConfig;
import app.model3.ImageFile;
import app.model3.PrintOptionFlags;
import app.model3.PrintOptions;
import app.model3.SelectableItem;
import gallery.AlbumManager;

/**
 * The editor app's Application state: the launch parameters, the downloaded config and theme, the
 * editor controls and the photos picked for them. It is the shop's GlobalStat too, so the casts of
 * both programs hold.
 */
public class GlobalConfig extends GlobalStat {
	/**
	 * Used when config.xml gives no preview size, or gives a zero or negative dimension.
	 */
	private static final Size DEFAULT_PREVIEW_SIZE = new Size(800, 800);

	/**
	 * The editor code that isEditor matches against EditorTypes codes, ignoring case.
	 */
	private String editorNum;
	private boolean newwork;
	private String configXMLUrl;
	private String configJSON;
	private EditorConfig editorLauncherUrlSchemeVO;
	private AppConfig configXMLObj;
	private SkinManifest themeXMLObj;
	private PrintOptionFlags configXMLPrintsPropertyOptionObj;
	private PrintOptions allPrintOption;
	private BookEditor bookControl;
	private PrintEditor printEditorControl;
	private String storaegeID;
	private int mSelectFrameCount;
	private int maxImageSelectCnt;
	private boolean editMode;
	private boolean objectControlMode;
	private boolean enableFaceDetector;
	private boolean enableShowFaceDetectorDialog;
	/**
	 * Each entry names a copy in the temp folder and a thumbnail in the temp-thumbnail folder,
	 * which removeUploadFile deletes along with the entry.
	 */
	private HashMap<String, ImageFile> uploadImageList = new HashMap<String, ImageFile>();
	/**
	 * Unlike the rest of the run state, this map survives init().
	 */
	private HashMap<String, Activity> activities = new HashMap<String, Activity>();
	private ArrayList<DateImageItem> imgList;
	private String selectImgFilePath;
	private SelectableItem lastSelectAlbumObj;
	private FileSource lastSelectImageLocation;
	private AlbumManager crImgLoader;

	/** Clears the state of one editing run; the registered activities stay. */
	public void init() {
		// configJSON, the launcher VO, mSelectFrameCount and the face-detector dialog flag are
		// left unchanged here.
		editorNum = null;
		newwork = false;
		configXMLUrl = null;
		configXMLObj = null;
		themeXMLObj = null;
		configXMLPrintsPropertyOptionObj = null;
		allPrintOption = null;
		bookControl = null;
		printEditorControl = null;
		storaegeID = null;
		maxImageSelectCnt = 0;
		editMode = false;
		objectControlMode = false;
		enableFaceDetector = false;
		// The map is cleared in place, so a map obtained earlier from getUploadImageList is still
		// the live one. Its files on disk are not deleted here.
		uploadImageList.clear();
		imgList = null;
		selectImgFilePath = null;
		lastSelectAlbumObj = null;
		lastSelectImageLocation = null;
		crImgLoader = null;
	}

	public String getEditorNum() { return editorNum; }
	public void setEditorNum(String editorNum) { this.editorNum = editorNum; }
	public boolean isNewwork() { return newwork; }
	public void setIsNewwork(boolean newwork) { this.newwork = newwork; }
	public String getConfigXMLUrl() { return configXMLUrl; }
	public void setConfigXMLUrl(String configXMLUrl) { this.configXMLUrl = configXMLUrl; }
	public String getConfigJSON() { return configJSON; }
	public void setConfigJSON(String configJSON) { this.configJSON = configJSON; }
	public EditorConfig getEditorLauncherUrlSchemeVO() { return editorLauncherUrlSchemeVO; }
	public void setEditorLauncherUrlSchemeVO(EditorConfig vo) { this.editorLauncherUrlSchemeVO = vo; }
	public AppConfig getConfigXMLObj() { return configXMLObj; }
	public void setConfigXMLObj(AppConfig configXMLObj) { this.configXMLObj = configXMLObj; }
	public SkinManifest getThemeXMLObj() { return themeXMLObj; }
	public void setThemeXMLObj(SkinManifest themeXMLObj) { this.themeXMLObj = themeXMLObj; }
	public PrintOptionFlags getConfigXMLPrintsPropertyOptionObj() { return configXMLPrintsPropertyOptionObj; }
	public void setConfigXMLPrintsPropertyOptionObj(PrintOptionFlags obj) { this.configXMLPrintsPropertyOptionObj = obj; }
	public PrintOptions getAllPrintOption() { return allPrintOption; }
	public void setAllPrintOption(PrintOptions allPrintOption) { this.allPrintOption = allPrintOption; }
	public BookEditor getBookControl() { return bookControl; }
	public void setBookControl(BookEditor bookControl) { this.bookControl = bookControl; }
	public PrintEditor getPrintEditorControl() { return printEditorControl; }
	public void setPrintEditorControl(PrintEditor printEditorControl) { this.printEditorControl = printEditorControl; }
	public String getStoraegeID() { return storaegeID; }
	public void setStoraegeID(String storaegeID) { this.storaegeID = storaegeID; }
	public int getmSelectFrameCount() { return mSelectFrameCount; }
	public void setmSelectFrameCount(int count) { this.mSelectFrameCount = count; }
	public int getMaxImageSelectCnt() { return maxImageSelectCnt; }
	public void setMaxImageSelectCnt(int maxImageSelectCnt) { this.maxImageSelectCnt = maxImageSelectCnt; }
	public boolean isEditMode() { return editMode; }
	public void setEditMode(boolean editMode) { this.editMode = editMode; }
	public boolean isObjectControlMode() { return objectControlMode; }
	public void setObjectControlMode(boolean objectControlMode) { this.objectControlMode = objectControlMode; }
	public boolean isEnableFaceDetector() { return enableFaceDetector; }
	public void setEnableFaceDetector(boolean enable) { this.enableFaceDetector = enable; }
	public boolean isEnableShowFaceDetectorDialog() { return enableShowFaceDetectorDialog; }
	public void setEnableShowFaceDetectorDialog(boolean enable) { this.enableShowFaceDetectorDialog = enable; }
	public HashMap<String, ImageFile> getUploadImageList() { return uploadImageList; }
	public HashMap<String, Activity> getActivities() { return activities; }
	public ArrayList<DateImageItem> getImgList() { return imgList; }
	public void setImgList(ArrayList<DateImageItem> imgList) { this.imgList = imgList; }
	public String getSelectImgFilePath() { return selectImgFilePath; }
	public void setSelectImgFilePath(String path) { this.selectImgFilePath = path; }
	public SelectableItem getLastSelectAlbumObj() { return lastSelectAlbumObj; }
	public void setLastSelectAlbumObj(SelectableItem album) { this.lastSelectAlbumObj = album; }
	public FileSource getLastSelectImageLocation() { return lastSelectImageLocation; }
	public void setLastSelectImageLocation(FileSource location) { this.lastSelectImageLocation = location; }

	/** The photo-prints editor; its SNS manager needs an Activity context. */
	public void initPrintEditControl(Context context) {
		// Reads configXMLObj, so call this after setConfigXMLObj. Each call replaces the previous
		// prints editor.
		printEditorControl = new PrintEditor(configXMLObj, context);
	}

	/** The control the image selectors fill: the prints editor for prints, else the book editor. */
	public ImageSelectionHost getEditorControl() {
		// A prints editor code gives printEditorControl, which exists only after
		// initPrintEditControl. Any other code gives bookControl, and either one may still be
		// null.
		return isPrintEditor() ? printEditorControl : bookControl;
	}

	public AlbumManager getCrImgLoader() {
		// Created on first use and reused until init() drops it.
		if (crImgLoader == null) crImgLoader = new AlbumManager(this, this);
		return crImgLoader;
	}

	private boolean isEditor(String... codes) {
		// A null editorNum is compared as an empty string.
		for (String c : codes) if (c.equalsIgnoreCase(editorNum == null ? "" : editorNum)) return true;
		return false;
	}

	/**
	 * The book check accepts either of two book codes and the prints check either of two prints
	 * codes; each of the other checks has a single code.
	 */
	public boolean isBookEditor() { return isEditor(EditorTypes.BOOK_EDITOR, EditorTypes.VAR_BOOK_EDITOR_1); }
	public boolean isPrintEditor() { return isEditor(EditorTypes.PRINTS_EDITOR, EditorTypes.ADVANCED_PRINTS_EDITOR); }
	public boolean isMultiFancyEditor() { return isEditor(EditorTypes.MULTI_FANCY_EDITOR); }
	public boolean isIDPhotoEditor() { return isEditor(EditorTypes.ID_PHOTO_EDITOR); }
	public boolean isCalendarEditor() { return isEditor(EditorTypes.CALENDAR_EDITOR); }
	public boolean isSmartPhotobookEditor() { return isEditor(EditorTypes.SMART_PHOTOBOOK_EDITOR); }

	/** Books of a variable page count let the user add and remove pages. */
	public boolean supportPageAddRemove() { return isBookEditor() || isSmartPhotobookEditor(); }

	/** The StopBook edition of the app (its package name) saves previews per page. */
	public boolean isStopbook() { return "com.zentalin.stopbook".equalsIgnoreCase(getPackageName()); }

	public boolean isAutoRotate() {
		// False when no print options have been loaded.
		return configXMLPrintsPropertyOptionObj != null && configXMLPrintsPropertyOptionObj.isAutoRotate();
	}

	/** HEIC photos can be decoded from Android 9 on. */
	public static boolean isSupportHEIC() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
	}

	private ComponentSize preview() {
		try {
			// A null link anywhere in the config chain yields null instead of throwing.
			return configXMLObj.getProduct().getPreview();
		} catch (NullPointerException e) {
			return null;
		}
	}

	public Size getPreviewSize() {
		ComponentSize p = preview();
		// For example, a preview of 0 x 600 falls back to 800 x 800, while 1200 x 900 is used as
		// given.
		return (p == null || p.getWidth() <= 0 || p.getHeight() <= 0) ? DEFAULT_PREVIEW_SIZE : new Size(p.getWidth(), p.getHeight());
	}

	public boolean isSeparatePreview() {
		ComponentSize p = preview();
		// False when the config has no preview entry.
		return p != null && p.isSeparate();
	}

	/** The upload limit in pixels of the longer side from config.xml, 0 when there is none. */
	public int getUploadLimitResoution() {
		try {
			// A missing storage or upload-limit entry gives 0, which overLimitPixel treats as no
			// limit.
			return configXMLObj.getStorage().getUploadLimit().getResoultion();
		} catch (NullPointerException e) {
			return 0;
		}
	}

	public boolean overLimitPixel(String path) {
		int limit = getUploadLimitResoution();
		// With no limit or no path, the image is not reported as over the limit.
		if (limit <= 0 || path == null) return false;
		BitmapFactory.Options o = new BitmapFactory.Options();
		// Only the header is read to get the size; no pixels are decoded.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		// The longer side decides: with a limit of 4000, 6000 x 3000 is over and 4000 x 4000 is
		// not. A file that cannot be decoded reports -1 sizes and so is not over.
		return Math.max(o.outWidth, o.outHeight) > limit;
	}

	/** Forgets an image's copy for upload and deletes its copied files. */
	public void removeUploadFile(String key) {
		// An unknown key does nothing. Otherwise the copy and the thumbnail are deleted when their
		// names are set.
		ImageFile f = uploadImageList.remove(key);
		if (f == null) return;
		ResourceStorage storage = ResourceStorage.getInstance(this);
		if (f.getCopyFileName() != null) new File(storage.getAbsolute_dir_temp(), f.getCopyFileName()).delete();
		if (f.getThumbNailName() != null) new File(storage.getAbsolute_dir_temp_thumb(), f.getThumbNailName()).delete();
	}

	/** The shop's cart count, as the web pages last reported it. */
	public int getCartCount() { return CARTLIST_COUNT; }

	/** Empties the temp and temp-thumbnail folders off the main thread, then reports on it. */
	public void clearTempFloder(final ResourceStorage storage, final TaskListener listener) {
		// onTaskStart runs on the caller's thread before the worker thread starts.
		listener.onTaskStart();
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (String dir : new String[]{storage.getAbsolute_dir_temp(), storage.getAbsolute_dir_temp_thumb()}) {
					// A null or unreadable folder is skipped. Only entries directly inside are
					// deleted, and File.delete leaves non-empty subfolders in place.
					File[] files = dir == null ? null : new File(dir).listFiles();
					if (files != null) for (File f : files) f.delete();
				}
				// The upload map is emptied together with the files, so no entry is left naming a
				// deleted copy.
				uploadImageList.clear();
				// Completion is reported on the main thread, with a null result.
				main.post(new Runnable() {
					@Override
					public void run() {
						listener.onTaskComplete(null);
					}
				});
			}
		}).start();
	}
}
