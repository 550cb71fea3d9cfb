/*
 * Writes bitmaps to files, either at full size as JPEG or PNG, or scaled so the longer side
 * matches a given length and then always saved as JPEG. Both capture methods ask a renderer for a
 * preview, pass it to one of the saveBitmap overloads, return the preview to BitmapPool and report
 * only a success flag. Before any JPEG write, the pixels are drawn onto an opaque white copy,
 * because JPEG stores no alpha channel.
 */
package app.print;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import bitmapcache.BitmapPool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import app.element.PageRenderer;
import app.element.PrintPreviewRenderer;

public class ImageSaver {

    /**
     * Allocates a new ARGB_8888 bitmap of the same size and leaves the input unchanged, so the
     * caller still owns it.
     */
    private static Bitmap withWhiteBackground(Bitmap bitmap) {
        Bitmap wb = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(wb);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0f, 0f, null);
        return wb;
    }

    public static boolean capture(PageRenderer pageRenderer, String path, String filename) {
        Bitmap bitmap = pageRenderer.buildPreview();
        if (bitmap == null) return false;
        // Full-size save: no scaling happens on this path.
        boolean result = saveBitmap(bitmap, path, filename, ImageFormat.JPG);
        // The preview goes back to the pool whether or not saving succeeded.
        BitmapPool.putBitmap(bitmap);
        return result;
    }

    public static boolean saveBitmap(Bitmap bitmap, float maxLength, String path, String filename) {
        if (null == bitmap || maxLength < 1 || null == path || null == filename) return false;
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        // Comparing width - maxLength with height - maxLength is the same as comparing width with
        // height, so the longer side sets the ratio. For 1000x600 and maxLength 500 the ratio is
        // 0.5, giving 500x300; a small 200x100 image gets ratio 2.5 and is enlarged to 500x250.
        float ratio = (width - maxLength) > (height - maxLength) ? maxLength / width : maxLength / height;
        int newWidth = Math.round(width * ratio);
        int newHeight = Math.round(height * ratio);
        Bitmap thumbnailBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        File dir = new File(path);
        // 폴더가 없으면 만든다.
        if (!dir.exists()) {
            // mkdir creates only the last directory level; if the directory cannot be made,
            // opening the stream below throws FileNotFoundException and false is returned.
            dir.mkdir();
        }
        File file = new File(dir, filename);
        if (file.exists()) {
            file.delete();
        }
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        boolean result = false;
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting.
            result = withWhiteBackground(thumbnailBitmap).compress(format, 100, os);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public static boolean capture(PrintPreviewRenderer pageRenderer, String path, String filename) {
        Bitmap bitmap = pageRenderer.buildPreview();
        if (bitmap == null) return false;
        // The preview is resized so its longer side becomes LARGE_SAMPLE_PIXEL before it is
        // written.
        boolean result = saveBitmap(bitmap, ImageUtils.LARGE_SAMPLE_PIXEL, path, filename);
        BitmapPool.putBitmap(bitmap);
        return result;
    }

    public static boolean saveBitmap(Bitmap bitmap, String path, String filename, ImageFormat format) {
        if (null == bitmap || null == path || null == filename) return false;
        File dir = new File(path);
        // 폴더가 없으면 만든다.
        if (!dir.exists()) {
            dir.mkdir();
        }
        File file = new File(dir, filename);
        if (file.exists()) {
            file.delete();
        }
        // Only JPG gets the white background; PNG keeps its transparency, and any other format
        // value is encoded as JPEG without a background.
        if (format == ImageFormat.JPG) bitmap = withWhiteBackground(bitmap);
        // The stream closes automatically, and a FileNotFoundException from opening it is an
        // IOException, so it also yields false.
        try (FileOutputStream os = new FileOutputStream(file)) {
            return bitmap.compress(format == ImageFormat.PNG ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, os);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
