package com.cyrinix.lguplusprint.album;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.contents.PrintContents;
import com.cyrinix.lguplusprint.print.ActivityInputText;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Shared steps of the shop's job tests: a session, test photos, waiting for background work and the next screen, a photobook up to its editor,
 * the upload to the cart, a book's cart detail, the text entry, a pixel's colour. */
public final class OrderFlow {
	public static final String KEY = "order-test-key";

	/** A session without the Wi-Fi notice, and n test photos (JPEG files). */
	public static File[] photos(int n) throws Exception {
		GlobalStat.getInstance().setSessionKey(KEY);
		com.cyrinix.lguplusprint.UtilsMe.initStorage(); // as the start (IntroActivity) does
		RuntimeEnvironment.getApplication().getSharedPreferences("imory", 0).edit().putBoolean("noshow_wifi_alert", true).commit();
		File[] f = new File[n];
		for (int i = 0; i < n; i++) {
			f[i] = new File(RuntimeEnvironment.getApplication().getCacheDir(), "order_" + i + ".jpg");
			Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
			b.eraseColor(Color.rgb(60 * i, 140, 90));
			try (FileOutputStream o = new FileOutputStream(f[i])) { b.compress(Bitmap.CompressFormat.JPEG, 90, o); }
		}
		return f;
	}

	/** The photos as the relay gallery leaves them picked (PrintContents). */
	public static void pick(File[] f) {
		PrintContents.lstPrintFiles.clear();
		for (File x : f) {
			PrintContents.PrintFile p = new PrintContents.PrintFile();
			p.setImagePathInfo(x.getPath());
			p.m_lThumbnailId = 100 + PrintContents.lstPrintFiles.size(); // the gallery's media id
			PrintContents.lstPrintFiles.add(p);
		}
	}

	public static void until(BooleanSupplier c) throws InterruptedException {
		for (int i = 0; i < 1500; i++) {
			if (c.getAsBoolean()) return;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	public static Intent next(Activity a) throws InterruptedException {
		Intent[] n = new Intent[1];
		until(() -> (n[0] = shadowOf(a).getNextStartedActivity()) != null);
		return n[0];
	}

	/** AbsSpinner as on a device: setSelection(int) notifies the listener only through layout, when the position changed. */
	@Implements(AbsSpinner.class)
	public static class QuietSpinner extends ShadowAbsSpinner {
		@RealObject AbsSpinner real;

		@ForType(AbsSpinner.class)
		interface Direct {
			@org.robolectric.util.reflector.Direct void setSelection(int position);
		}

		@Implementation
		@Override
		protected void setSelection(int position) {
			reflector(Direct.class, real).setSelection(position);
		}
	}

	/** The uploaded image (a path under the stand-in's state) shows the colour c at (fx, fy) of its width and height, give or take JPEG's loss. */
	public static void shows(String upload, float fx, float fy, int c) {
		Bitmap b = android.graphics.BitmapFactory.decodeFile(new File(server.Server.state, upload).getPath());
		int x = (int) (fx * b.getWidth()), y = (int) (fy * b.getHeight());
		assertColour(String.format("%s at (%d,%d)", upload, x, y), c, b.getPixel(x, y), 30);
	}

	/** The colour c is the expected e, each of red, green and blue within tolerance. */
	public static void assertColour(String what, int e, int c, int tolerance) {
		if (Math.abs(Color.red(c) - Color.red(e)) > tolerance || Math.abs(Color.green(c) - Color.green(e)) > tolerance || Math.abs(Color.blue(c) - Color.blue(e)) > tolerance)
			throw new AssertionError(String.format("%s is #%06X, not #%06X", what, c & 0xFFFFFF, e & 0xFFFFFF));
	}

	/** A photobook from the template list of its kind (key_which_type) through its size screen and the title to the gallery, every slot filled from
	 * the photos as the gallery fills them, and the editor, its spreads shown (the cover-flow's and the page strip's); pages names the editor's page list. */
	static <E extends Activity> E bookEditor(int kind, Class<? extends Activity> size, String title, File[] photos, Class<E> editor, String pages) throws Exception {
		Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class); // the AAR's manifest entry, not merged here
		Intent home = new Intent(RuntimeEnvironment.getApplication(), AlbumTemplateSelectActivity.class).putExtra("key_which_type", kind);
		AlbumTemplateSelectActivity list = start(AlbumTemplateSelectActivity.class, home);
		GridView grid = list.findViewById(R.id.gridAlbums);
		until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.imgTemplate).performClick();
		list.findViewById(R.id.btnTopRight).performClick();
		Intent sizes = next(list);
		Assert.assertEquals(size.getName(), sizes.getComponent().getClassName());
		Activity s = start(size, sizes);
		until(() -> ((Spinner) s.findViewById(R.id.spinnersize)).getCount() == 1);
		s.findViewById(R.id.btnMake).performClick();
		Dialog name = ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(R.id.editInput)).setText(title);
		name.findViewById(R.id.btnOk).performClick();
		AlbumGalleryActivity g = start(AlbumGalleryActivity.class, next(s));
		for (int i = 0; i < AlbumContents.arrBunHalFiles.size(); i++) g.addPhoto(i + 1, photos[i % photos.length].getPath(), null);
		g.findViewById(R.id.txtBtnRight).performClick();
		E ed = start(editor, next(g));
		until(() -> !((List<?>) ReflectionHelpers.getField(ed, pages)).isEmpty());
		AdapterView<?> flow = ed.findViewById(R.id.fancyCoverFlowMain);
		until(() -> ((GridView) ed.findViewById(R.id.lstFrames)).getChildCount() > 0 && flow.getSelectedView() != null);
		Assert.assertTrue(flow.getSelectedView().getHeight() > 50);
		return ed;
	}

	/** The upload screen that the finished screen starts, then the cart screen it hands on to, saved to the cart list: the n rows the cart holds. */
	public static List<Map<String, String>> toCart(Activity finished, Class<? extends Activity> upload, Class<? extends Activity> cartScreen, int n) throws InterruptedException {
		Activity up = start(upload, next(finished));
		Intent cart = next(up);
		Assert.assertEquals(cartScreen.getName(), cart.getComponent().getClassName());
		Activity c = start(cartScreen, cart);
		until(() -> c.findViewById(R.id.lstCart) == null || ((ListView) c.findViewById(R.id.lstCart)).getAdapter() != null);
		c.findViewById(R.id.btnSaveCart).performClick();
		Assert.assertEquals("com.cyrinix.lguplusprint.info.CartListNewActivity", next(c).getComponent().getClassName());
		List<Map<String, String>> rows = server.Server.rows("cart", "cartno", cart.getStringExtra("key_cart_no"));
		Assert.assertEquals(n, rows.size());
		return rows;
	}

	/** A cart row's detail as the cart list opens it (CartDetailAlbumActivity for a book, CartDetailCalendarActivity for a calendar): each row's name as shown and its picture (uploads/...). */
	public static List<String> detail(Class<? extends Activity> screen, String cartno) throws InterruptedException {
		Activity d = start(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("key_del_seq", cartno).putExtra("key_type", 6).putExtra("key_from_where", 26));
		ListView list = d.findViewById(R.id.list_album_detail);
		until(() -> list.getAdapter().getCount() > 0);
		List<String> rows = new java.util.ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(((android.widget.TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtPage)).getText()
				+ " " + ReflectionHelpers.<String>getField(list.getAdapter().getItem(i), "m_imageUrl").replaceAll(".*/(uploads/)", "$1"));
		return rows;
	}

	/** The editor's text button: the text typed into the text entry (ActivityInputText) it starts, handed back to the editor. */
	public static void type(Activity editor, String text) {
		type(editor, text, 0);
	}

	/** As type(editor, text), with the text's background band chosen (0: none). */
	public static void type(Activity editor, String text, int band) {
		editor.findViewById(R.id.btn_text).performClick();
		ShadowActivity.IntentForResult write = shadowOf(editor).getNextStartedActivityForResult();
		Activity input = Robolectric.buildActivity(ActivityInputText.class, write.intent).setup().get();
		ViewGroup form = (ViewGroup) ((ViewGroup) input.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText(text);
		((android.widget.GridView) form.getChildAt(1)).performItemClick(null, band, band);
		form.getChildAt(form.getChildCount() - 1).performClick();
		shadowOf(editor).receiveResult(write.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
	}

	public static <T extends Activity> T start(Class<T> c, Intent in) {
		return Robolectric.buildActivity(c, in).setup().get();
	}
}
