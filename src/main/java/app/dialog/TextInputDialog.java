/*
 * A text-entry dialog for the editor, with an input field, font type and size spinners, alignment
 * buttons, a color picker and an italic toggle. It implements EditorHost so that a
 * FontSizeSpinnerHelper, created in onCreate, can reach these widgets; the helper holds the text
 * state and does the saving. Confirm hides the keyboard, waits 500 ms, saves through the helper,
 * dismisses and passes the result to the TaskListener set by setYesButtonCompletion. Cancel just
 * dismisses.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zentalin.ilark.common.editor.GlobalConfig;

import app.book.BookEditor;
import app.editor.EditorHost;
import app.editor.FontSizeSpinnerHelper;
import app.editor.TaskListener;
import app.print.DisplayUtils;
import app.resources.DrawableIds;
import app.resources.Layout;
import app.resources.Styles;
import app.resources.ViewIds;

public class TextInputDialog extends Dialog implements EditorHost {
	private EditText inputText;	
	private Spinner fontSizeSpinner,fontTypeSpinner;	
	private View textColorButton;
	private View yesButton,noButton;
	private View italicButton;
	private ImageView textColorPreview;
	private int italicOffIcon = DrawableIds.icon_italic,italicOnIcon= DrawableIds.icon_italic_enable;
	private Button alignLeftButton,alignCenterButton,alignRightButton;
	private TaskListener completionListener;
    private FontSizeSpinnerHelper textEditor ;
    private LinearLayout maxLabelContainer;
    private TextView maxLabelView;
	public TextInputDialog(Context context)
	{
		super(context, android.R.style.Theme_Material_Dialog_NoActionBar);
		
	}

	private View container;
	/**
	 * Set by confirm and cleared by the delayed save or by cancel. It blocks repeat confirm taps
	 * and lets cancel drop a pending save.
	 */
	private boolean saveRequested;
	private void bindViews()
	{
		container = findViewById(ViewIds.container);
		container.setOnClickListener(containerClickListener);
		inputText = (EditText)findViewById(ViewIds.inputText);
		
		maxLabelContainer = (LinearLayout)findViewById(ViewIds.maxLabelContiner);
		maxLabelView = (TextView)findViewById(ViewIds.maxValue);
		
		fontTypeSpinner = (Spinner)findViewById(ViewIds.fontType);
		fontSizeSpinner=(Spinner)findViewById(ViewIds.fontSize);
		alignLeftButton = (Button)findViewById(ViewIds.textAlignLeft);
		alignCenterButton = (Button)findViewById(ViewIds.textAlignCenter);
		alignRightButton = (Button)findViewById(ViewIds.textAlignRight);
		
		textColorButton =  findViewById(ViewIds.btnTextColor);
		yesButton =  findViewById(ViewIds.yes);
		noButton = findViewById(ViewIds.no);
		
		italicButton = findViewById(ViewIds.btnItalic);
		textColorPreview = (ImageView)findViewById(ViewIds.textColorPreview);
		
		yesButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				
				if(saveRequested) return;
				saveRequested = true;
				DisplayUtils.hideKeyboard(yesButton,getContext());
				
				// 키보드를 숨긴 뒤 0.5초 후에 저장하고 닫음.
				yesButton.postDelayed(new Runnable()
				{
				     @Override
				     public void run()
				     {
				    	 // If cancel was pressed during the delay, the flag is already false and
				    	 // nothing is saved.
				    	 if(!saveRequested) return;
				    	 saveRequested = false;
				    	 // Reports false when no helper exists, and the dialog is dismissed before
				    	 // the listener runs.
				    	 Boolean result = false;
							if(textEditor!=null){
								result = textEditor.save(getContext());
							}
							dismiss();
							if(completionListener!=null){
								completionListener.onTaskComplete(result);
							}
				     }
				}, 500);
				
				
			}
		});
		
		noButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				saveRequested = false;
				dismiss();
			}
		});
		
		textColorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ColorPickerDialog dialog = new ColorPickerDialog(
						getContext());

				// The picker starts on the helper's current color, and each pick updates both the
				// helper and the preview swatch.
				dialog.setSelectColor(textEditor.getInitHexTextColor());
				dialog.setColorSelectListener(new ColorSelectListener() {

					@Override
					public void onSelectColor(int red, int green,
							int blue) {
						textEditor.setTextColor(red, green, blue);
						refreshPreviewTextColorUI();
					}
				});
				dialog.show();
			}
		});

		italicButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				italic();
			}
		});
		
	}
	
	/**
	 * Toggles through the helper and then sets the icon from the new state it reports.
	 */
	public void italic(){
		if(textEditor!=null){
			textEditor.italic();
			setItalicIcon(textEditor.isItalic());
		}
	}
	
	/**
	 * Tapping the background area hides the soft keyboard.
	 */
	View.OnClickListener containerClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			DisplayUtils.hideKeyboard(container, getContext());
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lp.dimAmount = 0.8f;
		getWindow().setAttributes(lp);

		setContentView(Layout.dialog_inputtext);

		getWindow().getAttributes().windowAnimations = Styles.CustomDialogAnimation;
		bindViews();
		// The application object must be a GlobalConfig. The helper is built after bindViews
		// because it needs inputText.
		GlobalConfig config = ((GlobalConfig)getContext().getApplicationContext());
		BookEditor book = config.getBookControl();
		textEditor = new FontSizeSpinnerHelper(this,getContext(),book,inputText);
		
		// Back presses do not close the dialog, so only the confirm and cancel buttons do.
		setCancelable(false);
		setItalicIcon(textEditor.isItalic());
		refreshPreviewTextColorUI();
	}

	/**
	 * A null color array from the helper leaves the preview unchanged.
	 */
	public void refreshPreviewTextColorUI() {
		int[] rgb = textEditor.getTextColor();
		if (rgb != null)
			setTextColorPreview(rgb[0], rgb[1], rgb[2]);
	}

	public void setItalicIcon(boolean italic){
		italicButton.setBackgroundResource(italic?italicOnIcon:italicOffIcon);
	}
	
	@Override
	public void confirmButtonVisible(boolean value)
	{
		// INVISIBLE keeps the button's space in the layout, so hiding it does not shift the other
		// controls.
		if(yesButton!=null) yesButton.setVisibility(value?View.VISIBLE:View.INVISIBLE);
	}
	
	public void setTextColorPreview(int r, int g, int b) {
		textColorPreview.setBackgroundColor(Color.rgb(r, g, b));
	}
	
	public void setYesButtonCompletion(TaskListener value)
	{
		completionListener=value;
	}

	/**
	 * Closes the hosting Activity, not only this dialog, when the context is one.
	 */
	@Override
	public void finish() {
		if(getContext() instanceof Activity)
			((Activity)getContext()).finish();
	}

	/**
	 * The getters below give the helper the bound widgets, and before onCreate they return null.
	 */
	@Override
	public Spinner getFontSizeSpinner() {
		return fontSizeSpinner;
	}

	@Override
	public Spinner getFontTypeSpinner() {
		return fontTypeSpinner;
	}

	@Override
	public void showError(String msg) { // 에러 발생시 메시지.
		// Errors from the helper appear as a long toast in the centre of the screen.
		Toast toast = Toast.makeText(getContext(), msg, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	@Override
	public Button getTextAlignCenter() {
		return alignCenterButton;
	}

	@Override
	public Button getTextAlignLeft() {
		return alignLeftButton;
	}

	@Override
	public Button getTextAlignRight() {
		return alignRightButton;
	}

	@Override
	public LinearLayout getMaxLabelContainer() {
		return maxLabelContainer;
	}

	@Override
	public TextView getMaxLabelView() {
		return maxLabelView;
	}


	
}
