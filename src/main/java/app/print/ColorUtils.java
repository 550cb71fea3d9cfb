/*
 * Converts colors between packed Android color ints, "#hex" strings, "r,g,b" or "rgb(r,g,b)" text
 * and three-element int arrays, and judges whether a color is light. The string parsers either
 * fill a caller's array or return a new one. When the text has fewer than three parts or a part is
 * not an integer, the array is left as it was, which for a new array means all zeros.
 * toString(int, int, int) writes the "rgb(...)" form that toRgb(String) reads back.
 */
package app.print;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class ColorUtils {
    /**
     * Weighted luma on the 0–255 scale, with green counting most. White scores 255 and is light;
     * pure red scores 255*0.299 ≈ 76.2 and is dark.
     */
    public static boolean isColorLight(int color) {
        double brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color
                .blue(color);

        return brightness >= 180;
    }

    public static boolean isHexColor(String s) {
        if (s == null) {
            return false;
        }

        // Only a leading '#' after trimming is checked, so "#zz" still counts as hex and its real
        // check happens in Color.parseColor.
        return s.trim().startsWith("#");
    }

    public static String removeSpecialChar(String s) {
        if (s == null) {
            return s;
        }

        // Strips the wrapper pieces left by splitting "rgb(10,20,30)", so "rgb(10" becomes "10"
        // and "30)" becomes "30".
        s = s.replace("rgb", "");
        s = s.replace("(", "");
        s = s.replace(")", "");

        return s;
    }

    // MUST BE #hex, rgb(123,123,123) or 33,33,33
    public static void stringToRGB(String s, int[] out) {
        if (s == null || out == null) {
            return;
        }

        // Unlike the array-returning overload, this branch does not catch IllegalArgumentException
        // from Color.parseColor, so bad hex text throws to the caller.
        if (isHexColor(s)) {
            int color = Color.parseColor(s);
            int r = Color.red(color);
            int g = Color.green(color);
            int b = Color.blue(color);

            out[0] = r;
            out[1] = g;
            out[2] = b;
        } else {
            String[] array = s.split(",");
            // Parts after the third are ignored. "rgb(10, 20, 30)" splits into "rgb(10", " 20" and
            // " 30)", which are cleaned and trimmed to 10, 20 and 30.
            if (array.length > 2) {
                for (int i = 0; i < array.length; i++) {
                    array[i] = removeSpecialChar(array[i]);
                }
                String red = array[0].trim();
                String green = array[1].trim();
                String blue = array[2].trim();
                try {
                    int r = Integer.parseInt(red);
                    int g = Integer.parseInt(green);
                    int b = Integer.parseInt(blue);

                    out[0] = r;
                    out[1] = g;
                    out[2] = b;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static int toColorInt(Drawable drawable) {
        // Any other drawable, and null, falls through to opaque black.
        if (drawable instanceof ColorDrawable) {
            return ((ColorDrawable) drawable).getColor();
        }
        return Color.BLACK;
    }

    /**
     * Alpha is dropped, so semi-transparent colors lose their transparency.
     */
    public static int[] toRgb(int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        int[] rgb = {red, green, blue};
        return rgb;
    }

    // MUST BE #hex or 33,33,33
    public static int[] stringToRGB(String s) {
        // The zeroed array is what callers get for null, bad hex, fewer than three parts or an
        // unparsable part.
        int[] out = new int[3];

        if (s == null) {
            return out;
        }

        if (isHexColor(s)) {
            int color = 0;
            try {
                color = Color.parseColor(s);
            } catch (IllegalArgumentException ex) {
                // Bad hex text gives black-like zeros instead of an exception.
                return out;
            }

            int r = Color.red(color);
            int g = Color.green(color);
            int b = Color.blue(color);

            out[0] = r;
            out[1] = g;
            out[2] = b;
        } else {
            // "rgb" and parentheses are not stripped here, so "rgb(1,2,3)" fails to parse and
            // returns zeros.
            String[] array = s.split(",");
            if (array.length > 2) {
                String red = array[0].trim();
                String green = array[1].trim();
                String blue = array[2].trim();
                try {
                    int r = Integer.parseInt(red);
                    int g = Integer.parseInt(green);
                    int b = Integer.parseInt(blue);

                    out[0] = r;
                    out[1] = g;
                    out[2] = b;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

        return out;
    }

    // MUST BE rgb(123,123,123)
    public static int[] toRgb(String s) {
        String[] array = null;
        int[] out = new int[3];

        // Calling this with null s throws NullPointerException. Text without "rgb" returns zeros.
        if (s.indexOf("rgb") != -1) {
            array = s.split(",");
        }

        if (array == null) {
            return out;
        }

        for (int i = 0; i < array.length; i++) {
            array[i] = array[i].replace("rgb", "");
            array[i] = array[i].replace("(", "");
            array[i] = array[i].replace(")", "");
        }

        // Parts are not trimmed, so "rgb(1, 2, 3)" hits NumberFormatException on " 2" and returns
        // null.
        if (array.length > 2) {
            String red = array[0];
            String green = array[1];
            String blue = array[2];
            try {
                int r = Integer.parseInt(red);
                int g = Integer.parseInt(green);
                int b = Integer.parseInt(blue);

                out[0] = r;
                out[1] = g;
                out[2] = b;
            } catch (NumberFormatException e) {
                e.printStackTrace();
                // This parser is the only one that returns null on failure, so callers must check
                // the result.
                return null;
            }
        }
        return out;
    }

    public static String toString(int red, int green, int blue) {
        return "rgb(" + red + "," + green + "," + blue + ")";
    }

    public static String toString(int[] rgb) {
        StringBuffer sb = new StringBuffer();

        // Arrays that are null or shorter than three give an empty string. {10,20,30} becomes
        // "10,20,30", the form stringToRGB(String) parses.
        if (rgb != null && rgb.length > 2) {
            int i = 0;
            for (int l : rgb) {
                sb.append(l);
                if (i < 2)
                    sb.append(",");
                i++;
            }
        }

        return sb.toString();
    }
}
