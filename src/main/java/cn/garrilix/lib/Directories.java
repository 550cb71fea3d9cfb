/*
 * Builds the fixed paths where the app stores files on external storage, under a photowonder root
 * or the DCIM camera folder. init creates the directories. setCameraIntent and getCameraUri give a
 * camera app one fixed temp file and return its location afterwards.
 */
package cn.garrilix.lib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Directories {
	public static final String CAMERA_IMAGE_PREFIX = "IMG_";
	public static final String CAMERA_IMAGE_TEMP_NAME = "PhotoWonderCamera.jpg";
	private static final String sROOT = Environment.getExternalStorageDirectory() + "/photowonder/";
	/**
	 * camera拍照保存照片的地方
	 */
	private static final String CAMERA_IMAGE_DIR = Environment.getExternalStorageDirectory() + "/DCIM/Camera/";

	/**
	 * 脸部贴纸功能暂时的存放位置
	 */
	public static final String IMAGE_DIR_FACE_STAR = sROOT + ".temp/facestar.jpg";

	private static Uri latestCollageUri = null;

	public static String getRootPath() {
		return sROOT;
	}

	public static String getCameraImagePath() {
		return CAMERA_IMAGE_DIR;
	}

	public static String getTempPath() {
		return sROOT + ".temp/";
	}

	public static String getMaterialTempPath() {
		return sROOT + ".temp/material/";
	}

	public static String getCacheDir() {
		return getTempPath() + "/cache/";
	}

	public static String getCachedFilePath(String fileUrl) {
		// The name is the URL's hashCode, so the same URL always maps to one file, two URLs with
		// equal hashes share a file, and a negative hash gives a name that starts with a minus
		// sign.
		String cachedFileName = fileUrl.hashCode() + ".jpg";
		return getCacheDir() + cachedFileName;
	}

	public static String getPhotoWonderSettingDir() {
		return sROOT + "settings/";
	}

	public static void init(Context context) {
		File rootDir = new File(getRootPath());
		// mkdirs also creates any missing parents, and each result is ignored, so a directory that
		// cannot be created goes unreported.
		rootDir.mkdirs();

		File settingsDir = new File(getPhotoWonderSettingDir());
		settingsDir.mkdirs();

		File tempDir = new File(getTempPath());
		tempDir.mkdirs();

		File cameraImageDir = new File(getCameraImagePath());
		cameraImageDir.mkdirs();

		File materialTempDir = new File(getMaterialTempPath());
		materialTempDir.mkdirs();

		File cacheDir = new File(getCacheDir());
		cacheDir.mkdirs();
	}

	public static String getCameraImageFileName() {
		java.util.Date curTime = new java.util.Date(System.currentTimeMillis());
		// Only the date is formatted, so every call on the same day returns the same name.
		return CAMERA_IMAGE_PREFIX + new SimpleDateFormat("yyyyMMdd").format(curTime);
	}

	/**
	 * 	info : 配合MediaStore.EXTRA_OUTPUT 输出结果到文件。
	 * 			必须在回调中应用Uri 
	 */
	public static void setCameraIntent(Intent intent) {
		try {
			File dFolder = new File(getTempPath());
			dFolder.mkdirs();

			File dirFile = new File(getTempPath(), CAMERA_IMAGE_TEMP_NAME);

			// Creates an empty file up front so the Uri points at an existing file; if an
			// IOException is thrown, the stack trace is printed and the intent gets no
			// EXTRA_OUTPUT.
			if (!dirFile.exists())
				dirFile.createNewFile();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(dirFile));

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 	info : 配合MediaStore.EXTRA_OUTPUT 输出结果到文件。
	 * 			必须在回调中应用Uri 
	 */
	public static Uri getCameraUri(Intent intent) {

		// Ignores the intent and rebuilds the same temp file Uri that setCameraIntent gave the
		// camera.
		return Uri.fromFile(new File(getTempPath(), CAMERA_IMAGE_TEMP_NAME));
	}

	public static Uri getCollageCameraUri(Intent data) {
		return latestCollageUri;

	}
}
