/*
 * Static helpers that editor screens call directly, with no shared state apart from the log tag.
 * They cover orientation, status bar visibility and icon colour, edge-to-edge layout with inset
 * padding, keyboard hiding, software layers, memory logging, and device and package facts. The
 * inset helpers are meant to follow applyEdgeToEdge: once content draws behind the bars, they pad
 * views back out of them.
 */
package app.print;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/** Screen, window and device helpers shared by the editor screens. */
public class DisplayUtils {
	private static final String TAG = "DisplayUtils";

	public static boolean isDisplayPortraitMode(Context context) {
		// Any orientation other than landscape counts as portrait, including an undefined one.
		return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
	}

	public static void setScreenOrientation(Activity activity, boolean landscape) {
		activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public static void hideStatusBar(boolean hide, Activity activity) {
		if (hide) activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		else activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/** Lets the content draw behind the status and navigation bars. */
	public static void applyEdgeToEdge(Window window) {
		// API 30 and later use setDecorFitsSystemWindows. Older versions get the same layout
		// through the legacy system UI flags.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) window.setDecorFitsSystemWindows(false);
		else window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
	}

	public static void applyStatusBarPadding(View view) { applyInsetPadding(view, true, false); }

	public static void applyNavigationBarPadding(View view) { applyInsetPadding(view, false, true); }

	public static void applySystemBarPadding(View view) { applyInsetPadding(view, true, true); }

	private static void applyInsetPadding(View view, final boolean top, final boolean bottom) {
		if (view == null) return;
		// The padding is captured once, when the listener is installed. Each insets dispatch then
		// adds the insets to this original padding instead of stacking onto padding that was
		// already added.
		final int l = view.getPaddingLeft(), t = view.getPaddingTop(), r = view.getPaddingRight(), b = view.getPaddingBottom();
		view.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
			@Override
			public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
				// Only the requested edges get the inset added. For example, with a top padding of
				// 8 and a status bar inset of 24, a top-only call sets the top padding to 32 and
				// leaves the bottom as it was.
				v.setPadding(l, top ? t + insets.getSystemWindowInsetTop() : t, r, bottom ? b + insets.getSystemWindowInsetBottom() : b);
				// The insets are returned unconsumed, so other views in the hierarchy still
				// receive them.
				return insets;
			}
		});
		// This asks for an insets pass now, so the padding is applied without waiting for a later
		// layout change.
		view.requestApplyInsets();
	}

	/** Dark status bar icons over a light background colour, light icons otherwise. */
	public static void setStatusBarIconColorByViewBackground(Window window, View view) {
		if (window == null || view == null) return;
		Drawable bg = view.getBackground();
		// Backgrounds that are not plain colours, such as images, gradients or null, are treated
		// as white and therefore get dark icons.
		int color = (bg instanceof ColorDrawable) ? ((ColorDrawable) bg).getColor() : Color.WHITE;
		// Weighted luminance in the range 0 to 1. White gives 1.0 and pure red (255, 0, 0) gives
		// about 0.299, so red gets light icons.
		double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
		View decor = window.getDecorView();
		int flags = decor.getSystemUiVisibility();
		// Only the light-status-bar bit is changed. Every other visibility flag already on the
		// decor view is kept.
		if (luminance > 0.5) flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		else flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		decor.setSystemUiVisibility(flags);
	}

	public static void hideKeyboard(View view, Context context) {
		if (view == null || context == null) return;
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding the keyboard goes through the view's window token. If the service is unavailable,
		// the call does nothing.
		if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static int getScreenWidth(Activity activity) {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}

	/** Canvas.clipPath is not supported with hardware acceleration before API 18. */
	public static boolean checkHardwareAccelerationOff() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2;
	}

	public static void hardwareAccelerationOff(View view) {
		if (view != null) view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public static void showMemoryInfo(Context context) {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mi);
		Runtime rt = Runtime.getRuntime();
		// Shifting right by 20 converts bytes to whole MiB, truncating the rest. For example,
		// 3,221,225,472 bytes logs as 3072.
		Log.d(TAG, "avail " + (mi.availMem >> 20) + "MB, heap " + ((rt.totalMemory() - rt.freeMemory()) >> 20) + "/" + (rt.maxMemory() >> 20) + "MB");
	}

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	private static PackageInfo packageInfo(Context context) {
		try {
			// Any lookup failure returns null, which getAppVersion turns into "" and
			// getAppVersionCode into 0.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	public static String getAppVersion(Context context) {
		PackageInfo pi = packageInfo(context);
		return pi == null ? "" : pi.versionName;
	}

	public static int getAppVersionCode(Context context) {
		PackageInfo pi = packageInfo(context);
		return pi == null ? 0 : pi.versionCode;
	}

	public static String getMarketUrl(Context context) {
		return "market://details?id=" + context.getPackageName();
	}

	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getPhoneModel() {
		return Build.MODEL;
	}
}
