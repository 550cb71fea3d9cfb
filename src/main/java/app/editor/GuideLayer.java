/*
 * Shows a dismissible overlay of guide images in a ViewPager, with one indicator per page, and
 * stores in shared preferences whether the user chose not to see it again. The constructor wires
 * page changes to updateIndicator and the close button to saving the checkbox state and hiding the
 * layer, then hides or shows the layer from the stored flag. setAdapter builds the indicators
 * before attaching the adapter, because the adapter's first instantiateItem and each page
 * selection index into pageIndicators.
 */
package app.editor;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.resources.Layout;
import app.resources.ViewIds;

import java.util.ArrayList;

public class GuideLayer {
	/**
	 * Pages are drawable resource ids, each shown in an inflated guide column.
	 */
	public class GuidePagerAdapter extends PagerAdapter {
		private Context context;
		private ArrayList pageIds;
		/**
		 * Counts page instantiations so that only the very first marks indicator 0 as selected.
		 */
		int pageCounter;

		public GuidePagerAdapter(Context context, ArrayList<Integer> pageIds) {
			this.context = context;
			this.pageIds = pageIds;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return this.pageIds == null ? 0 : this.pageIds.size();
		}
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page whenever the data set changes.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int pageOffset) {
			// Reads the id at the page offset and sets its drawable as the page image.
			int pageId = (Integer) this.pageIds.get(pageOffset);
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout pageView = (LinearLayout) inflater.inflate(Layout.guidelayercolumn, null);
			ImageView guideImageView = (ImageView) pageView.findViewById(ViewIds.guidView);
			guideImageView.setImageDrawable(this.context.getResources().getDrawable(pageId));
			container.addView(pageView);
			if (pageCounter == 0)
				updateIndicator(0);
			pageCounter++;
			return pageView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	// data
	private ViewGroup guideLayer;
	private CheckBox doNotShowCheckBox;

	private Context context;
	private ViewPager viewPager;
	private View closeButton;
	private ViewGroup indicatorContainer;
	private ArrayList pageIndicators = new ArrayList();
	/**
	 * currentPage and previousPage let updateIndicator turn off the old dot when a new one is lit.
	 */
	private int currentPage;
	private int previousPage;

	private final String prefKey = "doNotReShow";
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	public GuideLayer(Context context, ViewGroup guideLayar, ViewPager viewPager, View closeBt, CheckBox doNotShowCheckBox,
			ViewGroup indicatorContainer) {
		super();
		this.context = context;
		this.closeButton = closeBt;
		this.viewPager = viewPager;
		this.indicatorContainer = indicatorContainer;
		this.guideLayer = guideLayar;
		this.doNotShowCheckBox = doNotShowCheckBox;
		// Uses the "guidLayer" preference file with the multi-process mode flag.
		this.prefs = this.context.getSharedPreferences("guidLayer", Context.MODE_MULTI_PROCESS);
		this.prefsEditor = prefs.edit();
		this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				updateIndicator(position);
			}
		});

		// set event
		this.closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// save the do-not-show choice
				onCloseClicked();
				// hide this layer

				exitGuideLayer();
			}
		});

		// A stored true keeps the layer hidden; otherwise it is shown on construction.
		if (isDoNotReShow())
			exitGuideLayer();
		else showLayer();
	}

	private void showLayer() {
		guideLayer.setVisibility(View.VISIBLE);
	}

	private boolean isDoNotReShow() {
		return this.prefs.getBoolean(this.prefKey, false);
	}

	/**
	 * Removes old dots, resets both page indexes to 0 and inflates one dot per page.
	 */
	private void buildIndicators(int size) {
		for (Object oldIndicator : this.pageIndicators)
			this.indicatorContainer.removeView((View) oldIndicator);
		this.pageIndicators.clear();
		this.currentPage = 0;
		this.previousPage = 0;
		for (int i = 0; i < size; i++) {
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			RelativeLayout pageIndicator = (RelativeLayout) inflater.inflate(Layout.guidlalyer_pagenation, null);
			this.indicatorContainer.addView(pageIndicator);
			this.pageIndicators.add(pageIndicator);
		}
	}

	private void onCloseClicked() {
		this.saveDoNotShow(doNotShowCheckBox.isChecked());
	}

	/**
	 * commit writes the flag synchronously before the layer is hidden.
	 */
	private void saveDoNotShow(boolean value) {
		this.prefsEditor.putBoolean(prefKey, value);
		this.prefsEditor.commit();
	}

	/**
	 * Moving from 0 to 2 stores previousPage 0 and currentPage 2, lights dot 2 and reverts dot 0;
	 * when both are equal, only the current dot is set.
	 */
	private void updateIndicator(int position) {
		this.previousPage = this.currentPage;
		this.currentPage = position;
		ViewGroup current = (ViewGroup) this.pageIndicators.get(position);
		ViewGroup previous = (ViewGroup) this.pageIndicators.get(this.previousPage);
		ImageView selectView = (ImageView) current.findViewById(ViewIds.select);
		ImageView unselectView = (ImageView) current.findViewById(ViewIds.unselect);
		ImageView selectedView = (ImageView) previous.findViewById(ViewIds.select);
		ImageView unselectedView = (ImageView) previous.findViewById(ViewIds.unselect);
		unselectView.setVisibility(View.INVISIBLE);
		selectView.setVisibility(View.VISIBLE);

		if (this.currentPage != this.previousPage) {
			selectedView.setVisibility(View.INVISIBLE);
			unselectedView.setVisibility(View.VISIBLE);
		}

	}

	public void exitGuideLayer() {
		guideLayer.setVisibility(View.GONE);
	}
	
	/**
	 * Reports true only while the layer's visibility is VISIBLE.
	 */
	public  boolean isEnableGuidelayer(){
		return this.guideLayer.getVisibility() == View.VISIBLE;
		
	}

	/**
	 * A null list is ignored, leaving any existing adapter and indicators in place.
	 */
	public void setAdapter(ArrayList<Integer> pageIds) {
		if (pageIds == null)
			return;

		GuidePagerAdapter adapter = new GuidePagerAdapter(this.context, pageIds);
		this.buildIndicators(adapter.getCount());
		this.viewPager.setAdapter(adapter);
	}
}
