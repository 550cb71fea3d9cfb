package com.cyrinix.lguplusprint.info;

import static com.cyrinix.lguplusprint.info.Drive.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Shown;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Server;

/** From my page, a review of an ordered frame is written (short text refused), listed as mine and under 액자, and deleted. */
@RunWith(RobolectricTestRunner.class)
public class ShopReviewTest {
	@Test
	public void aReviewIsWrittenFromMyPageThenDeleted() {
		ShopCartOrderTest.member();
		com.cyrinix.lguplusprint.UtilsMe.setUserID(RuntimeEnvironment.getApplication(), "m0102"); // a member with this one order
		Server.add("orders", "ordno", "20260102901", "userid", "m0102", "privatekey", "", "state", "결제대기", "orddate", "2026-01-02", "orderid", "P20260102901",
				"ordname", "김영희", "recname", "김영희", "recaddr", "부산", "recaddrdetail", "2층", "paycost", "4700");
		Server.add("orderitems", "ordno", "20260102901", "cartno", "911", "kind", "frame", "groupcode", "200", "category", "100", "prdname", "포토 액자",
				"cost", "4700", "ordcnt", "1", "addprice", "0", "option", "", "prdimg", "");
		MyPageActivity my = start(MyPageActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyPageActivity.class));
		click(my, R.id.btn_feedback);
		FeedbackActivity a = next(my, FeedbackActivity.class);
		click(a, R.id.btn_MyFeedback);
		until(() -> a.m_myWriteList.size() == 1);
		ExpandableListView list = a.findViewById(R.id.explistview_Feedback);
		ExpandableListAdapter ad = list.getExpandableListAdapter();
		assertTrue(ad.getChildView(0, 0, true, null, list).findViewById(R.id.btn_WriteFeedback).performClick());
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_WriteFeedback).getVisibility());
		idle();
		for (android.widget.RadioButton rating : a.radioButtons) assertTrue(rating.getText() + " can be chosen", rating.getHeight() > 0);
		type(a, R.id.editFeedbackWrite, "좋아요");
		click(a, R.id.btn_Write);
		assertEquals("후기를 5자 이상 입력해주세요.", toast());
		type(a, R.id.editFeedbackWrite, "사진이 선명하고 색이 좋아요");
		a.radioButtons[2].performClick();
		click(a, R.id.btn_Write);
		assertEquals("후기가 등록되었습니다.", toast());
		assertEquals("사진이 선명하고 색이 좋아요", Server.find("reviews", "idx", "911").get("content"));
		until(() -> a.m_myList.size() == 1 && a.m_myWriteList.isEmpty());
		// The list shows the rating in the words of the button chosen.
		assertEquals(a.radioButtons[2].getText().toString(), ((android.widget.TextView) ad.getGroupView(0, false, null, list).findViewById(R.id.txtPrice)).getText().toString());
		// The drawer's 후기 > 액자 (category 300) lists the frame's review.
		FeedbackActivity frames = start(FeedbackActivity.class, new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class).putExtra("key_category", 300));
		until(() -> frames.m_allList.size() == 1);
		assertEquals("사진이 선명하고 색이 좋아요", frames.m_allList.get(0).m_strContent);
		ad.getChildView(0, 0, true, null, list).findViewById(R.id.btn_Feedback_Delete).performClick();
		until(() -> a.m_myList.isEmpty());
		assertEquals(null, Server.find("reviews", "idx", "911"));
		// The selected tab's word stands out from its colour; the back button shows its word.
		Shown.assertReadable(a.findViewById(R.id.btn_MyFeedback));
		Shown.assertWorded(a.findViewById(R.id.imgBack));
	}

	/** The back key leaves the reviews opened from my page. */
	@Test
	public void theBackKeyLeavesTheReviews() {
		ShopCartOrderTest.member();
		MyPageActivity my = start(MyPageActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyPageActivity.class));
		click(my, R.id.btn_feedback);
		FeedbackActivity a = next(my, FeedbackActivity.class);
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}
}
