/*
 * Handles a launch by URI: the intent's data is turned into an EditorConfig. If it carries a
 * startup URL, the config is fetched first through ConfigLoader, and the result's config URL and
 * JSON are stored before dispatching; otherwise the command is dispatched at once. Dispatch either
 * resets the application-wide GlobalConfig, records the editor, work mode and config, and starts
 * the matching editor activity, or, for gopage, loads a URL in an open web browser activity and
 * closes a popup. The bridge finishes itself on each path except while a config load or a dialog
 * is pending.
 */
package com.zentalin.ilark.presentation.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zentalin.ilark.common.editor.GlobalConfig;
import com.zentalin.ilark.presentation.activities.fancy.ConfigDownAcitivity;
import com.zentalin.ilark.presentation.activities.printseditor.PrintsSelectListActivity;
import com.zentalin.ilark.presentation.webbrowser.views.WebBrowserActivity;

import app.config.ConfigResult;
import app.dialog.AlertDialogs;
import app.editor.TaskListener;
import app.model3.EditorConfig;
import app.print.ConnectionInfoHolder;
import app.belrarel.EditorTypes;
import app.resources.Strings;
import app.scheme.EditorLauncherSchemeFactory;
import app.xml.ConfigLoader;

public class URLSchemeBridgeActivity extends AppCompatActivity {
    public static final boolean FANCY_TEST_MODE = false;
    public static final boolean STOPBOOK_2_MODE = true;
    public static final boolean IDPHOTO_TEST_MODE = false;

    private String configXmlUrl = null;
    private GlobalConfig globalConfig;
    private EditorConfig launcherVo;
    boolean loaded = false;

    /**
     * A result of 0 takes the success path. Any other result shows a retry dialog whose handler
     * reloads from the same startup URL with this same callback, so each failure brings the dialog
     * back.
     */
    TaskListener taskCallback = new TaskListener() {
        @Override
        public void onTaskStart() {

        }

        @Override
        public void onProgressUpdate(int procPages, int totalPages, Object data) {

        }

        @Override
        public void onTaskComplete(Object data) {
            ConfigResult result = (ConfigResult) data;
            if (result.getResult() == 0) {
                launcherVo.setConfigUrl(result.getConfigUrl());
                globalConfig.setConfigJSON(result.getConfigJson());
                dispatchCommand(launcherVo);

            } else {
                AlertDialogs.retryDialog(URLSchemeBridgeActivity.this, result.getErrorMsg(),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ConfigLoader.parse(launcherVo.getStartupUrl(), taskCallback);

                            }
                        }).show();

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri uri = getIntent().getData();
        launcherVo = EditorLauncherSchemeFactory.createEditorLauncherSchemeVO(uri);
        // TextUtils.isEmpty treats both a null and an empty startup URL as no download.
        boolean isDownloadConfig = !TextUtils.isEmpty(launcherVo.getStartupUrl());
        globalConfig = (GlobalConfig) getApplicationContext();

        globalConfig.setmSelectFrameCount(launcherVo.getFrameCount());
        // Clearing the JSON keeps a direct launch from seeing config stored by an earlier one.
        globalConfig.setConfigJSON(null);

        if (isDownloadConfig) {
            ConfigLoader.parse(launcherVo.getStartupUrl(), taskCallback);

        } else {
            dispatchCommand(launcherVo);
        }

    }

    private void dispatchCommand(EditorConfig launcherVo2) {

        if (launcherVo2 != null) {
            // Commands match case-insensitively, but contains below is case-sensitive: "NewWork"
            // passes this check yet sets isNewwork to false and takes the open-work path.
            if (launcherVo2.getCommand().equalsIgnoreCase("newwork")
                    ||
                    launcherVo2.getCommand().equalsIgnoreCase("openwork")) {
                // init runs before the editor check, so even an unsupported editor type leaves the
                // global state reset.
                globalConfig.init();
                String editor;
                boolean isNewwork;
                try {
                    isNewwork = launcherVo2.getCommand().contains("newwork");
                } catch (Exception e) {
                    isNewwork = false;
                }
                configXmlUrl = launcherVo2.getConfigUrl();
                editor = launcherVo2.getEditorType();

                if (!EditorTypes.isSupport(editor)) {
                    showResultDialog(getString(Strings.notSupportEditor));
                    return;
                }

                // These are stored in GlobalConfig before goActivity starts the next activity.
                globalConfig.setEditorNum(editor);
                globalConfig.setIsNewwork(isNewwork);
                globalConfig.setConfigXMLUrl(configXmlUrl);
                globalConfig.setEditorLauncherUrlSchemeVO(launcherVo2);

                goActivity(editor, isNewwork);
                return;

            } else if (launcherVo2.getCommand().equalsIgnoreCase("gopage")) {
                // Activities are looked up by name in GlobalConfig's registry. The URL is loaded
                // only into a WebBrowserActivity, while the popup is closed whether or not a page
                // was loaded.
                Activity webActivity = globalConfig.getActivities().get("WebbrowserActivity");
                Activity popupActivity = globalConfig.getActivities().get("PopupActivity");
                if (webActivity != null) {
                    if (webActivity instanceof WebBrowserActivity) {
                        goPage(launcherVo2.getUrl(), (WebBrowserActivity) webActivity);
                    }
                }
                if (popupActivity != null) {
                    popupActivity.finish();
                }

                finish();
                return;
            }

        }
        // Reached for a null config or any command other than the three above.
        Toast.makeText(this, "URLScheme param error", Toast.LENGTH_LONG).show();
        finish();
    }

    public static boolean isStopbook(Context context) {
        if (context != null) {
            // True only when the package name matches ignoring case; a null context gives false.
            return (context.getPackageName().equalsIgnoreCase("com.zentalin.stopbook")) ? true : false;

        } else {
            return false;
        }
    }

    /**
     * Finishing from the button keeps the bridge from staying on screen after the message.
     */
    private void showResultDialog(String msg) {
        AlertDialogs.resultDialog(this, msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        }).show();
    }

    public void goActivity(String editor, boolean newWork) {
        Intent intent = null;

        // Prints editors split by work mode: new work goes to ConfigDownAcitivity and opened work
        // to PrintsSelectListActivity. Every other editor type, ID photo and multi fancy included,
        // starts Sbook2ConfigLoaderActivity.
        if (editor.equalsIgnoreCase(EditorTypes.PRINTS_EDITOR) || editor.equalsIgnoreCase(EditorTypes.ADVANCED_PRINTS_EDITOR)) {
            if (newWork) {
                intent = new Intent(this, ConfigDownAcitivity.class);
            } else {
                intent = new Intent(this, PrintsSelectListActivity.class);
            }

        } else if (editor.equalsIgnoreCase(EditorTypes.ID_PHOTO_EDITOR)) {
            intent = new Intent(this, Sbook2ConfigLoaderActivity.class);
        } else if (editor.equalsIgnoreCase(EditorTypes.MULTI_FANCY_EDITOR)) {
            intent = new Intent(this, Sbook2ConfigLoaderActivity.class);
        } else {
            intent = new Intent(this, Sbook2ConfigLoaderActivity.class);
        }

        startActivity(intent);
        // Finishing right after startActivity removes the bridge from the back stack.
        finish();
    }

    public void goPage(String url, WebBrowserActivity webActivity) {
        if ((url != null) && (webActivity != null)) {
            WebView webView = webActivity.getBaseWebView();
            // 웹샵(base url)과 같은 호스트의 웹 페이지만 연다
            Uri page = Uri.parse(url);
            // A null base URL becomes the text "null", which parses with no host, so nothing is
            // loaded.
            String shopHost = Uri.parse(String.valueOf(ConnectionInfoHolder.getmConnectionInfo().getBaseUrl())).getHost();
            // Only http or https pages load; a page on another host, or with any other scheme, is
            // dropped without a message.
            if (webView != null && ("http".equalsIgnoreCase(page.getScheme()) || "https".equalsIgnoreCase(page.getScheme()))
                    && shopHost != null && shopHost.equalsIgnoreCase(page.getHost())) {
                webView.loadUrl(url);
            }
        }
    }

}
