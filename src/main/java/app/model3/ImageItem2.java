/*
 * Represents one source image by its path, together with the Android views that show it and cached
 * facts about it: pixel size, CMYK state, the pixel-limit result and print-quality flags. Size and
 * CMYK state are read from the file through ImageUtils on first request and then kept in fields.
 * The pixel-limit check asks GlobalConfig only once. Custom serialization writes every state field
 * but stores the three view references as null, so a restored item keeps its path and cached
 * results without any views.
 */
package app.model3;

import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zentalin.ilark.common.editor.GlobalConfig;

import app.print.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ImageItem2 implements Serializable {

    /**
     * Protected so subclasses can read the path directly; changing it through setImageSrcPath does
     * not clear the cached width, height, CMYK or pixel-limit results.
     */
    protected String imageSrcPath;
    private ImageView imageView, frameView;
    private FrameLayout parentView;
    private boolean existUploadList;
    private int printQulaity;
    private boolean lowQuality;
    private boolean impossiblePrintQuality;
    private boolean overLimitPixel=false;
    private boolean checkedOverLimitPixel=false;

    /**
     * Zero means not yet measured; getImgW and getImgH load the real value lazily.
     */
    private int imgW=0, imgH=0;

    public ImageItem2(String imgSrcPath) {
        this.imageSrcPath = imgSrcPath;
    }

    /**
     * Writes the same fields as before, but the view references are written as null.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // Each name passed to put must match a declared field, or PutField.put throws
        // IllegalArgumentException, so renaming a field means updating this list.
        ObjectOutputStream.PutField fields=out.putFields();
        fields.put("imageSrcPath", imageSrcPath);
        fields.put("imageView", null);
        fields.put("frameView", null);
        fields.put("parentView", null);
        fields.put("existUploadList", existUploadList);
        fields.put("printQulaity", printQulaity);
        fields.put("lowQuality", lowQuality);
        fields.put("impossiblePrintQuality", impossiblePrintQuality);
        fields.put("overLimitPixel", overLimitPixel);
        fields.put("checkedOverLimitPixel", checkedOverLimitPixel);
        fields.put("imgW", imgW);
        fields.put("imgH", imgH);
        fields.put("cymkState", cymkState);
        out.writeFields();
    }

    public ImageView getFrameView() {
        return frameView;
    }

    public String getImageSrcPath() {
        return this.imageSrcPath;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public int getImgH() {
        // Loads only while the cached value is 0 and a path exists; if ImageUtils returns 0, the
        // next call reads the file again.
        if (imgH==0&&imageSrcPath!=null)
            imgH=ImageUtils.getBitmapOfHeight(imageSrcPath);
        return imgH;
    }

    public int getImgW() {
        if (imgW==0&&imageSrcPath!=null)
            imgW=ImageUtils.getBitmapOfWidth(imageSrcPath);
        return imgW;
    }

    public FrameLayout getParentView() {
        return parentView;
    }
    public int getPrintQulaity() {
        return printQulaity;
    }
     public boolean isCheckedOverLimitPixel() {
        return checkedOverLimitPixel;
    }

    /**
     * -1 means not yet checked, 1 means CMYK, 0 means not CMYK.
     */
    private int cymkState=-1;


    public boolean isCymk(){
        // Without a path the state stays -1 and the method reports false.
        if (cymkState==-1&&imageSrcPath!=null){
            File file=new File(imageSrcPath);
            cymkState=ImageUtils.isCMYK(file)?1:0;
        }
        boolean cymkImage=cymkState==1;
        Log.d("devchec","cymkImage : "+cymkImage);
        return cymkImage;
    }

    public boolean isImpossiblePrintQuality() {
        return impossiblePrintQuality;
    }

    public boolean isLowQuality() {
        return lowQuality;
    }

    public boolean isOverLimitPixel(GlobalConfig cfg){
        // With a null config or a null path, the cached flag (false by default) is returned and
        // nothing is marked as checked.
        if (cfg!=null&&imageSrcPath!=null){
            if (!checkedOverLimitPixel) {
                overLimitPixel=cfg.overLimitPixel(imageSrcPath);
                checkedOverLimitPixel=true;
            }
        }
        return overLimitPixel;
    }

    public boolean isSnsImage(){
        // True only for SnsImageItem and its subclasses.
        return (this instanceof SnsImageItem);
    }

    public boolean ismExistUploadList() {
        return existUploadList;
    }

    public void setFrameView(ImageView frameView) {
        this.frameView = frameView;
    }
    public void setImageSrcPath(String imgSrcPath) {
        this.imageSrcPath = imgSrcPath;
    }


    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }
    public void setImgH(int imgH) {
        this.imgH = imgH;
    }

    public void setImgW(int imgW) {
        this.imgW = imgW;
    }

    public void setImpossiblePrintQuality(boolean impossiblePrintQuality) {
        this.impossiblePrintQuality = impossiblePrintQuality;
    }

    public void setLowQuality(boolean lowQuality) {
        this.lowQuality = lowQuality;
    }

    public void setOverLimitPixel(boolean overLimitPixel) {
        this.overLimitPixel=overLimitPixel;
        // Setting the flag by hand counts as a check, so isOverLimitPixel will not query the
        // config afterwards.
        checkedOverLimitPixel=true;
    }

    public void setParentView(FrameLayout frameLayout) {
        this.parentView = frameLayout;
    }

    public void setPrintQulaity(int printQulaity) {
        this.printQulaity = printQulaity;
    }

    public void setmExistUploadList(boolean existUploadList) {
        this.existUploadList = existUploadList;
    }

}
