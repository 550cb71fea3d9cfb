/*
 * Holds one loaded bitmap and its clip path, together with the id of the drawn element and the
 * local file path the bitmap came from. ItemBitmapCache stores these objects by draw element id.
 */
package bitmapcache;

import android.graphics.Bitmap;
import android.graphics.Path;

import app.config.SvgElement;

public class BitmapResource {
    private Bitmap bitmap;
    private Path clipPath;
    private String drawElementId;
    private String localPath;

    public BitmapResource(String drawElementId, Bitmap bitmap, Path clippath, String localpath){
        this.drawElementId = drawElementId;
        this.bitmap = bitmap;
        this.clipPath = clippath;
        this.localPath = localpath;
    }

    /**
     * Drops the bitmap and clip path references but keeps both ids; the bitmap itself is not
     * recycled here.
     */
    public void destroy(){
        this.bitmap = null;
        this.clipPath = null;
    }

    /**
     * False when either side is null; otherwise compares the stored id with
     * element.getElementId(), so a null element id also gives false.
     */
    public boolean equalsDrawElement(SvgElement element){
        if(drawElementId == null || element == null){
            return false;
        }

        return this.drawElementId.equals(element.getElementId());
    }

    public boolean equalsLocalPath(String path){
        if(path == null || localPath == null){
            return false;
        }

        return  path.equals(localPath);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Path getClipPath() {
        return  clipPath;
    }

    public String getDrawElementId() {
        return drawElementId;
    }

    public String getLocalPath() { return  localPath; }

    public void setBitmap(Bitmap bitmap) { this.bitmap = bitmap; }

    public void setClipPath(Path clipPath) { this.clipPath = clipPath; }

    public void setDrawElementId(String drawElementId) {
        this.drawElementId = drawElementId;
    }

    public void setLocalPath(String localPath) { this.localPath = localPath; }
}
