/*
 * Models one page: size strings, a type, skin and template information, import settings and an
 * ordered draw list of elements. The draw-list methods add, inspect and remove elements, and
 * removal is keyed by getElementId. matchGroupCoordAndRotate and copyEffectValue both find the
 * other image-bearing frames on this page whose group ID matches the given frame's, ignoring case.
 * They act only if the given frame itself is in this page's list, matched by element ID. Template,
 * preview and layout values live in the TemplateInfo object rather than in fields of this class.
 */
package app.config;

import java.io.Serializable;
import java.util.ArrayList;

import app.print.NumberUtils;
import app.print.UrlUtils;
import app.config.Framed;

public class PageTag implements Serializable {
    private String type;
    private String skinId;
    private String realWidth;
    private String realHeight;
    /**
     * Starts non-null, and BookDocument's print-count methods reach through it; setImpo_j can
     * replace it with null.
     */
    private ImportWrapper impo = new ImportWrapper();
    private ElementBounds view;
    private BleedSettings margin;
    private String width;
    private String height;
    private int[] color;
    private GuideSettings meta;
    /**
     * Starts non-null; the template, preview and layout accessors delegate to it without a null
     * check, so setInfoTagObj(null) makes them throw.
     */
    private TemplateInfo infoTag =new TemplateInfo();

    /**
     * A raw list returned through an unchecked conversion; getDrawTags hands out the live list, so
     * callers that add or remove elements change the page.
     */
    private ArrayList drawTags = new ArrayList();

    public ArrayList<SvgElement> getDrawTags() {
        return drawTags;
    }

    public void addDrawTag(SvgElement tag) {

        // The list is recreated only here; existMask and removeDrawElement iterate drawTags
        // without a null check.
        if (drawTags == null) {
            drawTags = new ArrayList();
        }
        drawTags.add(tag);
    }

    /**
     * True if any element implementing Framed holds a frame that is a MaskTag; objects that are
     * not SvgElement are ignored.
     */
    public boolean existMask() {
        for(Object obj:drawTags) {
            if(obj instanceof SvgElement) {
                if(obj instanceof Framed) {
                    Framed frm = (Framed)obj;
                    ImageElement elem = frm.getFrame();
                    if(elem != null) {
                        if(elem instanceof MaskTag) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }


    /**
     * idx counts every object, not just SvgElements, so it stays equal to the list position.
     * Returning right after remove stops the for-each from advancing over a changed list, which
     * would throw ConcurrentModificationException, so only the first element with the ID is
     * removed.
     */
    public boolean removeDrawElement(String Id) {
        int idx = 0;
        if(Id != null) {
            for(Object obj:drawTags) {
                if(obj instanceof SvgElement) {
                    SvgElement elem = (SvgElement)obj;
                    String elemId = elem.getElementId();
                    if(elemId != null && Id.equals(elemId)) {
                        drawTags.remove(idx);
                        return true;
                    }
                }
                idx ++;
            }
        }
        return false;
    }

    /**
     * Makes every other frame in frm's group on this page follow frm's image size and rotate/flip.
     * frm needs a non-null element ID, because each candidate is compared against it.
     */
    public void matchGroupCoordAndRotate(ImageFrame frm) {
        if(frm == null)
            return;
        if(frm.getId() == null)
            return;
        if(frm.getImage() == null)
            return;
        if(frm.getId().length() < 1)
            return;

        String Id = frm.getId();
        ImageElement2 elem = frm.getImage();
        boolean matchFrm = false;
        ArrayList<ImageFrame> matchingFrms = new ArrayList<ImageFrame>();
        // Group IDs match ignoring case, frames without an image are skipped, and frm is
        // recognised by element ID rather than by reference.
        for(Object obj:drawTags) {
            if(obj instanceof ImageFrame) {
                ImageFrame frmct = (ImageFrame)obj;
                if(Id.equalsIgnoreCase(frmct.getId())  ) {
                    if(frmct.getImage() != null) {
                        if(!frm.getElementId().equals(frmct.getElementId())) {
                            matchingFrms.add(frmct);
                        }else{
                            matchFrm = true;
                        }
                    }
                }
            }
        }

        if(!matchFrm)
            return;

        if(matchingFrms.size() > 0 ) {
            float frmpos_x = frm.getDisLeft();
            float frmpos_y = frm.getDisTop();
            float frmpos_w = NumberUtils.stringToFloat(elem.getWidth());
            float frmpos_h = NumberUtils.stringToFloat(elem.getHeight());
            String rotate_flip = elem.getRotate_flip();

            for(int idx = 0; idx < matchingFrms.size(); idx ++) {
                ImageFrame  frmsrc = matchingFrms.get(idx);

                ImageElement2 target = frmsrc.getImage();
                if(target != null) {
                    // Each target image gets its own frame's X and Y minus frm's display offset:
                    // with frmsrc X "100" and getDisLeft 30, the target image x becomes "70.0".
                    // Width, height and rotate/flip are copied unchanged from frm's image.
                    float x = NumberUtils.stringToFloat(frmsrc.getX()) - frmpos_x;
                    float y = NumberUtils.stringToFloat(frmsrc.getY()) - frmpos_y;

                    target.setX(String.valueOf(x));
                    target.setY(String.valueOf(y));
                    target.setWidth(String.valueOf(frmpos_w));
                    target.setHeight(String.valueOf(frmpos_h));
                    target.setRotate_flip(rotate_flip);
                }
            }
        }

    }

    /**
     * Uses the same group matching as matchGroupCoordAndRotate, then passes each other group
     * member's image to copyEffectValue on frm's image.
     */
    public void copyEffectValue(ImageFrame frm) {
        if(frm == null)
            return;
        if(frm.getId() == null)
            return;
        if(frm.getImage() == null)
            return;
        if(frm.getId().length() < 1)
            return;

        String Id = frm.getId();
        ImageElement2 elem = frm.getImage();
        boolean matchFrm = false;
        ArrayList<ImageFrame> matchingFrms = new ArrayList<ImageFrame>();
        for(Object obj:drawTags) {
            if(obj instanceof ImageFrame) {
                ImageFrame frmct = (ImageFrame)obj;
                if(Id.equalsIgnoreCase(frmct.getId())  ) {
                    if(frmct.getImage() != null) {
                        if(!frm.getElementId().equals(frmct.getElementId())) {
                            matchingFrms.add(frmct);
                        }else{
                            matchFrm = true;
                        }
                    }
                }
            }
        }

        if(!matchFrm)
            return;

        if(matchingFrms.size() > 0 ) {

            for(int idx = 0; idx < matchingFrms.size(); idx ++) {
                ImageFrame  frmsrc = matchingFrms.get(idx);

                ImageElement2 target = frmsrc.getImage();
                if(target != null) {
                    elem.copyEffectValue(target);
                }
            }
        }
    }


    public int[] getColor() {
        return color;
    }

    public ImportWrapper getImpo_j() {
        return impo;
    }

    public ElementBounds getView() {
        return view;
    }

    public BleedSettings getMagin() {
        return margin;
    }

    public String getHeight() {
        return height;
    }

    public GuideSettings getMeta() {
        return meta;
    }

    public String getType() {
        return type;
    }

    public String getWidth() {
        return width;
    }

    public String getmSkinID() {
        return skinId;
    }
    public String getmTemplet() {
        return infoTag.getTemplet();
    }

    public String getPreview() {
        return infoTag.getPreview();
    }

    public void setPreview(String preview) {
        this.infoTag.setPreview(preview);
    }

    public String getLayoutId() {
        return infoTag.getLayoutId();
    }

    public String getRealHeight() {
        return this.realHeight;
    }
    public String getRealWidth() {
        return this.realWidth;
    }

    public void setColor(int[] color) {
        this.color = color;
    }

    public void setImpo_j(ImportWrapper impo_j) {
        this.impo = impo_j;
    }

    public void setView(ElementBounds view) {
        this.view = view;
    }

    public void setMagin(BleedSettings magin) {
        this.margin = magin;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setMeta(GuideSettings meta) {
        this.meta = meta;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public void setmSkinID(String skinID) {
        this.skinId = skinID;
    }
    /**
     * Stores only UrlUtils.getFileName of the argument, so getmTemplet returns that form, not the
     * value passed in.
     */
    public void setmTemplet(String templet) {
        this.infoTag.setTemplet(UrlUtils.getFileName(templet));
    }

    public void setLayoutId(String layoutId) {
        this.infoTag.setLayoutId(layoutId);
    }

    public void setRealHeight(String realHeight) {
        this.realHeight = realHeight;
    }

    public void setRealWidth(String realWidth) {
        this.realWidth  = realWidth;
    }

    public void setInfoTagObj( TemplateInfo infoTag) {
        this.infoTag = infoTag;
    }
    public TemplateInfo getInfoTagObj() {
        return this.infoTag;
    }

}
