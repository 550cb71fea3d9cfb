package com.cyrinix.lguplusprint.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.cyrinix.lguplusprint.AccessoryDetailActivity;
import com.cyrinix.lguplusprint.CropNewActivity;
import com.cyrinix.lguplusprint.GlobalConst;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.RotateNewActivity;
import com.cyrinix.lguplusprint.Shown;
import com.cyrinix.lguplusprint.UtilsMe;
import com.cyrinix.lguplusprint.album.OrderFlow;
import com.cyrinix.lguplusprint.contents.FolderGalleryWithUboxActivity;
import com.cyrinix.lguplusprint.contents.PrintContents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import server.Server;

/** Photo frames from the detail page through the frame setting and upload to the cart rows; an accessory's detail page to the cart. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = GlobalStat.class, shadows = OrderFlow.QuietSpinner.class)
public class FrameOrderTest {
	@Test
	public void framedPhotosReachTheCartEachAtItsOptionAndPrice() throws Exception {
		OrderFlow.pick(OrderFlow.photos(2));
		Intent home = new Intent(RuntimeEnvironment.getApplication(), FrameDetailActivity.class).putExtra("key_pidx", 201).putExtra("key_category", 200)
				.putExtra("key_from_where", 1);
		FrameDetailActivity d = OrderFlow.start(FrameDetailActivity.class, home);
		OrderFlow.until(() -> d.spinnerType != null && d.spinnerType.getCount() == 2);
		// The product's picture, name and price show, and a frame goes on to its photos (it has no cart or order of its own).
		Shown.assertWhole(d.findViewById(R.id.gallery), d.findViewById(R.id.txtName), d.findViewById(R.id.txtPrice), d.findViewById(R.id.btnSelect));
		assertFalse(d.findViewById(R.id.btnSaveCart).isShown());
		d.spinnerType.setSelection(1);
		d.findViewById(R.id.btnSelect).performClick();
		Intent gallery = OrderFlow.next(d);
		assertEquals(FolderGalleryWithUboxActivity.class.getName(), gallery.getComponent().getClassName());

		// What the relay gallery hands on for a frame (key_from_where 1) once the photos are picked.
		Intent setting = new Intent(RuntimeEnvironment.getApplication(), FramePrintSettingActivity.class).putExtras(gallery.getExtras());
		FramePrintSettingActivity s = OrderFlow.start(FramePrintSettingActivity.class, setting);
		OrderFlow.until(() -> PrintContents.lstPrintFiles.stream().allMatch(f -> new File(UtilsMe.getRealPrintImagePathMixed(f.m_lThumbnailId, f.m_strExtId)).isFile()));
		// Two copies of the first photo in the chosen 화이트; the second photo's colour changed to 브라운.
		GridView list = s.findViewById(R.id.gridList);
		OrderFlow.until(() -> list.getAdapter() != null);
		list.getAdapter().getView(0, null, list).findViewById(R.id.imgBtnPrintCountUp).performClick();
		// Each row on screen shows its colour and delete buttons, not the photo change that does nothing.
		View second = list.getChildAt(1);
		Shown.assertWorded(second.findViewById(R.id.btnChangeColor), second.findViewById(R.id.btnDelete));
		assertFalse(second.findViewById(R.id.btnOtherSelect).isShown());
		second.findViewById(R.id.btnChangeColor).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The second photo turned a quarter from its row's tools: the rotate screen shows the photo and its tools whole.
		second.findViewById(R.id.btn_rotate).performClick();
		Intent rotate = OrderFlow.next(s);
		RotateNewActivity r = OrderFlow.start(RotateNewActivity.class, rotate);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Shown.assertWhole(r.findViewById(R.id.cropImageView));
		Shown.assertWorded(r.findViewById(R.id.imgBtnBack), r.findViewById(R.id.btnTopRight), r.findViewById(R.id.btn_rotate_ccw),
				r.findViewById(R.id.btn_rotate_cw), r.findViewById(R.id.btn_flip_left), r.findViewById(R.id.btn_flip_top), r.findViewById(R.id.btnInit));
		r.findViewById(R.id.btn_rotate_cw).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		r.findViewById(R.id.btnTopRight).performClick();
		shadowOf(s).receiveResult(rotate, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
		Bitmap turned = BitmapFactory.decodeFile(PrintContents.lstPrintFiles.get(1).m_strFullPath);
		assertEquals(List.of(300, 400), List.of(turned.getWidth(), turned.getHeight()));
		OrderFlow.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The first photo cropped after that change keeps its own 화이트.
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_crop).performClick();
		Intent crop = OrderFlow.next(s);
		CropNewActivity cr = OrderFlow.start(CropNewActivity.class, crop);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		cr.findViewById(R.id.btnTopRight).performClick();
		shadowOf(s).receiveResult(crop, shadowOf(cr).getResultCode(), shadowOf(cr).getResultIntent());
		OrderFlow.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		s.findViewById(R.id.btnTopRight).performClick();
		// One row per photo, each at its option's price, as the cart screen listed them; each shows its photo in the frame.
		List<Map<String, String>> rows = OrderFlow.toCart(s, FramePrintUploadActivity.class, FramePrintCartActivity.class, 2);
		assertEquals(List.of("frame", "화이트", "17000", "2"), List.of(rows.get(0).get("kind"), rows.get(0).get("option"), rows.get(0).get("cost"), rows.get(0).get("ordcnt")));
		assertEquals(List.of("frame", "브라운", "15000", "1"), List.of(rows.get(1).get("kind"), rows.get(1).get("option"), rows.get(1).get("cost"), rows.get(1).get("ordcnt")));
		OrderFlow.shows(rows.get(0).get("prdimg"), 0.5f, 0.5f, Color.rgb(0, 140, 90));
		OrderFlow.shows(rows.get(1).get("prdimg"), 0.5f, 0.5f, Color.rgb(60, 140, 90));
	}

	@Test
	public void accessoryDetailPutsTheChosenOptionInTheCart() throws Exception {
		OrderFlow.photos(0);
		Intent list = new Intent(RuntimeEnvironment.getApplication(), FrameDetailActivity.class).putExtra("key_pidx", 101).putExtra("key_from_where", 3);
		FrameDetailActivity d = OrderFlow.start(FrameDetailActivity.class, list);
		OrderFlow.until(() -> d.m_OptionSpinnerArray.size() == 1 && d.m_OptionSpinnerArray.get(0).getCount() == 2);
		d.m_OptionSpinnerArray.get(0).setSelection(1);
		d.findViewById(R.id.btnSaveCart).performClick();
		assertEquals("com.cyrinix.lguplusprint.info.CartListNewActivity", OrderFlow.next(d).getComponent().getClassName());
		List<Map<String, String>> rows = Server.rows("cart", "privatekey", OrderFlow.KEY);
		Map<String, String> row = rows.get(rows.size() - 1);
		assertEquals("101", row.get("pidx"));
		assertEquals("월넛", row.get("option"));
	}

	/** A time sale ending tomorrow in the noon hour: the flip clock counts down the hours left to it, and goes on counting after the detail image is shown. */
	@Test
	public void timeSaleClockCountsToItsNoonEnd() throws Exception {
		OrderFlow.photos(0);
		Calendar now = Calendar.getInstance(), end = (Calendar) now.clone();
		end.add(Calendar.DAY_OF_MONTH, 1);
		end.set(Calendar.HOUR_OF_DAY, 12);
		end.set(Calendar.MINUTE, (now.get(Calendar.MINUTE) + 30) % 60); // half an hour from the next turn of the hour shown
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmm");
		RuntimeEnvironment.getApplication().getSharedPreferences(GlobalConst.PREFERENCE_NAME, 0).edit().putString(GlobalConst.PREF_KEY_TIME_SALE,
				"[{\"tidx\":7,\"pidx\":201,\"price\":17000,\"discountprice\":12000,\"sdate\":\"" + f.format(now.getTime()).substring(0, 8) + "0000\",\"edate\":\""
						+ f.format(end.getTime()) + "\"}]").commit();
		Intent sale = new Intent(RuntimeEnvironment.getApplication(), FrameDetailActivity.class).putExtra("key_pidx", 201).putExtra("key_tidx", 7)
				.putExtra("key_from_where", 1);
		ActivityController<FrameDetailActivity> c = Robolectric.buildActivity(FrameDetailActivity.class, sale).setup();
		FrameDetailActivity d = c.get();
		int[] shown = ReflectionHelpers.getField(d.flipClock, "last");
		long hours = (end.getTimeInMillis() - now.getTimeInMillis()) / 3600000 % 24;
		assertEquals(hours, shown[0] * 10 + shown[1]);
		OrderFlow.until(() -> d.findViewById(R.id.imgZoom).isShown());
		d.findViewById(R.id.imgZoom).performClick();
		assertEquals(AccessoryDetailActivity.class.getName(), OrderFlow.next(d).getComponent().getClassName());
		c.pause().stop().restart().start().resume();
		int[] before = ReflectionHelpers.getField(d.flipClock, "last");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNotEquals(Arrays.toString(before), Arrays.toString((int[]) ReflectionHelpers.getField(d.flipClock, "last")));
	}

	/** The frame design list by size (its FrameList isn't served here, so the sizes are handed in): a product row shows its prices, and a tap opens its detail. */
	@Test
	public void designListRowShowsItsPricesAndOpensTheProduct() {
		Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class); // the AAR's manifest entry, not merged here
		DesignSelectActivity a = OrderFlow.start(DesignSelectActivity.class, new Intent(RuntimeEnvironment.getApplication(), DesignSelectActivity.class));
		GlobalStat gs = (GlobalStat) a.getApplication();
		gs.setFrameSizeList("[{\"size\":\"5x7\",\"frameinfo\":[{\"pidx\":201,\"prdnm\":\"원목 액자 5x7\",\"price\":15000,\"discountprice\":12000,\"reviewcnt\":3,\"listimg\":\""
				+ System.getProperty(Server.PROP) + "files/bookframegoods/frame_201_s.png\"}]}]");
		a.m_lstSizeInfos.addAll(gs.getFrameSizeList());
		ReflectionHelpers.callInstanceMethod(a, "initSizes");
		View row = a.mGridSubSizes.getAdapter().getView(0, null, a.mGridSubSizes);
		assertEquals("15,000", ((TextView) row.findViewById(R.id.txtPrice)).getText().toString());
		assertEquals("12,000원~", ((TextView) row.findViewById(R.id.txtDiscountPrice)).getText().toString());
		row.findViewById(R.id.layoutItem).performClick();
		assertEquals(201, shadowOf(a).getNextStartedActivity().getIntExtra("key_pidx", 0));
	}
}
