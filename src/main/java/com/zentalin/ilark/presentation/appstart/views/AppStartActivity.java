/*
 * Start screen that checks permissions, then runs a chain of view-model steps before handing off
 * to the web browser screen. onCreate picks an update checker by package name, builds the
 * AppUpdateViewModel and observes three LiveData values. Each observer triggers the next step: a
 * push token starts the vendor process, and a successful vendor result requests the app update
 * status. The update status then forces an update, offers a retry, or opens the next screen after
 * two seconds. If required permissions are missing, an in-layout NoticeDialog asks for them first,
 * and the chain starts only once they are granted.
 */
package com.zentalin.ilark.presentation.appstart.views;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import app.dialog.AlertDialogs;
import app.model3.ApiResult;
import app.belrarel.ResultCode;
import app.belrarel.UpdateStatus;
import app.print.DisplayUtils;
import app.print.PermissionCallback;
import app.print.PermissionHelper;
import app.resources.Layout;
import app.resources.Strings;
import app.resources.ViewIds;
import app.update.BlueAppVendorProcess;
import app.update.VersionUpdateChecker;

import appupdate.version.AppInfo;
import appupdate.version.AppUpdateChecker;
import appupdate.viewmodel.AppUpdateViewModel;
import appupdate.viewmodel.AppUpdateViewModelFactory;

import com.zentalin.ilark.presentation.webbrowser.views.WebBrowserActivity;

import app.login.LoginClient;

import java.util.ArrayList;
import java.util.List;

public class AppStartActivity extends AppCompatActivity {
    private String logTag = "[AppStartActivity] ";

    /**
     * Used by the observers registered in onCreate, so it must be set before any of them runs.
     */
    private AppUpdateViewModel viewModel;
    private AppUpdateViewModelFactory repository;

    /**
     * Retry handler for a failed update check. It repeats only the update status request, not the
     * push token or vendor steps.
     */
    private void retryAppUpdateCheck(DialogInterface dialogInterface, int index) {
        viewModel.requestAppUpdateStatus(getApplicationContext());
    }

    /**
     * Ignores null results. UPDATE_REQUIRED shows the update dialog with the store URL from the
     * AppInfo payload, and ERROR shows a retry dialog. Every other status moves on to the next
     * screen.
     */
    private void handleAppUpdateStatus(ApiResult appUpdateStatusResult) {
        if (appUpdateStatusResult == null) {
            return;
        }

        switch (((UpdateStatus) appUpdateStatusResult.getResultType())) {
            case UPDATE_REQUIRED:
                // A missing AppInfo payload makes getMarketUrl throw. The catch shows a toast, and
                // no further step is started.
                try {
                    String googlePlayUrl = ((AppInfo) appUpdateStatusResult.getData()).getMarketUrl();
                    showUpdateDialog(googlePlayUrl);
                } catch (NullPointerException e) {
                    Toast.makeText(this, "App update error : GooglePlay store url is null", Toast.LENGTH_LONG).show();
                }
                break;
            case ERROR:
                // Fallback text, used only when the result carries no message.
                String msg = "App update check error";
                if (appUpdateStatusResult.getMsg() != null) {
                    msg = appUpdateStatusResult.getMsg();
                }
                AlertDialogs.retryDialog(this, msg, (DialogInterface.OnClickListener) (dialog, which) -> {
                    this.retryAppUpdateCheck(dialog, which);
                }).show();
                break;
            default:
                // The two-second delay is posted on the view with id layout, so it runs on the
                // main thread. NextActivityRunnable then starts WebBrowserActivity and finishes
                // this activity.
                findViewById(ViewIds.layout).postDelayed(new NextActivityRunnable(this), 2000);
        }
    }

    private void onExitClicked(NoticeDialog dialog, View view) {
        dialog.dismiss();
        finish();
    }

    private static void onPermissionSettingsClicked(NoticeDialog dialog, PermissionCallback callback, View view) {
        dialog.dismiss();
        PermissionHelper.requestRequiredPermissions(callback);
    }

    /**
     * Both update dialog buttons finish this activity, so startup never continues past this screen
     * when an update is required. Confirming also opens the store URL first.
     */
    private void onUpdateConfirmed(String url, DialogInterface dialog, int which) {
        this.goGooglePlayStore(url);
        finish();
    }

    private void onUpdateCancelled(DialogInterface dialog, int which) {
        finish();
    }

    private void showUpdateDialog(String googlePlayUrl) {
        AlertDialogs.resultDialog(this, getString(Strings.update_uptional), (DialogInterface.OnClickListener) (dialog, which) -> {
            this.onUpdateConfirmed(googlePlayUrl, dialog, which);
        }, (DialogInterface.OnClickListener) (dialog, which) -> {
            this.onUpdateCancelled(dialog, which);
        }).show();
    }

    /**
     * A null token is ignored, so the vendor process starts only when the token LiveData holds a
     * value.
     */
    private void runCustomProcess(String pushToken) {
        if (pushToken == null) {
            return;
        }
        viewModel.runCustomProcessByVendor(getApplicationContext(), pushToken);
    }

    private void retryCustomProcess(DialogInterface dialog, int which) {
        // Retries with whatever token the LiveData holds at the moment of the click.
        viewModel.runCustomProcessByVendor(getApplicationContext(), (String) viewModel.pushToken().getValue());
    }

    private void handleCustomProcessResult(ApiResult customProcessResult) {
        if (customProcessResult == null) {
            return;
        }

        if (customProcessResult.getMsg() != null) {
            Log.d(logTag, "### customProcessByVendorResultMessage :" + customProcessResult.getMsg());
        }

        // Only RESULT_OK moves on to the update check. Any other result offers a retry of the
        // vendor process, showing the result's message.
        if (customProcessResult.getResultType() == ResultCode.RESULT_OK) {
            viewModel.requestAppUpdateStatus(getApplicationContext());
        } else {
            AlertDialogs.retryDialog(this, customProcessResult.getMsg(), (DialogInterface.OnClickListener) (dialog, which) -> {
                this.retryCustomProcess(dialog, which);
            }).show();
        }
    }

    /**
     * Dialog drawn inside the activity layout rather than in its own window: show and dismiss just
     * toggle the visibility of the given root view. Each text setter updates both its stored field
     * and the bound TextView.
     */
    class NoticeDialog {
        private ViewGroup rootView;

        private TextView titleView;
        private TextView contentView;
        private TextView leftButton;
        private TextView rightButton;
        private ViewGroup contentsContainer;

        private String title = null;
        private String content = "";
        private String leftText = "";
        private String rightText = "";

        private int contentTextColor = Color.WHITE;
        private int contentsGravity = Gravity.CENTER;

        private View.OnClickListener leftClickListener;
        private View.OnClickListener rightClickListener;
        /**
         * Views queued by addCustomContentsView, attached to the container only when show is
         * called.
         */
        private ArrayList customContentsViews;

        public NoticeDialog(ViewGroup root) {
            super();
            this.customContentsViews = new ArrayList();
            this.rootView = root;
            titleView = (TextView) root.findViewById(ViewIds.title);
            contentView = (TextView) root.findViewById(ViewIds.content);
            leftButton = (TextView) root.findViewById(ViewIds.leftBtn);
            rightButton = (TextView) root.findViewById(ViewIds.rightBtn);
            // Unlike the other views, the container is looked up in the whole activity layout
            // rather than under the root view.
            contentsContainer = (ViewGroup) findViewById(ViewIds.contentsContainer);
            contentView.setGravity(contentsGravity);
        }

        public void addCustomContentsView(View contentsView) {
            if (contentsView == null) {
                return;
            }
            customContentsViews.add(contentsView);
        }

        public void dismiss() {
            rootView.setVisibility(View.GONE);
        }

        public void setContent(String content) {
            // Null content is ignored, and the previous text is kept.
            if (content == null) {
                return;
            }
            this.content = content;
            contentView.setText(content);
        }

        public void setContentTextColor(int colorValue) {
            this.contentTextColor = colorValue;
            contentView.setTextColor(colorValue);
        }

        public void setContentsTextGravity(int gravity) {
            this.contentsGravity = gravity;
            if (contentView != null) {
                contentView.setGravity(gravity);
            }
        }

        public void setLeftButtonClickListener(String str, View.OnClickListener clickListener) {
            this.leftText = str;
            this.leftClickListener = clickListener;
            leftButton.setText(str);
            leftButton.setOnClickListener(clickListener);
        }

        public void setRightButtonClickListener(String str, View.OnClickListener clickListener) {
            this.rightText = str;
            this.rightClickListener = clickListener;
            rightButton.setText(str);
            rightButton.setOnClickListener(clickListener);
        }

        public void setTitle(String str) {
            // A null title is ignored, and the title view keeps its current text.
            if (str == null) {
                return;
            }
            this.title = str;
            titleView.setText(str);
        }


        public void show() {
            // Each queued view is added to the container with 40 px bottom padding. The queue is
            // then cleared, so a later show call does not add the same views again.
            if ((customContentsViews.size() > 0)) {
                for (Object o : this.customContentsViews) {
                    View contentsView = (View) o;
                    this.contentsContainer.addView(contentsView);
                    contentsView.setPadding(0, 0, 0, 40);
                }
            }
            this.customContentsViews.clear();
            rootView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Builds the permission notice. The left button dismisses it and finishes the activity, while
     * the right button dismisses it and asks for the required permissions, reporting the outcome
     * to the callback. An extra underlined, blue, bold italic line below the content opens this
     * app's details page in system settings.
     */
    public void showAppPermissionNoticeDialog(PermissionCallback permissionCallback) {
        final NoticeDialog dialog = new NoticeDialog((ViewGroup) findViewById(ViewIds.showPermissionAlert));

        dialog.setTitle(getString(Strings.permissionDialogTitle));
        dialog.setContent(getString(Strings.permissionContents));
        dialog.setContentsTextGravity(Gravity.LEFT);

        dialog.setLeftButtonClickListener("종료", (v) -> {
            this.onExitClicked(dialog, v);
        });
        dialog.setRightButtonClickListener("확인", (v) -> {
            onPermissionSettingsClicked(dialog, permissionCallback, v);
        });

        // The link line is built in code and handed to the dialog, which attaches it only when
        // shown.
        TextView tv = new TextView(this);
        tv.setGravity(Gravity.LEFT);
        tv.setTextSize(15f);

        String text = "▶ 앱 접근권한 설정메뉴 바로가기";

        SpannableString content = new SpannableString(text);
        // The underline spans the whole text, from index 0 to its length.
        content.setSpan(new UnderlineSpan(), 0, text.length(), 0);

        tv.setText(content);
        tv.setTypeface(null, Typeface.BOLD_ITALIC);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(0, 20, 0, 0);

        tv.setLayoutParams(params);
        tv.setTextColor(Color.BLUE);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionHelper.goAppDetailsSettings(AppStartActivity.this, getPackageName());
            }
        });

        dialog.addCustomContentsView(tv);
        dialog.show();
    }

    public void goGooglePlayStore(String playStoreUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(playStoreUrl));
        startActivity(intent);
    }

    public boolean isJumboApp() {
        // Compares the package name to one fixed package id, ignoring case.
        return "com.zentalin.jumbo".equalsIgnoreCase(getPackageName());
    }

    public void nextActivity() {
        startActivity(new Intent(this, WebBrowserActivity.class));
        // Finishing removes the start screen from the back stack, so going back from the browser
        // does not return here.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayUtils.applyEdgeToEdge(getWindow());

        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);

        setContentView(Layout.activity_app_start);

        // The update checker depends on the package name. "com.zentalin.jumbo" uses
        // VersionUpdateChecker, and every other package uses the vendor process.
        this.repository = new AppUpdateViewModelFactory(isJumboApp() ? new VersionUpdateChecker() : new BlueAppVendorProcess(new LoginClient(), new AppUpdateChecker()));
        // The provider builds the view model through the factory with the chosen checker. A view
        // model already held for this activity is reused instead.
        this.viewModel = new ViewModelProvider(AppStartActivity.this, this.repository).get(AppUpdateViewModel.class);

        // Passes the package name and the launching intent's data URI, which may be null.
        this.viewModel.initAppEvn(AppStartActivity.this, getPackageName(), getIntent().getData());

        // The three observers form the startup chain, and each handler starts the next step.
        this.viewModel.pushToken().observe(AppStartActivity.this, (pushToken) -> {
            this.runCustomProcess((String) pushToken);
            return;
        });

        this.viewModel.customProcessByVendorResult().observe(AppStartActivity.this, (customProcessResult) -> {
            this.handleCustomProcessResult((ApiResult) customProcessResult);
            return;
        });

        this.viewModel.appUpdateStatus().observe(AppStartActivity.this, (appUpdateStatusResult) -> {
            this.handleAppUpdateStatus((ApiResult) appUpdateStatusResult);
            return;
        });

        // With permissions already granted the chain starts immediately; otherwise it starts from
        // onPermissionGranted.
        if (viewModel.isRequiredPermissionAccepted(this)) {
            Log.d(logTag, "## isRequiredPermissionAccepted : true");
            viewModel.requestPushToken();
        } else {
            Log.d(logTag, "## isRequiredPermissionAccepted : false");
            showAppPermissionNoticeDialog(new PermissionCallback() {
                @Override
                public void onPermissionDenied(List<String> deniedPermissions) {
                    // Denial shows a toast, opens the app settings page and closes the activity.
                    Log.d(logTag, "## call showAppPermissionNoticeDialog.onPermissionDenied()");

                    showPermmissionErrorDialog();

                    finish();
                }

                @Override
                public void onPermissionGranted() {
                    Log.d(logTag, "## call showAppPermissionNoticeDialog.onPermissionGranted()");
                    viewModel.requestPushToken();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the observers registered with this activity as lifecycle owner, checking
        // hasObservers first for each LiveData.
        if (viewModel.pushToken().hasObservers()) {
            viewModel.pushToken().removeObservers(this);
        }

        if (viewModel.appUpdateStatus().hasObservers()) {
            viewModel.appUpdateStatus().removeObservers(this);
        }

        if (viewModel.customProcessByVendorResult().hasObservers()) {
            viewModel.customProcessByVendorResult().removeObservers(this);
        }
    }

    public void showPermmissionErrorDialog() {
        // Shows a long toast, opens this app's details page in system settings, and finishes the
        // activity.
        Toast.makeText(this, "필수적 접근 권한을 동의해 주셔야 서비스를 이용하 실 수 있습니다. [권한 -> 파일 및 미디어] 항목을 활성화 해주시기 바랍니다.", Toast.LENGTH_LONG).show();
        PermissionHelper.goAppDetailsSettings(this, getPackageName());
        finish();
    }
}
