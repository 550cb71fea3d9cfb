/*
 * Base for drawable SVG elements. It holds the position, size and angle and their real
 * counterparts as strings, an element id, and a ctrl string whose keywords set the noSelect,
 * noRemove and hidden flags. The rectangle and offset methods parse the strings on demand and
 * treat a null or unparsable value as 0. offsetWithAngle moves the element by a delta in its
 * rotated frame and writes the new position back as strings. Subclasses override getTagName and
 * may override getInsertRect.
 */
package app.config;

import android.graphics.RectF;
import android.text.TextUtils;

import java.io.Serializable;

import app.print.GeometryUtils;
import app.print.IdGenerator;
import app.print.NumberUtils;
import app.print.PointData;

public class SvgElement implements Serializable
{
    private String elementId = "";
    private String x;
    private String y;
    private String angle;
    private String width;
    private String height;
    private String realX;
    private String realY;
    private String realWidth;
    private String realHeight;
    private String ctrl;
    private boolean noSelect = false;
    private boolean noRemove = false;
    private boolean hidden = false;

    //新規で自動生成
    public SvgElement() {
        // Each new element gets a fresh id here. Deserialized instances keep their stored id,
        // because Java serialization does not run this constructor.
        elementId = IdGenerator.generat();
    }

    public String getAngle() {
        return angle;
    }

    public String getCtrl() {
        return ctrl;
    }

    public String getElementId() {
        return elementId;
    }

    /**
     * These parse through NumberUtils.stringToFloat, whereas getRect, getInsertRect and
     * offsetWithAngle use Float.parseFloat and catch any failure as 0.
     */
    public float getFloatAngle() {
        return NumberUtils.stringToFloat(angle);
    }

    public float getFloatHeight() {
        return NumberUtils.stringToFloat(height);
    }

    public float getFloatWidth() {
        return NumberUtils.stringToFloat(width);
    }

    public float getFloatX() {
        return NumberUtils.stringToFloat(x);
    }

    public float getFloatY() {
        return NumberUtils.stringToFloat(y);
    }

    public String getHeight() {
        return height;
    }

    /**
     * Reads the fields directly, not through the getters, so subclasses that override getWidth or
     * getHeight do not change this result.
     */
    public RectF getInsertRect() {
        RectF localRectF = new RectF();
        localRectF.left = 0;
        localRectF.top = 0;

        try{
            localRectF.right = Float.parseFloat(this.width);
        }catch(Exception e) {
        }

        try{
            localRectF.bottom = Float.parseFloat(this.height);
        }catch(Exception e) {
        }

        return localRectF;
    }

    public String getTagName() {
        return "";
    }

    public String getRealHeight() {
        return realHeight;
    }

    public String getRealWidth() {
        return realWidth;
    }

    public String getRealX() {
        return realX;
    }

    public String getRealY() {
        return realY;
    }

    /**
     * Right and bottom are offsets from the parsed left and top. Example: x "10", y "20", width
     * "30" and height "abc" give 10,20,40,20.
     */
    public RectF getRect() {
        RectF localRectF = new RectF();
        try{
            localRectF.left = Float.parseFloat(this.x);
        }catch(Exception e){
        }

        try{
            localRectF.top = Float.parseFloat(this.y);
        }catch(Exception e){
        }

        try{
            localRectF.right = localRectF.left + Float.parseFloat(this.width);
        }catch(Exception e){
        }

        try{
            localRectF.bottom = localRectF.top + Float.parseFloat(this.height);
        }catch(Exception e) {
        }

        return localRectF;
    }

    public String getWidth() {
        return width;
    }

    public String getX() {
        return x;
    }

    public String getY() {
        return y;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    /**
     * Only ImageElement2 instances can return true; every other element reports false.
     */
    public boolean isIcon() {
        if(this instanceof ImageElement2) {
            return ((ImageElement2) this).isIcon();
        }
        return false;
    }

    public boolean isNoRemove() {
        return this.noRemove;
    }

    public boolean isNoSelect() {
        return this.noSelect;
    }

    /**
     * The offset is taken in the element's own rotated frame. Unparsable x, y, width, height or
     * angle values count as 0.
     */
    public void offsetWithAngle(float x,float y) {
        float tuX = 0;
        float tuY = 0;
        try{
            tuX = Float.parseFloat(this.x);
        }catch(Exception e) {
        }
        try{
            tuY = Float.parseFloat(this.y);
        }catch(Exception e) {
        }
        float tuW = 0;
        try{
            tuW = Float.parseFloat(this.width);
        }catch(Exception e) {
        }
        float tuH = 0;
        try{
            tuH = Float.parseFloat(this.height);
        }catch(Exception e) {
        }
        float angle = 0;
        try{
            angle = Float.parseFloat(this.angle);
        }catch(Exception e) {
        }

        if(angle != 0) {
            // The centre is moved rather than the corner, so rotation happens about the element's
            // middle.
            float cx = tuX+tuW/2;
            float cy = tuY+tuH/2;

            // The angle is cast to short, dropping any fraction, so 45.7 is treated as 45. x and y
            // are then set so that the new centre lands on the returned point.
            PointData p = GeometryUtils.rot((short)angle,cx,cy,cx+x,cy+y);

            this.x = String.valueOf(p.x-tuW/2);
            this.y = String.valueOf(p.y-tuH/2);
        }else {
            // Example: x "10", y "5" and an offset of 3,4 give "13.0" and "9.0"; the values are
            // written back in String.valueOf form.
            this.x = String.valueOf(tuX + x);
            this.y = String.valueOf(tuY + y);
        }
    }

    public void resetElementId()
    {
        this.elementId = IdGenerator.generat();
    }

    public void setAngle(String angle)
    {
        this.angle = angle;
    }

    /**
     * Keywords are matched as case-insensitive substrings, so "NoSelect Hidden" sets noSelect and
     * hidden and clears noRemove. A null or empty ctrl clears all three flags. The separate flag
     * setters override these values until setCtrl is called again.
     */
    public void setCtrl(String Ctrl)
    {
        ctrl = Ctrl;
        boolean hidden = false;
        if(!TextUtils.isEmpty(ctrl)) {
            String s = ctrl.toLowerCase();
            this.noSelect = s.contains("noselect");
            this.noRemove = s.contains("noremove");
            hidden = s.contains("hidden");
        }else {
            this.noSelect = false;
            this.noRemove = false;
        }

        this.hidden = hidden;

    }

    public void setHeight(String value)
    {
        this.height = value;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setNoRemove(boolean noRemove) {
        this.noRemove = noRemove;
    }

    public void setNoSelect(boolean noSelect) {
        this.noSelect = noSelect;
    }

    public void setElementId(String elementId) {
        this.elementId = elementId;
    }

    public void setRealHeight(String value) {
        this.realHeight = value;
    }

    public void setRealWidth(String value) {
        this.realWidth = value;
    }

    public void setRealX(String value) {
        this.realX = value;
    }

    public void setRealY(String value) {
        this.realY = value;
    }

    public void setWidth(String value) {
        this.width = value;
    }

    public void setX(String value) {
        this.x = value;
    }

    public void setY(String value) {
        this.y = value;
    }
}
