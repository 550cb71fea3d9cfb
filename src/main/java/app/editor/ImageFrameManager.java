/*
 * Keeps a list of the image frames found on a book editor's pages and sends image add, remove and
 * low-quality checks to a handler picked from the application config and the editor type. The
 * constructor stores the editor and selector, builds the handler and then loads the frames.
 * imgFrameLists, currentFrameIndex and currentPage are shared state. BookFrameHandler fills the
 * current frame, moves the pager to that frame's page, then moves to the first empty frame and
 * tells BookEditor about it through updateTargetFrame. The other handlers leave placement to the
 * editor and only push the new selection count to the UI thread.
 */
package app.editor;

import android.app.Activity;
import android.content.Context;
import android.graphics.RectF;

import androidx.viewpager.widget.ViewPager;

import com.zentalin.ilark.common.editor.GlobalConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import app.editor.adapter.EditorPagerAdapter;
import app.config.BookDocument;
import app.config.ImageElement2;
import app.config.PageTag;
import app.config.SvgElement;
import app.book.BookEditor;
import app.book.ImageSelectionHost;
import app.book.PrintEditor;
import app.book.TimeLineStoryEditor;
import app.layout.RectUtils;
import app.model3.PageModel;
import app.model3.SelectedImage;
import app.selection.ImageSelectionContext;
import app.print.ImageUtils;
import app.print.PrintScaleHelper;

public class ImageFrameManager {
	
	/**
	 * Pairs a frame tag from the page document with the page it was found on, whether an image
	 * fills it and the full path of that image.
	 */
	public class ImageFrame{
		private app.config.ImageFrame frameTag;
		private int pageIdx;
		private boolean addedImage;
		/**
		 * Starts as "" and is reset to "" on removal, so BookFrameHandler.removeImage can call
		 * equals on it without a null check.
		 */
		private String addedFileId = "";
		
		public app.config.ImageFrame getImageFrameTagObj() {
			return frameTag;
		}

		public int getPageIdx() {
			return pageIdx;
		}


		public boolean isAddedImage() {
			return addedImage;
		}

		public void setImageFrameTagObj(app.config.ImageFrame tag) {
			this.frameTag = tag;
		}

		public void setPageIdx(int pageIdx) {
			this.pageIdx = pageIdx;
		}

		public void setAddedImage(boolean addedImage) {
			this.addedImage = addedImage;
		}

		public void setAddedFileId(String addFileId) {
			this.addedFileId = addFileId;
		}

		public String getAddedFileId() {
			return this.addedFileId;
		}
	}
	
	/**
	 * Filled only by loadImageFrames, in page order and then in draw order, so list positions are
	 * what currentFrameIndex points at.
	 */
	public ArrayList<ImageFrame> imgFrameLists = new ArrayList<ImageFrame>();
	/**
	 * Index of the frame the next BookFrameHandler add fills; starts at 0 and changes only in
	 * selectFirstEmptyFrame.
	 */
	private int currentFrameIndex;
	/**
	 * Page index of the current frame, used to move the pager before an add or after a remove.
	 */
	private int currentPage;
	public ImageSelector selectedImageManager;
	protected ImageSelectionHost paperEditor;
	protected Context context;
	protected Activity activity;

	/**
	 * The handler is built before the frames are loaded, and the editor's context is cast to
	 * Activity here, so a context that is not an Activity throws ClassCastException.
	 */
	public ImageFrameManager(ImageSelectionHost paperEditor, 
			ImageSelector selectedImageManager, float scale) {
		super();
		this.paperEditor = paperEditor;
		this.selectedImageManager = selectedImageManager;
		this.scale = scale;
		qualityChecker = paperEditor.getQualityLowChecker();
		context = paperEditor.getContext();
		activity = (Activity) context;
		initImageAddRemoveHandler();
		loadImageFrames();			
	}

	/**
	 * Scans from the start and takes the first non-null frame with no image, e.g. frames [filled,
	 * filled, empty] give index 2. If every frame is filled, index and page keep their old values.
	 */
	private void selectFirstEmptyFrame(){
		int idx = 0;
		for(ImageFrame imgFrame:imgFrameLists){
			if(imgFrame != null){
				if(!imgFrame.isAddedImage()){
					currentFrameIndex  = idx;
					currentPage = imgFrame.getPageIdx();
					this.updateTargetFrame();
					break;
				}
			}
			idx++;
		}
	}
	
	/**
	 * A null current frame makes getImageFrameTagObj throw NullPointerException, and the fallback
	 * then casts paperEditor to BookEditor to read the theme's base frame size.
	 */
	private String getFramePixel(){
		try{
			return getValidePixel(this.getCurrentFrame().getImageFrameTagObj());
		}catch(NullPointerException ne){
			//no current frame: fall back to the theme's base frame size
			return getValidePixel(((BookEditor)paperEditor).mThemeManager.getBaseImageFrameWidth()
					, ((BookEditor)paperEditor).mThemeManager.getBaseImageFrameHeight());
		}		
	}
	/**
	 * Stays null when the config matches none of the editor types in createHandler, and every
	 * public add, remove and quality call then does nothing or returns false.
	 */
	private FrameHandler handler = null;
	private float scale;
	private PrintScaleHelper qualityChecker;
	
	
	/**
	 * The application object is cast to GlobalConfig and the checks run in order, first match
	 * wins. Book and calendar editors get BookFrameHandler unless the editor has smart placement
	 * enabled, which gives SmartFrameHandler.
	 */
	private FrameHandler createHandler(){
		
		GlobalConfig config = (GlobalConfig) context.getApplicationContext();
		FrameHandler bHandler = null;
		boolean isModel2Photobook = false;
		if(config.isBookEditor() || config.isCalendarEditor()){
			if(paperEditor instanceof BookEditor)
				isModel2Photobook = ((BookEditor)paperEditor
						).isEnableSmartPutImage();
			else if(paperEditor instanceof TimeLineStoryEditor)
				isModel2Photobook = ((TimeLineStoryEditor)paperEditor
						).isEnableSmartPutImage();
			if(!isModel2Photobook){
				bHandler = new BookFrameHandler();
				
			}else{
				bHandler = new SmartFrameHandler();
			}
		}else if(config.isMultiFancyEditor() || config.isIDPhotoEditor()){
			bHandler = new DefaultFrameHandler();
		}else if(config.isPrintEditor()){
			bHandler = new PrintFrameHandler();
		}else if(config.isSmartPhotobookEditor()){
			bHandler = new SmartFrameHandler();
		}
		return bHandler;
	}
	
	/**
	 * Adds and removes without tracking frames: the editor decides where the image goes, and only
	 * the selection count is pushed to the UI.
	 */
	abstract class BaseFrameHandler implements FrameHandler{

		@Override
		public boolean addImage(final String fullPath, boolean isCopy,
				final ViewPager pager, final ImageSelectionContext selectionContext, String imageId) {
			// Null paths and a full selection are rejected before the file system is touched; a
			// missing file or a refusal by the editor also gives false.
			if(fullPath == null) return false;
			else if(isMaxSelect()) return false;
			
			File file = new File(fullPath);
			if(file.exists() && paperEditor.addImage(fullPath, isCopy, imageId)){
				// The count is read on the calling thread and captured, so the UI shows the count
				// right after this add.
				final int count = selectedImageManager.getCount();
				if(selectionContext != null) activity.runOnUiThread(new Runnable() {		
					@Override
					public void run() {
						selectionContext.setCurrentSelectCount(count);
						selectionContext.refreshImageLocker();
					}
				});
				return true;
			}
			return false;
		}

		@Override
		public void removeImage(String fullPath, final ViewPager pager,
				final ImageSelectionContext selectionContext){
			paperEditor.removeImage(fullPath);
			final int count = selectedImageManager.getCount();	
			if(selectionContext != null) activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					selectionContext.setCurrentSelectCount(count);
					selectionContext.refreshImageLocker();
				}
			});
		}
		
		@Override
		public boolean isLowQuality(int width, int height) {
			// A checkQualityLow result below 1 counts as low; with no editor the answer is false.
			return (paperEditor!=null&&paperEditor.checkQualityLow(width, height)<1);
		}

		@Override
		public boolean isLowQuality(String fullPath) {
			boolean isLow = false;		
			if(fullPath != null){			
				File file = new File(fullPath);
				// Pixel size is read from the image file itself before the same below-1 test.
				int imageWidth = ImageUtils.getBitmapOfWidth(fullPath);
				int imageHeight = ImageUtils.getBitmapOfHeight(fullPath);
				isLow = paperEditor.checkQualityLow(imageWidth, imageHeight) < 1;
			}
			return isLow;
		}		
	}
	
	/**
	 * Never reports low quality; add and remove are inherited unchanged.
	 */
	class PrintFrameHandler extends BaseFrameHandler{		
		@Override
		public boolean isLowQuality(int width, int height) {
			return false;
		}
		
		@Override
		public boolean isLowQuality(String fullPath) {
			return false;
		}		
	}
	
	/**
	 * Uses every BaseFrameHandler step as it is.
	 */
	class DefaultFrameHandler extends BaseFrameHandler{
		
	}
	
	/**
	 * Runs the same add, remove and quality steps as BaseFrameHandler.
	 */
	class SmartFrameHandler extends BaseFrameHandler{
		
		@Override
		public boolean addImage(String fullPath, boolean isCopy,
				final ViewPager pager, final ImageSelectionContext selectionContext, String imageId) {
			if(fullPath == null) return false;
			else if(isMaxSelect()) return false;
			
			File file = new File(fullPath);
			if(file.exists() && paperEditor.addImage(fullPath, isCopy, imageId)){ 
				final int count = selectedImageManager.getCount();
				if(selectionContext != null) activity.runOnUiThread(new Runnable() {		
					@Override
					public void run() {
						selectionContext.setCurrentSelectCount(count);
						selectionContext.refreshImageLocker();
					}
				});
				return true;
			}
			return false;
		}

		@Override
		public void removeImage(String fullPath, ViewPager pager,
				final ImageSelectionContext selectionContext) {
			paperEditor.removeImage(fullPath);
			final int count = selectedImageManager.getCount();	
			if(selectionContext != null) activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					selectionContext.setCurrentSelectCount(count);
					selectionContext.refreshImageLocker();
				}
			});
		}

		@Override
		public boolean isLowQuality(int width, int height) {
			return (paperEditor!=null&&paperEditor.checkQualityLow(width, height)<1);
		}
		
		@Override
		public boolean isLowQuality(String fullPath) {
			boolean isLow = false;		
			if(fullPath != null){			
				File file = new File(fullPath);
				int imageWidth = ImageUtils.getBitmapOfWidth(fullPath);
				int imageHeight = ImageUtils.getBitmapOfHeight(fullPath);
				isLow = paperEditor.checkQualityLow(imageWidth, imageHeight) < 1;
			}
			return isLow;			
		}
		
	}
	
	
	/**
	 * Puts each added image into the current frame, marks that frame with the image path and then
	 * moves to the first empty frame, so adds fill frames one after another.
	 */
	class BookFrameHandler implements FrameHandler{

		@Override
		public boolean addImage(String fullPath, boolean isCopy,
				final ViewPager pager, final ImageSelectionContext selectionContext, String imageId) {
			
			// The pager is required here, unlike the other handlers, because the pager is moved to
			// the frame's page first. The index check also fails when no frames were loaded, since
			// the size is 0.
			if(pager == null || fullPath == null) return false;
			else if(isMaxSelect()) return false;
			if(currentFrameIndex >= imgFrameLists.size() || currentFrameIndex < 0) return false;
			File file = new File(fullPath);
			if(!file.exists()) return false;	
			boolean isAdd = false;
			
			// When the page changes, movePaperViewPage sleeps 300 ms on this thread before the
			// image is added.
			movePaperViewPage(pager, currentPage);	
			ImageFrame imgFrame = imgFrameLists.get(currentFrameIndex);
			if(imgFrame != null){
				app.config.ImageFrame imgFrametag = imgFrame.getImageFrameTagObj();
				isAdd  = ((BookEditor)paperEditor).addImage(fullPath, isCopy, imgFrametag, imageId);
				if(isAdd){
					imgFrame.setAddedImage(true);
					imgFrame.setAddedFileId(fullPath);
					// After a successful add the next empty frame becomes the target; if none is
					// empty the index stays on the frame just filled.
					selectFirstEmptyFrame();
					final int count = selectedImageManager.getCount();	
					
					if(selectionContext != null) activity.runOnUiThread(new Runnable() {	
									
						@Override
						public void run() {
							selectionContext.setCurrentSelectCount(count);
							// The adapter must be an EditorPagerAdapter. The reload flag is set
							// before notifyDataSetChanged so the pages redraw their images.
							EditorPagerAdapter adapter = (EditorPagerAdapter) pager.getAdapter();
							adapter.setReloadImage(true);
							adapter.notifyDataSetChanged();						
						}
					});
				}
			}					
			
			return isAdd;
		}

		@Override
		public void removeImage(String fullPath, final ViewPager pager,
				final ImageSelectionContext selectionContext) {
			if(fullPath == null) return;
			// Every frame holding this path is cleared, so an image placed in two frames leaves
			// both.
			for(ImageFrame imgFrame : imgFrameLists){
				if(imgFrame != null){
					String id = imgFrame.getAddedFileId();
					if(id.equals(fullPath)){
						imgFrame.setAddedImage(false);
						imgFrame.setAddedFileId("");
						
						app.config.ImageFrame imgFrametag = imgFrame.getImageFrameTagObj();
						((BookEditor)paperEditor).removeImage(imgFrametag);						
					}
				}
			}
			// The first empty frame becomes the target again, which may be a frame just freed.
			selectFirstEmptyFrame();
			
			if(pager!= null) movePaperViewPage(pager,  currentPage);	
			
			final int count = selectedImageManager.getCount();	
			if(selectionContext != null) activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					selectionContext.setCurrentSelectCount(count);
					// The pager may be null on this path, so the adapter refresh is skipped then,
					// while the count is still set.
					if(pager == null) return;
					EditorPagerAdapter adapter = (EditorPagerAdapter) pager.getAdapter();
					adapter.setReloadImage(true);
					adapter.notifyDataSetChanged();					
				}
			});
			
		}
		
		@Override
		public boolean isLowQuality(int width, int height) {
			// Compares the current frame's real size with the given pixel size; missing or
			// unparseable sizes stay 0, and with no current frame or tag the answer is false.
			ImageFrame imgFrame = getCurrentFrame();
			if(imgFrame != null){
				app.config.ImageFrame tag = imgFrame.getImageFrameTagObj();
				if(tag != null){				
					float frameWidth = 0f;
					float frameHeight = 0f;
					String frameWidthStr = tag.getRealWidth();
					String frameHeightStr = tag.getRealHeight();
					try{
						if(frameWidthStr != null) frameWidth = Float.parseFloat(frameWidthStr);
					}catch(NumberFormatException ne){
						ne.printStackTrace();
					}
					try{
						if(frameHeightStr != null) frameHeight = Float.parseFloat(frameHeightStr);
					}catch(NumberFormatException ne){
						ne.printStackTrace();
					}
					
					float iamgeWidth = width;
					float iamgeHeight = height;
					
					return qualityChecker.isQualityLow(frameWidth, frameHeight, iamgeWidth, iamgeHeight);
				}
			}
			return false;
		}
		
		@Override
		public boolean isLowQuality(String fullPath) {
			boolean isLow = false;		
			
			if(fullPath != null){
				ImageFrame imgFrame = getCurrentFrame();
				if(imgFrame != null){
					app.config.ImageFrame tag = imgFrame.getImageFrameTagObj();
					if(tag != null){				
						float frameWidth = 0f;
						float frameHeight = 0f;
						String frameWidthStr = tag.getRealWidth();
						String frameHeightStr = tag.getRealHeight();
						try{
							if(frameWidthStr != null) frameWidth = Float.parseFloat(frameWidthStr);
						}catch(NumberFormatException ne){
							ne.printStackTrace();
						}
						try{
							if(frameHeightStr != null) frameHeight = Float.parseFloat(frameHeightStr);
						}catch(NumberFormatException ne){
							ne.printStackTrace();
						}
						
						// Unlike the int overload, the pixel size comes from the image file.
						File file = new File(fullPath);
						float iamgeWidth = ImageUtils.getBitmapOfWidth(fullPath);
						float iamgeHeight = ImageUtils.getBitmapOfHeight(fullPath);
						
						isLow = qualityChecker.isQualityLow(frameWidth, frameHeight, iamgeWidth, iamgeHeight);
					}
				}
			}
			return isLow;			
		}
	}
	
	interface FrameHandler{
		boolean addImage(String fullPath, boolean isCopy, ViewPager pager,
				ImageSelectionContext selectionContext, String imageId);
		boolean isLowQuality(int width, int height);
		boolean isLowQuality(String fullPath);
		void removeImage(String fullPath, ViewPager pager, ImageSelectionContext selectionContext);
	}
	
	/**
	 * Skips the handler and frame tracking and passes a null image id to the editor.
	 */
	public boolean addImage(String fullPath, boolean isCopy) {
		return paperEditor.addImage(fullPath, isCopy, null);
	}
	
	public int getImageFrameCount(){
		return this.imgFrameLists.size();
	}
	/**
	 * Groups frames by tag id and skips frames with a null tag or empty id, e.g. ids a, a, b give
	 * {a: [f1, f2], b: [f3]}. Each list keeps frame order; the map's key order is not kept.
	 */
	public HashMap<String,ArrayList<ImageFrame>> getImgFrameGroupLists(){
		HashMap<String,ArrayList<ImageFrame>> map 
		= new HashMap<String, ArrayList<ImageFrame>>();
		for(ImageFrame imageFrame:this.imgFrameLists){
			app.config.ImageFrame tag = imageFrame.getImageFrameTagObj();
			if(tag != null){
				String anim =	tag.getId();
				if(anim != null && anim.length()>0){
					boolean isExist = map.containsKey(anim);
					if(!isExist)
						map.put(anim, new ArrayList<ImageFrame>());
					ArrayList<ImageFrame> grouped =	map.get(anim);
					grouped.add(imageFrame);
				}
			}
		}
		return map;
		
	}
	
	public boolean addImage(String fullPath, boolean isCopy, final ViewPager pager,
			ImageSelectionContext selectionContext, String imageId) {
		if(handler != null){
			return handler.addImage(fullPath, isCopy, pager, selectionContext, imageId);
		}
		return false;
	}

	/**
	 * Only a selected image has an entry in the selector, so any other path gives 0.
	 */
	public int getMultipleSelectionCount(String fullPath) {
		//only selected images have a selection count
		if(isSelected(fullPath)){
			SelectedImage app4Image = selectedImageManager.getSelectLists().get(fullPath);
			return app4Image.getMultipleSelectionCount();
		}
		return 0;
	}

	public ImageSelector getSelectedImageManager() {
		return selectedImageManager;
	}

	/**
	 * Empty for PrintEditor; otherwise the current frame's size as "W X H".
	 */
	public String getValidePixel(){
		return paperEditor instanceof PrintEditor ? "" : getFramePixel();		
	}

	/**
	 * Each side goes through qualityChecker.getValidePixel and the two are joined with " X ".
	 */
	public String getValidePixel(float width, float height){
		return qualityChecker.getValidePixel(width) + " X " + qualityChecker.getValidePixel(height);
	}

	/**
	 * A null tag gives ""; missing or unparseable sides become 0 before conversion.
	 */
	public String getValidePixel(app.config.ImageFrame tag){
		if(tag == null) return "";
		float frameWidth = 0f;
		float frameHeight = 0f;
		String frameWidthStr = tag.getRealWidth();
		String frameHeightStr = tag.getRealHeight();
		try{
			if(frameWidthStr != null) frameWidth = Float.parseFloat(frameWidthStr);
		}catch(NumberFormatException ne){
			ne.printStackTrace();
		}
		try{
			if(frameHeightStr != null) frameHeight = Float.parseFloat(frameHeightStr);
		}catch(NumberFormatException ne){
			ne.printStackTrace();
		}
		return qualityChecker.getValidePixel(frameWidth) + " X " + qualityChecker.getValidePixel(frameHeight);
	}


	/**
	 * Replaces the handler from the current config and editor state, so a call after the smart
	 * placement setting changes picks the matching handler.
	 */
	public void initImageAddRemoveHandler(){
		handler = createHandler();
	}
	
	/**
	 * Null for an index out of range, which includes every index when the list is empty.
	 */
	private ImageFrame getCurrentFrame(){
		if(imgFrameLists.size() > currentFrameIndex 
				&& currentFrameIndex > -1)
			return imgFrameLists.get(currentFrameIndex);
		else return null;
	}
	
	/**
	 * Only a BookEditor is told the element id of the current frame. A missing frame or null tag
	 * throws and is swallowed, so the target stays as it was.
	 */
	private void updateTargetFrame(){
		try{
			if(this.paperEditor instanceof BookEditor)
				((BookEditor)this.paperEditor).setTargetImageFrameId(
						imgFrameLists.get(currentFrameIndex).getImageFrameTagObj().getElementId());
		}catch(NullPointerException ne){
			;;
		}catch(ArrayIndexOutOfBoundsException ne){
			;;
		}
	}
	
	
	/**
	 * Puts a zero-size rect at the frame centre, grows it with RectUtils.inflateRect by scale
	 * times 2, and writes the result into the element as strings before attaching it to the frame.
	 * Unparseable frame values count as 0.
	 */
	public void innerfit(ImageElement2 ele, app.config.ImageFrame frame) {
		if(ele == null || frame == null) return;
		String srcWidth = ele.getSrc_width();
		String srcHeight = ele.getSrc_height();
		String frameWidth = frame.getWidth();
		String frameHeight = frame.getHeight();
		String frameX = frame.getX();
		String frameY = frame.getY();
		
		float frameWidthValue = 0f;
		float frameHeightValue = 0f;
		float frameXvalue = 0f;
		float frameYvalue = 0f;
		if(frameWidth != null)
			try {frameWidthValue = Float.parseFloat(frameWidth);
			} catch (NumberFormatException e) {e.printStackTrace();}
		if(frameHeight != null)
			try {frameHeightValue = Float.parseFloat(frameHeight);
			} catch (NumberFormatException e) {e.printStackTrace();}
		if(frameX != null)
			try {frameXvalue = Float.parseFloat(frameX);
			} catch (NumberFormatException e) {e.printStackTrace();}
		if(frameY != null)
			try {frameYvalue = Float.parseFloat(frameY);
			} catch (NumberFormatException e) {e.printStackTrace();}
		if(srcWidth != null)
			try {Float.parseFloat(srcWidth);
			} catch (NumberFormatException e) {e.printStackTrace();}
		if(srcHeight !=  null)
			try {Float.parseFloat(srcHeight);
			} catch (NumberFormatException e) {e.printStackTrace();}
		
		float imgW = frameWidthValue;
		float imgH = frameHeightValue;
				
		// Centre of the frame, e.g. x 10, y 20, width 100, height 60 give (60, 50).
		float moveX = frameXvalue + (imgW/2 - 0);
		float moveY = frameYvalue + (imgH/2 - 0);
		
		// zero-size rect at the frame centre, grown by the scale
		RectF centerRect = new RectF();
		centerRect.left = moveX;
		centerRect.top= moveY;
		centerRect.right = moveX+ 0;
		centerRect.bottom = moveY+0;
		
		float divider = 2.f;
		float inflateScale = scale*divider;
		
		RectF inflatedRect = RectUtils.inflateRect(centerRect, inflateScale);
		
		float fitWidth = inflatedRect.width();
		float fitHeight = inflatedRect.height();
		float left = inflatedRect.left;
		float top = inflatedRect.top; 
		
		ele.setX(String.valueOf(left));
		ele.setY(String.valueOf(top));
		ele.setWidth(String.valueOf(fitWidth));
		ele.setHeight(String.valueOf(fitHeight));  
		
		frame.setImage(ele);
	}

	/**
	 * Delegates to the chosen handler; false when there is none.
	 */
	public boolean isLowQuality(int width, int height) {
		if(handler != null)
			return handler.isLowQuality(width, height);
		else return false;
	}

	public boolean isLowQuality(String fullPath) {
		if(handler != null)
			return handler.isLowQuality(fullPath);
		else return false;
	}

	/**
	 * Only a BookEditor has frames. For each page model, the first PageTag's draw tags are scanned
	 * and each ImageFrame element adds one entry with its page index. The list is not cleared
	 * first, so each call appends.
	 */
	public void loadImageFrames(){
		if(this.paperEditor instanceof BookEditor){
		ArrayList<PageModel> pageModels = ((BookEditor)paperEditor).getAllEditDataStructres();
		if(pageModels == null) return;
		int pageIdx = 0;
		for(PageModel model : pageModels){
			if(model != null){
				ImageFrame frame = new ImageFrame();
				BookDocument edStrcutre = model.getEditStructure();
				if(edStrcutre != null){
					ArrayList<PageTag> pageTags = edStrcutre.getBook().getPageTags();
					if(pageTags != null){
						if(pageTags.size() > 0){
							ArrayList<SvgElement> elements = pageTags.get(0).getDrawTags();
							if(elements != null){
								for(SvgElement svgEl : elements){
									if(svgEl != null){
										if(svgEl instanceof app.config.ImageFrame){
											frame = new ImageFrame();
											frame.setImageFrameTagObj((app.config.ImageFrame)svgEl);
											frame.setPageIdx(pageIdx);
											this.imgFrameLists.add(frame);
										}
									}
								}
							}
						}
					}
				}
			}
			// Runs for null models too, so pageIdx always matches the model's position and the
			// pager item.
			pageIdx++;
		}
		// Points the editor at frame 0, the starting index, whether or not that frame already
		// holds an image.
		if(this.imgFrameLists.size() > 0){
			this.updateTargetFrame();
		}
	}
	
	}
	
	/**
	 * True once the count reaches the maximum, e.g. count 5 with max 5.
	 */
	public boolean isMaxSelect() {
		int count = selectedImageManager.getCount();
		int max = selectedImageManager.getMaxCount();		
		return count>=max;
	}

	public boolean isSelected(String fullPath) {		
		return selectedImageManager.isSelected(fullPath);
	}

	public void movePaperViewPage(final ViewPager pager, final int page) {
		// Compares the pager with currentPage, not with page. If this is called on the UI thread,
		// runOnUiThread switches the page at once and the sleep then blocks that thread.
		if(pager.getCurrentItem() != currentPage){
			try{
				if(context instanceof Activity)	
					((Activity)context).runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							pager.setCurrentItem(page, true);
						}
					});				
			}catch(ArrayIndexOutOfBoundsException ae){
				ae.printStackTrace();
			}
			// give the pager time to switch pages
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}		
		}
	}

	/**
	 * Does nothing when no handler was created.
	 */
	public void removeImage(String fullPath, ViewPager pager, ImageSelectionContext selectionContext) {
		if(handler != null) handler.removeImage(fullPath, pager, selectionContext);		
	}

	/**
	 * A missing selector, selection map or entry for the path leaves everything unchanged.
	 */
	public void setMultipleSelectionCount(String fullPath, int multipleCount) {
		SelectedImage app4Image = selectedImageManager==null? null :
				selectedImageManager.getSelectLists() == null? null:
				selectedImageManager.getSelectLists().get(fullPath);
		if(app4Image != null) 
			app4Image.setMultipleSelectionCount(multipleCount);
		
	}
	 
}
