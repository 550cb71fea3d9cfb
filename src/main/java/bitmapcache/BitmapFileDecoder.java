package bitmapcache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Decodes image files and resources, subsampled to a requested size where one is given. */
public class BitmapFileDecoder {
    public static Bitmap decodeFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** The largest power-of-two subsampling that keeps the image at least reqWidth x reqHeight. */
    public static Bitmap decodeFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        int sample = 1;
        while (reqWidth > 0 && reqHeight > 0 && o.outWidth / (sample * 2) >= reqWidth && o.outHeight / (sample * 2) >= reqHeight) sample *= 2;
        o.inJustDecodeBounds = false;
        o.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, o);
    }

    public static Bitmap decodeResource(Resources res, int id) {
        return BitmapFactory.decodeResource(res, id);
    }
}
