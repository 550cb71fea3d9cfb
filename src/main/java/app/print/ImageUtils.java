/*
 * Static helpers for image files: reading EXIF orientation and dates, mapping orientation codes to
 * rotate/flip strings, reading bounds, decoding downsampled bitmaps, rotating or mirroring them,
 * building alpha masks, detecting CMYK images and writing JPEG or PNG copies. A static initializer
 * sets the sampling sizes from total heap memory once, when the class loads. saveJPG and copy
 * finish by calling setPhotoOrientationDegree, which writes the source's orientation tag into the
 * new file. Writers report success as a boolean or 0/-1 and log exceptions instead of throwing.
 */
package app.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;
import android.media.ExifInterface;
import android.util.Log;

import bitmapcache.BitmapFileDecoder;
import bitmapcache.BitmapPool;

import org.apache.commons.imaging.ImageInfo;
import org.apache.commons.imaging.ImageReadException;
import org.apache.commons.imaging.Imaging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;

public class ImageUtils {

    /**
     * Not final because the static initializer replaces it on high- or low-memory devices.
     */
    public static int SAMPLING_PIXEL = 300;
    public static final int HIGH_MEMORY_SPEC_MB = 600;
    public static final int MEDIUM_MEMORY_SPEC_MB = 500;

    public static final int MAX_IMG_SIZE = 1024 * 1024 * 10;
    /**
     * Bound used by makeThumbNail for both width and height.
     */
    public static final int MAKE_THIMBNAIL_FILE_PIXEL = 360;
    public static final int IMAGE_SCALE_MAX_PIXEL_LOW = 230;
    public static final int IMAGE_SCALE_MAX_PIXEL_MEDIUM = 300;
    public static final int IMAGE_SCALE_MAX_PIXEL_HIGH = 360;

    public static final int LARGE_SAMPLE_PIXEL = 500;
    public static int SAMPLING_PIXEL_RESOURCE = 300;

    /**
     * Length cap applied in generateFileName before the extension is added.
     */
    public static final int LIMIT_FILENAME_LENGTH = 40;
    /**
     * Appended to generated names; generateFileName increments it once per call.
     */
    public static int uploadImgCount = 0;

     static {
        // Heap above 600 MB selects 360 and below 500 MB selects 230 for both sampling fields; a
        // heap from 500 to 600 MB, such as 550, keeps the default 300.
        int heapSize = MemoryMonitor.getTotalHeapMemoryMB();
        if (heapSize > HIGH_MEMORY_SPEC_MB) {
            SAMPLING_PIXEL = IMAGE_SCALE_MAX_PIXEL_HIGH;
            SAMPLING_PIXEL_RESOURCE = IMAGE_SCALE_MAX_PIXEL_HIGH;
        } else if (heapSize < MEDIUM_MEMORY_SPEC_MB) {
            SAMPLING_PIXEL = IMAGE_SCALE_MAX_PIXEL_LOW;
            SAMPLING_PIXEL_RESOURCE = IMAGE_SCALE_MAX_PIXEL_LOW;
        }
    }

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyymmdd_hhmmss");
    private Context context;

    public ImageUtils(Context context) {
        this.context = context;
    }

    /**
     * A fully opaque pixel with any nonzero channel keeps its colour but gets alpha 255 minus the
     * average of its channels; opaque black and every translucent pixel become transparentColor.
     * An opaque (100,100,100) pixel gets alpha 155, and opaque white gets 0.
     */
    public static Bitmap convertMask(Bitmap in, int transparentColor) {
        if (in == null) return null;
        int width = in.getWidth();
        int height = in.getHeight();
        int size = width * height;
        int[] pixels = new int[size];
        in.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i ++) {
            int alpha = Color.alpha(pixels[i]);
            int red = Color.red(pixels[i]);
            int green = Color.green(pixels[i]);
            int blue = Color.blue(pixels[i]);
            int sum = red + green + blue;
            if (sum > 0 && alpha == 255) {
                // sum / 3 is integer division before rounding, so a sum of 100 gives 33.
                red = Math.round(sum / 3);
                pixels[i] = Color.argb((255 - red), Color.red(pixels[i]), Color.green(pixels[i]), Color.blue(pixels[i]));
            } else {
                pixels[i] = transparentColor;
            }
        }
        return Bitmap.createBitmap(pixels, in.getWidth(), in.getHeight(), Bitmap.Config.ARGB_8888);
    }

    /**
     * 이미지 EXIF 정보에서 회전정보 읽어오기
     */
    public static int exifOrientation(String imagePath) {

        try {
            ExifInterface exif = new ExifInterface(imagePath);
            // Gives 0 (ORIENTATION_UNDEFINED) both for a missing tag and for an unreadable file,
            // whereas getOrientation uses 1 in those cases.
            return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * ExifInterface.ORIENTATION_* 값을 회전/반전 문자열로 변환
     */
    public static String exifOrientationToRotateFlip(int exifOrientation) {

        // Any value without a case, including 0, leaves none.
        String result = "none";
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                result = "none";
                break;

            case ExifInterface.ORIENTATION_ROTATE_90:
                result = "rotate90";
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                result = "rotate180";
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                result = "rotate270";
                break;

            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                // 수평 뒤집기
                result = "flipx";
                break;

            // A vertical flip gives the same pixels as a 180-degree turn plus a horizontal flip.
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                // 상하 반전, 수직으로 뒤집기
                result = "rotate180flipx";
                break;

            case ExifInterface.ORIENTATION_TRANSPOSE:
                // 가로 세로 전환
                result = "rotate90flipx";
                break;

            case ExifInterface.ORIENTATION_TRANSVERSE:
                // 가로 세로 전환
                result = "rotate270flipx";
                break;

        }

        return result;
    }

    /**
     * Uses the same mapping as exifOrientationToRotateFlip, but reads the tag with default -1, so
     * a missing tag lands in default and gives none; an unreadable file also gives none. Calls are
     * synchronized on the ImageUtils class.
     */
    public static synchronized String exifOrientationToRotateFlipString(String imagePath) {
        String result = "none";
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(imagePath);

        }
        catch (IOException e) {
            return result;
        }

        int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                result = "none";
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                result = "rotate90";
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                result = "rotate180";
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                result = "rotate270";
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                // 수평 뒤집기
                result = "flipx";
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                // 상하 반전, 수직으로 뒤집기
                result = "rotate180flipx";
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                // 가로 세로 전환
                result = "rotate90flipx";
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                // 가로 세로 전환
                result = "rotate270flipx";
                break;
            case ExifInterface.ORIENTATION_UNDEFINED:
                result = "none";
                break;
            default:
                result = "none";
        }
        return result;
    }

    /*
     * 업로드 사진 고유명 생성을 위한 함수
     */
    public static String generateFileName(String fileName) {

        StringBuffer sb = new StringBuffer();
        if(null == fileName) return null;
        // 확장자 추출
        String ext = null;
        // The extension is the text after the last dot, so a.b.jpg gives .jpg. A name with no dot,
        // or one ending in a dot (split drops the trailing empty part), has one part and falls
        // back to .jpg.
        String[] name_Parts = fileName.split("\\.");
        if(name_Parts != null && name_Parts.length > 1) {
            ext = "." + name_Parts[name_Parts.length-1];
            fileName.replace(ext, "");
        }
        // The result is built only from the time in milliseconds, an underscore and the counter,
        // such as 123456_7; no part of the original name except its extension is kept.
        long currentTime = System.currentTimeMillis();
        uploadImgCount++;
        sb.append(currentTime).append("_");
        sb.append(uploadImgCount);

        // Truncation happens before the extension is appended, so the extension is always kept
        // whole.
        if(sb.length() > LIMIT_FILENAME_LENGTH) {
            String tmp = sb.toString().substring(0, LIMIT_FILENAME_LENGTH);
            sb.setLength(0);
            sb.append(tmp);
        }

        if(null != ext) {
            sb.append(ext);
        }else{
            sb.append(".jpg");
        }

        return sb.toString();
    }

    public static Bitmap getBitmap(String filePath) {
        return BitmapFileDecoder.decodeFile(filePath);
    }

    public static int getBitmapOfHeight(String filePath) {
        try
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the header and allocates no pixels; outHeight is -1 when the file cannot
            // be decoded, and 0 is returned only if an exception is thrown.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            return options.outHeight;
        }
        catch (Exception e)
        {

        }
        return 0;
    }

    public static int getBitmapOfWidth(String filePath) {
        try
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Same bounds-only decode, reading outWidth instead.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            return options.outWidth;
        }
        catch (Exception e)
        {

        }
        return 0;
    }

    public static String getExif_date(String filepath) {
        ExifInterface exifInterface_File = null;
        String date = null;
        try {
            exifInterface_File = new ExifInterface(filepath);
            // Prefers DateTimeOriginal and falls back to DateTime; returns null if neither is
            // present or the file cannot be read. The raw EXIF text is returned unparsed.
            date = exifInterface_File.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
            if(null == date) date = exifInterface_File.getAttribute(ExifInterface.TAG_DATETIME);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * 가로세로 상관없이 pixel 값 안으로 비율에 맞게 축소하여 이미지 생성.
     *
     * @param filePath 이미지파일 경로
     * @param pixel px
     */
    public static Bitmap getLimitPixelScaleBitmap(String filePath, int pixel) {

        if (null == filePath) return null;
        File temp = new File(filePath);
        if (!temp.exists()) {
            return null;
        }
        Bitmap thumbBitmap = null;
        try {
            // One pixel value bounds both dimensions; the sampling itself is done by
            // BitmapFileDecoder. An IllegalArgumentException gives null.
            thumbBitmap = BitmapFileDecoder.decodeFile(filePath, pixel, pixel);
        }catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return thumbBitmap;
    }

    /**
     * 사진 방향(EXIF Orientation) 얻어오기
     */
    public static int getOrientation(String filePath)
    {
        try
        {
            ExifInterface exif = new ExifInterface(filePath);

            // Defaults to 1 (ORIENTATION_NORMAL) for a missing tag, and the failure path below
            // also returns 1.
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, 1);
            return orientation;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * 이미지 경로를 읽어들여서, pixel 크기에 맞게 샘플링한 비트맵을 만듬.
     */
    public static Bitmap getSampleSizeBitmap(String filePath, int pixel) {

        if (null == filePath) return null;
        File temp = new File(filePath);
        if (!temp.exists()) {
            return null;
        }
        Bitmap thumbBitmap = null;
        try {
            // Same decode as getLimitPixelScaleBitmap: a null path, a missing file or an
            // IllegalArgumentException yields null.
            thumbBitmap = BitmapFileDecoder.decodeFile(filePath, pixel, pixel);
        }catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return thumbBitmap;
    }

    /**
     * 회전한 이미지를 구해오는 함수.
     */
    public static Bitmap imgRotate(Bitmap src, float degree, boolean isRatio) {

        if (null != src && !src.isRecycled()) {
            int srcW = src.getWidth();
            int srcH = src.getHeight();
            Matrix m = new Matrix();
            // postRotate is applied after setScale, so the mirror comes first: vertical (1, -1)
            // for 90 or 270 degrees and horizontal otherwise.
            if(isRatio) {
                if(degree == 90 || degree == 270) {
                    m.setScale(1, -1);
                }else {
                    m.setScale(-1, 1);
                }
            }
            m.postRotate(degree);
            try {
                // A null or recycled src, or a RuntimeException from createBitmap, yields null;
                // src itself is never recycled here.
                return Bitmap.createBitmap(src, 0, 0, srcW, srcH, m, true);
            } catch (RuntimeException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    public static boolean isCMYK(File file){

        try {
            // Commons Imaging reads the colour type. CMYK and YCCK both count, and a read failure,
            // including NegativeArraySizeException from malformed data, gives false.
            ImageInfo imageInfo = Imaging.getImageInfo(file);

            return imageInfo.getColorType() == ImageInfo.ColorType.CMYK ||
                    imageInfo.getColorType() == ImageInfo.ColorType.YCCK;
        }catch (ImageReadException | IOException | NegativeArraySizeException e) {
            e.printStackTrace();
        }


        return false;
    }

    /**
     * 원본 이미지를 MAKE_THIMBNAIL_FILE_PIXEL 크기로 샘플링하여 저장한다.
     *
     * @param srcPath  원본파일 경로명
     * @param destPath 저장할 파일 경로명
     * @return 성공 0, 실패 -1
     */
    public static int makeThumbNail(String srcPath, String destPath) {

        // A missing or undecodable source returns -1 before the destination is touched, so an
        // existing destination file survives those failures.
        if (!(new File(srcPath)).exists())
            return -1;

        Bitmap bitmap = getSampleSizeBitmap(srcPath, MAKE_THIMBNAIL_FILE_PIXEL);
        if (bitmap == null)
            return -1;

        File f_d = new File(destPath);

        // 목적지 파일이 이미 존재하면 삭제한다.
        if (f_d.exists()) {
            f_d.delete();
        }

        boolean result = false;
        FileOutputStream fos = null;

        try {
            f_d.createNewFile();

            fos = new FileOutputStream(f_d);

            Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
            // Matches a substring anywhere in the lowercased path, so a.PNG or a.png.bak selects
            // PNG, and GIF sources are saved as PNG; every other path becomes JPEG.
            if (srcPath.toLowerCase().indexOf(".png") != -1 || srcPath.toLowerCase().indexOf(".gif") != -1) {
                format = Bitmap.CompressFormat.PNG;
            }

            result = bitmap.compress(format, 100, fos);
            if (result) {
                // The bitmap goes back to BitmapPool only after a successful compress.
                BitmapPool.putBitmap(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;

        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return result ? 0 : -1;
    }

    public static Bitmap pictureDrawable2Bitmap(Picture picture) {
        PictureDrawable pd = new PictureDrawable(picture);

        int width = picture.getWidth();
        int height = picture.getHeight();
        // Null is returned only when both dimensions are zero or negative; if just one is, a
        // pooled bitmap is still requested at the intrinsic size. The caller owns the returned
        // bitmap.
        if (width <= 0 && height <= 0) {
            return null;
        } else {
            Bitmap bitmap = BitmapPool.getBitmap(pd.getIntrinsicWidth(), pd.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Picture wPicture = pd.getPicture();
            Canvas canvas = new Canvas(bitmap);
            canvas.drawPicture(wPicture);
            return bitmap;
        }
    }

     static String[] specialChars = {
             "&",
             "+",
             "#",
             "%",
             "?",
             "\\",
             "/",
             ":",
             "*",
             "\"",
             "<",
             ">",
             "|",
     };

    public static String replaceSpecialChar(String s) {
        if (null == s) return null;
        for (String c : specialChars) {
            // _ is not in the list, so a replacement never creates a new match and the order does
            // not matter: a/b:c becomes a_b_c. trim then removes only surrounding whitespace.
            s = s.replace(c, "_");
        }
        return s.trim();
    }

    public static boolean saveJPG(String path, String dirPath, String fileName) {
        if (null == path || null == dirPath || null == fileName) return false;

        File f_src = new File(path);
        if (!f_src.exists()) {
            return false;
        }
        File dir = new File(dirPath);
        // 폴더가 없으면 만든다.
        if (!dir.exists()) {
            dir.mkdir();
        }
        File f_dest = new File(dir, fileName);
        if (f_dest.exists()) {
            f_dest.delete();
        }
        // Decodes the full source without sampling; if decoding fails, false is returned after any
        // old destination file has already been deleted.
        Bitmap bmp = BitmapFactory.decodeFile(f_src.getAbsolutePath());
        if (bmp == null) {
            return false;
        }

        // Only a path ending in webp is drawn onto white first, because JPEG cannot keep its
        // transparency; other sources are compressed as decoded.
        if(path.toLowerCase().trim().endsWith("webp")) {
            Bitmap whiteBackgroundBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(whiteBackgroundBitmap);
            canvas.drawColor(Color.WHITE); // 세로운 이미지에 하얀색으로 채우기
            canvas.drawBitmap(bmp, 0f, 0f, null);
            bmp = whiteBackgroundBitmap;
        }

        FileOutputStream fos = null;
        boolean result = false;
        try {
            fos = new FileOutputStream(f_dest);
            result = bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            // Copies the source's orientation tag into the new JPEG; its result does not change
            // the returned value.
            setPhotoOrientationDegree(f_src.getAbsolutePath(), f_dest.getAbsolutePath());
            Log.d("ConvertJPEG", "Saved as JPEG: " + f_dest.getAbsolutePath());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        return result;
    }

    public static int setPhotoOrientationDegree(String srcPath, String tempPath)
    {
        int result = 0;

        try
        {
            // Yields 1 when the source has no tag or cannot be read, so a destination that can be
            // opened always gets a value.
            int orientation = getOrientation(srcPath);

            ExifInterface exifSrc = new ExifInterface(tempPath);
            // saveAttributes rewrites the destination with the tag; failing to open or save it
            // returns -1.
            exifSrc.setAttribute("Orientation", String.valueOf(orientation));
            exifSrc.saveAttributes();

        }
        catch (IOException e)
        {
            e.printStackTrace();
            result = -1;
        }

        return result;
    }

    /**
     * Copies the bytes with a single transferTo call and then the orientation tag; it returns 0,
     * or -1 when opening or copying throws IOException.
     */
    public int copy(String filePathSrc, String filePathDest) {
        File file = new File(filePathSrc);
        try (FileInputStream inStream = new FileInputStream(file);
             FileOutputStream outStream = new FileOutputStream(filePathDest)) {
            FileChannel inChannel = inStream.getChannel();
            FileChannel outChannel = outStream.getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
            // Everything is closed before the EXIF step so the destination is complete when
            // ExifInterface opens it; the automatic close afterwards has no further effect.
            outChannel.close();
            inChannel.close();
            outStream.close();
            inStream.close();
            // A missing tag reads as 1, so the tag is written in that case too; only a stored
            // value of 0 or less is skipped.
            if(ImageUtils.getOrientation(filePathSrc) > 0) {
                ImageUtils.setPhotoOrientationDegree(filePathSrc, filePathDest);
            }
        }catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }
}
