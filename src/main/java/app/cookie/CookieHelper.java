/*
 * Serves a web page's file-upload call: open stores the form field name and launches an image
 * picker with REQUEST_CODE. The hosting activity then passes the picked Uri to updateContent,
 * which reads the image off the main thread, posts it as multipart JSON-less form data to the
 * configured file-input URL, and reloads the WebView on success or shows a toast on failure.
 * Because one shared instance holds the field name and WebView between these two calls, they must
 * run in that order.
 */
package app.cookie;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.InputStream;
import java.util.concurrent.CompletableFuture;

import app.network.ApiClient;
import app.print.ConnectionInfoHolder;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 웹 페이지의 openFile(name): 사진을 골라(요청 10002) 웹 세션의 쿠키와 함께 파일 입력 주소로 올리고, 끝나면 페이지를 다시 읽는다.
 */
public class CookieHelper {
	public static final int REQUEST_CODE = 10002;
	private static CookieHelper instance;
	private Context context;
	private WebView webView;
	private String fieldName;

	/**
	 * Every call rebinds the single instance to the given WebView, so the latest caller's view is
	 * the one reloaded later.
	 */
	public static CookieHelper getInstance(Context context, WebView webView) {
		if (instance == null) instance = new CookieHelper();
		instance.context = context.getApplicationContext();
		instance.webView = webView;
		return instance;
	}

	public void open(String file) {
		fieldName = file;
		// The WebView must have been created with an Activity context, or this cast throws
		// ClassCastException.
		final Activity activity = (Activity) webView.getContext();
		activity.runOnUiThread(() -> {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			activity.startActivityForResult(intent, REQUEST_CODE);
		});
	}

	public void updateContent(Uri uri) {
		if (uri == null || webView == null) return;
		// The URL and WebView are captured before the background task starts, so a later
		// getInstance call does not change this upload.
		final String url = ConnectionInfoHolder.getmConnectionInfo().getInputTypeFileUrl();
		final WebView target = webView;
		CompletableFuture.runAsync(() -> {
			try (InputStream in = context.getContentResolver().openInputStream(uri)) {
				byte[] data = readAll(in);
				RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
						.addFormDataPart(fieldName != null ? fieldName : "file", uri.getLastPathSegment() + ".jpg",
								RequestBody.create(MediaType.parse("image/jpeg"), data)).build();
				new ApiClient(true).post(url, body);
			} catch (Exception e) {
				e.printStackTrace();
				new Handler(Looper.getMainLooper()).post(() ->
						Toast.makeText(context, "파일을 올리지 못했습니다.", Toast.LENGTH_SHORT).show());
				return;
			}
			// The page reloads only after a successful post; on failure the method has already
			// returned after the toast.
			new Handler(Looper.getMainLooper()).post(target::reload);
		});
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// read returns -1 at end of stream, which ends the loop; an 8192-byte buffer never yields
		// 0 here.
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		return out.toByteArray();
	}
}
