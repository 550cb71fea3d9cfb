/*
 * A text-frame drawing element grouping a text style, a list of styled shapes and an optional
 * frame image. It reports the text as its child drawing element. Resetting its element id resets
 * its own id first, then the text's, each shape's and the frame's. A separate string id and a
 * user-custom flag are kept alongside.
 */
package app.config;

import java.util.ArrayList;

import app.config.Framed;

public class TextFrameTag extends SvgElement implements Framed {

    private String macro;

    private TextStyle text;

    private ArrayList shapes = new ArrayList();
    private ImageElement frame;

    private boolean userCustom = false;
    /**
     * Distinct from the inherited element id: getId and setId use this field, and resetElementId
     * leaves it untouched.
     */
    private String elementId2;

    @Override
    public SvgElement getChildDrawTagObj() {
        return getText();
    }

    @Override
    public ImageElement getFrame() {
        return this.frame;
    }

    public String getId() {
        return this.elementId2;
    }

    public String getMacro() {
        return this.macro;
    }

    @Override
    public ArrayList<StyledElement> getShapes() {
        return this.shapes;
    }

    @Override
    public String getTagName() {
        return "textFrame";
    }

    public TextStyle getText() {
        return this.text;
    }

    @Override
    public boolean isUserCustom() {
        return this.userCustom;
    }

    @Override
    public void resetElementId() {
        super.resetElementId();
        SvgElement svgElement = this.text;
        if (svgElement != null) {
            svgElement.resetElementId();
        }
        if (this.shapes != null) {
            // A null shape list is skipped; otherwise every shape is reset in list order.
            for (StyledElement shape : (ArrayList<StyledElement>) this.shapes) {
                shape.resetElementId();
            }
        }
        SvgElement svgElement2 = this.frame;
        if (svgElement2 != null) {
            svgElement2.resetElementId();
        }
    }

    public void setFrame(ImageElement imageElement) {
        this.frame = imageElement;
    }

    public void setId(String str) {
        this.elementId2 = str;
    }

    public void setMacro(String str) {
        this.macro = str;
    }

    public void setShapes(ArrayList<StyledElement> arrayList) {
        // Stores the given list itself, so a null list makes getShapes return null and shape
        // resetting is skipped.
        this.shapes = arrayList;
    }

    public void setText(TextStyle textStyle) {
        this.text = textStyle;
    }

    @Override
    public void setUserCustom(boolean userCustom) {
        this.userCustom = userCustom;
    }
}
