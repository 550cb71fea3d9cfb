/*
 * Uploads each file in the shared PrintContents.lstPrintFiles list to a server endpoint chosen by
 * the source screen, shows per-file progress in a list, and opens the print cart when all files
 * are done. onCreate checks the intent extras and starts one TaskOnePrintUpload. Each task posts
 * one file as a multipart request, and on success its onPostExecute starts the next unfinished
 * file on the same slot, so a chain of tasks walks through the list. Up to three slots exist,
 * tracked by m_taskFirst/Second/Third and the isRun flags, and a TYPE_UPLOAD_FIRST task fans out
 * to three through runTaskThree. The tasks share the static file list, each file's
 * m_nUploadStatus, and m_strCartNo, which the first successful response sets and later requests
 * send back.
 */
package com.cyrinix.lguplusprint.print.squarepack;

import com.cyrinix.lguplusprint.GlobalConst;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.contents.PrintContents;
import com.cyrinix.lguplusprint.print.print.PrintCartActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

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
import org.json.JSONObject;

public class SquarePackUploadActivity extends BaseActivity {
    /**
     * Task types: only a TYPE_UPLOAD_FIRST task fans out to three slots after success, and only
     * its failure clears the cart number; TYPE_UPLOAD_NORMAL tasks refill their own slot.
     */
    public static final int TYPE_UPLOAD_FIRST = 0;
    public static final int TYPE_UPLOAD_NORMAL = 1;
    /**
     * Slot numbers; onPostExecute uses a task's slot to clear the matching isRun flag, and
     * runTaskNext uses it to pick which runTask method refills that slot.
     */
    public static final int ORDER_FIRST = 1;
    public static final int ORDER_SECOND = 2;
    public static final int ORDER_THIRD = 3;

    ProgressDialog m_dlgWait = null;

    /**
     * Latest task started on each slot; starting a new run replaces the reference, and procCancel
     * cancels whatever each one holds.
     */
    TaskOnePrintUpload m_taskFirst;
    TaskOnePrintUpload m_taskSecond;
    TaskOnePrintUpload m_taskThird;

    /**
     * True from when a slot's task is started until its onPostExecute runs; a failing task reads
     * them to decide whether another slot is still active.
     */
    boolean isRunFirst = false;
    boolean isRunSecond = false;
    boolean isRunThird = false;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;

    GlobalStat globalStat;

    int m_nSizeId = -1;
    int m_nFromWhere = GlobalConst.WHERE_SQUARE_PACK;
    int m_nTidx;
    /**
     * File count captured in onCreate; the adapter and procCancel use this count, not the live
     * list size.
     */
    int m_nPrintFileCnt = 0;
    int m_nCidx = -1;

    /**
     * Cart number returned by the server; null until a response with rt "success" arrives, then
     * sent as CartNo with every later file. It is written on worker threads.
     */
    String m_strCartNo = null;
    /**
     * Set by procCancel so that any task still reaching onPostExecute starts nothing further.
     */
    boolean m_bIsCanceled = false;
    GlobalStat.LandCalendarDataNew mCalendarDataNew;

    ListView m_lstUploadProgress;
    UploadListAdapter m_uploadListAdapter;
    Button m_btnCancel, m_btnReupload;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        SMLog.e("DEBUG","SquarePackUploadActivity");

        m_nSizeId = getIntent().getIntExtra("key_size_id", -1);
        m_nTidx = getIntent().getIntExtra("key_tidx", 0);
        m_nCidx = getIntent().getIntExtra("key_cidx", -1);
        // A missing source gives -1, which matches none of the pack or calendar sources, so the
        // size id check below applies to it.
        m_nFromWhere = getIntent().getIntExtra("key_from_where", -1);

        globalStat = (GlobalStat) getApplication();

        // The size id check only applies for sources other than the packs and calendars. Those
        // sources continue even with a size id of -1.
        if( m_nFromWhere != GlobalConst.WHERE_POLARIOD_PACK
                &&  m_nFromWhere != GlobalConst.WHERE_SQUARE_PACK
                &&  m_nFromWhere != GlobalConst.WHERE_GIFT_PACK
                && m_nFromWhere != GlobalConst.WHERE_MCALENDAR
                && m_nFromWhere != GlobalConst.WHERE_CALENDAR
                && m_nSizeId < 0) {
            Toast.makeText(this, "잘못된 사이즈입니다.", Toast.LENGTH_SHORT).show();
            goHome();
            return;
        }

        // Only the calendar source loads calendar data; doInBackground reads it to fill MIdx and
        // MonthNM.
        if( m_nFromWhere == GlobalConst.WHERE_CALENDAR ) {
            mCalendarDataNew = globalStat.getLandCalendarDataNew();
        }

        // The list must be filled before this screen starts; an empty list closes the screen at
        // once.
        m_nPrintFileCnt = PrintContents.lstPrintFiles.size();
        if( m_nPrintFileCnt < 1 ) {
            Toast.makeText(this, R.string.msg_err_no_printfiles, Toast.LENGTH_SHORT).show();
            goHome();
            return;
        }
        PrintContents.refreshRealUploadFileSize();

        options = new DisplayImageOptions.Builder().cacheOnDisc(true).build();

        InitView();

        // Starts at position 0 as a TYPE_UPLOAD_NORMAL task, so each success moves on through
        // runTaskNext on the first slot rather than fanning out through runTaskThree, and files go
        // up one after another.
        runTaskFirst(TYPE_UPLOAD_NORMAL, ORDER_FIRST, 0);

        setGoogleAnalytics("사진인화 업로드");
    }

    private void InitView() {
        TextView txtTopTitle = (TextView) this.findViewById(R.id.txtTopTitle);
        txtTopTitle.setText(R.string.title_upload);

        m_lstUploadProgress = (ListView) findViewById(R.id.lstUploadProgress);
        m_uploadListAdapter = new UploadListAdapter();
        m_lstUploadProgress.setAdapter(m_uploadListAdapter);
        m_lstUploadProgress.setItemsCanFocus(false);
        m_lstUploadProgress.setCacheColorHint(0);

        m_btnCancel = (Button)findViewById(R.id.btnCancel);
        m_btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancelDialog();
            }
        });

        m_btnReupload = (Button)findViewById(R.id.btnReupload);
        m_btnReupload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_btnReupload.setVisibility(View.GONE);
                m_btnCancel.setVisibility(View.VISIBLE);

                // Without a cart number the chain restarts from position 0, and doInBackground
                // skips files already at status 2. With a cart number, runTaskNext resumes from
                // the first file that is neither uploading nor done, failed ones included.
                if( m_strCartNo == null )
                    runTaskFirst(TYPE_UPLOAD_NORMAL, ORDER_FIRST, 0);
                else
                    runTaskNext(ORDER_FIRST);
            }
        });
    }

    // Keeps the list scrolled to the file currently being uploaded
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The Handler is created during construction on the main thread, so this runs there.
            // The row scrolled to comes from getRunningLastPos, the lowest index at status 1,
            // rather than from the bundled position.
            msg.getData();
            m_lstUploadProgress.setSelectionFromTop(getRunningLastPos(), 0);
        }
    };

    /**
     * Scans for up to three files whose status is neither 1 (uploading) nor 2 (done), stopping
     * once the third is found, and starts one slot for each. For example, statuses [2, 0, -1, 0,
     * 0] give positions 1, 2 and 3. Unlike runTaskNext it does not mark the files; each task sets
     * status 1 itself in doInBackground. Slots with no file found are not started.
     */
    private void runTaskThree() {
        int nFirstPos = -1;
        int nSecondPos = -1;
        int nThirdPos = -1;
        for (int pos = 0; pos < PrintContents.lstPrintFiles.size(); pos++) {
            PrintContents.PrintFile printFile = PrintContents.lstPrintFiles.get(pos);
            if( nThirdPos != -1 ) {
                break;
            }
            if (printFile.m_nUploadStatus != 1
                    && printFile.m_nUploadStatus != 2) {
                if ( nFirstPos == -1 )
                    nFirstPos = pos;
                else if ( nSecondPos == -1 )
                    nSecondPos = pos;
                else if ( nThirdPos == -1 )
                    nThirdPos = pos;
            }
        }

        if( nFirstPos == -1 ) {
        } else  {
            runTaskFirst(TYPE_UPLOAD_NORMAL, ORDER_FIRST, nFirstPos);
        }

        if( nSecondPos == -1 ) {
        } else  {
            runTaskSecond(TYPE_UPLOAD_NORMAL, ORDER_SECOND, nSecondPos);
        }

        if( nThirdPos == -1 ) {
        } else  {
            runTaskThird(TYPE_UPLOAD_NORMAL, ORDER_THIRD, nThirdPos);
        }
    }

    /**
     * Picks the lowest-index file that is neither uploading nor done, which includes failed (-1)
     * files, and starts it on the given slot. When none is left it returns without starting
     * anything and the slot stays idle; the last task to finish then sees nothing running and
     * opens the cart.
     */
    private void runTaskNext(int orderNum) {
        int nPos = -1;

        for (int pos = 0; pos < PrintContents.lstPrintFiles.size(); pos++) {
            PrintContents.PrintFile printFile = PrintContents.lstPrintFiles.get(pos);
            if (printFile.m_nUploadStatus != 1
                    && printFile.m_nUploadStatus != 2) {
                nPos = pos;
                break;
            }
        }

        if( nPos == -1 ) {
            return;
        }
        // Marking the file 1 here on the UI thread, before its task starts, stops a call for
        // another slot from choosing the same file.
        PrintContents.lstPrintFiles.get(nPos).m_nUploadStatus = 1;

        if( orderNum == ORDER_FIRST ) {
            runTaskFirst(TYPE_UPLOAD_NORMAL, orderNum, nPos);
        } else if( orderNum == ORDER_SECOND ) {
            runTaskSecond(TYPE_UPLOAD_NORMAL, orderNum, nPos);
        } else if( orderNum == ORDER_THIRD ) {
            runTaskThird(TYPE_UPLOAD_NORMAL, orderNum, nPos);
        }
    }

    private void runTaskFirst(int type, int orderNum, int pos) {
        m_taskFirst = new TaskOnePrintUpload(type, orderNum, pos);
        // On API 11 and above plain execute() runs tasks one at a time, so the thread pool
        // executor is what lets slots upload in parallel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            m_taskFirst.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            m_taskFirst.execute();
        }
        // onPostExecute runs later on the UI thread, so the flag set here cannot be cleared before
        // this line.
        isRunFirst = true;
    }
    private void runTaskSecond(int type, int orderNum, int pos) {
        m_taskSecond = new TaskOnePrintUpload(type, orderNum, pos);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            m_taskSecond.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            m_taskSecond.execute();
        }
        isRunSecond = true;
    }
    private void runTaskThird(int type, int orderNum, int pos) {
        m_taskThird = new TaskOnePrintUpload(type, orderNum, pos);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            m_taskThird.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            m_taskThird.execute();
        }
        isRunThird = true;
    }

    /**
     * Returns the lowest index with status 1, or 0 when no file is uploading.
     */
    private int getRunningLastPos() {
        int nPos = 0;
        PrintContents.PrintFile printFile;
        for (int pos = 0; pos < PrintContents.lstPrintFiles.size(); pos++) {
            printFile = PrintContents.lstPrintFiles.get(pos);
            if( printFile.m_nUploadStatus == 1 ) {
                nPos = pos;
                break;
            }
        }
        return nPos;
    }

    /**
     * Returns 1 as soon as any file is not at status 2, and 0 when all are done; it is a yes/no
     * flag, not a count. Failed files count as not finished.
     */
    private int getNotFinishedCount() {
        int nCnt = 0;
        PrintContents.PrintFile printFile;
        for (int pos = 0; pos < PrintContents.lstPrintFiles.size(); pos++) {
            printFile = PrintContents.lstPrintFiles.get(pos);
            if( printFile.m_nUploadStatus != 2 ) {
                nCnt = 1;
                break;
            }
        }
        return nCnt;
    }


    private void goHome() {
        finish();
    }

    @Override
    public void onBackPressed() {
        showCancelDialog();
    }

    private void gotoOrder(String strRep) {
        Toast.makeText(this, R.string.msg_upload_finish, Toast.LENGTH_SHORT).show();

        // LAST_REP is a static hand-off: the cart screen gets the last server response from it,
        // next to the cart number and source extras passed in the intent.
        PrintCartActivity.LAST_REP = strRep;
        Intent intent = new Intent(this, PrintCartActivity.class);
        intent.putExtra("key_tidx", m_nTidx);
        intent.putExtra("key_from_where", m_nFromWhere);
        intent.putExtra("key_cart_no", m_strCartNo);
        intent.putExtra("key_size_id", m_nSizeId);
        intent.putExtra("key_cidx", m_nCidx);
        overridePendingTransition(0, 0);
        startActivity(intent);
        finish();
    }


    /**
     * Cancels all three slots with interrupt, then resets each counted file to ready (0) with zero
     * bytes uploaded, so a later upload screen starts from scratch. m_bIsCanceled is set first so
     * any onPostExecute that still runs starts no new task.
     */
    private void procCancel() {
        m_bIsCanceled = true;
        if( m_taskFirst != null ) {
            m_taskFirst.cancel(true);
        }
        if( m_taskSecond != null ) {
            m_taskSecond.cancel(true);
        }
        if( m_taskThird != null ) {
            m_taskThird.cancel(true);
        }
        PrintContents.PrintFile printFile;
        for (int i = 0; i < m_nPrintFileCnt; i++) {
            printFile = PrintContents.lstPrintFiles.get(i);
            printFile.m_nUploadStatus = 0;
            printFile.setUploadSize(0L);
        }

        goHome();
    }

    private void showCancelDialog() {
        // Used for both the cancel button and the back key; the dialog cannot be dismissed on its
        // own, and only the positive button does anything.
        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage("업로드를 취소하시겠습니까?").setCancelable(false).setPositiveButton("네", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                procCancel();
            }
        }).setNegativeButton("아니요", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }




    /**
     * Uploads the single file at pos, then in onPostExecute decides whether to start more uploads,
     * report a failure or open the cart. A new instance is made for every file, since an AsyncTask
     * runs once.
     */
    private class TaskOnePrintUpload extends AsyncTask<Void, Void, Void> {
        /**
         * Raw server response; stays empty when the request fails, and an empty string then fails
         * JSON parsing.
         */
        String m_strRep = "";
        List<NameValuePair> paramList;
        GlobalStat m_globalStat;

        int type;
        int orderNum;
        int pos;
        /**
         * Set when the request, the parsing or the server result fails; onPostExecute then marks
         * the file -1.
         */
        boolean m_bIsFailProc = false;

        public TaskOnePrintUpload(int type, int orderNum, int pos) {
            this.type = type;
            this.orderNum = orderNum;
            this.pos = pos;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            paramList = new ArrayList<NameValuePair>();
            m_globalStat = (GlobalStat) getApplication();
            // Cleared so the cart screen never reads a stale response; gotoOrder sets it again.
            PrintCartActivity.LAST_REP = null;
            m_bIsFailProc = false;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

            // Runs on the UI thread for every publishProgress, including each chunk written by
            // CountingOutputStream, so the whole list redraws often.
            m_uploadListAdapter.notifyDataSetChanged();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                PrintContents.PrintFile printFile = PrintContents.lstPrintFiles.get(pos);
                if (isCancelled()) {
                    return null;
                }

                // A file already at status 2 is not sent again; the task ends without a failure,
                // so onPostExecute moves on to the next file.
                if( printFile.m_nUploadStatus == 2 ) {
                } else {
                    Message message = new Message();
                    message.what = 0;
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", pos);
                    message.setData(bundle);
                    // Asks the UI thread to scroll the list to the row being uploaded.
                    mHandler.sendMessage(message);

                    // Set here too because runTaskThree and the reupload path start tasks without
                    // marking the file first.
                    printFile.m_nUploadStatus = 1;
                    paramList.clear();

                    // The first upload goes without a cart number; once a success returns one,
                    // later files name it so the server adds them to the same cart.
                    if (m_strCartNo != null) {
                        paramList.add(new BasicNameValuePair("CartNo", m_strCartNo));
                    }
                    paramList.add(new BasicNameValuePair("PrivateKey", m_globalStat.getSessionKey()));
                    // For WHERE_CALENDAR, Version, Tidx, Gloss, Retouch and OrdCnt are never
                    // sent.
                    if( m_nFromWhere != GlobalConst.WHERE_CALENDAR) {
                        paramList.add(new BasicNameValuePair("Version", Utils.getAppVersion(SquarePackUploadActivity.this)));
                    }

                    // For WHERE_MCALENDAR the size id is sent under the name Cidx. For
                    // WHERE_CALENDAR, m_nCidx is sent. Every other source sends SizeId.
                    if( m_nFromWhere == GlobalConst.WHERE_MCALENDAR ) {
                        paramList.add(new BasicNameValuePair("Cidx", String.valueOf(m_nSizeId)));
                    } else if ( m_nFromWhere == GlobalConst.WHERE_CALENDAR ) {
                        paramList.add(new BasicNameValuePair("Cidx", String.valueOf(m_nCidx)));

                        if ( // a cover page is present, so position 0 is the cover
                                (mCalendarDataNew.getCover_yn()).equalsIgnoreCase("Y") && !(mCalendarDataNew.getCoverImg()).equalsIgnoreCase("") && mCalendarDataNew.getCoverRect().width() > 0 && mCalendarDataNew.getCoverRect().height() > 0
                                ) {
                            // With a cover, positions are shifted by one against the month list:
                            // position 0 is the cover, and position 3, for example, reads month
                            // entry 2. Without a cover, position and month index match.
                            if (pos == 0) {
                                paramList.add(new BasicNameValuePair("MIdx", "0"));
                                paramList.add(new BasicNameValuePair("MonthNM", "cover"));
                            } else {
                                GlobalStat.LandCalendarInfoNew oLan = mCalendarDataNew.getMcInfoList().get(pos-1);
                                paramList.add(new BasicNameValuePair("MIdx", String.valueOf(oLan.getMidx())));
                                paramList.add(new BasicNameValuePair("MonthNM", oLan.getMonthName()));
                            }
                        } else {
                            GlobalStat.LandCalendarInfoNew oLan = mCalendarDataNew.getMcInfoList().get(pos);
                            paramList.add(new BasicNameValuePair("MIdx",  String.valueOf(oLan.getMidx())));
                            paramList.add(new BasicNameValuePair("MonthNM", oLan.getMonthName()));
                        }
                    } else {
                        paramList.add(new BasicNameValuePair("SizeId", String.valueOf(m_nSizeId)));
                    }
                    // Tidx is sent only when nonzero, and never for the calendar source.
                    if (m_nTidx != 0 && m_nFromWhere != GlobalConst.WHERE_CALENDAR) {
                        paramList.add(new BasicNameValuePair("Tidx", String.valueOf(m_nTidx)));
                    }
                    if( m_nFromWhere != GlobalConst.WHERE_CALENDAR ) {
                        // Gloss is "Y" only when m_nLightIndex is 0; any other value sends "N".
                        paramList.add(new BasicNameValuePair("Gloss", (printFile.m_nLightIndex != 0 ? "N" : "Y")));
                        paramList.add(new BasicNameValuePair("Retouch", "N"));
                        paramList.add(new BasicNameValuePair("OrdCnt", String.valueOf(printFile.m_nPrintCount)));
                    }

                    // Version name and code have their own try, so a failure to read them is only
                    // logged and the upload still goes ahead.
                    try {
                        paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(SquarePackUploadActivity.this)));
                        paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(SquarePackUploadActivity.this))));
                    } catch (Exception e) {
                        SMLog.e("DEBUG",e);
                    }

                    printFile.m_bChanged = true;

                    String strPostFileName = printFile.m_strCompletePath;

                    String strReqURL = GlobalConst.URL_PRINT_SQUARE_PACK_UPLOAD;

                    // The endpoint depends on m_nFromWhere. WHERE_SQUARE_PACK, or any value not
                    // listed, keeps the default.
                    switch (m_nFromWhere) {
                        case GlobalConst.WHERE_POLARIOD_PACK:
                            strReqURL = GlobalConst.URL_PRINT_POLARIOD_PACK_UPLOAD;
                            break;
                        case GlobalConst.WHERE_GIFT_PACK:
                            strReqURL = GlobalConst.URL_PRINT_GIFT_UPLOAD;
                            break;
                        case GlobalConst.WHERE_MCALENDAR:
                            strReqURL = GlobalConst.URL_PRINT_MCALENDAR_UPLOAD;
                            break;
                        case GlobalConst.WHERE_CALENDAR:
                            strReqURL = GlobalConst.URL_CALENDAR_UPLOAD;
                            break;
                    }

                    /*파일업로드 하는 부분*/
                    m_strRep = postHttpImg(strReqURL, paramList, "FileName", strPostFileName, pos);
                    // postHttpImg swallows its own errors and returns an empty string, and a
                    // cancel during the write aborts the request, so the cancel check must come
                    // right after it.
                    if (isCancelled()) {
                        return null;
                    }

                    // Marked done before the response is checked; the branch below or
                    // onPostExecute turns it into -1 when the upload did not succeed.
                    printFile.m_nUploadStatus = 2;

                    /*파일업로드 후 처리 부분*/
	                Log.d("Upload", m_strRep);
                    // Expects an object with "paramset" holding "rt" and "cartno"; a missing key
                    // or a non-JSON body, including the empty string from a failed request, throws
                    // into the catch below as a failure.
                    JSONObject jobj = new JSONObject(m_strRep);
                    JSONObject param = jobj.getJSONObject("paramset");
                    if (param.getString("rt").equals("success")) {
                        printFile.m_nUploadStatus = 2;
                        // Written from the worker thread; later tasks and the reupload button read
                        // it.
                        m_strCartNo = param.getString("cartno");
                    } else {
                        printFile.m_nUploadStatus = -1;
                        printFile.setUploadSize(0L);
                        m_bIsFailProc = true;
                    }
                    // One last redraw so the row shows its final status.
                    publishProgress();
                }
            } catch (Exception e) {
                SMLog.e("DEBUG",e);
                e.printStackTrace();
                m_bIsFailProc = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The slot's flag is cleared first so the checks below only see the other slots.
            if( orderNum == ORDER_FIRST )
                isRunFirst = false;
            else if( orderNum == ORDER_SECOND)
                isRunSecond = false;
            else if( orderNum == ORDER_THIRD)
                isRunThird = false;

            // After a cancel nothing more happens; procCancel has already reset the files.
            if (isCancelled() || m_bIsCanceled) {}
            else {
                if( m_bIsFailProc ) {
                    PrintContents.PrintFile printFile = PrintContents.lstPrintFiles.get(pos);
                    printFile.m_nUploadStatus = -1;
                    printFile.setUploadSize(0L);

                    m_uploadListAdapter.notifyDataSetChanged();

                    // If another slot is still running and this is a normal task, the failure is
                    // left open: the last task to finish shows the error and the reupload button,
                    // and a slot that succeeds meanwhile can pick this -1 file again through
                    // runTaskNext.
                    if( (isRunFirst || isRunSecond || isRunThird) && (type != TYPE_UPLOAD_FIRST) ) {
                    } else {
                        if (type == TYPE_UPLOAD_FIRST ) {
                            // For a first task, dropping the cart number makes the reupload button
                            // restart with runTaskFirst from position 0.
                            m_strCartNo = null;
                        }
                        Toast.makeText(SquarePackUploadActivity.this, R.string.msg_err_network_problem, Toast.LENGTH_SHORT).show();
                        m_btnCancel.setVisibility(View.GONE);
                        m_btnReupload.setVisibility(View.VISIBLE);
                    }
                } else {
                    // More work remains if any slot is running or any file is not done. Example:
                    // with three files, slot one finishes file 0 while file 1 uploads on another
                    // slot, so runTaskNext finds file 2 and restarts slot one. When no slot is
                    // running and every file is at 2, the cart opens with this task's response.
                    if( (isRunFirst || isRunSecond || isRunThird)
                            || (getNotFinishedCount() > 0) ) {
                        if( type == TYPE_UPLOAD_FIRST ) {
                            runTaskThree();
                        } else {
                            runTaskNext(orderNum);
                        }
                    } else {
                        gotoOrder(m_strRep);
                    }
                }
            }
        }


        /**
         * Posts the parameters and the file as one multipart request and returns the response body
         * decoded as EUC-KR; every text part is encoded as EUC-KR as well. Any exception,
         * including the cancel thrown by CountingOutputStream, is logged and yields an empty
         * string. A new client is created for each call.
         */
        public String postHttpImg(String postUrl, List<NameValuePair> postParameters, String fileParamName, String filePath, int position) throws Exception {
            String response = "";
            HttpClient httpClient = new DefaultHttpClient();
            try {
                BasicHttpContext localContext = new BasicHttpContext();

                HttpPost httpPost = new HttpPost(postUrl);
                ProgressBarListener listener = new ProgressBarListener((position));
                MultipartEntityWithProgressBar mpEntity =
                        new MultipartEntityWithProgressBar(
                                HttpMultipartMode.BROWSER_COMPATIBLE,
                                listener,
                                httpPost);


                for (int i = 0; i < postParameters.size(); i++) {
                    NameValuePair paramItem = postParameters.get(i);
                    mpEntity.addPart(paramItem.getName(),
                            new StringBody(paramItem.getValue(), Charset.forName("euc-kr")));
                }
                // The file part goes after all text parts, under the given field name.
                mpEntity.addPart(fileParamName, new FileBody(new File(filePath)));

                httpPost.setEntity(mpEntity);
                HttpResponse httpResponse = httpClient.execute(httpPost, localContext);
                if (httpResponse != null) {
                    response = Utils.convertStreamToString(httpResponse.getEntity().getContent(), "euc-kr");
                    Log.d("log", "result = " + response);
                }
            } catch (Exception e) {
                Log.v("myApp", "Some error came up");
                e.printStackTrace();
            } finally {
                // Shutting down the connection manager frees the client's connections whether or
                // not the request worked.
                httpClient.getConnectionManager().shutdown();
            }
            return response;
        }

        /**
         * Multipart body that counts bytes while HttpClient writes it and reports them to the
         * listener for the progress display.
         */
        public class MultipartEntityWithProgressBar extends MultipartEntity {
            private final ProgressBarListener listener;

            public MultipartEntityWithProgressBar(HttpMultipartMode browserCompatible, ProgressBarListener listener, HttpPost httpPost) {
                super(browserCompatible);
                this.listener = listener;
            }

            @Override
            public void writeTo(OutputStream outStream) throws IOException {
                // Wrapping the stream here sends every byte of the body through the counter, text
                // parts and boundaries as well as the file, so the count can exceed the file size.
                super.writeTo(new CountingOutputStream(outStream, listener));
            }

            /**
             * Keeps a running byte total for one write of the body and aborts that write once the
             * task is cancelled.
             */
            public class CountingOutputStream extends FilterOutputStream {
                private final ProgressBarListener listener;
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
                    this.listener.updateTransferred(this.transferred);

                    // Throwing an IOException is how a cancel stops the transfer mid-file;
                    // postHttpImg catches it.
                    if (isCancelled()) {
                        throw new IOException("Upload cancelled");
                    }
                }

                @Override
                public void write(int b) throws IOException {
                    out.write(b);
                    this.transferred++;
                    this.listener.updateTransferred(this.transferred);

                    if (isCancelled()) {
                        throw new IOException("Upload cancelled");
                    }
                }
            }
        }

        /**
         * Binds progress to the file at the given position, looked up once when the listener is
         * built.
         */
        public class ProgressBarListener {
            PrintContents.PrintFile m_printFile = null;

            public ProgressBarListener(int position) {
                m_printFile = PrintContents.lstPrintFiles.get(position);
            }

            /**
             * Stores the byte count on the file and requests a list redraw; called on the worker
             * thread for each write.
             */
            public void updateTransferred(long numWritten) {
                m_printFile.setUploadSize(numWritten);
                publishProgress();
            }
        }
    }

    /**
     * Shows one row per counted file with a thumbnail, the file name, and either a status label or
     * a progress bar.
     */
    private class UploadListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        /**
         * Holder of the row currently being bound; kept as a field but only used inside getView.
         */
        private ViewHolder viewHolder = null;

        public UploadListAdapter() {
            mInflater = (LayoutInflater) SquarePackUploadActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Uses the count captured in onCreate rather than the live list size.
            return m_nPrintFileCnt;
        }

        @Override
        public Object getItem(int position) {
            return PrintContents.lstPrintFiles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: child views are looked up once and cached in a ViewHolder stored
            // as the row's tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_upload, null);
                convertView.setClickable(false);

                viewHolder.iv_image = (ImageView) convertView.findViewById(R.id.imgPhoto);
                viewHolder.tv_title = (TextView) convertView.findViewById(R.id.txtFileName);
                viewHolder.m_txtPercent = (TextView) convertView.findViewById(R.id.txtProgressSize);
                viewHolder.m_layoutProgressBar = (LinearLayout) convertView.findViewById(R.id.layoutDownloading);
                viewHolder.m_progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
                viewHolder.m_layoutProgressText = (LinearLayout) convertView.findViewById(R.id.layoutProgressText);
                viewHolder.m_txtProgressText = (TextView) convertView.findViewById(R.id.txtProgressText);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            PrintContents.PrintFile printFile = (PrintContents.PrintFile)getItem(position);

            // The thumbnail is decoded from the file on every bind, and every progress update
            // rebinds the visible rows.
            Bitmap bmpThumb = Utils.getSafeDecodeBitmap(printFile.m_strCompletePath, 256);
            viewHolder.iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            viewHolder.iv_image.setImageBitmap(bmpThumb);

            viewHolder.tv_title.setText(printFile.m_strName);

            // -2: canceled, -1: error, 0: ready, 1: uploading, 2: finished
            switch(printFile.m_nUploadStatus) {
                // A status outside these cases leaves a recycled row showing whatever it last
                // displayed.
                case -2:
                    viewHolder.m_layoutProgressText.setVisibility(View.VISIBLE);
                    viewHolder.m_txtProgressText.setText(R.string.msg_upload_cancel);
                    viewHolder.m_layoutProgressBar.setVisibility(View.GONE);
                    break;

                case -1:
                    viewHolder.m_layoutProgressText.setVisibility(View.VISIBLE);
                    viewHolder.m_txtProgressText.setText(R.string.msg_upload_error);
                    viewHolder.m_layoutProgressBar.setVisibility(View.GONE);
                    break;

                case 0:
                    viewHolder.m_layoutProgressText.setVisibility(View.VISIBLE);
                    viewHolder.m_txtProgressText.setText(R.string.msg_upload_ready);
                    viewHolder.m_layoutProgressBar.setVisibility(View.GONE);
                    break;

                case 2:
                    viewHolder.m_layoutProgressText.setVisibility(View.VISIBLE);
                    viewHolder.m_txtProgressText.setText(R.string.msg_upload_finish);
                    viewHolder.m_layoutProgressBar.setVisibility(View.GONE);
                    break;

                case 1:
                    viewHolder.m_layoutProgressText.setVisibility(View.GONE);
                    viewHolder.m_layoutProgressBar.setVisibility(View.VISIBLE);
                    viewHolder.m_progressBar.setProgress(printFile.m_nUpPercent);
                    viewHolder.m_txtPercent.setText(String.format("%d%%", printFile.m_nUpPercent));
                    break;
            }
            // Runs for every status, so the percent label shows getUploadByteString and the
            // percentage text set for status 1 is replaced.
            viewHolder.m_txtPercent.setText(printFile.getUploadByteString());

            return convertView;
        }
    }

    /**
     * Caches a row's child views so a recycled row needs no findViewById calls.
     */
    class ViewHolder {
        public TextView tv_title = null;
        public ImageView iv_image = null;
        public TextView m_txtPercent = null;
        public LinearLayout m_layoutProgressBar = null;
        public ProgressBar m_progressBar = null;
        public LinearLayout m_layoutProgressText = null;
        public TextView m_txtProgressText = null;
    }

}
