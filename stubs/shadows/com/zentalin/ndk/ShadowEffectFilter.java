package com.zentalin.ndk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library "effect" (libeffect.so), which can't be had: a Robolectric shadow of
 * EffectFilter (named in robolectric.properties) that skips its System.loadLibrary and does the editors' photo
 * effects of presetVariable in plain Java. params: [1] auto retouch (non-zero = on),
 * [2] filter preset (index of EffectProcessor.EFFECT_NAMES), [3] brightness -100..100,
 * [4] contrast -50..100, [5] saturation 0..100 (100 = unchanged).
 */
@Implements(value = EffectFilter.class, isInAndroidSdk = false)
public class ShadowEffectFilter {
    @Implementation
    protected static void __staticInitializer__() {
    }

    // Per preset: red, green, blue gains, then red, green, blue offsets and a saturation factor.
    private static final float[][] PRESETS = {
            null, null,
            {0.90f, 1.05f, 1.15f, -5, 5, 15, 1.00f},   // 아쿠아
            {1.05f, 0.95f, 0.90f, 10, 0, -5, 0.85f},   // 콘코드
            {1, 1, 1, 0, 0, 0, 0f},                    // 그레이
            {0.95f, 0.90f, 1.10f, 5, -5, 20, 0.90f},   // 인디클로우
            {0.85f, 1.05f, 1.05f, -10, 10, 10, 1.10f}, // 라구나
            {1, 1, 1, 0, 0, 0, -1f},                   // 세피아
            {1.00f, 1.00f, 1.10f, -5, 0, 10, 0.70f},   // 스트라토
            {1.05f, 1.05f, 1.05f, 0, 0, 0, 1.45f},     // 비비드
            {0.90f, 0.95f, 1.20f, 0, 0, 10, 0.95f},    // 블리쉬
            {1.10f, 1.10f, 1.10f, 20, 20, 20, 1.00f},  // 브라이트
            {1.05f, 1.00f, 0.90f, 15, 10, 5, 0.80f},   // 크리미
            {0.90f, 1.15f, 0.90f, 0, 10, 0, 1.05f},    // 그리니
            {1.20f, 0.95f, 0.90f, 10, 0, 0, 1.05f},    // 레디쉬
            {1.10f, 0.95f, 1.05f, 15, 5, 15, 0.90f},   // 로맨틱
            {1.10f, 1.10f, 1.10f, -12, -12, -12, 1.25f} // 선명하게
    };

    @Implementation
    protected static int presetVariable(int[] pixels, int width, int height, int[] params) {
        int n = Math.min(pixels.length, width * height);
        float[] p = params[2] >= 0 && params[2] < PRESETS.length ? PRESETS[params[2]] : null;
        float bright = params[3] * 1.28f;
        float contrast = (100f + params[4]) / 100f;
        float sat = params[5] / 100f;
        int[] lo = {0, 0, 0}, hi = {255, 255, 255};
        if (params[1] != 0) levels(pixels, n, lo, hi);
        for (int i = 0; i < n; i++) {
            int c = pixels[i];
            float[] rgb = {(c >> 16) & 0xff, (c >> 8) & 0xff, c & 0xff};
            for (int k = 0; k < 3; k++) rgb[k] = (rgb[k] - lo[k]) * 255f / Math.max(1, hi[k] - lo[k]);
            if (p != null) {
                for (int k = 0; k < 3; k++) rgb[k] = rgb[k] * p[k] + p[3 + k];
                if (p[6] < 0) {
                    float g = gray(rgb);
                    rgb[0] = g * 1.07f + 20; rgb[1] = g * 0.95f + 5; rgb[2] = g * 0.75f;
                } else saturate(rgb, p[6]);
            }
            for (int k = 0; k < 3; k++) rgb[k] = (rgb[k] - 128f) * contrast + 128f + bright;
            saturate(rgb, sat);
            pixels[i] = (c & 0xff000000) | (clamp(rgb[0]) << 16) | (clamp(rgb[1]) << 8) | clamp(rgb[2]);
        }
        return 0;
    }

    private static float gray(float[] rgb) {
        return 0.299f * rgb[0] + 0.587f * rgb[1] + 0.114f * rgb[2];
    }

    private static void saturate(float[] rgb, float s) {
        float g = gray(rgb);
        for (int k = 0; k < 3; k++) rgb[k] = g + (rgb[k] - g) * s;
    }

    private static int clamp(float v) {
        return v < 0 ? 0 : v > 255 ? 255 : Math.round(v);
    }

    /** Auto retouch: per channel, the levels below which and above which 0.5 % of the pixels lie. */
    private static void levels(int[] pixels, int n, int[] lo, int[] hi) {
        int[][] hist = new int[3][256];
        for (int i = 0; i < n; i++)
            for (int k = 0; k < 3; k++) hist[k][(pixels[i] >> (16 - 8 * k)) & 0xff]++;
        int cut = n / 200;
        for (int k = 0; k < 3; k++) {
            int a = 0, s = 0;
            while (a < 255 && (s += hist[k][a]) <= cut) a++;
            int b = 255;
            s = 0;
            while (b > a && (s += hist[k][b]) <= cut) b--;
            lo[k] = a;
            hi[k] = b;
        }
    }
}
