/*
 * Builds the app's stock alert dialogs: a payment-app install prompt backed by a WebView,
 * server-error dialogs that format a ServerResponse into the message, and plain message, retry and
 * confirm dialogs. Only alretIspDialog returns a created AlertDialog. Every other method returns a
 * Builder, so the caller still calls create or show and can add more settings first. Most builders
 * call setCancelable(false), so back presses and outside taps do not close them and pressing a
 * button is the only way out.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.webkit.WebView;
import android.widget.Toast;

import app.config.ServerResponse;

public class AlertDialogs
{

	/**
	 * Expects context to be an Activity, since both buttons cast it to finish the screen. Install
	 * sends the WebView to the download page and then closes the Activity. Cancel shows a toast
	 * saying the payment was cancelled, then closes it.
	 */
	public static AlertDialog alretIspDialog(final Context context,
			final WebView webView)
	{

		AlertDialog alert = new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("알림")
				.setMessage(
						"모바일 ISP 어플리케이션이 설치되어 있지 않습니다. \n설치를 눌러 진행 해 주십시요.\n취소를 누르면 결제가 취소 됩니다.")
				.setPositiveButton("설치", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						webView.loadUrl("http://mobile.vpay.co.kr/jsp/MISP/andown.jsp");
						((Activity) context).finish();
					}
				})
				.setNegativeButton("취소", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Toast.makeText(context, "(-1)결제를 취소 하셨습니다.", Toast.LENGTH_SHORT)
								.show();
						((Activity) context).finish();
					}
				}).create();
		return alert;

	}

	public static AlertDialog.Builder resErrorDialog(Context context,
			ServerResponse res, OnClickListener onRetry)
	{
		String cmsg = "";
		if (res.getCdata() != null)
			cmsg = res.getCdata();
		// Wraps the response details in brackets after the fixed notice, and a null source or
		// cdata becomes empty. For example, source "order", resCode 500 and null cdata give
		// "[order, resCode : 500,] ".
		cmsg = "서버 처리 오류가 발생하였습니다. 관리자에게 문의해 주세요.\r\n["
				+ ((res.getSource() != null) ? res.getSource() : "")
				+ ", resCode : " + res.getResCode() + "," + cmsg + "] ";
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle("서버 처리 오류");
		dialog.setMessage(cmsg);
		dialog.setCancelable(false);
		// Retry sits on the negative button and the cancel label on the positive one. The cancel
		// listener does nothing, so pressing it just closes the dialog through the default button
		// behaviour.
		dialog.setNegativeButton("재시도", onRetry);
		dialog.setPositiveButton("취소", new OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{

			}
		});
		return dialog;
	}
	public static AlertDialog.Builder resErrorDialog_closeBtn(Context context,
			ServerResponse res, OnClickListener onRetry)
	{
		String cmsg = "";
		if (res.getCdata() != null)
			cmsg = res.getCdata();
		cmsg = "서버 처리 오류가 발생하였습니다. 관리자에게 문의해 주세요.\r\n["
				+ ((res.getSource() != null) ? res.getSource() : "")
				+ ", resCode : " + res.getResCode() + "," + cmsg + "] ";
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle("서버 처리 오류");
		dialog.setMessage(cmsg);
		dialog.setCancelable(false);
		dialog.setNegativeButton("재시도", onRetry);
		dialog.setPositiveButton("종료", new OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The finish is skipped when context is not an Activity, so then the button only
				// closes the dialog.
				if(context instanceof Activity)
					((Activity)context).finish();
			}
		});
		return dialog;
	}

	public static AlertDialog.Builder resultDialog(Context context, String msg,
			OnClickListener onCancel)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setMessage(msg);
		dialog.setCancelable(false);
		dialog.setPositiveButton("확인", onCancel);
		return dialog;
	}

	public static AlertDialog.Builder retryDialog(Context context, String msg,
			OnClickListener onRetry)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle("오류");
		dialog.setMessage(msg);
		dialog.setCancelable(false);
		dialog.setNegativeButton("재시도", onRetry);
		dialog.setPositiveButton("종료", new OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if(context instanceof Activity){
					((Activity) context).finish();
				}
			}
		});
		return dialog;
	}
	
	/**
	 * 오류 상태이면서 프로세스 종료가 필요 없을 경우. 취소 버튼은 대화상자만 닫는다.
	 */
	public static AlertDialog.Builder taskRetryDialog_addCancelBtn(Context context, String msg,
			OnClickListener onRetry)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle("오류");
		dialog.setMessage(msg);
		dialog.setCancelable(false);
		dialog.setNegativeButton("재시도", onRetry);
		dialog.setPositiveButton("취소", new OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{

			}
		});
		return dialog;
	}
	
	/**
	 * Two-button variant where both listeners come from the caller, and a null one still closes
	 * the dialog when pressed.
	 */
	public static AlertDialog.Builder resultDialog(Context context, String msg,
			OnClickListener ok, OnClickListener cancel)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setMessage(msg);
		dialog.setCancelable(false);
		dialog.setPositiveButton("확인", ok);
		dialog.setNegativeButton("취소", cancel);
		return dialog;
	}

	public static AlertDialog.Builder resultDialog(Context context, String title,
			String msg, OnClickListener onCancel)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
	    dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.setCancelable(false);
		dialog.setPositiveButton("확인", onCancel);
		return dialog;
	}

}
