package com.zentalin.ndk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The photo effects: presets, brightness and auto retouch rewrite the pixels in place. */
public class EffectFilterTest {
	private static int[] params(int retouch, int filter, int brightness, int saturation) {
		return new int[]{0, retouch, filter, brightness, 0, saturation};
	}

	@Test
	public void grayPresetBrightnessAndRetouch() {
		int[] px = {0xff3366cc, 0xff808080};
		EffectFilter.presetVariable(px, 2, 1, params(0, 4, 0, 100));
		assertEquals((px[0] >> 16) & 0xff, px[0] & 0xff);
		assertEquals((px[0] >> 8) & 0xff, px[0] & 0xff);

		int[] bright = {0xff404040};
		EffectFilter.presetVariable(bright, 1, 1, params(0, 0, 50, 100));
		assertTrue((bright[0] & 0xff) > 0x40);
		assertEquals(0xff000000, bright[0] & 0xff000000);

		int[] dull = new int[400];
		for (int i = 0; i < dull.length; i++) dull[i] = 0xff000000 | ((100 + i % 50) * 0x010101);
		EffectFilter.presetVariable(dull, 20, 20, params(1, 0, 0, 100));
		int min = 255, max = 0;
		for (int p : dull) { min = Math.min(min, p & 0xff); max = Math.max(max, p & 0xff); }
		assertTrue(min < 10 && max > 245);
	}
}
