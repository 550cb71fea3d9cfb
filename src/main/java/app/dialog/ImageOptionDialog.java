/*
 * Shows a full-screen translucent dialog with an image preview, recommended and actual file size
 * texts, a no and a yes button and an optional checkbox. Views are looked up only in onCreate.
 * Listeners given before that are stored and attached by bindViews. The text and image setters do
 * nothing until the dialog has been created, so the dialog must be shown before it is filled.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.print.ImageLoaderHelper;
import app.resources.Layout;
import app.resources.Styles;
import app.resources.ViewIds;

public class ImageOptionDialog extends Dialog {

	private View.OnClickListener noListener;
	private View.OnClickListener yesListener;

	private ImageView image;
	private TextView recommendText;
	private TextView fileSizeText;
	private View noButton;
	private View yesButton;
	private CheckBox checkBox;
	private ImageLoaderHelper imageLoader;

	public ImageOptionDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		imageLoader = new ImageLoaderHelper(context);
	}

	private void bindViews() {

		image = (ImageView) findViewById(ViewIds.img);
		recommendText = (TextView) findViewById(ViewIds.recommend);
		fileSizeText = (TextView) findViewById(ViewIds.fileSize);
		noButton = findViewById(ViewIds.no);
		yesButton = findViewById(ViewIds.yes);
		checkBox = (CheckBox) findViewById(ViewIds.checkbox);
		// A null stored listener is skipped here, unlike setClickListener, which sets whatever it
		// is given once the views exist.
		if (noListener != null)
			noButton.setOnClickListener(noListener);
		if (yesListener != null)
			yesButton.setOnClickListener(yesListener);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);

	}

	/**
	 * Returns false when the views are not yet bound, so a dialog that has not been created reads
	 * as unchecked.
	 */
	public boolean IsCheckedAllConfirm() {
		if (checkBox != null)
			return checkBox.isChecked();
		else
			return false;
	}

	public void hideCheckbox() {
		if (checkBox != null)
			checkBox.setVisibility(View.GONE);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		// Dims the content behind the dialog to 80 percent.
		params.dimAmount = 0.80f;
		getWindow().setAttributes(params);

		setContentView(Layout.qualitylowdialog);
		WindowManager.LayoutParams wlp = getWindow().getAttributes();
		wlp.windowAnimations = Styles.CustomDialogAnimation;

		bindViews();

	}

	public void setClickListener(View.OnClickListener noListener, View.OnClickListener yesListener) {
		this.noListener = noListener;
		this.yesListener = yesListener;
		// Before onCreate the buttons are null, so only the stored fields take effect and
		// bindViews attaches them later.
		if (noButton != null) {
			noButton.setOnClickListener(noListener);
		}
		if (yesButton != null) {
			yesButton.setOnClickListener(yesListener);
		}

	}

	public void setFileSize(String size) {
		if (fileSizeText == null || size == null) {
			return;
		}
		fileSizeText.setText(size);
		fileSizeText.invalidate();
	}

	public void setImage(String path) {
		if (image == null) {
			return;
		}
		imageLoader.displayImage("file://" + path, image, imageLoader.getOptionsRGB565());

	}

	public void setRecommendSize(String size) {
		if (recommendText == null || size == null) {
			return;
		}
		recommendText.setText(size);
		recommendText.invalidate();
	}

	public ImageOptionDialog(Context context, View.OnClickListener allListener, View.OnClickListener noListener, View.OnClickListener yesListener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.noListener = noListener;
		this.yesListener = yesListener;

		imageLoader = new ImageLoaderHelper(context);

	}
}
