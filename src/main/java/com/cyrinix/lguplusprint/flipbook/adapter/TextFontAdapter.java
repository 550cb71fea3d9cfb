/*
 * Renders a list of font choices, each row showing the same sample string in that font's typeface,
 * with a highlight when its TextFontInfo is marked selected. info.type picks the font source: 0 is
 * a system typeface, 1 loads from this app's fonts/ asset folder, and 2 loads from the assets of
 * the separate package GlobalConst.FONT_PACKAGE. Rows are reused through a ViewHolder in the view
 * tag. listData is the caller's list reference, so changes to it appear after
 * notifyDataSetChanged.
 */
package com.cyrinix.lguplusprint.flipbook.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrinix.lguplusprint.GlobalConst;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.flipbook.item.TextFontInfo;

import java.util.List;

public class TextFontAdapter extends BaseAdapter {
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
        // Returns the position rather than the TextFontInfo, so callers look the entry up in their
        // own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = View.inflate(context, R.layout.line_textfont_one, null);
            viewHolder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        TextFontInfo info = listData.get(position);
        viewHolder.txtName.setText(R.string.font_sample);

        // Both branches set a color so that a recycled row never keeps the previous row's
        // selection highlight.
        if(info.isSelect)
            viewHolder.txtName.setBackgroundColor(0xFF83BBE5);
        else viewHolder.txtName.setBackgroundColor(0xFFFFFFFF);

        // A type outside 0 to 2 sets no typeface, so the row keeps whatever typeface the reused
        // view last had.
        if(info.type == 0) {
            viewHolder.txtName.setTypeface(Typeface.create("System", Typeface.NORMAL));
        }else if(info.type == 1){
            // Here info.path is relative to the fonts/ folder, while in the type 2 branch it is
            // relative to the other package's asset root.
            viewHolder.txtName.setTypeface(Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s", info.path)));
        }else if(info.type == 2){
            try {
                // createPackageContext throws NameNotFoundException when the font package is not
                // installed; the exception is logged and the row keeps its previous typeface.
                AssetManager am = context.createPackageContext(GlobalConst.FONT_PACKAGE, 0).getAssets();
                Typeface tf = Typeface.createFromAsset(am, info.path);
                viewHolder.txtName.setTypeface(tf);
            }catch(PackageManager.NameNotFoundException nex){
                nex.printStackTrace();
            }
        }

        return convertView;
    }

    class ViewHolder {
        TextView txtName;
    }
}
