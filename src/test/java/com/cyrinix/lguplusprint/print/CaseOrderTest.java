package com.cyrinix.lguplusprint.print;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.contents.PrintContents;
import com.cyrinix.lguplusprint.phonecase.CasePrintCartActivity;
import com.cyrinix.lguplusprint.phonecase.CaseUploadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import server.Server;

/** S11 (from the case editor's hand-over on): the saved case image is uploaded for the chosen case and put in the cart. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalStat.class)
public class CaseOrderTest {
	@Test
	public void savedCaseImageReachesTheCartForTheChosenCase() throws Exception {
		Shop3Flow.session();
		String saved = Shop3Flow.photo(1).getPath();
		// What CasePreviewActivity.gotoUpload hands on: the saved file and the chosen case's pidx.
		PrintContents.lstPrintFiles.clear();
		PrintContents.PrintFile f = new PrintContents.PrintFile();
		f.setImagePathInfo(saved);
		PrintContents.lstPrintFiles.add(f);
		Intent up = new Intent(RuntimeEnvironment.getApplication(), CaseUploadActivity.class).putExtra("key_pidx", 101).putExtra("CaseOption", "").putExtra("UploadFile", saved);
		Activity u = Shop3Flow.start(CaseUploadActivity.class, up);
		Intent cart = Shop3Flow.next(u);
		assertEquals(CasePrintCartActivity.class.getName(), cart.getComponent().getClassName());
		Activity c = Shop3Flow.start(CasePrintCartActivity.class, cart);
		Shop3Flow.drain();
		c.findViewById(R.id.btnSaveCart).performClick();
		assertEquals("com.cyrinix.lguplusprint.info.CartListNewActivity", Shop3Flow.next(c).getComponent().getClassName());
		List<Map<String, String>> rows = Server.rows("cart", "cartno", cart.getStringExtra("key_cart_no"));
		assertEquals("phone", rows.get(0).get("kind"));
		assertEquals("101", rows.get(0).get("pidx"));
		assertEquals("15000", rows.get(0).get("cost"));
	}
}
