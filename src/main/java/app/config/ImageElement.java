/*
 * Extends SvgElement with a file name and a source string. It also redefines the insert rectangle
 * to read the size through the overridable width and height getters.
 */
package app.config;

import android.graphics.RectF;

public class ImageElement extends SvgElement {
    private String fileName;
    private String src;

    public String getFileName() {
        return fileName;
    }

    /**
     * Anchors the rectangle at 0,0 with the parsed width and height as right and bottom. A null or
     * unparsable value leaves that edge at 0, so width "40" and height "abc" give 0,0,40,0.
     */
    @Override
    public RectF getInsertRect() {
        RectF localRectF = new RectF();
        localRectF.left = 0;
        localRectF.top = 0;

        try{
            localRectF.right = Float.parseFloat(getWidth());
        }catch(Exception e) {
        }

        try{
            localRectF.bottom = Float.parseFloat(getHeight());
        }catch(Exception e) {
        }

        return localRectF;
    }

    public String getSrc() {
        return src;
    }

    @Override
    public String getTagName() {
        return "";
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setSrc(String src) {
        this.src = src;
    }
}
