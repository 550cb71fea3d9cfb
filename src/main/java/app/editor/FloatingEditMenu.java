/*
 * Wires up the editor's floating action menu. Five buttons share one click listener, which closes
 * the menu and then forwards the tapped button to the editor activity. The constructor picks the
 * listener by isMPOD20Mode. In that mode a tap becomes an EditToolbar action passed to
 * detailEditAction. Otherwise it becomes a Sbook2EditActivity detail mode, set with
 * setCurrentEditMode and applied with changeEditMode.
 */
package app.editor;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.zentalin.ilark.presentation.activities.Sbook2EditActivity;
import com.zentalin.ilark.presentation.activities.EditActivityView;

import app.print.DisplayUtils;

public class FloatingEditMenu {
	
	private Context context;
	private EditActivityView editActivity;
	private FloatingActionMenu floatingMenu;
	protected ViewGroup container;
	private FloatingActionButton imageFrameButton;
	private FloatingActionButton inputTextButton;
	private FloatingActionButton iconButton;
	private FloatingActionButton backgroundButton;
	private FloatingActionButton skinButton;

	public FloatingEditMenu(EditActivityView editActivity,
							Context context, ViewGroup container, FloatingActionMenu floatingMenu,
							FloatingActionButton imageFrameButton, FloatingActionButton inputTextButton,
							FloatingActionButton iconButton, FloatingActionButton backgroundButton,
							FloatingActionButton skinButton){

		this.editActivity = editActivity;
		this.context = context;
		this.floatingMenu = floatingMenu;
		this.container = container;

		this.imageFrameButton = imageFrameButton;
		this.inputTextButton = inputTextButton;
		this.iconButton = iconButton;
		this.backgroundButton = backgroundButton;
		this.skinButton = skinButton;
		
		// Turns off hardware acceleration on the menu view whenever DisplayUtils reports that it
		// should be off.
		if (DisplayUtils.checkHardwareAccelerationOff()) {
			DisplayUtils.hardwareAccelerationOff(this.floatingMenu);
		}
		// The listener is chosen once, here, and later calls never rebind the buttons.
		OnClickListener clickListener = editModeListener;
		if(editActivity.isMPOD20Mode())
			clickListener = detailEditListener ;
		
		// Lets a touch outside the open menu close it.
		if(floatingMenu != null)
			floatingMenu.setClosedOnTouchOutside(true);
		
		// Null buttons are skipped, so a layout may leave any of the five out.
		if(imageFrameButton != null)
			imageFrameButton.setOnClickListener( clickListener );
		
		if(inputTextButton != null)
			inputTextButton.setOnClickListener( clickListener );
		
		if(iconButton != null)
			iconButton.setOnClickListener(clickListener);
		
		if(backgroundButton != null)			
			backgroundButton.setOnClickListener( clickListener );
		
		if(skinButton != null)			
			skinButton.setOnClickListener( clickListener );
		

	}
	
	public void init(){
		
	}
	
	/**
	 * Packed ARGB value that setContainerBackground(true) paints behind the menu. Passing false
	 * restores a transparent background.
	 */
	int overlayColor = 0xb2000000 ;
	
	public void setContainerBackground(boolean show){
		int color = Color.TRANSPARENT;
		
		if(show)
			color = overlayColor;
		
		container.setBackgroundColor(color);
	}
	
	OnClickListener collapseListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			collapse();
		}
	};
	
	/**
	 * Buttons are matched by identity. A view that is none of the five returns before the activity
	 * is touched, although the menu has already been closed.
	 */
	OnClickListener editModeListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			Log.d("dev", "floatBtnOnClick..");
			collapse();
			Sbook2EditActivity.DetailMode mode;

			if(v == imageFrameButton){
				mode = Sbook2EditActivity.DetailMode.DETAIL_IMAGEFRAME;
			}else if(v == inputTextButton){
				mode = Sbook2EditActivity.DetailMode.DETAIL_INPUTTEXT;
			}else if(v== iconButton){
				mode = Sbook2EditActivity.DetailMode.DETAIL_ICON;
			}else if(v== backgroundButton){
				mode = Sbook2EditActivity.DetailMode.DETAIL_BACKGROUND;
			}else if(v == skinButton){
				mode = Sbook2EditActivity.DetailMode.DETAIL_SKIN;
			}else{
				return;
			}
			editActivity.setCurrentEditMode(mode);
			editActivity.changeEditMode();
		}
	};
	/**
	 * Uses the same button mapping as editModeListener, but to toolbar actions. An unknown view
	 * leaves the action null, and nothing is forwarded.
	 */
	OnClickListener detailEditListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.d("dev", "floatBtnOnClick..");
			collapse();
			EditToolbar.ToolbarAction toolbarAction = null;

			if(v == imageFrameButton){
				toolbarAction = EditToolbar.ToolbarAction.IMAGEFRAME;
			}else if(v == inputTextButton){
				toolbarAction = EditToolbar.ToolbarAction.INPUTTEXT;
			}else if(v== iconButton){
				toolbarAction = EditToolbar.ToolbarAction.ICON;
			}else if(v== backgroundButton){
				toolbarAction = EditToolbar.ToolbarAction.BACKGROUND;
			}else if(v == skinButton){
				toolbarAction = EditToolbar.ToolbarAction.SKINCHANGE;
			}
			
			if(toolbarAction != null)
				editActivity.detailEditAction(toolbarAction);
		}
	};

	
	

	/**
	 * Closes the menu with animation.
	 */
	public void collapse() {
		// Needs a non-null floating menu, whereas the constructor tolerates a null one.
		floatingMenu.close(true);
	}


}
