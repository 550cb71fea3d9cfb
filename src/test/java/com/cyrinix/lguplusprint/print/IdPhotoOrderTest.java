/*
 * Relays one photo into IdentificationEditActivity with from-where 10, size id 2 and count 1. The
 * test checks the crop view before and after a right turn, then moves on to the confirm screen.
 * There it compares the six choice buttons' checked states before and after three taps, uploads,
 * and reads the composed sheet from Server.state to check its 1800 by 2520 size. The checked
 * helper collects the button states in the order of the ids given.
 */
package com.cyrinix.lguplusprint.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.CompoundButton;

import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Shown;
import com.cyrinix.lguplusprint.print.identification.IdentificationConfirmActivity;
import com.cyrinix.lguplusprint.print.identification.IdentificationEditActivity;
import com.cyrinix.lguplusprint.print.identification.IdentificationUploadActivity;
import com.edmodo.cropper.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Server;

/** ID-photo sheet: relay (one photo) → crop → confirm (the composed sheet) → upload → cart. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalStat.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IdPhotoOrderTest {
	@Test
	public void passportSheetIsComposedAndSentWithItsType() throws Exception {
		// The request extras are built here directly instead of coming from a storefront link.
		Intent in = PrintFlow.relay(new Intent().putExtra("key_from_where", 10).putExtra("key_size_id", 2).putExtra("key_count", 1), 1);
		IdentificationEditActivity edit = PrintFlow.start(IdentificationEditActivity.class, in);
		PrintFlow.settle();
		// The photo shows in the work area from the start; turned a quarter, it still does and the four buttons stay whole.
		CropImageView crop = edit.findViewById(R.id.cropImageView);
		// A nonzero width shows the bitmap is placed in the view before any turn.
		assertTrue(crop.getBitmapRect().width() > 0);
		edit.findViewById(R.id.imgRightRotate).performClick();
		// The long idle lets the turn finish before the view is checked.
		PrintFlow.idle(2000);
		Shown.assertWhole(crop);
		// After the quarter turn, the bitmap's area is taller than it is wide.
		assertTrue(crop.getBitmapRect().height() > crop.getBitmapRect().width());
		Shown.assertWorded(edit.findViewById(R.id.imgLeftRotate), edit.findViewById(R.id.imgRightRotate), edit.findViewById(R.id.imgEditAccept), edit.findViewById(R.id.imgBtnBack));
		Intent confirm = PrintFlow.onward(edit, R.id.imgEditAccept);
		// The type passed on matches size id 2.
		assertEquals(2, confirm.getIntExtra("type", -1));

		// The confirm screen shows one kind and one finish checked, as it orders them: 명함 then back to 여권, and 무광.
		IdentificationConfirmActivity c = PrintFlow.start(IdentificationConfirmActivity.class, confirm);
		PrintFlow.settle();
		int[] choices = {R.id.idphoto1, R.id.idphoto2, R.id.idphoto3, R.id.idphoto4, R.id.tv_glossy, R.id.tv_matte};
		// The list follows the order of choices, so idphoto3 and glossy start checked.
		assertEquals(List.of(false, false, true, false, true, false), checked(c, choices));
		// Tapping idphoto4 and then idphoto3 returns the kind to the third; matte changes the
		// finish; each tap idles so its effect applies.
		for (int tap : new int[] {R.id.idphoto4, R.id.idphoto3, R.id.tv_matte}) {
			c.findViewById(tap).performClick();
			PrintFlow.idle(300);
		}
		assertEquals(List.of(false, false, true, false, false, true), checked(c, choices));
		Shown.assertWhole(c.findViewById(R.id.typeImage), c.findViewById(R.id.txtBtnNext));
		Map<String, String> row = PrintFlow.uploadAndSave(PrintFlow.onward(c, R.id.txtBtnNext), IdentificationUploadActivity.class);
		assertEquals("2", row.get("sizeid"));
		assertEquals("5000", row.get("cost"));
		// The first upload's gloss of N follows the matte choice.
		assertEquals("N", Server.rows("uploads", "cartno", row.get("cartno")).get(0).get("gloss"));
		// prdimg is a path relative to Server.state.
		Bitmap sheet = BitmapFactory.decodeFile(new File(Server.state, row.get("prdimg")).getPath());
		assertEquals(1800, sheet.getWidth());
		assertEquals(2520, sheet.getHeight());
	}

	/**
	 * Each id must belong to a CompoundButton, or the cast throws.
	 */
	static List<Boolean> checked(IdentificationConfirmActivity c, int[] ids) {
		List<Boolean> on = new ArrayList<>();
		for (int id : ids) on.add(((CompoundButton) c.findViewById(id)).isChecked());
		return on;
	}
}
