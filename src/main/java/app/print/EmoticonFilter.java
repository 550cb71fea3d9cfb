package app.print;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import java.lang.Character.UnicodeBlock;

public class EmoticonFilter {
	public EmoticonFilter() {
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static boolean checkEmoticon(char c) {
		UnicodeBlock block = UnicodeBlock.of(c);
		UnicodeBlock[] blockArray = { Character.UnicodeBlock.HIGH_SURROGATES,
				Character.UnicodeBlock.LOW_SURROGATES,
				Character.UnicodeBlock.EMOTICONS,
		Character.UnicodeBlock.GENERAL_PUNCTUATION,
				Character.UnicodeBlock.ARABIC,
				Character.UnicodeBlock.GENERAL_PUNCTUATION,
				Character.UnicodeBlock.IPA_EXTENSIONS,
				Character.UnicodeBlock.DINGBATS,
				Character.UnicodeBlock.EMOTICONS,
				Character.UnicodeBlock.MISCELLANEOUS_TECHNICAL,
				Character.UnicodeBlock.ALCHEMICAL_SYMBOLS,
				Character.UnicodeBlock.ANCIENT_SYMBOLS,
				Character.UnicodeBlock.MISCELLANEOUS_SYMBOLS,
				Character.UnicodeBlock.BYZANTINE_MUSICAL_SYMBOLS,
				Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION,
				Character.UnicodeBlock.COMBINING_MARKS_FOR_SYMBOLS,
				Character.UnicodeBlock.CURRENCY_SYMBOLS,
				Character.UnicodeBlock.KHMER_SYMBOLS,
				Character.UnicodeBlock.LETTERLIKE_SYMBOLS,
				Character.UnicodeBlock.MATHEMATICAL_ALPHANUMERIC_SYMBOLS,
				Character.UnicodeBlock.MISCELLANEOUS_MATHEMATICAL_SYMBOLS_A,
				Character.UnicodeBlock.MISCELLANEOUS_MATHEMATICAL_SYMBOLS_B,
				Character.UnicodeBlock.MISCELLANEOUS_SYMBOLS_AND_PICTOGRAPHS,
				Character.UnicodeBlock.MUSICAL_SYMBOLS,
				Character.UnicodeBlock.RUMI_NUMERAL_SYMBOLS,
				Character.UnicodeBlock.TAI_XUAN_JING_SYMBOLS,
				Character.UnicodeBlock.TRANSPORT_AND_MAP_SYMBOLS,
				Character.UnicodeBlock.YIJING_HEXAGRAM_SYMBOLS };

		for (int i = 0; i < blockArray.length; i++) {
			if (block == blockArray[i])
				return true;
		}
		return false;
	}

	public static String removeUnicodeIcon(String textIn, Context context) {
		if (textIn == null)
			return null;

		StringBuffer sb = new StringBuffer();
		char[] ch = textIn.toCharArray();

		if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
			for (int i = 0; i < ch.length; i++) {
				if (!checkEmoticon(ch[i])) {
					sb.append(ch[i]);
				}
			}

			textIn = sb.toString();
		}

		return withNonBmpStripped(textIn);
	}

	public static String withNonBmpStripped(String input) {
		return input == null ?
				input :
				input.replaceAll("[^\\u0000-\\uFFFF]", "");
	}
}
