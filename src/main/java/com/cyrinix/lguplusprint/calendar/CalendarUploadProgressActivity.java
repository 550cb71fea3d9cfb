/*
 * Uploads a composed photo calendar to the server one file at a time. It then opens the cart, or
 * it returns to the calendar view if the user cancels. onCreate reads the calendar id and the
 * composed file paths from the intent. loadAlbum adds up the sizes of the first 13 files and reads
 * the month layout from shared preferences. A PostPrintUpload task then posts each file as a
 * multipart request. The task and its nested stream write into the activity's size and status
 * fields, which onProgressUpdate reads on the UI thread to redraw the progress row. The first
 * successful reply supplies the cart number that later requests and the cart screen reuse.
 */
package com.cyrinix.lguplusprint.calendar;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarUploadProgressActivity extends BaseActivity{
    /**
     * Number of files the task posts. loadAlbum sets it to the full length of the intent's path
     * array.
     */
    private int m_nSelFileCnt = 0;
    /**
     * Stays -1 when the intent carries no id, and onCreate then closes the screen.
     */
    private long m_nCalendarId = -1;
    private int m_lAlbumPrice = 0;
    /**
     * Filled from the first successful reply's cartno, then sent as CartNo with each later file
     * and passed on to the cart screen.
     */
    private String m_strCartNo = null;
    /**
     * Whole stored layout. Its calendarinfo array becomes jsonCalendarSubInfo, and entry i-2 of
     * that array gives the MIdx and MonthNm for file i from the third file on.
     */
    private JSONObject jsonCalendarCoverInfo = null;
    private JSONArray jsonCalendarSubInfo = null;

    /**
     * Byte sum of the first 13 files and the denominator of the percent. m_lUploadSize is capped
     * at this value as bytes are written.
     */
    long m_lTotalSize = 0;
    long m_lUploadSize = 0;
    int m_nUploadFileCnt = 0;
    /**
     * Shared between the background and UI threads: 0 ready, 1 uploading, 2 done, -1 a rejected
     * file. onProgressUpdate switches on it.
     */
    int m_nUploadStatus;
    final int LOAD_ERR_MISSEDPHOTO = -2;
    final int LOAD_ERR_UNKNOWN = -1;
    final int LOAD_OK = 0;
    /**
     * onCreate replaces this with the intent's array, so the 14-slot default lasts only until
     * then.
     */
    public String[] m_arrAlbumFiles = new String[14];
    PostPrintUpload m_postPrintUpload;

    ProgressDialog m_dlgWait = null;
    View m_viewUploadProgress;
    /**
     * Only onPostExecute sets this, after a run with no failure. It decides where runFinish goes.
     */
    boolean m_bComplete = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_print_upload_progress);

        SMLog.e("DEBUG", "CalendarUploadProgressActivity");

        m_nCalendarId = getIntent().getLongExtra("key_album_id", -1);
        m_arrAlbumFiles = getIntent().getStringArrayExtra("ComposePath");
        ((TextView)findViewById(R.id.txtTopTitle)).setText(R.string.title_calendar_upload);

        // The screen closes unless the composed file paths (at least the 13 that loadAlbum
        // reads), the stored calendar layout and the calendar id are all present.
        if(m_arrAlbumFiles == null || m_arrAlbumFiles.length < 13 || loadAlbum() == false ||
                m_nCalendarId < 0){
            Toast.makeText(this, "상품정보가 잘못되었습니다.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // The task starts before the cancel button is wired. Its onPreExecute builds the progress
        // row first.
        m_postPrintUpload = new PostPrintUpload();
        m_postPrintUpload.execute();

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runCancel();
            }
        });

        setGoogleAnalytics("포토달력 업로드");
    }

    /**
     * Back asks for confirmation, the same as the cancel button, instead of closing at once.
     */
    @Override
    public void onBackPressed(){
        runCancel();
    }

    /**
     * Returns true only when the stored layout holds a calendarinfo array. File.length gives 0 for
     * a missing path, so a missing file lowers the total instead of failing here. A JSON error is
     * printed, and the result then depends on whether jsonCalendarSubInfo was already set.
     */
    public boolean loadAlbum(){
        m_lTotalSize = 0;
        for(int i = 0 ;i < 13; i++){
            File file = new File(m_arrAlbumFiles[i]);
            long fileSize = file.length();
            m_lTotalSize += fileSize;
        }
        m_lUploadSize = 0;
        m_nUploadFileCnt = 0;
        m_nUploadStatus = LOAD_OK;
        // doInBackground posts this many files.
        m_nSelFileCnt = m_arrAlbumFiles.length;

        SharedPreferences pref = getSharedPreferences("imory", MODE_PRIVATE);
        JSONObject local_json = null;
        try {
            // A missing key yields an empty JSON object. It has no calendarinfo, so loadAlbum
            // returns false.
            local_json = new JSONObject(pref.getString("CALENDAR_COVERPOS", "" + "{}"));
            jsonCalendarCoverInfo = local_json;
            if(!jsonCalendarCoverInfo.isNull("calendarinfo")){
                JSONArray jsonArray = jsonCalendarCoverInfo.getJSONArray("calendarinfo");
                jsonCalendarSubInfo = jsonArray;
            }
        }catch (Exception e1) {
            e1.printStackTrace();
        }

        if (jsonCalendarSubInfo != null)
            return true;

        return false;
    }
    /**
     * Called from onPreExecute on the UI thread. It adds one progress row with a preview decoded
     * from the composed cover, and shows the text line in place of the bar.
     */
    private void InitView() {
        ((LinearLayout)findViewById(R.id.layoutProgreeItems)).addView(m_viewUploadProgress = getLayoutInflater().inflate(R.layout.item_upload, null));

        ((ImageView)m_viewUploadProgress.findViewById(R.id.imgPhoto)).setImageBitmap(Utils.getSafeDecodeBitmap(Utils.getCalendarCoverComposePath(), 256));

        findViewById(R.id.layoutDownloading).setVisibility(View.GONE);
        findViewById(R.id.layoutProgressText).setVisibility(View.VISIBLE);

        ((TextView)m_viewUploadProgress.findViewById(R.id.txtProgressText)).setText("업로드 준비중입니다.");
        ((TextView)m_viewUploadProgress.findViewById(R.id.txtProgressSize)).setText(Utils.formatSize(m_lTotalSize) + " / " + Utils.formatSize(m_lUploadSize));
    }
    /**
     * Yes cancels the task with interruption and leaves through runFinish. While m_bComplete is
     * false, that goes back to the calendar view. No only dismisses the dialog.
     */
    private void runCancel(){
        AlertDialog.Builder alertDlg = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        alertDlg.setMessage("업로드를 취소하시겠습니까?").setCancelable(false).setPositiveButton("네",
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        m_postPrintUpload.cancel(true);
                        runFinish();
                    }
                }).setNegativeButton("아니요",
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // 'No'
                        return;
                    }
                });
        AlertDialog alert = alertDlg.create();
        alert.show();
    }
    /**
     * After a complete upload, opens the cart with the cart number, calendar id and price.
     * Otherwise it reopens the calendar view for the same id. Either way this screen finishes.
     */
    private void runFinish(){
        if(m_bComplete) {
            Intent newActivity = new Intent(this, CalendarCartActivity.class); //장바구니로
            newActivity.putExtra("key_cart_no", m_strCartNo);
            newActivity.putExtra("key_album_id", m_nCalendarId);
            newActivity.putExtra("key_album_price", m_lAlbumPrice);
            startActivity(newActivity);
            finish();
            // Passing 0, 0 switches to the cart without a transition animation.
            overridePendingTransition(0, 0);
        }
        else{
            Intent intent = new Intent(this, CalendarCurlActivity.class);
            intent.putExtra("CALENDAR_ID", m_nCalendarId);
            startActivity(intent);
            finish();
        }
    }

    // -------------------------------------------------------------------------
    // PostPrintUpload
    // -------------------------------------------------------------------------
    private class PostPrintUpload extends AsyncTask<Void, Void, Void> {

        /**
         * Form fields of the current file, cleared and rebuilt for each file in doInBackground.
         */
        List<NameValuePair> paramList;
        GlobalStat m_globalStat;
        String m_strRep = "";
        /**
         * Set by a rejected file or an exception. It decides the final toast and whether the cart
         * opens.
         */
        boolean m_bIsFailProc = false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            InitView();
            paramList = new ArrayList<NameValuePair>();
            m_globalStat = (GlobalStat)getApplication();
            m_bIsFailProc = false;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

            // Runs on the UI thread after each file and after each write to a request body. It
            // shows the bar and percent while the status is 1, and a text line otherwise.
            switch (m_nUploadStatus) {
                case LOAD_ERR_UNKNOWN:
                    findViewById(R.id.layoutDownloading).setVisibility(View.GONE);
                    findViewById(R.id.layoutProgressText).setVisibility(View.VISIBLE);
                    ((TextView)m_viewUploadProgress.findViewById(R.id.txtProgressText)).setText("오류가 발생하였습니다.");
                    break;
                case LOAD_OK:
                    findViewById(R.id.layoutDownloading).setVisibility(View.GONE);
                    findViewById(R.id.layoutProgressText).setVisibility(View.VISIBLE);
                    ((TextView)m_viewUploadProgress.findViewById(R.id.txtProgressText)).setText("업로드 준비중입니다.");
                    break;
                case 1:
                    findViewById(R.id.layoutDownloading).setVisibility(View.VISIBLE);
                    findViewById(R.id.layoutProgressText).setVisibility(View.GONE);
                    // Example: 3,000,000 of 12,000,000 bytes sent gives 300,000,000 / 12,000,000 =
                    // 25. The product is computed in long, so large totals do not overflow int.
                    int percent = (int)(m_lUploadSize * 100 / m_lTotalSize);
                    ((ProgressBar)m_viewUploadProgress.findViewById(R.id.progressBar)).setProgress(percent);
                    ((TextView)m_viewUploadProgress.findViewById(R.id.txtPercent)).setText(String.format("%d%%", percent));
                    break;
                case 2:
                    findViewById(R.id.layoutDownloading).setVisibility(View.GONE);
                    findViewById(R.id.layoutProgressText).setVisibility(View.VISIBLE);
                    ((TextView)m_viewUploadProgress.findViewById(R.id.txtProgressText)).setText("업로드 완료하였습니다.");
                    break;
            }

            ((TextView)m_viewUploadProgress.findViewById(R.id.txtProgressSize)).setText(Utils.formatSize(m_lTotalSize) + " / " + Utils.formatSize(m_lUploadSize));

        }

        @Override
        protected Void doInBackground(Void... arg) {

            try {

                // Stops before the next file once the task is cancelled. A cancel during a file
                // aborts that file's request from the counting stream.
                for (int i = 0; i < m_nSelFileCnt && !isCancelled(); i++) {
                    // Only 0 moves to 1. A -1 left by a rejected file stays, so the run still
                    // shows as failed.
                    if(m_nUploadStatus == 0)
                        m_nUploadStatus = 1;
                    paramList.clear();
                    paramList.add(new BasicNameValuePair(    "PrivateKey", m_globalStat.getSessionKey()));
                    if(m_strCartNo != null)
                        paramList.add(new BasicNameValuePair(    "CartNo", m_strCartNo));
                    else
                        paramList.add(new BasicNameValuePair(    "CartNo", ""));
                    paramList.add(new BasicNameValuePair(    "CIdx", "" + m_nCalendarId));
                    // File 0 is sent as cover with MIdx 0 and file 1 as total with MIdx 13. Each
                    // later file i takes its fields from calendarinfo entry i-2; for example, file
                    // 5 uses entry 3.
                    if(i == 0) {
                        paramList.add(new BasicNameValuePair(    "MIdx", "" + 0));
                        paramList.add(new BasicNameValuePair(    "MonthNm", "cover"));
                    }
                    else if(i == 1){
                        paramList.add(new BasicNameValuePair(    "MIdx", "" + 13));
                        paramList.add(new BasicNameValuePair(    "MonthNm", "total"));
                    }else {
                        paramList.add(new BasicNameValuePair(    "MIdx", jsonCalendarSubInfo.getJSONObject(i-2).getString("midx")));
                        paramList.add(new BasicNameValuePair(    "MonthNm", jsonCalendarSubInfo.getJSONObject(i-2).getString("monthnm")));
                    }

                    // Version fields are optional. A failure to read them is logged and the file
                    // is still sent.
                    try {
                        //version
                        paramList.add(new BasicNameValuePair(    "versionName", Utils.getAppVersionName(CalendarUploadProgressActivity.this)));
                        paramList.add(new BasicNameValuePair(    "versionCode", String.valueOf(Utils.getAppVersionCode(CalendarUploadProgressActivity.this))));
                    }
                    catch (Exception ae) {
                        SMLog.e("DEBUG", ae);
                    }

                    m_strRep = postHttpImg(com.cyrinix.lguplusprint.GlobalConst.URL_CALENDAR_UPLOAD, paramList, "FileName", m_arrAlbumFiles[i], i);
                    // A cancelled task returns before parsing the reply, so no status change or
                    // toast follows.
                    if(isCancelled())   return null;

                    // The reply must be JSON holding a paramset object. If parsing fails, control
                    // jumps to the outer catch and the remaining files are skipped.
                    JSONObject resultJsonObj = new JSONObject(m_strRep).getJSONObject("paramset");
                    if (resultJsonObj.getString("rt").equals("success")) {

                        // Only the first successful reply sets the cart number, which ties later
                        // files to the same cart.
                        if(m_strCartNo == null){
                            m_strCartNo = resultJsonObj.getString("cartno");
                        }
                        // Only the last file's success marks the whole upload as done, unless an
                        // earlier file was rejected.
                        if (i == m_nSelFileCnt - 1 && m_nUploadStatus == 1) {
                            m_nUploadStatus = 2;
                        }
                    } else {
                        // A rejected file does not stop the loop. Later files are still sent, the
                        // status stays -1 and the run is reported as failed.
                        m_nUploadStatus = -1;
                        m_bIsFailProc = true;
                        // A toast needs the UI thread, so the server's message is shown from there.
                        final String strMsg = resultJsonObj.getString("rtmsg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(CalendarUploadProgressActivity.this, strMsg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    // Refreshes the row after each file; after the last successful file it shows
                    // the done text.
                    publishProgress();
                }

            } catch (Exception e) {
                // Any exception stops the remaining files and marks the run failed. This includes
                // a missing calendarinfo entry and a reply that cannot be parsed.
                Log.e("error", String.valueOf(e.getLocalizedMessage()));
                m_bIsFailProc = true;
                return null;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void arg) {
            super.onPostExecute(arg);
            // Runs only when the task was not cancelled. Any run without an exception or a
            // rejected file counts as complete.
            if (m_bIsFailProc) {
                Toast.makeText(CalendarUploadProgressActivity.this, "서버요청에 실패하였습니다", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(CalendarUploadProgressActivity.this, "업로드 완료 하였습니다.", Toast.LENGTH_SHORT).show();
                m_bComplete = true;
                runFinish();
            }
        }

        /**
         * Turns each chunk written into a progress refresh. The refresh reads the shared
         * m_lUploadSize, not the count passed in.
         */
        public class ProgressBarListener {
            public ProgressBarListener(int i) {
            }

            public void updateTransferred(long num) {
                publishProgress();
            }
        }
        /**
         * Multipart body whose bytes pass through a counting stream, so progress follows the bytes
         * actually written to the connection.
         */
        public class MultipartEntityWithProgressBar extends MultipartEntity {

            /**
             * Kept so that a write after cancel can abort this same request.
             */
            private HttpPost m_httpPost;
            private final ProgressBarListener listener;

            public MultipartEntityWithProgressBar(HttpMultipartMode httpMultipartMode, ProgressBarListener listener, HttpPost httpPost) {
                super(httpMultipartMode);
                this.listener = listener;
                m_httpPost = httpPost;
            }

            @Override
            public void writeTo(OutputStream outputStream) throws IOException {
                // The wrap happens on each writeTo, so each request starts a fresh per-request
                // counter.
                super.writeTo(new CountingOutputStream(outputStream, this.listener));
            }

            // Counts written bytes to update the upload progress and aborts the request on cancel
            public class CountingOutputStream extends FilterOutputStream {
                private final ProgressBarListener listener;
                /**
                 * Bytes of this request only. The running total across files is m_lUploadSize.
                 */
                private long transferred;

                public CountingOutputStream(OutputStream out, ProgressBarListener listener) {
                    super(out);
                    this.listener = listener;
                    this.transferred = 0;
                }

                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    out.write(b, off, len);
                    this.transferred += len;
                    // The cap keeps the percent at or below 100. The body also carries form fields
                    // and multipart headers beyond the file bytes.
                    m_lUploadSize = Math.min(m_lTotalSize, m_lUploadSize + len);
                    this.listener.updateTransferred(this.transferred);
                    // After a cancel, the abort makes execute fail inside postHttpImg, which
                    // returns an empty reply. doInBackground then sees the cancel and stops.
                    if(isCancelled())
                        m_httpPost.abort();
                }

                @Override
                public void write(int b) throws IOException {
                    out.write(b);
                    this.transferred++;
                    m_lUploadSize = Math.min(m_lTotalSize, m_lUploadSize + 1);
                    this.listener.updateTransferred(this.transferred);
                    if(isCancelled())
                        m_httpPost.abort();
                }

            }
        }

        /**
         * Sends one multipart POST with every form field as euc-kr text and the file under
         * strImgTag, and returns the reply body decoded as euc-kr. A posting error is logged and a
         * null response is skipped; either way the result is an empty string. The client is shut
         * down each time, so each file gets a new client.
         */
        public String postHttpImg(String url, List<NameValuePair> paramList, String strImgTag, String strImgPath, int i) throws Exception {

            String rep = "";
            HttpClient httpclient = new DefaultHttpClient();
            try {
                BasicHttpContext context = new BasicHttpContext();


                HttpPost httpPost = new HttpPost((url));
                ProgressBarListener listener = new ProgressBarListener(i);
                MultipartEntityWithProgressBar entity = new PostPrintUpload.MultipartEntityWithProgressBar(
                        HttpMultipartMode.BROWSER_COMPATIBLE, listener, httpPost);


                for (int idx = 0; idx < paramList.size(); idx++) {

                    NameValuePair keyValue = paramList.get(idx);

                    entity.addPart(keyValue.getName() , new StringBody(keyValue.getValue(), "text/plain", Charset.forName("euc-kr")));
                }

                entity.addPart(strImgTag, new FileBody(new File(strImgPath)));

                httpPost.setEntity(entity);

                HttpResponse response = httpclient.execute(httpPost, context);

                if (response != null) {
                    rep = Utils.convertStreamToString(response.getEntity().getContent(), "euc-kr");

                    Log.d("log", "result = " + rep);
                }

            } catch (Exception e) {
                Log.v("myApp", "Some error came up");
            } finally {
                httpclient.getConnectionManager().shutdown();
            }
            return rep;
        }
    }
}
