/*
 * Drives phone-case ordering under Robolectric with the in-process server and the PrintFlow
 * helpers. The scenarios are a leather case from a storefront link through detail, model list,
 * preview and upload to the cart; a hard case through its own crop to the upload; the hard case's
 * matte or glossy option; deleting and re-adding photos in the preview strip; and a guest's direct
 * order that must log in first. order() is the shared preview step. Each test opens a session with
 * PrintFlow.session(), and the two that pass through order() also serve image URLs as streams and
 * register free space for the print temp directory.
 */
package com.cyrinix.lguplusprint.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.garrilix.motu.photowonder.FileControl;

import com.cyrinix.lguplusprint.GlobalConst;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Shown;
import com.cyrinix.lguplusprint.contents.PrintContents;
import com.cyrinix.lguplusprint.dialog.AlertWifiDlg;
import com.cyrinix.lguplusprint.phonecase.CaseDetailActivity;
import com.cyrinix.lguplusprint.phonecase.CaseModelListActivity;
import com.cyrinix.lguplusprint.phonecase.CasePreviewActivity;
import com.cyrinix.lguplusprint.phonecase.CasePrintCartActivity;
import com.cyrinix.lguplusprint.phonecase.CaseUploadActivity;
import com.cyrinix.lguplusprint.phonecase.PhoneCaseInfo;
import com.meetme.android.horizontallistview.HorizontalListView;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.Map;

import server.Server;

/** Phone case from its home link: category → model and layout → photos laid into the case, a text → upload → cart. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalStat.class)
public class CaseOrderTest {
	@Test
	public void leatherCaseWithTwoPhotosAndTextReachesTheCart() throws Exception {
		PrintFlow.session();
		PrintFlow.imageUrlsAsStreams();
		Robolectric.setupContentProvider(PicassoProvider.class);
		// Robolectric reports no space for unregistered paths; this gives the print temp directory
		// 65536 blocks, with 32768 free and 32768 available.
		ShadowStatFs.registerStats(GlobalConst.PRINTTEMP_DIR, 1 << 16, 1 << 15, 1 << 15);
		// The storefront link names groupcode 600 and category 400, and that category has to reach
		// the model list's intent.
		CaseDetailActivity detail = PrintFlow.start(CaseDetailActivity.class, PrintFlow.fromStorefront("imoryapp://product?groupcode=600&category=400"));
		PrintFlow.settle();
		assertEquals("25000", ((TextView) detail.findViewById(R.id.txtCost)).getText().toString());
		detail.findViewById(R.id.btnSelect).performClick();
		Intent models = PrintFlow.next(detail);
		assertEquals(400, models.getIntExtra("Category", 0));

		CaseModelListActivity list = PrintFlow.start(CaseModelListActivity.class, models);
		PrintFlow.settle();
		GridView grid = list.findViewById(R.id.gvModel);
		// Picks the first model in the grid. For this case the preview then gets an empty
		// CaseOption, unlike the hard case's "N" or "Y".
		grid.performItemClick(null, 0, 0);
		list.findViewById(R.id.btnTopRight).performClick();
		Intent preview = PrintFlow.next(list);
		assertEquals("", preview.getStringExtra("CaseOption"));

		// Two photos plus engraving text; the returned intent carries the path of the saved
		// composite image.
		Intent up = order(preview, 2, "HONG");
		assertEquals(CaseUploadActivity.class.getName(), up.getComponent().getClassName());
		String saved = up.getStringExtra("UploadFile");
		Bitmap made = BitmapFactory.decodeFile(saved);
		assertEquals(2 * made.getWidth(), made.getHeight()); // the case template is 300 x 600
		Activity u = PrintFlow.start(CaseUploadActivity.class, up);
		Intent cart = PrintFlow.next(u);
		assertEquals(CasePrintCartActivity.class.getName(), cart.getComponent().getClassName());
		Activity c = PrintFlow.start(CasePrintCartActivity.class, cart);
		// Under the column labels, the case's row and the total row with its word.
		PrintFlow.idle(300);
		Shown.assertWorded(((ViewGroup) c.findViewById(R.id.lstCart)).getChildAt(1).findViewById(R.id.txtTotal));
		// Saving to the cart moves on to the cart list, after which the server must hold a row
		// under the cart number from the intent.
		assertEquals("com.cyrinix.lguplusprint.info.CartListNewActivity", PrintFlow.onward(c, R.id.btnSaveCart).getComponent().getClassName());
		List<Map<String, String>> rows = Server.rows("cart", "cartno", cart.getStringExtra("key_cart_no"));
		assertEquals("phone", rows.get(0).get("kind"));
		assertEquals("401", rows.get(0).get("pidx"));
		assertEquals("25000", rows.get(0).get("cost"));
		// Equal lengths show that the stored prdimg file is the composite saved by the preview.
		assertEquals(new File(saved).length(), new File(Server.state, rows.get(0).get("prdimg")).length());
	}
	/** In the preview: n photos picked through the gallery relay and dragged onto their cells, the engraving text if any, then order and the Wi-Fi notice; returns the next screen. */
	private static Intent order(Intent preview, int n, String engraving) throws Exception {
		// The manager outlives the test's application, with the receivers of earlier tests' previews: a fresh one.
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		// Started only after the broadcast manager is reset, so the preview's receivers register
		// on the fresh instance.
		CasePreviewActivity p = PrintFlow.start(CasePreviewActivity.class, preview);
		PrintFlow.settle();
		ViewGroup album = p.findViewById(R.id.album_list);
		album.getChildAt(0).findViewById(R.id.imv_collage).performClick();
		// The gallery intent must carry 35 in key_from_where and the photo count n in key_count.
		Intent gallery = shadowOf(p).getNextStartedActivityForResult().intent;
		assertEquals(35, gallery.getIntExtra("key_from_where", 0));
		assertEquals(n, gallery.getIntExtra("key_count", 0));
		// The result sent back below is an empty intent, so the n photos reach the preview through
		// PrintFlow.relay beforehand.
		PrintFlow.relay(new Intent(gallery), n);
		shadowOf(p).receiveResult(gallery, Activity.RESULT_OK, new Intent());
		PrintFlow.idle(300);
		// The strip's first tile stays the add button, with no photo and no delete: all n picked, its disabled art.
		View add = album.getChildAt(0);
		// getCreatedFromResId tells which drawable resource the add tile was last given.
		assertEquals(R.drawable.add_image_disable, shadowOf(((ImageView) add.findViewById(R.id.imv_collage)).getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, add.findViewById(R.id.imgThumbDelete).getVisibility());
		Shown.assertWhole(album.getChildAt(1).findViewById(R.id.imgThumbDelete)); // a photo's delete whole in the strip
		// Each photo is dragged from the album strip onto its cell of the case.
		ViewGroup cells = p.findViewById(R.id.mainLayoutInner);
		// For each photo, a down and then a move of 80 px starts a drag from the thumbnail, and
		// ENTERED then DROP reach cell i, with idle time after each. The thumbnail is child i + 1
		// because child 0 is the add tile.
		for (int i = 0; i < n; i++) {
			View thumb = album.getChildAt(i + 1).findViewById(R.id.imv_collage);
			long t = SystemClock.uptimeMillis();
			p.onTouch(thumb, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
			p.onTouch(thumb, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 90, 0));
			cells.getChildAt(i).dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENTERED).build());
			PrintFlow.idle(100);
			cells.getChildAt(i).dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).build());
			PrintFlow.idle(100);
		}
		// Cell i must show photo i, so with n = 2 the drags put photo0 in cell 0 and photo1 in
		// cell 1.
		for (int i = 0; i < n; i++)
			assertTrue(shadowOf(((BitmapDrawable) ((ImageView) cells.getChildAt(i)).getDrawable()).getBitmap()).getCreatedFromPath().endsWith("photo" + i + ".jpg"));
		if (engraving != null) { // the text sticker of a leather case
			assertEquals(View.VISIBLE, p.findViewById(R.id.liText).getVisibility());
			p.findViewById(R.id.btn_text).performClick();
			Intent text = shadowOf(p).getNextStartedActivityForResult().intent;
			ActivityInputText in = PrintFlow.start(ActivityInputText.class, text);
			// The input form is reached by position: child 0 is the text field and child 2 is the
			// control clicked to return the text. Reordering that form breaks these indexes.
			ViewGroup form = (ViewGroup) ((ViewGroup) in.findViewById(android.R.id.content)).getChildAt(0);
			((EditText) form.getChildAt(0)).setText(engraving);
			form.getChildAt(2).performClick();
			// The text screen's own result is passed back, and exactly one child in layoutSticker
			// shows the text was placed.
			shadowOf(p).receiveResult(text, shadowOf(in).getResultCode(), shadowOf(in).getResultIntent());
			assertEquals(1, ((ViewGroup) p.findViewById(R.id.layoutSticker)).getChildCount());
		}
		PrintFlow.drain();
		p.findViewById(R.id.btnTopRight).performClick();
		// Idles for up to 300 rounds of 100 ms until the latest dialog is the Wi-Fi notice. If it
		// never appears, the click below acts on whatever dialog is latest.
		for (int i = 0; i < 300 && !(ShadowDialog.getLatestDialog() instanceof AlertWifiDlg); i++) PrintFlow.idle(100);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
		return PrintFlow.next(p);
	}

	/** The hard case (the storefront's main case) is saved through its own crop and reaches the upload. */
	@Test
	public void hardCaseWithItsPhotoReachesTheUpload() throws Exception {
		PrintFlow.session();
		PrintFlow.imageUrlsAsStreams();
		Robolectric.setupContentProvider(PicassoProvider.class);
		ShadowStatFs.registerStats(GlobalConst.PRINTTEMP_DIR, 1 << 16, 1 << 15, 1 << 15);
		// Built as the detail screen would send it for the hard case: category 100, the glossy
		// border constant, and case id 100.
		CaseModelListActivity list = PrintFlow.start(CaseModelListActivity.class, new Intent(RuntimeEnvironment.getApplication(), CaseModelListActivity.class)
				.putExtra("CaseName", "폰케이스").putExtra("Category", 100).putExtra("Border", CaseDetailActivity.CASE_GLOSSY).putExtra("CaseId", 100));
		PrintFlow.settle();
		((GridView) list.findViewById(R.id.gvModel)).performItemClick(null, 0, 0);
		list.findViewById(R.id.btnTopRight).performClick();
		// One photo and a null engraving, so order() skips its text-sticker branch.
		Intent up = order(PrintFlow.next(list), 1, null);
		assertEquals(CaseUploadActivity.class.getName(), up.getComponent().getClassName());
		assertEquals(101, up.getIntExtra("key_pidx", 0));
		String saved = up.getStringExtra("UploadFile");
		assertTrue(new File(saved).isFile());
		// The saved file's name must equal FileControl's current file name, which ties the upload
		// to the crop's output.
		assertEquals(new File(saved).getName(), FileControl.getFileName());
		Bitmap made = BitmapFactory.decodeFile(saved);
		// The 300 x 600 template keeps its width and loses 2 * (0.26 * 600 / 2 - 0.26 * 300 / 2) = 78 of its height.
		assertEquals(522f / 300, (float) made.getHeight() / made.getWidth(), 0.01f);
	}
	/** A hard case starts matte whatever the detail's option said ("N"); the glossy tab makes it "Y". */
	@Test
	public void hardCaseStartsMatteAndTheGlossyTabSendsY() throws Exception {
		PrintFlow.session();
		Robolectric.setupContentProvider(PicassoProvider.class);
		Intent fromDetail = new Intent(RuntimeEnvironment.getApplication(), CaseModelListActivity.class).putExtra("CaseName", "폰케이스")
				.putExtra("Category", 100).putExtra("Border", CaseDetailActivity.CASE_GLOSSY).putExtra("CaseId", 100);
		CaseModelListActivity list = PrintFlow.start(CaseModelListActivity.class, fromDetail);
		PrintFlow.settle();
		((GridView) list.findViewById(R.id.gvModel)).performItemClick(null, 0, 0);
		list.findViewById(R.id.btnTopRight).performClick();
		// Although the intent carries CASE_GLOSSY, the first pass sends "N"; clicking tv_borderU
		// and ordering again with the same model sends "Y".
		assertEquals("N", PrintFlow.next(list).getStringExtra("CaseOption"));
		list.findViewById(R.id.tv_borderU).performClick();
		list.findViewById(R.id.btnTopRight).performClick();
		assertEquals("Y", PrintFlow.next(list).getStringExtra("CaseOption"));
		// The chosen model's info reaches later screens through the static
		// GlobalStat.mPhoneCaseInfoParam.
		assertEquals(101, GlobalStat.mPhoneCaseInfoParam.pidx);
	}

	/** Deleting a picked photo from the album strip removes that photo only; a touch on the add tile then picks another. */
	@Test
	public void deletingAPickedPhotoRemovesThatPhotoAndATouchOnTheAddTilePicksAnother() throws Exception {
		PrintFlow.session();
		// Set directly in the static that the model list otherwise fills: model 401 with two image
		// cells and layout 1.
		PhoneCaseInfo two = new PhoneCaseInfo();
		two.pidx = 401;
		two.imgCnt = 2;
		two.layoutTypeId = 1;
		GlobalStat.mPhoneCaseInfoParam = two;
		CasePreviewActivity p = PrintFlow.start(CasePreviewActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CasePreviewActivity.class).putExtra("key_category", 400).putExtra("CaseOption", ""));
		PrintFlow.settle();
		ViewGroup album = p.findViewById(R.id.album_list);
		album.getChildAt(0).findViewById(R.id.imv_collage).performClick();
		Intent gallery = shadowOf(p).getNextStartedActivityForResult().intent;
		PrintFlow.pick(2);
		// Distinct thumbnail ids 1 and 2 let the remaining photo be identified after the delete.
		for (int i = 0; i < 2; i++) PrintContents.lstPrintFiles.get(i).m_lThumbnailId = i + 1;
		shadowOf(p).receiveResult(gallery, Activity.RESULT_OK, new Intent());
		ListAdapter a = ((HorizontalListView) album).getAdapter();
		// Adapter position 2 is the second photo, since position 0 is the add tile. Deleting it
		// leaves a count of 2, with the photo whose id is 1 at position 1.
		a.getView(2, null, album).findViewById(R.id.imgThumbDelete).performClick();
		assertEquals(2, a.getCount()); // the add button and the photo left
		assertEquals(1, ((PrintContents.PrintFile) a.getItem(1)).m_lThumbnailId);
		// The strip lays its cells out anew, the add tile in a cell recycled from a photo's: a finger's tap (not performClick) opens the gallery for one.
		PrintFlow.idle(300);
		PrintFlow.tap(album.getChildAt(0).findViewById(R.id.imv_collage), 10, 10);
		PrintFlow.idle(300);
		gallery = shadowOf(p).getNextStartedActivityForResult().intent;
		// After one of the two cells was freed, the gallery is asked for only one photo.
		assertEquals(1, gallery.getIntExtra("key_count", 0));
		PrintFlow.pick(1);
		shadowOf(p).receiveResult(gallery, Activity.RESULT_OK, new Intent());
		// After picking one photo, the strip again holds the add tile and two photos.
		assertEquals(3, a.getCount());
	}

	/** A guest's direct order asks to log in first; after the login the case is ordered (OrderGB) with its option. */
	@Test
	public void guestDirectOrderLogsInThenOrders() throws Exception {
		PrintFlow.session();
		// A PrintFlow photo is used as the already-saved case image, so this test starts at the
		// upload instead of the preview.
		String saved = PrintFlow.photo(1).getPath();
		PrintContents.lstPrintFiles.clear();
		PrintContents.PrintFile f = new PrintContents.PrintFile();
		f.setImagePathInfo(saved);
		PrintContents.lstPrintFiles.add(f);
		Intent up = new Intent(RuntimeEnvironment.getApplication(), CaseUploadActivity.class).putExtra("key_pidx", 101).putExtra("CaseOption", "Y").putExtra("UploadFile", saved);
		// An upload with pidx 101 and option "Y" leads straight to the cart screen.
		Intent cart = PrintFlow.next(PrintFlow.start(CaseUploadActivity.class, up));
		Activity c = PrintFlow.start(CasePrintCartActivity.class, cart);
		PrintFlow.drain();
		c.findViewById(R.id.btnGoOrder).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		PrintFlow.idle(100);
		ShadowActivity.IntentForResult login = shadowOf(c).getNextStartedActivityForResult();
		assertEquals("com.cyrinix.lguplusprint.info.LoginActivity", login.intent.getComponent().getClassName());
		PrintFlow.drain();
		// A RESULT_OK from login lets the cart screen go on to the direct order.
		shadowOf(c).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
		Intent order = PrintFlow.next(c);
		assertEquals("com.cyrinix.lguplusprint.info.CartListNewActivity", order.getComponent().getClassName());
		assertTrue(order.getBooleanExtra("key_directly_order", false));
		Map<String, String> row = Server.find("cart", "cartno", cart.getStringExtra("key_cart_no"));
		// The cart row is marked ordergb "Y" and keeps the option "Y" that the upload intent
		// carried.
		assertEquals("Y", row.get("ordergb"));
		assertEquals("Y", row.get("option"));
	}
}
