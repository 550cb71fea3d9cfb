/*
 * Shows a full-screen translucent dialog, dimmed behind, with no, yes and all buttons. Listeners
 * may come from the constructor or from setClickListener. They are stored in fields and attached
 * by bindViews once onCreate has inflated the layout, or attached at once if the buttons already
 * exist.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import app.resources.Layout;
import app.resources.Styles;
import app.resources.ViewIds;

public class ThreeButtonDialog extends Dialog {

	private View.OnClickListener noListener;
	private View.OnClickListener yesListener;
	private View.OnClickListener allListener;

	int innerPaddingTop = 0, innerPaddingBottom = 0;
	private View noButton;
	private View yesButton;
	private View allButton;

	public ThreeButtonDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
	}

	private void bindViews() {
		noButton = findViewById(ViewIds.no);
		yesButton = findViewById(ViewIds.yes);
		allButton = findViewById(ViewIds.all);
		// Null listeners are skipped, so a button given none at creation stays without a click
		// handler until setClickListener supplies one.
		if (noListener != null)
			noButton.setOnClickListener(noListener);
		if (yesListener != null)
			yesButton.setOnClickListener(yesListener);
		if(allListener != null)
			allButton.setOnClickListener(allListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fresh LayoutParams replaces the window attributes to set FLAG_DIM_BEHIND with 80
		// percent dimming.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.80f;
		getWindow().setAttributes(params);

		setContentView(Layout.dialog_printoption_qualitylow);
		WindowManager.LayoutParams wlp = getWindow().getAttributes();
		wlp.windowAnimations = Styles.CustomDialogAnimation;

		bindViews();

	}

	public void setClickListener(View.OnClickListener noListener, View.OnClickListener yesListener, View.OnClickListener allListener) {
		this.noListener = noListener;
		this.yesListener = yesListener;
		this.allListener = allListener;
		if (noButton != null) {
			noButton.setOnClickListener(noListener);
		}
		if (yesButton != null) {
			yesButton.setOnClickListener(yesListener);
		}
		if(allButton!=null){
			allButton.setOnClickListener(allListener);
		}

	}

	/**
	 * The all listener comes first here but last in setClickListener, so the argument order
	 * differs between the two.
	 */
	public ThreeButtonDialog(Context context, View.OnClickListener allListener, View.OnClickListener noListener, View.OnClickListener yesListener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.noListener = noListener;
		this.yesListener = yesListener;
		this.allListener = allListener;
	}
}
