// Stand-in for the Lightbox PhotoProcessing library (native filters, not served by any registry): the same filters in plain Java.
package com.lightbox.android.photoprocessing;

import android.graphics.Bitmap;

/**
 * Photo filters by number: 0 original, 1 Instafix, 2 Ansel, 3 Testino, 4 XPro, 5 Retro,
 * 6 black and white, 7 sepia, 8 Cyano, 9 Georgia, 10 Sahara, 11 HDR.
 */
public class PhotoProcessing {

	public static Bitmap applyEffect(int effect, Bitmap src) {
		int w = src.getWidth(), h = src.getHeight();
		int[] px = new int[w * h];
		src.getPixels(px, 0, w, 0, 0, w, h);
		switch (effect) {
		case 1: autoLevels(px); break;
		case 2: gray(px); curve(px, 1.5f, 0, 0, 0); break;
		case 3: saturate(px, 1.35f); curve(px, 1.15f, 12, 6, -4); break;
		case 4: crossProcess(px); break;
		case 5: saturate(px, 0.7f); fade(px, 40); curve(px, 0.9f, 18, 12, -10); break;
		case 6: gray(px); break;
		case 7: sepia(px); break;
		case 8: gray(px); tint(px, 0.55f, 0.8f, 1.15f); break;
		case 9: curve(px, 0.85f, 30, 22, 10); break;
		case 10: saturate(px, 0.6f); curve(px, 0.95f, 22, 12, -12); break;
		case 11: hdr(px, w, h); break;
		default: break;
		}
		Bitmap dst = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		dst.setPixels(px, 0, w, 0, 0, w, h);
		return dst;
	}

	private static int clamp(float v) {
		return v < 0 ? 0 : v > 255 ? 255 : (int) v;
	}

	private static int rgb(int a, float r, float g, float b) {
		return (a & 0xff000000) | clamp(r) << 16 | clamp(g) << 8 | clamp(b);
	}

	private static int lum(int c) {
		return (((c >> 16) & 0xff) * 299 + ((c >> 8) & 0xff) * 587 + (c & 0xff) * 114) / 1000;
	}

	private static void gray(int[] px) {
		for (int i = 0; i < px.length; i++) {
			int l = lum(px[i]);
			px[i] = rgb(px[i], l, l, l);
		}
	}

	/** Contrast about mid-grey, then a shift per channel. */
	private static void curve(int[] px, float contrast, float dr, float dg, float db) {
		for (int i = 0; i < px.length; i++) {
			int c = px[i];
			px[i] = rgb(c, (((c >> 16) & 0xff) - 128) * contrast + 128 + dr,
					(((c >> 8) & 0xff) - 128) * contrast + 128 + dg, ((c & 0xff) - 128) * contrast + 128 + db);
		}
	}

	private static void saturate(int[] px, float s) {
		for (int i = 0; i < px.length; i++) {
			int c = px[i], l = lum(c);
			px[i] = rgb(c, l + (((c >> 16) & 0xff) - l) * s, l + (((c >> 8) & 0xff) - l) * s, l + ((c & 0xff) - l) * s);
		}
	}

	private static void tint(int[] px, float r, float g, float b) {
		for (int i = 0; i < px.length; i++) {
			int c = px[i];
			px[i] = rgb(c, ((c >> 16) & 0xff) * r, ((c >> 8) & 0xff) * g, (c & 0xff) * b);
		}
	}

	/** Lifts the blacks: 0 becomes lift, 255 stays. */
	private static void fade(int[] px, int lift) {
		float k = (255 - lift) / 255f;
		for (int i = 0; i < px.length; i++) {
			int c = px[i];
			px[i] = rgb(c, lift + ((c >> 16) & 0xff) * k, lift + ((c >> 8) & 0xff) * k, lift + (c & 0xff) * k);
		}
	}

	private static void sepia(int[] px) {
		for (int i = 0; i < px.length; i++) {
			int c = px[i], r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
			px[i] = rgb(c, r * 0.393f + g * 0.769f + b * 0.189f, r * 0.349f + g * 0.686f + b * 0.168f,
					r * 0.272f + g * 0.534f + b * 0.131f);
		}
	}

	/** Stretches each channel so its darkest value becomes 0 and its brightest 255. */
	private static void autoLevels(int[] px) {
		int[] lo = { 255, 255, 255 }, hi = { 0, 0, 0 };
		for (int c : px)
			for (int k = 0; k < 3; k++) {
				int v = (c >> (16 - 8 * k)) & 0xff;
				lo[k] = Math.min(lo[k], v);
				hi[k] = Math.max(hi[k], v);
			}
		float[] s = new float[3];
		for (int k = 0; k < 3; k++) {
			if (hi[k] > lo[k]) {
				s[k] = 255f / (hi[k] - lo[k]);
			} else { // a flat channel stays as it is
				lo[k] = 0;
				s[k] = 1f;
			}
		}
		for (int i = 0; i < px.length; i++) {
			int c = px[i];
			px[i] = rgb(c, (((c >> 16) & 0xff) - lo[0]) * s[0], (((c >> 8) & 0xff) - lo[1]) * s[1], ((c & 0xff) - lo[2]) * s[2]);
		}
	}

	/** Cross processing: red and green in an S curve, blue flattened and lifted. */
	private static void crossProcess(int[] px) {
		for (int i = 0; i < px.length; i++) {
			int c = px[i];
			px[i] = rgb(c, scurve((c >> 16) & 0xff), scurve((c >> 8) & 0xff) * 0.95f + 8, (c & 0xff) * 0.7f + 40);
		}
	}

	private static float scurve(int v) {
		float x = v / 255f;
		return 255f * (x * x * (3 - 2 * x));
	}

	/** Local contrast: adds the difference to a box-blurred copy back onto the picture. */
	private static void hdr(int[] px, int w, int h) {
		int r = Math.max(1, Math.min(w, h) / 40);
		int[] blur = boxBlur(boxBlur(px, w, h, r, 1, w), w, h, r, w, 1);
		for (int i = 0; i < px.length; i++) {
			int c = px[i], b = blur[i];
			px[i] = rgb(c, 2 * ((c >> 16) & 0xff) - ((b >> 16) & 0xff), 2 * ((c >> 8) & 0xff) - ((b >> 8) & 0xff),
					2 * (c & 0xff) - (b & 0xff));
		}
	}

	/** Running-mean blur along one axis: step is the pixel stride along it, lineStep between lines. */
	private static int[] boxBlur(int[] src, int w, int h, int r, int step, int lineStep) {
		int len = step == 1 ? w : h, lines = step == 1 ? h : w;
		int[] dst = new int[src.length];
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			for (int k = 0; k < 3; k++) {
				int shift = 16 - 8 * k, sum = 0, n = 0;
				for (int j = 0; j <= Math.min(r, len - 1); j++, n++)
					sum += (src[base + j * step] >> shift) & 0xff;
				for (int j = 0; j < len; j++) {
					dst[base + j * step] |= (sum / n) << shift;
					if (j + r + 1 < len) { sum += (src[base + (j + r + 1) * step] >> shift) & 0xff; n++; }
					if (j - r >= 0) { sum -= (src[base + (j - r) * step] >> shift) & 0xff; n--; }
				}
			}
		}
		return dst;
	}
}
