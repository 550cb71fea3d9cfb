/*
 * Checks under Robolectric that the constant ids the editor code uses in place of R fields point
 * at real resources. One test inflates the one-button dialog, reads its button and content views
 * back by those constants and clicks the button. The other resolves a string, two string arrays, a
 * dimension and a drawable by their constants. Each test builds its own activity, so the two share
 * no state.
 */
package app.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.cyrinix.lguplusprint.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.dialog.OneButtonDialog;
import bitmapcache.BitmapFileDecoder;

/** The numeric ids in the editor's resource tables stay valid: pinned by public.xml, defined in res/. */
@RunWith(RobolectricTestRunner.class)
public class EditorResourceIdsTest {
	@Test
	public void dialogInflatesItsLayoutByTheTableIdAndFindsItsViews() {
		assertEquals(R.layout.default_onebutton_dialog, Layout.default_onebutton_dialog);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		OneButtonDialog dialog = new OneButtonDialog(activity);
		final boolean[] clicked = {false};
		dialog.setContent("내용");
		dialog.setOkButtonClickListener("확인", v -> clicked[0] = true);
		dialog.show();
		// The lookup goes by the table constant, not R.id, so a wrong constant makes findViewById
		// return null and the next line fail with a NullPointerException.
		TextView ok = dialog.findViewById(ViewIds.okBtn);
		assertEquals("확인", ok.getText().toString());
		assertEquals("내용", ((TextView) dialog.findViewById(ViewIds.content)).getText().toString());
		ok.performClick();
		assertTrue(clicked[0]);
	}

	@Test
	public void valuesTheEditorReadsByNumberResolve() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertEquals(0x7f10005a, Strings.confirm);
		assertEquals("확인", activity.getString(Strings.confirm));
		// the text panel reads five preset sizes, and each custom size must be an int
		assertTrue(activity.getResources().getStringArray(MiscResources.support_font_size).length >= 5);
		// parseInt throws NumberFormatException on any entry that is not a plain integer, which
		// fails the test, so the loop needs no assertion of its own.
		for (String s : activity.getResources().getStringArray(MiscResources.custom_font_size)) Integer.parseInt(s);
		assertTrue(activity.getResources().getDimensionPixelSize(Dimen.sbook2_add_icon_size) > 0);
		assertNotNull(BitmapFileDecoder.decodeResource(activity.getResources(), DrawableIds.icon_del));
	}
}
