/*
 * Shows a filtered set of images as a full-size swipe pager with a horizontal thumbnail strip, and
 * selectImage keeps the two in step. The constructor filters the given items and gets both views
 * from the context, which must implement LargeViewHost. It then attaches both adapters and selects
 * the item whose path matches initialPath. Swiping reaches selectImage through the page listener,
 * and tapping a thumbnail calls it directly. selectImage moves the pager if needed and updates
 * selectedIndex and currentImagePath, which both adapters and the getters read. SNS images lacking
 * a thumbnail file are downloaded asynchronously behind a progress bar.
 */
package app.editor;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zentalin.ilark.common.editor.GlobalConfig;

import java.util.ArrayList;
import java.util.HashMap;

import app.model3.DateImageItem;
import app.model3.ImageItem2;
import app.model3.SnsImageItem;
import app.model3.ApiResponse;
import app.print.ImageLoaderHelper;
import app.resources.Layout;
import app.resources.ViewIds;

public class LargeImageViewerControl
{
	private Context context;
	private ViewPager largePager;
	private RecyclerView thumbList;

	private ArrayList<DateImageItem> items = new ArrayList<>();
	/**
	 * Index into items of the selected image; the thumbnail strip shows its check mark only at
	 * this position.
	 */
	private int selectedIndex = 0;
	private HashMap imageCache;
	private LayoutInflater inflater;
	private String initialPath;
	private PagerAdapter pagerAdapter;
	private ThumbnailAdapter thumbAdapter;
	private ImageLoaderHelper imageLoader;

	private String currentImagePath = null;
	private LargeViewHost host;

	public LargeImageViewerControl(Context context, String initialPath, ArrayList<DateImageItem> itemList, boolean bUsedProductImage)
	{
		this.context = context;
		this.initialPath = initialPath;
		// Runs after context is stored because the filter reads the application context, and
		// before the adapters, which read the filtered size.
		setItemList(itemList, bUsedProductImage);
		// Throws ClassCastException unless the context implements LargeViewHost.
		host = (LargeViewHost) context;
		largePager = host.getLargeViewPaper();
		thumbList = host.getThumbListView();
		imageCache = new HashMap();

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoaderHelper(context);

		pagerAdapter = new ImagePagerAdapter();
		largePager.setAdapter(pagerAdapter);
		largePager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position)
			{
				selectImage(position);
			}
		});
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		thumbList.setLayoutManager(layoutManager);
		thumbAdapter = new ThumbnailAdapter();
		thumbList.setAdapter(thumbAdapter);
		// This runs last because selectImage uses thumbAdapter and largePager. If the filtered
		// list is empty, nothing is selected.
		if (!items.isEmpty())
		{
			selectImage(filePathToItemIndex(initialPath));
		}
		Log.d("dev", "***create LargeImageViewActivityControl ");

	}

	/**
	 * Compares source paths ignoring case and keeps scanning, so the last match wins. With a null
	 * path or no match, the result is 0. For paths [a, b, A] and "a", it returns 2.
	 */
	public int filePathToItemIndex(String initialPath)
	{
		int ret = 0;
		if (initialPath != null)
		{
			int i = 0;
			for (DateImageItem item : items)
			{
				if (initialPath.equalsIgnoreCase(item.getImageSrcPath()))
				{
					ret = i;
				}
				i++;
			}
		}
		return ret;
	}

	public String getCurrentImagePath()
	{
		return currentImagePath;
	}

	/**
	 * Returns null when selectedIndex falls outside items, for example while the list is empty.
	 */
	public DateImageItem getCurrentItem()
	{
		DateImageItem ret = null;

		if (selectedIndex > -1 && items.size() > selectedIndex)
		{
			ret = items.get(selectedIndex);
		}

		return ret;
	}

	/**
	 * position must lie in 0..items.size()-1, or items.get throws.
	 */
	public void selectImage(int position)
	{
		// refresh the previously and the newly selected thumbnails
		thumbAdapter.notifyItemChanged(selectedIndex);
		selectedIndex = position;
		thumbAdapter.notifyItemChanged(position);
		int currentPagerIndex = largePager.getCurrentItem();
		// setCurrentItem fires onPageSelected, which calls back into this method with the same
		// position; this check stops that second call from moving the pager again.
		if (position != currentPagerIndex)
		{
			largePager.setCurrentItem(position);
		}
		currentImagePath = items.get(position).getImageSrcPath();
	}

	/**
	 * Appends to items without clearing it. An item is kept only if it is not a date column, is
	 * not over the pixel limit and isCymk is false. Unless bUsedProductImage is true, it must also
	 * not be selected already.
	 */
	public void setItemList(ArrayList<DateImageItem> itemList, boolean bUsedProductImage)
	{
		for (DateImageItem item : itemList)
		{
			if (!item.isDateColumn() && !item.isOverLimitPixel((GlobalConfig) context.getApplicationContext()) && !item.isCymk())
			{
				if (bUsedProductImage || !item.isSelected())
				{
					items.add(item);
				}
			}
		}
	}

	class ImagePagerAdapter extends PagerAdapter
	{
		@Override
		public int getCount()
		{
			return items.size();
		}

		/**
		 * POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged.
		 */
		@Override
		public int getItemPosition(Object object)
		{
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position)
		{
			// item and dateItem are the same element; the ImageItem2 reference is used for the SNS
			// checks.
			final ImageItem2 item = items.get(position);
			final ViewGroup layout = (ViewGroup) inflater.inflate(Layout.large_imgpager_column, null);
			final ImageView imgView = (ImageView) layout.findViewById(ViewIds.largeImgView);
			final ImageView selectCheck = (ImageView) layout.findViewById(ViewIds.selectCheck);
			final ProgressBar downloadProgress = (ProgressBar) layout.findViewById(ViewIds.progress);
			final DateImageItem dateItem = items.get(position);
			String imgPath = dateItem.getImageSrcPath();

			if (item.isSnsImage())
			{
				SnsImageItem snsItem = (SnsImageItem) item;
				// Without a local thumbnail file, the download starts and the image is shown only
				// after a result code of 0. Until then, the view stays hidden and the progress bar
				// stays visible.
				if (!snsItem.snsImageInfo.existThumbnailFile())
				{
					snsItem.snsImageInfo.asyncDownloadThumbnail(new TaskListener() {

						@Override
						public void onTaskStart()
						{
							imgView.setVisibility(ImageView.INVISIBLE);
							downloadProgress.setVisibility(ProgressBar.VISIBLE);

						}

						@Override
						public void onTaskComplete(Object result)
						{
							ApiResponse r = (ApiResponse) result;
							Log.d("dev", "download thumbnail resCode : " + r.getResultCode() + " / message :  " + r.getMsg());

							if (r.getResultCode() == 0)
							{
								imgView.setVisibility(ImageView.VISIBLE);
								downloadProgress.setVisibility(ProgressBar.GONE);
								imageLoader.displayImage("file://" + imgPath, imgView, imageLoader.getOptionsRGB565());
							}
						}

						@Override
						public void onProgressUpdate(int current, int total, Object arg)
						{

						}
					});
				}
				else if (imgPath != null)
				{
					imageLoader.displayImage("file://" + imgPath, imgView, imageLoader.getOptionsRGB565());
				}
			}
			else if (imgPath != null)
			{
				imageLoader.displayImage("file://" + imgPath, imgView, imageLoader.getOptionsRGB565());
			}
			// This check follows the item's own selected flag, not selectedIndex.
			selectCheck.setVisibility((dateItem.isSelected()) ? View.VISIBLE : View.INVISIBLE);
			// The page view is added to the container and returned as the key object.
			// isViewFromObject matches it by identity, and destroyItem removes it.
			view.addView(layout);

			return layout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((ViewGroup) object);
		}
	}

	/**
	 * Caches the thumbnail, check box and progress views of one strip cell.
	 */
	public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder
	{
		public ImageView imgView;
		public ImageView selectCheckBox;
		public ProgressBar downloadProgress;

		public ThumbnailViewHolder(View itemView)
		{
			super(itemView);
			imgView = (ImageView) itemView.findViewById(ViewIds.thumb);
			selectCheckBox = (ImageView) itemView.findViewById(ViewIds.selectBox);
			downloadProgress = (ProgressBar) itemView.findViewById(ViewIds.progress);
		}
	}

	public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailViewHolder>
	{

		@Override
		public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			final View view = LayoutInflater.from(parent.getContext())
					.inflate(Layout.large_imgview_thumb_column, parent, false);

			return new ThumbnailViewHolder(view);
		}

		@Override
		public int getItemCount()
		{
			return items.size();
		}

		@Override
		public void onBindViewHolder(final ThumbnailViewHolder viewHolder, final int position)
		{
			final ImageItem2 item = items.get(position);
			String imgPath = item.getImageSrcPath();
			// Reset because holders are recycled: an earlier bind may have left the image hidden
			// and the progress bar showing.
			viewHolder.imgView.setVisibility(ImageView.VISIBLE);
			viewHolder.downloadProgress.setVisibility(ProgressBar.GONE);
			if (item.isSnsImage())
			{
				SnsImageItem snsItem = (SnsImageItem) item;
				if (!snsItem.snsImageInfo.existThumbnailFile())
				{
					snsItem.snsImageInfo.asyncDownloadThumbnail(new TaskListener() {

						@Override
						public void onTaskStart()
						{
							viewHolder.imgView.setVisibility(ImageView.INVISIBLE);
							viewHolder.downloadProgress.setVisibility(ProgressBar.VISIBLE);
						}

						@Override
						public void onTaskComplete(Object result)
						{
							ApiResponse r = (ApiResponse) result;
							Log.d("dev", "download thumbnail resCode : " + r.getResultCode() + " / message :  " + r.getMsg());

							// The holder may have been rebound to another row during the download,
							// so the result is shown only if the holder still sits at the bound
							// position.
							if (r.getResultCode() == 0 && viewHolder.getAdapterPosition() == position)
							{
								viewHolder.imgView.setVisibility(ImageView.VISIBLE);
								viewHolder.downloadProgress.setVisibility(ProgressBar.GONE);
								imageLoader.displayImage("file://" + imgPath, viewHolder.imgView, imageLoader.getOptionsRGB565());
							}
						}

						@Override
						public void onProgressUpdate(int current, int total, Object arg)
						{

						}
					});
				}
				else if (imgPath != null)
				{
					imageLoader.displayImage("file://" + imgPath, viewHolder.imgView, imageLoader.getOptionsRGB565());
				}
			}
			else if (imgPath != null)
			{
				imageLoader.displayImage("file://" + imgPath, viewHolder.imgView, imageLoader.getOptionsRGB565());
			}

			// GONE rather than INVISIBLE, so unselected cells reserve no space for the check box.
			int checkBoxVisibility = selectedIndex == position ? View.VISIBLE : View.GONE;
			viewHolder.selectCheckBox.setVisibility(checkBoxVisibility);

			viewHolder.imgView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view)
				{
					// Uses the position captured at bind time.
					selectImage(position);
				}
			});
		}
	}
}
