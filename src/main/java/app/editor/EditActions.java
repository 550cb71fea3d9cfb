/*
 * Routes editor commands for the current selection to the editor activity, the book editor and the
 * bottom menu. Every collaborator is held through a weak reference, so a getter returns null once
 * that object is gone or was never set, and most actions then do nothing. The static converters
 * unwrap the shared BookEditor.currentSelectElement into a RenderElement or its image-frame or
 * text-frame tag. The remove actions use those converters to decide what to delete. Picking an
 * image first records the target frame on the book editor, then launches a selector activity.
 */
package app.editor;

import android.app.Activity;
import android.content.Intent;

import com.zentalin.ilark.presentation.activities.EditActivityView;
import com.zentalin.ilark.presentation.imageselector.views.SingleAlbumSelectorActivity;

import java.lang.ref.WeakReference;

import app.book.BookEditor;
import app.config.ImageElement2;
import app.config.ImageFrame;
import app.config.SvgElement;
import app.config.TextFrameTag;
import app.element.RenderElement;
import app.element.ViewElement;
import app.print.NumberUtils;

public class EditActions {

	public static final String INTENT_KEY_SELECT_FRAME = "FRAME_ELEMENT";
	public static final String INTENT_KEY_SELECT_FRAME_W = "IMG_FRAME_W";
	public static final String INTENT_KEY_SELECT_FRAME_H = "IMG_FRAME_H";

	/**
	 * Weak references keep this helper from holding the activity and its collaborators in memory.
	 */
	private WeakReference<Activity> activityRef;
	private WeakReference<EditMenuController> bottomMenuRef;
	private WeakReference<EditActivityView> editActivityRef;
	

	private WeakReference<BookEditor> bookControlRef;
	private WeakReference<ImageSelector> imageManagerRef;
	
	// Stores the element currently selected in the editor.
	public static void setCurrentSelectElement(ViewElement element){
		BookEditor.currentSelectElement = element;
	}
	/**
	 * Null arguments leave the matching references unset. A non-null activity must also implement
	 * EditActivityView, because it is cast without a check and any other activity throws
	 * ClassCastException here. The image selector is fetched from the book editor once, at
	 * construction.
	 */
	public EditActions(Activity activity, BookEditor bookControl){
		
		if(activity != null) {
			activityRef = new WeakReference<Activity>(activity);
			editActivityRef = new WeakReference<EditActivityView>((EditActivityView)activity);
		}
		
		if(bookControl != null){
			bookControlRef = new WeakReference<BookEditor>(bookControl);
			imageManagerRef = new WeakReference<ImageSelector>(bookControl.getSelectedImageManager());
		}
	}
	private Activity getActivity() {
		if(activityRef != null) {
			return activityRef.get();
		}
		return null;
	}

	private EditActivityView getEditActivity() {
		if(editActivityRef != null) {
			return editActivityRef.get();
		}
		return null;
	}
	
	private EditMenuController getBottomMenu() {
		if(bottomMenuRef != null) {
			return bottomMenuRef.get();
		}
		return null;
	}


	
	/**
	 * Returns true when the element has the no-remove flag set and the book editor has object
	 * control enabled. Each remove action treats true as a refusal and returns false. A live book
	 * editor is required.
	 */
	private boolean isRemovable(SvgElement svgElement){
		return svgElement.isNoRemove() && getBookControl().isEnableObejctControl();
	}

	/**
	 * Returns the tag object of a RenderElement selection. Returns null for a null argument or any
	 * other kind of ViewElement.
	 */
	public static SvgElement bookRendererImpl2DrawTagObj(ViewElement rendererImpl){
		SvgElement drawObj = null;
		try{
			if(rendererImpl != null && rendererImpl instanceof RenderElement){
				drawObj = ((RenderElement)rendererImpl).getTagObj();
			}
		}catch(ClassCastException e){
			e.printStackTrace();
		}
		return drawObj;
	}
	public static RenderElement bookRendererImpl2FrameRendererImpl(ViewElement rendererImpl){
		RenderElement imageFrameRendererImpl = null;
		try{
			if(rendererImpl != null && rendererImpl instanceof RenderElement){
				imageFrameRendererImpl = (RenderElement)rendererImpl;
			}
		}catch(ClassCastException e){
			e.printStackTrace();
		}
		return imageFrameRendererImpl;

	}
	/**
	 * Returns the selection's tag only when that tag is an ImageFrame. A missing tag, another tag
	 * type or a non-RenderElement gives null, so callers test the result instead of casting.
	 */
	public static ImageFrame bookRendererImpl2ImageFrameTagObj(ViewElement rendererImpl){
		ImageFrame imageFrame = null;
		try{
			if(rendererImpl != null && rendererImpl instanceof RenderElement){
				SvgElement svgElement = ((RenderElement)rendererImpl).getTagObj();
				if(svgElement != null && svgElement instanceof ImageFrame)
					imageFrame = (ImageFrame)svgElement;
			}
		}catch(ClassCastException e){
			e.printStackTrace();
		}
		return imageFrame;
	}

	public static TextFrameTag bookRendererImpl2TextFrameTagObj(ViewElement rendererImpl){
		TextFrameTag textFrame = null;
		try{
			if(rendererImpl != null && rendererImpl instanceof RenderElement){
				SvgElement svgElement = ((RenderElement)rendererImpl).getTagObj();
				if(svgElement != null && svgElement instanceof TextFrameTag )
					textFrame = (TextFrameTag)svgElement;
			}
		}catch(ClassCastException e){
			e.printStackTrace();
		}
		return textFrame;
	}
	public BookEditor getBookControl() {
		if(bookControlRef != null) {
			return bookControlRef.get();
		}
		return null;
	}


	public void invalidateView() {
		EditActivityView editActivity = getEditActivity();
		if(editActivity != null) {
			editActivity.invalidatePreview();
		}
	}

	/**
	 * Returns false only when the selected element is protected according to isRemovable.
	 * Otherwise it asks the activity to delete the selection. Any exception, for example from a
	 * null selection or a cleared activity, is swallowed, and true is still returned.
	 */
	public boolean removeIcon(){
		try{
			SvgElement svgElement = BookEditor.currentSelectElement.getDrawElement();
	
			if(svgElement != null && isRemovable(svgElement)){
				return false;
			}
	
			getEditActivity().removeElement();
		}catch(Exception e){

		}
		return true;
	}
	
	/**
	 * Does nothing unless the book editor is alive and the selection's tag is an ImageFrame. If
	 * the frame holds an image with a file name, that image is detached and removed from the book
	 * editor by name. A user-custom frame is also removed as an element. The preview redraws only
	 * if one of these steps ran, so an empty built-in frame causes no redraw.
	 */
	public boolean removeImageMultipleEvent(){
		BookEditor bookControl = getBookControl();
		if(bookControl != null ){
			ImageFrame imageFrame = bookRendererImpl2ImageFrameTagObj(BookEditor.currentSelectElement);
			if(imageFrame != null ){
				if(isRemovable(imageFrame)){
					return false;
				}
				boolean needReDraw = false;
				ImageElement2 image = imageFrame.getImage();

				if(image != null){
					String imageId = image.getFileName();

					if(imageId != null){
						imageFrame.setImage(null);
						bookControl.removeImageMultiple(imageId);
						needReDraw = true;
					}

				}
				if(imageFrame.isUserCustom()){
					bookControl.removeElement();
					needReDraw = true;
				}
				if(needReDraw)
					invalidateView();
			}
		}
		return true;
	}
	
	public boolean removeText(){
		EditActivityView editActivity = getEditActivity();
		TextFrameTag textFrameTag = bookRendererImpl2TextFrameTagObj(BookEditor.currentSelectElement);
		if(textFrameTag != null){
			if(isRemovable(textFrameTag)){
				return false;
			}
			// A user-custom text frame is deleted entirely. Any other frame keeps its place and
			// only has its text cleared through RichTextPanel.
			if(textFrameTag.isUserCustom()){
				editActivity.removeElement();
			}else{
				RichTextPanel.removeText(textFrameTag);
			}
			invalidateView();
		}
		return true;
	}

	
	/**
	 * Passing null clears the reference, after which the menu methods do nothing.
	 */
	public void setBottomMenuControl(EditMenuController bottomMenuControl) {
		if(bottomMenuControl != null) {
			this.bottomMenuRef = new WeakReference<EditMenuController>(bottomMenuControl);
		}else {
			this.bottomMenuRef = null;
		}
	}
	
	public void setObjectControlMode(boolean b) {
		EditActivityView editActivity = getEditActivity();
		if(editActivity != null) {
			editActivity.setObjectControlMode(b);
		}
	}
	
	public void showBottomEditMenu(EditMenuController.EditMode mode){
		EditMenuController bottomMenu = getBottomMenu();
		if(bottomMenu != null) {
			bottomMenu.showEditBottom(mode);
		}
	}
	
	public void showEditBottom(EditMenuController.EditMode mode){
		EditActivityView editActivity = getEditActivity();
		if(editActivity != null) {
			editActivity.showEditBottom(mode);
		}
	}

	/**
	 * Hiding means switching the menu back to DEFAULT mode.
	 */
	public void unshowBottomEditMenu() {
		EditMenuController bottomMenu = getBottomMenu();
		if(bottomMenu != null) {
			bottomMenu.showEditBottom(EditMenuController.EditMode.DEFAULT);
		}
	}
	

	
	public void changeImageEvent(){
        RenderElement frameImpl = EditActions.bookRendererImpl2FrameRendererImpl(BookEditor.currentSelectElement);
		if(frameImpl != null)
			addImageEvent(frameImpl);
	}
	
	/**
	 * Only ImageFrame tags launch the selector. The frame is stored on the book editor as the
	 * selected image frame before the selector starts. The frame's real width and height strings
	 * are parsed to floats and sent as extras, and the selector is started with request code 1.
	 */
	public void addImageEvent(RenderElement imageFrameRendererImpl) { 
		Activity activity = getActivity();
		BookEditor bookControl = getBookControl();
		if(activity != null && bookControl != null){
			Intent intent = new Intent(activity, SingleAlbumSelectorActivity.class );

			SvgElement svgElement = imageFrameRendererImpl.getTagObj();

			if(svgElement instanceof ImageFrame ){
				ImageFrame imageFrame = (ImageFrame)svgElement;
				bookControl.setmSelectImageFrame(imageFrame);

				if(imageFrame != null){
					float w = NumberUtils.stringToFloat(imageFrame.getRealWidth());
					float h = NumberUtils.stringToFloat(imageFrame.getRealHeight());

					intent.putExtra(INTENT_KEY_SELECT_FRAME_W, w);
					intent.putExtra(INTENT_KEY_SELECT_FRAME_H, h);

					activity.startActivityForResult(intent, 1);
				}

			}
		}
	}
	
}
