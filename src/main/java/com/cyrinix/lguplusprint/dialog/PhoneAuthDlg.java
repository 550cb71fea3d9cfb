/*
 * Runs a two-step phone number check inside a full-screen dialog. The user types a number, and
 * once it matches the 11-digit 010 mobile pattern and differs from the current number, a six-digit
 * code is made locally. A background task posts that code to the phone-auth endpoint, along with
 * the phone, app version and session key, and on a "success" reply the number entry is swapped for
 * the code entry. The typed code is then compared with the last code made here; a match sets
 * authSuccess and shows a confirmation whose button closes the dialog. The flag changedPhoneNumber
 * links the two steps: editing the number sets it, and the code button can only be enabled after a
 * send attempt clears it. Callers read phoneNumber and authSuccess after dismissal.
 */
package com.cyrinix.lguplusprint.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.info.ChangeUserInfoActivity;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PhoneAuthDlg extends Dialog implements View.OnClickListener {

    private EditText phoneNumberView;
    private EditText authNumberView;
    private TextView messageView;
    private TextView buttonSMSView;
    private TextView buttonAuthView;

    /**
     * Set when the send button is pressed, so it holds the number most recently entered for a
     * code.
     */
    public String phoneNumber;
    private String authNumber = "111111";
    /**
     * Set only when the entered code matches; it stays false if the dialog is closed any other
     * way.
     */
    public boolean authSuccess;
    ChangeUserInfoActivity m_parentActivity;
    private boolean changedPhoneNumber = true; // 폰번호가 변경되면 true, 인증번호 발송 시도 후 false처리
    private String oldPhone;

    public static final int TYPE_SAVEBOX = 1;
    public static final int TYPE_CONFIRM = 2;
    public static final int TYPE_ORDER = 3;
    public int type;

    public PhoneAuthDlg(ChangeUserInfoActivity parent, String oldPhone) {
        super(parent, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        m_parentActivity = parent;
        this.oldPhone = oldPhone;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //타이틀바 없애기
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //window 배경 기본색
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#77000000")));
        //window를 full 사이즈로 확장
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(lpWindow.flags, lpWindow.flags);
        setContentView(R.layout.dlg_phone_auth);
        // Code entry stays hidden until a send succeeds.
        findViewById(R.id.authNumberLayout).setVisibility(View.GONE);

        phoneNumberView = (EditText) findViewById(R.id.phoneNumberView);
        authNumberView = (EditText) findViewById(R.id.authNumberView);
        messageView = (TextView) findViewById(R.id.messageView);
        buttonSMSView = (TextView) findViewById(R.id.buttonSMSView);
        buttonAuthView = (TextView) findViewById(R.id.buttonAuthView);

        buttonSMSView.setOnClickListener(this);
        buttonAuthView.setOnClickListener(this);

        // Both buttons start disabled, and the text watchers enable them only for input that
        // passes their patterns.
        buttonSMSView.setEnabled(false);
        buttonAuthView.setEnabled(false);

        phoneNumberView.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String changedText = s.toString();
                // Accepts 010, then a digit 1-9, then seven digits. For example, 01012345678
                // passes, while 01002345678 and 0101234567 fail.
                boolean valid = changedText.matches("^010[1-9]{1}[0-9]{7}$");
                buttonSMSView.setEnabled(valid);
                changedPhoneNumber = true; // 폰번호가 변경되면 true, 인증번호 발송 시도 후 false처리
                messageView.setText("");
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });


        authNumberView.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String changedText = s.toString();
                // The button stays disabled until a send has been attempted for the current
                // number, even if six digits are typed. If 123456 is typed after a send attempt,
                // the button enables.
                boolean valid = !changedPhoneNumber && changedText.matches("^[0-9]{6}$");
                buttonAuthView.setEnabled(valid);
                messageView.setText("");
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    /**
     * Builds the code one digit at a time: each of the six picks is an index from 0 to 9 into the
     * digit string, so leading zeros are kept (a first pick of 0 gives a code starting with "0").
     */
    private String getAuthNumber() {
        StringBuffer authBuffer = new StringBuffer("");
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < 6; i++) {
            int idx = random.nextInt(10);
            authBuffer.append("0123456789".substring(idx, idx + 1));
        }
        return authBuffer.toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonSMSView:
                phoneNumber = phoneNumberView.getText().toString();
                // Entering the current number again shows a message instead of sending.
                if(phoneNumber.equals(oldPhone)) {
                    messageView.setTextColor(0xFFFF6633);
                    messageView.setText("현재 전화번호와 동일 합니다.");

                } else {
                    messageView.setText("");
                    // Each send replaces the previous code, so only the latest one is accepted
                    // afterward.
                    authNumber = getAuthNumber();
                    new TaskSendAuthNum().execute();
                }
                break;

            case R.id.buttonAuthView:
                // The comparison is by string, so the code must match exactly, including leading
                // zeros.
                if (authNumber == null || !authNumber.equals(authNumberView.getText().toString())) {
                    messageView.setTextColor(0xFFFF6633);
                    messageView.setText("인증번호가 일치 하지 않습니다.");

                } else {
                    authSuccess = true;
                    AlertDialog.Builder ad = new AlertDialog.Builder(m_parentActivity);
                    ad.setMessage("인증되었습니다.");
                    ad.setNeutralButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismiss();
                        }
                    });
                    // Not cancelable, so the only way out is the confirm button, which also
                    // dismisses this dialog.
                    ad.setCancelable(false);
                    ad.show();
                }

                break;
        }
    }


    /**
     * Sends the phone number and generated code off the UI thread, then updates the layout from
     * the reply.
     */
    private class TaskSendAuthNum extends AsyncTask<Void, Void, Void> {
        /**
         * Stays false unless the reply parses and its paramset.rt equals "success"; any network or
         * JSON error leaves it false.
         */
        private boolean workSuccess;

        @Override
        protected Void doInBackground(Void... params) {
            List<NameValuePair> urlParams = new ArrayList<>();
            urlParams.add(new BasicNameValuePair("phone", phoneNumber));
            urlParams.add(new BasicNameValuePair("authNumber", authNumber));
            // Version and session values sit in their own try, so a failure there still lets the
            // request go out with the fields added so far.
            try {
                urlParams.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(m_parentActivity)));
                urlParams.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(m_parentActivity))));
                urlParams.add(new BasicNameValuePair("PrivateKey",((GlobalStat)m_parentActivity.getApplication()).getSessionKey()));
            }catch (Exception e) {SMLog.e("DEBUG", e);}
            try {
                String result = Utils.postHttpSSL_euckr(m_parentActivity, com.cyrinix.lguplusprint.GlobalConst.URL_PHONE_AUTH, urlParams);
                JSONObject json = new JSONObject(result);
                JSONObject job = json.getJSONObject("paramset");
                workSuccess = job.getString("rt").equals("success");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared after every attempt, successful or not, which lets the code watcher enable
            // its button.
            changedPhoneNumber = false; // 발송 시도 후 false처리
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // On success the number entry is swapped for the code entry. On failure the number
            // stays editable for another try.
            if (workSuccess) {
                findViewById(R.id.phoneNumberLayout).setVisibility(View.GONE);
                findViewById(R.id.authNumberLayout).setVisibility(View.VISIBLE);
                messageView.setTextColor(0xFF3366FF);
                messageView.setText("인증번호가 발송 되었습니다.");
            } else {
                messageView.setTextColor(0xFFFF6633);
                messageView.setText("전송이 실패 되었습니다.");
            }
        }
    }
}
