/*
 * Caches Typeface objects by font name in front of the shared FontManager2 store, so each font is
 * fetched from the store only on its first request. Names have their single quotes stripped before
 * lookup, so "'X'" and "X" share one entry. The constructor preloads one default font through the
 * same lookup path.
 */
package app.print;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontManager {
	private HashMap fontCache;
	private FontManager2 fontStore;

	public FontManager(Context context) {
		this.fontCache = new HashMap();
		this.fontStore = FontManager2.getInstanse(context.getApplicationContext());
		loadDefaultFont();
	}

	boolean isLoaded(String fontname) {
		return this.fontCache.containsKey(fontname);
	}

	public String getFontFileName(String fontname) {
		return this.fontStore.getFontFileName(fontname);
	}

	public Typeface getTypeface(String fontname) {
		Typeface tf = null;
		if (fontname != null) {
			String realfontName = fontname.replace("'", "");
			if (!isLoaded(realfontName)) {
				loadTypeFace(realfontName);
			}
			tf = (Typeface) this.fontCache.get(realfontName);
		}

		return tf;
	}
	
	/**
	 * Differs from getTypeface in two ways: it loads through the store's getTypeFace2, and it
	 * returns null at once when that load fails.
	 */
	public Typeface getTypeface2(String fontname) {
		Typeface tf = null;
		if (fontname != null) {
			String realfontName = fontname.replace("'", "");
			if (!isLoaded(realfontName)) {
				if(!loadTypeFace2(realfontName)) return null;
			}
			tf = (Typeface) this.fontCache.get(realfontName);
		}

		return tf;
	}

	public void loadDefaultFont() {
		// Goes through getTypeface, so the font is loaded via loadTypeFace and then put again
		// under the same key. That key is present even if the store returned null.
		fontCache.put( "나눔고딕" , getTypeface("나눔고딕"));
	}

	/**
	 * A null result from the store leaves the cache unchanged, so the next getTypeface call for
	 * that name asks the store again.
	 */
	public void loadTypeFace(String fontname) {
		if( fontname!=null) {
			Typeface tf = fontStore.getTypeFace(fontname);
			if (tf != null) {
				this.fontCache.put(fontname, tf);
			}
		}
	}
	
	/**
	 * Returns whether a typeface was cached, which getTypeface2 uses to stop early.
	 */
	public boolean loadTypeFace2(String fontname) {
		if( fontname!=null) {
			Typeface tf = fontStore.getTypeFace2(fontname);
			if (tf != null) {
				this.fontCache.put(fontname, tf);
				return true;
			}
		}
		
		return false;
	}

}
