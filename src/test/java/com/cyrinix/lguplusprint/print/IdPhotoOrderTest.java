package com.cyrinix.lguplusprint.print;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.print.identification.IdentificationConfirmActivity;
import com.cyrinix.lguplusprint.print.identification.IdentificationEditActivity;
import com.cyrinix.lguplusprint.print.identification.IdentificationUploadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Map;

import server.Server;

/** ID-photo sheet: relay (one photo) → crop → confirm (the composed sheet) → upload → cart. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalStat.class)
public class IdPhotoOrderTest {
	@Test
	public void passportSheetIsComposedAndSentWithItsType() throws Exception {
		Intent in = Shop3Flow.relay(new Intent().putExtra("key_from_where", 10).putExtra("key_size_id", 2).putExtra("key_count", 1), 1);
		Intent confirm = Shop3Flow.through(IdentificationEditActivity.class, in, R.id.imgEditAccept);
		assertEquals(2, confirm.getIntExtra("type", -1));
		Map<String, String> row = Shop3Flow.uploadAndSave(Shop3Flow.through(IdentificationConfirmActivity.class, confirm, R.id.txtBtnNext), IdentificationUploadActivity.class);
		assertEquals("2", row.get("sizeid"));
		assertEquals("5000", row.get("cost"));
		Bitmap sheet = BitmapFactory.decodeFile(new File(Server.state, row.get("prdimg")).getPath());
		assertEquals(1800, sheet.getWidth());
		assertEquals(2520, sheet.getHeight());
	}
}
