package g0;

import android.text.PrecomputedText;
import android.text.TextPaint;

/**
 * A helper class for {@link PrecomputedText}.
 */
public abstract class PrecomputedTextParamsFactory {
    /**
     * Creates a {@link PrecomputedText.Params.Builder} for the given paint.
     */
    public static PrecomputedText.Params.Builder createParamsBuilder(TextPaint paint) {
        // PrecomputedText needs Android API 28 or later, so callers must guard older versions.
        return new PrecomputedText.Params.Builder(paint);
    }
}
