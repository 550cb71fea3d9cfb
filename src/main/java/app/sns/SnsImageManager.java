package app.sns;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;

import app.belrarel.FileSource;
import app.editor.TaskListener;
import app.model3.ApiResponse;

/**
 * Photos picked from an SNS / web-album source, keyed by their local path: remote link,
 * thumbnail, original size and date. The sign-in services that list such photos are not part of
 * this build, so the registry stays empty unless a source fills it.
 */
public class SnsImageManager {
	private FileSource type;
	private boolean exceptPNG;
	private final HashMap<String, SnsImageInfo> images = new HashMap<String, SnsImageInfo>();

	public SnsImageManager(Activity activity, FileSource type) {
		this.type = type;
	}

	public void init(Context context, FileSource type) {
		images.clear();
		this.type = type;
	}

	public void setType(FileSource type) { this.type = type; }
	public FileSource getType() { return type; }
	public void setExceptPNG(boolean exceptPNG) { this.exceptPNG = exceptPNG; }

	private SnsImageInfo info(String key) {
		SnsImageInfo i = key == null ? null : images.get(key);
		if (i == null || (exceptPNG && key.toLowerCase().endsWith(".png"))) return null;
		return i;
	}

	public boolean isSNSFile(String key) { return info(key) != null; }
	public String getLink(String key) { SnsImageInfo i = info(key); return i == null ? null : i.link; }
	public String getThumnnailLink(String key) { SnsImageInfo i = info(key); return i == null ? null : i.thumbnailLink; }
	public int getOriginalImageWidth(String key) { SnsImageInfo i = info(key); return i == null ? 0 : i.width; }
	public int getOriginalImageHeight(String key) { SnsImageInfo i = info(key); return i == null ? 0 : i.height; }
	public String getDate(String key) { SnsImageInfo i = info(key); return i == null ? null : i.date; }

	/** One SNS photo: where it lives remotely and where its local copy and thumbnail go. */
	public static class SnsImageInfo {
		String link;
		String thumbnailLink;
		String localFullPath;
		String localThumbnailPath;
		int width;
		int height;
		String date;
		int exifOrientation;

		public String getLocalFullPath() { return localFullPath; }
		public int getExifOrientation() { return exifOrientation; }

		public boolean existThumbnailFile() {
			return localThumbnailPath != null && new File(localThumbnailPath).exists();
		}

		/** Fetches the thumbnail to its local path off the main thread; reports code 0 or -1 on the main thread. */
		public void asyncDownloadThumbnail(final TaskListener listener) {
			listener.onTaskStart();
			final Handler main = new Handler(Looper.getMainLooper());
			new Thread(new Runnable() {
				@Override
				public void run() {
					final ApiResponse res = new ApiResponse();
					try (InputStream in = new URL(thumbnailLink).openStream(); OutputStream out = new FileOutputStream(localThumbnailPath)) {
						byte[] buf = new byte[8192];
						for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
						res.setResultCode(0);
					} catch (Exception e) {
						res.setResultCode(-1);
						res.setMsg(e.getMessage());
					}
					main.post(new Runnable() {
						@Override
						public void run() {
							listener.onTaskComplete(res);
						}
					});
				}
			}).start();
		}
	}
}
