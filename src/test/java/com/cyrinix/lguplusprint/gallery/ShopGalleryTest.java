/*
 * Robolectric tests of the gallery picker GalleryAllActivity, run over three JPEG files that
 * image() writes and registers in the media store before each test: two in a Camera bucket and one
 * in Download. Each test builds the activity from a pick() intent and drives its folder grid, All
 * tab, selection strip and right-hand button. It then checks the toasts, the shared selection in
 * GalleryGlobalData and what reaches PrintContents.lstPrintFiles. The setup makes AsyncTask work
 * run at once on the calling thread, so the remaining asynchronous steps only need the main looper
 * idled.
 */
package com.cyrinix.lguplusprint.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore.Images.Media;
import android.view.View;
import android.widget.GridView;

import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.contents.PrintContents;
import com.cyrinix.lguplusprint.gallery.utils.GalleryFolderData;
import com.cyrinix.lguplusprint.gallery.utils.GalleryGlobalData;
import com.zentalin.ilark.EditorFlow;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The device gallery as FolderGalleryWithUboxActivity opens it, over images put into the media store. */
@RunWith(RobolectricTestRunner.class)
public class ShopGalleryTest {

	/**
	 * The application context: its cache dir holds the image files and its content resolver
	 * receives the inserts.
	 */
	Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Writes a 60x40 JPEG named folder_name into the cache dir and inserts a media row for it.
	 * Every image of one folder gets the same BUCKET_ID, the string of the folder name's hashCode,
	 * so the gallery groups them into one folder. DATE_ADDED sets their relative age.
	 */
	void image(String name, String folder, long added) throws Exception {
		File f = new File(ctx.getCacheDir(), folder + "_" + name);
		// A real, decodable JPEG, so that a loaded thumbnail ends up as a BitmapDrawable, which is
		// what thumbnails() counts.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(60, 40, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", f);
		ContentValues v = new ContentValues();
		v.put(Media.DATA, f.getAbsolutePath());
		// Taken after the write, so SIZE is the file's actual length.
		v.put(Media.SIZE, f.length());
		v.put(Media.BUCKET_ID, String.valueOf(folder.hashCode()));
		v.put(Media.BUCKET_DISPLAY_NAME, folder);
		v.put(Media.DATE_ADDED, added);
		ctx.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, v);
	}

	/**
	 * Runs before every test, so each test starts from the same three rows and an empty print
	 * list.
	 */
	@Before
	public void images() throws Exception {
		// AsyncTask work now runs synchronously when the task is executed, instead of on a
		// background executor.
		org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Registers EditorFlow.Media under the "media" authority that Media.EXTERNAL_CONTENT_URI
		// uses, so the inserts below and the activity's queries reach it.
		Robolectric.setupContentProvider(EditorFlow.Media.class, "media");
		Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class); // the system creates the manifest's providers
		// a.jpg has the largest DATE_ADDED, then b.jpg, then the lone Download image c.jpg.
		image("a.jpg", "Camera", 1700000300);
		image("b.jpg", "Camera", 1700000200);
		image("c.jpg", "Download", 1700000100);
		// The list is static, so it is cleared to keep counts from leaking between tests.
		PrintContents.lstPrintFiles.clear();
	}

	/**
	 * Builds the intent the activity reads its mode from: the tests pass count and limitType equal
	 * for a fixed-count pick (2 and 3), or one = true with zeros for one-select mode.
	 */
	Intent pick(int limitType, int count, boolean one) {
		return new Intent(ctx, GalleryAllActivity.class).putExtra("key_count", count).putExtra("limit_type", limitType).putExtra("key_selposition", 0)
				.putExtra("key_one_select", one).putExtra("key_is_collage", false).putExtra("key_max_count", -1).putExtra("key_databse_id", -1L)
				.putExtra("key_from_where", 4).putExtra("key_size_id", 2).putExtra("key_pidx", -1);
	}

	/**
	 * Counts only the grid's attached children whose img_thumb holds a BitmapDrawable, i.e. cells
	 * whose photo has loaded; it needs the grid laid out, hence visible() in the tests.
	 */
	static int thumbnails(GridView g) {
		int n = 0;
		for (int i = 0; i < g.getChildCount(); i++)
			if (((android.widget.ImageView) g.getChildAt(i).findViewById(R.id.img_thumb)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable) n++;
		return n;
	}

	/**
	 * Builds a fresh cell for position i from the adapter, clicks it with id i, then idles the
	 * main looper so work posted by the click runs before the next assertion.
	 */
	static void tap(GridView g, int i) {
		g.performItemClick(g.getAdapter().getView(i, null, g), i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void exactlyTwoPhotosArePickedFromAFolderAndHandedToThePrintList() throws InterruptedException {
		GalleryAllActivity a = Robolectric.buildActivity(GalleryAllActivity.class, pick(2, 2, false)).setup().visible().get();
		GridView folders = a.findViewById(R.id.gridGallery);
		// Two folders: Camera and Download.
		assertEquals(2, folders.getAdapter().getCount());
		tap(folders, 0); // Camera, the first found
		// Looked up again because tapping a folder swaps the displayed content.
		GridView photos = a.findViewById(R.id.gridGallery);
		assertEquals(2, photos.getAdapter().getCount());
		// Each cell shows its photo as Picasso loads the file (placeholder and error art are shapes, not bitmaps).
		for (long end = System.currentTimeMillis() + 5000; thumbnails(photos) < 2 && System.currentTimeMillis() < end; Thread.sleep(20))
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // Picasso hands its results on in batches, 200 ms apart
		// The wait loop ends silently after 5 s, so a thumbnail that never loads fails here.
		assertEquals(2, thumbnails(photos));
		tap(photos, 0);
		// With one of two photos picked, confirming is refused with a toast asking for two.
		a.findViewById(R.id.txtBtnRight).performClick();
		assertEquals("사진을 2장 선택해주세요", ShadowToast.getTextOfLatestToast());
		tap(photos, 1);
		a.findViewById(R.id.tabFolder).performClick();
		// Back on the folder tab, mCurrentView is the folder fragment, and entry 0 of its list is
		// Camera.
		GalleryFolderData camera = ((GalleryFolderFrament) a.mCurrentView).mListDataPoint.get(0);
		assertEquals(2, camera.nSelCount);
		android.widget.AdapterView<?> strip = a.findViewById(R.id.listSelectImages);
		strip.getAdapter().getView(0, null, strip).findViewById(R.id.imgDelete).performClick(); // a.jpg leaves the strip and its folder's count
		assertEquals(1, GalleryGlobalData.stSelectedFiles.size());
		assertEquals(1, camera.nSelCount);
		a.findViewById(R.id.tabAll).performClick();
		GridView all = a.findViewById(R.id.gridGallery);
		// The All tab lists all three images across both folders.
		assertEquals(3, all.getAdapter().getCount());
		tap(all, 0);
		// Tap 0 brought the pick back to the limit of two, so tap 2 only shows the
		// finish_selection toast.
		tap(all, 2); // a third is refused
		assertEquals(a.getString(R.string.finish_selection), ShadowToast.getTextOfLatestToast());
		assertEquals(2, GalleryGlobalData.stSelectedFiles.size());
		a.findViewById(R.id.txtBtnRight).performClick();
		// Idles until the activity finishes, giving up after 5 s; the picks are handed over
		// through work on the main looper.
		for (long end = System.currentTimeMillis() + 5000; !a.isFinishing() && System.currentTimeMillis() < end; ) shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(2, PrintContents.lstPrintFiles.size());
		// b.jpg, kept from the first picks, comes first, ahead of the photo picked later on the
		// All tab.
		assertTrue(PrintContents.lstPrintFiles.get(0).m_strFullPath.endsWith("Camera_b.jpg"));
	}

	/** Opened again over an earlier pick of two photos, a photo taken off the strip is no longer printed. */
	@Test
	public void aPhotoTakenOffTheStripOfAnEarlierPickLeavesThePrintList() {
		// Round 0 picks the first two All-tab images and confirms. Round 1 opens a new activity
		// that shows those two picks on its strip, and removes one.
		for (int round = 0; round < 2; round++) {
			GalleryAllActivity a = Robolectric.buildActivity(GalleryAllActivity.class, pick(3, 3, false)).setup().visible().get();
			if (round == 0) {
				a.findViewById(R.id.tabAll).performClick();
				GridView all = a.findViewById(R.id.gridGallery);
				tap(all, 0);
				tap(all, 1);
			} else {
				android.widget.AdapterView<?> strip = a.findViewById(R.id.listSelectImages);
				assertEquals(2, strip.getAdapter().getCount());
				// Strip item 0 is a.jpg, so only Camera_b.jpg is left to print (checked after the
				// loop).
				strip.getAdapter().getView(0, null, strip).findViewById(R.id.imgDelete).performClick();
			}
			a.findViewById(R.id.txtBtnRight).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// In both rounds, confirming finishes the activity, in round 0 with two of a limit of
			// three picked.
			assertTrue(a.isFinishing());
		}
		assertEquals(1, PrintContents.lstPrintFiles.size());
		assertTrue(PrintContents.lstPrintFiles.get(0).m_strFullPath.endsWith("Camera_b.jpg"));
	}

	/** One-select mode: the select-all box stays on the All tab; ticking it returns a photo instead of failing on the missing strip. */
	@Test
	public void oneSelectReturnsThePickedPhoto() {
		GalleryAllActivity a = Robolectric.buildActivity(GalleryAllActivity.class, pick(0, 0, true)).setup().visible().get();
		a.findViewById(R.id.tabAll).performClick();
		// chkAll is the select-all box on the All tab.
		View all = a.findViewById(R.id.chkAll);
		all.performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The result's key_dst_path names a file that exists on disk.
		assertTrue(new File(shadowOf(a).getResultIntent().getStringExtra("key_dst_path")).isFile());
	}
}
