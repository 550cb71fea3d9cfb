/*
 * Applies a preset-variable color filter to a Bitmap in place. It copies the pixels into an int
 * array, runs EffectFilter.presetVariable with the current effect values and writes the pixels
 * back. The setters each write one slot of the effect array, and EFFECT_NAMES holds display
 * labels.
 */
package photo.effect;

import android.graphics.Bitmap;

import com.zentalin.ndk.EffectFilter;

import app.config.ImageElement2;

/**
 * 포토에디터 > 효과 필터 변경 작업을 위한 클래스
 *
 * @see EffectFilter
 */
public class EffectProcessor {

    public static final String[] EFFECT_NAMES = {
            "적용안함", "사용안함", "아쿠아", "콘코드", "그레이", "인디클로우",
            "라구나", "세피아", "스트라토", "비비드", "블리쉬",
            "브라이트", "크리미", "그리니", "레디쉬", "로맨틱", "선명하게"};

    // 포토에디터 효과기능을 위한 배열 값
    private int[] effectValues = new int[6];

    public EffectProcessor() {
        // Cloning keeps setters on this instance from altering the shared ImageElement2 preset
        // array.
        effectValues = ImageElement2.DEFAULT_VALUE_PRESETS_VARIABLE.clone();
    }

    public EffectProcessor(int[] effectValues) {
        // Keeps the caller's array itself, so setter calls write into it; it needs at least six
        // slots for setSaturation.
        this.effectValues = effectValues;
    }

    /**
     * Bitmap 효과 필터 변경
     */
    public void bitmap2EffectColor(Bitmap bitmap) {
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // One int per pixel; a 1000×800 bitmap needs 800,000 ints.
            int[] pixels = new int[width * height];

            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            EffectFilter.presetVariable(pixels, width, height, effectValues);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        }
    }

    /**
     * Slot map used by the setters: 1 auto retouch, 2 effect filter, 3 brightness, 4 contrast, 5
     * saturation; slot 0 is never set here.
     */
    public void setAutoRetouch(int value) {
        this.effectValues[1] = value;
    }

    public void setBrightness(int value) {
        this.effectValues[3] = value;
    }

    public void setConstrast(int value) {
        this.effectValues[4] = value;
    }

    public void setEffectFilter(int value) {
        this.effectValues[2] = value;
    }

    public void setFilterOption(int[] filterOptions) {
        // Replaces the array by reference with the same six-slot requirement as the constructor.
        this.effectValues = filterOptions;
    }


    public void setSaturation(int value) {
        this.effectValues[5] = value;

    }
}
