/*
 * Shows a dimmed dialog with a five-column grid of 45 fixed hex colours and a cancel button. The
 * adapter binds each cell from the colors array and marks the cell at selectedIndex with a check.
 * Tapping a cell moves the check, records the index and calls selectColor, which converts the
 * chosen hex string to red, green and blue, passes them to the ColorSelectListener and dismisses.
 * setSelectColor preselects a palette entry and should be called before the grid binds so the
 * check appears.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.print.ColorUtils;
import app.resources.Layout;
import app.resources.Styles;
import app.resources.ViewIds;

public class ColorPickerDialog extends Dialog {

    private RecyclerView colorGridView;
    private View cancelButton;

    /**
     * Nine rows of five entries, read row by row by the five-column grid: position 6 is row 1,
     * column 1 (counting from 0), which is #EAA041.
     */
    private String[] colors = new String[]{
            "#f6c5be", "#E66550", "#CC3A21", "#AC2B16", "#822111",
            "#ffe6c7", "#FFBC6B", "#EAA041", "#CF8933", "#A46A21",
            "#fef1d1", "#FCDA82", "#F2C960", "#D5AE49", "#AA8831",
            "#b9e4d0", "#44B984", "#149260", "#0B804B", "#076239",
            "#c6f3de", "#68DFA9", "#3DC789", "#2A9C68", "#1A764D",
            "#C9DAF8", "#6D9EEB", "#3C78D8", "#285BAC", "#1C4587",
            "#E4D7F5", "#B694E8", "#8E63CE", "#653E98", "#41236E",
            "#fcdee8", "#F7A7C0", "#E07798", "#B65775", "#83334C",
            "#FFFFFF", "#CCCCCC", "#999999", "#434343", "#000000"
    };

    private String selectedColorHex = "";
    ColorSelectListener colorSelectListener;
    /**
     * -1 means nothing selected; selectColor then dismisses without calling the listener.
     */
    int selectedIndex = -1;
    /**
     * Holder currently showing the check, kept so a tap can hide it before marking the new cell
     * and only one check shows.
     */
    ColorViewHolder selectedHolder = null;

    /**
     * Runs from onCreate after setContentView, since the grid and cancel button must exist by
     * then; cancel dismisses without notifying the listener.
     */
    private void initViews() {

        this.cancelButton = findViewById(ViewIds.no);
        this.colorGridView = findViewById(ViewIds.colorGridView);

        GridLayoutManager gm = new GridLayoutManager(getContext(), 5);
        this.colorGridView.setLayoutManager(gm);
        ColorAdapter adapter = new ColorAdapter();
        this.colorGridView.setAdapter(adapter);

        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);
        setContentView(Layout.colorpickdialog);
        getWindow().getAttributes().windowAnimations = Styles.CustomDialogAnimation;
        initViews();
    }

    public void selectColor() {

        if(this.colorSelectListener != null) {
            if(this.selectedIndex > -1) {
                int[] rgb = ColorUtils.stringToRGB(this.colors[this.selectedIndex]);
                this.colorSelectListener.onSelectColor(rgb[0], rgb[1], rgb[2]);
            }
        }

        dismiss();

    }

    public void setColorSelectListener(ColorSelectListener listener) {
        this.colorSelectListener = listener;
    }

    /**
     * Matches case-insensitively against the palette and stops at the first hit; a null or
     * unmatched colour leaves the previous selection unchanged.
     */
    public void setSelectColor(String color) {
        if(color == null) return;
        int i = 0;
        for(String c : this.colors) {
            if(c.equalsIgnoreCase(color)) {
                this.selectedIndex = i;
                break;
            }
            i++;
        }
    }

    /**
     * Needs at least three components; ColorUtils.toString turns them into a string that is then
     * matched against the palette like any hex value.
     */
    public void setSelectColor(int[] rgb) {
        if(rgb != null && rgb.length > 2) {
            setSelectColor(ColorUtils.toString(rgb));
        }
    }

    /**
     * ------------------------------------------------------------------------------
     * viewHolder
     */
    public static final class ColorViewHolder extends RecyclerView.ViewHolder {

        private ImageView colorView;

        private ImageView selectCheck;

        private String color = "";

        public ColorViewHolder(View parent) {
            super(parent);

            this.colorView = parent.findViewById(ViewIds.colorView);
            this.selectCheck = parent.findViewById(ViewIds.selectCheck);

        }

        public ImageView getColorView() {
            return this.colorView;
        }

        public ImageView getSelectCheck() { return this.selectCheck; }

        /**
         * Only shows the check; the adapter clears the previous holder itself.
         */
        public void select() {
            this.showSelectCheck(true);
        }



        /**
         * Keeps the hex string and paints the cell background from the components
         * ColorUtils.stringToRGB returns for it.
         */
        public void setColor(String color) {
            this.color = color;
            final int[] rgb =  ColorUtils.stringToRGB(color);
            int r = rgb[0];
            int g = rgb[1];
            int b = rgb[2];
            this.colorView.setBackgroundColor(Color.rgb(r,g,b));

        }

        public void showSelectCheck(boolean show) {
            this.selectCheck.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public class ColorAdapter extends RecyclerView.Adapter<ColorViewHolder> {

        @Override
        public ColorViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(Layout.mpod3_colorpicker_column, viewGroup, false);
            return new ColorViewHolder(view);
        }

        @Override
        public void onViewRecycled(final ColorViewHolder holder) {
            super.onViewRecycled(holder);
        }

        @Override
        public int getItemCount() {
            return colors.length;
        }

        /**
         * Every bind sets the check's visibility, because a recycled holder may still show it from
         * another position.
         */
        @Override
        public void onBindViewHolder(final ColorViewHolder holder, int position) {
            holder.setColor(colors[position]);
            boolean selected = position == selectedIndex;
            holder.showSelectCheck(selected);
            if(selected) selectedHolder = holder;

            // The tap clears the old check, marks this holder, stores the position and reports at
            // once; there is no separate confirm step.
            holder.getColorView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(selectedHolder != null) {
                        selectedHolder.showSelectCheck(false);
                        selectedHolder = null;
                    }
                    holder.select();
                    selectedHolder = holder;
                    selectedIndex = position;
                    selectColor();

                }
            });
        }
    }

    /**
     * Uses the platform Material dialog theme without an action bar, unlike the translucent theme
     * of the other dialogs in this package.
     */
    public ColorPickerDialog(Context context) {
        super(context, android.R.style.Theme_Material_Dialog_NoActionBar);
    }
}
