/*
 * A full-screen translucent dialog with a title, a text body, optional extra views and one button,
 * whose layout comes from a resource. Callers set the text, color, gravity, extra views and the
 * button label and listener first, then call show. The inherited show runs onCreate on first use,
 * which inflates and binds the views, and only afterwards are the stored values copied onto them.
 * Values set after show take effect only when show is called again, except gravity, which is
 * applied at once when the views exist.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.resources.Layout;
import app.resources.Styles;
import app.resources.ViewIds;

public class OneButtonDialog extends Dialog
{
	private String title = null;
	private TextView titleView;
	private String content="";
	private int contentColor = Color.WHITE;
	private boolean contentColorSet = false;
	private int contentGravity = Gravity.CENTER;
	private TextView contentView;
	/**
	 * Views queued by addCustomContentsView. Show adds them to contentsContainer and empties the
	 * list, so a later show does not add them twice.
	 */
	private List customViews=new ArrayList();

	private ViewGroup contentsContainer;

	private String okText="";
	private String okButtonLabel = null;
	private TextView okButton;

	private View.OnClickListener okClickListener;

	
	public void addCustomContentsView(View view)
	{
		if(view == null)
			return;
		customViews.add(view);
	}

	
	public OneButtonDialog(Context context)
	{
		super(context,android.R.style.Theme_Translucent_NoTitleBar);
	}

	private void bindViews()
	{
		titleView=(TextView) findViewById(ViewIds.title);
		contentView=(TextView) findViewById(ViewIds.content);

		okButton =(TextView)findViewById(ViewIds.okBtn);
		
		contentsContainer=(ViewGroup)findViewById(ViewIds.contentsContainer);

		// Covers a listener set before onCreate, and show sets it again for one set later.
		if(okClickListener!=null)
			okButton.setOnClickListener(okClickListener);
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// A fresh LayoutParams replaces the window attributes so the area behind is dimmed to 80
		// percent.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lp.dimAmount = 0.8f;
		getWindow().setAttributes(lp);

		setContentView(Layout.default_onebutton_dialog);
		getWindow().getAttributes().windowAnimations = Styles.CustomDialogAnimation;
	
		bindViews();
	}

	public void setContent(String content)
	{
		if(content == null)
			return;
		this.content = content;
	}
	public void setContentTextColor(int color)
	{
		this.contentColor = color;
		this.contentColorSet = true;
	}
	public void setContentsTextGravity(int gravity){
		this.contentGravity = gravity;
		if(contentView!=null) contentView.setGravity(gravity);
	}

	public void setOkButtonClickListener(String title,View.OnClickListener listener)
	{
		this.okText = title;
		this.okButtonLabel = title;
		this.okClickListener = listener;
	}

	public void setTitle(String title)
	{
		if(title == null)
			return;
		this.title = title;
	}

	@Override
	public void show()
	{
		super.show();
		
		if(title!=null && titleView!=null)
			titleView.setText(title);
		
		// Content starts as an empty string and setContent ignores null, so this branch runs
		// whenever the views are bound.
		if(content!=null && contentView!=null)
		{
			contentView.setText(content);
			// Applied only after setContentTextColor, so by default the layout's own text color
			// stays.
			if(contentColorSet)
				contentView.setTextColor(contentColor);
			contentView.setGravity(contentGravity);
			if(customViews.size()>0){
				for(int i=0;i<customViews.size();i++){
					contentsContainer.addView((View)customViews.get(i));
				}
			}
			customViews.clear();
		}
				
		// Only a label supplied by setOkButtonClickListener replaces the layout's button
		// text.
		if (okButton != null && okButtonLabel != null)
		{
			okButton.setText(okButtonLabel);
		}

		if (okClickListener != null && okButton != null)
		{
			okButton.setOnClickListener(okClickListener);
		}

	}
}
