package com.cyrinix.lguplusprint.edit.utils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class FontManager {
	
	/**
	 * Scans only the top level of /system/fonts and /system/font. Each file TTFAnalyzer can name is appended to
	 * fonts and added to a path-to-name map. Returns null instead of an empty map when no font is
	 * found.
	 */
	public static HashMap<String, String> enumerateFonts(List<TextFontInfo> fonts) {
		String tmpFontDirs[] = {
				"/system/fonts",
				"/system/font",
		};
		
		HashMap<String, String> tmpFontList = new HashMap<String, String>();
		TTFAnalyzer analyzer = new TTFAnalyzer();
		for (int i = 0; i < tmpFontDirs.length; ++i) {
			String tmpDir = tmpFontDirs[i];
			File tmpPath = new File(tmpDir);
			if (!tmpPath.exists()) continue;
			File[] tmpFiles = tmpPath.listFiles();
			// listFiles returns null when the path is not a readable directory.
			if (tmpFiles == null) continue;
			for (File file : tmpFiles) {
				String tmpName = analyzer.getTtfFontName(file.getAbsolutePath());
				if (tmpName == null) continue;
				tmpFontList.put(file.getAbsolutePath(), tmpName);
				TextFontInfo fontInfo = new TextFontInfo();
				fontInfo.name = tmpName;
				fontInfo.path = file.getAbsolutePath();
				fonts.add(fontInfo);
			}
		}
		return tmpFontList.isEmpty() ? null : tmpFontList;
	}
}
