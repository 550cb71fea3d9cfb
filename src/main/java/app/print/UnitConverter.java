/*
 * Converts lengths between points (72 per inch), millimeters, centimeters, inches and pixels.
 * Pixel conversions need a dpi, either passed in or read from a Context's display metrics. toPx
 * parses strings such as "2.5 cm" into inches and then multiplies by dpi.
 */
package app.print;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class UnitConverter {
	public static final float ONE_INCH_TO_PT = 72;
	/**
	 * These equal 72/25.4 ≈ 2.835 and 72/2.54 ≈ 28.346 points.
	 */
	public static final float ONE_MILLIMETER_TO_PT = 2.835f;
	public static final float ONE_CENTIMETER_TO_PT = 28.346f;

	public UnitConverter() {
	}

	public static float mmToPT(float millimeters) {
		return ONE_MILLIMETER_TO_PT * millimeters;
	}

	public static float cmToPT(float centimeters) {
		return ONE_CENTIMETER_TO_PT * centimeters;
	}

	public static float inchToPT(float inches) {
		return ONE_INCH_TO_PT * inches;
	}

	public static float ptToMm(float pt) {
		if (pt == 0)
			return pt;
		return pt / ONE_MILLIMETER_TO_PT;
	}

	public static float pxToPt(float px, Context context) {
		DisplayMetrics metric = context.getResources().getDisplayMetrics();

		return pxToPt(px, metric.densityDpi);
	}

	/**
	 * The result is px*72/dpi, so 320px at 160 dpi gives 144pt. A dpi of zero or less returns
	 * px*72 unscaled.
	 */
	public static float pxToPt(float px, int densityDpi) {
		float tempPt = px * ONE_INCH_TO_PT;
		if (densityDpi > 0) {
			return tempPt / (float) densityDpi;
		}
		return tempPt;
	}

	public static float ptToPx(float pt, Context context) {
		if (pt == 0.0f) {
			return pt;
		}

		DisplayMetrics metric = context.getResources().getDisplayMetrics();

		int dpi = metric.densityDpi;
		return ptToPx(pt, (float) dpi);
	}

	public static float ptToPx(float pt, float dpi) {
		if (pt == 0.0f) {
			return 0.0f;
		}

		// The result is pt/72*dpi, so 72pt at 320 dpi gives 320px.
		return (pt / ONE_INCH_TO_PT * dpi);
	}

	public static float ptToPx(float pt, int dpi) {
		if (pt == 0.0f) {
			return 0.0f;
		}

		return (pt / ONE_INCH_TO_PT * dpi);
	}

	public static float ptToInch(float pt, int dpi) {
		// The dpi cancels through the pixel round trip, leaving pt/72. With dpi 0 both steps yield
		// 0.
		return pxToInch(ptToPx(pt, dpi), dpi);
	}

	public static float pxToInch(float px, float dpi) {
		float inch = px / dpi;
		// A zero dpi makes the quotient infinite or NaN, and the raw px value is returned instead.
		if (Float.isInfinite(inch) || Float.isNaN(inch)) {
			return px;
		}
		return inch;
	}

	public static float pxToMm(float px, float dpi) {
		if (px == 0.0f) {
			return 0.0f;
		}

		// Uses 25.4 mm per inch, so 160px at 160 dpi gives 25.4mm.
		return ((px / dpi) * 25.4f);
	}

	public static int getDeviceDPI(Context context) {
		if (context == null)
			return 0;

		return context.getResources().getDisplayMetrics().densityDpi;
	}

	public static float inchToPixel(float inch, float dpi) {
		return inch * dpi;
	}

	public static float cmToInch(float cm) {
		return cm * 0.3937f;
	}

	public static float mmToInch(float mm) {
		return mm * 0.0393701f;
	}

	public static float mmToPixel(float measure, Context context) {
		DisplayMetrics metric = context.getResources().getDisplayMetrics();
		// Android scales millimeters by the metrics' xdpi rather than densityDpi, so results can
		// differ slightly from the dpi-based methods here.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, measure,
				metric);
	}

	public static float toPx(String measure, int dpi) {
		if (measure == null)
			return 0;

		// "2.5 CM" becomes "2.5cm". Units are tried in the order cm, mm, inch, and a malformed
		// number throws NumberFormatException. "10mm" at 300 dpi gives 0.393701*300 ≈ 118.1px.
		measure = measure.toLowerCase().replace(" ", "");
		float measureInInch = 0f;

		if (measure.indexOf("cm") != -1) {
			float cm = Float
					.parseFloat(measure.replace("cm", "")); /* valid cm*/
			measureInInch = UnitConverter.cmToInch(cm);
		} else if (measure.indexOf("mm") != -1) {
			float mm = Float.parseFloat(measure.replace("mm", ""));
			measureInInch = UnitConverter.mmToInch(mm);

		} else if (measure.indexOf("inch") != -1) {
			float inch = Float.parseFloat(
					measure.replace("inch", "")); /* valid inch*/
			measureInInch = inch;
		} else { /* unknown unit */
			return 0;
		}

		return inchToPixel(measureInInch, dpi);
	}
}
