/*
 * Lets the user change the order quantity of one cart entry and sends the new count to the server.
 * The caller sets the public m_CurrentCount before show(), because onCreate copies it into
 * m_oldCount as the baseline. The plus and minus buttons edit m_CurrentCount. The close button and
 * every failed or rejected update restore m_CurrentCount from m_oldCount before dismissing. OK
 * starts TaskUpdateCartCount. That task posts the session key, cart number, count, an optional
 * user id and the app version, then dismisses the dialog. After dismissal, the caller reads
 * m_CurrentCount and gets either the accepted new count or the original one.
 */
package com.cyrinix.lguplusprint.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.UtilsMe;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class OrderCountChangeDialog extends Dialog implements
        android.view.View.OnClickListener {

    public Dialog d;


    private TextView textCountView;
    /**
     * Baseline taken in onCreate; the close button and every failure path put this value back into
     * m_CurrentCount.
     */
    private int m_oldCount = 1;
    /**
     * Public so the caller can seed the starting count before show() and read the outcome after
     * dismissal.
     */
    public int m_CurrentCount = 1;

    private Activity parent_Activity;
    private String m_strCartNO;

    public OrderCountChangeDialog(Activity activity, String strCartNO) {
        super(activity);
        this.parent_Activity = activity;
        m_strCartNO = strCartNO;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Do not show the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.order_count_change_dialog);

        textCountView = (TextView) findViewById(R.id.text_Count);

        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_plus).setOnClickListener(this);
        findViewById(R.id.btn_minus).setOnClickListener(this);

        // The snapshot is taken only here, so changing m_CurrentCount after the dialog is created
        // does not move the baseline.
        m_oldCount = m_CurrentCount;
        textCountView.setText(String.valueOf(m_oldCount));
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_close:
                // Discards any plus/minus edits, so the caller sees the count it started with.
                m_CurrentCount = m_oldCount;
                dismiss();
                break;
            case R.id.btn_plus:

                m_CurrentCount++;
                textCountView.setText(String.valueOf(m_CurrentCount));
                break;
            case R.id.btn_minus:
                // The count never drops below 1, while plus has no upper bound.
                if (m_CurrentCount > 1) {
                    m_CurrentCount--;
                    textCountView.setText(String.valueOf(m_CurrentCount));
                }

                break;
            case R.id.btn_ok:
                UpdateCount();
                break;
            default:
                break;
        }
    }

    private void UpdateCount() {
        // The count is copied into the task's constructor, so the value sent is the one shown when
        // OK was pressed.
        new TaskUpdateCartCount(m_strCartNO, m_CurrentCount).execute();
    }

    private class TaskUpdateCartCount extends AsyncTask<Void, Void, Void> {

        ProgressDialog m_dlgWait;

        List<NameValuePair> m_paramList;
        String m_strCartNO;
        int m_nNewCount;
        String strRep;

        boolean m_bIsFailed = false;
        public TaskUpdateCartCount(String strCartNO, int nNewCount){
            m_strCartNO = strCartNO;
            m_nNewCount = nNewCount;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (m_dlgWait != null) {
                m_dlgWait.dismiss();
            }
            m_dlgWait = new ProgressDialog(parent_Activity, 3);
            m_dlgWait.setTitle("");
            m_dlgWait.setMessage("잠시만 기다려주세요..");
            m_dlgWait.setCancelable(false);
            m_dlgWait.show();

            m_paramList = new ArrayList<>();
            // Cleared before each run so that only this request's outcome decides the result.
            m_bIsFailed = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread; the session key comes from the application object.
            GlobalStat global = ((GlobalStat) parent_Activity.getApplication());
            m_paramList.add(new BasicNameValuePair("PrivateKey", global
                    .getSessionKey()));
            m_paramList.add(new BasicNameValuePair("CartNo", m_strCartNO));
            m_paramList.add(new BasicNameValuePair("OrdCnt", String.valueOf(m_nNewCount)));

            // UserId is added only when the stored login type equals 1; otherwise the request
            // carries no user id.
            if (UtilsMe.getUserLoginType(parent_Activity) == 1) {
                m_paramList.add(new BasicNameValuePair("UserId", UtilsMe
                        .getUserID(parent_Activity)));
            }

            m_paramList.add(new BasicNameValuePair("versionName", Utils
                    .getAppVersionName(getContext())));
            m_paramList.add(new BasicNameValuePair("versionCode", String
                    .valueOf(Utils.getAppVersionCode(getContext()))));
            try {
                String strURL = com.cyrinix.lguplusprint.GlobalConst.URL_CART_CNT_UPDATE;
                // If this throws, strRep stays null and m_bIsFailed routes onPostExecute to the
                // request-error branch.
                strRep = Utils
                        .postHttpSSL_euckr(parent_Activity, strURL, m_paramList);
            } catch (Exception e) {
                e.printStackTrace();
                m_bIsFailed = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (m_dlgWait != null) {
                m_dlgWait.dismiss();
            }
            // Cleared so a later onPreExecute on this instance would not dismiss an already closed
            // dialog.
            m_dlgWait = null;

            if(m_bIsFailed) {
                Toast.makeText(parent_Activity, R.string.msg_err_request,
                        Toast.LENGTH_SHORT).show();
                m_CurrentCount = m_oldCount;
                dismiss();
                return;
            }
            try {
                // The expected reply is a JSON object whose "paramset" object holds "rt" and, on
                // rejection, "rtmsg".
                JSONObject jsonObject = new JSONObject(strRep)
                        .getJSONObject("paramset");
                String rt = jsonObject.getString("rt");

                if (rt.equals("success")) {
                    // On success m_CurrentCount keeps the new value, which the caller picks up
                    // after dismissal.
                    dismiss();
                } else {
                    String rtmsg = jsonObject.getString("rtmsg");
                    Toast.makeText(parent_Activity,
                            rtmsg, Toast.LENGTH_SHORT)
                            .show();
                    m_CurrentCount = m_oldCount;
                    dismiss();
                }
            } catch (Exception e) {
                Toast.makeText(parent_Activity, R.string.msg_err_response,
                        Toast.LENGTH_SHORT).show();
                m_CurrentCount = m_oldCount;
                dismiss();
            }
        }

    }
}
