/*
 * Lets the user pick one of four print templates. Each button sends its template code (0 to 3)
 * with the job index to the source screen, then this screen closes.
 */
package com.cyrinix.lguplusprint.print.identification;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;

public class IdentificationListActivity extends BaseActivity implements View.OnClickListener {

    GlobalStat globalStat;
    int m_nTidx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_identification_list);
        SMLog.e("DEBUG", "IdentificationListActivity");
        m_nTidx = getIntent().getIntExtra("key_tidx", 0);
        globalStat = (GlobalStat)getApplication();
        initView();
    }

    private void initView() {

        findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.imgIdentification).setOnClickListener(this);
        findViewById(R.id.imgHalfVisitingCard).setOnClickListener(this);
        findViewById(R.id.imgPassport).setOnClickListener(this);
        findViewById(R.id.imgVisitingCard).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The type values here must match the cases in IdentificationEditActivity, which map 0 to
        // 3 to crop ratios; the listener is set only on those four buttons.
        Intent intent = new Intent(IdentificationListActivity.this, IdentificationSourceActivity.class);
        if(v.getId() == R.id.imgIdentification){
            intent.putExtra("type", 0);
        } else if(v.getId() == R.id.imgHalfVisitingCard){
            intent.putExtra("type", 1);
        } else if(v.getId() == R.id.imgPassport){
            intent.putExtra("type", 2);
        } else if(v.getId() == R.id.imgVisitingCard){
            intent.putExtra("type", 3);
        }
        intent.putExtra("key_tidx", m_nTidx);
        startActivity(intent);
        finish();
    }
}
