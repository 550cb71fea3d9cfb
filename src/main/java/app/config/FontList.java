/*
 * Wraps a raw list; getFonts returns that live list, unchecked, as StyleInfo entries.
 */
package app.config;

import java.io.Serializable;
import java.util.ArrayList;

public class FontList implements Serializable {
	private ArrayList fonts = new ArrayList();

    @SuppressWarnings("unchecked")
    public ArrayList<StyleInfo> getFonts() {
		return fonts;
    }
}
