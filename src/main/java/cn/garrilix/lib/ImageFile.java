package cn.garrilix.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.StatFs;

import cn.garrilix.lib.exception.OtherException;
import cn.garrilix.lib.exception.SDCardFullException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens, turns and saves images.
 */
public class ImageFile {

	/**
	 * Decodes the image at uri, subsampled by a power of two so that it is no smaller than
	 * reqWidth x reqHeight where possible. Returns null when the data is no image.
	 */
	public static Bitmap openImage(Context context, Uri uri, int reqWidth, int reqHeight)
			throws FileNotFoundException, OtherException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		decode(context, uri, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0)
			return null;
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= reqWidth && opts.outHeight / (sample * 2) >= reqHeight)
			sample *= 2;
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return decode(context, uri, opts);
	}

	private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options opts)
			throws FileNotFoundException, OtherException {
		InputStream in = "file".equals(uri.getScheme()) || uri.getScheme() == null
				? new java.io.FileInputStream(uri.getPath())
				: context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, opts);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				throw new OtherException(e);
			}
		}
	}

	/**
	 * Returns the bitmap turned or mirrored as type says; the source is recycled when
	 * recycleSource is set.
	 */
	public static Bitmap rotateOrFlipImage(RotateOrFlipType type, Bitmap src, boolean recycleSource) {
		if (src == null)
			return null;
		Matrix m = new Matrix();
		if (type == RotateOrFlipType.CLOCKWISE)
			m.postRotate(90);
		else if (type == RotateOrFlipType.ANTICLOCKWISE)
			m.postRotate(-90);
		else if (type == RotateOrFlipType.LEFT_RIGHT)
			m.postScale(-1, 1);
		else if (type == RotateOrFlipType.UP_DOWN)
			m.postScale(1, -1);
		else if (type == RotateOrFlipType.UP_DOWN_AND_LEFT_RIGHT)
			m.postScale(-1, -1);
		Bitmap dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
		if (recycleSource && dst != src)
			src.recycle();
		return dst;
	}

	/**
	 * Writes the bitmap as dir + name in the format chosen in the settings (1 PNG, otherwise
	 * JPEG at the given quality) and returns its file Uri.
	 */
	public Uri saveImageByDefaultType(Context context, Bitmap bitmap, String dir, String name, int quality)
			throws OtherException, SDCardFullException, IOException {
		boolean png = SettingUtil.getSaveType() == 1;
		File file = new File(dir + name + (png ? ".png" : ".jpg"));
		File parent = file.getParentFile();
		if (parent != null && !parent.isDirectory() && !parent.mkdirs())
			throw new OtherException("cannot create " + parent);
		if (new StatFs(parent.getPath()).getAvailableBytes() < bitmap.getByteCount() / 4)
			throw new SDCardFullException(parent.getPath());
		FileOutputStream out = new FileOutputStream(file);
		try {
			if (!bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out))
				throw new OtherException("cannot encode " + file);
		} finally {
			out.close();
		}
		return Uri.fromFile(file);
	}

	/** The part of the path after its last '/'. */
	public static String getFileNameFromPath(String path) {
		if (path == null)
			return null;
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
