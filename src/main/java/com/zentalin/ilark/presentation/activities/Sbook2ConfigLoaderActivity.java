/*
 * Prepares an editor session: it downloads the config XML, loads the stored editor file when
 * reopening existing work, builds the editor that matches the configured type, and then hands over
 * to the album selector. Control moves through callbacks. resultTask handles code 1000 by loading
 * the file and code 1002 by choosing a Starter. belrarelResourceDonwloadTaskListener handles the
 * results of the two resource download stages. Some editor types first go through the theme
 * selector, year and month input or smart select, and onActivityResult resumes the flow from their
 * results. The editor field is shared by the starters and the callbacks and is cleared in
 * onDestroy, which is why the callbacks check it for null.
 */
package com.zentalin.ilark.presentation.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zentalin.ilark.common.editor.GlobalConfig;
import com.zentalin.ilark.presentation.imageselector.views.AlbumSelectorActivity;

import app.model3.ApiResponse;

import app.print.ConnectionInfoHolder;
import app.print.DisplayUtils;

import app.config.BookDocument;

import app.dialog.AlertDialogs;

import app.book.BookEditor;
import app.book.CalendarBookController;
import app.book.FancyPageEditor;
import app.book.TemplateEditor;
import app.book.TimeLineStoryEditor;
import app.belrarel.EditorTypes;

import download.ConfigDownloader;
import app.download.EditorFileLoader;
import app.download.ResourceDownloadListener;

import app.callback.ResultCallback;

import app.belrarel.ErrorMessages;

import app.network.SessionMaintainer;

import app.resources.Layout;

import app.editor.TaskListener;
import app.editor.ThemeSettingsBuilder;

import story.grouping.SmartGroupingOption;

import navigation.ActivityNavigator;

public class Sbook2ConfigLoaderActivity extends AppCompatActivity implements ResultCallback, ResourceDownloadListener {
    private GlobalConfig config;
    private EditorFileLoader belrarelLoader;
    private BookEditor editor;
    /**
     * Request code for SmartSelectActivity; any result for it moves on to nextActivity whatever
     * the resultCode.
     */
    private final int smartSelectRequestCode = 100;
    private boolean newWork = false;
    /**
     * Assigned when code 1002 arrives and kept so that onActivityResult can start it once the year
     * and month have been entered.
     */
    private Sbook2ConfigLoaderActivity.Starter starter;
    private boolean forceThemeSelect = false;
    /**
     * Used as the request code for InputYearMonthActivity, not as a result code.
     */
    public static int INPUT_YEAR_MONTH_ACTIVITY_RESULT_CODE = 1112;

    public void goThemeSelectorActivity() {
        ActivityNavigator.goThemeSelectorActivity(this, false);
    }

    /**
     * Both branches open the album selector; only existing work adds the goNextActivity extra.
     * finish removes this loader, so Back does not return to it.
     */
    public void nextActivity() {
        Intent intent;
        if (newWork) {
            intent = new Intent(this, AlbumSelectorActivity.class);
        } else {
            intent = new Intent(this, AlbumSelectorActivity.class);
            intent.putExtra("goNextActivity", true);
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // BookStarter opens the theme selector when new work must pick a theme. OK resumes by
        // opening the chosen page, and cancel abandons the session.
        if(requestCode == ActivityNavigator.REQUEST_THEME_SELECTOR) {
            if(resultCode == Activity.RESULT_OK) {
                //5600으로부터 결과를 받아서 정보를 얻고 openpage를 호출한다.
                String pageid = data.getStringExtra("PAGE_ID");
                openPage(pageid);
            }else if(resultCode == Activity.RESULT_CANCELED) {
                finish();
            }
        }   else if (requestCode == INPUT_YEAR_MONTH_ACTIVITY_RESULT_CODE) {
            if(resultCode == InputYearMonthActivity.RESULT_ERROR || resultCode == Activity.RESULT_CANCELED) {
                //cancel
                finish();
                return;
            }else if(resultCode == Activity.RESULT_OK) {
                //YYYYMM input and expected Calendar builder
                String y = data.getStringExtra(InputYearMonthActivity.INTENT_START_YEAR);
                String m = data.getStringExtra(InputYearMonthActivity.INTENT_START_MONTH);
                // The cast holds because this request is only started from the 1002 branch for a
                // calendar editor, after a CalendarStarter was assigned.
                CalendarStarter calendarStarter = (CalendarStarter)starter;
                calendarStarter.setmStartYear(y);
                calendarStarter.setmStartMonth(m);
            }
            // Reached for OK and also for any result code other than error or cancel. In the
            // latter case no dates are set and CalendarStarter.start skips setStartYearDate.
            starter.start();
        } else if (requestCode == smartSelectRequestCode) {
            nextActivity();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Does nothing if the editor was never created or has already been cleared by onDestroy.
     */
    private void openPage(String pageid) {
        if (editor != null) {
            editor.setPageId(pageid);
            editor.runEditStructureBuilder();
        }
    }

    private void startInputYearMonthActivity() {
        Intent intent = new Intent(this, InputYearMonthActivity.class);
        this.startActivityForResult(intent, INPUT_YEAR_MONTH_ACTIVITY_RESULT_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation is fixed before super.onCreate when the editor config does not allow dynamic
        // rotation.
        if(!BookEditor.EditorConfig.dynamicScreenOrientation) {
            DisplayUtils.setScreenOrientation(this, false);
        }
        super.onCreate(savedInstanceState);
        // The application object must be a GlobalConfig; it holds the session config and the flags
        // read throughout this class.
        config = (GlobalConfig) getApplicationContext();
        setContentView(Layout.activity_sbook2_config_down);
        newWork = config.isNewwork();
        belrarelLoader = new EditorFileLoader(this);
        // The face detector dialog is enabled only when existing work is being reopened.
        config.setEnableShowFaceDetectorDialog(!newWork);
        start();
    }

    /**
     * New work has no stored file, so it skips the loader and goes straight to code 1002.
     * Otherwise the stored file is fetched by its storage id.
     */
    private void loadEditorFile() {
        if (newWork) {
            resultTask(1002, 0, null);
        } else {
            String editorFileUrl = this.config.getEditorLauncherUrlSchemeVO().getStorageId();
            belrarelLoader.runOpenCartFileTask2(this, editorFileUrl);
        }
    }

    public void start() {
        ConfigDownloader.runConfigDownloader(config.getConfigXMLUrl(), config, this);
    }

    @Override
    public void resultTask(int code, int resultCode, Object resultData) {
        switch (code) {
            case 1000:
                loadEditorFile();
                break;
            case 1002:
                // Reset here so that an unmatched editor type leaves starter null and falls
                // through to the error branch.
                starter = null;
                SessionMaintainer.startSessionMainTainTask(config.getConfigXMLObj(),
                        this,
                        ConnectionInfoHolder.getmConnectionInfo().getBaseUrl());
                BookDocument belrarelXmlObj = null;
                // Only existing work has a loaded document; new work passes null to the starter.
                if(!newWork) {
                    belrarelXmlObj = belrarelLoader.getmLoadBelrarelXMLObj();
                }
                // The type checks run in this order and the first match wins.
                if (config.isBookEditor()) {
                    starter = new Sbook2ConfigLoaderActivity.BookStarter(belrarelXmlObj);
                } else if (config.isMultiFancyEditor()) {
                    starter = new MultiFancyStarter(belrarelXmlObj);
                } else if (config.isIDPhotoEditor()) {
                    starter = new IdPhotoStarter(belrarelXmlObj);
                } else if (config.isCalendarEditor()) {
                    starter = new CalendarStarter(belrarelXmlObj);
                } else if (config.isSmartPhotobookEditor()) {
                    starter = new SmartPhotobookStarter(belrarelXmlObj);
                }
                if (starter != null) {
                    // The condition reduces to a calendar editor with new work. Only then are the
                    // start year and month asked for, and starter.start runs later from
                    // onActivityResult.
                    if (config.isCalendarEditor() && ((config.isCalendarEditor() && config.isNewwork()))) {
                        startInputYearMonthActivity();
                    } else {
                        starter.start();
                    }
                } else {//error..
                    //지원되지 않는 에디터타입입니다.
                    String msg = "지원하지 않는 편집기";
                    int duration = Toast.LENGTH_LONG;
                    Toast toast = Toast.makeText(this, msg, duration);
                    toast.show();
                    finish();
                }
                break;
        }
    }

    /**
     * After this, callbacks that arrive late see a null editor, and the handlers check for that
     * before using it.
     */
    public void unInit() {
        config = null;
        belrarelLoader = null;
        editor = null;
    }

    @Override
    protected void onDestroy() {
        unInit();
        super.onDestroy();
    }

    @Override
    public void belrarelResourceDonwloadTaskListener(int code, int resultCode, Object data) {
        AlertDialog.Builder dlg;
        // Code 0 is the edit data resource stage; on success it requests the default theme
        // resources, which report as code 1. Success at code 1 leaves this activity. A nonzero
        // resultCode offers a retry of the stage that failed.
        switch (code) {
            case 0:

                if (resultCode == 0) {
                    if (editor != null) {
                        editor.runDefaultThemeResDownload();
                    }
                } else {
                    dlg = AlertDialogs.retryDialog(this, ErrorMessages.getErrorMassage(resultCode), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (editor != null) {
                                editor.downloadEditDataResource(newWork);
                            }
                        }
                    });
                    dlg.show();
                }
                break;
            case 1:
                if (resultCode == 0) {
                    // BookStarter sets this flag for editor 3053 or the smart photobook type, and
                    // SmartPhotobookStarter sets it for new work.
                    boolean smartSelectOption = editor != null ? editor.showSmartPutImageOptionActivity : false;
                    if (smartSelectOption) {
                        showSmartSelectOptionActivity();
                    } else {
                        nextActivity();
                    }
                } else {
                    // A String payload is shown as the message; otherwise the message is looked up
                    // from resultCode.
                    dlg = AlertDialogs.retryDialog(this, data instanceof String ? (String) data : ErrorMessages.getErrorMassage(resultCode), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (editor != null) {
                                editor.runDefaultThemeResDownload();
                            }
                        }
                    });
                    dlg.show();
                }

                break;
            default:
                break;
        }
    }

    public void showSmartSelectOptionActivity() {
        Intent intent = new Intent(this, SmartSelectActivity.class);
        startActivityForResult(intent, smartSelectRequestCode);
    }

    // One starter per editor type; each creates its editor and runs the structure builder.
    interface Starter {
        void start();
    }

    class BookStarter implements Starter {
        private BookDocument belrarelXml;

        public BookStarter(BookDocument obj) {
            belrarelXml = obj;
        }

        @Override
        public void start() {
            boolean selectBookTheme = false;
            // When new work starts with theme selection, or is forced to, the editor gets no
            // stored document and waits for the theme selector. onActivityResult then calls
            // openPage, which runs the structure builder.
            if (newWork && config.getEditorLauncherUrlSchemeVO().isStartWithSelectTheme()) {
                selectBookTheme = true;
                editor = new BookEditor(Sbook2ConfigLoaderActivity.this, config.getEditorNum(), newWork, config.getConfigXMLObj(), config.getThemeXMLObj(), null);
            } else if (newWork && forceThemeSelect) {
                selectBookTheme = true;
                editor = new BookEditor(Sbook2ConfigLoaderActivity.this, config.getEditorNum(), newWork, config.getConfigXMLObj(), config.getThemeXMLObj(), null);
            } else {
                editor = new BookEditor(Sbook2ConfigLoaderActivity.this, config.getEditorNum(), newWork, config.getConfigXMLObj(), config.getThemeXMLObj(), belrarelXml);
            }

            if (newWork) {
                String editorNum = config.getEditorNum();
                // Editor number 3053 and the smart photobook type show the smart image placement
                // option, but only for new work.
                if (editorNum.equalsIgnoreCase("3053") || editorNum.equalsIgnoreCase(EditorTypes.SMART_PHOTOBOOK_EDITOR)) {
                    editor.showSmartPutImageOptionActivity = true;
                }
            }

            if (selectBookTheme) {
                goThemeSelectorActivity();
            } else {
                editor.runEditStructureBuilder();
            }
        }
    }

    class IdPhotoStarter implements Starter {
        private BookDocument belrarelXml;

        public IdPhotoStarter(BookDocument obj) {
            belrarelXml = obj;
        }

        @Override
        public void start() {
            editor = new TemplateEditor(Sbook2ConfigLoaderActivity.this, config.getEditorNum(),
                    newWork, config.getConfigXMLObj(), config.getThemeXMLObj(), belrarelXml);
            editor.runEditStructureBuilder();
        }
    }

    class MultiFancyStarter implements Starter {
        private BookDocument belrarelXml;

        public MultiFancyStarter(BookDocument obj) {
            belrarelXml = obj;
        }

        @Override
        public void start() {
            editor = new FancyPageEditor(Sbook2ConfigLoaderActivity.this, config.getEditorNum(), newWork,
                    config.getConfigXMLObj(), config.getThemeXMLObj(), belrarelXml);
            editor.runEditStructureBuilder();
        }
    }

    class SmartPhotobookStarter implements Starter {
        private BookDocument belrarelXml;

        public SmartPhotobookStarter(BookDocument obj) {
            belrarelXml = obj;
        }

        @Override
        public void start() {
            editor = new TimeLineStoryEditor(Sbook2ConfigLoaderActivity.this, config.getEditorNum(), newWork, config.getConfigXMLObj(), config.getThemeXMLObj(), belrarelXml);
            // New work goes to the smart image option after its resources load; existing work goes
            // straight on.
            editor.showSmartPutImageOptionActivity = newWork;
            if (newWork) {
                // For new work the layout XML is prepared first, and the story is built only when
                // that task completes.
                editor.initLayoutXMLObj(new TaskListener() {
                    @Override
                    public void onTaskStart() {

                    }

                    @Override
                    public void onProgressUpdate(int progress, int max, Object callbackObj) {

                    }

                    @Override
                    public void onTaskComplete(Object result) {
                        ApiResponse resultData = ((ApiResponse) result);
                        // A negative result code shows the message and stops, so no story is built
                        // and no page opens.
                        if(resultData.getResultCode() <0) {
                            AlertDialog.Builder dlg = AlertDialogs.resultDialog(Sbook2ConfigLoaderActivity.this,
                                    "알림",
                                    resultData.getMsg(),
                                    null);
                            dlg.show();
                            return;
                        }
                        new AsyncTask<Void, Void, String>() {
                            // Editor and config are captured when the task is created, so the
                            // background work keeps its references even if onDestroy clears the
                            // activity fields.
                            private final BookEditor storyEditor = editor;
                            private final GlobalConfig storyConfig = config;

                            protected String buildStory(Void... params) {
                                String themeContentGroupId = null;
                                // Builds grouping options from the theme manager, the selected
                                // frame count and the requested page count, then builds the
                                // timeline story off the main thread.
                                SmartGroupingOption smartOption = ThemeSettingsBuilder.build(storyEditor.getmThemeManager(), storyConfig.getmSelectFrameCount(), storyConfig.getEditorLauncherUrlSchemeVO().getPageCount());
                                storyEditor.setSmartGoodsOptionParam(smartOption);
                                storyEditor.buildTimeLineStory(smartOption);
                                themeContentGroupId = smartOption.getSkinsetId();
                                return themeContentGroupId;
                            }

                            @Override
                            protected String doInBackground(Void... params) {
                                return buildStory(params);
                            }

                            protected void openBuiltPage(String themeContentGroupId) {
                                // Runs on the main thread after doInBackground. The skinset id
                                // from the grouping option is passed to openPage as the page id.
                                openPage(themeContentGroupId);
                            }

                            @Override
                            protected void onPostExecute(String themeContentGroupId) {
                                openBuiltPage(themeContentGroupId);
                            }
                        }.execute();
                    }
                });
            }else {
                editor.runEditStructureBuilder();
            }
        }
    }

    class CalendarStarter implements Starter {
        private BookDocument belrarelXml;
        private String startYear;
        private String startMonth;

        public CalendarStarter(BookDocument obj) {
            belrarelXml = obj;
            // Unlike the other starters, the calendar editor is created in the constructor, so it
            // already exists while the year and month activity is shown.
            editor = new CalendarBookController(Sbook2ConfigLoaderActivity.this,
                    config.getEditorNum(), newWork, config.getConfigXMLObj(), config.getThemeXMLObj(), obj);
        }

        public String getmStartMonth() {
            return startMonth;
        }

        public String getmStartYear() {
            return startYear;
        }

        public void setmStartMonth(String mStartMonth) {
            this.startMonth = mStartMonth;
        }

        public void setmStartYear(String mStartYear) {
            this.startYear = mStartYear;
        }

        @Override
        public void start() {

            // Both values must be present; otherwise the builder runs without a start date being
            // set.
            if (startMonth != null && startYear != null) {
                ((CalendarBookController)editor).setStartYearDate(startYear, startMonth);
            }

            editor.runEditStructureBuilder();

        }
    }
}
