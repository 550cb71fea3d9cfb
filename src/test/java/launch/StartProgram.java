/*
 * Runs a chosen activity under Robolectric as if launched, then reports what it shows. It resolves
 * -Dprogram to an activity class, switches to landscape if the manifest asks for it, and runs the
 * activity's lifecycle through visible. After idling the main looper, it prints the visible texts
 * of the window and of any showing dialog, along with the next started activity. Last, it draws
 * the decor view into a PNG.
 */
package launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): launches a program under Robolectric through the real manifest and
 * Application class, prints the window's visible texts and saves a screenshot under target/.
 * -Dprogram=shop|editor picks a LAUNCHER activity of the manifest; -Dprogram=a.b.SomeActivity names one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

	/**
	 * The class's NATIVE graphics mode lets root.draw produce real pixels for the saved PNG.
	 */
	@Test
	public void start() throws Exception {
		// With no property set, the shop launcher is chosen.
		String program = System.getProperty("program", "shop");
		Context ctx = RuntimeEnvironment.getApplication();
		String cls = program;
		if (program.equals("shop") || program.equals("editor")) {
			Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
			for (ResolveInfo ri : ctx.getPackageManager().queryIntentActivities(main, 0)) {
				boolean shop = ri.activityInfo.name.startsWith("com.cyrinix.");
				// Every launcher activity on the requested side overwrites cls, so the last match
				// wins. If none matches, cls stays "shop" or "editor" and the activity lookup
				// below fails.
				if (shop == program.equals("shop")) cls = ri.activityInfo.name;
			}
		}
		Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(ctx, cls);
		// A screen the manifest fixes sideways is shown so, as the device turns for it.
		if (ctx.getPackageManager().getActivityInfo(intent.getComponent(), 0).screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
			RuntimeEnvironment.setQualifiers("+land");
		@SuppressWarnings("unchecked")
		Activity a = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(cls), intent).setup().visible().get();
		// Advancing the main looper's clock by three seconds runs delayed posts such as splash
		// timers before texts are read and the screenshot is drawn.
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		System.out.println("== " + cls + " (application " + ctx.getClass().getName() + ")");
		View root = a.getWindow().getDecorView();
		printTexts(root);
		// The latest dialog may already be dismissed, so it is printed only while it is showing.
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			System.out.println("== dialog:");
			printTexts(d.getWindow().getDecorView());
		}
		Intent next = shadowOf(a).getNextStartedActivity();
		if (next != null) System.out.println("== started next: " + next.getComponent());
		// A decor view that was never laid out has zero size, and Bitmap.createBitmap rejects a
		// zero width or height, so the screenshot is skipped then.
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(b));
			// The file name uses the simple class name, so a.b.SomeActivity becomes
			// target/start-SomeActivity.png; the target directory must already exist.
			File f = new File("target/start-" + cls.substring(cls.lastIndexOf('.') + 1) + ".png");
			try (FileOutputStream o = new FileOutputStream(f)) {
				b.compress(Bitmap.CompressFormat.PNG, 100, o);
			}
			System.out.println("== screenshot: " + f.getAbsolutePath());
		}
	}

	/**
	 * Walks the tree depth-first and prints non-empty TextView texts. A view that is not VISIBLE
	 * is skipped along with its whole subtree, since its children cannot show either.
	 */
	private static void printTexts(View v) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) printTexts(g.getChildAt(i));
		}
	}
}
