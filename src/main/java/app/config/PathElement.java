/*
 * Renders an SVG path element to a bitmap by writing it out as a standalone SVG document and
 * parsing that document back. toSVGString builds the document from the path data, the style and
 * the real size, taking the size from a passed element when one is given. toBitmapResource renders
 * the parsed document to a Picture and converts it to a Bitmap. It then scales the clip path of
 * the node with id "frame" from the real size to the shown size and returns both in a
 * BitmapResource keyed by this element's id.
 */
package app.config;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Picture;
import android.util.Log;

import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import app.belrarel.ResourceStorage;
import app.print.ImageUtils;
import app.print.NumberUtils;
import bitmapcache.BitmapConverter;
import bitmapcache.BitmapResource;
import svgcore.SvgException;
import svg.SvgParser;
import com.jamesmurty.utils.XMLBuilder;
import svg.SvgDocument;

public class PathElement extends StyledElement implements BitmapConverter {
    private String pathData;

    public String getD() {
        return pathData;
    }

    @Override
    public String getTagName() {
        return "path";
    }

    public void setD(String data) {
        this.pathData = data;
    }

    /**
     * Returns null when there is no path data, when parsing throws SvgException, when no "frame"
     * node exists, or when rendering or conversion yields nothing. A non-null element argument
     * supplies all sizes in place of this element's own.
     */
    @Override
    public BitmapResource toBitmapResource(SvgElement element,ResourceStorage storage) {
        //ビットマップに変換
        String svgFileContent = toSVGString(element);
        if(svgFileContent != null) {
            try {
                SvgDocument svgo = (SvgDocument) SvgParser.getFromString(svgFileContent);

                Picture bitmap = svgo.renderToPicture();
                // The lookup depends on the id "frame" that toSVGString writes on the path
                // element, so the two strings must stay equal.
                SvgParser.SvgNode localSvgNode = svgo.getElement("frame");
                if(localSvgNode != null) {
                    Path p = localSvgNode.getClipPath();
                    if(bitmap != null) {
                        Bitmap b = ImageUtils.pictureDrawable2Bitmap(bitmap);

                        if(b != null) {
                            if(p != null) {
                                String w = getRealWidth();
                                String h = getRealHeight();
                                if(element != null){
                                    w = element.getRealWidth();
                                    h = element.getRealHeight();
                                }
                                // A missing real size becomes "0", and the scale below then falls
                                // back to 1 on that axis.
                                w = w==null ? "0" : w;
                                h = h==null ? "0" : h;
                                float _w = NumberUtils.stringToFloat(w);
                                float _h = NumberUtils.stringToFloat(h);
                                // The path is in document units (the real size); the bitmap
                                // is drawn stretched to the shown size, so the path is scaled to it.
                                SvgElement t = element != null ? element : this;
                                Matrix m = new Matrix();
                                // Example: a real width of 200 and a shown width of 100 give
                                // scalex 0.5, so a path point at x 150 moves to 75.
                                float scalex = _w > 0 ? NumberUtils.stringToFloat(t.getWidth()) / _w : 1f;
                                float scaley = _h > 0 ? NumberUtils.stringToFloat(t.getHeight()) / _h : 1f;
                                m.setScale(scalex,scaley);
                                p.transform(m);
                            }

                            // p can be null here when the node has no clip path; the bitmap is
                            // still returned.
                            return new BitmapResource(getElementId(), b,p,null);
                        }
                    }
                }
            } catch (SvgException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns null when pathData is null or the XML builder fails. Otherwise it returns an svg
     * root at 0,0 with the real width and height, holding one path with id "frame", the path data
     * and the style from styleToSVGString.
     */
    public String toSVGString(SvgElement element) {
        if((this.pathData == null)) {
            Log.d("svg","d is null. ");
            return null;
        }

        String result = null;

        try {
            Properties localProperties = new Properties();
            localProperties.put("method", "html");
            localProperties.put("indent", "yes");

            String w = getRealWidth();
            String h = getRealHeight();
            String d = getD();
            if(element != null){
                w = element.getRealWidth();
                h = element.getRealHeight();
            }

            w = w==null ? "0" : w;
            h = h==null ? "0" : h;
            d = d==null ? "" : d;

            XMLBuilder localXmlBuilder = XMLBuilder.create("svg");
            localXmlBuilder.a("x", String.valueOf(0)).a("y", String.valueOf(0)).a("width", w).a("height", h)
                    .e("path") .a("id", "frame").a("d", d).a("style",styleToSVGString());

            try {
                // A TransformerException is only printed, which leaves result null.
                result = localXmlBuilder.asString(localProperties);
            } catch (TransformerException e) {
                e.printStackTrace();
            }
        }catch(ParserConfigurationException e) {
        }

        return result;
    }
}
