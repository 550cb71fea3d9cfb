/*
 * Converts a ColorStateList into the state-to-color list a ripple drawable uses for its press
 * feedback. Each target color is looked up in the source for a combination of states; a state the
 * source does not list falls back to its default color, and a null source yields transparent.
 * Because USE_FRAMEWORK_RIPPLE is a true constant, only the two-entry branch runs, and every
 * looked-up color has its alpha doubled. ColorStateList takes the first entry whose states all
 * apply to the view, so the entries go from most specific to least.
 */
package ui.ripple;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.StateSet;

import androidx.core.graphics.ColorUtils;

public abstract class RippleColorUtils {

  /**
   * This is a compile-time true constant, so colorForState always doubles alpha and
   * convertToRippleDrawableColor always builds the two-entry list.
   */
  public static final boolean USE_FRAMEWORK_RIPPLE = true;

  private static final int[] STATE_PRESSED = new int[] {android.R.attr.state_pressed};
  private static final int[] STATE_HOVERED_FOCUSED =
      new int[] {android.R.attr.state_hovered, android.R.attr.state_focused};
  private static final int[] STATE_FOCUSED = new int[] {android.R.attr.state_focused};
  private static final int[] STATE_HOVERED = new int[] {android.R.attr.state_hovered};
  private static final int[] STATE_SELECTED_PRESSED =
      new int[] {android.R.attr.state_selected, android.R.attr.state_pressed};
  private static final int[] STATE_SELECTED_HOVERED_FOCUSED =
      new int[] {
        android.R.attr.state_selected, android.R.attr.state_hovered, android.R.attr.state_focused
      };
  private static final int[] STATE_SELECTED_FOCUSED =
      new int[] {android.R.attr.state_selected, android.R.attr.state_focused};
  private static final int[] STATE_SELECTED_HOVERED =
      new int[] {android.R.attr.state_selected, android.R.attr.state_hovered};
  private static final int[] STATE_SELECTED = new int[] {android.R.attr.state_selected};

  /** Doubles the alpha of the color, capped at 255. */
  private static int withDoubledAlpha(int color) {
    // For example, alpha 64 becomes 128, while alpha 200 would become 400 and is capped at 255.
    return ColorUtils.setAlphaComponent(color, Math.min(Color.alpha(color) * 2, 255));
  }

  private static int colorForState(ColorStateList colorStateList, int[] stateSet) {
    // A null list gives transparent, and a state set the list does not cover gives its default
    // color.
    final int color = colorStateList != null ? colorStateList.getColorForState(stateSet, colorStateList.getDefaultColor()) : Color.TRANSPARENT;
    return USE_FRAMEWORK_RIPPLE ? withDoubledAlpha(color) : color;
  }

  // 버튼 눌림 효과 색상지정
  public static ColorStateList convertToRippleDrawableColor(ColorStateList colorStateList) {
    if (USE_FRAMEWORK_RIPPLE) {
      // The selected entry comes first because the empty NOTHING set matches any view; a selected
      // view gets the selected-and-pressed color, and any other view gets the pressed color.
      final int[][] stateSets = new int[][] {STATE_SELECTED, StateSet.NOTHING};
      final int[] colors =
          new int[] {
            colorForState(colorStateList, STATE_SELECTED_PRESSED),
            colorForState(colorStateList, STATE_PRESSED)
          };
      return new ColorStateList(stateSets, colors);
    } else {
      // The combined selected states come before the plain states, because the first match wins; a
      // view that is only selected, or in no listed state, gets transparent.
      final int[][] stateSets =
          new int[][] {
            STATE_SELECTED_PRESSED,
            STATE_SELECTED_HOVERED_FOCUSED,
            STATE_SELECTED_FOCUSED,
            STATE_SELECTED_HOVERED,
            STATE_SELECTED,
            STATE_PRESSED,
            STATE_HOVERED_FOCUSED,
            STATE_FOCUSED,
            STATE_HOVERED,
            StateSet.NOTHING
          };

      final int[] colors =
          new int[] {
            colorForState(colorStateList, STATE_SELECTED_PRESSED),
            colorForState(colorStateList, STATE_SELECTED_HOVERED_FOCUSED),
            colorForState(colorStateList, STATE_SELECTED_FOCUSED),
            colorForState(colorStateList, STATE_SELECTED_HOVERED),
            Color.TRANSPARENT,
            colorForState(colorStateList, STATE_PRESSED),
            colorForState(colorStateList, STATE_HOVERED_FOCUSED),
            colorForState(colorStateList, STATE_FOCUSED),
            colorForState(colorStateList, STATE_HOVERED),
            Color.TRANSPARENT
          };
      return new ColorStateList(stateSets, colors);
    }
  }
}
