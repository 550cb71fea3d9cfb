/*
 * Draws each list entry as a one-month calendar, with a thumbnail in place of the day number on
 * days that have a photo. getView shows 4, 5 or 6 week rows according to weekdays and gathers the
 * 7 day cells of each visible row into flat arrays in row order. It then fills the cells in three
 * passes: leading days before the 1st, the month's own days, and trailing days counted from 1. A
 * tap on a thumbnail reaches the ImageClickCallBack given to the constructor, and the view carries
 * the year, month and day as tags.
 */
package com.cyrinix.lguplusprint.gallery.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.flipbook.common.MyImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GalleryMonthListAdapter extends BaseAdapter {

	Context mContext;
	private List<GalleryMonthData> listdata;

	private LayoutInflater inflater = null;

	/**
	 * Passed as both the target width and the target height when a thumbnail is loaded.
	 */
	int IMAGECELL_SIZE;
	ImageClickCallBack mCallBack;

	DisplayImageOptions options;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public GalleryMonthListAdapter(Context context, List<GalleryMonthData> data, int size, ImageClickCallBack cb) {
		mContext = context;
		listdata = data;

		IMAGECELL_SIZE = size;

		mCallBack = cb;

		inflater= (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();
	}

	@Override
	public int getCount() {
		return listdata.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View one = convertView;
		GalleryMonthData datamonth = listdata.get(position);

		// A recycled view is not cleared here; the three passes below rewrite every cell in the
		// visible rows, so old days and images from another month do not show.
		if (one == null) {
			one = inflater.inflate(R.layout.gallery_month_one, null);
		}

		((TextView)one.findViewById(R.id.txtDate)).setText(datamonth.strDate);
		((TextView)one.findViewById(R.id.txtCount)).setText(String.format(mContext.getResources().getString(R.string.number_comment), datamonth.count));

		LinearLayout layoutRow1 = (LinearLayout)one.findViewById(R.id.layoutRow1);
		LinearLayout layoutRow2 = (LinearLayout)one.findViewById(R.id.layoutRow2);
		LinearLayout layoutRow3 = (LinearLayout)one.findViewById(R.id.layoutRow3);
		LinearLayout layoutRow4 = (LinearLayout)one.findViewById(R.id.layoutRow4);
		LinearLayout layoutRow5 = (LinearLayout)one.findViewById(R.id.layoutRow5);
		LinearLayout layoutRow6 = (LinearLayout)one.findViewById(R.id.layoutRow6);

		LinearLayout[] layoutRows = null;

		// A weekdays of 4 or 5 picks that many rows, and any other value shows all six; the rows
		// left out are hidden with GONE so they take no space.
		if (datamonth.weekdays == 5) {

			layoutRows = new LinearLayout[] {
					layoutRow1, layoutRow2, layoutRow3, layoutRow4, layoutRow5
			};
			layoutRow5.setVisibility(View.VISIBLE);
			layoutRow6.setVisibility(View.GONE);
		} else if (datamonth.weekdays == 4) {

			layoutRows = new LinearLayout[] {
				layoutRow1, layoutRow2, layoutRow3, layoutRow4
			};
			layoutRow5.setVisibility(View.GONE);
			layoutRow6.setVisibility(View.GONE);
		} else {
			layoutRows = new LinearLayout[] {
					layoutRow1, layoutRow2, layoutRow3, layoutRow4, layoutRow5, layoutRow6
			};
			layoutRow5.setVisibility(View.VISIBLE);
			layoutRow6.setVisibility(View.VISIBLE);
		}

		// One slot per visible cell, filled row-major below, so index 0 is the first cell of row 1
		// and index 7 is the first cell of row 2.
		TextView[] txtDays = new TextView[datamonth.weekdays * 7];
		ImageView[] imgThumbs = new ImageView[datamonth.weekdays * 7];

		int[] dayresids = new int[] {
				R.id.itemDay1, R.id.itemDay2, R.id.itemDay3,
				R.id.itemDay4, R.id.itemDay5, R.id.itemDay6,
				R.id.itemDay7
		};

		int index = 0;
		for (int row=0; row<layoutRows.length; row++) {
			for (int col=0; col<7; col++) {
				// Every day cell shares its inner ids, so the lookup goes first to the cell's own
				// id and then to the text and image inside it.
				txtDays[index] = (TextView)layoutRows[row].findViewById(dayresids[col]).findViewById(R.id.txtItemDay);
				imgThumbs[index] = (ImageView)layoutRows[row].findViewById(dayresids[col]).findViewById(R.id.imgItemThumb);

				index ++;
			}
		}

		// Leading cells print day+1 for day from prevWeekStart up to prevWeekEnd-1; for example,
		// 29 and 31 give the two cells "30" and "31". indexday is the running cell position for
		// all passes that follow.
		int indexday = 0;
		for (int day=datamonth.prevWeekStart; day<datamonth.prevWeekEnd; day++) {
			// Stops writing once the cells run out, so a long leading range cannot overrun the
			// arrays.
			if (indexday >= txtDays.length) {
				break;
			}

			txtDays[indexday].setVisibility(View.VISIBLE);
			txtDays[indexday].setText(String.valueOf(day+1));
			txtDays[indexday].setTextColor(0xffbab5bf);
			imgThumbs[indexday].setVisibility(View.GONE);
			imgThumbs[indexday].setImageBitmap(null);

			indexday ++;
		}

		// thumbFilepaths is indexed by day of month counting from zero, so day 0 is the 1st.
		for (int day=0; day<datamonth.dayCnt; day++) {
			if (indexday >= txtDays.length) {
				break;
			}

			// A null or empty path means no photo; the cell shows the day number and its image is
			// cleared.
			if (datamonth.thumbFilepaths[day] == null || datamonth.thumbFilepaths[day].equals("")) {
				txtDays[indexday].setVisibility(View.VISIBLE);
				imgThumbs[indexday].setVisibility(View.GONE);
				imgThumbs[indexday].setImageBitmap(null);
				txtDays[indexday].setTextColor(0xff222222);
				txtDays[indexday].setText(String.valueOf(day+1));
			} else {
				txtDays[indexday].setVisibility(View.GONE);
				imgThumbs[indexday].setVisibility(View.VISIBLE);

                MyImageLoader.loadImageWithPicasso(mContext,  imgThumbs[indexday],
                        "file://" + datamonth.thumbFilepaths[day], R.drawable.no_image, R.drawable.no_image,
                        true, IMAGECELL_SIZE, IMAGECELL_SIZE);

				// The tags let the click receiver work out from the view alone which date was
				// tapped; the day is stored counting from 1.
				imgThumbs[indexday].setTag(R.string.key_param1, datamonth.year);
				imgThumbs[indexday].setTag(R.string.key_param2, datamonth.month);
				imgThumbs[indexday].setTag(R.string.key_param3, day+1);

				imgThumbs[indexday].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						mCallBack.clickImage(v);
					}
				});
			}

			indexday ++;
		}

		// Trailing cells continue at the next free position and are numbered from 1. For example,
		// with weekdays 5 (35 cells), 2 leading days and 30 month days, the last three cells show
		// 1, 2 and 3.
		index = indexday;
		indexday = 1;
		while (index < txtDays.length) {
			txtDays[index].setVisibility(View.VISIBLE);
			txtDays[index].setText(String.valueOf(indexday));
			txtDays[index].setTextColor(0xffbab5bf);
			imgThumbs[index].setVisibility(View.GONE);
			imgThumbs[index].setImageBitmap(null);

			index ++;
			indexday ++;
		}

		return one;
	}

}
