/*
 * A PopupWindow subclass built in one of two ways. The first wraps a null content view at
 * wrap-content size. The second wraps a given view and is also focusable. Both paths set an empty
 * BitmapDrawable background and allow outside touches. The two show methods take a flag that
 * selects between the default animation (-1) and none (0). Instance returns whatever the static
 * MyPopUp field holds, or null.
 */
package com.cyrinix.lguplusprint.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class MyPopUpWindow extends PopupWindow {
	
	private final Context mCntx;
	private int type ;
	public static final int TYPE_BOBOLIST = 0;
	public static final int TYPE_SHARE = 1;
	public static final int TYPE_COMPANY = 2 ;
	public static final int TYPE_CLOUD_MEDIA = 3 ;
	public static final int TYPE_FLOWER_NUM = 4 ;
	public static final int TYPE_FLOWER_COUNT = 5 ;
	public static final int TYPE_FEEDBACK = 6 ;
	public static final int TYPE_SERCH = 7;
	public static MyPopUpWindow MyPopUp;
	public MyPopUpWindow(Context _context, int _Type) {

		super(_context);
		mCntx = _context;
		setView(_Type) ;
		
		setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setTouchable(true);
		setOutsideTouchable(true);
		
		// An empty BitmapDrawable background is what lets outside touches dismiss the popup.
		setBackgroundDrawable(new BitmapDrawable());
		
	}

	
	public MyPopUpWindow(Context _context, View _view, final int _Type) {

		super(_view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mCntx = _context;
		
		setEvent(_Type);
	}

	private void setEvent(int _Type) {
		setTouchable(true);
		// Only this constructor makes the popup focusable, so only this variant receives key
		// events such as back.
		setFocusable(true);
		setOutsideTouchable(true);
	
		setBackgroundDrawable(new BitmapDrawable());
		
		
	}


	private void setView(int _Type) {
		
		View view = null ;
		
		setContentView(view);		
	}
	
	// -1 selects the platform's default popup animation
	public void showAsDropDown(View anchor, int xoff, int yoff, boolean _bAnimation)
	{
		// A popup that is already showing is left where it is, and the new offsets are ignored.
		if(isShowing())
			return;
		
		try {
			super.showAsDropDown(anchor, xoff, yoff);
			// 0 turns animation off.
			setAnimationStyle(_bAnimation ? -1 : 0);
		}
		catch (Exception e) { }
	}
	
	public void showAtLocation(View parent, int gravity, int x, int y, boolean _bAnimation)
	{
		// Unlike showAsDropDown, there is no isShowing check and no exception catch here.
		super.showAtLocation(parent, gravity, x, y);
		setAnimationStyle(_bAnimation ? -1 : 0);
	}

	@Override
	public void update(View anchor, int xoff, int yoff,
			int width, int height) {
		super.update(anchor, xoff, yoff, width, height);
	
	}
	
	public static MyPopUpWindow Instance() 
	{
		if(MyPopUp == null)
			return null;
		
		return MyPopUp;
	}
	
}
