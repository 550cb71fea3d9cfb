/*
 * Creates downscaled thumbnail files for images and keeps an in-memory map from original image
 * names to thumbnail names. makeThumnailFileName builds a path under the resource storage's
 * temporary thumbnail directory. makeThumbNail writes the scaled image to such a path and reports
 * the outcome as an integer code. addList records each pair so that either name can later be
 * looked up from the other.
 */
package app.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;

import app.belrarel.ResourceStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class ThumbnailManager {
    HashMap<String,String> thumbnailNames;
    /**
     * Passed as the pixel limit to ImageUtils.getLimitPixelScaleBitmap for every thumbnail made.
     */
    private int samplingSize = 360;
    ResourceStorage storage;

    public ThumbnailManager(Context context ){
        thumbnailNames = new HashMap<String,String>();
        storage = ResourceStorage.getInstance(context);

        Log.d("dev" , "sampleing size : " + samplingSize);
    }

    /**
     * Returns the trimmed text after the last slash: "a/b/c.png " gives "c.png". Trailing empty
     * pieces are dropped by split, so "a/" gives "a", and for "/" the array is empty and the input
     * comes back unchanged.
     */
    public static String getFileName(String source){
        String[] splited = source.split("/");
        String rtn = source;
        if( splited.length>0){
            rtn = splited[splited.length-1].trim();
        }
        return rtn;
    }

    /**
     * Case-insensitive. Only gif and png map to .png; everything else, webp included, maps to
     * .jpg.
     */
    public static String thumbnailExt( String fileName){
        String ext = ".jpg";

        String fname = fileName.toLowerCase();
        if(fname.endsWith(".jpg") || fname.endsWith(".jpeg")){
            ext = ".jpg";
        }else if( fname.endsWith(".gif")|| fname.endsWith(".png")){
            ext = ".png";
        }
        return ext;
    }


    public void addList(String imageName, String thumbnailName){
        if( imageName == null || thumbnailName == null ) return;

        Log.d("dev", "thumbnail list add : "+ imageName);
        thumbnailNames.put(imageName, thumbnailName);
    }

    public boolean existThumnailName( String target ){
        return  thumbnailNames.containsKey(target);
    }

    /**
     * Reverse lookup by scanning values, ignoring case. If two images share a thumbnail name,
     * whichever key the HashMap iterates first is returned. A miss gives an empty string.
     */
    public String getOriginalFileName( String target ){
        if( target == null || thumbnailNames.size() <=0 ) return "";

        for (String key : thumbnailNames.keySet()) {
            if(target.equalsIgnoreCase(thumbnailNames.get(key))){
                return key;
            }
        }
        return "";
    }

    /**
     * A miss returns an empty string rather than null.
     */
    public String getThumnailName( String target ){
        if( thumbnailNames.containsKey(target)){
            return thumbnailNames.get(target);
        }
        return "";
    }

    /**
     * Returns 0 on success, -1 if the source file is missing, -2 if it cannot be decoded, -3 if
     * compression reports failure, and -4 if an exception is thrown.
     */
    public int makeThumbNail(String imageFile, String thumbnailFile ){
        File chk = new File(imageFile);
        if(!chk.exists()) return -1;

        Log.d("dev", "thumnail make : " + imageFile + " / samplingPixel : "+samplingSize );
        Bitmap bitmap = ImageUtils.getLimitPixelScaleBitmap(imageFile , samplingSize);
        if( bitmap == null ) return -2;

        File file = new File(thumbnailFile);
        // An existing file is deleted first so the new thumbnail fully replaces it.
        if( file.exists()) {
            file.delete();
        }
        String dirStr =file.getParent();
        if( dirStr != null){
            File dir = new File(dirStr);
            if(!dir.exists()){
                dir.mkdirs();
            }
        }

        int rtn = -3;
        FileOutputStream out = null;
        try {
            file.createNewFile();
            out = new FileOutputStream(file);
            Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
            String fileName = imageFile.toLowerCase().trim();
            // The format follows the source extension the same way thumbnailExt does, so the
            // written format matches the extension from makeThumnailFileName.
            if( fileName.endsWith(".gif") || fileName.endsWith(".png")){
                compressFormat = Bitmap.CompressFormat.PNG;
            }else if( fileName.endsWith(".webp")){
                // webp는 흰 배경 위에 그려서 JPEG로 저장
                Bitmap bmOverlay = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                // JPEG holds no alpha, so compositing onto opaque white fixes what transparent
                // areas look like in the saved thumbnail.
                Canvas canvas = new Canvas(bmOverlay);
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(bitmap, 0, 0, null);
                bitmap.recycle();
                bitmap= bmOverlay;
            }
            // Quality 100 is used. PNG is lossless and ignores this value.
            if (bitmap.compress(compressFormat, 100, out)) {
                bitmap.recycle();
                rtn = 0;
            }else{
                rtn= -3;
            }
        } catch (Exception e) {
            e.printStackTrace();
            rtn = -4;
        } finally {
            if (out != null) {
                try {
                    out.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return rtn;

    }


    /**
     * Takes ImageUtils.generateFileName's base name and swaps in the thumbnailExt extension: a
     * generated "x.webp" becomes "x.jpg" in the thumbnail directory. The generated name must
     * contain a dot, otherwise substring throws.
     */
    public String makeThumnailFileName(String source) {
        String rtn = null;
        if( source == null ) return rtn;

        String imageFile = ImageUtils.generateFileName(source);
        String ext = ThumbnailManager.thumbnailExt(source);
        String thumnailName = imageFile.substring(0, imageFile.lastIndexOf(".")) + ext;
        rtn = storage.getAbsolute_dir_temp_thumb() + "/"+thumnailName;


        Log.d("dev" ,"make thumbnailName :"+ thumnailName);
        return rtn;
    }



}
