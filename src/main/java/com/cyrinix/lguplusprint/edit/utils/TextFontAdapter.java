/*
 * Lists fonts from a list of TextFontInfo, drawing the same sample string in each font and
 * highlighting entries whose isSelect is set. The typeface source depends on type: 0 is a system
 * font, 1 is a file under fonts/ in this app's assets, and 2 is an asset of the separate package
 * CommonUtils.FONT_PACKAGE. The adapter only reads isSelect and leaves changing the selection to
 * the caller.
 */
package com.cyrinix.lguplusprint.edit.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.motu.CommonUtils;
import com.cyrinix.lguplusprint.R;

import java.util.List;

public class TextFontAdapter extends BaseAdapter {
	
	//launching context
    private Context context;
    
    List<TextFontInfo> listData;
    
    public TextFontAdapter(Context context, List<TextFontInfo> listData){
    	this.context = context;
    	this.listData = listData;
    }
    
	@Override
	public int getCount() {
		return listData.size();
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
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.line_textfont_one, null);
			holder.txtName = (TextView)convertView.findViewById(R.id.txt_name);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}		
		
		TextFontInfo fontInfo = listData.get(position);
		holder.txtName.setText(R.string.font_sample1);
		// Both branches set a color, so a reused row never keeps another font's highlight.
		if(fontInfo.isSelect){
			holder.txtName.setBackgroundColor(0xff83bbe5);
		}else{
			holder.txtName.setBackgroundColor(0x00000000);
		}
		// Any other type value leaves the typeface the recycled row already had.
		if(fontInfo.type == 0){
			holder.txtName.setTypeface(Typeface.create("System", Typeface.NORMAL));
		}else if (fontInfo.type == 1){
			Typeface typeface = Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s", fontInfo.path)); 
			holder.txtName.setTypeface(typeface);
		}else if(fontInfo.type == 2){
			Context fontPackageContext;
			try {
				// Type 2 paths are used without the fonts/ prefix; if that package is not
				// installed, the row keeps its previous typeface.
				fontPackageContext = context.createPackageContext(CommonUtils.FONT_PACKAGE, 0);
				Typeface typeface = Typeface.createFromAsset(fontPackageContext.getAssets(), fontInfo.path);
				holder.txtName.setTypeface(typeface);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}			 	
		}
		
		return convertView;
	}
	
	class ViewHolder{
		TextView txtName;
	}
}
