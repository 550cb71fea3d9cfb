/*
 * Fills a list or grid with one thumbnail per text background. The count comes from
 * GlobalConst.TEXTBACK_COLOR_CNT, and each row loads the asset images/ground/ground_<position>.png
 * into a RoundedImageView sized from the cell width given to the constructor. Rows are reused
 * through a ViewHolder kept in the view tag, so the size is set only when a row is first inflated.
 */
package com.cyrinix.lguplusprint.flipbook.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.cyrinix.lguplusprint.GlobalConst;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.filtercamera.utils.RoundedImageView;

import java.io.IOException;
import java.io.InputStream;

public class TextBackAdapter extends BaseAdapter {
    private Context context;
    /**
     * Cell width in pixels: each thumbnail is this wide and a third as tall, so 300 gives 300×100.
     */
    int IMAGE_CELL = 0;

    class ViewHolder {
        RoundedImageView img_thumb;
    }

    public TextBackAdapter(Context context, int img_cell){
        this.context = context;
        this.IMAGE_CELL = img_cell;
    }

    @Override
    public int getCount() {
        return GlobalConst.TEXTBACK_COLOR_CNT.length;
    }

    @Override
    public Object getItem(int position) {
        // Item and id are both just the position, so callers get no data object back.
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

            convertView = View.inflate(context, R.layout.line_textback_one, null);
            viewHolder.img_thumb = (RoundedImageView) convertView.findViewById(R.id.img_thumb);
            convertView.setTag(viewHolder);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)viewHolder.img_thumb.getLayoutParams();
            params.width = IMAGE_CELL;
            params.height = IMAGE_CELL / 3;
            viewHolder.img_thumb.setLayoutParams(params);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Drawable draw = null;
        // Position maps directly to the asset file number, so the assets must cover every position
        // up to getCount(); position 3 reads images/ground/ground_3.png.
        String strImagePath = String.format("images/ground/ground_%d.png", position);
        try {
            InputStream ims = context.getAssets().open(strImagePath);
            draw = Drawable.createFromStream(ims, null);
            ims.close();
        }catch(IOException ex) {
            ex.printStackTrace();
        }

        // If the asset could not be read, draw is still null and the background is cleared, so a
        // recycled row does not keep the previous row's image.
        viewHolder.img_thumb.setBackground(draw);
        return convertView;
    }

}
