package com.cyrinix.lguplusprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.cyrinix.lguplusprint.collage.utils.StickerImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/** An edit tool started for a result writes the edited JPEG; the filter numbers; the sticker kit's files. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalStat.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditToolsTest {
	/** A w x h JPEG in the cache folder: the photo an edit tool is started with. */
	private static File source(String name, int w, int h) throws Exception {
		// The file lives in the app's cache folder and a second call with the same name overwrites
		// it; only the pixel size matters to the tests.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	@Test
	public void rotateWritesTheTurnedPhotoToTheDestination() throws Exception {
		// The source is 40 wide and 20 high, so a single quarter turn should give 20 by 40.
		File src = source("src.jpg", 40, 20), dst = new File(src.getParent(), "dst.jpg");
		// As StickerFrameActivity starts it.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), RotateActivity.class).putExtra("key_src_path", "file://" + src).putExtra("key_dst_path", dst.getPath());
		RotateActivity a = Robolectric.buildActivity(RotateActivity.class, in).setup().visible().get();
		a.findViewById(R.id.btn_rotate_cw).performClick();
		// Main-looper work posted by the rotate button runs here, before the result is saved.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		a.findViewById(R.id.btnTopRight).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(dst.getPath(), shadowOf(a).getResultIntent().getStringExtra("key_dst_path"));
		byte[] jpeg = java.nio.file.Files.readAllBytes(dst.toPath());
		Bitmap out = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// Width and height are swapped: 40x20 became 20x40.
		assertEquals(20, out.getWidth());
		assertEquals(40, out.getHeight());
	}

	@Test
	public void cropWritesTheChosenRectangle() throws Exception {
		// A 60x40 photo at a 1:1 ratio leaves a largest square of 40x40, checked within 1 pixel to
		// allow for rounding.
		File src = source("crop.jpg", 60, 40), dst = new File(src.getParent(), "cropped.jpg");
		// As FramePrintSettingActivity starts it: a square frame.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), CropNewActivity.class).putExtra("key_file_idx", 0).putExtra("key_src_path", "file://" + src)
				.putExtra("key_dst_path", dst.getPath()).putExtra("ratioX", 1).putExtra("ratioY", 1);
		CropNewActivity a = Robolectric.buildActivity(CropNewActivity.class, in).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		a.findViewById(R.id.btnTopRight).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent r = shadowOf(a).getResultIntent();
		// The result intent carries the crop rectangle as floats, and the test requires it to have
		// a positive width and height.
		assertTrue(r.getFloatExtra("right", 0) > r.getFloatExtra("left", 0) && r.getFloatExtra("bottom", 0) > r.getFloatExtra("top", 0));
		Bitmap out = BitmapFactory.decodeFile(dst.getPath());
		assertEquals(40, out.getWidth(), 1);
		assertEquals(40, out.getHeight(), 1);
	}

	/**
	 * `getFilterFromNumber` replaces `a.gFilter`; each class name is stripped of "GPUImage" and
	 * "Filter", so GPUImageLookupFilter gives "Lookup" and the plain GPUImageFilter gives "".
	 */
	private static List<String> chain(BaseActivity a, int number) {
		a.getFilterFromNumber(number);
		List<String> names = new ArrayList<>();
		for (GPUImageFilter f : a.gFilter.getFilters()) names.add(f.getClass().getSimpleName().replace("GPUImage", "").replace("Filter", ""));
		return names;
	}

	@Test
	public void filterNumbersBuildTheirChains() {
		BaseActivity a = Robolectric.buildActivity(BaseActivity.class).create().get();
		// Number 200 yields one plain GPUImageFilter, which is why the list holds a single empty
		// name.
		assertEquals(List.of(""), chain(a, 200));
		assertEquals(List.of("Lookup", "ExclusionBlend", "SoftLightBlend"), chain(a, 201));
		assertEquals(List.of("ToneCurve"), chain(a, 212));
		assertEquals(List.of("SobelThreshold"), chain(a, 217));
		assertEquals(List.of("Lookup", "ExclusionBlend", "SoftLightBlend"), chain(a, 405));
		// Number 405 also loads a texture into `multyplyBitmap`.
		assertNotNull("filter_art_405 texture", a.multyplyBitmap);
	}

	@Test
	public void stickerLoadsTheChosenFileOfItsSet() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).create().get();
		Bitmap expected;
		try (InputStream in = a.getAssets().open("images/stickers/s0/s1.png")) {
			expected = BitmapFactory.decodeStream(in);
		}
		// `bsticker` is private, so reflection is needed to read it.
		java.lang.reflect.Field sticker = StickerImageView.class.getDeclaredField("bsticker");
		sticker.setAccessible(true);
		// With the arguments 0 and 1, the sticker is expected to hold set s0's file s1.png.
		assertTrue(((Bitmap) sticker.get(new StickerImageView(a, 0, 1))).sameAs(expected));
	}
}
