/*
 * Hub screen offering login, continuing without an account, password recovery and sign-up. Each
 * button starts its screen with startActivityForResult under its own request code, and
 * onActivityResult routes on that code: RESULT_OK from login, sign-up or the no-account screen is
 * passed to the caller as RESULT_OK and this screen closes, while a password-recovery result
 * leaves it open. Closing via img_Close finishes without setting a result, so the caller receives
 * RESULT_CANCELED.
 */
package com.cyrinix.lguplusprint.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.R;

public class CartLoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Each code has to stay distinct, since onActivityResult tells the launched screens apart only
     * by these values.
     */
    private final int REQ_CODE_LOGIN = 1;
    private final int REQ_CODE_RECOVER_PASSWORD = 2;
    private final int REQ_CODE_SIGNUP = 3;
    private final int REQ_CODE_NONACCOUNT = 4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_cart_login );
        SMLog.e("DEBUG", "CartLoginActivity");

        InitView();
    }

    private void InitView(){
        findViewById(R.id.btn_Login).setOnClickListener( this );
        findViewById(R.id.btn_NonAccount).setOnClickListener( this );
        findViewById(R.id.btn_FindPassword).setOnClickListener( this );
        findViewById(R.id.btn_SignUp).setOnClickListener( this );
        findViewById(R.id.img_Close).setOnClickListener( this );
    }

    @Override
    public void onClick(View v) {

        // Clicks from views other than the five registered in InitView fall through without
        // effect.
        switch (v.getId()) {

            case R.id.btn_Login:
                startLoginActivity();
                break;

            case R.id.btn_FindPassword:
                startRecoverPasswordActivity();
                break;

            case R.id.btn_SignUp:
                startSignUpActivity();
                break;

            case R.id.btn_NonAccount:
                startNonAccountActivity();
                break;
            case R.id.img_Close:
                finish();
                break;

        }

    }

    /**
     * Continuing without an account asks for the guest's name and email first; its RESULT_OK is
     * passed on like a login's.
     */
    public void startNonAccountActivity() {
        Intent intent = new Intent( this, NonAccountLoginActivity.class );
        overridePendingTransition(0, 0);
        startActivityForResult(intent, REQ_CODE_NONACCOUNT);
    }

    public void startLoginActivity() {
        Intent intent = new Intent( this, LoginActivity.class );
        overridePendingTransition(0, 0);
        startActivityForResult(intent, REQ_CODE_LOGIN);
    }

    public void startRecoverPasswordActivity() {
        Intent intent = new Intent( this, RecoverPasswordActivity.class );
        overridePendingTransition(0, 0);
        startActivityForResult(intent, REQ_CODE_RECOVER_PASSWORD);
    }

    public void startSignUpActivity() {
        Intent intent = new Intent( this, SignUpActivity.class );
        overridePendingTransition(0, 0);
        startActivityForResult(intent, REQ_CODE_SIGNUP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ( requestCode == REQ_CODE_LOGIN ) {
            if ( resultCode == RESULT_OK ) {

                // An empty Intent is returned, so the caller learns only the OK status, not any
                // login details.
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        } else if ( requestCode == REQ_CODE_RECOVER_PASSWORD ) {
            // Recovery success leaves this screen open and returns nothing to the caller.
            if ( resultCode == RESULT_OK ) {

            }
        } else if ( requestCode == REQ_CODE_SIGNUP || requestCode == REQ_CODE_NONACCOUNT ) {
            if ( resultCode == RESULT_OK ) {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
