/*
 * Lets the user type a string and pick its colour and font, previewing both on the input field.
 * InitView fills one container with colour swatches from COLOR_ARRAY and another with rows for the
 * TTF files in the assets root. Tapping a swatch sets mColor, and tapping a row sets m_strFont. OK
 * copies the text into m_strTitle and sets m_bResult to true, while Cancel sets it to false. The
 * caller reads these fields after the dialog is dismissed.
 */
package com.cyrinix.lguplusprint.flipbook.photo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrinix.lguplusprint.R;

import java.io.IOException;

public class SelectTextFontColorDlg extends Dialog
{

	public String m_strTitle   = "";

	/**
	 * Empty until a font row is tapped. It holds the asset file name, not the display title.
	 */
	public String m_strFont = "";
	/**
	 * Black until a swatch is tapped.
	 */
	public int mColor = Color.BLACK;
	
	int[] COLOR_ARRAY = new int[]{Color.BLACK, Color.DKGRAY, Color.GRAY, Color.LTGRAY, Color.WHITE, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA};
	public boolean  m_bResult   = false;

	EditText m_editText;
	TextView m_txtInputTitle;
	LinearLayout mLayoutFonts;
	LinearLayout mLayoutColors;

	/**
	 * Display titles parallel to FONT_FILE_NAMES: the title at index i belongs to the file at
	 * index i, so both arrays must be edited together.
	 */
	String[] FONT_NAMES = new String[]{"고인돌체", "가변봄날체", "볼펜체", "타자체", "표구체", "흘림체", "나비체"};
	String[] FONT_FILE_NAMES = new String[]{"goin.ttf", "bom.ttf", "ballpen.ttf", "taja.ttf", "pyogu.ttf", "hulim.ttf", "navi.ttf"};

	Context m_context;

	public SelectTextFontColorDlg( Context context )
	{
		super( context );

		m_context   = context;
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN
				, WindowManager.LayoutParams.FLAG_FULLSCREEN );
		setContentView(R.layout.dlg_input_textfont);

		InitView();

		findViewById( R.id.btnOk ).setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v)
			{
				// There is no validation here, so an empty string can be returned with a true
				// result.
				m_strTitle = m_editText.getText().toString();

				m_bResult = true;
				dismiss();
			}
		});

		findViewById( R.id.btnCancel ).setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v)
			{
				m_bResult = false;
				dismiss();
			}
		});
	}

	private void InitView()
	{
		m_editText		= ( EditText )findViewById( R.id.editInput );
		m_txtInputTitle = ( TextView )findViewById( R.id.txtInputTitle );
		m_txtInputTitle.setText( "문자열 입력");
		
		mLayoutFonts = (LinearLayout)findViewById(R.id.layoutList);
		mLayoutColors = (LinearLayout)findViewById(R.id.layoutColors);
		// Colours and fonts fill separate containers, so neither call depends on the other.
		loadColor();
		loadFont();
	}

	  // Maps a font file name to its display title, or returns the file name if unknown
	  private String getFontTitle(String name){
			// A linear scan. For example, "bom.ttf" matches index 1 and returns the second title,
			// while an asset not in the table shows its own file name.
			for(int i = 0; i < FONT_FILE_NAMES.length; i++){
				if(FONT_FILE_NAMES[i].equals(name)) return FONT_NAMES[i];
			}
			return name;
	  	}
		private void loadColor(){
			
			for(int i = 0; i < COLOR_ARRAY.length; i++){
				// Each swatch is a white 2-pixel frame around a 100 by 100 pixel coloured block.
				// The colour itself is stored as the inner block's tag.
				LinearLayout ll = new LinearLayout(m_context);
				ll.setBackgroundColor(Color.WHITE);
				ll.setPadding(2, 2, 2, 2);
				
				LinearLayout ll1 = new LinearLayout(m_context);
				ll1.setBackgroundColor(COLOR_ARRAY[i]);
				
				ll.addView(ll1, new LinearLayout.LayoutParams(100, 100));
				ll1.setTag(new Integer(COLOR_ARRAY[i]));
				ll1.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						// Reads the colour back from the tag and previews it as the input's text
						// colour.
						mColor = (Integer)v.getTag();
						m_editText.setTextColor(mColor);
					}
				});
				mLayoutColors.addView(ll);
			}
		}
		// Adds a selectable row for every TTF font found in the assets root
		private void loadFont() {
			AssetManager am = m_context.getAssets();
			try {
				// Lists only the assets root, so fonts in subfolders are never found.
				String[] lst = am.list("");
				for (int i = 0; i < lst.length; i++) {
					// The suffix test is case sensitive: "a.ttf" and "A.TTF" match, but "a.Ttf"
					// does not.
					if (lst[i].endsWith("ttf") || lst[i].endsWith("TTF")) {
						View v = LayoutInflater.from(m_context).inflate(
								R.layout.row_font, null);
						TextView name = (TextView) v.findViewById(R.id.txtName);
						name.setText(getFontTitle(lst[i]));
						name.setTypeface(Typeface.createFromAsset(m_context.getAssets(), lst[i]));
						// The tag keeps the asset file name for the click handler.
						v.setTag(lst[i]);
						
						v.setOnClickListener(new TextView.OnClickListener() {
							@Override
							public void onClick(View v) {
								m_strFont = (String) v.getTag();
								// Clears every row's checkbox before checking the tapped one, so
								// only one row shows as selected. Every child of mLayoutFonts must
								// therefore be a row_font row that holds a chkSelect image.
								for(int j = 0; j < mLayoutFonts.getChildCount(); j++){
									ImageView iv1 = (ImageView)mLayoutFonts.getChildAt(j).findViewById(R.id.chkSelect);
									iv1.setImageResource(R.drawable.checkbox_01_off);
								}
								
								ImageView iv = ((ImageView)v.findViewById(R.id.chkSelect));
								iv.setImageResource(R.drawable.checkbox_01_on);
								
								// If the font cannot be loaded for the preview, sans serif is
								// shown instead, while m_strFont still keeps the file name.
								try{
									m_editText.setTypeface(Typeface.createFromAsset(m_context.getAssets(), m_strFont));
								}catch(Exception e){
									m_editText.setTypeface(Typeface.SANS_SERIF);
								}
							}
						});
						mLayoutFonts.addView(v);
					}
				}
			} catch (IOException e) {
				// A listing failure leaves the font list empty, and the colour swatches still
				// work.
				e.printStackTrace();
			}
		}
}
