package com.cyrinix.lguplusprint.print;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.android.motu.CommonUtils;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.edit.utils.TextBackAdapter;
import com.cyrinix.lguplusprint.edit.utils.TextStickerInfo;

/**
 * Text entry for a text sticker: the text and its background. Started with an optional "data"
 * TextStickerInfo (with "isdata" true) to edit; returns RESULT_OK with "data".
 */
public class ActivityInputText extends Activity {
	private TextStickerInfo m_info;
	private EditText m_edtText;
	private GridView m_gridBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getBooleanExtra("isdata", false))
			m_info = (TextStickerInfo) getIntent().getSerializableExtra("data");
		if (m_info == null) {
			m_info = new TextStickerInfo();
			m_info.fontName = "";
			m_info.fontColor = 0xff000000; // dark text, readable with no band (the first) and on the light bands
			m_info.shadowColor = 0xffffffff;
			m_info.borderColor = 0xff000000;
			m_info.alpha = 1.0f;
			m_info.backAlpha = 1.0f;
		}
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		m_edtText = new EditText(this);
		m_edtText.setText(m_info.text);
		layout.addView(m_edtText);
		int cell = getResources().getDisplayMetrics().widthPixels / 4;
		m_gridBack = new GridView(this);
		m_gridBack.setNumColumns(4);
		m_gridBack.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
		m_gridBack.setAdapter(new TextBackAdapter(this, cell));
		m_gridBack.setItemChecked(m_info.backPos, true);
		m_gridBack.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				m_info.backPos = position;
				// Light text on a dark band (black, purple), dark text on the others and on none.
				int back = CommonUtils.TEXTBACK_COLOR_CNT[position];
				m_info.fontColor = Color.alpha(back) == 0xff && Color.luminance(back) < 0.18f ? 0xffffffff : 0xff000000;
			}
		});
		layout.addView(m_gridBack, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		Button btnOk = new Button(this);
		btnOk.setText(R.string.shopcore_confirm);
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				m_info.text = m_edtText.getText().toString();
				if (m_info.text.trim().isEmpty()) {
					setResult(RESULT_CANCELED);
				} else {
					setResult(RESULT_OK, new Intent().putExtra("data", m_info));
				}
				finish();
			}
		});
		layout.addView(btnOk);
		setContentView(layout);
	}
}
