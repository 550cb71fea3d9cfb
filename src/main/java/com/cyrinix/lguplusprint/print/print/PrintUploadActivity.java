/*
 * Uploads every entry of PrintContents.lstPrintFiles to a print server as multipart POSTs, shows
 * per-file progress in a list, and passes the cart number and last server reply to
 * PrintCartActivity once every file is done. onCreate starts one TaskOnePrintUpload for file 0 on
 * its own, and its success yields the cart number that later requests carry. runTaskThree then
 * fans out into up to three concurrent slots (ORDER_FIRST to ORDER_THIRD), and each finishing task
 * frees its slot and calls runTaskNext to claim the next file not yet marked in m_nPrintIndex.
 * Each PrintFile's m_nUploadStatus (0 ready, 1 running, 2 done, -1 failed) drives both the
 * scheduling and the row display. Byte counts flow from a counting output stream through
 * ProgressBarListener and publishProgress into list refreshes.
 */
package com.cyrinix.lguplusprint.print.print;

import com.cyrinix.lguplusprint.GlobalConst;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.cyrinix.lguplusprint.UtilsMe;
import com.cyrinix.lguplusprint.contents.PrintContents;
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

public class PrintUploadActivity extends BaseActivity {

    ListView			m_lstUploadProgress;
    UploadListAdapter	m_uploadListAdapter;

    ProgressDialog		m_dlgWait		= null;
    /**
     * One running flag per slot, set when that slot's task is started and cleared first thing in
     * its onPostExecute; together they tell a finishing task whether any other upload is still in
     * flight.
     */
    boolean				isRunFirst		= false;
    boolean				isRunSecond		= false;
    boolean				isRunThird		= false;
    /**
     * The task most recently started in each slot, kept so procCancel can cancel whatever is still
     * running.
     */
    TaskOnePrintUpload	m_taskFirst;
    TaskOnePrintUpload	m_taskSecond;
    TaskOnePrintUpload	m_taskThird;

    DisplayImageOptions	options;
    protected ImageLoader imageLoader	= ImageLoader.getInstance();

    /**
     * Sent as Tidx only when nonzero, and forwarded unchanged to PrintCartActivity.
     */
    int					m_nTidx;
    /**
     * Only checked for being negative in onCreate; each request sends the PrintFile's own
     * m_nSizeId instead.
     */
    int					m_nSizeId		= -1;
    /**
     * Selects both how each image is prepared before sending and which upload URL is used.
     */
    int					m_nFromWhere	= -1;

    /**
     * Snapshot of the list size taken in onCreate; the adapter's row count and the reset loop in
     * procCancel use this value, not the live list size.
     */
    int					m_nPrintFileCnt	= 0;
    /**
     * Null until a server reply reports success, then overwritten by every successful reply's
     * cartno; while non-null it is sent as CartNo, and a null value makes the reupload button
     * restart from the single first upload.
     */
    String				m_strCartNo		= null;

    /**
     * Set by procCancel before cancelling, so onPostExecute of any task finishing afterwards only
     * swaps the buttons and schedules nothing.
     */
    boolean				m_bIsCanceled	= false;

    /**
     * TYPE_UPLOAD_FIRST marks the single opening upload whose success fans out into three slots;
     * TYPE_UPLOAD_NORMAL marks every upload after that, which refills only its own slot.
     */
    public static final int	TYPE_UPLOAD_FIRST	= 0;
    public static final int	TYPE_UPLOAD_NORMAL	= 1;

    /**
     * Slot numbers for the three concurrent tasks; a finishing task passes its own number to
     * runTaskNext so the replacement reuses the same slot and flag.
     */
    public static final int	ORDER_FIRST			= 1;
    public static final int	ORDER_SECOND		= 2;
    public static final int	ORDER_THIRD			= 3;

    // 파일별 업로드 할당 여부 (1 : 할당, -1 : 미할당)
    int[]				m_nPrintIndex	= new int[10000];

    /**
     * Exactly one of these two is visible at a time: Cancel while uploads run, Reupload after a
     * failure or cancel stops them.
     */
    Button				m_btnCancel;
    Button				m_btnReupload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_upload);

        SMLog.e("DEBUG", "PrintUploadActivity");
        m_nSizeId = getIntent().getIntExtra("key_size_id", -1);
        m_nTidx = getIntent().getIntExtra("key_tidx", 0);
        m_nFromWhere = getIntent().getIntExtra("key_from_where", GlobalConst.WHERE_PRINT_SIZE);

        // A negative id means the extra was missing, since -1 is the default, so the screen closes
        // before any upload starts.
        if(m_nSizeId < 0) {
            Toast.makeText(this, "잘못된 사이즈입니다.", Toast.LENGTH_SHORT).show();
            goHome();
            return;
        }
        m_nPrintFileCnt = PrintContents.lstPrintFiles.size();

        if(m_nPrintFileCnt < 1) {
            Toast.makeText(this, R.string.msg_err_no_printfiles, Toast.LENGTH_SHORT).show();
            goHome();
            return;
        }

        // Only the first m_nPrintFileCnt entries are reset, so the list size must stay below the
        // array length of 10000.
        for(int i = 0; i < m_nPrintFileCnt; i++)
            m_nPrintIndex[i] = -1;
        // File 0 is claimed here because the first task below uploads position 0 directly, and
        // runTaskThree must not pick it again.
        m_nPrintIndex[0] = 1;

        PrintContents.refreshRealUploadFileSize();

        options	= new DisplayImageOptions.Builder().cacheOnDisc(true).build();

        // The views must exist before the first task starts, because its onProgressUpdate uses
        // m_uploadListAdapter and the handler scrolls m_lstUploadProgress.
        InitView();
        runTaskFirst(TYPE_UPLOAD_FIRST, ORDER_FIRST, 0);
        setGoogleAnalytics("사진인화 업로드");
    }

    private void InitView() {
        TextView txtTitle = (TextView)findViewById(R.id.txtTopTitle);
        txtTitle.setText(R.string.title_upload);

        m_lstUploadProgress = (ListView)findViewById(R.id.lstUploadProgress);
        m_uploadListAdapter = new UploadListAdapter();

        m_lstUploadProgress.setAdapter(m_uploadListAdapter);
        m_lstUploadProgress.setItemsCanFocus(false);
        m_lstUploadProgress.setCacheColorHint(Color.TRANSPARENT);

        m_btnCancel = (Button)findViewById(R.id.btnCancel);
        m_btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showCancelDialog();
            }
        });
        m_btnReupload = (Button)findViewById(R.id.btnReupload);
        // Reupload restarts from file 0 if no cart number was ever obtained; otherwise it refills
        // slots from files that are neither running, done nor assigned, which includes failed ones
        // since failure resets their m_nPrintIndex entry to -1.
        m_btnReupload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                m_btnReupload.setVisibility(View.GONE);
                m_btnCancel.setVisibility(View.VISIBLE);

                if(m_strCartNo == null) {
                    runTaskFirst(TYPE_UPLOAD_FIRST, ORDER_FIRST, 0);
                }
                else {
                    runTaskThree();
                }
            }
        });
    }

    /**
     * Picks up to three files that are not running (1), not done (2) and not assigned, and starts
     * them in slots 1, 2 and 3 in list order. With five files where file 0 has just finished,
     * files 1, 2 and 3 start and file 4 waits for the first slot to free up; with only one file
     * left, only slot 1 starts.
     */
    private void runTaskThree() {
        int nFirst = -1;
        int nSecond = -1;
        int nThird = -1;

        for(int i = 0; i < PrintContents.lstPrintFiles.size(); i++) {
            PrintContents.PrintFile print = PrintContents.lstPrintFiles.get(i);
            // The stop check sits at the top of the loop, so the scan ends on the iteration after
            // the third file is found.
            if(nThird != -1)
                break;
            if(print.m_nUploadStatus == 1
                    || print.m_nUploadStatus == 2
                    || m_nPrintIndex[i] != -1)
                continue;

            if(nFirst == -1)
                nFirst = i;
            else if(nSecond == -1)
                nSecond = i;
            else if(nThird == -1)
                nThird = i;
        }

        // Each chosen file is marked assigned so later scans by runTaskNext skip it.
        if(nFirst != -1) {
            runTaskFirst(TYPE_UPLOAD_NORMAL, ORDER_FIRST, nFirst);
            m_nPrintIndex[nFirst] = 1;
        }
        if(nSecond != -1) {
            runTaskSecond(TYPE_UPLOAD_NORMAL, ORDER_SECOND, nSecond);
            m_nPrintIndex[nSecond] = 1;
        }
        if(nThird != -1) {
            runTaskThird(TYPE_UPLOAD_NORMAL, ORDER_THIRD, nThird);
            m_nPrintIndex[nThird] = 1;
        }
    }

    /**
     * Finds the first file that is neither running, done nor assigned, marks it, and starts it in
     * the slot nOrder that just became free. A file that failed in another slot qualifies again,
     * so surviving slots retry failures. When nothing qualifies, the slot simply stays idle.
     */
    private void runTaskNext(int nOrder) {
        int i = 0;
        for (i = 0; i < PrintContents.lstPrintFiles.size(); i++) {
            PrintContents.PrintFile print = PrintContents.lstPrintFiles.get(i);
            if (print.m_nUploadStatus != 1
                    && print.m_nUploadStatus != 2
                    && m_nPrintIndex[i] == -1)
                break;
        }
        // Reaching the end of the list without a break means no eligible file is left.
        if(i == PrintContents.lstPrintFiles.size())
            return;
        m_nPrintIndex[i] = 1;
        if(nOrder == ORDER_FIRST)
            runTaskFirst(TYPE_UPLOAD_NORMAL, nOrder, i);
        else if(nOrder == ORDER_SECOND)
            runTaskSecond(TYPE_UPLOAD_NORMAL, nOrder, i);
        else if(nOrder == ORDER_THIRD)
            runTaskThird(TYPE_UPLOAD_NORMAL, nOrder, i);
    }

    /**
     * Each slot has its own starter; on Honeycomb and later, AsyncTask.execute runs tasks one at a
     * time, so executeOnExecutor with THREAD_POOL_EXECUTOR is what lets the three slots upload in
     * parallel.
     */
    private void runTaskFirst(int type, int nOrder, int nPos) {
        m_taskFirst = new TaskOnePrintUpload(type, nOrder, nPos);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            m_taskFirst.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            m_taskFirst.execute();
        isRunFirst = true;
    }

    private void runTaskSecond(int type, int nOrder, int nPos) {
        m_taskSecond = new TaskOnePrintUpload(type, nOrder, nPos);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            m_taskSecond.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            m_taskSecond.execute();
        isRunSecond = true;
    }

    private void runTaskThird(int type, int nOrder, int nPos) {
        m_taskThird = new TaskOnePrintUpload(type, nOrder, nPos);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            m_taskThird.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            m_taskThird.execute();
        isRunThird = true;
    }

    /**
     * Returns the index of the first file in status 1 (uploading), or 0 when none is running; the
     * handler scrolls the list to this row.
     */
    private int getRunningLastPos() {
        int nPos = 0;
        for(int i = 0; i < PrintContents.lstPrintFiles.size(); i++) {
            if(PrintContents.lstPrintFiles.get(i).m_nUploadStatus == 1) {
                nPos = i;
                break;
            }
        }
        return nPos;
    }

    /**
     * Despite the name, it returns 1 as soon as any file is not in status 2 (done), and 0 only
     * when every file is done; callers only compare the result with 0.
     */
    private int getNotFinishedCount() {
        int nCnt = 0;
        for(int i = 0; i < PrintContents.lstPrintFiles.size(); i++) {
            int nStatus = PrintContents.lstPrintFiles.get(i).m_nUploadStatus;
            if(nStatus != 2) {
                nCnt = 1;
                break;
            }
        }
        return nCnt;
    }

    private void goHome() {
        finish();
    }

    /**
     * Back asks for confirmation instead of leaving, because leaving must also cancel the tasks
     * and reset every file's status.
     */
    @Override
    public void onBackPressed() {
        showCancelDialog();
    }

    /**
     * The reply travels through the static PrintCartActivity.LAST_REP, the cart number through an
     * extra; finish() keeps back navigation from returning to a finished upload screen.
     */
    private void gotoOrder(String rep) {
        Toast.makeText(this, R.string.msg_upload_finish, Toast.LENGTH_SHORT).show();

        PrintCartActivity.LAST_REP = rep;
        Intent in;
        in = new Intent(this, PrintCartActivity.class);
        in.putExtra("key_tidx", m_nTidx);
        in.putExtra("key_from_where", m_nFromWhere);
        in.putExtra("key_cart_no", m_strCartNo);
        overridePendingTransition(0, 0);
        startActivity(in);
        finish();
    }

    /**
     * Cancels all three slots with interruption, then puts every file back to status 0 with zero
     * uploaded bytes, so a later visit starts from a clean state.
     */
    private void procCancel() {
        m_bIsCanceled	= true;
        if(m_taskFirst != null) {
            m_taskFirst.cancel(true);
        }
        if(m_taskSecond != null) {
            m_taskSecond.cancel(true);
        }
        if(m_taskThird != null) {
            m_taskThird.cancel(true);
        }
        for(int i = 0; i < m_nPrintFileCnt; i++) {
            PrintContents.PrintFile pf = PrintContents.lstPrintFiles.get(i);
            pf.m_nUploadStatus = 0;
            pf.setUploadSize(0);
        }
        finish();
    }

    /**
     * The dialog cannot be dismissed by tapping outside it; only the positive button cancels the
     * uploads, and the negative button leaves them running.
     */
    private void showCancelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage("업로드를 취소하시겠습니까?")
                .setCancelable(false).setPositiveButton("네", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                procCancel();
            }
        }).setNegativeButton("아니요", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        public TextView		tv_title			= null;
        public ImageView	iv_image			= null;
        public TextView		m_txtPercent		= null;
        public LinearLayout	m_layoutProgressBar	= null;
        public ProgressBar	m_progressBar		= null;
        public LinearLayout	m_layoutProgressText= null;
        public TextView		m_txtProgressText	= null;
    }
    /**
     * Each row shows a thumbnail, the file name, and either a status text or a progress bar,
     * depending on the file's m_nUploadStatus.
     */
    private class UploadListAdapter extends BaseAdapter {
        private ViewHolder	viewHolder	= null;
        private LayoutInflater mInflater = null;

        public UploadListAdapter() {
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Uses the count fixed in onCreate, so files added to the shared list later do not
            // appear.
            return m_nPrintFileCnt;
        }

        @Override
        public Object getItem(int i) {
            return PrintContents.lstPrintFiles.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_upload, null);
                convertView.setClickable(false);

                viewHolder.iv_image				= (ImageView)convertView.findViewById(R.id.imgPhoto);
                viewHolder.tv_title				= (TextView)convertView.findViewById(R.id.txtFileName);
                viewHolder.m_txtPercent			= (TextView)convertView.findViewById(R.id.txtProgressSize);
                viewHolder.m_layoutProgressBar	= (LinearLayout)convertView.findViewById(R.id.layoutDownloading);
                viewHolder.m_progressBar		= (ProgressBar)convertView.findViewById(R.id.progressBar);
                viewHolder.m_layoutProgressText	= (LinearLayout)convertView.findViewById(R.id.layoutProgressText);
                viewHolder.m_txtProgressText	= (TextView)convertView.findViewById(R.id.txtProgressText);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final PrintContents.PrintFile print = (PrintContents.PrintFile)getItem(position);
            String strFileName;
            // An edited file's thumbnail comes from its saved print copy, but only when that path
            // exists and is a regular file; otherwise the original at m_strFullPath is decoded.
            if(print.m_bChanged)
                strFileName = print.getRealPrintFilePath();
            else
                strFileName = print.m_strFullPath;
            File file = new File(strFileName);
            Bitmap bm;

            if(print.m_bChanged && file.exists() && file.isDirectory() == false)
                bm = Utils.getSafeDecodeBitmap(strFileName, 256);
            else
                bm = Utils.getSafeDecodeBitmap(print.m_strFullPath, 256);

            viewHolder.iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            viewHolder.iv_image.setImageBitmap(bm);

            viewHolder.tv_title.setText(print.m_strName);

            // The progress bar is hidden by default and shown only in the uploading case below.
            viewHolder.m_layoutProgressBar.setVisibility(View.GONE);
            // 0 : 대기, 1 : 진행, -1 : 실패, -2 : 취소, 2 : 완료
            switch(print.m_nUploadStatus) {
                case -2:
                    viewHolder.m_layoutProgressText.setVisibility(View.VISIBLE);
                    viewHolder.m_txtProgressText.setText(R.string.msg_upload_cancel);
                    break;
                case -1:
                    viewHolder.m_layoutProgressText.setVisibility(View.VISIBLE);
                    viewHolder.m_txtProgressText.setText(R.string.msg_upload_error);
                    break;
                case 0:
                    viewHolder.m_layoutProgressText.setVisibility(View.VISIBLE);
                    viewHolder.m_txtProgressText.setText(R.string.msg_upload_ready);
                    break;
                // Only status 1 shows the bar, whose value comes from m_nUpPercent.
                case 1:
                    viewHolder.m_txtProgressText.setText(R.string.msg_uploading);
                    viewHolder.m_layoutProgressBar.setVisibility(View.VISIBLE);
                    viewHolder.m_progressBar.setProgress(print.m_nUpPercent);
                    viewHolder.m_txtPercent.setText(String.format("%d%%", print.m_nUpPercent));
                    break;
                case 2:
                    viewHolder.m_layoutProgressText.setVisibility(View.VISIBLE);
                    viewHolder.m_txtProgressText.setText(R.string.msg_upload_finish);
                    break;
            }
            // Runs for every status, so the size text always ends up showing the byte string and
            // replaces the percent text set in the uploading case.
            viewHolder.m_txtPercent.setText(print.getUploadByteString());
            return convertView;
        }
    }

    /**
     * Uploads one file at position pos in slot orderNum. doInBackground prepares the image and
     * posts it, onPostExecute then decides whether to refill the slot, fan out, report failure, or
     * move on to the cart.
     */
    private class TaskOnePrintUpload extends AsyncTask<Void, Void, Void>{
        GlobalStat			m_globalStat;
        List<NameValuePair>	paramList;

        /**
         * The server reply from postHttpImg; the last finishing task hands its reply to gotoOrder.
         */
        String				m_strRep	= "";
        /**
         * Set on the background thread when the reply is not a success or anything throws, then
         * read in onPostExecute on the UI thread.
         */
        boolean				m_bIsFailProc= false;

        int type;
        int orderNum;
        int pos;

        public TaskOnePrintUpload(int type, int orderNum, int pos) {
            this.type		= type;
            this.orderNum	= orderNum;
            this.pos		= pos;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            paramList	= new ArrayList<NameValuePair>();
            // The application object provides the session key sent as PrivateKey.
            m_globalStat	= (GlobalStat)getApplication();
            // Clears the previous reply, so PrintCartActivity only gets the reply of this run.
            PrintCartActivity.LAST_REP = null;

            m_bIsFailProc	= false;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * Called for every publishProgress, from both the byte counter and the end of an upload,
         * and redraws the whole list.
         */
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            m_uploadListAdapter.notifyDataSetChanged();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // A file already in status 2 is skipped entirely and leaves m_strRep empty.
            final PrintContents.PrintFile print = PrintContents.lstPrintFiles.get(pos);


            try {
                if (isCancelled())
                    return null;

                if (print.m_nUploadStatus != 2) {
                    // send upload start message
                        Message msg = new Message();
                        // Message 0 asks the UI-thread handler to scroll the list to the running
                        // row, since views cannot be touched from this thread.
                        msg.what = 0;
                        Bundle bundle = new Bundle();
                        bundle.putInt("position", pos);
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    print.m_nUploadStatus		= 1;

                    paramList.clear();

                    //주문번호
                    if(m_strCartNo != null) {
                        // The first upload has no cart number yet; its reply supplies the one
                        // every later file is sent under.
                        paramList.add(new BasicNameValuePair("CartNo", m_strCartNo));
                    }

                    //Server 에서 사용할 필수값들 입니다.
                    paramList.add(new BasicNameValuePair("PrivateKey"			, m_globalStat.getSessionKey()));
                    paramList.add(new BasicNameValuePair("Version"				, Utils.getAppVersion(PrintUploadActivity.this)));

                    //주문 정보
                    paramList.add(new BasicNameValuePair("SizeId"				, String.valueOf(print.m_nSizeId)));
                    if(m_nTidx != 0)
                        paramList.add(new BasicNameValuePair("Tidx"				, String.valueOf(m_nTidx)));
                    // Index 0 maps to "Y" for both Gloss and Retouch, and any other index maps to
                    // "N".
                    paramList.add(new BasicNameValuePair("Gloss"				, print.m_nLightIndex == 0 ? "Y" : "N"));
                    paramList.add(new BasicNameValuePair("Retouch"				, print.m_nRetouchIndex == 0 ? "Y" : "N"));
                    paramList.add(new BasicNameValuePair("OrdCnt"				, String.valueOf(print.m_nPrintCount)));
                    if(m_nFromWhere == GlobalConst.WHERE_PRINT_SETTING || m_nFromWhere == GlobalConst.WHERE_PRINT_SIZE) {
                        paramList.add(new BasicNameValuePair("Option", print.m_nPrintOption > 1 ? "P" : "I"));//I인화 P패턴
                        paramList.add(new BasicNameValuePair("Border", print.m_nPrintOption % 2 == 1 ? "Y" : "N"));//Y보더 N노보더
                    }
                    // Failing to read the version name or code only logs the error, and the upload
                    // continues without those two fields.
                    try {
                        paramList.add(new BasicNameValuePair("versionName"			, Utils.getAppVersionName(PrintUploadActivity.this)));
                        paramList.add(new BasicNameValuePair("versionCode"			, String.valueOf(Utils.getAppVersionCode(PrintUploadActivity.this))));
                    } catch (Exception e) {
                        SMLog.e("DEBUG", e);
                    }

                    // Default choice: the saved edited copy for a changed print, the picked
                    // original otherwise; the branches below may replace it.
                    String			fileName		= print.m_bChanged ? print.getRealPrintFilePath() : print.m_strFullPath;
                    // From WHERE_PRINT_SIZE, an edited print is rebuilt from the original: decoded without
                    // rotation, rotated by m_nRotation, cropped, and saved as JPEG to the real
                    // print path.
                    if(m_nFromWhere == GlobalConst.WHERE_PRINT_SIZE) {
                        if(print.m_bChanged) {
                            Bitmap bmTmp = Utils.getSafeDecodeBitmapWithNoRotate(print.m_strFullPath, 0);
                            if (print.m_nRotation != 0)
                                bmTmp = Utils.imageRotate(bmTmp, print.m_nRotation);
                            // A zero right or bottom edge means the crop runs to the far side.
                            // On a 3000-pixel-wide image, right becomes 3000 whatever the left.
                            if (print.m_nCropRight == 0) print.m_nCropRight = bmTmp.getWidth();
                            if (print.m_nCropBottom == 0) print.m_nCropBottom = bmTmp.getHeight();
                            // The crop rectangle's size is the right edge minus the left and the
                            // bottom minus the top. For example, left 100 and right 3000 give a
                            // width of 2900. A rectangle outside the bitmap makes createBitmap
                            // throw, which the outer catch records as a failed upload. The crop
                            // values written back above stay on the PrintFile for a retry.
                            Bitmap bitmap = Bitmap.createBitmap(bmTmp, (int) print.m_nCropLeft, (int) print.m_nCropTop, (int) (print.m_nCropRight - print.m_nCropLeft), (int) (print.m_nCropBottom - print.m_nCropTop));
                            Utils.saveBitmap2File(bitmap, print.getRealPrintFilePath(), Bitmap.CompressFormat.JPEG);
                            bitmap.recycle();
                            fileName = print.getRealPrintFilePath();
                        }
                        else {
                            // An unedited image is re-decoded and saved to the print path only
                            // when it carries a nonzero EXIF orientation; with orientation 0 the
                            // original file is sent as is.
                            if(Utils.GetExifOrientation(print.m_strFullPath) != 0) {
                                Bitmap bitmap = Utils.getSafeDecodeBitmap(print.m_strFullPath, 0);
                                Utils.saveBitmap2File(bitmap, print.getRealPrintFilePath(), Bitmap.CompressFormat.JPEG);
                                bitmap.recycle();
                                fileName = print.getRealPrintFilePath();
                            }
                        }
                    }
                    else if(m_nFromWhere != GlobalConst.WHERE_PRINT_SETTING && m_nFromWhere != GlobalConst.WHERE_PRINT_SIZE) {
                        // Sources other than standard print upload a finished image found by thumbnail id
                        // and ext id, not the picked file.
                        fileName		= UtilsMe.getPrintCompletedImagePath(print.m_lThumbnailId, print.m_strExtId);
                    }
                    else {
                        // WHERE_PRINT_SETTING re-saves only unedited images with an EXIF orientation; an
                        // edited one is sent from getRealPrintFilePath as chosen above.
                        if (!print.m_bChanged) {
                            if (Utils.GetExifOrientation(print.m_strFullPath) != 0) {
                                Bitmap bitmap = Utils.getSafeDecodeBitmap(print.m_strFullPath, 0);
                                Utils.saveBitmap2File(bitmap, print.getRealPrintFilePath(), Bitmap.CompressFormat.JPEG);
                                bitmap.recycle();
                                fileName = print.getRealPrintFilePath();
                            }
                        }
                    }

                    // Standard print URL by default; polaroid and square sources, whether coming
                    // from the size or the setting screen, post to their own endpoints.
                    String apiServer			= GlobalConst.URL_PRINT_UPLOAD;
                    switch(m_nFromWhere) {
                        case GlobalConst.WHERE_PRINT_POLARIOD_SIZE:
                        case GlobalConst.WHERE_PRINT_POLARIOD_SETTING:
                            apiServer	= GlobalConst.URL_PRINT_POLARIOD_UPLOAD;
                            break;
                        case GlobalConst.WHERE_PRINT_SQUARE_SIZE:
                        case GlobalConst.WHERE_PRINT_SQUARE_SETTING:
                            apiServer	= GlobalConst.URL_PRINT_SQUARE_UPLOAD;
                            break;
                    }
                    // postHttpImg swallows its own errors and then returns an empty string, so a
                    // failed request shows up below as a JSON parse error rather than here.
                    m_strRep			= postHttpImg(apiServer, paramList, "FileName", fileName, pos);

                    // If cancelled during the post, the file is left in status 1; procCancel
                    // resets it to 0.
                    if(isCancelled())
                        return null;

                    // Marked done before the reply is parsed; the failure branch or the catch
                    // below overwrites it with -1.
                    print.m_nUploadStatus		= 2;

                    Log.d("Upload",m_strRep);
                    JSONObject jsonParser = new JSONObject(m_strRep).getJSONObject("paramset");
                    // The reply must hold a paramset object whose rt field is "success". Any
                    // missing key or an empty reply throws into the catch.
                    if (jsonParser.getString("rt").equals("success")) {
                        print.m_nUploadStatus	= 2;
                        m_strCartNo			= jsonParser.getString("cartno");
                    } else {
                        // A rejected file is unassigned and its byte count cleared, so runTaskNext
                        // in any slot or the reupload button can pick it up again.
                        print.m_nUploadStatus	= -1;
                        m_nPrintIndex[pos]			= -1;
                        print.setUploadSize(0);
                        m_bIsFailProc				= true;
                    }
                    publishProgress();
                }
            }
            catch(Exception e) {
                // Decode, crop, save and parse errors all end here with the same failure marks as
                // a rejected reply.
                e.printStackTrace();
                print.m_nUploadStatus		= -1;
                m_nPrintIndex[pos]			= -1;
                m_bIsFailProc				= true;
                SMLog.e("DEBUG", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The slot flag is cleared before the checks below, so this task no longer counts as
            // running when they test for other active uploads.
            if(orderNum == ORDER_FIRST) isRunFirst = false;
            else if(orderNum == ORDER_SECOND) isRunSecond = false;
            else if(orderNum == ORDER_THIRD) isRunThird = false;

            // After a cancel, only the buttons change; no new task is scheduled.
            if(isCancelled() || m_bIsCanceled) {
                m_btnCancel.setVisibility(View.GONE);
                m_btnReupload.setVisibility(View.VISIBLE);
                return;
            }
            if(m_bIsFailProc) {
                PrintContents.PrintFile print = PrintContents.lstPrintFiles.get(pos);
                print.m_nUploadStatus = -1;
                print.setUploadSize(0);
                m_uploadListAdapter.notifyDataSetChanged();
                // A failure is announced only when no other slot is still running or when it was
                // the first upload. Otherwise the remaining slots keep going, and their
                // runTaskNext calls may retry this file. A failed first upload also drops the cart
                // number, so Reupload restarts with runTaskFirst at file 0.
                if(!(isRunFirst || isRunSecond || isRunThird) || type == TYPE_UPLOAD_FIRST) {
                    if(type == TYPE_UPLOAD_FIRST) {
                        m_strCartNo			= null;
                    }
                    Toast.makeText(PrintUploadActivity.this, R.string.msg_err_network_problem, Toast.LENGTH_SHORT).show();
                    m_btnCancel.setVisibility(View.GONE);
                    m_btnReupload.setVisibility(View.VISIBLE);
                }
                return;
            }
            // Work continues while any slot is busy or any file is not done. When the last running
            // slot finds every file done, the screen moves to the cart with that task's reply.
            if(isRunFirst || isRunSecond || isRunThird || getNotFinishedCount() != 0) {
                // The first upload fans out into three slots; every later upload only refills its
                // own slot.
                if(type == TYPE_UPLOAD_FIRST)
                    runTaskThree();
                else
                    runTaskNext(orderNum);
            }
            else {
                gotoOrder(m_strRep);
            }
        }

        /**
         * Builds a multipart POST with each parameter as an EUC-KR text part and the file under
         * fileParamName, sends it with a new client, and returns the reply read as EUC-KR. Any
         * exception, including the cancel thrown by the counting stream, is logged and turns into
         * an empty return value instead of propagating.
         */
        public String postHttpImg(
                String url,
                List<NameValuePair> paramList,
                String fileParamName,
                String strFilePath,
                int nPos) throws Exception {
            String sResult = "";
            HttpClient httpClient = new DefaultHttpClient();
            try {
                BasicHttpContext httpContext = new BasicHttpContext();
                HttpPost httpPost = new HttpPost(url);
                // The listener is bound to the PrintFile at nPos, so byte counts go to that file's
                // row.
                ProgressBarListener listener = new ProgressBarListener(nPos);

                MultipartEntityWithProgressBar entity =
                        new MultipartEntityWithProgressBar(HttpMultipartMode.BROWSER_COMPATIBLE, listener, httpPost);

                for( int index=0; index < paramList.size(); index++ )
                {
                    NameValuePair pair = paramList.get(index);
                    entity.addPart( pair.getName(), new StringBody(pair.getValue(), Charset.forName("euc-kr")) );
                }
                entity.addPart( fileParamName, new FileBody( new File ( strFilePath )) );
                httpPost.setEntity(entity);
                HttpResponse response = httpClient.execute(httpPost, httpContext);
                if (response != null)
                {
                    sResult = Utils.convertStreamToString(response.getEntity().getContent(), "euc-kr");
                    Log.d("log", "result = " + sResult);
                }

            } catch (Exception e) {
                Log.v("myApp", "Some error came up");
            } finally {
                // The client is created per call, so its connection manager is shut down on every
                // path, successful or not.
                httpClient.getConnectionManager().shutdown();
            }
            return sResult;
        }
        /**
         * Receives the running byte total from the counting stream, stores it on the file, and
         * requests a list refresh through the enclosing task's publishProgress.
         */
        public class ProgressBarListener {
            PrintContents.PrintFile m_printFile;
            public ProgressBarListener(int nPos) {
                m_printFile = PrintContents.lstPrintFiles.get(nPos);
            }

            /**
             * Called from the upload thread on every write, so each chunk written triggers a list
             * refresh on the UI thread.
             */
            public void updateTransferred(long num) {
                m_printFile.setUploadSize(num);
                publishProgress();
            }
        }

        /**
         * 전송한 바이트 수를 리스너에 알려 주는 MultipartEntity
         */
        public class MultipartEntityWithProgressBar extends MultipartEntity {
            private final ProgressBarListener listener;

            public MultipartEntityWithProgressBar(final HttpMultipartMode mode, ProgressBarListener listener, HttpPost httpPost) {
                super(mode);
                this.listener = listener;
            }

            /**
             * Wraps the output stream at write time, so every byte of the body is counted,
             * including the text parts and multipart boundaries as well as the file.
             */
            public void writeTo(final OutputStream outstream) throws IOException {
                super.writeTo(new CountingOutputStream(outstream, this.listener));
            }

            /**
             * Counts bytes as they pass to the real stream and aborts the transfer by throwing
             * once the task is cancelled.
             */
            public class CountingOutputStream extends FilterOutputStream {

                private final ProgressBarListener listener;

                /**
                 * Running total for this one request, starting at 0 for each new stream.
                 */
                private long transferred;

                public CountingOutputStream(final OutputStream out, final ProgressBarListener listener) {
                    super(out);
                    this.listener = listener;
                    this.transferred = 0;
                }

                /**
                 * Forwards the whole chunk in one call rather than byte by byte as
                 * FilterOutputStream would by default, and counts len once. For example, three
                 * 4096-byte chunks report 4096, 8192 and 12288.
                 */
                public void write(byte[] b, int off, int len) throws IOException {
                    out.write(b, off, len);
                    this.transferred += len;
                    this.listener.updateTransferred(this.transferred);

                    // The check comes after the chunk is written, so cancellation stops the
                    // transfer at the next write rather than in the middle of one.
                    if(isCancelled()) throw new IOException("Upload cancelled");
                }

                public void write(int b) throws IOException {
                    out.write(b);
                    this.transferred++;
                    this.listener.updateTransferred(this.transferred);

                    if(isCancelled()) throw new IOException("Upload cancelled");
                }
            }
        }
    }

    /**
     * Created during construction on the main thread, so handleMessage runs on the UI thread where
     * the ListView may be changed.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            msg.getData();
            // The scroll target comes from getRunningLastPos, the first row in status 1, not from
            // the position in the message bundle.
            m_lstUploadProgress.setSelectionFromTop(getRunningLastPos(), 0);
        }
    };
}
