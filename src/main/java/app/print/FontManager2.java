/*
 * Single shared object that maps font display names to asset font file names and loads Typeface
 * objects from the app's assets, caching them by file name. The first getInstanse call builds it,
 * preloading two typefaces into public static fields and filling the name table. getTypeFace and
 * getTypeFace2 strip single quotes from a name, resolve its file through getFontFileName and load
 * it through loadTypeface, which serves repeated file names from the cache.
 */
package app.print;

import android.content.Context;
import android.graphics.Typeface;

import app.resources.MiscResources;

import java.util.HashMap;

/**
 * 폰트 매니저
 * 어플리케이션 실행시에 타입폰트를 로딩함
 *
 */
public class FontManager2 {
	
	// 타입폰트 캐쉬
	private HashMap typefaceCache = new HashMap();

	private Context appContext;

	public static FontManager2 fontManager;

	public static Typeface mHeumMyungjo122;

	public static Typeface mNanum;

	public static FontManager2 getInstanse(Context context) {
		// Not synchronized. Only the context of the first call is kept, and later contexts are
		// ignored.
		if (fontManager == null) fontManager = new FontManager2(context);
		return fontManager;
	}

	private HashMap fontFileNames = new HashMap();

	// 폰트 이름을 키로, 파일 네임을 값으로 가짐
	private FontManager2(Context app) {
		appContext = app;
		// If an asset fails to load, the static field stays null because loadTypeface returns
		// null.
		mNanum = loadTypeface("NanumGothic.ttf", app);
		mHeumMyungjo122 = loadTypeface("HeumMyungjo.ttf",app);

		// Keys are display names as they look after quote removal, and values are asset file
		// names, one of which is an .otf file.
		fontFileNames.put("나눔고딕", "NanumGothic.ttf");
		fontFileNames.put("헤움명조122", "HeumMyungjo.ttf");
		fontFileNames.put("헤움네모고딕142", "HemuNemoGotic142.ttf");
		fontFileNames.put("헤움명조232", "HeumMyungjo232.ttf");
		fontFileNames.put("헤움민트122", "HeumMint122.ttf");
		fontFileNames.put("헤움반가워122", "HeumBangawa122.ttf");
		fontFileNames.put("헤움상상172", "HeumSangSang172.ttf");
		fontFileNames.put("헤움전래동화152",
				"HeumJunraedonghwa152.ttf");
		// 해당 폰트들을 고정으로 함
		fontFileNames.put("나눔명조", "NanumMyeongjo.ttf");
		fontFileNames.put("나눔손글씨 펜", "NanumPen.ttf");
		fontFileNames.put("나눔스퀘어", "NanumSquareR.ttf");
		fontFileNames.put("김남윤체", "Kimnamyoon.ttf");
		fontFileNames.put("배달의민족 도현", "BMDOHYEON.ttf");
		fontFileNames.put("배달의민족 주아", "BMJUA.ttf");
		fontFileNames.put("ic 콤퓨타세탁 B", "IC콤퓨타세탁B.ttf");
		fontFileNames.put("Lemon Tuesday", "Lemon Tuesday.otf");
		fontFileNames.put("Quentin", "Quentin.ttf");

	}

	public static boolean supportFont(String typefaceCode, Context context) {
		boolean ret = false;

		if (typefaceCode != null && context != null && typefaceCode.length() > 0) {
			// Quotes are removed, so "'X'" becomes "X", and the result is compared
			// case-sensitively with each entry of the string-array resource.
			typefaceCode = typefaceCode.replace("'", "");
			String[] fontname = context.getResources().getStringArray(
					MiscResources.support_font_name);
			for (String font : fontname) {
				if (typefaceCode.equals(font)) return true;
			}
		}

		return ret;
	}

	/**
	 * For null or unknown names this returns the default font's file name.
	 */
	public String getFontFileName(String propertiy) {
		String ret = "NanumGothic.ttf";

		if (propertiy == null) {
			return ret;
		}

		propertiy = propertiy.replace("'", "");
		// Names not in the table keep the default "NanumGothic.ttf".
		if (fontFileNames.containsKey(propertiy)) ret = (String) fontFileNames.get(propertiy);

		return ret;
	}

	private Typeface loadTypeface(String fileName, Context context) {

		Typeface typeface = null;

		try {
			// A cached file name returns without touching assets. A load that throws is not
			// cached, so the next request for that file tries the asset again.
			if (typefaceCache.containsKey(fileName)) {
				typeface = (Typeface) typefaceCache.get(fileName);
			}

			if (typeface == null) {
				typeface = Typeface.createFromAsset(context.getAssets(), fileName);

				typefaceCache.put(fileName, typeface);
			}
		} catch (RuntimeException e) {

			e.printStackTrace();
		}
		return typeface;
	}

	public Typeface getTypeFace(String propertiy) {
		Typeface ret = null;
		if (propertiy == null) {
			return ret;
		}

		propertiy = propertiy.replace("'", "");
		String fontFileName = getFontFileName(propertiy);

		ret = loadTypeface(fontFileName, appContext);

		if (ret == null) {

			fontFileName = getFontFileName(propertiy);

			ret = loadTypeface(fontFileName, appContext);
		}

		// Falls back to the preloaded default, which is itself null if that asset failed to load.
		if (ret == null) {
			ret = mNanum;
		}

		return ret;
	}

	/**
	 * Same lookup as getTypeFace without the default fallback, so it can return null for a file
	 * that fails to load.
	 */
	public Typeface getTypeFace2(String propertiy) {
		Typeface ret = null;
		if (propertiy == null) {
			return ret;
		}

		propertiy = propertiy.replace("'", "");

		String fontFileName = getFontFileName(propertiy);

		ret = loadTypeface(fontFileName, appContext);

		return ret;
	}

}
