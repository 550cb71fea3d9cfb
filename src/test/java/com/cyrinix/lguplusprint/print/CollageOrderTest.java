package com.cyrinix.lguplusprint.print;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.content.FileProvider;

import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.collage.ui.WorkSpace;
import com.cyrinix.lguplusprint.print.collage.CollageActivity;
import com.cyrinix.lguplusprint.print.collage.CollageUploadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Map;

import server.Server;

/** S8: collage: grid → relay (its cell count) → photos laid in, one taken again with the camera → background from the gallery → upload → cart. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalStat.class)
public class CollageOrderTest {
	@Test
	public void gridCollageWithGalleryBackgroundReachesTheCart() throws Exception {
		Shop3Flow.session();
		CollageActivity a = Shop3Flow.start(CollageActivity.class, new Intent(RuntimeEnvironment.getApplication(), CollageActivity.class).putExtra("key_size_id", 15));
		Shop3Flow.settle();
		View grid = new View(a);
		grid.setTag(1);
		a.onButtonGridItem(grid);
		Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(17, gallery.getIntExtra("key_from_where", 0));
		int cells = gallery.getIntExtra("key_count", 0);
		Shop3Flow.relay(new Intent(gallery), cells);
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent());
		Shop3Flow.settle();
		// The first cell's photo is taken again with the camera app, which writes through the file provider.
		// (Robolectric keeps the public folders apart from the external storage folder that a device holds them in.)
		ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
		a.onRequestImagePopupMenu(0, new Point(0, 0));
		a.onPopupCamera(null);
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("content", out.getScheme());
		Robolectric.buildContentProvider(FileProvider.class).create(a.getPackageManager().resolveContentProvider(out.getAuthority(), PackageManager.GET_META_DATA));
		File shot = Shop3Flow.photo(8);
		try (OutputStream o = a.getContentResolver().openOutputStream(out)) { o.write(Files.readAllBytes(shot.toPath())); }
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(shot.length(), new File(WorkSpace.imageUris[0].getPath()).length());
		a.onButtonSelectFrameFromGallery(null);
		Intent one = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(one, Activity.RESULT_OK, new Intent().putExtra("key_dst_path", Shop3Flow.photo(9).getPath()));
		Shop3Flow.drain();
		a.onButtonSave(null);
		Map<String, String> row = Shop3Flow.uploadAndSave(Shop3Flow.next(a), CollageUploadActivity.class);
		assertEquals("15", row.get("sizeid"));
		assertEquals("3x5", row.get("prdname"));
		Bitmap sent = BitmapFactory.decodeFile(new File(Server.state, row.get("prdimg")).getPath());
		assertEquals(1024, Math.max(sent.getWidth(), sent.getHeight()));
	}
}
