/*
 * Wraps an SnsImageInfo as a DateImageItem, passing the info's local full path to the superclass
 * and keeping the info object in a public field.
 */
package app.model3;

import app.belrarel.FileSource;
import app.sns.SnsImageManager;

public class SnsImageItem extends DateImageItem {
    private int exifOrientation = 0;
    /**
     * The original sizes start at 0 and change only through their setters; type starts null.
     */
    private int originalImgH = 0;
    private int originalImgW = 0;
    public SnsImageManager.SnsImageInfo snsImageInfo;
    private FileSource type;

    public SnsImageItem(boolean selected, SnsImageManager.SnsImageInfo originalObj) {
        super(selected, originalObj.getLocalFullPath());
        this.snsImageInfo = originalObj;
        // The EXIF orientation is copied once here, so later changes to snsImageInfo are not
        // reflected; a null originalObj fails earlier, at the super call.
        this.exifOrientation = this.snsImageInfo.getExifOrientation();
    }

    public int getExifOrientation() {
        return this.exifOrientation;
    }

    public int getOriginalImgH() {
        return this.originalImgH;
    }

    public int getOriginalImgW() {
        return this.originalImgW;
    }

    public FileSource getType() {
        return this.type;
    }

    public void setExifOrientation(int exifOrientation) {
        this.exifOrientation = exifOrientation;
    }

    public void setOriginalImgH(int originalImgH) {
        this.originalImgH = originalImgH;
    }

    public void setOriginalImgW(int originalImgW) {
        this.originalImgW = originalImgW;
    }

    public void setType(FileSource type) {
        this.type = type;
    }
}
