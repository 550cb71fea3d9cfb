/*
 * Saves bitmaps as image files and builds collision-free file names. Most state is static and
 * shared by all instances: the last saved path, the default size, the context and the image-loaded
 * listener. save writes into the print temp directory and records the path that getFileName reads
 * later. getNewFileName probes the photowonder folder with isFileExsit until it finds a free
 * numbered name. onFileLoaded forwards a loaded image to the static listener.
 */
package cn.garrilix.motu.photowonder;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import cn.garrilix.lib.Directories;
import cn.garrilix.lib.ImageFile;
import cn.garrilix.lib.SettingUtil;
import cn.garrilix.lib.exception.OtherException;
import cn.garrilix.lib.exception.SDCardFullException;

import com.cyrinix.lguplusprint.GlobalConst;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileControl extends ImageFile {
	private static Context mContext;
	private ProgressDialog mProgressDialog = null;
	private static String mPath;
	private static final String EXTRA_DATA = "ImageUri";
	@SuppressWarnings("unused")
	private static final String TAG = "FileControl";

	public static final String TEMP_SHARE_NAME = "PhotoWonder_share";
	public static final String TEMP_SHARE_SUFFIX = ".png";
	private static OnMainImageLoadedListener mOnMainImageLoadedListener;
	public FileControl() {
		
	}
	/**
	 * Writes the static defaults, so building any instance changes the size for every user of the
	 * class.
	 */
	public FileControl(int maxWidth, int maxHeight) {
		mDefaultWidth = maxWidth;
		mDefaultHeight = maxHeight;
	}
	private static int mDefaultWidth;
	private static int mDefaultHeight;
	public static void setDefaultSize(int maxWidth,int maxHeight)
	{
		mDefaultWidth = maxWidth;
		mDefaultHeight = maxHeight;
	}
	/**
	 * Saves the bitmap into the print temp directory and returns its Uri.
	 * @param context
	 * @param bitmap
	 * @throws OtherException
	 * @throws SDCardFullException
	 * @throws IOException
	 */
	public static Uri save(Context context, Bitmap bitmap)
			throws OtherException, SDCardFullException, IOException {
		// The trailing slash passes the path to ImageFile as a directory.
		String path = String.format("%s/", GlobalConst.PRINTTEMP_DIR);
		File folder = new File(path);
		if (!folder.isDirectory()) {
			folder.mkdirs();
		}
		// The name is "case", then an eight-digit yyyyMMdd date, a hyphen and the current epoch
		// milliseconds; two saves in the same millisecond get the same name.
		String filePath = "case" + new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis())) + "-" + String.valueOf(System.currentTimeMillis());
		ImageFile file = new ImageFile();
		// Quality 100 is the top of the usual 0–100 compression range.
		Uri uri = file.saveImageByDefaultType(context, bitmap, path, filePath, 100);
		// Kept statically so getFileName can report the most recent save from anywhere.
		mPath = uri.getPath();
		return uri;
	}

	/** The name of the file the last save wrote; null before any save. */
	public static String getFileName() {
		return getFileNameFromPath(mPath);
	}

	public interface OnMainImageLoadedListener {
		void onMainImageLoaded(int filter, Bitmap bitmap);
	}

	public static void setOnMainImageLoadedListener(
			OnMainImageLoadedListener listener) {
		mOnMainImageLoadedListener = listener;
	}

	public static void setContext(Context mContext) {
		FileControl.mContext = mContext;
	}

	/**
	 * Closes any progress dialog and ignores errors from that, then passes the filter index and
	 * bitmap to the static listener if one is set.
	 */
	public void onFileLoaded(int filter, Bitmap bitmap) {
		try {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
		} catch (Exception e) {

		}
		if (mOnMainImageLoadedListener != null)
			mOnMainImageLoadedListener.onMainImageLoaded(filter, bitmap);
	}

	/**
	 * onSave之后，Activity的数据处理接口
	 */
	public interface OnSaveListener {
		void onSaved(int max30, Uri imageuri, Object elideTitle);
	}

	private OnSaveListener mOnSaveListener;

	int start_mode;

	/**
	 * Appends _1, _2, … to the base camera name and returns the first unused one; if name_1 and
	 * name_2 exist it returns name_3. With forced set it checks .jpg names and ignores the saved
	 * preference.
	 */
	public static String getNewFileName(Context context, boolean forced) {
		String defaultName = Directories.getCameraImageFileName();
		// avoid filename collide.
		int index = 1;
		int savetype = forced ? 2 : SettingUtil
				.getSaveType();
		while (isFileExsit(context, defaultName + "_" + index, savetype)) {
			++index;
		}
		return defaultName + "_" + index;
	}

	// type 1 is PNG, type 2 is JPEG; any other type never exists
	public static boolean isFileExsit(Context context, String name, int type) {
		// Always looks under the photowonder folder of external storage, not the print temp
		// directory that save uses.
		String dir = Environment.getExternalStorageDirectory().getPath()
				+ "/photowonder/";
		String path = "";
		if (type == 1)
			path = dir + name + ".png";
		else if (type == 2)
			path = dir + name + ".jpg";

		File file = new File(path);
		if (file.exists()) {
			return true;
		}
		return false;
	}
}
