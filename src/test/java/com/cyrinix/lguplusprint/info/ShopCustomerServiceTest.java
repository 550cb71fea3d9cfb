/*
 * Drives a member from my page through writing a customer question, then checks where that
 * question and the other support content show up. An empty send is refused with the title hint
 * toast. A title, a body and a picture returned from the picker are then sent, and the stored
 * questions row is checked for the member's mobile and a byte-identical copy of the file. The test
 * then checks the form's layout, matches the first FAQ entry against the server's body, lists the
 * member's own questions, and ends on the notice list.
 */
package com.cyrinix.lguplusprint.info;

import static com.cyrinix.lguplusprint.info.Drive.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Shown;
import com.cyrinix.lguplusprint.UtilsMe;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Server;

/** A question with a picture from my page, then the FAQ (its answer as written), my questions and the notices of customer service. */
@RunWith(RobolectricTestRunner.class)
public class ShopCustomerServiceTest {
	@Test
	public void aQuestionWithAPictureIsSentAndListedBesideFaqAndNotices() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		ShopCartOrderTest.member();
		// The mobile is stored with dashes; the check below strips dashes from the row, so
		// "010-5550-0102" and "01055500102" both match.
		UtilsMe.setUserMobile(c, "010-5550-0102");
		MyPageActivity my = start(MyPageActivity.class, new Intent(c, MyPageActivity.class));
		click(my, R.id.btn_qna);
		QuestionWriteActivity q = next(my, QuestionWriteActivity.class);
		click(q, R.id.btnSend);
		assertEquals(c.getString(R.string.hint_input_title), toast());
		type(q, R.id.editTitle, "사진이 흐리게 나왔어요");
		type(q, R.id.editContent, "첨부한 사진처럼 인화가 흐립니다. 다시 받을 수 있나요?");
		click(q, R.id.btnAddFile);
		File pic = new File(c.getCacheDir(), "blur.jpg");
		// These bytes are what the stored attachment is compared against after the send.
		Files.write(pic.toPath(), new byte[] {(byte) 0xff, (byte) 0xd8, 7, 7, 7, (byte) 0xff, (byte) 0xd9});
		// Answers the intent that btnAddFile started for a result with RESULT_OK and the file's
		// Uri, as a picker would.
		shadowOf(q).receiveResult(shadowOf(q).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
		click(q, R.id.btnSend);
		assertEquals("문의가 등록되었습니다.", toast());
		Map<String, String> row = Server.find("questions", "userid", "m0002");
		assertEquals("01055500102", row.get("mobile").replace("-", ""));
		// The row's file column is a path under Server.state, and its content must equal the
		// picked file exactly.
		assertArrayEquals(Files.readAllBytes(pic.toPath()), Files.readAllBytes(new File(Server.state, row.get("file")).toPath()));
		// The form shows a title beside its back button, and its buttons, each with its word, below its fields.
		Shown.assertWorded(q.findViewById(R.id.imgBtnBack), q.findViewById(R.id.btnCancel), q.findViewById(R.id.btnSend));
		// The title is taken as the second child of the back button's parent, so this check
		// depends on that child order.
		TextView title = (TextView) ((ViewGroup) q.findViewById(R.id.imgBtnBack).getParent()).getChildAt(1);
		assertTrue(title.getText().length() > 0 && !title.hasOnClickListeners());
		int[] send = new int[2], content = new int[2];
		q.findViewById(R.id.btnSend).getLocationInWindow(send);
		q.findViewById(R.id.editContent).getLocationInWindow(content);
		// The y coordinates are in window terms, so a larger y for send means it sits below the
		// content field.
		assertTrue(send[1] > content[1]);

		CustomerCenterActivity cs = start(CustomerCenterActivity.class, new Intent(c, CustomerCenterActivity.class));
		// The headers come first and each header's child text arrives after it, so there is a
		// second wait before the answer is read.
		until(() -> cs.listDataHeader.size() == 3);
		String faq = cs.listDataHeader.get(0);
		until(() -> cs.listDataChild.get(faq) != null);
		String answer = Server.find("faq", "title", faq).get("body");
		assertTrue(cs.listDataChild.get(faq).get(0), cs.listDataChild.get(faq).get(0).contains(answer)); // read in the charset it was sent in
		click(cs, R.id.btn_question_list);
		QuestionListActivity mine = next(cs, QuestionListActivity.class);
		until(() -> mine.listDataHeader.size() == 1);
		// Only the question sent above may appear in the member's own list.
		assertEquals(Arrays.asList("사진이 흐리게 나왔어요"), mine.listDataHeader);

		NoticeListActivity notices = start(NoticeListActivity.class, new Intent(c, NoticeListActivity.class));
		// Two notices are expected from the server's data.
		until(() -> notices.listDataHeader.size() == 2);
	}
}
