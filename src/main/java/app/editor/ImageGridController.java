/*
 * Drives the image-picker grid. It installs a click listener on the GridView and picks an
 * EditorStrategy from the GlobalConfig editor mode. Each tap goes either to runImagAddWork, which
 * starts an AddImageThread, or to PrintEditorStrategy's own AsyncTask. Both paths toggle entries
 * in the shared ImageFrameManager, update each DateImageItem's selected flag and refresh the
 * adapter on the UI thread. Tapping a date header adds all of that day's unselected images, or
 * removes them all when every one is already selected. setAdapter must run before taps are
 * handled, since the workers read adapter and itemList.
 */
package app.editor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.zentalin.ilark.common.editor.GlobalConfig;
import com.zentalin.ilark.presentation.imageselector.views.ImageLargeViewSelectorActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import app.book.BookEditor;
import app.book.FancyPageEditor;
import app.book.TemplateEditor;
import app.dialog.ImageOptionDialog;
import app.editor.adapter.ImageColumnAdapter;
import app.model3.DateImageItem;
import app.model3.SnsImageItem;
import app.print.ImageCopyTask;
import app.print.ImageLoaderHelper;
import app.print.ImageUtils;
import app.resources.Strings;
import app.selection.ImageSelectionContext;

public class ImageGridController 
{
	/**
	 * Set from the add dialog's confirm-all checkbox after a low-quality add is confirmed; once
	 * true, AddImageThread adds later low-quality images without pausing for the dialog.
	 */
	protected boolean allChecked = false;
	protected ImageOptionDialog addDialog;
	protected Context context;
	protected Activity activity;
	protected GlobalConfig config;
	/**
	 * Chosen once in the constructor. It is null when the config reports none of the known editor
	 * modes; then grid taps do nothing and beforeNextButtonEvent completes at once.
	 */
	private EditorStrategy editorStrategy;

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		
// While true, onItemClick ignores new taps; clearRunnable resets it 500 ms after the accepted tap.
private boolean clicking = false;
		
		// Bound to the looper of the thread that constructs the controller, so clearRunnable runs
		// on that thread.
		private final Handler handler = new Handler();
		private final Runnable clearRunnable = new Runnable() {

			@Override
			public void run() {
				clearClick();
			}
		};
		private void clearClick()
		{
			clicking = false;
			Log.d("dev", "== clickDelayRunnable");
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			// Example: two taps 200 ms apart run the strategy once; a tap 600 ms after the first
			// is handled again.
			if(clicking) return;
			clicking = true;
			
			Log.d("dev", "onItemClick");
			if(editorStrategy != null) editorStrategy.onItemClick(parent, view, position, id);
			// The reset is timed from the tap, not from the end of the work, so a later tap can
			// arrive while an earlier add is still running.
			handler.postDelayed(clearRunnable, 500);
		}
	};

	/**
	 * The context must be an Activity whose application object is a GlobalConfig; the add and
	 * remove calls also cast it to ImageSelectionContext.
	 */
	public ImageGridController(Context context, GridView grid, ViewPager pager, ImageFrameManager selection, ProgressListener callback)
	{
		this.callback = callback;
		this.context = context;
		this.gridView = grid;
		this.selection = selection;
		viewPager = pager;
		addDialog = new ImageOptionDialog(context);
		// Not cancelable, so the dialog closes only through its two buttons, and both of them
		// interrupt the waiting add thread.
		addDialog.setCancelable(false);
		imageInfo = new ImageLoaderHelper(context);
		grid.setOnItemClickListener(this.itemClickListener);

		// The listener reads config only when it fires, after the constructor has assigned it
		// below. It opens the large view only for an unselected image row that is neither over the
		// pixel limit nor flagged by isCymk.
		if (BookEditor.EditorConfig.imageSelectorLageviewMode) {
			grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, int position, long id) {
					Log.d("dev", "onItemLongClick");
					DateImageItem item = (DateImageItem) itemList
							.get(position);
					if (!item.isSelected() && !item.isDateColumn()
							&& !item.isOverLimitPixel(config)
							&& !item.isCymk()) {
						String path = item.getImageSrcPath();
						// A null list is passed, so the large-view screen receives only this one
						// path through GlobalConfig.
						goLargeImgViewActivity(path, null);
					}
					return true;
				}
			});
		}

		// config must be assigned before createEditorStrategy, which branches on it.
		activity = (Activity)context;
		config = (GlobalConfig) context.getApplicationContext();
		
		editorStrategy = createEditorStrategy();
	}

	/**
	 * A null path counts as low quality, so such an item goes to the confirm dialog instead of
	 * being added directly.
	 */
	private boolean isLowQualityPath(String path)
	{
		if(path != null) return selection.isLowQuality(path);
		return true;
	}
	
	/**
	 * SNS items are judged from the original width and height they carry; other items are judged
	 * by source path. A null item counts as low quality.
	 */
	private boolean isLowQualityItem(DateImageItem item)
	{
		if(item != null)
		{
			if(item instanceof SnsImageItem)
			{
				SnsImageItem snsImgInfo = (SnsImageItem) item;
				int width = snsImgInfo.getOriginalImgW();
				int height = snsImgInfo.getOriginalImgH();
				
				Log.d("dev", "checkLowQuality" + " filename :  "+item.getImageSrcPath() +"size  w :  " +width +" /  h : "+height);
				
				return selection.isLowQuality(width, height);
			}
			else
			{
				return isLowQualityPath(item.getImageSrcPath());
			}
		}
		return true;
	}
	
	
	/**
	 * The tests run in order, so a config reporting both book and print modes gets
	 * DefaultEditorStrategy; if no mode matches, the result is null.
	 */
	private EditorStrategy createEditorStrategy()
	{
		if(config.isBookEditor() || config.isCalendarEditor())
		{
			return new DefaultEditorStrategy();
		}
		else if(config.isMultiFancyEditor())
		{
			return new MultiFancyEditorStrategy();
		}
		else if(config.isIDPhotoEditor())
		{
			return new IdPhotoEditorStrategy();
		}
		else if(config.isPrintEditor())
		{
			return new PrintEditorStrategy();
		}else if(config.isSmartPhotobookEditor()){
			return new SmartPhotobookEditorStrategy();
		} else
		{
			return null;
		}
	}
	
	/**
	 * Runs on the UI thread while the given AddImageThread is blocked in wait(). Every exit
	 * interrupts that thread, which is what resumes it, so each early return must interrupt as
	 * well.
	 */
	private void showAddConfirmDialog(DateImageItem item, final Thread thread)
	{
		if(item == null)
		{
			thread.interrupt();
			return;
		}
		
		final String filePath = item.getImageSrcPath();
		// Only SNS items carry an EXIF orientation; it is passed on as text, and as null for other
		// items.
		final String exifOri = item instanceof SnsImageItem
				? String.valueOf(((SnsImageItem)item).getExifOrientation()) : null;
		final DateImageItem innerItem = item;
		if(filePath == null)
		{
			thread.interrupt();
			return;
		}	
		addDialog.setClickListener
		(
			new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v) 
				{
					// Cancel leaves the image out of the selection and clears its flag.
					thread.interrupt();
					innerItem.setIsSelected(false);
					addDialog.dismiss();
				}
			}, 
			
			new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v) 
				{
					// Skips the add if the path is already selected, so confirming never adds it
					// twice.
					if(!selection.isSelected(filePath))
					{
						// The true argument matches the lowQuality value AddImageThread passes for
						// the images that reach this dialog.
						if(selection.addImage(filePath, true, viewPager, (ImageSelectionContext)context, exifOri))
						{innerItem.setIsSelected(true);}
						// The confirm-all state is read only when an add was attempted here; it
						// then applies to the rest of this run and to later runs.
						allChecked = addDialog.IsCheckedAllConfirm();
					}
					// The interrupt comes after the selection update, so the resumed thread sees
					// this image's new state.
					thread.interrupt();
					addDialog.dismiss();
					ImageGridController.this.notifyDataSetChanged();
				}
			}
		);
		
		addDialog.show();
		addDialog.setFileSize(getImageSizeText(filePath));
		addDialog.setRecommendSize(selection.getValidePixel());
		addDialog.setImage(filePath);
	}
	/**
	 * Without a strategy the callback completes at once with null. Otherwise the strategy decides,
	 * and some strategies complete only after background work.
	 */
	public void beforeNextButtonEvent(TaskListener callback)
	{
		if(editorStrategy != null)
		{
			editorStrategy.beforeNextButtonEvent(callback);
		}
		else
		{
			callback.onTaskComplete(null);
		}
	}
	/**
	 * Activity가 종료될 때 호출하여 어댑터의 리소스를 해제하도록 한다.
	 */
	public void cleanup()
	{
		if(adapter != null)
			adapter.cleanup();
	}
	/**
	 * Collects one date's image rows and skips date headers and SNS images whose thumbnail file is
	 * missing. Dates must match exactly by equals. A null itemList or date gives an empty list.
	 */
	public ArrayList<DateImageItem> getItemList(String date)
	{
		ArrayList<DateImageItem> dateList = new ArrayList<DateImageItem>();
		if(itemList != null && date != null)
		{
			for(DateImageItem item : (ArrayList<DateImageItem>) itemList)
			{
				if(item != null && !item.isDateColumn() && item.getDate().equals(date))
				{
					if(item.isSnsImage())
					{
						SnsImageItem snsItem = (SnsImageItem) item;
						if(!snsItem.snsImageInfo.existThumbnailFile())
						{
							continue;
						}
					}
					dateList.add(item);
				}
			}
		}
		return dateList;
	}
	
	/**
	 * Linear search by source path, ignoring case. Returns the first matching index in itemList,
	 * which counts date header rows, or -1 for a null path or no match.
	 */
	public int getItemPosition(String imgPath)
	{
		if(imgPath != null)
		{
			for(int i = 0;i < itemList.size();i ++)
			{
				DateImageItem item = (DateImageItem) itemList.get(i);
				if(item != null)
				{
					if(imgPath.equalsIgnoreCase(item.getImageSrcPath()))
					{
						return i;
					}
				}
			}
		}
		return -1;
	}
	
	/**
	 * The path and list reach the next screen through GlobalConfig, not the Intent; only the
	 * single-select flag travels as an extra. The result returns to the hosting Activity under
	 * request code 5000.
	 */
	public void goLargeImgViewActivity(String imgFilePath, ArrayList<DateImageItem> imgList)
	{
		Log.d("dev", "***goLargeImgViewActivity()");
		config.setSelectImgFilePath(imgFilePath);
		config.setImgList(imgList);

		Intent intent = new Intent(activity, ImageLargeViewSelectorActivity.class);
		intent.putExtra("imageMultiSelectMode", false);

		activity.startActivityForResult(intent, 5000);
	}
	
	/**
	 * Returns the bitmap dimensions as text such as "3000 X 2000", or an empty string for a null
	 * path.
	 */
	protected String getImageSizeText(String filePath)
	{
		String sizeTxt = "";
		if(filePath != null)
		{
			File imgFile = new File(filePath);
			int width = ImageUtils.getBitmapOfWidth(filePath);
			int height = ImageUtils.getBitmapOfHeight(filePath);
			
			sizeTxt = width+" X "+height;
		}
		return sizeTxt;
	}
	
	/**
	 * Callable from worker threads: it reads the adapter on the calling thread and posts
	 * notifyDataSetChanged to the UI thread. A NullPointerException raised on the calling thread
	 * is swallowed.
	 */
	public void invalidateGridView()
	{
		try
        {
            if(gridView != null)
            {
            	final ImageColumnAdapter columnAdapter = (ImageColumnAdapter) gridView.getAdapter();
        		activity.runOnUiThread(new Runnable() {
    				@Override
    				public void run() {
    					columnAdapter.notifyDataSetChanged();
    				}
    			});
            }
        }
        catch(NullPointerException e){}		
	}
	
	/**
	 * Null entries are ignored. Example: [selected, null, selected] gives true, and [selected,
	 * unselected] gives false. A null or empty list gives false, so an empty day never counts as
	 * all selected.
	 */
	public boolean isAllSelected(ArrayList<DateImageItem> items)
	{
		if(items != null && items.size() > 0)
		{
			for(DateImageItem item : items)
			{
				if(item != null && !item.isSelected())
				{
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Same posting as invalidateGridView, but without its null check; the grid must already hold
	 * an ImageColumnAdapter.
	 */
	public void notifyDataSetChanged()
	{
		final ImageColumnAdapter columnAdapter = (ImageColumnAdapter) gridView.getAdapter();
		((Activity)context).runOnUiThread(new Runnable()
		{
			public void run()
			{
				columnAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * 이미지 썸네일 화면(그리드 뷰)이 처음 구성되거나, 재구성될 때,
	 * 해당 그리드에 체크박스가 선택되어 있어야 하는 이미지를 결정하는 함수
	 * 해당 이미지들의 isSelected 멤버 변수를 적절하게 변경한다.
	 */
	public void refreshSelecteCheck()
	{
		if(itemList == null) return;
		// selected image manager에 추가되어 있는 모든 이미지는 다 찾아서 라벨링 한다
		for(DateImageItem item : (ArrayList<DateImageItem>) itemList)
		{
			if(item.isDateColumn()){} // DateColumn의 경우
			else
			{
				String imagePath = item.getImageSrcPath();
				// The flag is overwritten both ways, so items removed from the selection elsewhere
				// get unchecked as well as added ones checked.
				item.setIsSelected(selection.isSelected(imagePath));
			}
		}		
	}

	/**
	 * imagePath에 해당하는 이미지를 선택한 이미지 리스트에서 삭제한다.
	 * @param imagePath
	 */
	public void removeImage(String imagePath)
	{
		if(imagePath != null)
		{
			// The item is looked up through the current adapter; a path it does not hold is
			// ignored and the selection stays unchanged.
			DateImageItem item = adapter.getItem(imagePath);
			if(item != null)
			{
				selection.removeImage(imagePath, viewPager, (ImageSelectionContext)context);
				item.setIsSelected(false);
				invalidateGridView();
			}
		}
	}
	
	/**
	 * AddImageThread를 동작 시킨다. 그리드 뷰에서 아이템을 클릭할 때 호출되고,
	 * 클릭된 그리드 뷰 위치 값을 인자로 전달한다.
	 * @param position 클릭된 그리드 뷰 위치
	 */
	public void runImagAddWork(int position)
	{
		// The new thread waits for any previous add thread to finish, so at most one
		// AddImageThread touches the selection at a time, and the UI thread does not block while
		// that thread waits for its confirm dialog.
		final Thread previous = addThread;
		addThread = new AddImageThread(position)
		{
			public void run()
			{
				// An interrupted join is only logged, and this run then proceeds anyway.
				try{ if(previous != null) previous.join(); }catch(InterruptedException e){ e.printStackTrace(); }
				super.run();
			}
		};
		addThread.start();
	}
	
	/**
	 * dateList 인자를 어댑터에 설정한다
	 * @param dateList
	 */
	public void setAdapter(ArrayList<DateImageItem> dateList)
	{
		// itemList is replaced and the flags refreshed before the adapter is built, so the first
		// draw already shows the current selection.
		itemList = dateList;
		refreshSelecteCheck();

		adapter = new ImageColumnAdapter(context, dateList);
		gridView.setAdapter(adapter);
		// 이미지 경로와 아이템 객체 맵핑
    	for(DateImageItem item : dateList)
    	{
    		if(item != null)
    		{
    			if(!item.isDateColumn()){
    				String imgPath =  item.getImageSrcPath();
    				// The map is not cleared here, so entries accumulate across setAdapter calls;
    				// for a duplicate path the later item wins.
    				pathToItem.put(imgPath, item);	
    			}
    			
    		}
    	}
	}
	
	
	/**
	 * AddImageThread가 종료될 때까지 join()으로 기다린 뒤 참조를 해제한다.
	 */
	public void stopImgAddAndRemove()
	{
		// Blocks the caller until the latest add thread ends. Each thread joins its predecessor,
		// so this waits for the whole chain. If that thread is waiting on the confirm dialog, it
		// returns only after a dialog button interrupts it.
		if(addThread != null)
		{
			try
			{
				addThread.join();
			}
			catch(InterruptedException e)
			{
				e.printStackTrace();
			}
			addThread = null;
		}
	}
	private boolean showProgress = true,busy = false;
	protected ProgressListener callback;
	
	protected ArrayList itemList;
	protected ImageColumnAdapter adapter;
	protected ImageFrameManager selection;
	protected ImageLoaderHelper imageInfo;
	/**
	 * Maps source path to DateImageItem for every non-header row given to setAdapter.
	 */
	protected HashMap pathToItem = new HashMap();
	protected GridView gridView;
	private ViewPager viewPager;
	/**
	 * 클릭한 그리드 뷰 아이템의 이미지를 선택한 이미지 목록(ImageFrameManager)에
	 * 추가하거나 삭제하는 쓰레드.
	 */
	class AddImageThread extends Thread
	{
		
		/**
		 * Created, shown and dismissed only through runOnUiThread posts.
		 */
		ProgressDialog progressDialog;
		private int itemPosition;
		
		public AddImageThread(int pos)
		{
			itemPosition = pos;
		}

		public void run()
		{			
			Log.d("ai", "add image");
			// Holding this thread object's monitor is required for the wait() below; wait releases
			// it while the confirm dialog is open.
			synchronized(this)
			{
				final Activity activity = (Activity)context;
				if(showProgress)
				{
					activity.runOnUiThread(new Runnable(){ public void run(){
						progressDialog = ProgressDialog.show(context, null, context.getResources().getString(Strings.sbook2_imgadd_msg));
					}});
				}
				// The position is the tapped grid cell, so it counts date header rows.
				DateImageItem item = (DateImageItem) adapter.getItem(itemPosition);
				String imagePath = null;
				
				boolean firstGridAdd = false;
				
				ArrayList imgItemList = new ArrayList();
				
				// 그리드 뷰 셀이 날짜를 나타내는 예외화면(DateColumn)이 아니라면,
				// 그리드 뷰 셀이 나타내는 이미지의 경로를 가져옴
				// isSelect멤버를 토글하고, 이 멤버에 따라서 선택한 이미지 리스트에 추가하거나 빼거나 한다.
				if(item.isDateColumn()) // Date Column에 해당하는 아이템을 클릭 했을경우,
				{
					String date = item.getDate();
					ArrayList<DateImageItem> dayItems = getItemList(date);
					if(dayItems.size() > 0)
					{
						// 선택되지 않은 이미지가 하나라도 있으면 그 날의 이미지를 모두 추가하고,
						// 모두 선택되어 있으면 모두 해제한다
						firstGridAdd = !isAllSelected(dayItems);
						
						// Example: a day with three images, one selected, gives add mode and
						// queues the two unselected ones; with all three selected it gives remove
						// mode and queues all three.
						for(DateImageItem dayItem : dayItems)
						{
							if(dayItem != null)
							{
								imagePath = dayItem.getImageSrcPath();
								if(imagePath != null)
								{
									boolean isSelected = selection.isSelected(imagePath);
									if(firstGridAdd)
									{
										if(!isSelected)
										{
											// Over-limit images are excluded only when a positive
											// upload limit is configured, while images flagged by
											// isCymk are always excluded; this holds for removal
											// too.
											if(!(dayItem.isOverLimitPixel(config) && config.getUploadLimitResoution() > 0) && !dayItem.isCymk())
												imgItemList.add(dayItem);
										}
									}
									else
									{
										if(isSelected)
										{
											if(!(dayItem.isOverLimitPixel(config) && config.getUploadLimitResoution() > 0) && !dayItem.isCymk())
												imgItemList.add(dayItem);
										}
									}
								}
							}
						}
					}
					else
					{
						// A date with no listed images sets add mode but queues nothing, so the
						// loop below does nothing.
						firstGridAdd = true;
					}
				}
				else // Date Column에 해당하는 아이템이 아니라, 그 날 날짜에 해당하는 이미지 중 하나를 클릭한 경우,
				{
					imagePath = item.getImageSrcPath();
					if(showProgress)
					{
						// With the progress dialog in use, a tapped image with no path closes it
						// and ends the run.
						if(imagePath == null)
						{
							activity.runOnUiThread(new Runnable(){public void run(){
								progressDialog.dismiss();
							}});
							return;
						}
					}
					// A single tap toggles: add mode when the path is not yet selected, remove
					// mode otherwise.
					firstGridAdd = !selection.isSelected(imagePath);
					
					if(!(item.isOverLimitPixel(config) && config.getUploadLimitResoution() > 0))
					{
						if(!item.isCymk()){
							// 썸네일 파일이 없는 SNS 이미지는 제외한다
							if(item.isSnsImage()){
								SnsImageItem snsItem = (SnsImageItem) item;
								// An SNS image without a thumbnail file is left out without any
								// message.
								if(snsItem.snsImageInfo.existThumbnailFile()){
									imgItemList.add(item);
								}
							}else{
								imgItemList.add(item);
							}
						}else{
							activity.runOnUiThread(new Runnable(){ public void run(){
								Toast.makeText(activity, activity.getString(Strings.cymkMassage), Toast.LENGTH_SHORT).show();
							}});
						}
							
					}else{
						activity.runOnUiThread(new Runnable(){ public void run(){
							if(item.isOverLimitPixel(config)){
							String limit = (config.getUploadLimitResoution())+activity.getString(Strings.limitPixelOverImageMessage);
							Toast.makeText(activity, limit, Toast.LENGTH_SHORT).show();
							}
						}});
					}
				}
				
				// Queued items are handled in order; in add mode the loop stops at the first item
				// that finds the selection full, leaving the rest unselected.
				for(Iterator it = imgItemList.iterator(); it.hasNext();)
				{
					DateImageItem imgItem = (DateImageItem) it.next();
					if(imgItem != null)
					{
						imagePath = imgItem.getImageSrcPath();
						if(imagePath == null) continue;
					
						// 추가하는 경우 선택한 이미지 리스트에 넣고, 아니면 리스트에서 뺀다
						if(firstGridAdd)
						{
							if(selection.isMaxSelect())
							{
								activity.runOnUiThread(new Runnable(){ public void run(){
									Toast.makeText(context,"사진이 모두 선택되었습니다. ",Toast.LENGTH_SHORT).show();
								}});
								break;
							}
							// A low-quality image is added directly only after confirm-all was
							// ticked; otherwise each one pauses this thread for the dialog.
							boolean lowQuality = isLowQualityItem(imgItem);
							if(!lowQuality || allChecked)
							{
								String exifOri = null;
								if(imgItem instanceof SnsImageItem){
									SnsImageItem snsImgItem = (SnsImageItem) imgItem;
									exifOri = String.valueOf(snsImgItem.getExifOrientation());
								}
								// The flag is set only when addImage reports success.
								if(selection.addImage(imagePath, lowQuality, viewPager, (ImageSelectionContext)context, exifOri))
								{imgItem.setIsSelected(true);}
							}
							else
							{
								// The progress dialog is closed before the confirm dialog opens
								// and reopened afterwards, so the two never overlap.
								if(showProgress)
								{
									activity.runOnUiThread(new Runnable(){ public void run(){
										if(progressDialog.isShowing())
										{
											progressDialog.dismiss();
										}
									}});
								}
								activity.runOnUiThread(new Runnable(){public void run(){
									showAddConfirmDialog(imgItem, AddImageThread.this);
								}});
								// 확인 다이얼로그에서 interrupt()로 깨울 때까지 대기
								try
								{
									// Returns when a dialog button interrupts this thread; the
									// InterruptedException is the normal wake-up path. Throwing
									// clears the interrupt status, so a later image in the same
									// run can wait again.
									wait();
								}
								catch(InterruptedException e){e.printStackTrace();}
								if(showProgress)
								{
									activity.runOnUiThread(new Runnable(){ public void run(){
										progressDialog = ProgressDialog.show(context, null, context.getResources().getString(Strings.sbook2_imgadd_msg));
									}});
								}
							}
						}
						else
						{
							// Remove mode needs no quality check; the item is unflagged at once.
							selection.removeImage(imagePath, viewPager, (ImageSelectionContext)context);
							imgItem.setIsSelected(false);
						}
					}
				}
				
				if(showProgress)
				{
					activity.runOnUiThread(new Runnable(){ public void run(){
						try{
							progressDialog.dismiss();
						}catch(NullPointerException e){}
					}});
				}
				// The grid refresh runs once, after all selection changes of this run.
				invalidateGridView();
			}
		}
	}
	
	protected AddImageThread addThread;
	
	/**
	 * Per-editor behaviour: how a grid tap changes the selection, and what must finish before
	 * leaving the grid.
	 */
	interface EditorStrategy
	{
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id);
		public void beforeNextButtonEvent(TaskListener callback);
	}
	
	class MultiFancyEditorStrategy implements EditorStrategy
	{
		@Override
		public void beforeNextButtonEvent(final TaskListener callback) 
		{
			// Builds the fancy page structure on the calling thread, sized to the current
			// selection count. It then fills images in the background, and the callback fires on
			// the UI thread.
			final FancyPageEditor editor = (FancyPageEditor) config.getBookControl();
			editor.buildFancyPageEditStructure(selection.getSelectedImageManager().getCount()); 
			new AsyncTask<Void, Void, Void>()
			{
				
				@Override
				protected Void doInBackground(Void... arg0) 
				{
					editor.fillSelectedImage();
					return null;
				}
				@Override
				protected void onPostExecute(Void result) 
				{
					callback.onTaskComplete(null);
				}
			}.execute();
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) 
		{
			Log.d("dev", "fancy onItemClick");
			runImagAddWork(position);
		}
	}
	
	/**
	 * Same tap handling as the default strategy, with nothing to prepare before the next step.
	 */
	class SmartPhotobookEditorStrategy implements EditorStrategy
	{
		@Override
		public void beforeNextButtonEvent(final TaskListener callback) 
		{
			callback.onTaskComplete(null);
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) 
		{
			Log.d("dev", "onItemClick");
			runImagAddWork(position);
		}
	}
	 
	class IdPhotoEditorStrategy implements EditorStrategy
	{
		@Override
		public void beforeNextButtonEvent(final TaskListener callback) 
		{
			// The template editor fills the selected images in the background; the callback
			// follows on the UI thread.
			final TemplateEditor editor = (TemplateEditor) config.getBookControl();
			new AsyncTask<Void, Void, Void>(){
				@Override
				protected Void doInBackground(Void... arg0) {
					editor.fillSelectedImage();
					return null;
				}
				@Override
				protected void onPostExecute(Void result) {
					callback.onTaskComplete(null);
				}
			}.execute();
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) 
		{
			Log.d("dev", "fancy onItemClick");
			runImagAddWork(position);
		}
	}
	
	class PrintEditorStrategy implements EditorStrategy
	{
		/**
		 * One dialog is reused for every tap; it is shown in onPreExecute and dismissed in
		 * onPostExecute.
		 */
		ProgressDialog progressDialog;
		
		public PrintEditorStrategy()
		{
			progressDialog = new ProgressDialog(context);
		}
		@Override
		public void beforeNextButtonEvent(final TaskListener callback) 
		{
			// Copies the print editor's selected images and forwards the copy task's completion
			// result unchanged; progress and start events are ignored.
			ImageCopyTask copy = new ImageCopyTask(config.getPrintEditorControl().getSelectedImageManager().toImgObjList(), config, false, false, context, new TaskListener()
			{
				@Override
				public void onProgressUpdate(int currentProgress, int max, Object result) {}

				@Override
				public void onTaskComplete(Object param) {
					callback.onTaskComplete(param);
				}

				@Override
				public void onTaskStart() {}
			});
			copy.setUseBitmapBuffer(false);
			copy.execute();

		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) 
		{
			// Applies the same toggle rules as AddImageThread in an AsyncTask on the thread pool,
			// but with no low-quality check or confirm dialog. These tasks are not chained by
			// join, so separate taps can run in parallel.
			final Activity activity = (Activity) context;
			new AsyncTask<Void, Void, Void>()
			{
				protected void onPreExecute() 
				{
					progressDialog.setMessage(context.getResources().getString(Strings.sbook2_imgadd_msg));
					progressDialog.show();					
				}

				@Override
				protected Void doInBackground(Void... params) {
					// Runs on a pool thread, so toasts are posted through runOnUiThread and the
					// grid refresh goes through invalidateGridView.
					final DateImageItem item = (DateImageItem) adapter.getItem(position);
					String imagePath = null;
					
					boolean firstGridAdd = false;
					
					ArrayList imgItemList = new ArrayList();
					
					// 그리드 뷰 셀이 날짜를 나타내는 예외화면(DateColumn)이 아니라면,
					// 그리드 뷰 셀이 나타내는 이미지의 경로를 가져옴
					// isSelect멤버를 토글하고, 이 멤버에 따라서 선택한 이미지 리스트에 추가하거나 빼거나 한다.
					if(item.isDateColumn()) // Date Column에 해당하는 아이템을 클릭 했을경우,
					{
						String date = item.getDate();
						ArrayList<DateImageItem> dayItems = getItemList(date);
						if(dayItems.size() > 0)
						{
							firstGridAdd = !isAllSelected(dayItems);
							
							for(DateImageItem dayItem : dayItems)
							{
								if(dayItem != null)
								{
									imagePath = dayItem.getImageSrcPath();
									if(imagePath != null)
									{
										boolean isSelected = selection.isSelected(imagePath);
										if(firstGridAdd)
										{
											if(!isSelected)
											{
												if(!(dayItem.isOverLimitPixel(config) && config.getUploadLimitResoution() > 0) && !dayItem.isCymk())
													imgItemList.add(dayItem);
											}
										}
										else
										{
											if(isSelected)
											{
												if(!(dayItem.isOverLimitPixel(config) && config.getUploadLimitResoution() > 0) && !dayItem.isCymk())
													imgItemList.add(dayItem);
											}
										}
									}
								}
							}
						}
						else
						{
							firstGridAdd = true;
						}
					}
					else // Date Column에 해당하는 아이템이 아니라, 그 날 날짜에 해당하는 이미지 중 하나를 클릭한 경우,
					{
						imagePath = item.getImageSrcPath();
						firstGridAdd = !selection.isSelected(imagePath);
						if(!(item.isOverLimitPixel(config) && config.getUploadLimitResoution() > 0)){
							if(!item.isCymk()){
								// 썸네일 파일이 없는 SNS 이미지는 제외한다
								if(item.isSnsImage()){
									SnsImageItem snsItem = (SnsImageItem) item;
									if(snsItem.snsImageInfo.existThumbnailFile()){
										imgItemList.add(item);
									}
								}else{
									imgItemList.add(item);
								}
							}else{
								activity.runOnUiThread(new Runnable(){ public void run(){
									Toast.makeText(activity, activity.getString(Strings.cymkMassage), Toast.LENGTH_SHORT).show();
								}});
							}
								
						}else{
							activity.runOnUiThread(new Runnable(){ public void run(){
								if(item.isOverLimitPixel(config)){
									String limit = (config.getUploadLimitResoution())+activity.getString(Strings.limitPixelOverImageMessage);
									Toast.makeText(activity, limit, Toast.LENGTH_SHORT).show();
								}
							}});
						}
					}
					
					for(Iterator it = imgItemList.iterator(); it.hasNext();)
					{
						DateImageItem imgItem = (DateImageItem) it.next();
						if(imgItem != null)
						{
							imagePath = imgItem.getImageSrcPath();
							if(imagePath == null) continue;
							if(firstGridAdd)
							{
								if(selection.isMaxSelect())
								{
									activity.runOnUiThread(new Runnable(){ public void run(){
										Toast.makeText(context,"사진이 모두 선택되었습니다. ",Toast.LENGTH_SHORT).show();
									}});
									break;
								}
								String exif = null;
								if(imgItem instanceof SnsImageItem)
									exif = String.valueOf(((SnsImageItem)imgItem).getExifOrientation());
								
								// The low-quality argument is always false here, unlike in
								// AddImageThread.
								if(selection.addImage(imagePath, false, viewPager, (ImageSelectionContext)context, exif))
								{imgItem.setIsSelected(true);}
							}
							else
							{
								selection.removeImage(imagePath, viewPager, (ImageSelectionContext)context);
								imgItem.setIsSelected(false);
							}
						}
					}
					
					invalidateGridView();
					
					return null;
				}
				
				protected void onPostExecute(Void result) 
				{
					// Runs on the UI thread after the pool work ends.
					progressDialog.dismiss();
				};
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	/**
	 * Used for book and calendar editors: taps go through runImagAddWork, and the next button
	 * completes at once with a null result.
	 */
	class DefaultEditorStrategy implements EditorStrategy
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) 
		{
			Log.d("dev", "onItemClick");
			runImagAddWork(position);
		}
		@Override
		public void beforeNextButtonEvent(TaskListener callback) 
		{
			callback.onTaskComplete(null);
		}
	}
}
