/*
 * Binds a grid of dated image entries. Some entries are date header cells; the others are
 * thumbnails with badges for selection count, low print quality and an over-limit resolution.
 * Quality and resolution checks run on a small fixed thread pool, and each posts
 * notifyDataSetChanged to the main looper, so the next bind reads the stored result. Thumbnails
 * load through ImageLoaderHelper from a local path. SNS images whose thumbnail file is missing are
 * downloaded first. cleanup shuts the pool down so it takes no further checks.
 */
package app.editor.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentalin.ilark.common.editor.GlobalConfig;

import app.model3.DateImageItem;
import app.model3.ApiResponse;
import app.model3.SnsImageItem;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.resources.ViewIds;
import app.resources.Layout;

import app.book.ImageSelectionHost;

import app.editor.TaskListener;

import app.print.ImageLoaderHelper;

public class ImageColumnAdapter extends BaseAdapter {
    /**
     * The caller's list, kept by reference; getCount assumes it is not null.
     */
    private final ArrayList items;
    private final Context context;
    /**
     * Uses at most four threads, fewer on devices with fewer cores: eight cores give 4, two cores
     * give 2.
     */
    private final ExecutorService executor;
    /**
     * Background checks post their refresh through this handler, because notifyDataSetChanged must
     * run on the UI thread.
     */
    private final Handler mainHandler;
    private final ImageLoaderHelper imageLoader;
    private final ImageSelectionHost editorControl;
    private final boolean printEditor;
    private final GlobalConfig config;

    public ImageColumnAdapter(Context context, ArrayList<DateImageItem> items) {
        this.context = context;
        this.items = items;
        // The application context must be a GlobalConfig. The editor control and the print-editor
        // flag are read once here, while config is kept so the upload limit is read again on each
        // bind.
        config  = ((GlobalConfig)context.getApplicationContext());
        this.editorControl = config.getEditorControl();
        this.printEditor = config.isPrintEditor();
        this.imageLoader = new ImageLoaderHelper(context);

        this.executor = Executors.newFixedThreadPool(
                Math.min(4, Runtime.getRuntime().availableProcessors())
        );
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Linear, case-insensitive search on the source path that skips null entries; the first match
     * wins and null means no match.
     */
    public DateImageItem getItem(String uri) {
        DateImageItem item;
        for (int i = 0; i <this.items.size(); i++) {
            item = (DateImageItem) items.get(i);

            if(item != null) {
                if(uri.equalsIgnoreCase(item.getImageSrcPath())) {
                    return item;
                }
            }
        }
        return  null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final DateImageItem item = (DateImageItem) items.get(position);
        ViewHolder holder;

        // The view holder caches lookups per row view, so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(Layout.sbook2_column_image, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // For a null entry, the view is returned without rebinding.
        if (item == null) return convertView;

        // ===== 날짜 컬럼 =====
        if (item.isDateColumn()) {
            bindDateColumn(holder, item);
            return convertView;
        }
        // ===== 이미지 컬럼 =====
        bindImageColumn(holder, item);
        return convertView;
    }

    /**
     * Every image widget and badge is hidden because a recycled view may come from an image cell.
     */
    private void bindDateColumn(ViewHolder holder, DateImageItem item) {
        holder.thumbnail.setVisibility(View.INVISIBLE);
        holder.selectCheck.setVisibility(View.INVISIBLE);
        holder.dateContainer.setVisibility(View.VISIBLE);

        holder.year.setText(item.getYear());
        holder.monthDay.setText(item.getMm() + "." + item.getDd());

        holder.qualityLowBadge.setVisibility(View.INVISIBLE);
        holder.multipleSelectionLabel.setVisibility(View.INVISIBLE);
        holder.progress.setVisibility(View.GONE);
        holder.limitOverAlert.setVisibility(View.INVISIBLE);
    }

    /**
     * The spinner starts hidden; the SNS download callback may show it again while fetching.
     */
    private void bindImageColumn(final ViewHolder holder, final DateImageItem item) {
        holder.dateContainer.setVisibility(View.INVISIBLE);
        holder.thumbnail.setVisibility(View.VISIBLE);
        holder.progress.setVisibility(View.GONE);
        holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);

        loadThumbnail(holder, item);
        bindSelectBadge(holder, item);
        bindQualityBadge(holder, item);
        bindOverLimitBadge(holder, item);
    }

    private void loadThumbnail(final ViewHolder holder, final DateImageItem item) {
        final String imageSrcPath = item.getImageSrcPath();

        if (item.isSnsImage()) {
            SnsImageItem snsImageItem = (SnsImageItem) item;
            // When the SNS thumbnail file is missing, it is downloaded first: the start callback
            // swaps the thumbnail for the spinner, and result code 0 restores it and displays the
            // file. Any other code leaves the spinner showing.
            if (!snsImageItem.snsImageInfo.existThumbnailFile()) {
                snsImageItem.snsImageInfo.asyncDownloadThumbnail(new TaskListener() {

                    @Override
                    public void onTaskStart() {
                        holder.thumbnail.setVisibility(View.INVISIBLE);
                        holder.progress.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onTaskComplete(Object result) {
                        ApiResponse response = (ApiResponse) result;

                        if (response.getResultCode() == 0) {
                            holder.thumbnail.setVisibility(View.VISIBLE);
                            holder.progress.setVisibility(View.GONE);
                            imageLoader.displayImage("file://" + imageSrcPath, holder.thumbnail, imageLoader.getOptionsRGB565());
                        }
                    }

                    @Override
                    public void onProgressUpdate(int progressCnt, int totCnt, Object param) {

                    }
                });
            } else {
                imageLoader.displayImage( "file://" + imageSrcPath, holder.thumbnail, imageLoader.getOptionsRGB565());
            }
        } else {
            // A null path for a local image leaves the thumbnail as it was.
            if (imageSrcPath == null) return;
            imageLoader.displayImage( "file://" + imageSrcPath, holder.thumbnail, imageLoader.getOptionsRGB565());
        }
    }

    private void bindSelectBadge(ViewHolder holder, DateImageItem item) {
        if (item.isSelected()) {
            holder.selectCheck.setVisibility(View.VISIBLE);
            // The count is how many times this path is selected. The number label appears only
            // above one, so an image used three times shows "3".
            int selCnt = editorControl.getSelectImageCount(item.getImageSrcPath());
            if (selCnt > 1) {
                holder.multipleSelectionLabel.setVisibility(View.VISIBLE);
                holder.multipleSelectionLabel.setText(String.valueOf(selCnt));
            } else {
                holder.multipleSelectionLabel.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.selectCheck.setVisibility(View.INVISIBLE);
            holder.multipleSelectionLabel.setVisibility(View.INVISIBLE);
        }
    }

    private void bindQualityBadge(ViewHolder holder, DateImageItem item) {
        // Outside the print editor, this method does not touch the quality badge.
        if (!printEditor) return;

        // Once checked, the badge follows the stored result. Until then it stays hidden while a
        // background check runs, and its refresh rebinds the row.
        if (item.isCheckedQualityLow()) {
            holder.qualityLowBadge.setVisibility(item.isLowQualityCache() ? View.VISIBLE : View.INVISIBLE);
        } else {
            holder.qualityLowBadge.setVisibility(View.INVISIBLE);
            checkQualityLowAsync(item);
        }
    }

    private void bindOverLimitBadge(ViewHolder holder, DateImageItem item) {
        int overLimit = config.getUploadLimitResoution();
        // A limit of zero or less disables the resolution badge entirely.
        if (overLimit <= 0) {
            holder.limitOverAlert.setVisibility(View.INVISIBLE);
            return;
        }

        boolean checked = item.isCheckedOverLimitPixel();
        if (checked) {
            // Checked items show the badge according to isOverLimitPixel; unchecked ones queue a
            // background check and stay hidden meanwhile.
            holder.limitOverAlert.setVisibility(item.isOverLimitPixel(config) ? View.VISIBLE : View.INVISIBLE);
        } else {
            holder.limitOverAlert.setVisibility(View.INVISIBLE);
            checkOverLimitPixelAsync(item);
        }
    }

    private void checkQualityLowAsync(DateImageItem item) {
        if (!printEditor || item == null || item.isDateColumn()) return;
        executor.execute(() -> checkQualityLow(item));
    }

    private void checkQualityLow(DateImageItem item) {
        if (!item.isCheckedQualityLow()) {
            // A count below 1 marks the image as low quality; for example, a result of 0 makes the
            // badge visible after the refresh. The outer guard skips items an earlier task already
            // checked.
            int cnt = editorControl.checkQualityLow(item.getImgW(), item.getImgH());
            item.setLowQualityCache(cnt < 1);
            // The refresh re-runs getView on the main thread, where bindQualityBadge reads the
            // stored flag.
            mainHandler.post(this::notifyDataSetChanged);
        }
    }

    private void checkOverLimitPixelAsync(DateImageItem item) {
        if ( item == null || item.isDateColumn()) return;
        executor.execute(() -> checkOverLimitPixel(item));
    }

    private void checkOverLimitPixel(DateImageItem item) {
        if (!item.isCheckedOverLimitPixel()) {
            // The return value is not used here; the redraw that follows reads the result again
            // through bindOverLimitBadge.
            item.isOverLimitPixel(config);
            mainHandler.post(this::notifyDataSetChanged);
        }
    }

    public void cleanup() {
        // shutdown lets queued checks finish but rejects new submissions.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
    }

    private static class ViewHolder {
        RelativeLayout thumbContainer, dateContainer, selectCheck;
        FrameLayout limitOverAlert;
        TextView multipleSelectionLabel, year, monthDay;
        ImageView thumbnail, qualityLowBadge;
        ProgressBar progress;

        public ViewHolder(View view) {
            this.thumbContainer = view.findViewById(ViewIds.thumbNailContainer);
            this.dateContainer = view.findViewById(ViewIds.dateContainer);
            this.selectCheck = view.findViewById(ViewIds.selectCheck);
            this.multipleSelectionLabel = view.findViewById(ViewIds.multipleSelectionLabel);
            this.thumbnail = view.findViewById(ViewIds.thumbnailView);
            this.year = view.findViewById(ViewIds.year);
            this.monthDay = view.findViewById(ViewIds.month_day);
            this.progress = view.findViewById(ViewIds.progress);
            this.qualityLowBadge = view.findViewById(ViewIds.qualityLowView);
            this.limitOverAlert = view.findViewById(ViewIds.limitOverAlretContainer);
        }
    }

    /**
     * Returns the live list, not a copy, so changes made through it reach this adapter.
     */
    public ArrayList<DateImageItem> getItemList() {
        return items;
    }
}
