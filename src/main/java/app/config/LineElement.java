/*
 * Represents a straight line as a list of floats read from a points string, with style inherited
 * from StyledElement. toSVGString turns the first four values into an SVG line inside a canvas
 * widened by a margin. toBitmapResource parses that SVG, renders it to a Picture and then to a
 * Bitmap, and yields null on any failure along the way.
 */
package app.config;

import android.graphics.Bitmap;
import android.graphics.Picture;
import android.util.Log;

import app.belrarel.ResourceStorage;
import app.print.ImageUtils;
import app.print.NumberUtils;
import bitmapcache.BitmapConverter;
import bitmapcache.BitmapResource;
import svgcore.SvgException;
import svg.SvgParser;
import svg.SvgDocument;
import com.jamesmurty.utils.XMLBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerException;

public class LineElement extends StyledElement implements BitmapConverter {

	public static final int TO_BITMAPRESOUCE_MARGIN_PT = 20;
	
	/**
	 * Float values in x1, y1, x2, y2 order; only the first four are drawn.
	 */
	ArrayList points = new ArrayList ();

	public ArrayList<Float> getPoints() {
		return points;
	}
	
	@Override
	public BitmapResource toBitmapResource(SvgElement se,ResourceStorage store) {
		String svgString=toSVGString();
		
		if(svgString != null){
			SvgDocument svg;
			try {
				svg = (SvgDocument)SvgParser.getFromString(svgString);
			
				Picture p =svg.renderToPicture();
				
				if(p!=null){
					Bitmap b=ImageUtils.pictureDrawable2Bitmap(p);
					
					if(b != null){
						return new BitmapResource(getElementId(),b,null,null);
					}
				}

			} catch (SvgException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	@Override
	public String getTagName() {
		return "line";
	}

	/**
	 * Clears the old points first, so a null string leaves the line empty. Values are split on
	 * commas if any comma appears, otherwise on spaces, and parts that are not numbers are
	 * skipped, so "1,x,2" gives [1.0, 2.0].
	 */
	public void setPoints(String ps ){
		
		if (points != null) {
			points.clear();
		} else {
			points = new ArrayList();
		}
		
		if(ps == null){
		return;
		}
		
		String sep = " ";
		if (ps.indexOf(",") > -1) {
			sep = ",";
		}
		
		String[] pa = ps.split(sep);
		
		for(int n =0;n<pa.length;n++ ){
			try {
				float f = Float.parseFloat(pa[n]);
				points.add(f);
			
			} catch(NumberFormatException e){}		}
		
	}
	
	/**
	 * Always joins with spaces, so "1,2" read by setPoints comes back as "1.0 2.0".
	 */
	public String pointsToString (){
		
		StringBuilder result=new StringBuilder();
		
		for(Iterator<Float> it=points.iterator() ; it.hasNext();){
			Float f = it.next();
			if (result.length() > 0) {
				result.append(' ');	
			}
			result.append(String.valueOf(f));
			
		}
		return result.toString();
	}

	/**
	 * Returns null when fewer than four points exist, and treats a missing real width or height as
	 * 0. Each point is shifted by the 20-unit margin and the canvas grows by 40: width "100" with
	 * x1 10 gives a 140-wide svg with x1 30.
	 */
	public String toSVGString() {
	
		if (points == null) {
			return null;
		};
	
		
		if (points.size() < 4) {
			return null;
		}
		
		String width = getRealWidth();
		String height = getRealHeight();
	
		String tempWidth = width;
		
		if (width == null) {
			tempWidth = "0";
		}
		
		String tempHeight = height;
		if (height == null) {
			tempHeight = "0";
		}
		
		Properties prop = new Properties();
		prop.put(OutputKeys.METHOD, "html");
		prop.put(OutputKeys.INDENT, "yes");
		
		
		try {
		
			XMLBuilder xml = XMLBuilder.create("svg");
			xml.a("xmlns", "http://www.w3.org/2000/svg");
		
			// the svg area has a margin on every side of the line
			xml.a("x", String.valueOf(-TO_BITMAPRESOUCE_MARGIN_PT))
					.a("y", String.valueOf(-TO_BITMAPRESOUCE_MARGIN_PT))
					.a("width", String.valueOf(NumberUtils.stringToFloat(tempWidth) + 40f))
					.a("height",  String.valueOf(NumberUtils.stringToFloat(tempHeight) + 40f)).e("line")
					.a("x1",  String.valueOf((Float)points.get(0) + TO_BITMAPRESOUCE_MARGIN_PT))
					.a("y1",  String.valueOf((Float)points.get(1) + TO_BITMAPRESOUCE_MARGIN_PT))
					.a("x2",  String.valueOf((Float)points.get(2) + TO_BITMAPRESOUCE_MARGIN_PT))
					.a("y2",  String.valueOf((Float)points.get(3) + TO_BITMAPRESOUCE_MARGIN_PT))
					.a("style",  styleToSVGString());
		
			try {
				
				String result = xml.asString(prop);
				Log.d("dev", "line : " + result);
							return result;
			} catch (TransformerException e) {
				e.printStackTrace();
			}
		
		} catch (ParserConfigurationException e) {
		}
		return null;
	}

}
