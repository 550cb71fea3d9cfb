/*
 * Uploads every file of a photobook to the server, one multipart POST per file, then sends a
 * finish request for the cart and opens the cart screen. loadData flattens the FancyInfo pages
 * into arrayUploadImage. Entry 0 is uploaded alone first, and the cartno from each successful
 * response is kept in m_strCartNo and sent with later requests. After that, up to three
 * TaskOnePrintUpload slots run in parallel, and each one refills itself from the queue when it
 * finishes. Per-entry status (1 in flight, 2 done, -1 failed) and shared byte counters drive the
 * progress view. Once every entry is done and no slot is running, TaskPrintUploadResult closes the
 * upload and FancyCartActivity is started.
 */
package com.cyrinix.lguplusprint.fancy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.CommonUtils;
import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalConst;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.UtilsMe;
import com.cyrinix.lguplusprint.fancy.model.FancyInfo;
import com.cyrinix.lguplusprint.fancy.model.FancyUploadFile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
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
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONObject;

/**
 * The activity expects a FancyInfo in "key_obj" plus ids in the intent, and finishes at once if
 * the book has no pages or yields no files.
 */
public class FancyUploadActivity extends BaseActivity {
    private GlobalStat globalStat;
    private FancyInfo m_fancyInfo = null;
    int m_nPidx = -1;
    int m_nTidx = -1;
    int m_nSizeId = -1;
    int m_nFromWhere = -1;

    /**
     * Each flag is true while the task in the matching slot runs. It is set when the task starts
     * and cleared at the start of its onPostExecute, so a finishing task can tell whether it is
     * the last one running.
     */
    boolean isRunFirst = false;
    boolean isRunSecond = false;
    boolean isRunThird = false;
    /**
     * The latest task started in each slot, kept so procCancel and procComplete can cancel it.
     */
    TaskOnePrintUpload m_taskFirst;
    TaskOnePrintUpload m_taskSecond;
    TaskOnePrintUpload m_taskThird;

    int m_nPageCount = 0;
    int m_nTotalPhotoCnt = 0;
    /**
     * m_lTotalSize is the summed length of every file listed by loadData. m_lUploadSize counts the
     * bytes sent so far; CountingOutputStream caps it at the total, and after a failure it is
     * reset to the size of the finished files.
     */
    long m_lTotalSize = 0;
    long m_lUploadSize = 0;
    int m_nUploadFileCnt = 0;

    /**
     * TYPE_UPLOAD_FIRST marks the single opening upload of entry 0, after which onPostExecute fans
     * out with runTaskThree. TYPE_UPLOAD_NORMAL tasks instead refill their own slot with
     * runTaskNext.
     */
    public static final int TYPE_UPLOAD_FIRST = 0;
    public static final int TYPE_UPLOAD_NORMAL = 1;

    /**
     * Slot numbers, each tied to one isRun flag and one m_task field.
     */
    public static final int ORDER_FIRST = 1;
    public static final int ORDER_SECOND = 2;
    public static final int ORDER_THIRD = 3;

    /**
     * Filled from the finish response by TaskPrintUploadResult; the price and discounted price are
     * passed on to the cart screen.
     */
    String m_strPrdnm = "";
    long m_lPrice = 0;
    long m_lDisprice = 0;
    String m_strDiscountgb = "N";
    String m_strImgUrl = "";

    /**
     * Set once all entries are done. From then on the bottom button repeats the finish request
     * instead of cancelling.
     */
    boolean m_bComplete = false;
    /**
     * Cart number from the latest successful upload response. It stays null until the first upload
     * succeeds and is reset to null when the opening upload fails, which makes the retry button
     * start over from entry 0.
     */
    String m_strCartNo = null;

    int m_nCount = 1;
    /**
     * Set after a failure has been reported, turning the bottom button into a re-upload button for
     * one press.
     */
    boolean m_bCancelByOther = false;
    /**
     * Overall state shown by onProgressUpdate: 0 preparing (the field default), 1 uploading, 2 all
     * done, -1 error.
     */
    int m_nUploadStatus;
    /**
     * Set by procCancel and procComplete so that tasks finishing later start no further uploads.
     */
    boolean m_bIsCanceled = false;

    View m_viewUploadProgress;
    Button m_btnBottom;


    private String m_strSizeId;


    /**
     * Flat upload queue built by loadData: one preview entry per page, followed by that page's
     * images. The pos each task works on is an index into this list.
     */
    private ArrayList<FancyInfo.PageInfo> arrayBook = new ArrayList<FancyInfo.PageInfo>();
    private ArrayList<FancyUploadFile> arrayUploadImage = new ArrayList<FancyUploadFile>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fancy_upload_progress);
        SMLog.e("DEBUG", "FancyUploadActivity");

        globalStat = (GlobalStat)getApplication();

        m_nPidx = getIntent().getIntExtra("key_pidx", -1);
        m_nTidx = getIntent().getIntExtra("key_tidx", -1);
        m_nSizeId = getIntent().getIntExtra("key_size_id", -1);
        m_nFromWhere = getIntent().getIntExtra("key_from_where", -1);
        m_fancyInfo = (FancyInfo)getIntent().getSerializableExtra("key_obj");

        // These second reads take effect: from-where defaults to 21, and Tidx defaults to 0, which
        // leaves Tidx out of the upload parameters.
        m_nFromWhere = getIntent().getIntExtra("key_from_where", 21);
        m_nTidx = getIntent().getIntExtra("key_tidx", 0);
        // The size id is sent as text in the finish request.
        m_strSizeId = String.valueOf(m_nSizeId);
        m_nCount = getIntent().getIntExtra("key_count", 1);
        m_fancyInfo = (FancyInfo)getIntent().getSerializableExtra("key_obj");

        ((TextView)findViewById(R.id.txtTopTitle)).setText(R.string.title_album_bunhal_upload);

        // loadData must run before this check, because an empty queue also sends the user back.
        loadData();
        if(m_fancyInfo == null || m_fancyInfo.getPageInfo_list().size() < 1 || arrayUploadImage.size() < 1) {
            Toast.makeText(this, "잘못된 포토북입니다.", Toast.LENGTH_SHORT).show();
            goback();
            return;
        }


        // Entry 0, the first page's preview, is uploaded on its own; the other entries only start
        // from its onPostExecute.
        runTaskFirst(TYPE_UPLOAD_FIRST, ORDER_FIRST, 0);


        m_btnBottom = (Button) findViewById(R.id.btnCancel);
        m_btnBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button has three roles: repeat the finish request after completion, resume
                // after a reported failure, or ask to cancel.
                if (m_bComplete == true) { // 재시도
                    retryUploadResult();
                } else {
                    // After a failure, the upload restarts from entry 0 when no cart number is
                    // held. Otherwise the parallel uploads resume over entries that are neither
                    // done nor in flight.
                    if (m_bCancelByOther == true) {
                        m_bCancelByOther = false;
                        m_btnBottom.setText(R.string.btn_cancel);
                        if (m_strCartNo == null) {
                            runTaskFirst(TYPE_UPLOAD_FIRST, ORDER_FIRST, 0);
                        } else {
                            runTaskThree();
                        }
                    } else {
                        showCancelDialog();
                    }
                }
            }
        });
        setGoogleAnalytics("디자인포토북 업로드");
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of leaving in the middle of an upload.
        showCancelDialog();
    }

    /**
     * Rebuilds the queue and the byte total from m_fancyInfo. For example, pages with 3 and 2
     * images give 7 entries: (1,0,preview), (1,1), (1,2), (1,3), (2,0,preview), (2,1), (2,2), and
     * the total is the sum of those seven file lengths. m_nTotalPhotoCnt sums each page's location
     * count instead.
     */
    public void loadData()
    {

        arrayBook.clear();
        arrayUploadImage.clear();

        m_nTotalPhotoCnt = 0;
        m_lTotalSize = 0;

        if (m_fancyInfo == null)
            return;

        int pageNum = 1;
        // arrayBook now refers to the FancyInfo's own page list rather than the list cleared
        // above.
        arrayBook = m_fancyInfo.getPageInfo_list();

        for (FancyInfo.PageInfo pageInfo : arrayBook) {

            m_nTotalPhotoCnt = m_nTotalPhotoCnt + pageInfo.getPageLocCnt();
            int imgNum = 1;

            // The page preview is queued before the page's images, with image number 0.
            FancyUploadFile pageThumbInfo = new FancyUploadFile(pageNum, 0, true, pageInfo.getPreviewPath());
            arrayUploadImage.add(pageThumbInfo);


            for (FancyInfo.PageInfo.PagePrdImgInfo imgInfo : pageInfo.getPagePrdImgInfo_list())
            {
                FancyUploadFile pageImageInfo = new FancyUploadFile(pageNum, imgNum, false, imgInfo.getPrintFile().m_strCompletePath );
                arrayUploadImage.add(pageImageInfo);

                File tempFile = new File(pageImageInfo.m_UploadFilePath);

                // File.length returns 0 for a missing file, so a missing file adds nothing to the
                // total.
                long tempLen = tempFile.length();
                m_lTotalSize += tempLen;

                imgNum++;
            }

            File thumbFile = new File(pageThumbInfo.m_UploadFilePath);

            long thumbLen = thumbFile.length();
            m_lTotalSize += thumbLen;

            pageNum++;
        }
    }

    /**
     * Inflates the single progress row, shows a bitmap of entry 0 decoded through
     * Utils.getSafeDecodeBitmap, and sets the "preparing" text and sizes. Only the opening task
     * calls it, from onPreExecute on the main thread, so m_viewUploadProgress exists before any
     * progress update uses it. A restart from entry 0 rebuilds the row.
     */
    private void InitView() {
        LinearLayout layoutProgreeItems = (LinearLayout) findViewById(R.id.layoutProgreeItems);
        layoutProgreeItems.removeAllViews();

        m_viewUploadProgress = getLayoutInflater().inflate(R.layout.item_album_upload, null);
        layoutProgreeItems.addView(m_viewUploadProgress);

        FancyUploadFile itemFile = arrayUploadImage.get(0);
        String strFile = itemFile.m_UploadFilePath;

        ImageView imgPhoto = (ImageView)m_viewUploadProgress.findViewById(R.id.imgPhoto);
        Bitmap bitmap = Utils.getSafeDecodeBitmap(strFile, 256);
        imgPhoto.setImageBitmap(bitmap);

        findViewById(R.id.layoutDownloading).setVisibility(View.INVISIBLE);
        findViewById(R.id.txtProgressText).setVisibility(View.VISIBLE);
        ((TextView)m_viewUploadProgress.findViewById(R.id.txtProgressText)).setText("업로드 준비중입니다.");

        ((TextView)m_viewUploadProgress.findViewById(R.id.txtProgressSize)).setText(Utils.formatSize(m_lTotalSize) + " / " + Utils.formatSize(m_lUploadSize));
    }

    private void goback() {
        finish();
    }

    /**
     * Hands the cart number, the prices from the finish response, the size, the count and the book
     * to FancyCartActivity, then finishes this activity.
     */
    private void goToFancyCart() {
        Intent intent = new Intent(this, FancyCartActivity.class);
        intent.putExtra("key_cart_no", m_strCartNo);
        intent.putExtra("key_tidx", m_nTidx);
        intent.putExtra("key_from_where", m_nFromWhere);

        intent.putExtra("key_fancy_price", m_lPrice);
        intent.putExtra("key_fancy_dis_price", m_lDisprice);
        intent.putExtra("key_size_id", m_nSizeId);
        intent.putExtra("key_count", m_nCount);
        intent.putExtra("key_obj", m_fancyInfo);
        startActivity(intent);
        goback();
    }

    /**
     * Scans the queue in order and takes the first three indexes whose status is neither 1 nor 2,
     * so failed (-1) entries are picked up again. It starts one task per index found, in slots 1
     * to 3. For example, statuses [2,2,-1,x,x] give pos1=2, pos2=3 and pos3=4. A slot with no
     * pending entry is not started.
     */
    private void runTaskThree() {
        int pos1 = -1;
        int pos2 = -1;
        int pos3 = -1;
        for (int i = 0; i < arrayUploadImage.size(); i++) {
            FancyUploadFile itemFile = arrayUploadImage.get(i);
            if (pos3 != -1)
                break;
            if (itemFile.m_nUploadStatus == 1 || itemFile.m_nUploadStatus == 2)    // Update중이거나 Update완료한 포지션은 건너찐다
            {
                continue;
            }

            if (pos1 == -1)
                pos1 = i;
            else if (pos2 == -1)
                pos2 = i;
            else if (pos3 == -1)
                pos3 = i;
        }
        if (pos1 != -1) {
            runTaskFirst(TYPE_UPLOAD_NORMAL, ORDER_FIRST, pos1);
        }
        if (pos2 != -1) {
            runTaskSecond(TYPE_UPLOAD_NORMAL, ORDER_SECOND, pos2);
        }
        if (pos3 != -1) {
            runTaskThird(TYPE_UPLOAD_NORMAL, ORDER_THIRD, pos3);
        }
    }

    /**
     * Refills slot nOrder with the first entry that is neither in flight nor done. Marking it 1
     * here, on the main thread and before the task starts, stops another slot that finishes next
     * from picking the same entry. If nothing is pending, the slot stays idle.
     */
    private void runTaskNext(int nOrder) {
        int pos = -1;
        for (int i = 0; i < arrayUploadImage.size(); i++) {
            FancyUploadFile itemFile = arrayUploadImage.get(i);
            if (itemFile.m_nUploadStatus == 1 || itemFile.m_nUploadStatus == 2)    // Update중이거나 Update완료한 포지션은 건너찐다
            {
                continue;
            }
            pos = i;
            break;
        }
        if (pos == -1)
            return;
        arrayUploadImage.get(pos).m_nUploadStatus = 1;


        if (nOrder == 1 ) {
            runTaskFirst(TYPE_UPLOAD_NORMAL, nOrder, pos);
        }
        else if(nOrder == 2)
        {
            runTaskSecond(TYPE_UPLOAD_NORMAL, nOrder, pos);
        }
        else if(nOrder == 3)
        {
            runTaskThird(TYPE_UPLOAD_NORMAL, nOrder, pos);
        }

    }

    /**
     * On API 11 and above the thread pool executor is used so the three slots really run in
     * parallel; plain execute() runs tasks one after another there.
     */
    private void runTaskFirst(int type, int nOrder, int pos) {
        m_taskFirst = new TaskOnePrintUpload(type, nOrder, pos);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            m_taskFirst.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            m_taskFirst.execute();

        isRunFirst = true;
    }

    private void runTaskSecond(int type, int nOrder, int pos) {
        m_taskSecond = new TaskOnePrintUpload(type, nOrder, pos);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            m_taskSecond.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            m_taskSecond.execute();

        isRunSecond = true;
    }

    private void runTaskThird(int type, int nOrder, int pos) {
        m_taskThird = new TaskOnePrintUpload(type, nOrder, pos);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            m_taskThird.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            m_taskThird.execute();

        isRunThird = true;
    }


    /**
     * Uploads the queue entry at pos in the background. Its type and orderNum decide what
     * onPostExecute starts next.
     */
    private class TaskOnePrintUpload extends AsyncTask<Void, Void, Void> {
        String m_strRep = "";
        List<NameValuePair> paramList;
        GlobalStat m_globalStat;
        boolean m_bIsFailProc = false;
        int type;
        int orderNum;
        int pos;

        public TaskOnePrintUpload(int type, int orderNum, int pos) {
            this.type = type;
            this.orderNum = orderNum;
            this.pos = pos;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Only the opening upload of entry 0 builds the progress view.
            if (type == TYPE_UPLOAD_FIRST && pos == 0)
                InitView();

            paramList = new ArrayList<NameValuePair>();
            m_globalStat = (GlobalStat) getApplication();
            m_bIsFailProc = false;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

            // The text shown follows the overall state, while the bar and sizes come from the
            // counters shared by all slots.
            switch (m_nUploadStatus) {
                case -1: {
                    findViewById(R.id.layoutDownloading).setVisibility(View.INVISIBLE);
                    findViewById(R.id.txtProgressText).setVisibility(View.VISIBLE);
                    ((TextView) m_viewUploadProgress.findViewById(R.id.txtProgressText)).setText("오류가 발생하였습니다.");

                    break;
                }
                case 0: {
                    findViewById(R.id.layoutDownloading).setVisibility(View.INVISIBLE);
                    findViewById(R.id.txtProgressText).setVisibility(View.VISIBLE);
                    ((TextView) m_viewUploadProgress.findViewById(R.id.txtProgressText)).setText("업로드 준비중입니다.");

                    break;
                }
                case 1:   // 업데이트 중
                {
                    findViewById(R.id.layoutDownloading).setVisibility(View.VISIBLE);
                    findViewById(R.id.txtProgressText).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.txtProgressText)).setText("사진을 업로드 중입니다. 잠시만 기다려 주세요.");

                    // For example, 512000 of 2048000 bytes sent gives 25.
                    int nPecent = (int)(m_lUploadSize * 100 / m_lTotalSize);
                    ((ProgressBar) m_viewUploadProgress.findViewById(R.id.progressBar)).setProgress(nPecent);
                    ((TextView) m_viewUploadProgress.findViewById(R.id.txtPercent)).setText(String.format("%d%%", nPecent));
                    break;
                }
                case 2: // 업데이트 완료
                {
                    findViewById(R.id.layoutDownloading).setVisibility(View.INVISIBLE);
                    findViewById(R.id.txtProgressText).setVisibility(View.VISIBLE);
                    ((TextView) m_viewUploadProgress.findViewById(R.id.txtProgressText)).setText("업로드 완료 하였습니다.");

                    break;
                }
            }
            ((TextView) m_viewUploadProgress.findViewById(R.id.txtProgressSize)).setText(Utils.formatSize(m_lTotalSize) + " / " + Utils.formatSize(m_lUploadSize));
        }

        @Override
        protected Void doInBackground(Void... param) {
            try {
                // ConvertImageMimeType may repoint the entry to a JPEG copy, so the path is read
                // for the upload only after it runs.
                FancyUploadFile itemFile = arrayUploadImage.get(pos);
                ConvertImageMimeType(itemFile);
                if (isCancelled())
                    return null;
                // The first upload to reach this point flips the overall state from preparing to
                // uploading.
                if (m_nUploadStatus == 0)   // 첫번째 업로드 시작날
                    m_nUploadStatus = 1;    // 업로드 중

                paramList.clear();
                // An entry that is already done is skipped, with no request and no progress
                // update.
                if (itemFile.m_nUploadStatus != 2) {    // 업로드 전
                    itemFile.m_nUploadStatus = 1;
                    paramList.clear();

                    // CartNo is left out on the opening upload, because no cart number exists yet.
                    if (m_strCartNo != null && !m_strCartNo.equals(""))
                        paramList.add(new BasicNameValuePair("CartNo", m_strCartNo));
                    paramList.add(new BasicNameValuePair("PrivateKey", m_globalStat.getSessionKey()));
                    paramList.add(new BasicNameValuePair("PIdx", String.valueOf(m_fancyInfo.getPidx())));
                    if (m_nTidx != 0) {
                        paramList.add(new BasicNameValuePair("Tidx", String.valueOf(m_nTidx)));
                    }
                    paramList.add(new BasicNameValuePair("PageNum", String.valueOf(itemFile.pageNum)));
                    paramList.add(new BasicNameValuePair("ImgNum", String.valueOf(itemFile.imageNum)));
                    paramList.add(new BasicNameValuePair("IsThumb", String.valueOf(itemFile.IsThumb)));

                    try {
                        paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(FancyUploadActivity.this)));
                        paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(FancyUploadActivity.this))));
                    } catch (Exception e) {
                        SMLog.e("DEBUG", e);
                    }
                    // postHttpImg returns an empty string when the request fails, which makes the
                    // JSONObject constructor throw, so the catch below records a failure.
                    m_strRep = postHttpImg(GlobalConst.URL_FANCY_UPLOAD, paramList, "FileName", itemFile.m_UploadFilePath, pos);

                    if (isCancelled())
                        return null;


                    // The expected shape is {"paramset":{"rt":"success","cartno":...}}; a missing
                    // key throws and also counts as a failure.
                    JSONObject json = new JSONObject(m_strRep); // 바로 결과를 파싱함.
                    JSONObject jsonRslt = json.getJSONObject("paramset");
                    if (jsonRslt.getString("rt").equals("success")) {
                        m_strCartNo = jsonRslt.getString("cartno");
                        itemFile.m_nUploadStatus = 2;
                        // Completion is checked across all entries, not just this one.
                        if (getNotFinishedCount() == 0) {     // 모두 끝났으면 완료 표시 2
                            m_nUploadStatus = 2;
                        }
                    } else {
                        Log.d("Request", "Fail: Pos-" + String.valueOf(pos));
                        // A failure reported by the server marks both this entry and the overall
                        // state -1.
                        itemFile.m_nUploadStatus = -1;
                        m_nUploadStatus = -1;
                        m_bIsFailProc = true;


                    }
                    publishProgress();
                }

            } catch (Exception e) {
                Log.i("Request", "Exception-Fail: Pos-" + String.valueOf(pos));
                Log.e("error", String.valueOf(e.getLocalizedMessage()));
                m_bIsFailProc = true;
            }

            return null;
        }

        /**
         * Sends each param as a euc-kr text part, plus the file under strImgTag, in one multipart
         * POST. It uses a 5 s connect timeout and a 10 s read timeout, and returns the response
         * body decoded as euc-kr. Errors are caught and logged, so it returns "" rather than
         * throwing. The connection manager is shut down whenever a client was created.
         */
        public String postHttpImg(String strMainUrl, List<NameValuePair> paramList, String strImgTag, String pathImgFile, int pos) throws Exception {
            String result = "";
            HttpClient client = null;
            try {
                // Set the http params
                BasicHttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
                HttpConnectionParams.setSoTimeout(httpParameters, 10000);
                client = new DefaultHttpClient(httpParameters);

                BasicHttpContext localContext = new BasicHttpContext();
                HttpPost httpPost = new HttpPost(strMainUrl);

                FileBody fileBody;
                ProgressBarListener listener = new ProgressBarListener(pos);

                // The wrapping entity makes every byte written to the connection update the shared
                // counter and publish progress.
                MultipartEntityWithProgressBar multipart = new MultipartEntityWithProgressBar(HttpMultipartMode.BROWSER_COMPATIBLE, listener, httpPost);
                for (int i = 0; i < paramList.size(); i++) {
                    NameValuePair param = paramList.get(i);
                    multipart.addPart(param.getName(), new StringBody(param.getValue(), Charset.forName("euc-kr")));
                }

                fileBody = new FileBody(new File(pathImgFile));
                multipart.addPart(strImgTag, fileBody);


                httpPost.setEntity(multipart);
                HttpResponse response = client.execute(httpPost, localContext);
                if (response != null) {
                    result = Utils.convertStreamToString(response.getEntity().getContent(), "euc-kr");
                    Log.d("log", "result = " + result);
                }

            } catch (Exception e) {
                Log.v("myApp", "Some error came up");
                e.printStackTrace();

            } finally {
                if (client != null) client.getConnectionManager().shutdown();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The slot flag is cleared first, so the checks below see whether any other slot is
            // still running.
            if (orderNum == ORDER_FIRST)
                isRunFirst = false;
            else if (orderNum == ORDER_SECOND)
                isRunSecond = false;
            else if (orderNum == ORDER_THIRD)
                isRunThird = false;

            // A cancelled task or a cancelled activity starts no more uploads and shows no
            // messages.
            if (isCancelled() || m_bIsCanceled)
                return;
            if (m_bIsFailProc) {
                FancyUploadFile itemFile = arrayUploadImage.get(pos);
                itemFile.m_nUploadStatus = -1;
                // Partial bytes from failed and in-flight uploads are dropped by recounting only
                // the finished files.
                m_lUploadSize = getUploadedSize();
                onProgressUpdate();

                // While other slots are still running, a failed normal task returns quietly and
                // the error is shown later. A failed opening upload always shows the error.
                if (isRunFirst == true || isRunSecond == true || isRunThird == true) {
                    if (type != TYPE_UPLOAD_FIRST)
                        return;
                }

                if (type == TYPE_UPLOAD_FIRST) {
                    m_strCartNo = null;
                }

                Toast.makeText(FancyUploadActivity.this, R.string.msg_err_network_problem, Toast.LENGTH_SHORT).show();
                m_btnBottom.setText(R.string.btn_re_upload);
                m_bCancelByOther = true;

                ((TextView) findViewById(R.id.txtProgressText)).setText("올리기중 오류가 발생하였습니다.");

                return;
            }
            // 자동으로 나머지 처리
            if (isRunFirst == true || isRunSecond == true || isRunThird == true) {
                m_nUploadStatus = 1;   // 업로드중
                if (type == TYPE_UPLOAD_FIRST) {
                    runTaskThree();
                } else {
                    runTaskNext(orderNum);
                }
            } else if (getNotFinishedCount() == 0) {
                m_bComplete = true;
                procComplete();
            } else {
                m_nUploadStatus = 1;   // 업로드중
                if (type == TYPE_UPLOAD_FIRST) {
                    runTaskThree();
                } else {
                    runTaskNext(orderNum);
                }
            }

        }

        /**
         * Routes the entity's output through CountingOutputStream so that upload progress can be
         * tracked.
         */
        public class MultipartEntityWithProgressBar extends MultipartEntity {
            private final ProgressBarListener listener;

            public MultipartEntityWithProgressBar(HttpMultipartMode mode, ProgressBarListener listener, HttpPost httpPost) {
                super(mode);
                this.listener = listener;
            }

            @Override
            public void writeTo(OutputStream outputStream) throws IOException {
                super.writeTo(new CountingOutputStream(outputStream, listener));
            }

            /**
             * Counts the bytes of one request in transferred and adds them to the activity-wide
             * m_lUploadSize. The lock on the activity is needed because up to three uploads write
             * at once. It throws IOException once the owning task is cancelled, which aborts the
             * request body.
             */
            public class CountingOutputStream extends FilterOutputStream {

                private final ProgressBarListener listener;
                private long transferred;

                public CountingOutputStream(OutputStream out, ProgressBarListener listener) {
                    super(out);
                    this.listener = listener;
                    this.transferred = 0;
                }

                public void write(byte[] b, int off, int len) throws IOException {
                    out.write(b, off, len);
                    this.transferred += len;
                    synchronized (FancyUploadActivity.this) {
                        m_lUploadSize = Math.min(m_lTotalSize, m_lUploadSize + len);
                    }

                    this.listener.updateTransferred(this.transferred);

                    if (isCancelled()) {
                        throw new IOException("Upload cancelled");
                    }
                }

                /**
                 * The single-byte path does the same counting, capping and cancel check for one
                 * byte.
                 */
                public void write(int b) throws IOException {

                    out.write(b);
                    this.transferred++;
                    synchronized (FancyUploadActivity.this) {
                        m_lUploadSize = Math.min(m_lTotalSize, m_lUploadSize + 1);
                    }
                    this.listener.updateTransferred(this.transferred);
                    if (isCancelled()) {
                        throw new IOException("Upload cancelled");
                    }
                }
            }
        }

        /**
         * updateTransferred calls publishProgress on every write, and onProgressUpdate then
         * redraws from the shared counters.
         */
        public class ProgressBarListener {

            public ProgressBarListener(int itemIdx) {
            }

            public void updateTransferred(long num) {
                publishProgress();
            }
        }
    }

    /**
     * Re-sends only the finish request; a serial execute is enough because one such task runs at a
     * time.
     */
    private void retryUploadResult() {
        TaskPrintUploadResult task = new TaskPrintUploadResult();
        task.execute();
    }

    /**
     * Finish request for the cart, sent once all files are up. On success it stores the product
     * name, prices, discount flag and image URL, then opens the cart screen. On failure the button
     * reads "order", and pressing it repeats this task because m_bComplete is true.
     */
    private class TaskPrintUploadResult extends AsyncTask<Void, Void, Void> {
        String m_strRep = "";
        List<NameValuePair> paramList;
        GlobalStat m_globalStat;
        boolean m_bIsFailProc = false;

        public TaskPrintUploadResult() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            paramList = new ArrayList<NameValuePair>();
            m_globalStat = (GlobalStat) getApplication();
            m_bIsFailProc = false;
        }

        @Override
        protected Void doInBackground(Void... param) {
            try {
                if (m_strCartNo != null && !m_strCartNo.equals(""))
                    paramList.add(new BasicNameValuePair("CartNo", m_strCartNo));
                paramList.add(new BasicNameValuePair("PrivateKey", m_globalStat.getSessionKey()));
                // Login type 1 sends the stored user id; any other login type sends an empty
                // UserID.
                if (UtilsMe.getUserLoginType(FancyUploadActivity.this) == 1) {
                    paramList.add(new BasicNameValuePair("UserID", UtilsMe.getUserID(FancyUploadActivity.this)));
                } else {
                    paramList.add(new BasicNameValuePair("UserID", ""));
                }
                if (m_nTidx != 0) {
                    paramList.add(new BasicNameValuePair("Tidx", String.valueOf(m_nTidx)));
                }

                paramList.add(new BasicNameValuePair("Size", m_strSizeId));
                paramList.add(new BasicNameValuePair("OrdCnt", String.valueOf(m_nCount)));

                try {
                    paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(FancyUploadActivity.this)));
                    paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(FancyUploadActivity.this))));
                } catch (Exception e) {
                    SMLog.e("DEBUG", e);
                }

                m_strRep = Utils.postHttpSSL_euckr(FancyUploadActivity.this, GlobalConst.URL_FANCY_UPLOAD_END, paramList);

                Log.d("log", "CartNo = " + m_strCartNo + " result = " + m_strRep);

                JSONObject json = new JSONObject(m_strRep); // 바로 결과를 파싱함.
                JSONObject jsonRslt = json.getJSONObject("paramset");
                if (jsonRslt.getString("rt").equals("success")) {
                    m_strPrdnm = jsonRslt.optString("prdnm", "");
                    // A non-numeric price throws NumberFormatException, which the catch below
                    // handles as a failure.
                    m_lPrice = Long.valueOf(jsonRslt.optString("price", "0"));
                    m_lDisprice = Long.valueOf(jsonRslt.optString("disprice", "0"));
                    m_strDiscountgb = jsonRslt.optString("discountgb", "");
                    m_strImgUrl = jsonRslt.optString("img", "");
                } else {
                    m_bIsFailProc = true;

                }
            } catch (Exception e) {
                Log.e("error", String.valueOf(e.getLocalizedMessage()));
                m_bIsFailProc = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (m_bIsFailProc == true) {
                Toast.makeText(FancyUploadActivity.this, R.string.msg_err_network_problem, Toast.LENGTH_SHORT).show();
                m_btnBottom.setText(R.string.btn_order);
                return;
            }
            goToFancyCart();
        }
    }


    /**
     * Sets m_bIsCanceled before launching the finish request, so onPostExecute calls that arrive
     * later start no uploads. When m_bComplete is not set, it finishes the activity instead.
     */
    private void procComplete() {
        m_bIsCanceled = true;
        if (m_taskFirst != null)
            m_taskFirst.cancel(true);
        else if (m_taskSecond != null)
            m_taskSecond.cancel(true);
        else if (m_taskThird != null)
            m_taskThird.cancel(true);

        if (m_bComplete == true) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                new TaskPrintUploadResult().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                new TaskPrintUploadResult().execute();
        } else
            finish();
    }

    /**
     * Returns 1 as soon as any entry has a status other than 2, and 0 otherwise; an empty queue
     * gives 0. Callers only compare the result with 0.
     */
    private int getNotFinishedCount() {
        int nFinished = 0;
        for (int i = 0; i < arrayUploadImage.size(); i++) {
            FancyUploadFile itemFile = arrayUploadImage.get(i);
            if (itemFile.m_nUploadStatus != 2) {

                nFinished = 1;
                break;
            }
        }
        return nFinished;
    }

    /**
     * Sums the current file lengths of finished entries. It is used after a failure to reset the
     * shared byte counter.
     */
    private int getUploadedSize() {
        int nSize = 0;
        for (int i = 0; i < arrayUploadImage.size(); i++) {
            FancyUploadFile itemFile = arrayUploadImage.get(i);
            if (itemFile.m_nUploadStatus == 2) {
                nSize += (int)((new File(itemFile.m_UploadFilePath)).length());
            }
        }
        return nSize;
    }

    /**
     * cancel(true) interrupts running uploads, the counting stream's isCancelled check aborts any
     * body being written, and m_bIsCanceled stops onPostExecute from starting new tasks.
     */
    private void procCancel() {
        m_bIsCanceled = true;
        if (m_taskFirst != null)
            m_taskFirst.cancel(true);
        if (m_taskSecond != null)
            m_taskSecond.cancel(true);
        if (m_taskThird != null)
            m_taskThird.cancel(true);
        finish();
    }

    /**
     * The dialog can't be dismissed by back or an outside touch. "Yes" runs procCancel, and "no"
     * leaves the uploads running.
     */
    private void showCancelDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage("업로드를 취소하시겠습니까?")
                .setCancelable(false)
                .setPositiveButton("네", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        procCancel();
                    }
                })
                .setNegativeButton("아니요", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Reads the first four bytes of the file. A JPEG (FF D8 FF) or PNG signature leaves the file
     * unchanged. Anything else is decoded through CommonUtils.getBitmap and re-encoded as a JPEG
     * at quality 100 in FANCY_CACHE_DIR, and the entry then points at that copy. Returns false if
     * any step throws; the path changes only after the copy is written.
     */
    private boolean ConvertImageMimeType(FancyUploadFile item) {
        try {
            String imgPath = item.m_UploadFilePath;
            File currentFile = new File(imgPath);
            byte dataType[] = new byte[4];
            BufferedInputStream is = new BufferedInputStream(new FileInputStream(currentFile));
            is.read(dataType, 0, 4);
            is.close();

            if ((dataType[0] == (byte) 0xFF)
                    && (dataType[1] == (byte) 0xD8)
                    && (dataType[2] == (byte) 0xFF)) {
                return true;
            } else if ((dataType[0] == (byte) 0x89)
                    && (dataType[1] == (byte) 0x50)
                    && (dataType[2] == (byte) 0x4E)
                    && (dataType[3] == (byte) 0x47)) {
                return true;
            } else {
                // The timestamp with the page and image numbers keeps copies from different entries apart.
                String dstPath = String.format("%s/%s.jpg", GlobalConst.FANCY_CACHE_DIR, "temp" + System.currentTimeMillis() + "_" + item.pageNum + "_" + item.imageNum);

                Bitmap currentBitmap = CommonUtils.getBitmap(Uri.fromFile(new File(imgPath)), this);
                FileOutputStream out = new FileOutputStream(new File(dstPath));
                currentBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();

                item.m_UploadFilePath = dstPath;
                return true;
            }
        } catch (Exception e) {
            SMLog.e("DEBUG", e);
            e.printStackTrace();
            return false;
        }
    }

}
