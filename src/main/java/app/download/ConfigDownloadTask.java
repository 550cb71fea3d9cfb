/*
 * Downloads a config document from the address passed to execute, checks it against the editor
 * number in GlobalConfig, then fetches the theme document it points to and saves both to local
 * storage. AsyncTask runs loadConfig on a worker thread through doInBackground, while onPreExecute
 * and finishDownload, through onPostExecute, run on the UI thread to show and dismiss a progress
 * dialog. Each step reports through the shared downloadStatus field, where a negative value marks
 * failure, and errorMsg, when set, replaces the mapped error text. On success the parsed objects
 * go to GlobalConfig and the context is notified; on failure a retry dialog starts a new download.
 */
package app.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.zentalin.ilark.common.editor.GlobalConfig;

import app.model3.ApiResponse;

import app.print.UrlUtils;
import app.print.DateUtil;
import app.print.FileDownloader;
import app.print.SkinPageLoader;
import app.print.PathConverter;

import app.network.ApiClient;

import app.xml.ThemeXmlParser;
import app.xml.PrintConfigParser;

import app.config.AppConfig;
import app.config.SkinManifest;
import app.config.DownloadRecord;
import app.config.ResourceFile;

import app.download2.FileData;
import app.download2.DownloadInfo;

import app.exception.ConfigParseException;
import download.ConfigDownloader;

import app.resources.Strings;

import app.belrarel.ResourceStorage;
import app.belrarel.ErrorMessages;

import app.dialog.AlertDialogs;

import app.callback.ResultCallback;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

public class ConfigDownloadTask extends
        AsyncTask<String, Integer, Void> {

    private SkinPageLoader themeManager;
    private FileDownloader fileWriter;


    private ApiClient resourceLoader;

    /**
     * Queue of FileData entries, each holding content, file name and target directory, written to
     * disk after all fetching and parsing; config.xml goes in first and theme.xml second when its
     * fetch succeeds.
     */
    private ArrayList writeTasks;

    /**
     * Queue of DownloadInfo entries, each fetched by URL before the write queue is processed; its
     * size counts toward the progress total.
     */
    private ArrayList downloads;

    private AppConfig configXml;
    private SkinManifest themeXml;
    private ProgressDialog progressDialog;
    private Context context;
    private GlobalConfig globalConfig;
    private ResourceStorage pathConfig;

    private DateUtil helper;


    // 0 이상이면 성공, 음수는 오류 코드
    public int downloadStatus;
    /**
     * Text shown in place of the mapped error message; it is set to the whole response when that
     * response lacks a config element, or to the message returned by the config overwrite.
     */
    public String errorMsg;
    /**
     * Last non-null response body, kept so a -500 error can append it to the dialog message.
     */
    private String lastResponse;

    /**
     * Builds the helpers and a progress dialog that cannot be cancelled, so the user cannot
     * dismiss it while loading; onPreExecute shows it and finishDownload dismisses it.
     */
    public ConfigDownloadTask(Context context,
                              GlobalConfig globalConfig) {
        this.fileWriter = new FileDownloader();
        this.resourceLoader = new ApiClient();
        this.writeTasks = new ArrayList();
        this.downloads = new ArrayList();
        this.helper = new DateUtil();
        this.downloadStatus = 0;
        this.errorMsg = null;
        this.lastResponse = "";
        this.context = context;
        this.globalConfig = globalConfig;
        pathConfig = ResourceStorage.getInstance(context);
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getResources().getString(
                Strings.load_config));
        progressDialog.setCancelable(false);
    }

    /**
     * Runs on the worker thread and uses only params[0]; with null or empty params nothing is
     * fetched, the status stays 0, and finishDownload treats that as success with a null config.
     */
    protected Void loadConfig(String... params) {

        // Cleared so only a message set during this run can replace the mapped error text.
        errorMsg = null;

        if (params != null && params.length > 0) {

            try {

                String tt = "";

                // An address containing ".xml" is read as a UTF-8 text resource; any other address
                // goes through get.
                if (params[0].indexOf(".xml") != -1) {
                    tt = resourceLoader.read(params[0], "utf-8");
                } else {
                    tt = resourceLoader.get(params[0]);
                }

                PrintConfigParser parser = null;
                if (tt != null) {

                    lastResponse = tt;
                    // A response containing a closing result tag is taken as a server error reply
                    // rather than config, code -500; finishDownload then appends the body to the
                    // message.
                    if (tt.indexOf("</result>") != -1) {
                        downloadStatus = -500;
                        return null;
                    }

                    if (tt.length() > 0) {
                        parser = new PrintConfigParser();

                        // config.xml is queued before validation, but the queue is written only
                        // after every check below passes, so a response rejected here never
                        // reaches disk.
                        FileData fileData = new FileData();
                        fileData.setData(tt);
                        fileData.setFileNme("config.xml");
                        fileData.setWritePath(pathConfig.getAbsolute_dir_resRoot());
                        writeTasks.add(fileData);

                        try {

                            // A response with no config element is rejected as -3001, and its raw
                            // text is kept in errorMsg so the dialog shows what the server sent.
                            if (!tt.contains("<config")) {
                                downloadStatus = -3001;
                                errorMsg = tt;

                                return null;
                            }

                            configXml = parser.parse(tt);


                            if (configXml != null) {

                                // 안드로이드로 연결되는 Config 값을 오버라이딩 적용.
                                ApiResponse aresponse = null;
                                // When GlobalConfig holds a JSON string, its values are applied
                                // over the parsed config; a non-zero result code aborts with -3001
                                // and the result's message.
                                if (!TextUtils.isEmpty(globalConfig.getConfigJSON())) {
                                    aresponse = configXml.overwrite(globalConfig.getConfigJSON());
                                    if (aresponse.getResultCode() != 0) {
                                        downloadStatus = -3001;
                                        errorMsg = aresponse.getMsg();
                                        return null;
                                    }
                                }


                                // config.xml 값 불러오기 성공. 파라미터로 입력된 에디터 번호와 비교

                                try {

                                    // The editor id in the config must match the editor number,
                                    // ignoring case; a missing editor or id throws
                                    // NullPointerException, which maps to the same -3000 code.
                                    if (!configXml.getEditor().getId().equalsIgnoreCase(globalConfig.getEditorNum())) {
                                        downloadStatus = -3000;
                                        return null;
                                    }
                                } catch (NullPointerException e) {
                                    downloadStatus = -3000;
                                    return null;
                                }


                            }

                        } catch (ConfigParseException e) {
                            e.printStackTrace();
                            downloadStatus = -300;
                            return null;
                        }

                        // Reached when the parser returned null without throwing.
                        if (configXml == null) {
                            downloadStatus = -601;
                            return null;
                        }

                        // Only the themesxml entry is fetched; the skins and themes entries supply
                        // date strings that PathConverter uses for static paths, left empty when
                        // the entry or its cdate is missing.
                        ResourceFile themes_xml_file = configXml.getResource().getUrls().get("themesxml");
                        DownloadRecord skin_file = configXml.getResource().getUrls().get("skins");
                        DownloadRecord theme_file = configXml.getResource().getUrls().get("themes");

                        String themes_path_date = "";
                        String skin_path_date = "";

                        if (skin_file != null &&
                                (skin_file.getCdate() != null)) {
                            skin_path_date = skin_file.getCdate();
                        }

                        if (theme_file != null &&
                                (theme_file.getCdate() != null)) {
                            themes_path_date = theme_file.getCdate();
                        }


                        // A one-element list, so the fetch loop below also covers a missing
                        // themesxml entry by skipping it.
                        ArrayList tmpListResoureFile = new ArrayList();
                        tmpListResoureFile.add(themes_xml_file);


                        for (Iterator iterator = tmpListResoureFile.iterator(); iterator
                                .hasNext(); ) {

                            ResourceFile item = (ResourceFile) iterator.next();

                            if (item == null) {

                                continue;

                            }

                            // The entry's cdate value is the address that gets fetched; it is
                            // trimmed and encoded before use, and an entry without one is skipped.
                            String cdate = item.getCdate();
                            if (cdate == null) {

                                continue;

                            }

                            cdate = cdate.trim();

                            cdate = UrlUtils.encode(cdate, "UTF-8");

                            String tt2 = "";
                            if (cdate.indexOf(".xml") != -1) {
                                tt2 = resourceLoader.read(cdate, "utf-8");
                            } else {
                                tt2 = resourceLoader.get(cdate);
                            }

                            if (tt2 != null) {

                                ThemeXmlParser tparser = new ThemeXmlParser();

                                themeXml = tparser.parse(tt2);
                                // A theme parse failure sets -600 but does not return, so the
                                // queued config.xml is still written and finishDownload then shows
                                // the retry dialog because the status is negative.
                                if (themeXml == null) {
                                    downloadStatus = -600;
                                    continue;

                                }

                                PathConverter.convertStaticPath(themeXml, themes_path_date, skin_path_date);


                                String path = null;
                                String fileName = null;
                                // Only an entry with the themesxml id gets a target directory; any
                                // other id leaves path null and nothing is queued.
                                if (item.getId().equalsIgnoreCase("themesxml")) {
                                    path = pathConfig
                                            .getAbsolute_dir_themes();
                                    fileName = "theme.xml";
                                }

                                if (path != null) {
                                    fileData = new FileData();

                                    fileData.setData(tt2);
                                    fileData.setFileNme(fileName);
                                    fileData.setWritePath(path);
                                    writeTasks.add(fileData);
                                }

                            }

                        }

                        // Progress counts both queues; with no downloads and config.xml plus
                        // theme.xml queued, totalTask is 2 and the UI receives (1, 2) then (2, 2).
                        int totalTask = downloads.size() + writeTasks.size();
                        int taskCounter = 0;

                        if (downloads.size() > 0) {

                            for (Iterator iterator = downloads.iterator(); iterator
                                    .hasNext(); ) {
                                DownloadInfo info = (DownloadInfo) iterator
                                        .next();
                                URL url;
                                try {
                                    url = new URL(info.getUrl());
                                    fileWriter.write(url,
                                            info.getLocalPath(),
                                            info.getFileName());
                                    taskCounter++;

                                    Integer[] status = {taskCounter,
                                            totalTask};
                                    publishProgress(status);

                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                    downloadStatus = -200;
                                }

                            }
                        }

                        if (writeTasks.size() > 0) {
                            for (Iterator iterator = writeTasks.iterator(); iterator
                                    .hasNext(); ) {
                                fileData = (FileData) iterator
                                        .next();

                                // The content is turned into bytes with the platform default
                                // charset.
                                fileWriter.write(fileData.getData()
                                        .getBytes(), fileData
                                        .getWritePath(), fileData
                                        .getFileNme());

                                taskCounter++;

                                Integer[] status = {taskCounter,
                                        totalTask};
                                publishProgress(status);

                            }
                        }

                        // Reached even after -600 or -200, so this limit is set whenever the
                        // config has passed validation.
                        globalConfig.setMaxImageSelectCnt(10);

                    } else {

                        downloadStatus = -1;
                    }
                } else {

                    downloadStatus = -1;
                }

            } catch (IOException e) {
                e.printStackTrace();
                downloadStatus = -1;
            }

        }
        return null;
    }

    protected void updateProgress(Integer... progress) {
        super.onProgressUpdate(progress);

    }

    /**
     * Runs on the UI thread after loadConfig. Any status of zero or above counts as success:
     * configXml and themeXml are published to GlobalConfig, and a context that implements
     * ResultCallback receives code 1000.
     */
    protected void finishDownload(Void result) {
        super.onPostExecute(result);

        progressDialog.dismiss();

        Log.d("dev", "download status : " + downloadStatus);


        if (downloadStatus > -1) {
            globalConfig.setConfigXMLObj(configXml);
            globalConfig.setThemeXMLObj(themeXml);


            if (context instanceof ResultCallback) {
                ((ResultCallback) context).resultTask(1000, 0, null);
            }

        } else {

            // errorMsg takes precedence; otherwise the status is mapped through ErrorMessages, so
            // for example -500 yields its mapped message followed by the raw server reply.
            String msg = errorMsg;
            if (msg == null) {
                msg = ErrorMessages.getErrorMassage(downloadStatus);

                if (downloadStatus == -500) {
                    msg += lastResponse;
                }
            }

            // Retry starts a new download of the config URL held in GlobalConfig through
            // ConfigDownloader, because an AsyncTask instance can execute only once.
            DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ConfigDownloader.runConfigDownloader(globalConfig.getConfigXMLUrl(), globalConfig, context);
                }
            };

            AlertDialogs.retryDialog(context, msg, retryListener).show();
        }

    }

    /**
     * Worker-thread entry point; it hands off to loadConfig, which always returns null.
     */
    @Override
    protected Void doInBackground(String... params) {

        return loadConfig(params);

    }

    @Override
    protected void onPostExecute(Void result) {
        finishDownload(result);
    }

    /**
     * Shows the dialog only if it is not already visible.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (progressDialog != null) {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    /**
     * Receives the (completed, total) pairs from publishProgress on the UI thread and passes them
     * to updateProgress.
     */
    @Override
    protected void onProgressUpdate(Integer... progress) {
        updateProgress(progress);
    }

    /**
     * Null until loadConfig parses a config, so read it only after the task completes.
     */
    public AppConfig getConfigXMLObj() {
        return configXml;
    }

    public SkinPageLoader getThemeManager() {
        return themeManager;
    }

    /**
     * Null until a theme document has been parsed.
     */
    public SkinManifest getThemeXMLObj() {
        return themeXml;
    }


}
