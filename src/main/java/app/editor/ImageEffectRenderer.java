/*
 * Prepares and draws one image frame's photo for the effect editing screen. The constructor loads
 * the overlay icons and then calls init. init reads the frame and image geometry, decodes a
 * sampled bitmap and applies the stored effect presets to an editable copy. It then applies the
 * saved rotation and flip and computes the fit scale and centering offset. runDraw paints that
 * edited copy scaled to fit and centered, with auto-retouch and filter badges at its top-left
 * corner. fitRenderer must be called whenever the view size changes, and removeBitmap and
 * removeIcon hand bitmaps back to BitmapPool.
 */
package app.editor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.widget.Toast;

import app.config.ImageElement2;
import app.config.ImageFrame;
import app.book.BookEditor;
import app.belrarel.ResourceStorage;
import app.print.ImageUtils;
import app.print.NumberUtils;
import app.print.RotateUtil;
import app.resources.Dimen;
import app.resources.DrawableIds;
import bitmapcache.BitmapPool;
import bitmapcache.BitmapFileDecoder;

import java.util.ArrayList;
import java.util.Iterator;

import photo.effect.EffectProcessor;

public class ImageEffectRenderer{

	private RotateUtil imageUtil;

	private BookEditor bookControl;

	private Activity activity;
	private RectF imageRect;
	private RectF imageDestRect;
	private RectF frameRect;
	/**
	 * Keeps the decoded sample unchanged, while effects and rotations go into editedBitmap.
	 */
	private Bitmap sourceBitmap;
	private ImageElement2 frameImage;

	/**
	 * Reset to the full bounds of editedBitmap after every rotation, so the whole edited image is
	 * drawn.
	 */
	private Rect srcRect;

	private Paint paint;
	private float scale;
	private ImageFrame imageFrame;
	private float viewWidth;
	private float viewHeight;
	private int srcWidth = 0;
	private int srcHeight = 0;
	private String rotateFlip = "none";
	private int rotation;
	private float opacity = 1.0f;
	private float onePtPx;
	private boolean flip = false;
	private float translateX;
	private float translateY;
	private ResourceStorage resourceLoader;

	private final float iconPadding = 5;
	private float filterIconWidth;
	private float filterIconHeight;
	private float autoRetouchIconWidth;
	private float autoRetouchIconHeight;

	/**
	 * Holds both icon bitmaps so that removeIcon can return them to the pool.
	 */
	private ArrayList iconList = new ArrayList<Bitmap>();
	private Bitmap autoRetouchIcon;
	private Bitmap filterIcon;
	private RectF autoRetouchIconDestRect;
	private RectF filterIconDestRect;

    private Rect filterIconSrcRect;
    private Rect autoRetouchIconSrcRect;

	private boolean drawAutoRetouchIcon;
	private boolean drawFilterIcon;
	private boolean showUi = true;
	private Paint iconPaint;
	private Bitmap editedBitmap;
	private EffectProcessor effectFilter;
	private int[] effectPresets;
	private int autoRetouchValue;
	/**
	 * Expects a non-null activity and book editor and decodable icon resources, because their
	 * members are used directly. init runs last, so a frame without an image finishes the activity
	 * during construction.
	 */
	public ImageEffectRenderer(Activity activity, BookEditor bookControl,
			ImageFrame imageFrame, float width, float height) {
		super();
		this.activity = activity;
		this.bookControl = bookControl;
		this.imageFrame = imageFrame;
		this.viewWidth = width;
		this.viewHeight = height;
		this.paint = new Paint();
		this.onePtPx = bookControl.getmOnePtPx();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		resourceLoader = ResourceStorage.getInstance(activity);
		imageUtil = new RotateUtil();
		filterIconWidth = activity.getResources().getDimensionPixelSize(Dimen.sbook2_effectactivity_filter_on_icon_width);
		filterIconHeight = activity.getResources().getDimensionPixelSize(Dimen.sbook2_effectactivity_filter_on_icon_height);
		
		autoRetouchIconWidth = activity.getResources().getDimensionPixelSize(Dimen.sbook2_effectactivity_autoretouch_on_icon_width);
		autoRetouchIconHeight = activity.getResources().getDimensionPixelSize(Dimen.sbook2_effectactivity_autoretouch_on_icon_height);
		autoRetouchIcon = BitmapFileDecoder.decodeResource(activity.getResources(), DrawableIds.icon_autoretouch_on);
		filterIcon = BitmapFileDecoder.decodeResource(activity.getResources(), DrawableIds.icon_filter_on);
		
		iconList.add(autoRetouchIcon);
		iconList.add(filterIcon);
		
		filterIconSrcRect = new Rect(0, 0, filterIcon.getWidth(), filterIcon.getHeight());
        autoRetouchIconSrcRect = new Rect(0, 0, autoRetouchIcon.getWidth(), autoRetouchIcon.getHeight());
		
		filterIconDestRect = new RectF();
		autoRetouchIconDestRect = new RectF();
		iconPaint = new Paint();
		iconPaint.setAntiAlias(true);
		init();
	}

	/**
	 * Picks the smaller of the width and height ratios so the whole image fits. For example, a
	 * 1000x800 view and a 500x200 image give ratios 2 and 4, so scale is 2. Icon rectangles are
	 * divided by scale because runDraw scales the canvas, so the 5-pixel padding becomes 2.5 image
	 * units and the icons keep their pixel size on screen. Skipped until init has built frameRect
	 * and the view size is nonzero.
	 */
	private void updateScaleAndIcons() {
		if (frameRect != null && viewWidth != 0 && viewHeight != 0) {
			float sw = viewWidth / imageRect.width();
			float sh = viewHeight / imageRect.height();
			this.scale = sw > sh ? sh : sw;

			float padding = iconPadding / scale;
			
			autoRetouchIconDestRect.left = padding;
			autoRetouchIconDestRect.top = padding;
			autoRetouchIconDestRect.right = padding + autoRetouchIconWidth / scale;
			autoRetouchIconDestRect.bottom = padding + autoRetouchIconHeight / scale;
			
			float filterIconLeft = autoRetouchIconDestRect.right + padding;
			filterIconDestRect.left = filterIconLeft;
			filterIconDestRect.top = padding;
			filterIconDestRect.right = filterIconLeft + filterIconWidth / scale;
			filterIconDestRect.bottom = padding + filterIconHeight / scale;
		}
	}


    public void fitRenderer(int viewWidth, int viewHeight) {
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		updateScaleAndIcons();
		setTransLate();
	}
    
    /**
     * Returns a new rotated copy of the source bitmap without effects, and the caller owns it.
     */
    public Bitmap getImage(){
    	Bitmap bmp = rotate(sourceBitmap );

    	return bmp;
    }

	public void init() {

		boolean error = false;
		float x,y, width , height;

		// The do-while(false) block lets break jump past the remaining setup straight to the error
		// handling below.
		do{

			if(imageFrame != null){

				x = NumberUtils.stringToFloat(imageFrame.getX());
				y = NumberUtils.stringToFloat(imageFrame.getY());
				width = NumberUtils.stringToFloat(imageFrame.getWidth());
				height = NumberUtils.stringToFloat(imageFrame.getHeight());

				frameRect = new RectF();
				frameRect.left = x ;
				frameRect.top = y ;
				frameRect.right = x + width;
				frameRect.bottom = y + height;


				frameImage = imageFrame.getImage();
				
				// A missing image, or an empty or null file name, counts as an error.
				if(frameImage == null || "".equalsIgnoreCase(frameImage.getFileName()) || frameImage.getFileName() == null){
					error = true;
					break;
				}
				
				// Must run before the bitmap copy below, because it builds the effectFilter that
				// is applied to that copy.
				loadEffectFilterOption();
				
				
				x = NumberUtils.stringToFloat(frameImage.getX());
				y = NumberUtils.stringToFloat(frameImage.getY());
				width = NumberUtils.stringToFloat(frameImage.getWidth());
				height = NumberUtils.stringToFloat(frameImage.getHeight());
				srcWidth = NumberUtils.stringToInt(frameImage.getSrc_width());
				srcHeight = NumberUtils.stringToInt(frameImage.getSrc_height());

				imageRect = new RectF();
				imageDestRect = new RectF();

				opacity = frameImage.getEditOpacity();
				paint.setAlpha(ImageElement2.opacityToAlpha(opacity));

				imageRect.left = x ;
				imageRect.top = y ;
				imageRect.right = x + width;
				imageRect.bottom = y + height;

				// The destination is the image size anchored at the origin, and the translate in
				// runDraw positions it.
				imageDestRect.left = 0 ;
				imageDestRect.top = 0 ;
				imageDestRect.right = width;
				imageDestRect.bottom = height;

				String imageFilePath = resourceLoader.getLocalResFilePath(frameImage);

				

				// When no local path resolves, both bitmaps stay null and runDraw draws nothing.
				if(imageFilePath != null){
					Bitmap sampleBitmap = ImageUtils.getSampleSizeBitmap(imageFilePath, 500);
					this.sourceBitmap = sampleBitmap;
					this.editedBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
					if(effectPresets != null){
						effectFilter.bitmap2EffectColor(editedBitmap);
					}
				}



				this.srcRect = new Rect();


				String value = frameImage.getRotate_flip();
				if (value != null) {
					this.rotateFlip = value;
					this.rotation = RotateUtil.getRotate(rotateFlip);
					this.flip = RotateUtil.isFlip(rotateFlip);
				}
				rotate();

				updateScaleAndIcons();
				setTransLate();
			}

		}while(false);


		// Shows a long toast and closes the hosting activity.
		if(error ){
			Toast.makeText(activity, "사진틀에 이미지가 없습니다. ", Toast.LENGTH_LONG).show();
			activity.finish();
		}

	}

	public void loadEffectFilterOption() {
			
			if(frameImage != null){
				
				// Cloned so that writing slot 1 below leaves the frame's own preset array
				// unchanged.
				effectPresets = frameImage.getEditPresetsVariable().clone();
				
				autoRetouchValue = frameImage.getEditAutoRetouch();
				
				// slot 1 holds the auto-retouch flag, slot 2 the selected filter
				effectPresets[1] = autoRetouchValue;   
				
				setDrawAutoRetouchIcon(autoRetouchValue == 1);
				setDrawFilterIcon(effectPresets[2] != 0);
					
				effectFilter = new EffectProcessor(effectPresets);
			}
	}
	
	public void removeBitmap(){
		if(editedBitmap != null)
			BitmapPool.putBitmap(editedBitmap);
	}
	
	public void removeIcon(){
		
		if(iconList.size() > 0){
			Iterator<Bitmap> iterator = iconList.iterator();
			while(iterator.hasNext()){
				Bitmap bitmap = iterator.next();
				if(bitmap != null)
					BitmapPool.putBitmap(bitmap);
			}
		}
	}
	
	/**
	 * Works on a copy of image, and returns that intermediate copy to BitmapPool when a rotation
	 * or flip replaces it. Returns null when image or rotateFlip is null. srcRect is reset to
	 * editedBitmap's bounds, not to the returned bitmap's.
	 */
	public Bitmap rotate(Bitmap image) {
		Log.i("dev", "roatate  " + rotation + " /  flip : " + flip);
		Bitmap newbitmap = null;
		
		if( rotateFlip == null || image == null){
			return newbitmap;
		}
		
		newbitmap = image.copy(image.getConfig(), true);
		
		
		if (rotation != 0 || flip) {
			Bitmap rotatedBitmap = ImageUtils.imgRotate(newbitmap, rotation , flip);
			
			if(newbitmap != null)
				BitmapPool.putBitmap(newbitmap);
			
			newbitmap = rotatedBitmap;	
		}
		
		
		srcRect.set(0, 0, editedBitmap.getWidth(), editedBitmap.getHeight());
		
		
		return newbitmap;
	}

	/**
	 * The two saves pair with the two restores. The outer one scales to fit and the inner one
	 * shifts by the centering offset, so the image and icons are placed in image units relative to
	 * the image's top-left corner.
	 */
	public void runDraw(Canvas canvas) {
		if(canvas != null && editedBitmap != null ){
			canvas.save();
			canvas.scale(scale, scale);
			canvas.save();
			canvas.translate(translateX, translateY);
			
			canvas.drawBitmap(editedBitmap, srcRect, imageDestRect, paint);
			// Turning showUi off hides the badges while the image itself still draws.
			if(showUi){
				if(drawAutoRetouchIcon)
					canvas.drawBitmap(autoRetouchIcon, autoRetouchIconSrcRect, autoRetouchIconDestRect, iconPaint);
				if(drawFilterIcon)
					canvas.drawBitmap(filterIcon, filterIconSrcRect, filterIconDestRect, iconPaint);
			}
			canvas.restore();
			canvas.restore();

		}
	}

	
	public void setDrawAutoRetouchIcon(boolean drawAutoRetouchIcon) {
		this.drawAutoRetouchIcon = drawAutoRetouchIcon;
	}

	public void setDrawFilterIcon(boolean drawFilterIcon) {
		this.drawFilterIcon = drawFilterIcon;
	}
	
	public void setOpacity(float opacity) {
		this.opacity = opacity;
		paint.setAlpha(ImageElement2.opacityToAlpha(opacity));
	}

	public void setShowUi(boolean showUi) {
		this.showUi = showUi;
	}
	
	/**
	 * Centers the image using view sizes divided by scale. For example, a 1000x800 view at scale 2
	 * with a 500x200 image gives translateX 250-250=0 and translateY 200-100=100, which is 200
	 * pixels of top margin after scaling. Needs scale from updateScaleAndIcons first.
	 */
	public void setTransLate() {
		if(viewWidth != 0 && viewHeight != 0){
			translateX = (viewWidth / scale / 2 - imageDestRect.width() / 2);
			translateY = (viewHeight / scale / 2 - imageDestRect.height() / 2);
		}
	}

	/**
	 * Applies the stored rotation and flip to editedBitmap, creating it from sourceBitmap if
	 * needed. Calling it again turns the already rotated image a further time.
	 */
	public void rotate() {
		Log.i("dev", "roatate  " + rotation + " /  flip : " + flip);

		if( rotateFlip == null || sourceBitmap == null ){
			return ;
		}
		
		if(editedBitmap == null)
			editedBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
		
		if (rotation != 0 || flip) {
			editedBitmap = ImageUtils.imgRotate(editedBitmap, rotation , flip);;
		}
		
		
		srcRect.set(0, 0, editedBitmap.getWidth(), editedBitmap.getHeight());
	}

	/**
	 * Applies the given rotation and flip on top of editedBitmap's current orientation, so
	 * repeated calls accumulate. The stored rotation and flip fields are left unchanged.
	 */
	public void rotate(int rotation, boolean isFlip) {
		Log.i("dev", "angle  " + rotation + " /  flip : " + isFlip);
		
		if( rotateFlip == null || sourceBitmap == null){
			return;
		}
		
		if(editedBitmap == null)
			editedBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
		
		editedBitmap = ImageUtils.imgRotate(editedBitmap, rotation , isFlip);;
		srcRect.set(0, 0, editedBitmap.getWidth(), editedBitmap.getHeight());
	}

}
