/*
 * Seeds the local savebox database directly. A print file is put on the shared PrintContents list
 * so that insertMain and insertPrintProduct record it under a new main id; the list is then
 * cleared so re-editing must refill it from the database. The box's reedit button is expected to
 * start size setting with the saved size 2 and the main id, and to restore the print count of 3.
 * Its delete, once confirmed, empties the main table and shows the empty text.
 */
package com.cyrinix.lguplusprint.info;

import static com.cyrinix.lguplusprint.info.Drive.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.contents.PrintContents;
import com.cyrinix.lguplusprint.print.print.NewPrintSizeSettingActivity;
import com.cyrinix.lguplusprint.utils.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A print saved in the local box is opened again for editing, then deleted. */
@RunWith(RobolectricTestRunner.class)
public class ShopSaveboxTest {
	@Test
	public void aSavedPrintIsReeditedThenDeleted() {
		Context c = RuntimeEnvironment.getApplication();
		DatabaseHelper h = new DatabaseHelper(c, "fdiplus_database", null, 3);
		SQLiteDatabase db = h.getWritableDatabase();
		// The list is shared static state, so clearing it first keeps files from earlier tests out
		// of the saved row.
		PrintContents.lstPrintFiles.clear();
		PrintContents.PrintFile f = new PrintContents.PrintFile();
		f.setImagePathInfo("/sdcard/DCIM/a.jpg");
		f.m_nSizeId = 2;
		f.m_nPrintCount = 3;
		PrintContents.lstPrintFiles.add(f);
		long id = h.insertMain(db, 1, "", "2026-01-03");
		h.insertPrintProduct(db, id, 0);
		// Cleared so the count of 3 read after reediting can only have come back from the
		// database.
		PrintContents.lstPrintFiles.clear();

		SaveboxActivity box = start(SaveboxActivity.class, new Intent(c, SaveboxActivity.class));
		box.findViewById(R.id.imgReedit).performClick();
		Intent edit = shadowOf(box).getNextStartedActivity();
		assertEquals(NewPrintSizeSettingActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(2, edit.getIntExtra("key_size_id", -1));
		assertEquals(id, edit.getLongExtra("key_databse_id", -1));
		assertEquals(3, PrintContents.lstPrintFiles.get(0).m_nPrintCount);

		box.findViewById(R.id.imgDelete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the confirmed delete run before the table and the empty view are checked.
		idle();
		assertTrue(h.getAllMain(db).isEmpty());
		assertEquals(android.view.View.VISIBLE, box.findViewById(R.id.txtEmpty).getVisibility());
	}
}
