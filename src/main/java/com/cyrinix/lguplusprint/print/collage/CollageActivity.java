/*
 * Runs the collage editor screen. It first makes sure the collage print sizes are available,
 * either from GlobalStat when they were refreshed today or by fetching them with
 * TaskGetPrintSizeInfo, then binds the panels in startInit and lets mHandler poll until the work
 * area has a size before it builds the grid. Most editing state lives in static WorkSpace fields
 * that are shared with the grid, sticker and fragment views, and this activity swaps
 * WorkSpace.workLayer between a simple and a random grid view while keeping the sticker layer on
 * top. Popup actions start the gallery, camera and filter screens, whose results come back through
 * onActivityResult by request code. Saving renders the collage to a JPEG, makes it the single
 * print file and hands over to CollageUploadActivity.
 */
package com.cyrinix.lguplusprint.print.collage;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.android.motu.CommonUtils;
import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.FilterActivity;
import com.cyrinix.lguplusprint.GlobalConst;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.collage.ui.SelectCollageFragment;
import com.cyrinix.lguplusprint.collage.ui.WorkSpace;
import com.cyrinix.lguplusprint.flipbook.item.BackgroundInfo;
import com.cyrinix.lguplusprint.collage.utils.CollageFrameAdapter;
import com.cyrinix.lguplusprint.collage.utils.CollageRuleAdapter;
import com.cyrinix.lguplusprint.collage.utils.CollageStyleAdapter;
import com.cyrinix.lguplusprint.collage.utils.GridImagesView;
import com.cyrinix.lguplusprint.collage.utils.GridImagesViewRandom;
import com.cyrinix.lguplusprint.collage.utils.GridImagesViewSimple;
import com.cyrinix.lguplusprint.collage.utils.StickerImageView;
import com.cyrinix.lguplusprint.contents.FolderGalleryWithUboxActivity;
import com.cyrinix.lguplusprint.contents.PrintContents;
import com.cyrinix.lguplusprint.edit.utils.StickerGridAdapter;
import com.cyrinix.lguplusprint.gallery.utils.GalleryImageData;
import com.cyrinix.lguplusprint.flipbook.update.UpdateData;
import com.meetme.android.horizontallistview.HorizontalListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The grid views report taps through OnGridImagesViewListener, and this activity answers by
 * placing one of its three popup menus at the tapped point.
 */
public class CollageActivity extends BaseActivity implements
		GridImagesView.OnGridImagesViewListener {

	/**
	 * Holds full-screen fragments such as SelectCollageFragment; it is visible only while one is
	 * open, and gotoMainPage clears it.
	 */
	FrameLayout fragment_continer;
	LinearLayout linearLayoutMainBottom;
	RelativeLayout relativeLayoutMainTop;
	GlobalStat globalStat;
	/**
	 * Read from the intent extra key_tidx in onCreate and passed unchanged to the upload screen.
	 */
	int m_nTidx;

	/**
	 * Pixel budget passed to CommonUtils.getBitmap for camera and gallery photos; onButtonGridItem
	 * sets it to 800 * 800 = 640000 for grid tags above 43 and back to 921600 otherwise.
	 */
	public int IMAGE_MAX_SIZE = 921600;

	CollageRuleAdapter mRuleAdapter = new CollageRuleAdapter(this);
	CollageStyleAdapter mStyleAdapter = new CollageStyleAdapter(this);
	/**
	 * Created in initFrame once mListDataFrame has been filled.
	 */
	CollageFrameAdapter mFrameAdapter = null;

	LinearLayout mLayoutFreeStyle;
	LinearLayout mLayoutFrame;
	LinearLayout mLayoutRevision;
	LinearLayout mLayoutSticker;
	LinearLayout mLayoutStickerButtons;

	HorizontalListView mListRule;
	HorizontalListView mListFrame;

	HorizontalListView mListSticker;
	StickerGridAdapter mStickerAdapter;
	SeekBar seekBarShadow;

	LinearLayout linearLayoutMenuPad;
	LinearLayout linearLayoutGetImageMenuPad;
	LinearLayout linearFreeLayoutMenuPad;

	/**
	 * Stays true until the first grid is chosen; while true, back from the grid chooser closes the
	 * activity, and picking a grid opens the gallery at once.
	 */
	boolean isFirst = true;

	/**
	 * Shadow border in pixels on each side of the work layer; onCreate replaces it with 2dp
	 * converted to pixels.
	 */
	int SHADOW_MARGIN = 1;

	/**
	 * Size id from GlobalStat's collage size list, sent to the upload screen; the value 15 makes
	 * onButtonFreeStyle keep the 3x5 ratio and makes mHandler select rule 0.
	 */
	int sizeId;

	/**
	 * The style tile's tag 0..5, set in startInit, becomes grid number 256..261, which makes
	 * applyGridNumber switch to the random free-style view. The paper size is kept: sizeId 15
	 * keeps 3x5 at a width-to-height ratio of 0.7, and any other id uses 4x6 at 6/9. The second
	 * guide image is shown once, tracked by a preference flag.
	 */
	public void onButtonFreeStyle(final View v) {
		int nIdx = (Integer) v.getTag();
		WorkSpace.mainActivity.hidePopupMenu();

		applyGridNumber(nIdx + 256);

		// Because the seek bar listener from initRevision fires when the value changes, progress
		// 20 becomes setShadowSize(20 / 100 * 5) = 1.0.
		seekBarShadow.setProgress(20);
		WorkSpace.workLayer
				.setCustomBackgroundImageId(1, R.drawable.back4);

		GlobalStat.PrintSizeInfo findSize = null;

		if (sizeId == 15) {
			calcSize(0.7f);
			WorkSpace.selectedRatio = 0;

			findSize = globalStat.getPrintCollageSizeInfoBySizeNm("3x5");
		} else {
			calcSize(6f / 9f);
			WorkSpace.selectedRatio = 1;

			findSize = globalStat.getPrintCollageSizeInfoBySizeNm("4x6");

		}

		// Without a matching size entry there is no id to send to the upload screen, so an error
		// is shown and the activity closes.
		if (findSize == null) {
			Toast.makeText(this, R.string.msg_err_response, Toast.LENGTH_SHORT)
					.show();
			finish();
			return;
		}

		sizeId = findSize.m_nSizeId;

		setTimeForHideMenu();

		// The flag isshowcollagemanual2 in the PhotoCracker preferences records that the
		// free-style guide was already shown.
		SharedPreferences sampleVideos = getSharedPreferences("PhotoCracker", 0);
		boolean show = sampleVideos.getBoolean("isshowcollagemanual2", false);
		if (!show) {
			findViewById(R.id.imgManual).setVisibility(View.VISIBLE);
			findViewById(R.id.imgManualClick).setVisibility(View.VISIBLE);
			((ImageView) findViewById(R.id.imgManual))
					.setImageResource(R.drawable.collage_guide2);
			findViewById(R.id.imgManualClick).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							findViewById(R.id.imgManual).setVisibility(
									View.GONE);
							findViewById(R.id.imgManualClick).setVisibility(
									View.GONE);
						}
					});
			// An empty listener makes the guide image clickable, so taps on it do not reach the
			// views beneath; only imgManualClick closes the guide.
			findViewById(R.id.imgManual).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
			SharedPreferences.Editor prefEditor = sampleVideos.edit();
			prefEditor.putBoolean("isshowcollagemanual2", true);
			// commit writes the flag synchronously, so the guide stays hidden on later visits even
			// if the process ends right afterwards.
			prefEditor.commit();
		}
	}

	/**
	 * Rebuilds the background list from scratch. The downloaded entries stored in preferences come
	 * first: group 1 with type 1, then group 2 with type 0. The built-in drawables follow them.
	 * Type 1 built-ins pair a b_pattern thumbnail with a separate back image, while type 0
	 * built-ins use the same pattern drawable for both. onActivityResult calls this again on
	 * request 1234 so that newly stored entries appear.
	 */
	private void loadFrameData() {
		mListDataFrame.clear();
		{
			SharedPreferences sampleVideos = getSharedPreferences("PhotoCracker", 0);
			int nCount1 = sampleVideos.getInt("Update_Collage_Back_Count1", 0);
			// Each index is appended to the key stem, so for i = 2 the keys read are
			// Update_Collage_Back_ImageUrl12 and Update_Collage_Back_ThumbUrl12; missing keys
			// yield a count of 0 or empty strings.
			for (int i = 0; i < nCount1; i++) {
				UpdateData data = new UpdateData();
				data.pidx = sampleVideos.getInt("Update_Collage_Back_Pidx1" + i, 0);
				data.imageUrl = sampleVideos.getString("Update_Collage_Back_ImageUrl1" + i, "");
				data.thumbnailUrl = sampleVideos.getString("Update_Collage_Back_ThumbUrl1" + i, "");
				BackgroundInfo newForegroundInfo = new BackgroundInfo(1, data.thumbnailUrl, data.imageUrl);
				mListDataFrame.add(newForegroundInfo);
			}
			int nCount2 = sampleVideos.getInt("Update_Collage_Back_Count2", 0);
			for (int i = 0; i < nCount2; i++) {
				UpdateData data = new UpdateData();
				data.pidx = sampleVideos.getInt("Update_Collage_Back_Pidx2" + i, 0);
				data.imageUrl = sampleVideos.getString("Update_Collage_Back_ImageUrl2" + i, "");
				data.thumbnailUrl = sampleVideos.getString("Update_Collage_Back_ThumbUrl2" + i, "");
				BackgroundInfo newForegroundInfo = new BackgroundInfo(0, data.thumbnailUrl, data.imageUrl);
				mListDataFrame.add(newForegroundInfo);
			}
		}
		// Built-ins come after the downloads, so their list positions shift by the stored counts;
		// the click handler looks entries up by the same position, so the two stay in step.
		mListDataFrame.add(new BackgroundInfo(1, R.drawable.b_pattern4,
				R.drawable.back4));
		mListDataFrame.add(new BackgroundInfo(0, R.drawable.pattern1,
				R.drawable.pattern1));
		mListDataFrame.add(new BackgroundInfo(1, R.drawable.b_pattern1,
				R.drawable.back1));
		mListDataFrame.add(new BackgroundInfo(0, R.drawable.pattern2,
				R.drawable.pattern2));
		mListDataFrame.add(new BackgroundInfo(1, R.drawable.b_pattern2,
				R.drawable.back2));
		mListDataFrame.add(new BackgroundInfo(0, R.drawable.pattern3,
				R.drawable.pattern3));
		mListDataFrame.add(new BackgroundInfo(1, R.drawable.b_pattern3,
				R.drawable.back3));
		mListDataFrame.add(new BackgroundInfo(0, R.drawable.pattern4,
				R.drawable.pattern4));
		mListDataFrame.add(new BackgroundInfo(1, R.drawable.b_pattern5,
				R.drawable.back5));
		mListDataFrame.add(new BackgroundInfo(0, R.drawable.pattern5,
				R.drawable.pattern5));
		mListDataFrame.add(new BackgroundInfo(1, R.drawable.b_pattern6,
				R.drawable.back6));
		
		mListDataFrame.add(new BackgroundInfo(0, R.drawable.pattern7,
				R.drawable.pattern7));
		mListDataFrame.add(new BackgroundInfo(1, R.drawable.b_pattern7,
				R.drawable.back7));
		
		mListDataFrame.add(new BackgroundInfo(0, R.drawable.pattern8,
				R.drawable.pattern8));
		mListDataFrame.add(new BackgroundInfo(0, R.drawable.pattern9,
				R.drawable.pattern9));
		mListDataFrame.add(new BackgroundInfo(1, R.drawable.b_pattern8,
				R.drawable.back8));
		
		mListDataFrame.add(new BackgroundInfo(0, R.drawable.pattern10,
				R.drawable.pattern10));
		mListDataFrame.add(new BackgroundInfo(0, R.drawable.pattern11,
				R.drawable.pattern11));
		mListDataFrame.add(new BackgroundInfo(1, R.drawable.b_pattern9,
				R.drawable.back9));
		
		mListDataFrame.add(new BackgroundInfo(0, R.drawable.pattern12,
				R.drawable.pattern12));
		mListDataFrame.add(new BackgroundInfo(0, R.drawable.pattern13,
				R.drawable.pattern13));
		mListDataFrame.add(new BackgroundInfo(1, R.drawable.b_pattern10,
				R.drawable.back10));
		
		mListDataFrame.add(new BackgroundInfo(0, R.drawable.pattern14,
				R.drawable.pattern14));
		mListDataFrame.add(new BackgroundInfo(0, R.drawable.pattern15,
				R.drawable.pattern15));
		mListDataFrame.add(new BackgroundInfo(1, R.drawable.b_pattern11,
				R.drawable.back11));
		
		mListDataFrame.add(new BackgroundInfo(0, R.drawable.pattern16,
				R.drawable.pattern16));
		mListDataFrame.add(new BackgroundInfo(0, R.drawable.pattern17,
				R.drawable.pattern17));
		mListDataFrame.add(new BackgroundInfo(1, R.drawable.b_pattern12,
				R.drawable.back12));
		
		mListDataFrame.add(new BackgroundInfo(0, R.drawable.pattern18,
				R.drawable.pattern18));
		mListDataFrame.add(new BackgroundInfo(0, R.drawable.pattern19,
				R.drawable.pattern19));
	}

	/**
	 * loadFrameData clears and refills this same list object, and the adapter built from it in
	 * initFrame is told to refresh afterwards in onActivityResult.
	 */
	List<BackgroundInfo> mListDataFrame = new ArrayList<BackgroundInfo>();

	/**
	 * Each tap applies a background: a downloaded entry (isUpdate) is applied by its image path,
	 * and a built-in entry by its resource id. Both carry the entry's type, and both restart the
	 * hide timer.
	 */
	private void initFrame() {
		loadFrameData();
		mLayoutFrame = (LinearLayout) findViewById(R.id.layoutFrame);
		mListFrame = (HorizontalListView) findViewById(R.id.listFrame);
		mFrameAdapter = new CollageFrameAdapter(this, mListDataFrame);
		mListFrame.setAdapter(mFrameAdapter);
		mListFrame.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v,
					int position, long id) {
				BackgroundInfo info = mListDataFrame.get(position);
				if (info.isUpdate) {
					WorkSpace.workLayer.setCustomBackgroundImagePath(info.type,
							info.imageUrl);
				} else {
					WorkSpace.workLayer.setCustomBackgroundImageId(info.type,
							info.backResId);
				}
				setTimeForHideMenu();
			}
		});
		// Any scroll restarts the 5-second hide timer, so the panel stays open while the user
		// browses.
		mListFrame.setOnScrollStateChangedListener(new HorizontalListView.OnScrollStateChangedListener() {
			@Override
			public void onScrollStateChanged(HorizontalListView.OnScrollStateChangedListener.ScrollState scrollState) {
				mTabHideHandler.removeMessages(0);
				mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
			}
		});

		SeekBar seekBarFrameColor = (SeekBar) findViewById(R.id.seekBarFrameColor);
		// The maximum is the last index of WorkSpace.selColors, so every progress step from 0 to
		// length - 1 selects one color by index.
		seekBarFrameColor.setMax(WorkSpace.selColors.length - 1);
		seekBarFrameColor.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				WorkSpace.workLayer.setCustomBackgroundColorId(progress);
				setTimeForHideMenu();
			}
		});
	}

	/**
	 * Position 0 selects 3x5 with a width-to-height ratio of 0.7, and position 1 selects 4x6 with
	 * 6/9, about 0.667. Any other position leaves findSize null, and the activity then closes with
	 * an error.
	 */
	private void initRule() {
		mListRule = (HorizontalListView) findViewById(R.id.listRule);
		mListRule.setAdapter(mRuleAdapter);
		mListRule.setVisibility(View.GONE);
		mListRule.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				GlobalStat.PrintSizeInfo findSize = null;
				switch (position) {
				case 0:
					calcSize(0.7f);
					findSize = globalStat.getPrintCollageSizeInfoBySizeNm("3x5");
					break;
				case 1:
					calcSize(6f / 9f);
					findSize = globalStat.getPrintCollageSizeInfoBySizeNm("4x6");
					break;
				}

				if (findSize == null) {
					Toast.makeText(CollageActivity.this,
							R.string.msg_err_response, Toast.LENGTH_SHORT)
							.show();
					finish();
					return;
				}

				// selectedRatio equals the tapped position, so the redrawn rule adapter marks that
				// entry; recalcChilds then lays the cells out again for the size calcSize has just
				// set.
				WorkSpace.selectedRatio = position;
				sizeId = findSize.m_nSizeId;
				mRuleAdapter.notifyDataSetChanged();
				new RelativeLayout.LayoutParams(WorkSpace.width,
						WorkSpace.height).addRule(RelativeLayout.CENTER_IN_PARENT,
						-1);
				WorkSpace.workLayer.recalcChilds();
				setTimeForHideMenu();
			}
		});

		mListRule.setOnScrollStateChangedListener(new HorizontalListView.OnScrollStateChangedListener() {
			@Override
			public void onScrollStateChanged(HorizontalListView.OnScrollStateChangedListener.ScrollState scrollState) {
				mTabHideHandler.removeMessages(0);
				mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
			}
		});
	}

	/**
	 * Fits an area whose width-to-height ratio is f into the screen size measured by mHandler. It
	 * fills the full height when the resulting width fits, and otherwise fills the full width. For
	 * a 1080x1600 area and f = 0.7, 1600 * 0.7 = 1120 is not below 1080, so the layer becomes 1080
	 * x 1542. For f = 6/9, the width 1066 fits, giving 1066 x 1600. The shadow view's params get
	 * the same size plus SHADOW_MARGIN on each side.
	 */
	private void calcSize(float f) {
		View viewShadow = findViewById(R.id.imgFrameShadow);

		RelativeLayout.LayoutParams shadowParams = (RelativeLayout.LayoutParams) viewShadow
				.getLayoutParams();

		if (WorkSpace.screenHeight * f < WorkSpace.screenWidth) {
			WorkSpace.workLayer.setSize((int) (WorkSpace.screenHeight * f),
					WorkSpace.screenHeight);
			shadowParams.width = ((int) (WorkSpace.screenHeight * f)) + SHADOW_MARGIN * 2;
			shadowParams.height = WorkSpace.screenHeight + SHADOW_MARGIN * 2;
		} else {
			WorkSpace.workLayer.setSize(WorkSpace.screenWidth,
					(int) (WorkSpace.screenWidth / f));
			shadowParams.width = WorkSpace.screenWidth + SHADOW_MARGIN * 2;
			shadowParams.height = (int) (WorkSpace.screenWidth / f + SHADOW_MARGIN * 2);
		}
	}

	/**
	 * Removes earlier buttons first, so running this again does not duplicate them; then adds one
	 * white text button for each entry of WorkSpace.stickerGroupButtonResourceIds.
	 */
	private void initStiker() {
		mLayoutStickerButtons.removeAllViews();
		// 5dp and 5sp are converted to pixels; at a density of 3, margin is 15, giving 17 px side
		// margins and 7 px top and bottom margins.
		int margin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
						.getDisplayMetrics());
		int textSize = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 5, getResources()
						.getDisplayMetrics());

		// A single LayoutParams instance is shared by every button.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(margin + 2, margin / 2, margin + 2, margin / 2);
		for (int i = 0; i < WorkSpace.stickerGroupButtonResourceIds.length; i++) {
			TextView t = new TextView(this);
			mLayoutStickerButtons.addView(t);
			t.setTextColor(Color.WHITE);
			t.setText(WorkSpace.stickerGroupButtonResourceIds[i]);
			t.setGravity(Gravity.CENTER);
			t.setLayoutParams(params);
			t.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			// the last button opens the text editor instead of a sticker list
			if (i == WorkSpace.stickerGroupButtonResourceIds.length - 1) {
				t.setTag(-1);
			} else {
				t.setTag(i);
			}
			t.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int val = (Integer) v.getTag();
					if (val == -1) {
						mListSticker.setVisibility(View.INVISIBLE);
						onButtonText(v);
					} else {
						// the stickers of group val, in cells of ten margins (50dp) that fit the 64dp list
						mStickerAdapter = new StickerGridAdapter(CollageActivity.this, val, margin * 10);
						mListSticker.setVisibility(View.VISIBLE);
						mListSticker.setAdapter(mStickerAdapter);
						mListSticker
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										// Existing stickers are reset to inactive before a new
										// StickerImageView for group val and the tapped position
										// is added to WorkSpace.layerStickers.
										WorkSpace.resetAllStickerActive();
										StickerImageView stickerView = new StickerImageView(
												CollageActivity.this, val,
												position);
										WorkSpace.layerStickers
												.addView(stickerView);
									}
								});
					}
				}
			});
		}
	}

	/**
	 * Maps three seek bars, each read as a percentage. Border progress p gives thickness p / 100 *
	 * 0.1, so 50 gives 0.05. Corner progress gives p / 100 * 200, so 50 gives 100. Shadow progress
	 * gives p / 100 * 5, so 50 gives 2.5.
	 */
	private void initRevision() {
		SeekBar seekBarBorder = (SeekBar) findViewById(R.id.seekBarBorder);
		seekBarShadow = (SeekBar) findViewById(R.id.seekBarShadow);
		SeekBar seekBarCorner = (SeekBar) findViewById(R.id.seekBarCorner);

		// The starting position is the inverse of the current WorkSpace value; a corner radius of
		// 40 starts at 40 / 200 * 100 = 20. Each progress is set before its listener is attached,
		// so this setup sends nothing back to the work layer.
		seekBarBorder.setProgress((int) ((WorkSpace.lineThinkness / 0.1f * 100f)));
		seekBarBorder
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						WorkSpace.workLayer.setLineThickness((progress / 100f) * 0.1f);
						setTimeForHideMenu();
					}
				});

		seekBarCorner.setProgress((int) ((WorkSpace.cornerRadius / 200.0f * 100f)));
		seekBarCorner
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						WorkSpace.workLayer.setCornerRadious((progress / 100f) * 200f);
						setTimeForHideMenu();
					}
				});

		seekBarShadow.setProgress((int) ((WorkSpace.shadowSize / 5f * 100f)));
		seekBarShadow
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						WorkSpace.workLayer.setShadowSize((progress / 100f) * 5f);
						setTimeForHideMenu();

					}
				});
	}

	/**
	 * Returns the DATA column only when the query finds exactly one row. Zero or several rows give
	 * null, and so does a null uri. A null cursor, or a failed read of the column, raises
	 * IllegalArgumentException. The cursor is closed in finally on every path after the null
	 * check.
	 */
	private String getFilePathByContentResolver(Context context, Uri uri) {

		if (null == uri) {
			return null;
		}

		String filePath = null;
		Cursor c = context.getContentResolver().query(uri, null, null, null,
				null);
		if (null == c) {
			throw new IllegalArgumentException("Query on " + uri
					+ " returns null result.");
		}
		try {
			if ((c.getCount() == 1) && c.moveToFirst()) {
				filePath = c.getString(c.getColumnIndexOrThrow(MediaColumns.DATA));
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("Query on " + uri
					+ " returns null result.");
		} finally {
			c.close();
		}
		return filePath;
	}

	/**
	 * Returns whether any of the three popups was visible beforehand, and always leaves all three
	 * GONE.
	 */
	public boolean hidePopupMenu() {
		boolean isVisible = linearLayoutMenuPad.getVisibility() == View.VISIBLE
				|| linearLayoutGetImageMenuPad.getVisibility() == View.VISIBLE
				|| linearFreeLayoutMenuPad.getVisibility() == View.VISIBLE;
		linearLayoutMenuPad.setVisibility(View.GONE);
		linearLayoutGetImageMenuPad.setVisibility(View.GONE);
		linearFreeLayoutMenuPad.setVisibility(View.GONE);
		return isVisible;
	}

	/**
	 * Grid numbers below 256 use GridImagesViewSimple, and 256 and above use GridImagesViewRandom.
	 * If the current layer already has the right class, only its grid number changes. Otherwise a
	 * new layer of WorkSpace.width x WorkSpace.height is centred in the work area. The corner
	 * radius, background and border stored in WorkSpace are applied to it again, so the look
	 * carries over to the new view.
	 */
	void applyGridNumber(int nGridNumber) {
		WorkSpace._gridNumber = nGridNumber;
		RelativeLayout mainView = (RelativeLayout) findViewById(R.id.relativeLayoutMainWork);
		// grid numbers from 256 on are free styles, drawn by the random view
		boolean bNeed2ChangeGridView = WorkSpace.workLayer == null
				|| (WorkSpace._gridNumber < 256 && !(WorkSpace.workLayer instanceof GridImagesViewSimple))
				|| (WorkSpace._gridNumber >= 256 && !(WorkSpace.workLayer instanceof GridImagesViewRandom));
		if (!bNeed2ChangeGridView) {
			WorkSpace.workLayer.setGridNumber(WorkSpace._gridNumber);
		} else {
			// The sticker layer is detached from the old layer first because a view can have only
			// one parent, and it is added to the new layer further down.
			if (WorkSpace.workLayer != null) {
				if (WorkSpace.layerStickers != null)
					WorkSpace.workLayer.removeView(WorkSpace.layerStickers);
				mainView.removeView(WorkSpace.workLayer);
			}
			if (WorkSpace._gridNumber >= 256) {
				WorkSpace.workLayer = new GridImagesViewRandom(this);
			} else {
				WorkSpace.workLayer = new GridImagesViewSimple(this);
			}
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(WorkSpace.width,
					WorkSpace.height);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			WorkSpace.workLayer.setLayoutParams(lp);
			mainView.addView(WorkSpace.workLayer);
			WorkSpace.workLayer.setGridNumber(WorkSpace._gridNumber);
			WorkSpace.workLayer.setCornerRadious(WorkSpace.cornerRadius);
			// A negative bgImageType means no image background: a stored bitmap is restored if
			// there is one, otherwise the stored color index; a type of 3 has nothing reapplied
			// here.
			if (WorkSpace.bgImageType < 0) {
				if (WorkSpace.mBgBitmap != null)
					WorkSpace.workLayer
							.setCustomeBackgroundImageBitmapRefresh();
				else
					WorkSpace.workLayer.setCustomBackgroundColorId(WorkSpace.bgColorNum);
			} else if (WorkSpace.bgImageType != 3) {
				WorkSpace.workLayer.setCustomBackgroundImageId(
						WorkSpace.bgImageType, WorkSpace.bgImageNum);
			}
			WorkSpace.workLayer.setCustomBorderId(WorkSpace.borderImageNum);
			if (WorkSpace.layerStickers != null)
				WorkSpace.workLayer.addView(WorkSpace.layerStickers);
		}
		// On the first call, made by mHandler with grid 1, the sticker layer is created with the
		// work area's size and centred.
		if (WorkSpace.layerStickers == null) {
			WorkSpace.layerStickers = new RelativeLayout(this);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(WorkSpace.width,
					WorkSpace.height);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			WorkSpace.layerStickers.setLayoutParams(lp);
			WorkSpace.workLayer.addView(WorkSpace.layerStickers);
		}
		// Called after every change, so stickers stay above the grid's image children.
		WorkSpace.layerStickers.bringToFront();
	}

	/**
	 * Returns the DATA column of the first row of a managed query on the uri.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaColumns.DATA };
		@SuppressWarnings("deprecation")
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaColumns.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	public void openTextFragment() {
	}

	/**
	 * Shared exit from the grid chooser and from the sticker, style and text actions. It removes
	 * the open fragment, using the slide animation for SelectCollageFragment. It then pops the
	 * back stack and restores the main bars and the work layer with every popup hidden.
	 */
	public void gotoMainPage() {
		if (WorkSpace.currentView != null) {
			if (WorkSpace.currentView instanceof SelectCollageFragment) {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.setCustomAnimations(R.anim.slide_to_up, R.anim.slide_to_up);
				ft.remove((SelectCollageFragment) WorkSpace.currentView);
				ft.commit();
			} else {
				getSupportFragmentManager().beginTransaction().remove(
						WorkSpace.currentView).commit();
			}
		}
		WorkSpace.currentView = null;
		getSupportFragmentManager().popBackStack();
		// Running the pending transactions now completes the removal before the container's views
		// are cleared below.
		getSupportFragmentManager().executePendingTransactions();
		fragment_continer.removeAllViews();
		fragment_continer.setVisibility(View.GONE);

		linearLayoutMainBottom.setVisibility(View.VISIBLE);
		relativeLayoutMainTop.setVisibility(View.VISIBLE);
		linearLayoutMenuPad.setVisibility(View.GONE);
		linearLayoutGetImageMenuPad.setVisibility(View.GONE);
		linearFreeLayoutMenuPad.setVisibility(View.GONE);
		WorkSpace.workLayer.setVisibility(View.VISIBLE);
	}

	/**
	 * Decodes the uri with IMAGE_MAX_SIZE as the limit, so the grid chosen last decides the
	 * budget.
	 */
	public Bitmap getBitmap(Uri uri) {
		return CommonUtils.getBitmap(uri, this, IMAGE_MAX_SIZE);
	}

	Uri mCameraUri;

	/**
	 * Only RESULT_OK results are handled. Request 1234 reloads the background list and opens the
	 * frame panel. Request 200 is the camera, 50 the gallery, 100 the filter, and 51 a background
	 * picked from the gallery. For 200 and 100, the bitmap previously in slot mSelNumber is
	 * recycled only after setImageBitmap has replaced it.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 1234) {
				mTabHideHandler.removeMessages(0);
				mLayoutFrame.setVisibility(View.VISIBLE);
				loadFrameData();
				mFrameAdapter.notifyDataSetChanged();
				mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
			} else if (requestCode == 200) {
				// Keeps the bitmap currently in the slot so it can be recycled once the new one
				// has taken its place.
				Bitmap bmp = WorkSpace.imageBitmaps[mSelNumber];
				Bitmap bitmapTmp = getBitmap(mCameraUri);
				WorkSpace.workLayer.setImageBitmap(bitmapTmp, mSelNumber);
				WorkSpace.imageUris[mSelNumber] = mCameraUri;
				if (bmp != null)
					bmp.recycle();
			} else if (requestCode == 50) {// gallery
				// The gallery has filled PrintContents.lstPrintFiles; LoadPhotoAsync decodes those
				// files into the cells off the main thread.
				new LoadPhotoAsync().execute();
			} else if (requestCode == 100) {// Filter Activity
				String dstPath = data.getStringExtra("key_dst_path");
				Uri uri = Uri.parse("file://" + dstPath);
				if (uri != null) {
					Bitmap sourceBm = WorkSpace.imageBitmaps[mSelNumber];
					WorkSpace.workLayer.setImageBitmap(CommonUtils.getBitmap(
							uri, this, 921600), mSelNumber);

					WorkSpace.imageUris[mSelNumber] = uri;
					if (sourceBm != null)
						sourceBm.recycle();
				} else {
					Toast toast = Toast
							.makeText(
									getApplicationContext(),
									"Select image error, please check your SD card and try again!",
									Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
					toast.show();
				}
			} else if (requestCode == 51) {// 프레임 설정
				// The filter screen's output path is turned into a file Uri, decoded, and set as
				// the custom background bitmap.
				String pathUri = "file://" + data.getStringExtra("key_dst_path");
				WorkSpace.workLayer.setCustomeBackgroundImageBitmap(getBitmap(Uri
						.parse(pathUri)));
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Back closes the topmost layer first. The order is the guide overlay, then an open fragment
	 * (which ends the activity while no grid has been chosen yet), then any popup, then the open
	 * panels in a fixed order. Only when all of these are closed does it ask whether to leave.
	 */
	@Override
	public void onBackPressed() {
		if (findViewById(R.id.imgManual).getVisibility() == View.VISIBLE) {
			findViewById(R.id.imgManual).setVisibility(View.GONE);
			findViewById(R.id.imgManualClick).setVisibility(View.GONE);
		} else if (WorkSpace.currentView != null) {
			if (isFirst)
				finish();
			else
				gotoMainPage();
		} else {
			if (linearLayoutMenuPad.getVisibility() == View.VISIBLE
					|| linearLayoutGetImageMenuPad.getVisibility() == View.VISIBLE
					|| linearFreeLayoutMenuPad.getVisibility() == View.VISIBLE) {
				linearLayoutMenuPad.setVisibility(View.GONE);
				linearLayoutGetImageMenuPad.setVisibility(View.GONE);
				linearFreeLayoutMenuPad.setVisibility(View.GONE);
			} else if (mLayoutFreeStyle.getVisibility() == View.VISIBLE) {
				mLayoutFreeStyle.setVisibility(View.GONE);
				findViewById(R.id.imgStyle).setSelected(false);
			} else if (mListRule.getVisibility() == View.VISIBLE) {
				mListRule.setVisibility(View.GONE);
				findViewById(R.id.imgRule).setSelected(false);
			} else if (mLayoutRevision.getVisibility() == View.VISIBLE) {
				mLayoutRevision.setVisibility(View.GONE);
				findViewById(R.id.imgRevision).setSelected(false);
			} else if (mLayoutFrame.getVisibility() == View.VISIBLE) {
				mLayoutFrame.setVisibility(View.GONE);
				findViewById(R.id.imgFrame).setSelected(false);
			} else {
				confirmFinish();
			}
		}
	}

	public void onBackSelectCollage(View v) {
		gotoMainPage();
	}

	/**
	 * Yes finishes the activity; No has a null listener and only dismisses the dialog.
	 */
	public void confirmFinish() {
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.confirm)
				.setMessage(R.string.confirm_exit_collage)
				.setPositiveButton(R.string.string_yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}

						}).setNegativeButton(R.string.string_no, null).show();
	}

	/**
	 * Ignored while a fragment is open. It hides the panels, the work layer and both bars, then
	 * shows SelectCollageFragment in the container. WorkSpace.currentView records the fragment,
	 * and the other actions check it to ignore taps. mHandler also calls this with null on first
	 * launch.
	 */
	public void onButtonGrid(View v) {

		if (WorkSpace.currentView != null)
			return;
		hideAllView();
		WorkSpace.workLayer.setVisibility(View.INVISIBLE);
		linearLayoutMainBottom.setVisibility(View.INVISIBLE);
		relativeLayoutMainTop.setVisibility(View.INVISIBLE);
		fragment_continer.setVisibility(View.VISIBLE);
		SelectCollageFragment selectCollageFragment = new SelectCollageFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_continer, selectCollageFragment)
				.commit();
		WorkSpace.currentView = selectCollageFragment;
		getSupportFragmentManager().executePendingTransactions();
	}

	/**
	 * Clears every entry of WorkSpace.imageBitmaps and sets the current grid number again, so the
	 * layer is refreshed with the same layout.
	 */
	public void onButtonGridClear(View v) {

		for (int i = 0; i < WorkSpace.imageBitmaps.length; i++)
			WorkSpace.imageBitmaps[i] = null;
		WorkSpace.workLayer.setGridNumber(WorkSpace._gridNumber);
	}

	/**
	 * The tag is the grid number. Tag 44 sets a budget of 800 * 800 = 640000, and tag 43 sets
	 * 921600. The shadow is reset to progress 0, so setShadowSize(0). On the first choice the
	 * gallery opens with WHERE_FIRST_COLLAGE, the number of cells and limit type 2, and its result
	 * returns on request 50.
	 */
	public void onButtonGridItem(View v) {
		int tag = (Integer) v.getTag();
		if (tag > 43)
			IMAGE_MAX_SIZE = 800 * 800;
		else
			IMAGE_MAX_SIZE = 921600;
		applyGridNumber(tag);
		seekBarShadow.setProgress(0);
		gotoMainPage();
		if (isFirst) {
			isFirst = false;
			Intent intent = new Intent(CollageActivity.this, FolderGalleryWithUboxActivity.class);
			intent.putExtra("key_is_collage", true);
			intent.putExtra("key_from_where", GlobalConst.WHERE_FIRST_COLLAGE);
			intent.putExtra("key_count", WorkSpace.workLayer.getImageViewCount());
			intent.putExtra("limit_type", 2);
			intent.putExtra("key_selposition",	mSelNumber);
	        startActivityForResult(intent, 50);
		}
	}

	/**
	 * Asks the gallery for a single image; the result on request 51 becomes the background.
	 */
	public void onButtonSelectFrameFromGallery(View v) {
        Intent intent = new Intent(CollageActivity.this, FolderGalleryWithUboxActivity.class);
        intent.putExtra("key_one_select", true);
        startActivityForResult(intent, 51);
	}

	/**
	 * Ignored while a fragment is open. Panels are hidden and stickers deactivated before the
	 * content is rendered at a requested 1024 x 1024. The image is written as quality-100 JPEG
	 * under PRINTTEMP_DIR with a timestamped name. lstPrintFiles is then cleared so it holds only
	 * this file with a count of 1. An IOException is printed, and the upload screen still starts.
	 * finish removes the editor from the back stack.
	 */
	public void onButtonSave(View v) throws FileNotFoundException {
		if (WorkSpace.currentView != null)
			return;
		hideAllView();
		WorkSpace.resetAllStickerActive();

		// In android.text.format.DateFormat, kk is the hour of the day from 1 to 24.
		String fileName = DateFormat.format("yyyy-MM-dd_kk.mm.ss",
				System.currentTimeMillis()).toString()
				+ ".jpg";
		String strSave = String.format("%s/%s.jpg",
				GlobalConst.PRINTTEMP_DIR, "collage" + fileName);

		PrintContents.lstPrintFiles.clear();
		PrintContents.PrintFile printFile = new PrintContents.PrintFile();
		printFile.m_strFullPath = strSave;
		printFile.m_nPrintCount = 1;
		printFile.m_bitmapCompleted = WorkSpace.workLayer.getContentBitmap(
				1024, 1024);

		try {
			FileOutputStream fos = new FileOutputStream(new File(strSave));
			printFile.m_bitmapCompleted.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		PrintContents.lstPrintFiles.add(printFile);

		Intent intent = new Intent(this, CollageUploadActivity.class);
		overridePendingTransition(0, 0);
		intent.putExtra("key_size_id", sizeId);
		intent.putExtra("key_tidx", m_nTidx);
		intent.putExtra("key_from_where", GlobalConst.WHERE_COLLAGE);
		startActivity(intent);
		finish();
	}

	/**
	 * Toggles the sticker panel: a second tap hides it and any popup, while the first tap closes
	 * every other panel through hideAllView and marks the sticker icon selected; unlike the other
	 * panels it does not start the hide timer here.
	 */
	public void onButtonSticker(View v) {
		if (mLayoutSticker.getVisibility() == View.VISIBLE) {
			mLayoutSticker.setVisibility(View.GONE);
			hidePopupMenu();
			findViewById(R.id.imgSticker).setSelected(false);
		} else {
			hideAllView();
			mLayoutSticker.setVisibility(View.VISIBLE);
			mLayoutStickerButtons.setVisibility(View.VISIBLE);
			findViewById(R.id.imgSticker).setSelected(true);
		}
	}

	public void onButtonStickerOK(View v) {
		WorkSpace.resetAllStickerActive();
		gotoMainPage();
	}

	/**
	 * Same toggle as the sticker panel, plus the 5-second auto-hide timer when opened;
	 * onButtonStyle and onButtonRule below follow the same pattern for their panels.
	 */
	public void onButtonFrame(View v) {
		if (mLayoutFrame.getVisibility() == View.VISIBLE) {
			mLayoutFrame.setVisibility(View.GONE);
			hidePopupMenu();
			findViewById(R.id.imgFrame).setSelected(false);
		} else {
			hideAllView();
			mLayoutFrame.setVisibility(View.VISIBLE);
			findViewById(R.id.imgFrame).setSelected(true);
			setTimeForHideMenu();
		}
	}

	public void onButtonStyle(View v) {
		if (mLayoutFreeStyle.getVisibility() == View.VISIBLE) {
			mLayoutFreeStyle.setVisibility(View.GONE);
			hidePopupMenu();
			findViewById(R.id.imgStyle).setSelected(false);
		} else {
			hideAllView();
			mLayoutFreeStyle.setVisibility(View.VISIBLE);
			findViewById(R.id.imgStyle).setSelected(true);
			setTimeForHideMenu();
		}
	}

	public void onButtonRevision(View v) {
		if (mLayoutRevision.getVisibility() == View.VISIBLE) {
			mLayoutRevision.setVisibility(View.GONE);
			hidePopupMenu();
			findViewById(R.id.imgRevision).setSelected(false);
		} else {
			hideAllView();
			findViewById(R.id.imgRevision).setSelected(true);

			// The corner row is hidden for free-style grid numbers 256 and above, and shown for
			// plain grids.
			if (WorkSpace._gridNumber >= 256)
				findViewById(R.id.linearLayoutStyleShapeCorner).setVisibility(
						View.GONE);
			else
				findViewById(R.id.linearLayoutStyleShapeCorner).setVisibility(
						View.VISIBLE);
			mLayoutRevision.setVisibility(View.VISIBLE);
			setTimeForHideMenu();
		}
	}

	public void onButtonRule(View v) {
		if (mListRule.getVisibility() == View.VISIBLE) {
			mListRule.setVisibility(View.GONE);
			hidePopupMenu();
			findViewById(R.id.imgRule).setSelected(false);
		} else {
			hideAllView();
			mListRule.setVisibility(View.VISIBLE);
			findViewById(R.id.imgRule).setSelected(true);
			setTimeForHideMenu();
		}
	}

	/**
	 * Closes every panel and popup and clears the selected state of all six toolbar icons.
	 */
	private void hideAllView() {
		mLayoutFreeStyle.setVisibility(View.GONE);
		mLayoutFrame.setVisibility(View.GONE);
		mLayoutRevision.setVisibility(View.GONE);
		mLayoutSticker.setVisibility(View.GONE);
		mListRule.setVisibility(View.GONE);

		hidePopupMenu();
		findViewById(R.id.imgGrid).setSelected(false);
		findViewById(R.id.imgStyle).setSelected(false);
		findViewById(R.id.imgFrame).setSelected(false);
		findViewById(R.id.imgSticker).setSelected(false);
		findViewById(R.id.imgRevision).setSelected(false);
		findViewById(R.id.imgRule).setSelected(false);
	}

	public void onButtonStyleOK(View v) {
		gotoMainPage();
	}

	/**
	 * Ignored while a fragment is open; hides the work layer and clears the current sticker before
	 * openTextFragment is called.
	 */
	public void onButtonText(View v) {
		if (WorkSpace.currentView != null)
			return;
		hidePopupMenu();
		WorkSpace.workLayer.setVisibility(View.INVISIBLE);
		WorkSpace.currentStickerImageView = null;
		openTextFragment();
	}

	public void onButtonTextBack(View v) {
		gotoMainPage();
	}

	public void onButtonTextOK(View v) {
		gotoMainPage();
	}

	/**
	 * Records the hardware keyboard state in WorkSpace.isKeyBoard; an undefined state leaves the
	 * flag unchanged.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.keyboardHidden == Configuration.KEYBOARDHIDDEN_NO) {
			WorkSpace.isKeyBoard = true;
		} else if (newConfig.keyboardHidden == Configuration.KEYBOARDHIDDEN_YES) {
			WorkSpace.isKeyBoard = false;
		}
	}

	/**
	 * WorkSpace's arrays are static and outlive the activity, so every slot's Uri is cleared and
	 * its bitmap recycled; the loop indexes imageBitmaps with imageUris.length. The pending hide
	 * message is removed so it does not touch views after destruction.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		for (int i = 0; i < WorkSpace.imageUris.length; i++){
			WorkSpace.imageUris[i] = null;
			if (WorkSpace.imageBitmaps[i] != null) {
                WorkSpace.imageBitmaps[i].recycle();
                WorkSpace.imageBitmaps[i] = null;
            }
		}
		
		mTabHideHandler.removeMessages(0);

	}

	/**
	 * Must run after setContentView and before mHandler's first message, since mHandler reads the
	 * popups' sizes and hideAllView uses these fields. The popups start INVISIBLE rather than
	 * GONE, so they still take part in layout and mHandler can read their measured width and
	 * height.
	 */
	private void startInit() {
		fragment_continer = (FrameLayout) findViewById(R.id.fragment_continer);
		linearLayoutMainBottom = (LinearLayout) findViewById(R.id.linearLayoutMainBottom);
		relativeLayoutMainTop = (RelativeLayout) findViewById(R.id.relativeLayoutMainTop);
		linearLayoutMenuPad = (LinearLayout) findViewById(R.id.linearLayoutMenuPad);
		linearLayoutGetImageMenuPad = (LinearLayout) findViewById(R.id.linearImageGetMenuPad);
		linearFreeLayoutMenuPad = (LinearLayout) findViewById(R.id.linearFreeLayoutMenuPad);
		linearLayoutMenuPad.setVisibility(View.INVISIBLE);
		linearLayoutGetImageMenuPad.setVisibility(View.INVISIBLE);
		linearFreeLayoutMenuPad.setVisibility(View.INVISIBLE);
		mLayoutRevision = (LinearLayout) findViewById(R.id.linearRevision);
		mLayoutFreeStyle = (LinearLayout) findViewById(R.id.layoutFreeStyle);
		mLayoutFreeStyle.setVisibility(View.GONE);

		// Tags 0..5 are read by onButtonFreeStyle and become grid numbers 256..261.
		findViewById(R.id.imgStyle1).setTag(0);
		findViewById(R.id.imgStyle2).setTag(1);
		findViewById(R.id.imgStyle3).setTag(2);
		findViewById(R.id.imgStyle4).setTag(3);
		findViewById(R.id.imgStyle5).setTag(4);
		findViewById(R.id.imgStyle6).setTag(5);

		initFrame();
		initRevision();
		// These lookups must come before initStiker, which fills mLayoutStickerButtons and wires
		// mListSticker.
		mListSticker = (HorizontalListView) findViewById(R.id.listSticker);
		mLayoutSticker = (LinearLayout) findViewById(R.id.linearSkticker);
		mLayoutStickerButtons = (LinearLayout) findViewById(R.id.linearLayoutStickerButtons);
		initStiker();
		initRule();
	}

	/**
	 * The title feature is requested before setContentView, as Android requires. When the sizes
	 * were refreshed today and the collage list is not empty, the cached sizes are used. Otherwise
	 * TaskGetPrintSizeInfo fetches them and runs startInit on success. A key_size_id of 15, which
	 * is also the default, selects 3x5, and any other id selects 4x6.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_collage);

		SMLog.e("DEBUG", "CollageActivity");

		globalStat = (GlobalStat) getApplication();
		
		m_nTidx = getIntent().getIntExtra("key_tidx", 0);
		
		TextView txtTopTitle = (TextView) findViewById(R.id.txtTopTitle);
		txtTopTitle.setText(R.string.collage);
		
		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btnTopRight).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.btnTopRight)).setText(getString(R.string.btn_upload));
		findViewById(R.id.btnTopRight).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							onButtonSave(v);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
				});
		
		// 2dp in pixels, for example 6 at a density of 3, so the shadow view ends up 12 px larger
		// than the layer in each dimension.
		SHADOW_MARGIN = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
		
		WorkSpace.mDefaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_plus);
		WorkSpace.init();
		if (Utils.isTodayUpdateInMainPage(this, "PRINT_UPDATE")) {
			GlobalStat.PrintSizeInfo findSize = null;
			if (globalStat.getPrintCollageSizeInfo().size() > 0) {
				if (getIntent().getIntExtra("key_size_id", 15) == 15)
					findSize = globalStat.getPrintCollageSizeInfoBySizeNm("3x5");
				else
					findSize = globalStat.getPrintCollageSizeInfoBySizeNm("4x6");
				
				if (findSize == null) {
					Toast.makeText(this, R.string.msg_err_response, Toast.LENGTH_SHORT)
							.show();
					finish();
					return;
				}

				sizeId = findSize.m_nSizeId;
				startInit();
				// The 100 ms delay gives the first layout pass time to run; mHandler keeps
				// reposting every 100 ms until the work area has a width.
				mHandler.sendEmptyMessageDelayed(0, 100);
			} else
				new TaskGetPrintSizeInfo(true).execute();
		} else
			new TaskGetPrintSizeInfo(true).execute();
	}

	/**
	 * Sends the slot's source Uri and a new temporary path under PRINT_COLLAGE_DIR to
	 * FilterActivity with the given type. The slot must already hold an image, because a null Uri
	 * there throws on toString. Request 100 later reads the path back through key_dst_path.
	 */
	public void gotoEditor(int nSelType){
		Intent i = new Intent(this,FilterActivity.class);

		Uri path = WorkSpace.imageUris[mSelNumber];
		String strSave = String.format("%s/%s.jpg",
				GlobalConst.PRINT_COLLAGE_DIR, "temp"+System.currentTimeMillis());
		i.putExtra("key_src_path", path.toString());
		i.putExtra("key_dst_path", strSave);
		i.putExtra("type", nSelType);
		startActivityForResult(i, 100);
		
	}
	
	public void onPopupFilter(View view){
		hidePopupMenu();
		gotoEditor(2);
	}
	
	public void onPopupRevert(View view){
		hidePopupMenu();
		gotoEditor(1);
	}

	public void onPopupRotation(View view){
		hidePopupMenu();
		gotoEditor(1);
	}

	/**
	 * Stores the selected slot in WorkSpace.switchSrcNum, redraws the cells, and asks the user to
	 * tap the position to move the image to.
	 */
	public void onPopupSwitch(View view){
		hidePopupMenu();
		WorkSpace.switchSrcNum = mSelNumber;
		WorkSpace.workLayer.invalidateChilds();
		Toast.makeText(this, R.string.alert_select_move_position,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Clears the slot, then removes the print file matching it. The print files are assumed to be
	 * in slot order with one file per filled slot. With Uris [a, null, c, d] and slot 3 deleted,
	 * slots 0 and 2 are counted, so n = 2 and the third print file is removed.
	 */
	public void onPopupDelete(View view){
		hidePopupMenu();
		if(mSelNumber >= 0 && mSelNumber < WorkSpace.imageBitmaps.length){
			WorkSpace.workLayer.setImageBitmap(null, mSelNumber);
			WorkSpace.imageUris[mSelNumber] = null;
			// index of the print file is the number of filled slots before this one
			int n = 0;
			for(int i = 0; i < mSelNumber; i++){
				if(WorkSpace.imageUris[i] != null)
					n++;
			}
			PrintContents.lstPrintFiles.remove(n);
		}
	}

	/**
	 * The same gallery request as the first pick, but with WHERE_COLLAGE instead of WHERE_FIRST_COLLAGE.
	 */
	public void onPopupGallery(View view){
		// key_selposition tells the gallery which slot was tapped; the result on request 50 is
		// loaded by LoadPhotoAsync.
		hidePopupMenu();
        Intent intent = new Intent(CollageActivity.this, FolderGalleryWithUboxActivity.class);
		intent.putExtra("key_is_collage", true);
		intent.putExtra("key_from_where", GlobalConst.WHERE_COLLAGE);
		intent.putExtra("key_count", WorkSpace.workLayer.getImageViewCount());
		intent.putExtra("limit_type", 2);
		intent.putExtra("key_selposition",	mSelNumber);
        startActivityForResult(intent, 50);
	}

	/**
	 * The camera app writes the file through the FileProvider; mCameraUri keeps the file's own Uri so
	 * the request 200 result can read the captured file.
	 */
	public void onPopupCamera(View view){
		hidePopupMenu();
		// The capture goes to capture plus the current milliseconds plus .jpg in the
		// TEMP_FOLDER_NAME folder under the public Pictures directory; mkdirs creates that folder
		// if it is missing.
		String filePath = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES)
				+ "/"
				+ CommonUtils.TEMP_FOLDER_NAME
				+ "/capture"
				+ System.currentTimeMillis() + ".jpg";

		Intent intent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		File file = new File(filePath);
		file.getParentFile().mkdirs();
		Uri outputFileUri = Uri.fromFile(file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				androidx.core.content.FileProvider.getUriForFile(this, getPackageName() + ".provider", file));
		mCameraUri = outputFileUri;
        startActivityForResult(intent, 200);
	}

	/**
	 * Slot of the last popup request; it starts at 0, which is the value the first gallery pick
	 * sends.
	 */
	int mSelNumber = 0;
	Point mSelPoint;

	/**
	 * If any popup is already open, the tap only closes it. Otherwise the image popup is shown at
	 * the tap point, converted to activity coordinates by adding the left and top offsets of
	 * layoutWork, relativeLayoutMainWork and the work layer. It is clamped so it stays on screen.
	 * With a screen width of 1080, popupW1 = 300 and a computed x of 900, x becomes min(900, 780)
	 * = 780. The y limit adds layoutWork's top because screenHeight measures the work area only.
	 */
	@Override
	public void onRequestImagePopupMenu(int nSelNumber, Point ptPos) {
		mSelPoint = ptPos;
		if (linearLayoutMenuPad.getVisibility() == View.VISIBLE
				|| linearLayoutGetImageMenuPad.getVisibility() == View.VISIBLE
				|| linearFreeLayoutMenuPad.getVisibility() == View.VISIBLE) {
			hidePopupMenu();
			return;
		}
		linearLayoutGetImageMenuPad.setVisibility(View.VISIBLE);

		mSelNumber = nSelNumber;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		int x = 0, y = 0; 
		x = Math.min(
				findViewById(R.id.layoutWork).getLeft()
						+ findViewById(R.id.relativeLayoutMainWork).getLeft()
						+ ptPos.x  +  WorkSpace.workLayer.getLeft(), WorkSpace.screenWidth
						- popupW1);
		y = Math.min(
				findViewById(R.id.layoutWork).getTop()
						+ findViewById(R.id.relativeLayoutMainWork).getTop()
						+ ptPos.y + WorkSpace.workLayer.getTop(), WorkSpace.screenHeight
						- popupH1 + findViewById(R.id.layoutWork).getTop());
		layoutParams.setMargins(x, y, 0, 0);

		linearLayoutGetImageMenuPad.setLayoutParams(layoutParams);
	}
	
	/**
	 * Same placement as the image popup, using popupW2 and popupH2 and leaving out the work
	 * layer's offset.
	 */
	@Override
	public void onRequestFreePopupMenu(int nSelNumber, Point ptPos) {
		mSelPoint = ptPos;
		if (linearLayoutMenuPad.getVisibility() == View.VISIBLE
				|| linearLayoutGetImageMenuPad.getVisibility() == View.VISIBLE
				|| linearFreeLayoutMenuPad.getVisibility() == View.VISIBLE) {
			hidePopupMenu();
			return;
		}
		linearFreeLayoutMenuPad.setVisibility(View.VISIBLE);

		mSelNumber = nSelNumber;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		int x = 0, y = 0; 
		x = Math.min(
				findViewById(R.id.layoutWork).getLeft()
						+ findViewById(R.id.relativeLayoutMainWork).getLeft()
						+ ptPos.x, WorkSpace.screenWidth
						- popupW2);
		y = Math.min(
				findViewById(R.id.layoutWork).getTop()
						+ findViewById(R.id.relativeLayoutMainWork).getTop()
						+ ptPos.y, WorkSpace.screenHeight
						- popupH2 + findViewById(R.id.layoutWork).getTop());
		layoutParams.setMargins(x, y, 0, 0);

		linearFreeLayoutMenuPad.setLayoutParams(layoutParams);
	}

	/**
	 * Only an open image or free popup makes this tap a close; if this menu is already open, it is
	 * moved to the new slot and point instead.
	 */
	@Override
	public void onRequestPopupMenu(int nSelNumber, Point ptPos) {
		mSelPoint = ptPos;
		if (linearLayoutGetImageMenuPad.getVisibility() == View.VISIBLE
				|| linearFreeLayoutMenuPad.getVisibility() == View.VISIBLE) {
			hidePopupMenu();
			return;
		}
		linearLayoutMenuPad.setVisibility(View.VISIBLE);

		mSelNumber = nSelNumber;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		int x = 0, y = 0; 
		x = Math.min(
				findViewById(R.id.layoutWork).getLeft()
						+ findViewById(R.id.relativeLayoutMainWork).getLeft()
						+ ptPos.x, WorkSpace.screenWidth
						- popupW);
		y = Math.min(
				findViewById(R.id.layoutWork).getTop()
						+ findViewById(R.id.relativeLayoutMainWork).getTop()
						+ ptPos.y, WorkSpace.screenHeight
						- popupH + findViewById(R.id.layoutWork).getTop());
		layoutParams.setMargins(x, y, 0, 0);

		linearLayoutMenuPad.setLayoutParams(layoutParams);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("Collage", "onResume");
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    Log.e("collage", "onstart");
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onSelectedSticker(StickerImageView siv) {
	}

	/**
	 * Posts the app's version name, version code and session key. When rt is success, the
	 * printinfo, polaroidinfo, squareinfo and collage arrays are stored in GlobalStat as JSON
	 * strings. Any exception marks a failure, but a non-success rt alone does not.
	 */
	private class TaskGetPrintSizeInfo extends AsyncTask<Void, Void, Void> {
		ProgressDialog m_dlgWait = null;
		String m_strRep;
		List<NameValuePair> m_paramList;
		boolean m_bIsFailed = false;
		GlobalStat globalStat;
		boolean isForeground = true;

		public TaskGetPrintSizeInfo(boolean isForeground) {
			this.isForeground = isForeground;
			this.globalStat = (GlobalStat) getApplication();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			if (isForeground == true) {
				m_dlgWait = new ProgressDialog(CollageActivity.this,
						ProgressDialog.THEME_HOLO_LIGHT);
				m_dlgWait.setTitle("");
				m_dlgWait.setMessage("잠시만 기다려주세요..");
				// The dialog cannot be cancelled, so the screen waits until onPostExecute
				// dismisses it.
				m_dlgWait.setCancelable(false);
				m_dlgWait.show();
			}

			m_paramList = new ArrayList<NameValuePair>();
			try {
				m_paramList.add(new BasicNameValuePair("versionName", Utils
						.getAppVersionName(CollageActivity.this)));
				m_paramList.add(new BasicNameValuePair("versionCode", String
						.valueOf(Utils
								.getAppVersionCode(CollageActivity.this))));

				m_paramList.add(new BasicNameValuePair("PrivateKey",
						((GlobalStat) getApplication()).getSessionKey()));
			} catch (Exception e) {
				SMLog.e("DEBUG", e);
			}
			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				m_strRep = Utils.postHttpSSL_euckr(CollageActivity.this,
						GlobalConst.URL_PRINT_SIZE_INFO, m_paramList);
				JSONObject jsonObject = new JSONObject(m_strRep).getJSONObject("paramset");
				// Any other rt leaves m_bIsFailed false, so onPostExecute still marks today's
				// update and runs startInit with whatever GlobalStat already holds.
				if (jsonObject.getString("rt").equals("success")) {
					JSONArray jsonArray2 = jsonObject
							.getJSONArray("printinfo");
					globalStat.setPrintSizeInfo(jsonArray2.toString());
					JSONArray jsonArray3 = jsonObject
							.getJSONArray("polaroidinfo");
					globalStat.setPrintPolaroidSizeInfo(jsonArray3.toString());
					JSONArray jsonArray4 = jsonObject
							.getJSONArray("squareinfo");
					globalStat.setPrintSqaureSizeInfo(jsonArray4.toString());
					JSONArray jsonArray5 = jsonObject
							.getJSONArray("collage");
					globalStat.setPrintCollageSizeInfo(jsonArray5.toString());
				}
			} catch (Exception e) {

				e.printStackTrace();
				m_bIsFailed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;
			// After a foreground failure a toast is shown and the activity closes, since startInit
			// is not called and the editing views stay uninitialised.
			if (m_bIsFailed && isForeground == true) {
				Toast.makeText(CollageActivity.this, R.string.msg_err_request,
						Toast.LENGTH_SHORT).show();
				finish();
			} else {
				try {
					// This mark lets a later onCreate on the same day use the cached sizes instead
					// of fetching them again.
					Utils.setTodayUpdateInMainPage(CollageActivity.this, "PRINT_UPDATE");
					if (isForeground) {
						// Same start sequence as the cached path in onCreate.
						startInit();
						mHandler.sendEmptyMessageDelayed(0, 100);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (isForeground)
						Toast.makeText(CollageActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT)
						.show();
				}
			}
		}
	}
	
	private void scanImages(final String curPath) {
        File[] files;
        File fp = new File(curPath);
        files = fp.listFiles();
        
        if (null == files)
            return;
        
        for (int i = 0; i < files.length; i++) {
            final File file = files[i];
            if (file.isDirectory()) {
                scanImages(file.getAbsolutePath());
                
            } else if (file.isFile()) {
                if(file.length() == 0)
                    continue;
                GalleryImageData data = new GalleryImageData();

                data.thumbpath = "file://" + file.getAbsolutePath();
                data.filepath = "file://" + file.getAbsolutePath();
                mImgListData.add(data);
            }
        }
        
    }
	
	/**
	 * Removes any pending hide message and posts a new one, so the panels close 5 seconds after
	 * the last interaction.
	 */
	public void setTimeForHideMenu(){
		mTabHideHandler.removeMessages(0);
		mTabHideHandler.sendEmptyMessageDelayed(0, 5000);
	}
	
	// waits until the work area has been laid out, then sets up the collage
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			RelativeLayout mainView = (RelativeLayout) findViewById(R.id.relativeLayoutMainWork);
			
			// A width of 0 means the work area has not been laid out yet; the else branch reposts
			// this message after 100 ms.
			if(mainView.getWidth() > 0){
				WorkSpace.screenWidth = mainView.getWidth();
				WorkSpace.screenHeight = mainView.getHeight();
				// The popups are still INVISIBLE from startInit, so their measured sizes are
				// already available for the on-screen clamping of popup positions.
				popupH = linearLayoutMenuPad.getHeight();
				popupW = linearLayoutMenuPad.getWidth();
				popupH1 = linearLayoutGetImageMenuPad.getHeight();
				popupW1 = linearLayoutGetImageMenuPad.getWidth();
				popupH2 = linearFreeLayoutMenuPad.getHeight();
				popupW2 = linearFreeLayoutMenuPad.getWidth();
				
				// Both branches use the measured width and height; only maxWorkWidhtHeight
				// differs, taking the larger of the two sides.
				if (WorkSpace.screenWidth > WorkSpace.screenHeight) {
					WorkSpace.maxWorkWidhtHeight = WorkSpace.screenWidth;
					WorkSpace.width = WorkSpace.screenWidth;
					WorkSpace.height = WorkSpace.screenHeight;
				} else {
					WorkSpace.maxWorkWidhtHeight = WorkSpace.screenHeight;
					WorkSpace.width = WorkSpace.screenWidth;
					WorkSpace.height = WorkSpace.screenHeight;
				}
				WorkSpace.bitmapAddImage = BitmapFactory.decodeResource(getResources(),
						R.drawable.default_add_image);
				WorkSpace.mainActivity = CollageActivity.this;
				// Clearing the static layer references makes applyGridNumber(1) build a fresh work
				// layer and sticker layer for this activity.
				WorkSpace.workLayer = null;
				WorkSpace.layerStickers = null;

				for (int i = 0; i < WorkSpace.imageBitmaps.length; i++)
					WorkSpace.imageBitmaps[i] = null;
				applyGridNumber(1);
				GlobalStat.PrintSizeInfo findSize = null;
				
				// selectedRatio is set to 0 in both branches here and then corrected below from
				// the looked-up size id.
				if(getIntent().getIntExtra("key_size_id", 15) == 15){
					calcSize(0.7f);
					WorkSpace.selectedRatio = 0;
					findSize = globalStat.getPrintCollageSizeInfoBySizeNm("3x5");
				}else{
					calcSize(6f / 9f);
					WorkSpace.selectedRatio = 0;
					findSize = globalStat.getPrintCollageSizeInfoBySizeNm("4x6");
				}
				
				if (findSize == null) {
					Toast.makeText(CollageActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT)
							.show();
					finish();
					return;
				}

				sizeId = findSize.m_nSizeId;

				if(sizeId == 15){
					WorkSpace.selectedRatio = 0;
					mRuleAdapter.notifyDataSetChanged();
				}else{
					WorkSpace.selectedRatio = 1;
					mRuleAdapter.notifyDataSetChanged();
				}
				
				hideAllView();
				
				// On first launch the first guide image is shown once, and the grid chooser is
				// opened.
				if(isFirst){
					SharedPreferences sampleVideos = getSharedPreferences("PhotoCracker", 0);
					boolean show = sampleVideos.getBoolean("isshowcollagemanual1", false);
					if (!show) {
						findViewById(R.id.imgManual).setVisibility(View.VISIBLE);
						findViewById(R.id.imgManualClick).setVisibility(View.VISIBLE);
						((ImageView) findViewById(R.id.imgManual))
								.setImageResource(R.drawable.collage_guide1);
						findViewById(R.id.imgManualClick).setOnClickListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										findViewById(R.id.imgManual).setVisibility(
												View.GONE);
										findViewById(R.id.imgManualClick).setVisibility(
												View.GONE);
									}
								});
						findViewById(R.id.imgManual).setOnClickListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
									}
								});
						SharedPreferences.Editor prefEditor = sampleVideos.edit();
						prefEditor.putBoolean("isshowcollagemanual1", true);
						prefEditor.commit();
					}
					onButtonGrid(null);
				}
			}else
				mHandler.sendEmptyMessageDelayed(0, 100);
		}
	};
	
	/**
	 * Measured popup sizes from mHandler, used to keep each popup inside the work area.
	 */
	int popupH, popupW, popupH1, popupW1, popupH2, popupW2;
	
	ProgressDialog m_dlgWait = null;
	/**
	 * Filled by scanImages.
	 */
	List<GalleryImageData> mImgListData = new ArrayList<GalleryImageData>();
	/**
	 * Fades out each open panel with alpha_disappear and clears the selection of all toolbar
	 * icons; popups are left as they are.
	 */
	Handler mTabHideHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mLayoutFreeStyle.getVisibility() == View.VISIBLE) {
				mLayoutFreeStyle.setAnimation(AnimationUtils.loadAnimation(
						CollageActivity.this, R.anim.alpha_disappear));
				mLayoutFreeStyle.setVisibility(View.GONE);
			}
			if (mLayoutFrame.getVisibility() == View.VISIBLE) {
				mLayoutFrame.setAnimation(AnimationUtils.loadAnimation(
						CollageActivity.this, R.anim.alpha_disappear));
				mLayoutFrame.setVisibility(View.GONE);
			}
			if (mLayoutRevision.getVisibility() == View.VISIBLE) {
				mLayoutRevision.setAnimation(AnimationUtils.loadAnimation(
						CollageActivity.this, R.anim.alpha_disappear));
				mLayoutRevision.setVisibility(View.GONE);
			}
			if (mLayoutSticker.getVisibility() == View.VISIBLE) {
				mLayoutSticker.setAnimation(AnimationUtils.loadAnimation(
						CollageActivity.this, R.anim.alpha_disappear));
				mLayoutSticker.setVisibility(View.GONE);
			}
			if (mListRule.getVisibility() == View.VISIBLE) {
				mListRule.setAnimation(AnimationUtils.loadAnimation(
						CollageActivity.this, R.anim.alpha_disappear));
				mListRule.setVisibility(View.GONE);
			}
			findViewById(R.id.imgGrid).setSelected(false);
			findViewById(R.id.imgStyle).setSelected(false);
			findViewById(R.id.imgFrame).setSelected(false);
			findViewById(R.id.imgSticker).setSelected(false);
			findViewById(R.id.imgRevision).setSelected(false);
			findViewById(R.id.imgRule).setSelected(false);
		}
	};
	
	/**
	 * doInBackground decodes one print file per cell, in order, into slots 0..n-1 and records
	 * their Uris; lstPrintFiles is expected to hold at least one entry per cell. onPostExecute
	 * runs on the main thread, installs the bitmaps and recycles those they replace.
	 */
	class LoadPhotoAsync extends AsyncTask<Void, Void, Void> {
		
		Bitmap[] bitmaps = null;
		
		 @Override
	     protected void onPreExecute() {
	         super.onPreExecute();
	         // The wait indicator stays visible until onPostExecute hides it.
	         findViewById(R.id.progressWait).setVisibility(View.VISIBLE);
	     }

		 @Override
		    protected Void doInBackground(Void... params) {
			 bitmaps = new Bitmap[WorkSpace.workLayer.getImageViewCount()];
			 for (int i = 0; i < WorkSpace.workLayer.getImageViewCount(); i++) {
				 bitmaps[i] = getBitmap(Uri.parse("file://" + PrintContents.lstPrintFiles.get(i).m_strFullPath));
				 WorkSpace.imageUris[i] = Uri.parse("file://" + PrintContents.lstPrintFiles.get(i).m_strFullPath);
			 }
			 return null;
		}
	     
	     @Override
		protected void onPostExecute(Void result) {
			for (int i = 0; i < WorkSpace.workLayer.getImageViewCount(); i++) {
	        	Bitmap bmp = WorkSpace.imageBitmaps[i];
	        	WorkSpace.workLayer.setImageBitmap(bitmaps[i], i);
	        	if (bmp != null)
					bmp.recycle();
	        }
	        findViewById(R.id.progressWait).setVisibility(View.GONE);
		}

	     @Override
	    protected void onProgressUpdate(Void... values) {
	    }
	 }

}
