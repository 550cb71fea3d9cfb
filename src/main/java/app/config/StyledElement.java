/*
 * Keeps an element's style as a key-to-value map, set directly or by parsing a style string
 * through ConfigXml. styleToSVGString writes the map as SVG style text and renames stroke-cap and
 * stroke-join to their SVG names.
 */
package app.config;

import xml.ConfigXml;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class StyledElement extends SvgElement{

	private HashMap <String,String> style=new HashMap<String,String>();
	
	public void setStyle(String ps){
		HashMap<String,String> m = ConfigXml.shapeStyleToHashmap(ps,false);
		setStyle(m);
		
	}
	
	public void setStyle(HashMap<String,String> ps){
		style=ps;
	}
	
	public HashMap<String,String> getStyle(){
		return style;
	}
	
	@Override
	public String getTagName(){
		return "";
	}
	
	public String styleToString(){
		
		return ConfigXml.styleToString(style);
	}

	public String styleToSVGString(){
		StringBuffer result=new StringBuffer();
		
		// Output order follows HashMap iteration, not input order. Keys match ignoring case, so
		// Stroke-Cap=round becomes stroke-linecap:round;, while other keys keep their own case.
		Set skeyset = style.keySet();
	
		Iterator it = skeyset.iterator();
		while (it.hasNext()) {
			String key = (String)it.next();
			String val = style.get(key);
		
			String k = key.toLowerCase();
			String kk = key;
			if (k.equals("stroke-cap")) {
				kk = "stroke-linecap";
			} else if (k.equals("stroke-join")) {
				kk = "stroke-linejoin";
			}
		
			result.append(kk).append(":").append(val).append(";");
		}
		
		return result.toString();
	}

}
