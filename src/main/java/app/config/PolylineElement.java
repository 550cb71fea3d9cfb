/*
 * Keeps a polyline as a flat list of floats, read alternately as x and y, and renders it to a
 * bitmap through a generated SVG document. setPoints parses coordinate text into the list.
 * formatPoints writes the list back as space-separated x,y pairs for toSVGString. toBitmapResource
 * parses that document, renders it, and takes the clip path of the "frame" node. It scales the
 * clip path to the shown size only when both real sizes are positive, and returns it with the
 * bitmap in a BitmapResource keyed by this element's id.
 */
package app.config;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Picture;

import java.util.ArrayList;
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

public class PolylineElement extends StyledElement implements BitmapConverter {
    /**
     * Coordinates alternate x then y; setPoints always leaves a non-null list behind, even for a
     * null input.
     */
    private ArrayList<Float> points = new ArrayList<Float>();

    /**
     * Puts a comma after each x and a space after each y, so 1, 2, 3, 4 becomes "1.0,2.0 3.0,4.0".
     * An empty list gives an empty string, which toSVGString still writes.
     */
    private String formatPoints() {
        if(points == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        int n = 0;
        for(Float f : points) {
            if(n>0) {
                sb.append((n%2 != 0) ? "," : " ");
            }
            sb.append(f);
            n++;
        }
        return sb.toString();
    }

    public ArrayList<Float> getPoints() {
        return points;
    }

    @Override
    public String getTagName() {
        return "polyline";
    }

    /**
     * Joins every non-null coordinate with plain commas and no pairing, so 1, 2, 3, 4 gives
     * "1.0,2.0,3.0,4.0". This differs from the SVG form built by formatPoints.
     */
    public String pointsToString() {
        StringBuilder sb = new StringBuilder();
        for(Float f : points) {
            if(f == null) {
                continue;
            }
            if(sb.length()>0) {
                sb.append(',');
            }
            sb.append(String.valueOf(f));
        }

        return sb.toString();
    }

    /**
     * Clears the list before parsing, so each call replaces the previous points. A null string
     * leaves the list empty.
     */
    public void setPoints(String pointsString) {
        if(this.points != null) {
            this.points.clear();
        }else {
            this.points = new ArrayList<Float>();
        }

        if(pointsString == null) {
            return;
        }

        // When the text has both commas and spaces, each comma becomes a space, so "1,2 3,4" is
        // later split on spaces into 1, 2, 3, 4.
        boolean withcomma = ((pointsString.indexOf(",") > -1) && (pointsString.indexOf(" ") > -1)) ? true : false;
        if(withcomma) {
            pointsString = pointsString.replace(",", " ");
        }

        // Text with only commas is split on commas, and any other text on single spaces. Repeated
        // separators yield empty tokens, which fail to parse.
        String[] points = pointsString.split(pointsString.indexOf(",") > -1 ? "," : " ");
        for(String p : points) {
            // A token that fails to parse is dropped silently, which can shift later x and y
            // values out of step.
            try{
                Float f = Float.parseFloat(p);
                this.points.add(f);
            }catch(NumberFormatException e) {
            }
        }
    }

    /**
     * Returns null when the SVG text is null, when parsing throws SvgException, when no "frame"
     * node exists, or when rendering yields no Picture or Bitmap.
     */
    @Override
    public BitmapResource toBitmapResource(SvgElement element,ResourceStorage storage) {
        //ビットマップに変換
        String svgFileContent = toSVGString(element);
        if(svgFileContent != null) {
            try {
                SvgDocument svgo = (SvgDocument) SvgParser.getFromString(svgFileContent);

                Picture bitmap = svgo.renderToPicture();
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
                                w = w==null ? "0" : w;
                                h = h==null ? "0" : h;
                                float _w = NumberUtils.stringToFloat(w);
                                float _h = NumberUtils.stringToFloat(h);
                                // When either real size is zero, negative or missing, neither axis
                                // is scaled and the clip path stays in document units.
                                if(_w > 0 && _h > 0) {
                                    // Document units (the real size) to the shown size, which the
                                    // bitmap is stretched to.
                                    SvgElement t = element != null ? element : this;
                                    Matrix m = new Matrix();
                                    // Example: a shown width of 50 and a real width of 100 give
                                    // scalex 0.5.
                                    float scalex = NumberUtils.stringToFloat(t.getWidth()) / _w;
                                    float scaley = NumberUtils.stringToFloat(t.getHeight()) / _h;
                                    m.setScale(scalex,scaley);
                                    p.transform(m);
                                }

                            }

                            // p is null when the frame node has no clip path; the bitmap is
                            // returned anyway.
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
     * Sizes come from the passed element when it is non-null, and null sizes are written as "0".
     * The single polyline child carries the id "frame" that toBitmapResource looks up.
     */
    public String toSVGString(SvgElement element) {
        String points = formatPoints();
        if(points == null) {
            return null;
        }

        String result = null;
        try {
            String w = getRealWidth();
            String h = getRealHeight();
            if(element != null){
                w = element.getRealWidth();
                h = element.getRealHeight();
            }
            w = w==null ? "0" : w;
            h = h==null ? "0" : h;

            Properties localProperties = new Properties();
            localProperties.put("method", "html");
            localProperties.put("indent", "yes");
            XMLBuilder localXmlBuilder = XMLBuilder.create("svg");
            localXmlBuilder.a("x", String.valueOf(0)).a("y", String.valueOf(0)).a("width", w).a("height", h)
                    .e("polyline") .a("id", "frame").a("points", points).a("style",styleToSVGString());

            try {
                result = localXmlBuilder.asString(localProperties);
            } catch (TransformerException e) {
                e.printStackTrace();
            }
        }catch(ParserConfigurationException e) {
        }

        return result;
    }
}
