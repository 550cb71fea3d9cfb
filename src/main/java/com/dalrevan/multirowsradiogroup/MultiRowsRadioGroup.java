package com.dalrevan.multirowsradiogroup;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;

/**
 * Android RadioButton can only exclusive in one RadioGroup's child
 * <p>
 * This class can be used to makes RadioButton exclusive,
 * use exclude check in all RadioButtons in all child and children of child in this Layout
 */
public class MultiRowsRadioGroup extends RadioGroup{
	
	/**
	 * Set only while super.check runs. Checking one button fires the listeners of others, which
	 * call check again, and this flag stops that loop.
	 */
	private boolean checking = false;
	
	public MultiRowsRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MultiRowsRadioGroup(Context context) {
		super(context);
		init();
	}
	
	
	private void init(){
		//because RadioGroup support nested RadioGroup,
		//so this class support exclusive all RadioButton in children and children of children, with OnHierarchyChange Checking
		
		this.setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
			public void onChildViewRemoved(View parent, View child) {
				// Only direct children of this group are handled. Changes inside nested groups are
				// not tracked here.
				if(parent != MultiRowsRadioGroup.this) return;
				
				if(child instanceof ViewGroup){
					ArrayList<RadioButton> radioButtons = getRadioButtonFromGroup((ViewGroup) child);
					for(RadioButton radioButton : radioButtons){
						//clear listener
						radioButton.setOnCheckedChangeListener(null);
					}
				}
			}

			public void onChildViewAdded(View parent, final View child) {
				if(parent != MultiRowsRadioGroup.this) return;
				
				if(child instanceof ViewGroup){
					ArrayList<RadioButton> radioButtons = getRadioButtonFromGroup((ViewGroup) child);
					for(final RadioButton radioButton : radioButtons){
						//set ID for radioButton
						int oldId = radioButton.getId();
						// check(int) works by id, so a button without one gets one. Below API 17
						// generateViewId is unavailable, and the identity hash is used instead.
						if(oldId == View.NO_ID){
							int newId;
							if(Build.VERSION.SDK_INT >= 17){
								newId = generateViewId();
							}else{
								newId = radioButton.hashCode();
							}
							radioButton.setId(newId);
						}
						
						//check if check
						if(radioButton.isChecked()) {
							//MultiRowsRadioGroup.check(int) will stop check, while checking==true
							MultiRowsRadioGroup.this.check(radioButton.getId());
						}
						
						//set checkedListener
						radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								// Uncheck events are ignored. The uncheck caused by super.check
								// needs no further handling.
								if(isChecked) {
									//remove listener while checking, to avoid call loop
									radioButton.setOnCheckedChangeListener(null); 
									
									//MultiRowsRadioGroup.check(int) will stop check, while checking==true
									MultiRowsRadioGroup.this.check(buttonView.getId());
									
									//set back listener
									radioButton.setOnCheckedChangeListener(this); 
								}
							}
						});
					}
				}
			}
	    });
		
	}
	
	public void check(int id) {
	    //don't check id twice
	    if(checking) return;
	    checking = true;
	    super.check(id);
	    checking = false;
	}
	
	private ArrayList<RadioButton> getRadioButtonFromGroup(ViewGroup group){
		if(group == null) return new ArrayList<RadioButton>();
		ArrayList<RadioButton> list = new ArrayList<RadioButton>();
		getRadioButtonFromGroup(group, list);
		return list;
	}
	
	/**
	 * Depth-first, in child order. A RadioButton is collected but never searched for children.
	 */
	private void getRadioButtonFromGroup(ViewGroup group, ArrayList<RadioButton> list){
		int childs = group.getChildCount();
		for(int i=0; i<childs; i++){
			View view = group.getChildAt(i);
			if(view instanceof RadioButton){
				list.add((RadioButton) view);
			}else if(view instanceof ViewGroup){
				getRadioButtonFromGroup((ViewGroup) view, list);
			}
		}
	}
	
}
