/*
 * Shows the current print editor's print items in a grid and lets the user start saving them. The
 * shared GlobalConfig, read from the application context in onCreate, supplies the items and
 * whether any item has a print date. The upload button leads through one or two confirmation
 * dialogs before runPreviewFileBuilder starts a PreviewBuilderTask. nextActivity clears the
 * temporary folder in the background, then opens the web browser screen on the cart page and
 * resets the shared config.
 */
package com.zentalin.ilark.presentation.activities.printseditor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.cartsave.UploadCartImagesTask;
import app.editor.TaskListener;
import app.model3.PrintSpec;
import app.belrarel.ResourceStorage;
import app.print.DisplayUtils;
import app.print.ImageLoaderHelper;
import app.printtask.PreviewBuilderTask;
import app.resources.Dimen;
import app.resources.Layout;
import app.resources.Strings;
import app.resources.ViewIds;

import com.zentalin.ilark.common.editor.GlobalConfig;
import com.zentalin.ilark.presentation.components.printseditor.PrintRenderView;
import com.zentalin.ilark.presentation.webbrowser.views.WebBrowserActivity;

import bitmapcache.BitmapPool;

import java.util.ArrayList;

public class PrintsUploadActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private Button startUploadButton;

    private GlobalConfig globalConfig;
    private PrintListAdapter listAdapter;
    private GridView gridView;

    private UploadCartImagesTask uploadTask;
    private ProgressDialog progressDialog;
    private PreviewBuilderTask previewTask;
    /**
     * Holds the current orientation. It is set in onCreate and refreshed in
     * onConfigurationChanged, and it decides whether the status bar is hidden.
     */
    private boolean portraitMode = false;
    /**
     * Stays false when no print editor control exists, because onCreate catches the resulting
     * NullPointerException. In that case the print date alert is skipped.
     */
    private boolean hasPrintDate;
    private AlertDialog.Builder saveConfirmBuilder;
    private AlertDialog.Builder printDateAlertBuilder;

    /**
     * When the config holds no print editor control, no adapter is set and the grid stays empty.
     */
    private void initGridAdapter() {
        if (globalConfig.getPrintEditorControl() != null) {
            listAdapter = new PrintListAdapter(this, gridView, this.globalConfig.getPrintEditorControl().getChildEditorStructures());
            gridView.setAdapter(listAdapter);
        }
    }

    /**
     * Adapter over the print editor's child structures. Each cell shows a rendered preview plus
     * text labels for fitting, border, paper finish, retouch, print type and count.
     */
    public class PrintListAdapter extends BaseAdapter {
        private Context context;
        private ArrayList items;
        private ImageLoaderHelper imageLoader;

        public PrintListAdapter(Context context, GridView view, ArrayList<PrintSpec> printsEditorControls) {
            this.context = context;
            items = printsEditorControls;
            imageLoader = new ImageLoaderHelper(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int index) {
            return items.get(index);
        }

        @Override
        public long getItemId(int i) {
            // The id is simply the item's position in the list.
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            PrintSpec printSpec = ((PrintSpec) items.get(position));

            // A recycled cell is reused as is and only its contents are rewritten below, so every
            // label must be set on every call. A new cell is inflated without a parent, and the
            // layout's root must be a LinearLayout for the cast to succeed.
            if (view == null) {
                final LayoutInflater layoutinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = (LinearLayout) layoutinflater.inflate(Layout.gridcolumn_imagelist, null);
            } else {
                view = (LinearLayout) view;
            }

            PrintRenderView imageView = (PrintRenderView) view.findViewById(ViewIds.imageView);

            TextView typeView = (TextView) view.findViewById(ViewIds.label_print_type);
            TextView borderView = (TextView) view.findViewById(ViewIds.label_tv_border);
            TextView paperView = (TextView) view.findViewById(ViewIds.label_paper_type);
            TextView retouchView = (TextView) view.findViewById(ViewIds.label_retouch);
            TextView countView = (TextView) view.findViewById(ViewIds.label_page_count);

            TextView printSpecView = (TextView) view.findViewById(ViewIds.printSpec);
            String type = ((PrintSpec) items.get(position)).getFitting();

            // Only a fitting equal to "paperfull", ignoring case, picks the first label; any other
            // value, including null, picks the second. The other three labels are picked the same
            // way from their boolean flags.
            String typeString = "paperfull".equalsIgnoreCase(type) ? "페이퍼풀" : "이미지풀";
            String borderString = ((PrintSpec) items.get(position)).isBorder() ? "유테" : "무테";
            String paperString = ((PrintSpec) items.get(position)).isGloss() ? "유광" : "무광";
            String retouchString = ((PrintSpec) items.get(position)).isRetouch() ? "보정" : "무보정";

            String countString = String.valueOf(((PrintSpec) items.get(position)).getCount());

            // The preview is sized from the grid cell width and height dimension resources.
            imageView.init((PrintSpec) items.get(position),
                    getResources().getDimension(Dimen.gridcolum_imagelist_w),
                    getResources().getDimension(Dimen.gridcolum_imagelist_h), false);

            typeView.setText(typeString);
            borderView.setText(borderString);
            paperView.setText(paperString);
            retouchView.setText(retouchString);
            printSpecView.setText(((PrintSpec) items.get(position)).getType());
            countView.setText(countString);
            return view;
        }

    }

    /**
     * The status bar is hidden in landscape and shown in portrait.
     */
    private void updateStatusBar(boolean isPortraitMode) {
        boolean hideStatusBar = !isPortraitMode;
        DisplayUtils.hideStatusBar(hideStatusBar, this);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void initToolbar() {
        this.toolbar = findViewById(ViewIds.toolBar_confirmorder);
        ImageButton btnPrev = (ImageButton) this.toolbar.findViewById(ViewIds.actionPrev);
        btnPrev.setOnClickListener(view -> {
            this.onBackClicked(view);
        });
        // The window is laid out edge to edge in onCreate, so the toolbar gets status bar padding
        // here. The status bar icon colour is chosen from the toolbar's background.
        DisplayUtils.applyStatusBarPadding(toolbar);
        DisplayUtils.setStatusBarIconColorByViewBackground(getWindow(), this.toolbar);
    }


    private void initView() {

        // Save confirmation dialog: confirm starts the preview builder and cancel just closes the
        // dialog. Its message joins two string resources with a newline.
        saveConfirmBuilder = new AlertDialog.Builder(this);
        saveConfirmBuilder.setMessage(getString(Strings.savequestion) + "\n" + getString(Strings.networkcost_alert));
        saveConfirmBuilder.setNegativeButton(this.getString(Strings.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setPositiveButton(this.getString(Strings.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                runPreviewFileBuilder();
            }
        });

        // Print date warning, shown first when an item has a print date. Confirming it chains into
        // the save confirmation, so the preview builder runs only after both dialogs are
        // confirmed.
        printDateAlertBuilder = new AlertDialog.Builder(this);
        printDateAlertBuilder.setMessage(getString(Strings.dateprintAlert));
        printDateAlertBuilder.setPositiveButton(this.getString(Strings.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveConfirmBuilder.show();
            }
        }).setNegativeButton(this.getString(Strings.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        gridView = (GridView) findViewById(ViewIds.gridview);

        this.startUploadButton = (Button) findViewById(ViewIds.btn_startUpload);
        startUploadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // hasPrintDate is read once in onCreate, so the choice of dialog does not change
                // while the screen is open.
                if (hasPrintDate) {
                    printDateAlertBuilder.show();
                } else {
                    saveConfirmBuilder.show();
                }
            }
        });

    }

    /**
     * Clears the temporary folder through GlobalConfig and shows a progress dialog from
     * onTaskStart until onTaskComplete. On completion it opens WebBrowserActivity with the
     * "loadpage" extra set to "cart". FLAG_ACTIVITY_CLEAR_TOP closes any screens above an existing
     * browser instance in the task. Only after that is the shared config reinitialised.
     */
    public void nextActivity() {
        globalConfig.clearTempFloder(ResourceStorage.getInstance(getApplicationContext()), new TaskListener() {
            private ProgressDialog dialog = new ProgressDialog(PrintsUploadActivity.this);

            @Override
            public void onTaskStart() {
                dialog.setMessage("잠시만 기다려 주세요.");
                dialog.show();
            }

            @Override
            public void onProgressUpdate(int i, int i1, Object text) {
            }

            @Override
            public void onTaskComplete(Object result) {
                dialog.dismiss();

                Intent intent = new Intent(PrintsUploadActivity.this, WebBrowserActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("loadpage", "cart");
                startActivity(intent);
                globalConfig.init();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        Log.d("dev", "ConfigurationChanged");
        // Re-reads the orientation and hides or shows the status bar to match.
        boolean isPortraitMode = DisplayUtils.isDisplayPortraitMode(this);
        this.portraitMode = isPortraitMode;
        updateStatusBar(isPortraitMode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // EdgeToEdge + 커스텀 statusBar Padding
        DisplayUtils.applyEdgeToEdge(getWindow());
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        setContentView(Layout.activity_prints_upload);

        DisplayUtils.applyNavigationBarPadding(findViewById(ViewIds.rootContainer));

        // The application object must be a GlobalConfig, otherwise this cast throws.
        this.globalConfig = ((GlobalConfig) this.getApplicationContext());

        this.portraitMode = DisplayUtils.isDisplayPortraitMode(this);
        this.progressDialog = new ProgressDialog(this);

        // A NullPointerException here, such as from a missing print editor control, leaves
        // hasPrintDate false.
        try {
            hasPrintDate = this.globalConfig.getPrintEditorControl().existPrintDate();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // initView runs before initGridAdapter because it looks up the grid view that the adapter
        // is attached to.
        initView();
        initToolbar();
        initGridAdapter();

        // Only landscape needs a call here, to hide the status bar.
        if (!this.portraitMode) {
            boolean isPortraitMode = false;
            updateStatusBar(isPortraitMode);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing a dialog that is still showing before the activity is destroyed avoids a
        // leaked window.
        if (progressDialog != null) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }

        BitmapPool.clearMemory(); // clear MemoryCache

        super.onDestroy();
    }

    public void runPreviewFileBuilder() {
        // A new task is created on each call, and the field simply takes the latest one.
        this.previewTask = new PreviewBuilderTask(globalConfig, this, this);
        previewTask.execute();
    }

    public void runUpload() {
        // Requests cancellation of any earlier upload task, allowing interruption, before starting
        // a new one. The field therefore always refers to the latest task.
        if (this.uploadTask != null) {
            this.uploadTask.cancel(true);
        }
        this.uploadTask = new UploadCartImagesTask(this, this.globalConfig);
        this.uploadTask.execute();
    }
}
