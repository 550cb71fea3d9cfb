/*
 * Drives the collage editor under Robolectric with native graphics, from a launch with size id 15
 * to a saved cart row, asserting on views, started intents and pixels along the way. Both tests
 * start a session, launch CollageActivity, pick the three-photo layout and answer its gallery
 * request through PrintFlow.relay before the editor takes over. The first then switches to a free
 * layout, retakes one photo through the camera and a FileProvider, sets a background and checks
 * where each photo lands in the uploaded bitmap. The second adds a sticker from group 1 and
 * compares its drawn centre with the asset. Later steps read WorkSpace's static fields, so the
 * steps must run in the order written.
 */
package com.cyrinix.lguplusprint.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.core.content.FileProvider;

import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.collage.ui.WorkSpace;
import com.cyrinix.lguplusprint.collage.utils.GridImagesView;
import com.cyrinix.lguplusprint.collage.utils.GridImagesViewRandom;
import com.cyrinix.lguplusprint.collage.utils.StickerImageView;
import com.cyrinix.lguplusprint.print.collage.CollageActivity;
import com.cyrinix.lguplusprint.print.collage.CollageUploadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Map;

/**
 * Collage, as the storefront link opens it: the layout chooser → a three-photo layout → relay (its cell count) → a free
 * style of three photos from the tool bar → one photo deleted from its menu and taken again with the camera → background
 * from the gallery → upload → cart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalStat.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageOrderTest {
	@Test
	public void freeStyleCollageOfThreePhotosReachesTheCart() throws Exception {
		PrintFlow.session();
		// The size id given here comes back as the cart row's sizeid checked near the end.
		CollageActivity a = PrintFlow.start(CollageActivity.class, new Intent(RuntimeEnvironment.getApplication(), CollageActivity.class).putExtra("key_size_id", 15));
		PrintFlow.settle();
		// The layout chooser opens first, over the editor.
		View chooser = a.findViewById(R.id.fragment_continer);
		assertEquals(View.VISIBLE, chooser.getVisibility());
		// The clickable thumbnail is the first child of the first child of the three-photo group;
		// the visible-rect check makes sure the click lands on something a user could actually
		// see.
		View three = ((ViewGroup) ((ViewGroup) a.findViewById(R.id.layoutCollage3)).getChildAt(0)).getChildAt(0);
		assertTrue(three.getGlobalVisibleRect(new Rect()));
		three.performClick();
		// Idling lets the click's posted work start the gallery request before it is read.
		PrintFlow.idle(1000);
		// Reading the next started intent removes it from the shadow's queue, so the next read
		// returns the camera request.
		Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(17, gallery.getIntExtra("key_from_where", 0));
		assertEquals(3, gallery.getIntExtra("key_count", 0));
		// Relay gets a copy, so the original intent stays unchanged as the request key for
		// receiveResult; the 3 matches key_count.
		PrintFlow.relay(new Intent(gallery), 3);
		// The result carries no extras; the three photos come from what relay set up.
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent());
		PrintFlow.settle();
		assertEquals(View.GONE, chooser.getVisibility());
		a.findViewById(R.id.imgStyle).performClick();
		a.findViewById(R.id.imgStyle2).performClick();
		PrintFlow.idle(300);
		// Read after the style switch, so the static field already holds the new free-layout view.
		GridImagesView work = WorkSpace.workLayer;
		assertTrue(work instanceof GridImagesViewRandom);
		assertEquals(3, work.getImageViewCount());
		// A tap on the first photo opens its menu; delete it, then the empty cell's menu takes it again with the camera app,
		// which writes through the file provider.
		// (Robolectric keeps the public folders apart from the external storage folder that a device holds them in.)
		ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
		View cell = work.getChildAt(0);
		// Centre of the first cell in the work layer's coordinates; a cell spanning 0 to 300
		// across gives x = 150.
		float x = (cell.getLeft() + cell.getRight()) / 2f, y = (cell.getTop() + cell.getBottom()) / 2f;
		PrintFlow.tap(work, x, y);
		ViewGroup menu = a.findViewById(R.id.linearFreeLayoutMenuPad);
		assertEquals(View.VISIBLE, menu.getVisibility());
		// Deletion is taken to be the menu's last child; if the menu is reordered, this clicks
		// something else.
		menu.getChildAt(menu.getChildCount() - 1).performClick();
		PrintFlow.idle(500); // more than a double tap apart
		// The same point now falls on an empty cell, so the get-image menu opens instead of the
		// photo menu.
		PrintFlow.tap(work, x, y);
		ViewGroup get = a.findViewById(R.id.linearImageGetMenuPad);
		assertEquals(View.VISIBLE, get.getVisibility());
		// Child 1 of that menu is the camera entry.
		get.getChildAt(1).performClick();
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("content", out.getScheme());
		// The provider is built by hand from the manifest entry resolved with GET_META_DATA, so
		// its path metadata is present; without this, openOutputStream on the content URI cannot
		// reach it.
		Robolectric.buildContentProvider(FileProvider.class).create(a.getPackageManager().resolveContentProvider(out.getAuthority(), PackageManager.GET_META_DATA));
		File shot = PrintFlow.photo(8);
		// Writes photo 8's bytes to the output URI, as the camera app would.
		try (OutputStream o = a.getContentResolver().openOutputStream(out)) { o.write(Files.readAllBytes(shot.toPath())); }
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		// Equal file lengths show that the first cell's image file now holds the camera shot.
		assertEquals(shot.length(), new File(WorkSpace.imageUris[0].getPath()).length());
		a.onButtonSelectFrameFromGallery(null);
		Intent one = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(one, Activity.RESULT_OK, new Intent().putExtra("key_dst_path", PrintFlow.photo(9).getPath()));
		// onward presses the top-right button and returns the next intent; uploadAndSave runs the
		// uploader and returns the saved cart row as a map.
		Map<String, String> row = PrintFlow.uploadAndSave(PrintFlow.onward(a, R.id.btnTopRight), CollageUploadActivity.class);
		assertEquals("15", row.get("sizeid"));
		assertEquals("3x5", row.get("prdname"));
		// The upload shows each photo where its cell lies, on the gallery background.
		Bitmap sent = PrintFlow.sent(row);
		assertEquals(1024, Math.max(sent.getWidth(), sent.getHeight()));
		// Cell 0 shows camera photo 8; cells 1 and 2 keep relayed photos 1 and 2.
		int[] photos = {8, 1, 2};
		for (int i = 0; i < 3; i++) {
			cell = work.getChildAt(i);
			// Each cell centre is taken as a fraction of the work layer, so the check does not
			// depend on the upload's scale; a centre at x 150 in a 600-wide layer gives 0.25.
			PrintFlow.assertPhoto(sent, (cell.getLeft() + cell.getRight()) / 2f / work.getWidth(), (cell.getTop() + cell.getBottom()) / 2f / work.getHeight(), photos[i]);
		}
		// A point 1% in from the top-left corner should show background photo 9.
		PrintFlow.assertPhoto(sent, 0.01f, 0.01f, 9);
	}

	@Test
	public void stickerGroupButtonShowsAndAddsThatGroupsStickers() throws Exception {
		PrintFlow.session();
		CollageActivity a = PrintFlow.start(CollageActivity.class, new Intent(RuntimeEnvironment.getApplication(), CollageActivity.class).putExtra("key_size_id", 15));
		PrintFlow.settle();
		((ViewGroup) ((ViewGroup) a.findViewById(R.id.layoutCollage3)).getChildAt(0)).getChildAt(0).performClick();
		PrintFlow.idle(1000);
		Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
		PrintFlow.relay(new Intent(gallery), 3);
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent());
		PrintFlow.settle();
		a.findViewById(R.id.imgSticker).performClick();
		((ViewGroup) a.findViewById(R.id.linearLayoutStickerButtons)).getChildAt(1).performClick();
		AdapterView<?> list = a.findViewById(R.id.listSticker);
		assertEquals(2, list.getAdapter().getCount());
		// Position 1 is the group's second sticker.
		list.performItemClick(null, 1, 1);
		// The sticker added is the second of group 1, drawn over its view.
		StickerImageView s = (StickerImageView) WorkSpace.layerStickers.getChildAt(WorkSpace.layerStickers.getChildCount() - 1);
		// The view is measured and laid out by hand at its own size, so it has bounds to draw into
		// without a layout pass.
		s.measure(View.MeasureSpec.makeMeasureSpec(s.myWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(s.myHeight, View.MeasureSpec.EXACTLY));
		s.layout(0, 0, s.myWidth, s.myHeight);
		Bitmap drawn = Bitmap.createBitmap(s.myWidth, s.myHeight, Bitmap.Config.ARGB_8888);
		s.draw(new Canvas(drawn));
		Bitmap sticker = BitmapFactory.decodeStream(a.getAssets().open("images/stickers/s1/s1.png"));
		// Pixel (16,16) of the asset is compared with the centre of the drawn view.
		assertEquals(sticker.getPixel(16, 16), drawn.getPixel(s.myWidth / 2, s.myHeight / 2));
	}
}
