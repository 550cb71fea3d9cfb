/*
 * Static helpers for a photo-printing client: byte-size formatting, screen and device queries,
 * HTTP calls, bitmap decoding and saving, file handling, preference flags and photo-resolution
 * checks. The Apache HttpClient helpers each build a fresh client through
 * createHttpClientWithCache, send one request, and pass the response stream to
 * convertStreamToString, which reads and closes it; the OkHttp helper reads its body directly. The
 * file-decoding helpers first read only the image bounds, pick a power-of-two inSampleSize,
 * decode, and then rotate or crop. They hold the Utils.class monitor, the same lock every static
 * synchronized method here uses, so image decoding, rotation and cropping run one thread at a
 * time, and the nested calls re-enter that lock. Each bitmap helper that makes a new bitmap
 * recycles its input, so callers must use only the returned bitmap.
 */
package com.cyrinix.lguplusprint;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.SSLSessionCache;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.contents.InfoImage;
import com.cyrinix.lguplusprint.gallery.utils.ImgSize;
import com.cyrinix.lguplusprint.util.http.SSLSocketFactoryEx;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class Utils {

	/**
	 * Density that DPFromPixel divides by before multiplying by the device density.
	 */
	public final static float DEFAULT_HDIP_DENSITY_SCALE = 1.5f;
	/**
	 * Byte thresholds for formatSize; they are plain mutable statics, not constants.
	 */
	static long KB = 1024L;
	static long MB = 1048576L;
	
	/**
	 * Divides by 1024 at most twice, truncating each time, and adds a comma every three digits,
	 * e.g. 2,000,000,000 bytes gives 1953125 KB, then 1907 MB, then "1,907MB". Values under 1024
	 * get no suffix, and values of a gigabyte or more still end in MB.
	 */
	@SuppressLint("NewApi")
	public  static String FormatSize(long size) {
        
		String suffix = null;

        if (size >= 1024) {
            suffix = "KB";
            size /= 1024;
            if (size >= 1024) {
                suffix = "MB";
                size /= 1024;
            }
        }

        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

        // Commas go in from the right, every three digits: for "1907", commaOffset starts at 1,
        // which gives "1,907".
        int commaOffset = resultBuffer.length() - 3;
        while (commaOffset > 0) {
               resultBuffer.insert(commaOffset, ',');
               commaOffset -= 3;
        }

        if (suffix != null) resultBuffer.append(suffix);
        return resultBuffer.toString();
  }
  
	/**
	 * Performs the same two truncating divisions as FormatSize but returns only the bare number,
	 * with no unit or commas, e.g. 5,000,000 gives "4".
	 */
	@SuppressLint("NewApi")
	public static String FormatSize2(long size) {

        if (size >= 1024) {
            size /= 1024;
            if (size >= 1024) {
                size /= 1024;
            }
        }

        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));
        
        return resultBuffer.toString();
  }
	
	/**
	 * Below 1024 the value is shown in bytes and below 1 MiB in whole KB. Larger values use the
	 * power of 1024 from logarithms and one decimal place, e.g. 5,000,000 gives exp 2, prefix 'M'
	 * and "4.8MB". String.format uses the default locale, so the decimal separator can vary.
	 */
	public static String formatSize(long size) {
	    if(size < KB) return size + "B";
	    if(size < MB) return String.format("%dKB", (int)(size / KB));
	    int exp = (int) (Math.log(size) / Math.log(1024));
	    String pre = "" + "KMGTPE".charAt(exp - 1);
	    return String.format("%.1f%sB", size / Math.pow(1024, exp), pre);
	}
	
	/**
	 * Null returns false instead of throwing. Other input must match the platform's
	 * Patterns.EMAIL_ADDRESS in full.
	 */
	public final static boolean isValidEmail(CharSequence target) {
	    if (target == null) {
	        return false;
	    } else {
	        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	    }
	}
	
	/**
	 * Rescales a pixel value from the 1.5 reference density to the device density, e.g. 30 px on a
	 * density-3.0 screen gives 30 / 1.5 * 3.0 = 60. The result is truncated, not rounded.
	 */
	public static int DPFromPixel(Context context, int pxl){
	    final float density = context.getResources().getDisplayMetrics().density;
		return (int)(pxl / DEFAULT_HDIP_DENSITY_SCALE * density);		
	}
	
	/**
	 * Show Device memory size
	 */
	public static void SHOW_MEMORYSIZE() {

		// Writes internal and external storage totals to logcat under the tag "polo". External
		// figures appear only when media is mounted, and the available external size goes through
		// FormatSize2, so it prints without a unit.
		Log.v("polo", "< MemoryStatus >");

		Log.v("polo", "Total Internal MemorySize : "
			+ FormatSize(GetTotalInternalMemorySize()));

		Log.v("polo", "Available Internal MemorySize : "
			+ FormatSize(GetAvailableInternalMemorySize()));

		
		if (IsExternalMemoryAvailable() == true) {

			Log.v("polo", "Total External MemorySize : "
				+ FormatSize(GetTotalExternalMemorySize()));

			Log.v("polo", "Available External MemorySize : "
				+ FormatSize2(GetAvailableExternalMemorySize()));

		}

		return;
	}
	
	/**
	 * True only when the external storage state is exactly MEDIA_MOUNTED; read-only mounts count
	 * as unavailable.
	 */
	public static boolean IsExternalMemoryAvailable() {

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){

			return true;

		} else {

			return false;
		}
	}
	
	/**
	 * Block count times block size of the data partition. Both are read into longs before
	 * multiplying, so the product does not overflow int range.
	 */
	public static long GetTotalInternalMemorySize(){

		File path = Environment.getDataDirectory();

		StatFs stat = new StatFs(path.getPath());

		long blockSize = stat.getBlockSize();

		long totalBlocks = stat.getBlockCount();
		
		return totalBlocks * blockSize;
	}

	/**
	 * Returns -1 when external storage is not mounted, so callers must check for a negative value
	 * before formatting.
	 */
	public static long GetAvailableExternalMemorySize(){

		if (IsExternalMemoryAvailable() == true){

			File path = Environment.getExternalStorageDirectory();

			StatFs stat = new StatFs(path.getPath());

			long blockSize = stat.getBlockSize();

			@SuppressWarnings("deprecation")
			long availableBlocks = stat.getAvailableBlocks();
			
			return availableBlocks * blockSize;

		} else {

			return -1;
		}
	}

	public static long GetAvailableInternalMemorySize(){

		File path = Environment.getDataDirectory();

		StatFs stat = new StatFs(path.getPath());

		long blockSize = stat.getBlockSize();

		@SuppressWarnings("deprecation")
		long availableBlocks = stat.getAvailableBlocks();
		
		return availableBlocks * blockSize;		
	}

	/**
	 * Like GetTotalInternalMemorySize but for external storage, with -1 when it is not mounted.
	 */
	public static long GetTotalExternalMemorySize(){
	   	
		if (IsExternalMemoryAvailable() == true) {

			File path = Environment.getExternalStorageDirectory();

			StatFs stat = new StatFs(path.getPath());

			long blockSize = stat.getBlockSize();

			long totalBlocks = stat.getBlockCount();
			
			return totalBlocks * blockSize;
		
		}else{

			return -1;
		}
	}
	
	/**
	 * On API 13 and later Display.getSize fills the point; older releases fall back to the
	 * deprecated getWidth and getHeight. Only x is returned.
	 */
	@SuppressLint("NewApi")
	public static int getScreenWidth(Activity act){
		int width = 0;
		Point size = new Point();
		Display display = act.getWindowManager().getDefaultDisplay();
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
		{
			display.getSize(size);
		}else{
			size.x = display.getWidth();
			size.y = display.getHeight();
		}

		width = size.x;
		return width;
	}
	/**
	 * Same lookup as getScreenWidth but returns y.
	 */
	@SuppressLint("NewApi")
	public static int getScreenHeight(Activity act){
		int height = 0;
		Point size = new Point();
		Display display = act.getWindowManager().getDefaultDisplay();
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
		{
			display.getSize(size);
		}else{
			size.x = display.getWidth();
			size.y = display.getHeight();
		}

		height = size.y;
		return height;
	}
	
	/**
	 * Looks up the platform dimension resource "status_bar_height" by name and returns 0 when the
	 * identifier is not found.
	 */
	public static int getStatusBarHeight(Context context) { 
		int result = 0;
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		} 
		return result;
	}
	
	
	/**
	 * Takes the shorter side of the visible window frame, whatever the orientation, and subtracts
	 * the status bar height. For example, a 1080x1920 frame with a 63 px status bar gives 1017.
	 */
	public static int getResolutionHeight(Activity activity)
	{
		Rect rect = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

		int h = rect.height();
		int w = rect.width();

		int topBarHeight = Utils.getStatusBarHeight(activity);

		Log.d("ContentView Height", "ContentView Height : " + topBarHeight);

		if (h < w)
			return h - topBarHeight;
		else
			return w - topBarHeight;
	}
	
	/**
	 * Returns the longer side of the visible window frame, with no status bar deduction, which
	 * pairs with getResolutionHeight as landscape-style dimensions.
	 */
	public static int getResolutionWidth(Activity activity)
	{
		Rect rect = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

		int h = rect.height();
		int w = rect.width();

		if (h < w)
			return w;
		else
			return h;
	}
	
	/**
	 * Time-seeded generator shared by getRandom.
	 */
	private static Random rm = new Random(System.currentTimeMillis());
	
	/**
	 * Builds a new HTTP/1.1 client with UTF-8 content charset, the given connect and read
	 * timeouts, and expect-continue turned off. Plain http is registered on port 80 and https on
	 * 443 through the default SSL factory with the browser-compatible hostname verifier. The
	 * thread-safe connection manager lets one returned client serve several threads.
	 */
	public static synchronized HttpClient createHttpClient(Context appContext, int connTimeout, int readTimeout) {
		
		HttpParams httpParameters = new BasicHttpParams();
		HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParameters, "utf-8");
		HttpConnectionParams.setConnectionTimeout(httpParameters, connTimeout);
		HttpConnectionParams.setSoTimeout(httpParameters, readTimeout);
        httpParameters.setBooleanParameter("http.protocol.expect-continue", false); 		
		
		SchemeRegistry schemeReg = new SchemeRegistry();
		
		schemeReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		
		/* Register for https scheme */
		SSLSocketFactory factory = SSLSocketFactory.getSocketFactory(); 
		factory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		schemeReg.register(new Scheme("https", factory, 443));		
		
		ClientConnectionManager cm = new ThreadSafeClientConnManager(httpParameters, schemeReg);
		return new DefaultHttpClient(cm, httpParameters);		
	}
		
	/**
	 * Same client setup as createHttpClient, except that https uses the default SSL socket factory
	 * without changing its hostname verifier. Every request helper below calls this once per
	 * request.
	 */
	public static synchronized HttpClient createHttpClientWithCache(Context appContext, int connTimeout, int readTimeout) {
		
		if(appContext != null)
		{
			new SSLSessionCache(appContext);
		}
			
		HttpParams httpParameters = new BasicHttpParams();
		HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParameters, "utf-8");
		HttpConnectionParams.setConnectionTimeout(httpParameters, connTimeout);
		HttpConnectionParams.setSoTimeout(httpParameters, readTimeout);
        httpParameters.setBooleanParameter("http.protocol.expect-continue", false); 		
		
		SchemeRegistry schemeReg = new SchemeRegistry();
		
		schemeReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		
		/* Register for https scheme */
		schemeReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		
		ClientConnectionManager cm = new ThreadSafeClientConnManager(httpParameters, schemeReg);
		return new DefaultHttpClient(cm, httpParameters);		
	}

	/**
	 * GETs the URL with 60-second timeouts and Connection: close, and decodes the body as EUC-KR.
	 * An IOException from execute is rethrown, while a ClientProtocolException is only logged, so
	 * the method then returns an empty string.
	 */
	public static String getHttp_euckr(Context context, String url) throws IOException {
		
		HttpClient httpClient = Utils.createHttpClientWithCache(context, 60*1000, 60*1000);
			
		HttpGet mHttpGet = new HttpGet(url);
		mHttpGet.addHeader("Connection", "close");
		
		HttpResponse mHttpResp = null;
		try {
			mHttpResp = httpClient.execute(mHttpGet);
		} catch (ClientProtocolException e) {
			Log.d("log", "ClientProtocolException");
			e.printStackTrace();
		} catch (IOException e) {
			Log.d("log", "Network IOException");
			throw e;
		}
		
		String result = "";
 		if (mHttpResp != null){
 			
 			InputStream mInputStream = null;
			try {
				mInputStream = mHttpResp.getEntity().getContent();
			} catch (IllegalStateException e) {
				Log.d("log", "IllegalStateException");
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				Log.d("log", "IOException");
			}
 			// Encoding names are resolved by InputStreamReader; "euc_kr" and "euc-kr" are both
 			// used in this class.
 			result = convertStreamToString(mInputStream, "euc_kr");
 		}
		
		return result;	
	}

	/**
	 * Same flow as getHttp_euckr, but the body is decoded as UTF-8 and the full result is written
	 * to the debug log.
	 */
	public static String getHttpSSL(Context context, String url) throws IOException {
		
		HttpClient httpClient = Utils.createHttpClientWithCache(context, 60*1000, 60*1000);
			
		HttpGet mHttpGet = new HttpGet(url);
		mHttpGet.addHeader("Connection", "close");
		
		HttpResponse mHttpResp = null;
		try {
			mHttpResp = httpClient.execute(mHttpGet);
		} catch (ClientProtocolException e) {
			Log.d("log", "ClientProtocolException");
			e.printStackTrace();
		} catch (IOException e) {
			Log.d("log", "Network IOException");
			throw e;
		}
		
		String result = "";
 		if (mHttpResp != null){
 			
 			Log.d("log", "InputStream");
 			
 			InputStream mInputStream = null;
			try {
				mInputStream = mHttpResp.getEntity().getContent();
			} catch (IllegalStateException e) {
				Log.d("log", "IllegalStateException");
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				Log.d("log", "IOException");
			}
 			result = convertStreamToString(mInputStream, "utf-8");
 			Log.d("log", "result = " + result);
 		}
		
		return result;	
	}
	
	/**
	 * Same as getHttpSSL apart from a Content-type: application/json header on the GET request.
	 */
	public static String getHttpSSL_WithHeaderJSon(Context context, String url) throws IOException {
		
		HttpClient httpClient = Utils.createHttpClientWithCache(context, 60*1000, 60*1000);
			
		HttpGet mHttpGet = new HttpGet(url);
		mHttpGet.addHeader("Connection", "close");
		
		HttpResponse mHttpResp = null;
		try {
			
			mHttpGet.setHeader("Content-type", "application/json");
			
			mHttpResp = httpClient.execute(mHttpGet);
			
		} catch (ClientProtocolException e) {
			Log.d("log", "ClientProtocolException");
			e.printStackTrace();
		} catch (IOException e) {
			Log.d("log", "Network IOException");
			throw e;
		}
		
		String result = "";
 		if (mHttpResp != null){
 			
 			Log.d("log", "InputStream");
 			
 			InputStream mInputStream = null;
			try {
				mInputStream = mHttpResp.getEntity().getContent();
			} catch (IllegalStateException e) {
				Log.d("log", "IllegalStateException");
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				Log.d("log", "IOException");
			}
 			result = convertStreamToString(mInputStream, "utf-8");
 			Log.d("log", "result = " + result);
 		}
		
		return result;	
	}	
	
	/**
	 * POSTs the pairs as a UTF-8 form-encoded body with 15-second timeouts and returns the UTF-8
	 * response text. IOException from execute propagates; a protocol error leaves the result
	 * empty.
	 */
	public static String postHttpSSL(Context context, String url, List<NameValuePair> params) throws IOException{
		
		HttpClient httpClient = Utils.createHttpClientWithCache(context, 15*1000, 15*1000);
		
		HttpPost mHttpPost = new HttpPost(url);

		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "utf-8");
			mHttpPost.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			Log.d("log", "UnsupportedEncodingException");
			e.printStackTrace();
		}		
		
		mHttpPost.addHeader("Connection", "close");
		
		/* Post HTTP Request */
		HttpResponse mHttpResp = null;
		try{
			mHttpResp = httpClient.execute(mHttpPost);		
		}catch(ClientProtocolException e)
		{
			Log.d("log", "ClientProtocolException");
			e.printStackTrace();
		}catch (IOException e) {
			Log.d("log", "Network IOException");
			throw e;
		}	
		
		String result = "";
 		if (mHttpResp != null){
 			Log.d("log", "InputStream");
 			InputStream mInputStream = null;
			try {
				mInputStream = mHttpResp.getEntity().getContent();
			} catch (IllegalStateException e) {
				Log.d("log", "IllegalStateException");
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				Log.d("log", "IOException");
			}
 			
 			result = convertStreamToString(mInputStream, "utf-8");
 			Log.d("log", "result = " + result);
 		}
		
		return result;		
	}
	
	/**
	 * Sends the body with a new OkHttpClient for each call and returns the whole response body as
	 * a string. Both catch blocks rethrow after logging, so network failures still reach the
	 * caller.
	 */
	public static String postOkHttpSSL(Context context, String url, RequestBody body) throws IOException{

		String resultStr = "";
		OkHttpClient client = new OkHttpClient();

		Request request = new Request.Builder().url(url).post(body).build();

		Response response = null;

		try {
			try {
				response = client.newCall(request).execute();
			} catch (IOException e) {
				SMLog.e("DEBUG", e);
				e.printStackTrace();
				throw e;
			}

		}catch (Exception e)
		{
			SMLog.e("DEBUG", e);
			Log.d("log", "Network IOException");
			throw e;
		}

		if (response != null){
			// string() reads the entire body into memory and closes it.
			resultStr = response.body().string();
		}

		return resultStr;
	}
	
	/**
	 * Same as postHttpSSL, but both the form fields and the response are encoded as EUC-KR, and
	 * content-stream failures are also sent to SMLog.
	 */
	public static String postHttpSSL_euckr(Context context, String url, List<NameValuePair> params) throws IOException{
		
		HttpClient httpClient = Utils.createHttpClientWithCache(context, 15*1000, 15*1000);
		
		HttpPost mHttpPost = new HttpPost(url);

		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "euc_kr");
			mHttpPost.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			Log.d("log", "UnsupportedEncodingException");
			e.printStackTrace();
		}		
		
		mHttpPost.addHeader("Connection", "close");
		
		/* Post HTTP Request */
		HttpResponse mHttpResp = null;
		try{
			mHttpResp = httpClient.execute(mHttpPost);		
		}catch(ClientProtocolException e)
		{
			Log.d("log", "ClientProtocolException");
			e.printStackTrace();
		}catch (IOException e) {
			Log.d("log", "Network IOException");
			throw e;
		}	
		
		String result = "";
 		if (mHttpResp != null){
 			
 			InputStream mInputStream = null;
			try {
				mInputStream = mHttpResp.getEntity().getContent();
			} catch (IllegalStateException e) {
				SMLog.e("DEBUG", e);
				Log.d("log", "IllegalStateException");
				e.printStackTrace();
			} catch (IOException e) {
				SMLog.e("DEBUG", e);
				e.printStackTrace();
				Log.d("log", "IOException");
			}
 			
 			result = convertStreamToString(mInputStream, "euc-kr");
 		} 			
		
		return result;		
	}	

	
	/**
	 * POSTs EUC-KR form fields and parses the response directly as an XML DOM. The result is null
	 * when there is no response or when reading, parsing or parser setup fails.
	 */
	public static Document postHttpSSL_Xml(Context context, String url, List<NameValuePair> params) throws IOException{
		
		HttpClient httpClient = Utils.createHttpClientWithCache(context, 15*1000, 15*1000);
		
		HttpPost mHttpPost = new HttpPost(url);

		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "euc_kr");
			mHttpPost.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			Log.d("log", "UnsupportedEncodingException");
			e.printStackTrace();
		}
		
		mHttpPost.addHeader("Connection", "close");
		
		/* Post HTTP Request */
		HttpResponse mHttpResp = null;
		try{
			mHttpResp = httpClient.execute(mHttpPost);		
		}catch(ClientProtocolException e)
		{
			Log.d("log", "ClientProtocolException");
			e.printStackTrace();
		}catch (IOException e) {
			Log.d("log", "Network IOException");
			throw e;
		}	
		
 		Document mDocument = null;
		
 		if (mHttpResp != null){
 			
 			try
 			{
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// do not expand entity references from the server response
				dbf.setExpandEntityReferences(false);
				DocumentBuilder db = dbf.newDocumentBuilder();
				InputStream mInputStream = mHttpResp.getEntity().getContent();	
				mDocument = db.parse(mInputStream);
				mInputStream.close();
			} catch (IllegalStateException e) {
				Log.d("log", "IllegalStateException");
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				Log.d("log", "IOException");
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
 		}
 			
		return mDocument;		
	}		
	
	/**
	 * Sends the JSON text as the body of an HTTP PUT. getBytes() without a charset uses the
	 * platform default encoding, unlike postHttpSSLWithJson, which always uses UTF-8.
	 */
	public static String putHttpSSLWithJson(Context context, String url, String strJson) throws IOException{
		
		HttpClient httpClient = Utils.createHttpClientWithCache(context, 15*1000, 15*1000);
		
		byte[] bySendJson = strJson.getBytes(); 		
		
		HttpPut httpPostReq = new HttpPut(url);

		try {
			ByteArrayEntity se = new ByteArrayEntity(bySendJson);
			httpPostReq.setHeader("Content-type", "application/json");
			httpPostReq.setEntity(se);
			
		} catch (Exception e) {
			Log.d("log", "UnsupportedEncodingException");
			e.printStackTrace();
		}			
		
		/* Post HTTP Request */
		HttpResponse mHttpResp = null;
		try{
			mHttpResp = httpClient.execute(httpPostReq);		
		}catch(ClientProtocolException e)
		{
			Log.d("log", "ClientProtocolException");
			e.printStackTrace();
		}catch (IOException e) {
			Log.d("log", "Network IOException");
			throw e;
		}	
		
		String result = "";
 		if (mHttpResp != null){
 			
 			Log.d("log", "InputStream");
 			
 			InputStream mInputStream = null;
			try {
				mInputStream = mHttpResp.getEntity().getContent();
			} catch (IllegalStateException e) {
				Log.d("log", "IllegalStateException");
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				Log.d("log", "IOException");
			}
 			result = convertStreamToString(mInputStream, "utf-8");
 			Log.d("log", "result = " + result);
 		}
		
		return result;		
	}
	
	/**
	 * POSTs the JSON string as a UTF-8 StringEntity with a JSON content type and returns the UTF-8
	 * response.
	 */
	public static String postHttpSSLWithJson(Context context, String url, String strJson) throws IOException{
		
		HttpClient httpClient = Utils.createHttpClientWithCache(context, 15*1000, 15*1000);
		
		HttpPost httpPostReq = new HttpPost(url);

		try {
			httpPostReq.setHeader("Content-type", "application/json");
			
			httpPostReq.setEntity(new StringEntity(strJson, "UTF-8"));
			
		} catch (Exception e) {
			Log.d("log", "UnsupportedEncodingException");
			e.printStackTrace();
		}			
		
		/* Post HTTP Request */
		HttpResponse mHttpResp = null;
		try{
			mHttpResp = httpClient.execute(httpPostReq);		
		}catch(ClientProtocolException e)
		{
			Log.d("log", "ClientProtocolException");
			e.printStackTrace();
		}catch (IOException e) {
			Log.d("log", "Network IOException");
			throw e;
		}	
		
		String result = "";
 		if (mHttpResp != null){
 			
 			Log.d("log", "InputStream");
 			
 			InputStream mInputStream = null;
			try {
				mInputStream = mHttpResp.getEntity().getContent();
			} catch (IllegalStateException e) {
				Log.d("log", "IllegalStateException");
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				Log.d("log", "IOException");
			}
 			result = convertStreamToString(mInputStream, "utf-8");
 			Log.d("log", "result = " + result);
 		}
		
		return result;		
	}
	
	/**
	 * Sends the parameters as a query string on an HTTP DELETE. Values are URL-encoded as UTF-8
	 * but names are appended as given. For example, [("id","a b")] gives url?id=a+b, and an empty
	 * list leaves a trailing "?".
	 */
	public static String deleteHttpSSLWithJson(Context context, String url, List<NameValuePair> params) throws IOException{
		
		HttpClient httpClient = Utils.createHttpClientWithCache(context, 15*1000, 15*1000);
		
		StringBuffer sbUrl = new StringBuffer(url);
		sbUrl.append("?");
		for (int i = 0; i < params.size(); i++) {
			
			NameValuePair nvp = params.get(i);
			sbUrl.append(nvp.getName());
			sbUrl.append("=");
			sbUrl.append(URLEncoder.encode(nvp.getValue(), "UTF-8"));
			if (i < params.size() -1)
				sbUrl.append("&");
		}
		
		HttpDelete httpDeleteReq = new HttpDelete(sbUrl.toString());
		
		/* Post HTTP Request */
		HttpResponse mHttpResp = null;
		try{
			mHttpResp = httpClient.execute(httpDeleteReq);		
		}catch(ClientProtocolException e)
		{
			Log.d("log", "ClientProtocolException");
			e.printStackTrace();
		}catch (IOException e) {
			Log.d("log", "Network IOException");
			throw e;
		}	
		
		String result = "";
 		if (mHttpResp != null){
 			
 			Log.d("log", "InputStream");
 			
 			InputStream mInputStream = null;
			try {
				mInputStream = mHttpResp.getEntity().getContent();
			} catch (IllegalStateException e) {
				Log.d("log", "IllegalStateException");
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				Log.d("log", "IOException");
			}
 			result = convertStreamToString(mInputStream, "utf-8");
 			Log.d("log", "result = " + result);
 		}
		
		return result;		
	}	
	
	// EUC-KR형식으로 보내려고 하는 형식
	public static String postHttpImg_euckr(String url, List<NameValuePair> array_data,  String photoIdx, String filePath) throws Exception{
		// Sends each pair as a text/plain EUC-KR part of a multipart POST, plus a file part named
		// photoIdx when filePath is not the empty string. Any exception is logged and rethrown,
		// and the response is decoded as EUC-KR.
		String result = "";

		try {
			HttpClient httpClient = new DefaultHttpClient(); 
			BasicHttpContext localContext = new BasicHttpContext(); 
			HttpPost httpPost = new HttpPost(url); 
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE); 
			for( int index=0; index < array_data.size(); index++ ) 
			{
				NameValuePair nameValuePair = array_data.get(index);
				StringBody bodySrl1 = new StringBody(nameValuePair.getValue(), "text/plain", Charset.forName("euc-kr")); 
				entity.addPart(nameValuePair.getName(), bodySrl1);
			}
			 
			if(!"".equals(filePath)){
				entity.addPart(photoIdx, new FileBody(new File(filePath)));
			}
			 
			 httpPost.setEntity(entity);
			 HttpResponse f_response = httpClient.execute(httpPost, localContext);
			 if (f_response!= null){
				InputStream inputstream = f_response.getEntity().getContent();
				result = convertStreamToString(inputstream, "euc-kr");
				Log.d("log", "result = " + result);
			}
		}catch(Exception e){ 
			Log.v("myApp", "Some error came up"); 
			throw e;
		}
		return result;		
	}
	

	/**
	 * UTF-8 variant of postHttpImg_euckr that always attaches the file part. Exceptions are logged
	 * and swallowed, so a failure returns "" instead of throwing.
	 */
	public static String postHttpImg(String url, List<NameValuePair> array_data,  String photoIdx, String filePath) throws Exception{
		String result = "";

		try {
			HttpClient httpClient = new DefaultHttpClient(); 
			BasicHttpContext localContext = new BasicHttpContext(); 
			HttpPost httpPost = new HttpPost(url); 
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE); 
			for( int index=0; index < array_data.size(); index++ ) 
			{
				NameValuePair nameValuePair = array_data.get(index);
				StringBody bodySrl1 = new StringBody(nameValuePair.getValue(), "text/plain", Charset.forName("UTF-8")); 
				entity.addPart(nameValuePair.getName(), bodySrl1);
			}
			
			entity.addPart(photoIdx, new FileBody(new File(filePath)));
			 
			 httpPost.setEntity(entity);
			 HttpResponse f_response = httpClient.execute(httpPost, localContext);
			 if (f_response!= null){
				InputStream inputstream = f_response.getEntity().getContent();
				result = convertStreamToString(inputstream, "utf-8");
				Log.d("log", "result = " + result);
			}
		}catch(Exception e){ 
			Log.v("myApp", "Some error came up"); 
		}
		return result;		
	}	
	
	/**
	 * Reads the stream line by line and puts "\n" after every line, including the last, so
	 * "a\r\nb" becomes "a\nb\n". The stream is always closed in the finally block. A read error
	 * returns whatever text was read before it.
	 */
	public static String convertStreamToString(InputStream is, String encoding) {
		
		StringBuilder sb = new StringBuilder();
		BufferedReader br = null;
		String line = null;
		
		try {
			SMLog.e("DEBUG", String.format("======>문자 전환 BufferedReader 시작"));		
			br = new BufferedReader(new InputStreamReader(is, encoding));
			SMLog.e("DEBUG", String.format("======>문자 전환 BufferedReader 종료"));
			SMLog.e("DEBUG", String.format("======>문자 전환 readLine 시작"));				
			while ((line = br.readLine()) != null) {
				sb.append(line + "\n");
			}
			SMLog.e("DEBUG", String.format("======>문자 전환 readLine 종료"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}				
		}
		return sb.toString();
	}
	
	/**
	 * Decodes the URL content at full size (inSampleSize 1) and returns null on any exception,
	 * including a decode that yields nothing usable.
	 */
	public static Bitmap getBitmapFromURL(String url) {
	    try
	    {
	    	BitmapFactory.Options optionsBottom = new BitmapFactory.Options();
	    	optionsBottom.inSampleSize = 1;
	    	
	    	InputStream mInputStream = (InputStream)(new java.net.URL(url)).getContent();
	    	Bitmap bm = BitmapFactory.decodeStream(mInputStream, null, optionsBottom);	    	
	    	
	        return bm;
	    } catch (Exception e) 
	    {
	    	e.printStackTrace();
	        return null;
	    }
	}
	
	/**
	 * Escapes each "/" as "\/", e.g. "a/b" becomes "a\/b". The four backslashes in the source are
	 * needed because both the Java literal and the regex replacement string treat backslash as an
	 * escape. Null input gives "".
	 */
	public static String Html2Text(String html) {
		
		String result = "";
		try{
			result = html.replaceAll("/", "\\\\/");
		}catch(NullPointerException ne){}
		
		return result;
	}
	
	/**
	 * Returns true at once if the target file already exists, without checking its contents.
	 * Otherwise it streams the URL into the file in 10 KB chunks. On any exception or
	 * OutOfMemoryError the partial file is deleted and false is returned.
	 */
	public static boolean downloadImage_with_Get(String strURL, String strFilePath){
		
		if(strURL.equals("")) return false;

		HttpURLConnection conn;
		int totalSize;
		InputStream is;
		byte buffer[];
		FileOutputStream fos ;
		int nReadBytes;
		int progress ;
		int preProgress ;

		try{

			File f = new File( strFilePath );
			if( f.exists() == true ) {
				return true;
			}

			URL urlPhoto = new URL( strURL );
			conn = (HttpURLConnection) urlPhoto.openConnection();

			totalSize = conn.getContentLength();

			is = conn.getInputStream();

			buffer = new byte[10240];

			fos = new FileOutputStream(f);
			progress = 0;
			preProgress = 0;
			while (true) {
				nReadBytes = is.read(buffer);
				if (nReadBytes <= 0) {
					break;
				}

				// The percentage is computed from the Content-Length but stays in local variables
				// and is not reported anywhere.
				progress += nReadBytes;
				int pro = (int) ((progress / (double) totalSize) * 100);
				if (pro != preProgress) {
					preProgress = pro;
				}

				fos.write(buffer, 0, nReadBytes);
			}
			is.close();
			fos.close();
			conn.disconnect();

			return true;
		}catch (Exception e) {
			SMLog.e("DEBUG", e);
			File f = new File( strFilePath );
			if( f.exists() ) f.delete();
		}catch (OutOfMemoryError e) {
			SMLog.e("DEBUG", e);
			File f = new File( strFilePath );
			if( f.exists() ) f.delete();
		}

		return false;
	}
	
	/**
	 * Always downloads and overwrites the target, even if it exists. On failure both streams are
	 * closed, and the file is deleted only if the output stream had been opened.
	 */
	public static boolean downloadImage_with_Get_Force(String strURL, String strFilePath){
		
		if(strURL.equals("")) return false;

		HttpURLConnection conn;
		int totalSize;
		InputStream is = null;
		byte buffer[];
		FileOutputStream fos = null;
		int nReadBytes;
		int progress ;
		int preProgress ;

		try {

			File f = new File(strFilePath);
			URL urlPhoto = new URL(strURL);
			conn = (HttpURLConnection) urlPhoto.openConnection();

			totalSize = conn.getContentLength();

			is = conn.getInputStream();

			// The chunk size comes from what the stream reports as available, plus one, so the
			// buffer always holds at least one byte.
			buffer = new byte[is.available() + 1];

			fos = new FileOutputStream(f);
			progress = 0;
			preProgress = 0;
			while (true) {
				nReadBytes = is.read(buffer);
				if (nReadBytes <= 0) {
					break;
				}

				progress += nReadBytes;
				int pro = (int) ((progress / (double) totalSize) * 100);
				if (pro != preProgress) {
					preProgress = pro;
				}

				fos.write(buffer, 0, nReadBytes);
			}
			is.close();
			fos.close();
			conn.disconnect();

			return true;
		} catch (Exception | OutOfMemoryError e) {
			e.printStackTrace();
			closeQuietly(is);
			if (fos != null) {
				closeQuietly(fos);
				File f = new File(strFilePath);
				if( f.exists() ) f.delete();
			}
		}

		return false;
	}
	
	/**
	 * Makes sure the template directory exists, creating one level only, and names the file after
	 * the input's hashCode. A negative hash gives a name such as calendar_template-123.png, and
	 * two inputs with equal hashes share one path.
	 */
	public static String getCalendarSDCardFullPath(String strPath) {
    	String strSDCardFullPath = "";
    	try {

        	File fd = new File(GlobalConst.TEMPLATE_DIR);
    		if( fd.exists() == false )
    			fd.mkdir();
    		
    		strSDCardFullPath = String.format("%s/calendar_template%d.png", GlobalConst.TEMPLATE_DIR, strPath.hashCode());
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
        return strSDCardFullPath;
    }
    
    /**
     * Gives one JPEG path per month and site code pair inside the template directory, creating the
     * directory if needed. Returns "" if building the path throws.
     */
    public static String getCalendarComposePath(int month, int siteCode) {
    	String strSDCardFullPath = "";
    	try {

        	File fd = new File(GlobalConst.TEMPLATE_DIR);
    		if( fd.exists() == false )
    			fd.mkdir();
    		
    		strSDCardFullPath = String.format("%s/calendarCompose_%d_%d.jpg", GlobalConst.TEMPLATE_DIR, month, siteCode);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
        return strSDCardFullPath;
    }
	
	/**
	 * Fixed JPEG path for the composed cover, in the same template directory.
	 */
	public static String getCalendarCoverComposePath() {
    	String strSDCardFullPath = "";
    	try {

        	File fd = new File(GlobalConst.TEMPLATE_DIR);
    		if( fd.exists() == false )
    			fd.mkdir();

    		strSDCardFullPath = String.format("%s/calendarCoverCompose.jpg", GlobalConst.TEMPLATE_DIR);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
        return strSDCardFullPath;
    }
	
	// 중앙기준 1:1
	static public Bitmap	makeRegularScaledBitmap( Bitmap b ) {
			// Cuts the largest centered square, e.g. 400x300 gives side 300 at x offset
			// (400-300)/2 = 50 and y offset 0. The source is not recycled, and null input returns
			// null.
			if( b == null )
				return null;
			
			int w = b.getWidth();
			int h = b.getHeight();
			
			int resultSize = 0;
			
			if( w < h )
				resultSize = w;
			else
				resultSize = h;
			
			return Bitmap.createBitmap(b, (w - resultSize)/2, (h - resultSize)/2, resultSize, resultSize, null, true );
	}
	
	/**
	 * Decodes a raw resource and scales it. Matrix.setScale takes the x factor first, so sy scales
	 * the width and sx the height.
	 */
	public static Bitmap zoomBitmapFromResource(Context context, int rawID, float sy, float sx) {
		Bitmap bt = null;

		InputStream is = context.getResources().openRawResource(rawID);
		bt = BitmapFactory.decodeStream(is);

		if (bt == null)
			return null;

		Matrix m = new Matrix();
		m.setScale(sy, sx);

		Bitmap result = Bitmap.createBitmap(bt, 0, 0, bt.getWidth(), bt.getHeight(), m, true);

		// createBitmap can return the same instance when no change is needed; recycling it in that
		// case would destroy the result.
		if (bt != result)
			bt.recycle(); // 새로운 비트맵을 만들었으므로 기존 비트맵 해제

		return result;
	}
	
	/**
	 * Scales an existing bitmap with the same argument order as zoomBitmapFromResource, recycling
	 * the input when a new bitmap is made.
	 */
	public static Bitmap zoomBitmap(Bitmap bt, float sy, float sx) {

		if (bt == null)
			return null;

		Matrix m = new Matrix();
		m.setScale(sy, sx);

		Bitmap result = Bitmap.createBitmap(bt, 0, 0, bt.getWidth(), bt.getHeight(), m, true);

		if (bt != result)
			bt.recycle(); // 새로운 비트맵을 만들었으므로 기존 비트맵 해제

		return result;
	}

	/**
	 * Only enlarges. A resource already at least width pixels wide is returned as decoded.
	 * Otherwise it is scaled uniformly, e.g. 200 px to 500 px is a factor of 2.5 on both axes.
	 * Exceptions and OutOfMemoryError give null.
	 */
	public static Bitmap zoomInBitmapFromResourceByWidth(Context context, int rawID, int width) {
		try{
		Bitmap bt = null;

		InputStream is = context.getResources().openRawResource(rawID);
		bt = BitmapFactory.decodeStream(is);

		if (bt == null)
			return null;
		if(bt.getWidth() >= width)
			return bt;

		float scaleWidth = ((float)width)/bt.getWidth();

		Matrix m = new Matrix();
		m.setScale(scaleWidth, scaleWidth);

		Bitmap result = Bitmap.createBitmap(bt, 0, 0, bt.getWidth(), bt.getHeight(), m, true);
		if (bt != result)
			bt.recycle(); // 새로운 비트맵을 만들었으므로 기존 비트맵 해제
		return result;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}catch(OutOfMemoryError e){
			return null;
		}
	}
	
	/**
	 * Like zoomInBitmapFromResourceByWidth but always scales, shrinking wide resources as well.
	 */
	public static Bitmap zoomBitmapFromResourceByWidth(Context context, int rawID, int width) {
		Bitmap bt = null;

		InputStream is = context.getResources().openRawResource(rawID);
		bt = BitmapFactory.decodeStream(is);

		if (bt == null)
			return null;

		float scaleWidth = ((float)width)/bt.getWidth();

		Matrix m = new Matrix();  
		m.setScale(scaleWidth, scaleWidth);
		
		Bitmap result = Bitmap.createBitmap(bt, 0, 0, bt.getWidth(), bt.getHeight(), m, true);
		if (bt != result)
			bt.recycle(); // 새로운 비트맵을 만들었으므로 기존 비트맵 해제
		return result;
	}
	
	/**
	 * Decodes from storage through getSafeDecodeBitmap with a 512 px limit, which also applies
	 * EXIF rotation, then scales with x taking sy and y taking sx.
	 */
	public static Bitmap zoomBitmapFromSDCard(String path_sd, float sy, float sx) {
		Bitmap bt = null;

		bt = getSafeDecodeBitmap(path_sd, 512);

		if (bt == null)
			return null;

		Matrix m = new Matrix();
		m.setScale(sy, sx);

		Bitmap result = Bitmap.createBitmap(bt, 0, 0, bt.getWidth(), bt.getHeight(), m, true);

		if (bt != result)
			bt.recycle(); // 새로운 비트맵을 만들었으므로 기존 비트맵 해제

		return result;
	}

	/**
	 * Only enlarges; bitmaps already at least width wide come back unchanged. The y factor
	 * fNewWidth / (fw / fh) / fh reduces to fNewWidth / fw, so the aspect ratio is kept, e.g.
	 * 300x200 to 600 gives factor 2 on both axes. Any Throwable gives null.
	 */
	public final static Bitmap zoomBitmapByWidth(Bitmap bt, int width) {
		try{
			int w = bt.getWidth();
			int h = bt.getHeight();
			if (w >= width)
				return bt;

			float fw = w;
			float fh = h;
			float fNewWidth = (float) width;

			Matrix m = new Matrix();
			m.postScale(fNewWidth / fw, fNewWidth / (fw / fh) / fh);

			Bitmap resized = null;

			resized = Bitmap.createBitmap(bt, 0, 0, w, h, m, true);

			if (resized != bt)
				bt.recycle();

			return resized;
		}catch(Throwable e){
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Height counterpart of zoomBitmapByWidth. The x factor fw / fh * fNewHeight / fw reduces to
	 * fNewHeight / fh, so scaling is uniform, and only bitmaps shorter than height are changed.
	 */
	public static final Bitmap zoomBitmapByHeight(Bitmap bt, int height) {
		try{
		int w = bt.getWidth();
		int h = bt.getHeight();
		if (h >= height)
			return bt;

		float fw = w;
		float fh = h;
		float fNewHeight = (float) height;

		Matrix m = new Matrix();
		m.postScale(fw / fh * fNewHeight / fw, fNewHeight / fh);

		Bitmap resized = null;

		resized = Bitmap.createBitmap(bt, 0, 0, w, h, m, true);

		if (resized != bt)
			bt.recycle();

		return resized;
		}catch(Throwable e){
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Uniform scale to the given width in either direction, recycling the input when a new bitmap
	 * is made. Exceptions are not caught.
	 */
	public static final Bitmap zoomBitmapByWidth_Force(Bitmap bt, int width) {

		int w = bt.getWidth();
		int h = bt.getHeight();

		float fw = w;
		float fh = h;
		float fNewWidth = (float) width;

		Matrix m = new Matrix();
		m.postScale(fNewWidth / fw, fNewWidth / (fw / fh) / fh);

		Bitmap resized = null;

		resized = Bitmap.createBitmap(bt, 0, 0, w, h, m, true);

		if (resized != bt)
			bt.recycle();

		return resized;
	}
	
	/**
	 * Same scaling as zoomBitmapByWidth_Force but leaves the input alive, so the caller owns and
	 * must release both bitmaps.
	 */
	public static final Bitmap zoomBitmapByWidthWithoutRecycle(Bitmap bt, int width) {

		int w = bt.getWidth();
		int h = bt.getHeight();

		float fw = w;
		float fh = h;
		float fNewWidth = (float) width;

		Matrix m = new Matrix();
		m.postScale(fNewWidth / fw, fNewWidth / (fw / fh) / fh);

		Bitmap resized = null;

		resized = Bitmap.createBitmap(bt, 0, 0, w, h, m, true);

		return resized;
	}
	
	/**
	 * 
	 * 입력받은 날자를 년, 월, 일로 나누어준다.
	 * 
	 * @param strDate YYYYMMDD 형식의 날짜 데이터
	 */
	public static String formatDate_kr(String strDate) {
		
		// Reads characters 0-4, 4-6 and 6-8 as integers, so leading zeros drop, e.g. month "03"
		// appears as 3. Null gives "". Input shorter than eight characters or with non-digits
		// throws.
		if(strDate == null) return "";
		int year = Integer.valueOf(strDate.substring(0, 4));
		int month = Integer.valueOf(strDate.substring(4, 6));
		int day = Integer.valueOf(strDate.substring(6, 8));

		return String.format("%d년 %d월 %d일", year, month, day);
	}
	
	/**
	 * Encodes the text to EUC-KR bytes and reads those bytes back as UTF-8, which changes the
	 * characters rather than converting equivalent text. Empty input gives "", and an unsupported
	 * charset gives null.
	 */
	public static String convertEuckr2Utf8(String strSrc){
		if( strSrc.equals("") )
			return "";
			
		String strResult = null;
		try {
			byte[] byte_utf8 = strSrc.getBytes( "euc-kr" );
			strResult = new String( byte_utf8, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		return strResult;
	}
	
	/**
	 * Reverse byte reinterpretation of convertEuckr2Utf8: UTF-8 bytes read as EUC-KR.
	 */
	public static String convertUtf82Euckr(String strSrc){
		if( strSrc.equals("") )
			return "";
			
		String strResult = null;
		try {
			byte[] byte_utf8 = strSrc.getBytes("utf-8");
			strResult = new String( byte_utf8, "euc-kr");
		} catch (UnsupportedEncodingException e) {
		}
		return strResult;
	}
	
	/**
	 * Picks the unit from log base 1024 and formats with at most one decimal and thousands
	 * grouping, e.g. 1536 gives log ratio 1.06, unit index 1, and "1.5 KB". Zero or negative input
	 * gives "0".
	 */
	public static String readableFileSize(long size) {
		
	    if(size <= 0) return "0";
	    final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
	    int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
	    DecimalFormat df = new DecimalFormat("#,##0.#");
	    return df.format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}
	
	/**
	 * Reads the line-1 number, with null treated as "", removes every dash, then turns a leading
	 * "82" or "+82" into "0". For example "+82-10-0000-0000" becomes "+821000000000" and then
	 * "01000000000".
	 */
	public static String _getMobileNumber(Context context){
		TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String phoneNumber = mgr.getLine1Number();
		if(phoneNumber == null)
			phoneNumber = "";
		String strResult;
		
		int pos1 = -1;
		
		while(true){
			pos1 = phoneNumber.indexOf("-");
			if(pos1 < 0) break;
			strResult = phoneNumber.substring(0, pos1);
			strResult += phoneNumber.substring(pos1+1);
			phoneNumber = strResult;
		}
		
		// Runs before the "+82" check; a string starting with "+" never matches here, so the two
		// rewrites cannot both apply.
		if(phoneNumber.startsWith("82")){
			strResult = "0";
			strResult += phoneNumber.substring(2);
			phoneNumber = strResult;
		}
		
		if(phoneNumber.startsWith("+82")){
			strResult = "0";
			strResult += phoneNumber.substring(3);
			phoneNumber = strResult;
		}

		Log.d("Substring", phoneNumber);
		
		return phoneNumber;
	}
	
	/**
	 * Returns the Wi-Fi MAC string reported by WifiManager and writes it to the debug log.
	 */
	public static String getMacAddr(Context context){
		
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		String macAddree = wm.getConnectionInfo().getMacAddress();
		
		Log.d("Substring", macAddree);
		
		return macAddree;
	}
	
	/**
	 * Returns Settings.Secure.ANDROID_ID. A null value becomes "NoAndroidId", while an exception
	 * leaves "".
	 */
	public static String getDeviceId(Context context){
		String android_id = "";
	    
		try {

			android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			
			if(android_id==null)
				android_id = "NoAndroidId";
		} catch (Exception e) {

		}
	    
	    return android_id;
	}
	
	/**
	 * Left-pads the lowercase hex form to eight digits and groups it in fours, e.g. 0x1A2B3C
	 * becomes "001a2b3c" and then "001a-2b3c". Negative values already use eight hex digits.
	 */
	public static String getStringIntegerHexBlocks(int val) {
		String result;
		String strHex = Integer.toHexString(val);
		
		char[] charstring = new char[8 - strHex.length()];
		Arrays.fill(charstring, '0');
		strHex = new String(charstring) + strHex;
		
		int nCount = 0;
		result = "";
		// Walking from the right puts a dash before every fourth digit, so eight digits give
		// "-001a-2b3c"; the leading dash is removed below.
		for(int i=strHex.length()-1;i>=0;i--){
			nCount ++;
			result = strHex.substring(i, i+1) + result;
			if(nCount == 4) {
				result = "-" + result;
				nCount = 0;
			}
		}
		
		if(result.startsWith("-")) result = result.substring(1, result.length());
		
		return result;
	}
	/**
	 * Same Wi-Fi MAC lookup as getMacAddr, without logging.
	 */
	public static String getMacAddress(Context context) {
		WifiManager wimanager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		String macAddress = wimanager.getConnectionInfo().getMacAddress();
		
		return macAddress;
	}
	
	/**
	 * Avoids repeating the maker when the model string already begins with it; otherwise it
	 * returns "Maker model" with the maker capitalized.
	 */
	public static String getDeviceName() {
	    String manufacturer = Build.MANUFACTURER;
	    String model = Build.MODEL;
	    if (model.startsWith(manufacturer)) {
	        return capitalize(model);
	    } else {
	        return capitalize(manufacturer) + " " + model;
	    }
	}
	
	/**
	 * Uppercases only the first character; null or empty gives "".
	 */
	private static String capitalize(String s) {
	    if (s == null || s.length() == 0) {
	        return "";
	    }
	    char first = s.charAt(0);
	    if (Character.isUpperCase(first)) {
	        return s;
	    } else {
	        return Character.toUpperCase(first) + s.substring(1);
	    }
	}
	
	public static String getOSVersion() {
		String strOSVersion = "";
		strOSVersion = android.os.Build.VERSION.RELEASE;
		if(strOSVersion == null)
			strOSVersion = "";
		
		return strOSVersion;
	}
	
	/**
	 * getApplicationInfo throws NameNotFoundException for unknown packages, so any exception here
	 * means not installed.
	 */
	public static boolean isInstalledApplication(Context context, String strPackage) {
		
	    PackageManager pm = context.getPackageManager();
	    try {
	        pm.getApplicationInfo(strPackage, PackageManager.GET_META_DATA);
	    } catch (PackageManager.NameNotFoundException e) {
	    	e.printStackTrace();
	        return false;
	    } catch (Exception e){
	    	e.printStackTrace();	    	
	    	return false;
	    }
	    return true;		
	}
	
	/**
	 * Queries activities for an empty intent and returns that intent pinned to the first package
	 * whose name starts with an allowed prefix. Prefixes are tried in array order, so an earlier
	 * prefix wins over list order. Returns null when nothing matches.
	 */
	public static Intent getFilteredIntents(Context mContext, final String[] allowed)
	{

	    final Intent intent = new Intent();
	    final PackageManager pm = mContext.getPackageManager();
	    final List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

	    for (int i = 0; i < allowed.length; i++) {
	        for (ResolveInfo resolveInfo : list) {
	            final String packageName = resolveInfo.activityInfo.packageName;

	            if (packageName != null && packageName.startsWith(allowed[i])) {
	                intent.setPackage(packageName);
	                return intent;
	            }
	        }
	    }
	    return null;

	}
	
	/**
	 * Decodes bounds only, so no pixel memory is allocated. Returns 0 if the file is missing and
	 * the decoder's outWidth otherwise, which can be -1 for unreadable data.
	 */
	public static int GetImageWidth(String filePath)
	{
		File f = new File(filePath);
		InputStream is;
		try {
			is = new FileInputStream(f);
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, o);
			return o.outWidth;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}
	
	/**
	 * Height counterpart of GetImageWidth.
	 */
	public static int GetImageHeight(String filePath)
	{
		File f = new File(filePath);
		InputStream is;
		try {
			is = new FileInputStream(f);
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, o);
			return o.outHeight;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}
	
	/**
	 * Doubles the sample size while both scaled sides still reach the request, so the decode ends
	 * up below the request in at least one dimension. For example, 4000x3000 with a 1000x750
	 * request steps 1, 2, 4, 8 and decodes about 500x375. Returns null if the file is missing.
	 */
	public static Bitmap GetCalendarBitmap(String strFileFullPath, int reqWidth, int reqHeight) {
		File f = new File(strFileFullPath);
		InputStream is;
		
		try {
			is = new FileInputStream(f);
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, o);
			closeQuietly(is);
			
			int scale = 1;
			while( (o.outWidth / scale) >= reqWidth && (o.outHeight / scale) >= reqHeight ) {
				scale *= 2;
			}

			int width = o.outWidth;
			int height = o.outHeight;

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			o2.inPreferredConfig = Bitmap.Config.ARGB_8888;

			is = new FileInputStream(f);
			Bitmap b = BitmapFactory.decodeStream(is, null, o2);
			closeQuietly(is);

			return b;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	// 파일의 경로를 받아 Exif 데이터를 읽은 뒤 카메라를 회전한 각도를 리턴. ( 0, 90, 180, 270 리턴 )
	public static synchronized int GetExifOrientation(String filepath)
	{
		// Only paths containing ".jpg" or ".jpeg" in any case are read; others return 0. Mirrored
		// and transposed orientation values also map to 0, and any failure returns 0.
		int degree = 0;

		String strLower = filepath.toLowerCase();
		if( strLower.indexOf(".jpg") < 0 && strLower.indexOf(".jpeg") < 0 )
			return 0;
		
		try
		{
			ExifInterface exif = new ExifInterface(filepath);
			if (exif != null)
			{
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
				if (orientation != -1)
				{
					// We only recognize a subset of orientation tag values.
					switch (orientation)
					{
					case ExifInterface.ORIENTATION_ROTATE_90:
						degree = 90;
						break;

					case ExifInterface.ORIENTATION_ROTATE_180:
						degree = 180;
						break;

					case ExifInterface.ORIENTATION_ROTATE_270:
						degree = 270;
						break;
					}
				}
			}
		}
		catch (IOException ex)
		{
		}
		catch( Exception ex )
		{
		}

		return degree;
	}	
	
	// degree 에서 주어진 각도 회전된 Bitmap 을을 얻는다.
	public static synchronized Bitmap GetRotatedBitmap(Bitmap src, int degree)
	{
		// Rotates about the center. The source is recycled only when a new bitmap was made. On
		// OutOfMemoryError the unrotated source is returned still alive, so callers cannot tell
		// whether rotation happened.
		if( degree == 0 || src == null || src.isRecycled() )
			return src;

		// calculate the center of the item
		Matrix matrix = new Matrix();
		matrix.setRotate(degree, src.getWidth() / 2f, src.getHeight() / 2f);

		Bitmap desc = src;
		
		try{
			desc = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
		}
		catch(OutOfMemoryError e){
			e.printStackTrace();
		}

		if (src != desc)
			src.recycle();

		return desc;
	}			
	
	// 메모리 문제가 안날 것으로 추정된 이미지 디코딩 기능.
	@SuppressWarnings("deprecation")
	public static Bitmap getSafeDecodeBitmap(String src, int nMaxRightLen) {
		
		// Shares the Utils.class lock with the other decode helpers and every static synchronized
		// method here, so only one runs at a time. That lock is re-entered by the nested
		// GetRotatedBitmap call.
		synchronized(Utils.class)
		{
			BitmapFactory.Options options = null;
	
			try	{
				File f = new File(src);
				if (f.exists() == false)
					return null;
	
				options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(src, options);
				// Subsampling applies only when the pixel count reaches nMaxRightLen squared. The
				// sample is 2 to the power round(log2(longest side / nMaxRightLen)). For 4000x3000
				// and 512, log2(7.81) is 2.97, giving a sample of 8 and about 500x375. For 600x500
				// it rounds to 0, giving a sample of 1.
				if( nMaxRightLen > 0 && options.outHeight * options.outWidth >= nMaxRightLen * nMaxRightLen )
				{
					double d = Math.log(nMaxRightLen / (double) ( Math.max(options.outHeight, options.outWidth))) / Math.log(0.5);
					options.inSampleSize = (int) Math.pow(2, (int) Math.round(d));
				}
			
				// The bounds pass left the options in measure-only mode; clearing it makes this
				// second decode allocate pixels.
				options.inJustDecodeBounds = false;
				options.inPurgeable = true;
				options.inDither = true;
				
				Bitmap b = BitmapFactory.decodeFile(src, options);
	
				if( b == null )
					return null;
				
				// 회전된 사진을 똑바로 놓는다.
				return GetRotatedBitmap(b, GetExifOrientation(src));
			}		
			catch( OutOfMemoryError e )
			{
				e.printStackTrace();
				Log.e("JN", "OutOfMemoryError-----------------------------------------");
				// 메모리 확보부터
				System.gc();
				return null;
			}
		}
	}
	
	/**
	 * Same two-pass subsampled decode as getSafeDecodeBitmap but returns the image with no EXIF
	 * rotation applied.
	 */
	public static Bitmap getSafeDecodeBitmapWithNoRotate(String src, int nMaxRightLen) {
		
		synchronized(Utils.class)
		{
			BitmapFactory.Options options = null;
	
			try	{
				File f = new File(src);
				if (f.exists() == false)
					return null;
	
				options = new BitmapFactory.Options();

				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(src, options);
				if( nMaxRightLen > 0 && options.outHeight * options.outWidth >= nMaxRightLen * nMaxRightLen )
				{
					double d = Math.log(nMaxRightLen / (double) ( Math.max(options.outHeight, options.outWidth))) / Math.log(0.5);
					options.inSampleSize = (int) Math.pow(2, (int) Math.round(d));
				}
			
				options.inJustDecodeBounds = false;
				options.inPurgeable = true;
				options.inDither = true;
				
				Bitmap b = BitmapFactory.decodeFile(src, options);
	
				if( b == null )
					return null;
				
				return b;
			}		
			catch( OutOfMemoryError e )
			{
				e.printStackTrace();
				Log.e("JN", "OutOfMemoryError-----------------------------------------");
				// 메모리 확보부터
				System.gc();
				return null;
			}
		}
	}
	
	/**
	 * Reduces the angle modulo 360, so 450 becomes 90 and -90 stays -90. On OutOfMemoryError the
	 * input is returned unrotated and not recycled.
	 */
	public static synchronized Bitmap imageRotate(Bitmap bt, int degrees) {

		int nDeg = degrees % 360;
		if (nDeg == 0 || bt == null) {
			return bt;
		}

		Matrix m = new Matrix();
		m.setRotate(nDeg, (float) bt.getWidth(), (float) bt.getHeight());

		Bitmap result;

		try{
			result = Bitmap.createBitmap(bt, 0, 0, bt.getWidth(), bt.getHeight(), m, true);
		}
		catch(OutOfMemoryError e){
			e.printStackTrace();
			return bt;
		}

		if (bt != result)
			bt.recycle();

		return result;
	}
	
	// 메모리 문제가 안날 것으로 추정된 이미지 디코딩 기능.
	@SuppressWarnings("deprecation")
	public static Bitmap getSafeDecodeBitmapWithRotate(String src, int nMaxRightLen, int rotate) {
		
		// Adds the caller's extra rotation to the EXIF angle before rotating. A failed decode
		// passes null, which GetRotatedBitmap returns unchanged.
		synchronized(Utils.class)
		{
			BitmapFactory.Options options = null;
	
			try	{
				if( src == null )
					return null;
				File f = new File(src);
				if (f.exists() == false)
					return null;
	
				options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(src, options);
				if( nMaxRightLen > 0 && options.outHeight * options.outWidth >= nMaxRightLen * nMaxRightLen )
				{
					double d = Math.log(nMaxRightLen / (double) ( Math.max(options.outHeight, options.outWidth))) / Math.log(0.5);
					options.inSampleSize = (int) Math.pow(2, (int) Math.round(d));
				}
			
				options.inJustDecodeBounds = false;
				options.inPurgeable = true;
				options.inDither = true;
				
				Bitmap b = BitmapFactory.decodeFile(src, options);
	
				// 회전된 사진을 똑바로 놓는다.
				return GetRotatedBitmap(b, GetExifOrientation(src)+rotate);
			}
			catch( OutOfMemoryError e )
			{
				e.printStackTrace();
				return null;
			}
		}
	}
	
	/**
	 * Decodes, applies EXIF rotation, then center-crops to the aspect ratio limitHeight/limitWidth
	 * without scaling. Any exception, including a failed decode, gives null.
	 */
	@SuppressWarnings("deprecation")
	public static Bitmap getSafeDecodeBitmapAndCrop(String src, int nMaxRightLen, float limitWidth, float limitHeight) {
		
		synchronized(Utils.class)
		{
			BitmapFactory.Options options = null;
			
			try	{
				File f = new File(src);
				if (f.exists() == false)
					return null;
				
				options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(src, options);
				if( nMaxRightLen > 0 && options.outHeight * options.outWidth >= nMaxRightLen * nMaxRightLen )
				{
					double d = Math.log(nMaxRightLen / (double) ( Math.max(options.outHeight, options.outWidth))) / Math.log(0.5);
					options.inSampleSize = (int) Math.pow(2, (int) Math.round(d));
				}
				
				options.inJustDecodeBounds = false;
				options.inPurgeable = true;
				options.inDither = true;
				
				// 회전된 사진을 똑바로 놓는다.
				Bitmap b = GetRotatedBitmap(BitmapFactory.decodeFile(src, options), GetExifOrientation(src));
				
				int w = b.getWidth();
				int h = b.getHeight();
				
				float fratio1 = limitHeight / limitWidth;
				float fratio2 = h / (float) w;
				
				// img가 더 클때
				if( fratio2 > fratio1 )
				{
					h = (int) (fratio1 * w);
				}
				else
				{
					w = (int) ((float)h / fratio1);
				}

				return getCropImage(b, w, h);
			}		
			catch( OutOfMemoryError e )
			{
				e.printStackTrace();
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}
	
	/**
	 * Decodes without EXIF rotation, enlarges along one axis only (the zoom helpers never shrink),
	 * then applies the given rotation.
	 */
	@SuppressWarnings("deprecation")
	public static Bitmap getSafeDecodeBitmapAndAdjustXY(String src, int nMaxRightLen, float limitWidth, float limitHeight, int rotate) {
		
		synchronized(Utils.class)
		{
			BitmapFactory.Options options = null;
			
			try	{
				File f = new File(src);
				if (f.exists() == false)
					return null;
				
				options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(src, options);
				if( nMaxRightLen > 0 && options.outHeight * options.outWidth >= nMaxRightLen * nMaxRightLen )
				{
					double d = Math.log(nMaxRightLen / (double) ( Math.max(options.outHeight, options.outWidth))) / Math.log(0.5);
					options.inSampleSize = (int) Math.pow(2, (int) Math.round(d));
				}
				
				options.inJustDecodeBounds = false;
				options.inPurgeable = true;
				options.inDither = true;
				
				Bitmap b = BitmapFactory.decodeFile(src, options);
				
				if( b == null )
					return null;
				// enlarge by height when the image is relatively taller than the limit, otherwise by width
				if( b.getHeight() / (float) b.getWidth() > limitHeight / limitWidth )
					return GetRotatedBitmap(zoomBitmapByHeight(b, (int) limitHeight), rotate);
				
				return GetRotatedBitmap(zoomBitmapByWidth(b, (int) limitWidth), rotate);
			}		
			catch( OutOfMemoryError e )
			{
				e.printStackTrace();
				return null;
			}
		}
	}
	
	/**
	 * Compares the target and image orientations. When they differ, m_bMustUseRotated is set and
	 * the crop uses the Force limits; when they match, the normal limits are used. For limits
	 * 400x300, Force 300x400 and a 1000x1500 image, the flag is set, the ratio is 1.33 and the
	 * crop is 1000x1333.
	 */
	public static InfoImage getSafeDecodeBitmapAndCropWithOrientation(String src, int nMaxRightLen, float limitWidth, float limitHeight, float limitWidth_Force, float limitHeight_Force) {
		
		synchronized(Utils.class)
		{
			BitmapFactory.Options options = null;
			InfoImage info = new InfoImage();
			try	{
				File f = new File(src);
				if (f.exists() == false)
					return null;
				
				options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(src, options);
				if( nMaxRightLen > 0 && options.outHeight * options.outWidth >= nMaxRightLen * nMaxRightLen )
				{
					double d = Math.log(nMaxRightLen / (double) ( Math.max(options.outHeight, options.outWidth))) / Math.log(0.5);
					options.inSampleSize = (int) Math.pow(2, (int) Math.round(d));
				}
				
				options.inJustDecodeBounds = false;
				options.inPurgeable = true;
				options.inDither = true;
				
				Bitmap b = BitmapFactory.decodeFile(src, options);
				// 회전된 사진을 똑바로 놓는다.
				b = GetRotatedBitmap(b, GetExifOrientation(src));
				boolean bNeedTransposed = false;
				// Portrait means strictly taller than wide; a square target or image counts as
				// landscape.
				if( limitHeight > limitWidth )
					bNeedTransposed = true;
					
				boolean bImgNeedTransposed = false;
				if( b.getHeight() > b.getWidth() )
					bImgNeedTransposed = true;
				
				if( bImgNeedTransposed != bNeedTransposed )
				{
					info.m_bMustUseRotated = true;
				}
				else // 서로 같으면 회전이 필요 없다. false로 해서 일단 output 해준다.
				{
					info.m_bMustUseRotated = false;
					limitWidth_Force = limitWidth;
					limitHeight_Force = limitHeight;
				}
				
				int w = b.getWidth();
				int h = b.getHeight();
				
				float fratio1 = limitHeight_Force / limitWidth_Force;
				float fratio2 = h / (float) w;
				
				// img가 더 클때
				if( fratio2 > fratio1 )
				{
					h = (int) (fratio1 * w);
				}
				else
				{
					w = (int) ((float)h / fratio1);
				}

				info.m_bmp = getCropImage(b, w, h);
				
				return info;
			}		
			catch( OutOfMemoryError e )
			{
				e.printStackTrace();
				return null;
			}
		}
	}
	
	/**
	 * Resource version of the two-pass subsampled decode, with no rotation.
	 */
	public static Bitmap getSafeDecodeBitmapFromRes(Context context, int resId, int nMaxRightLen) {
		
		synchronized(Utils.class)
		{
			BitmapFactory.Options options = null;
			
			try	{
				options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(context.getResources(), resId, options);
				if( nMaxRightLen > 0 && options.outHeight * options.outWidth >= nMaxRightLen * nMaxRightLen )
				{
					double d = Math.log(nMaxRightLen / (double) ( Math.max(options.outHeight, options.outWidth))) / Math.log(0.5);
					options.inSampleSize = (int) Math.pow(2, (int) Math.round(d));
				}
				
				options.inJustDecodeBounds = false;
				options.inPurgeable = true;
				options.inDither = true;
				
				Bitmap b = BitmapFactory.decodeResource(context.getResources(), resId, options);
				
				return b;
			}		
			catch( OutOfMemoryError e )
			{
				e.printStackTrace();
				return null;
			}
		}
	}
	
	/**
	 * Centered crop; width and height must fit inside the bitmap or createBitmap throws. The
	 * source is recycled when a new bitmap is made.
	 */
	public static synchronized Bitmap getCropImage(Bitmap bt, int width, int height) {

		if (bt == null)
			return null;

		int nX = (bt.getWidth() - width) / 2;
		int nY = (bt.getHeight() - height) / 2;

		Bitmap result = Bitmap.createBitmap(bt, nX, nY, width, height);

		if (bt != result)
			bt.recycle();

		return result;
	}
	
	/**
	 * Keeps the bottom-right region of the given size instead of the center, with the same
	 * recycling rule as getCropImage.
	 */
	public static synchronized Bitmap getCropImageFromBottom(Bitmap bt, int width, int height) {

		if (bt == null)
			return null;

		int nX = bt.getWidth() - width;
		int nY = bt.getHeight() - height;

		Bitmap result = Bitmap.createBitmap(bt, nX, nY, width, height);

		if (bt != result)
			bt.recycle();

		return result;
	}
									
	/**
	 * JPEG at quality 100, encoded with Base64.DEFAULT, which inserts line breaks into the output.
	 */
	public static String encodeTobase64(Bitmap image) {
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] b = baos.toByteArray();
		String imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);
		
		return imageEncoded;
	}
	
	/**
	 * Reverses encodeTobase64. Returns null when the bytes are not a decodable image, and
	 * malformed Base64 throws IllegalArgumentException.
	 */
	public static Bitmap decodeBase64(String image_str) {
		
		byte[] decodedString = Base64.decode(image_str, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length); 
	}
	
	/**
	 * Fisher-Yates shuffle: position i swaps with a random index in [i, n), so each permutation is
	 * equally likely. The first nextInt value is discarded, and an empty array is left as is.
	 */
	public static void shuffleArray(int[] ar)
	{
		int nArraySize = ar.length;
		
		Random rnd = new Random();
		rnd.nextInt();

		for (int i = 0; i < nArraySize; i++)
		{
			int index = i + rnd.nextInt(nArraySize - i);
			swap(ar, i, index);
		}
	}
	public static void closeQuietly(Closeable c)
	{
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	private static void swap(int[] arr, int i, int j)
	{
		int t = arr[i];
		arr[i] = arr[j];
		arr[j] = t;
	}
	
	/**
	 * Uses the shared time-seeded generator to give a value in [0, nMax); nMax of 0 throws
	 * ArithmeticException.
	 */
	public static int getRandom(int nMax) {
		return ( Math.abs(rm.nextInt()) ) % nMax;
	}
	
	///////////////////////////////////////////files location
		public static String GetMiniThumbnailFullPath(ContentResolver cr, long imageId) {

			// Returns the DATA path of the mini thumbnail row, or null when there is none. The
			// cursor is closed on both paths.
			String strDisp = null;

			Cursor cursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(cr, imageId, MediaStore.Images.Thumbnails.MINI_KIND, null);
        
			if (cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				strDisp = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
			}

			if (cursor != null)
				cursor.close();
			return strDisp;
		}
		
		/**
		 * Fetches the MICRO_KIND thumbnail by media id through the application content resolver.
		 */
		public final static Bitmap getThumbnailImage(Activity act, long id) {

			return MediaStore.Images.Thumbnails.getThumbnail(act.getApplicationContext().getContentResolver(), id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
		}
		
		/**
		 * managedQuery ties the cursor to the activity's lifecycle, so it is not closed here. An
		 * empty result still calls getString after moveToFirst fails.
		 */
		public static String getRealPathFromURI(Activity act, Uri uri) {

			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = act.managedQuery(uri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		}
	///////////////////////////////////////////files location
		
		public static boolean isInstalledTStore(Context context){
			// Scans all installed applications for a package name containing the given literal.
			List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(0);
			for (int i = 0, size =packages.size(); i <size; i++) {
	            ApplicationInfo info = packages.get(i);
	            if(info.packageName.indexOf("com.skt.skaf.A000Z00040") !=-1) return true;
	        }
			return false;
		}
		
		/**
		 * Colors the whole text. INCLUSIVE_EXCLUSIVE means text inserted at the start takes the
		 * color and text appended at the end does not.
		 */
		public static SpannableString makeSpanByColor(CharSequence text,int nColor){
			SpannableString spanString = new SpannableString(text);

			ForegroundColorSpan fcs = new ForegroundColorSpan(nColor);

			spanString.setSpan(fcs, 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			spanString.removeSpan( new UnderlineSpan() );

			return spanString;
		}
	    
	    /**
	     * Replaces every pixel whose ARGB value exactly equals exceptColor, writing into a new
	     * ARGB_8888 bitmap. The source is always recycled, so callers must use only the returned
	     * bitmap.
	     */
	    public static Bitmap replaceColorOnBmp(Bitmap src, int exceptColor, int replayColor)
	    {
	    	if( src == null )
	    		return null;
	        int rgb[] = new int[src.getHeight() * src.getWidth()];
	        
	        src.getPixels(rgb, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());

	        for(int k=0; k<(src.getHeight() * src.getWidth()); k++)
	        {
	            if( rgb[k] == exceptColor) {
	                rgb[k] = replayColor;
	            }
	        }

	        Bitmap dest = Bitmap.createBitmap( src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888 );
	        dest.setPixels(rgb, 0, dest.getWidth(), 0, 0, dest.getWidth(), dest.getHeight());
	        
	        src.recycle();

	        return dest;
	    }
	    
	    /**
	     * Compresses at quality 100 straight to the file. Returns the absolute path, or null when
	     * the file cannot be opened.
	     */
	    static public String saveBitmap2File( Bitmap bt, String strFullPath, CompressFormat fmt )
	    {
	    	File f = new File( strFullPath );
			
			try {
				FileOutputStream fos = new FileOutputStream( f );
				bt.compress(fmt, 100, fos);
				closeQuietly(fos);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			}
	    	
	    	return f.getAbsolutePath();
	    }
	    
	    /**
	     * Compresses src only to read its bytes at offsets 15 and 17, raising each value below 100
	     * to 100. It then compresses bt, overwrites offsets 13 to 17 of that output with fixed
	     * values and the copied bytes, and writes it. An IOException still returns the path.
	     */
	    @Deprecated
	    static public String saveBitmap2FileWithSrcDpi( Bitmap bt, String strFullPath, Bitmap src, CompressFormat fmt )
	    {
	    	File f = new File( strFullPath );
			
			try {
				FileOutputStream fos = new FileOutputStream( f );
				
				// 원본의 dpi 를 캡쳐한다.
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				src.compress(fmt, 100, output);
				byte[] bytes = output.toByteArray();

				byte currentXDpiHigh2 = bytes[15];
				byte currentXDpiLow2 = bytes[17];
				
				if( currentXDpiHigh2 < 100 )
					currentXDpiHigh2 = 100;
				if( currentXDpiLow2 < 100 )
					currentXDpiLow2 = 100;

				// JPG 로 만든후에 dpi 를 바꿔주는 부분
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bt.compress(fmt, 100, baos);
				bytes = baos.toByteArray();

				bytes[13] = 1;
				bytes[14] = 0;
				bytes[15] = currentXDpiHigh2;
				bytes[16] = 0;
				bytes[17] = currentXDpiLow2;
				
				fos.write( bytes );
				fos.close();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
			}

	    	
	    	return f.getAbsolutePath();
	    }
	    
	    /**
	     * Compresses into memory, overwrites offsets 13 to 17 of the encoded bytes with the fixed
	     * values below, then writes the file. The patch assumes the encoder puts these header
	     * fields at those offsets. Only FileNotFoundException returns null.
	     */
	    static public String saveBitmap2FileWith300Dpi( Bitmap bt, String strFullPath, CompressFormat fmt )
	    {
	    	File f = new File( strFullPath );
			
			try {
				FileOutputStream fos = new FileOutputStream( f );
				
				// JPG 로 만든후에 dpi 를 바꿔주는 부분
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bt.compress(fmt, 100, baos);
				byte[] bytes = baos.toByteArray();

				bytes[13] = 1;
				bytes[14] = 1;
				bytes[15] = 0x2C;
				bytes[16] = 1;
				bytes[17] = 0x2C;
				
				fos.write( bytes );
				fos.close();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
			}

	    	
	    	return f.getAbsolutePath();
	    }
	    
	    /**
	     * Same header patch as saveBitmap2FileWith300Dpi with different fixed values at offsets 15
	     * and 17.
	     */
	    @Deprecated
	    static public String saveBitmap2FileWith100Dpi( Bitmap bt, String strFullPath, CompressFormat fmt )
	    {
	    	File f = new File( strFullPath );
			
			try {
				FileOutputStream fos = new FileOutputStream( f );
				
				// JPG 로 만든후에 dpi 를 바꿔주는 부분
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bt.compress(fmt, 100, baos);
				byte[] bytes = baos.toByteArray();

				bytes[13] = 1;
				bytes[14] = 0;
				bytes[15] = 0x64;
				bytes[16] = 0;
				bytes[17] = 0x64;
				
				fos.write( bytes );
				fos.close();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
			}

	    	
	    	return f.getAbsolutePath();
	    }
	    
	    /**
	     * Same in-memory compress and header patch, with its own fixed values at offsets 13 to 17.
	     */
	    static public String saveBitmap2FileWith72Dpi( Bitmap bt, String strFullPath, CompressFormat fmt )
	    {
	    	File f = new File( strFullPath );
			
			try {
				FileOutputStream fos = new FileOutputStream( f );
				
				// JPG 로 만든후에 dpi 를 바꿔주는 부분
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bt.compress(fmt, 100, baos);
				byte[] bytes = baos.toByteArray();

				bytes[13] = 1;
				bytes[14] = 0;
				bytes[15] = 0x48;
				bytes[16] = 0;
				bytes[17] = 0x48;
				
				fos.write( bytes );
				fos.close();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
			}

	    	
	    	return f.getAbsolutePath();
	    }
	    
	    /**
	     * Same in-memory compress and header patch, with its own fixed values at offsets 13 to 17.
	     */
	    static public String saveBitmap2FileWith32Dpi( Bitmap bt, String strFullPath, CompressFormat fmt )
	    {
	    	File f = new File( strFullPath );
			
			try {
				FileOutputStream fos = new FileOutputStream( f );
				
				// JPG 로 만든후에 dpi 를 바꿔주는 부분
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bt.compress(fmt, 100, baos);
				byte[] bytes = baos.toByteArray();

				bytes[13] = 1;
				bytes[14] = 0;
				bytes[15] = 0x20;
				bytes[16] = 0;
				bytes[17] = 0x20;
				
				fos.write( bytes );
				fos.close();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
			}

	    	
	    	return f.getAbsolutePath();
	    }
	    
	    /**
	     * Scales uniformly to desired_width (the y factor reduces to desired_width / fw) and saves
	     * the result. The scaled copy is recycled after saving and bt is left alive. Returns null
	     * when the file cannot be opened.
	     */
	    static public String saveBitmap2File_Scale( Bitmap bt, String strFullPath, CompressFormat fmt, float desired_width )
	    {
	    	// 프린트용으로(dpi변환된)변환된 버젼 저장
	    	int w = bt.getWidth();
	    	int h = bt.getHeight();
	    	
	    	float fw = (float) w;
	    	float fh = (float) h;
	    	
	    	Matrix m = new Matrix();
	    	m.postScale(desired_width / fw, desired_width / (fw / fh) / fh);
	    	
	    	Bitmap _temp = Bitmap.createBitmap(bt, 0, 0, w, h, m, true);

			File f = new File( strFullPath );
			try {
				FileOutputStream fos = new FileOutputStream( f );
				_temp.compress(fmt, 100, fos);
				closeQuietly(fos);
		    	
				if( bt != _temp )
				{
					_temp.recycle();
					_temp = null;
				}
				
				return f.getAbsolutePath();
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			
	    	return null;
	    }
	    
	    /**
	     * Crops a rectangle given in full-resolution pixels of the rotated image. For 4000x3000 at
	     * rotation 90, w and h swap to 3000x4000. A 512 limit decodes 500x375, which rotates to
	     * 375x500, so both factors are 0.125 and rect (800, 400, 1600, 1600) becomes (100, 50,
	     * 200, 200).
	     */
	    public static Bitmap getBitmapWithRectWithRotation( String src, int x, int y, int width, int height, int rotation, int nMaxRightLen ) {
	    	
	    	synchronized(Utils.class)
			{
				BitmapFactory.Options options = null;
		
				try	{
					File f = new File(src);
					if (f.exists() == false)
						return null;
		
					options = new BitmapFactory.Options();
					
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(src, options);
					
					int w = options.outWidth;
					int h = options.outHeight;

					if( rotation == 90 || rotation == 270 )
					{
						int temp = w;
						w = h;
						h = temp;
					}
					 
			
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(src, options);
					if( nMaxRightLen > 0 && options.outHeight * options.outWidth >= nMaxRightLen * nMaxRightLen )
					{
						double d = Math.log(nMaxRightLen / (double) ( Math.max(options.outHeight, options.outWidth))) / Math.log(0.5);
						options.inSampleSize = (int) Math.pow(2, (int) Math.round(d));
					}
				
					options.inJustDecodeBounds = false;
					options.inPurgeable = true;
					options.inDither = true;
					
					Bitmap b = BitmapFactory.decodeFile(src, options);
		
					if( b == null )
						return null;
					
					// 회전된 사진을 똑바로 놓는다.
					b = GetRotatedBitmap(b, rotation);
					
			    	// scalex scales vertical values and scaley horizontal ones, as the crop call
			    	// below uses them.
			    	float scalex = (float)b.getHeight() / (float)h;
			    	float scaley = (float)b.getWidth() / (float)w;

					if( b == null ) {
						return null;
					}
					
			    	Bitmap bcroped = Bitmap.createBitmap(b, (int) (x * scaley), (int) (y * scalex), (int) (width * scaley), (int) (height * scalex));

					if( b != bcroped )
					{
						b.recycle();
						b = null;
					}
					
					return bcroped;
				}		
				catch( Exception e )
				{
					e.printStackTrace();
					return null;
				}
				catch( OutOfMemoryError e )
				{
					e.printStackTrace();
					return null;
				}
			}
	    }
	    
	    /**
	     * Same subsampled decode as getBitmapWithRectWithRotation, rotated by the given angle and
	     * not cropped.
	     */
	    public static Bitmap getBitmapWithRotation( String src, int rotation, int nMaxRightLen ) {
	    	
	    	synchronized(Utils.class)
			{
				BitmapFactory.Options options = null;
		
				try	{
					File f = new File(src);
					if (f.exists() == false)
						return null;
		
					options = new BitmapFactory.Options();
					
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(src, options);
					
					int w = options.outWidth;
					int h = options.outHeight;
			
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(src, options);
					if( nMaxRightLen > 0 && options.outHeight * options.outWidth >= nMaxRightLen * nMaxRightLen )
					{
						double d = Math.log(nMaxRightLen / (double) ( Math.max(options.outHeight, options.outWidth))) / Math.log(0.5);
						options.inSampleSize = (int) Math.pow(2, (int) Math.round(d));
					}
				
					options.inJustDecodeBounds = false;
					options.inPurgeable = true;
					options.inDither = true;
					
					Bitmap b = BitmapFactory.decodeFile(src, options);
		
					if( b == null )
						return null;
					
					// 회전된 사진을 똑바로 놓는다.
					b = GetRotatedBitmap(b, rotation);

					return b;
				}		
				catch( Exception e )
				{
					e.printStackTrace();
					return null;
				}
				catch( OutOfMemoryError e )
				{
					e.printStackTrace();
					return null;
				}
			}
	    }
	    
	    /**
	     * Deletes depth-first so each directory is empty before its own delete. All errors are
	     * swallowed, so a partial delete goes unreported.
	     */
	    public static void	DeleteDir( String strRoot )
	    {
	    	try {
	    		
	    		File fd = new File( strRoot );
	    		if( fd.exists() == false )
	    			return;
	    		
	    		File[] childs = fd.listFiles();
	    		for( final File f : childs ) {
	    			if( f.isDirectory() ) {
	    				DeleteDir( f.getAbsolutePath() );
	    			} else {
	    				f.delete();
	    			}
	    		}
	    		
	    		fd.delete();
	    		
	    	} catch( Exception e ) 
	    	{}
	    }
	    
	    // 파일복사
	    public static void fileCopy(String source, String destinsion) {

		   // Copies one byte per read and write call, with no buffering. Failures are only printed
		   // and the streams are not closed on that path.
		   FileInputStream filRead;
		   FileOutputStream filWrite;
		   int data = 0;

		   try {
			   filRead = new FileInputStream(source);
			   filWrite = new FileOutputStream(destinsion);
			   while (true) {
				   data = filRead.read();
				   if (data == -1)
					   break;
				   filWrite.write(data);
			   }
			   filRead.close();
			   filWrite.close();
		   } catch (IOException e) {
			   e.printStackTrace();
		   }
	    }
	    
	    /**
	     * Returns -1 for empty or non-numeric text, which cannot be told apart from a real -1
	     * entry.
	     */
	    public static int	getIntFromEdittext( EditText nd )
		{
			try
			{
				return Integer.valueOf(nd.getText().toString());
			}
			catch( Exception e )
			{
				return -1;
			}
		}

		// -1 은 에러
		public static long converString2Long( String str )
		{
			// Returns -1 on null or unparsable input, so a real -1 cannot be told apart from an
			// error.
			try
			{
				return Long.valueOf(str);
			}
			catch( Exception e )
			{
				return -1;
			}
		}
		
		// -1 은 에러
		public static int converString2Int( String str )
		{
			// Integer version of converString2Long with the same -1 convention.
			try
			{
				return Integer.valueOf(str);
			}
			catch( Exception e )
			{
				return -1;
			}
		}
	
		
		//GET방식으로 파라미터들을 추가하여 GET방식의 URL을 구성한다.
		public static String makeGetRequest(List<NameValuePair> parameters) throws UnsupportedEncodingException {
			// Encodes names and values as UTF-8 form data and joins them with "&", with no leading
			// "?", e.g. [("a","x y"),("b","1")] gives "a=x+y&b=1". An empty list gives "".
			StringBuilder urlBuilder = new StringBuilder();

			boolean bFirst = true;
			for (NameValuePair parameter : parameters) {
				if(bFirst)
					bFirst = false;
				else
					urlBuilder.append("&");
					
				//파라미터의 키와 값을 추가한다.
				urlBuilder.append(URLEncoder.encode(parameter.getName(), "UTF-8"))
						.append("=")
						.append(URLEncoder.encode(parameter.getValue(), "UTF-8"));
			}
			return urlBuilder.toString();
		}
		
		/**
		 * Checks only the Wi-Fi network's state; other connection types give false.
		 */
		public static boolean isConnectedOnWifi(Context mContext) {
			final ConnectivityManager conMan = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			return conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
		}
		
		public final static Bitmap getThumbnailImage_micro(Activity act, long id) {

			return MediaStore.Images.Thumbnails.getThumbnail(act.getApplicationContext().getContentResolver(), id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
		}
		
		public final static Bitmap getThumbnailImage_mini(Activity act, long id) {

			return MediaStore.Images.Thumbnails.getThumbnail(act.getApplicationContext().getContentResolver(), id, MediaStore.Images.Thumbnails.MINI_KIND, null);
		}
		
		/**
		 * Tries the exact key, then its lowercase form, e.g. "UserInfo" then "userinfo". Returns
		 * null when neither exists, and throws JSONException when the value is not an object.
		 */
		static public JSONObject getSafeJSONObject( JSONObject parent, String key ) throws JSONException {
			if( parent.has(key) )
				return parent.getJSONObject(key);
			else if( parent.has(key.toLowerCase()) )
				return parent.getJSONObject(key.toLowerCase());
			
			return null;
		}
		
		/**
		 * Array version of getSafeJSONObject with the same key fallback.
		 */
		static public JSONArray getSafeJSONArray( JSONObject parent, String key ) throws JSONException {
			if( parent.has(key) )
				return parent.getJSONArray(key);
			else if( parent.has(key.toLowerCase()) )
				return parent.getJSONArray(key.toLowerCase());
			
			return null;
		}
		
		/**
		 * String version of the same lookup; a non-null value of another type is converted to text
		 * by JSONObject.getString.
		 */
		static public String getSafeString( JSONObject parent, String key ) throws JSONException {
			if( parent.has(key) )
				return parent.getString(key);
			else if( parent.has(key.toLowerCase()) )
				return parent.getString(key.toLowerCase());
			
			return null;
		}
		
		/**
		 * Copies in 1 KB chunks. Returns false when source is null or missing, or on any
		 * exception; the streams are closed only on success.
		 */
		static public boolean	copyFile( File source, String target ) {
			
		    if( source != null && source.exists() ) {
		    	
		        try {
		        
		        	FileInputStream in = new FileInputStream(source);
		            FileOutputStream out = new FileOutputStream(target);
		        
		            byte[] buf = new byte[1024];
			        int len;
			 
			        while( (len = in.read(buf, 0, buf.length) ) != -1 )
			            out.write(buf, 0, len);
			         
			        out.close();
			        in.close();
		            
		        } catch (Exception e) {
		            e.printStackTrace();
		            return false;
		        }

		        return true;
		    }
		    
		    return false;
		}
		
		/**
		 * Loads an empty default-type KeyStore, hands it to SSLSocketFactoryEx for https, and uses
		 * UTF-8 HTTP/1.1 params with no timeouts. Any exception during setup falls back to a plain
		 * DefaultHttpClient.
		 */
		public static HttpClient getNewHttpClient() { 
			try { 
				KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType()); 
		        trustStore.load(null, null); 
		        SSLSocketFactory sf = new SSLSocketFactoryEx(trustStore); 
		        sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER); 
		        HttpParams params = new BasicHttpParams(); 
		        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1); 
		        HttpProtocolParams.setContentCharset(params, "UTF-8"); 
		        SchemeRegistry registry = new SchemeRegistry(); 
		        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80)); 
		        registry.register(new Scheme("https", sf, 443)); 
		        ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry); 
		        return new DefaultHttpClient(ccm, params); 
			} catch (Exception e) { 
				return new DefaultHttpClient(); 
			} 
		} 
		
		/**
		 * Rounds to the nearest pixel, e.g. 11 dp at density 1.5 is 16.5 + 0.5, giving 17. A null
		 * context gives 0.
		 */
		public static int convertDipToPixels(Context poContext, float pfDips){
			if(poContext == null) return 0;
			DisplayMetrics metrics = poContext.getResources().getDisplayMetrics();
			return (int)(pfDips * metrics.density + 0.5f);	
		}
		
		/**
		 * Resolves the intent's data URI to the DATA column of the first row.
		 */
		public static String getPhotoPathByLocalUri(Context poContext, Intent poIntent){
			Uri imgUri = poIntent.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			
			Cursor cursor = poContext.getContentResolver().query(imgUri, filePathColumn, null, null, null);
			cursor.moveToFirst();
			
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String strFullPath = cursor.getString(columnIndex);
			cursor.close();
			
			return strFullPath;
		}
		
		/**
		 * Sizes the bitmap from the view's layout params, so they must hold explicit positive
		 * sizes, then lays the view out at the rect and draws it.
		 */
		public static Bitmap getBitmapFromViewWithCanvas(View pvView, Rect poRect) {
			Bitmap oBitmap = Bitmap.createBitmap(pvView.getLayoutParams().width, pvView.getLayoutParams().height, Bitmap.Config.ARGB_8888);
			Canvas oCanvas = new Canvas(oBitmap);
			
			pvView.layout(poRect.left, poRect.top, poRect.right, poRect.bottom);
			pvView.draw(oCanvas);
			return oBitmap;
		}
		
		/**
		 * Returns the view's own drawing cache, not a copy. Focus and pressed state are cleared
		 * first so they do not appear in the capture. A non-zero cache background forces the cache
		 * to be rebuilt, and a null result gets one retry after a gc.
		 */
		public static Bitmap getBitmapFromView(View pvView) {
			if(pvView == null)
				return null;
			
			pvView.clearFocus(); 
			pvView.setPressed(false); 

			boolean willNotCache = pvView.willNotCacheDrawing(); 

			pvView.setWillNotCacheDrawing(false); 

			int color = pvView.getDrawingCacheBackgroundColor(); 
			pvView.setDrawingCacheBackgroundColor(0); 

			if (color != 0) 
			{
				pvView.destroyDrawingCache(); 
			}
			pvView.buildDrawingCache();
			
			Bitmap bt = null;
			try{
				bt = pvView.getDrawingCache();
			}catch (Exception e){
				System.gc();				
			}catch(OutOfMemoryError e) { 
				e.printStackTrace();
				System.gc(); 
			}
			if(bt == null){
				try{
					bt = pvView.getDrawingCache();
				}catch (Exception e){
					System.gc();
				}catch(OutOfMemoryError e) { 
					e.printStackTrace();
					System.gc(); 
				}				
			}			
			return bt;
		}
		
		/**
		 * Reads the clock twice, once for the yyyyMMdd date and once for the millisecond stamp,
		 * giving prefix + date + "-" + millis + "." + extension.
		 */
		public static String getImageNameWithTime(String prefix, String extension){
			String strDate = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()));
			return prefix + strDate + "-" + String.valueOf(System.currentTimeMillis()) + "." + extension;
		}
		
		/**
		 * Deletes files recursively but leaves every directory, including poFile, in place. Always
		 * returns true.
		 */
		public static boolean deleteFilesInDirectory(File poFile){
			if(!poFile.exists())
				return true;
			
			File[] files = poFile.listFiles();
			if(files == null)
				return true;			
			for(int nloop = 0;nloop < files.length; nloop ++){
				if(files[nloop].isDirectory()){
					deleteFilesInDirectory(files[nloop]);
				}else{
					files[nloop].delete();	
				}
			}
			return true;					
		}
		
		/**
		 * Skips elements while the running result is still empty, so ["", "a"] gives "a" while
		 * ["a", "", "b"] gives "a,,b". Null gives "".
		 */
		public static String convertArrayToCommaStr(String[] psValues){
			if(psValues == null)
				return "";

			String sValues = "";
			for(int nloop = 0; nloop < psValues.length; nloop ++){
				if(sValues.equals(""))
					sValues = psValues[nloop];
				else
					sValues += "," + psValues[nloop];
			}						
			return sValues;
		}
		
		/**
		 * String.split drops trailing empty fields, so "a,,b," gives [a, "", b], while "" gives a
		 * list holding one empty string. Null gives an empty list.
		 */
		public static ArrayList<String> convertCommaStringToArrayList(String psSrc){
			ArrayList<String> result = new ArrayList<String>();
			if(psSrc == null) return result;
			try{
				String[] values = psSrc.split(",");
				for(int nloop = 0; nloop < values.length; nloop ++){
					result.add(values[nloop]);
				}			
			}catch(Exception e){				
			}			
			return result;
		}
		
		/**
		 * Treats a missing PowerManager as screen on.
		 */
		public static boolean isScreenOn(Context context){
			final PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);

			if( pm == null )
				return true;
			
			return pm.isScreenOn();
		}	
		
		//디바이스 구분 코드 얻기
		public static String getAndroidId(Context context){
			// Unlike getDeviceId, a null ANDROID_ID is passed through; only exceptions give "".
			try{
			    return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			}catch(Exception e){}
			return "";
		}
		
		/**
		 * Strings longer than 12 characters become the first 10 plus "..", so a 13-character title
		 * shrinks to 12. Exactly 12 is left as is.
		 */
		public static String reduceLongTitle(String key){
			if(key == null) return "";
			if(key.length() > 12)
				return key.substring(0, 10) + "..";
			return key;
		}
		
		/**
		 * Takes the text after the last "/" and drops the final four characters, e.g.
		 * ".../photo.jpg" gives "photo". Input under five characters gives "", as do out-of-range
		 * cases caught as exceptions.
		 */
		public static String getFileNameFromUrl(String psUrl) {
			try{
				if(psUrl == null || psUrl.equals("")) return "";
				if(psUrl.length() < 5)
					return "";
				return psUrl.substring(psUrl.lastIndexOf("/") + 1, psUrl.length() - 4);						
			}catch(Exception e){}
			return "";
		}
		
		public static String getMainPageFileNameFromUrl(String psUrl){
			try{
				// Passes the trimmed name to UtilsMe.getMainPageFilePath; any exception gives "".
				return UtilsMe.getMainPageFilePath(getFileNameFromUrl(psUrl));
			}catch(Exception e){}
			return "";			
		}
		
		public static boolean isFileExist(String psFilePath){
			File localFile = new File(psFilePath);	
			if(localFile.exists())
				return true;
			return false;
		}
		
		/**
		 * Compares package names case-insensitively. GET_UNINSTALLED_PACKAGES also lists packages
		 * removed but with data kept.
		 */
		public static boolean isAppInstalled(Context context, String packageName){
			final PackageManager pm = context.getPackageManager();
			List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);

			for (int i=0, size=packages.size(); i<size; i++) {
				PackageInfo info = packages.get(i);
				if (info.packageName.equalsIgnoreCase(packageName)) {
					return true;
				}
	        }
	        return false;
		}
		
		/**
		 * True while the current time is before the stamp stored by setTodayUpdateInMainPage. A
		 * missing key reads as 0, so it gives false.
		 */
		public static boolean isTodayUpdateInMainPage(Context context, String tagPage){
			Calendar calendar = Calendar.getInstance();
			long lUpdate = Utils.getUpdateInMainPage(context, tagPage);			
			long lCurrent = calendar.getTimeInMillis();
			
			if(lCurrent < lUpdate)
				return true;
			return false;
		}
		/**
		 * Stores 23:59:00 today, with milliseconds left from the current time, so
		 * isTodayUpdateInMainPage stays true until the last minute of the day.
		 */
		public static void setTodayUpdateInMainPage(Context context, String tagPage){
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, 23);
			calendar.set(Calendar.MINUTE, 59);
			calendar.set(Calendar.SECOND, 0);
			long calemillisecond = calendar.getTimeInMillis();	
			
			SharedPreferences sp = context.getSharedPreferences( GlobalConst.PREFERENCE_NAME, Context.MODE_PRIVATE ); 
			SharedPreferences.Editor editor = sp.edit();
			
			editor.putLong(tagPage, calemillisecond);
			editor.commit();			
		}
		
		public static long getUpdateInMainPage(Context context, String tagPage){
			SharedPreferences sp = context.getSharedPreferences( GlobalConst.PREFERENCE_NAME, Context.MODE_PRIVATE ); 
			return sp.getLong(tagPage, 0);
		}
		
		/**
		 * Types 1 to 5 map to fixed preference keys. Any other type commits an editor with no
		 * changes.
		 */
		public static void setNoMoreShow(Context context, int type, boolean show){
			SharedPreferences sp = context.getSharedPreferences( GlobalConst.PREFERENCE_NAME, Context.MODE_PRIVATE ); 
			SharedPreferences.Editor editor = sp.edit();
			if(type == 1){
				editor.putBoolean("DISIGN_BOOK_EDIT_DIALOG_SHOW", show);
			}else if(type == 2){
				editor.putBoolean("DISIGN_BOOK_ORDER_DIALOG_SHOW", show);
			}else if(type == 3){
				editor.putBoolean("DISIGN_BOOK_ADD_PAGE_DIALOG_SHOW", show);
			}else if(type == 4){
				editor.putBoolean("DISIGN_BOOK_DELETE_PAGE_DIALOG_SHOW", show);
			}else if(type == 5){
				editor.putBoolean("CALENDAR_ORDER_DIALOG_SHOW", show);
			}
			editor.commit();
		}
		
		/**
		 * Reads the flag stored by setNoMoreShow. An unset key or an unknown type gives false.
		 */
		public static boolean isNoMoreShow(Context context, int type){
			SharedPreferences sp = context.getSharedPreferences( GlobalConst.PREFERENCE_NAME, Context.MODE_PRIVATE ); 
			boolean checkshow = false;
			if(type == 1){
				checkshow = sp.getBoolean("DISIGN_BOOK_EDIT_DIALOG_SHOW", false);
			}else if(type == 2){
				checkshow = sp.getBoolean("DISIGN_BOOK_ORDER_DIALOG_SHOW", false);
			}else if(type == 3){
				checkshow = sp.getBoolean("DISIGN_BOOK_ADD_PAGE_DIALOG_SHOW", false);
			}else if(type == 4){
				checkshow = sp.getBoolean("DISIGN_BOOK_DELETE_PAGE_DIALOG_SHOW", false);
			}else if(type == 5){
				checkshow = sp.getBoolean("CALENDAR_ORDER_DIALOG_SHOW", false);
			}
			return checkshow;
		}
		
		/**
		 * Uri.parse(...).getPath() accepts both a plain path and a file URI. The bounds-only
		 * decode gives -1 sizes for unreadable files, which fail every threshold in the overload
		 * below.
		 */
		public static boolean getLowQualitySize(int nRootToken, int nToken, int pnTargetWidth, GlobalStat.SelectPhotoBookInfo photoBookInfo, String srcPath){			
			File f = new File(Uri.parse(srcPath).getPath());
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(f.getAbsolutePath(), options);
		    ImgSize imgSize = new ImgSize(options.outWidth, options.outHeight);
		    return getLowQualitySize(nRootToken, nToken, pnTargetWidth, photoBookInfo, imgSize.width, imgSize.height);
		}
		
		/**
		 * Returns true when either side is below the minimum for the given token pair. Pairs not
		 * listed, and a null photoBookInfo for 21 and 22, return false. For root 11 with tokens 22
		 * or 25, an image passing 600x600 still faces the 640x480 check, so 620x620 returns true.
		 */
		public static boolean getLowQualitySize(int nRootToken, int nToken, int pnTargetWidth, GlobalStat.SelectPhotoBookInfo photoBookInfo, int pnSrcWidth, int pnSrcHeight){
			boolean bResult = false;
		    switch(nRootToken){
		    case 1:
		    	// The odd widths from 833 to 843 use the lower 1024x768 minimum; every other width
		    	// requires 1600x1200.
		    	switch(pnTargetWidth){
		    	case 833:
		    	case 835:
		    	case 837:
		    	case 839:
		    	case 841:
		    	case 843:
		    		if(pnSrcWidth < 1024 || pnSrcHeight < 768)
		    			bResult = true;
		    		break;
		    	default:
		    		if(pnSrcWidth < 1600 || pnSrcHeight < 1200)
		    			bResult = true;
		    		break;
		    	}
		    	break;
		    case 4:
		    case 7:
		    	switch(nToken){
		    	case 1:
		    		if(pnSrcWidth < 640 || pnSrcHeight < 480)
		    			bResult = true;
		    		break;
		    	case 2:
		    		if(pnSrcWidth < 800 || pnSrcHeight < 600)
		    			bResult = true;
		    		break;
		    	case 3:
		    		if(pnSrcWidth < 1024 || pnSrcHeight < 768)
		    			bResult = true;
		    		break;
		    	case 8:
		    		if(pnSrcWidth < 1600 || pnSrcHeight < 1200)
		    			bResult = true;
		    		break;
		    	}
		    	break;
		    case 5:
		    	switch(nToken){
		    	case 13:
		    		if(pnSrcWidth < 640 || pnSrcHeight < 480)
		    			bResult = true;
		    		break;
		    	case 14:
		    		if(pnSrcWidth < 800 || pnSrcHeight < 600)
		    			bResult = true;
		    		break;
		    	}
		    	break;
		    case 6:
		    	switch(nToken){
		    	case 11:
		    		if(pnSrcWidth < 600 || pnSrcHeight < 600)
		    			bResult = true;
		    		break;
		    	case 12:
		    		if(pnSrcWidth < 640 || pnSrcHeight < 640)
		    			bResult = true;
		    		break;
		    	}
		    	break;
		    case 10:
		    	if(pnSrcWidth < 640 || pnSrcHeight < 640)
		    		bResult = true;
		    	break;
		    case 11:
		    	if((nToken == 22 || nToken == 25) && (pnSrcWidth < 600 || pnSrcHeight < 600))
		    		bResult = true;
		    	else if(pnSrcWidth < 640 || pnSrcHeight < 480)
		    		bResult = true;
		    	break;
		    case 13:
		    	if((nToken == 20 || nToken == 24) && (pnSrcWidth < 640 || pnSrcHeight < 480))
		    		bResult = true;
		    	break;
		    case 15:
		    case 31:
		    case 33:
		    	if(pnSrcWidth < 640 || pnSrcHeight < 480)
		    		bResult = true;
		    	break;
		    case 21:
		    case 22:
		    	// The minimum depends on the book size string, compared case-insensitively; any
		    	// size not listed gives false.
		    	if(photoBookInfo != null){
		    		if(photoBookInfo.getSize().equalsIgnoreCase("6x6")){
		    			if(pnSrcWidth < 800 || pnSrcHeight < 800)
		    				bResult = true;
		    		}else if(photoBookInfo.getSize().equalsIgnoreCase("6x8")){
		    			if(pnSrcWidth < 1200 || pnSrcHeight < 800)
		    				bResult = true;
		    		}else if(photoBookInfo.getSize().equalsIgnoreCase("8x8")){
		    			if(pnSrcWidth < 1200 || pnSrcHeight < 1200)
		    				bResult = true;
		    		}else if(photoBookInfo.getSize().equalsIgnoreCase("10x10")){
		    			if(pnSrcWidth < 1600 || pnSrcHeight < 1600)
		    				bResult = true;
		    		}
		    	}
		    	break;
		    case 28:
		    	switch(nToken){
		    	case 0:
		    		if(pnSrcWidth < 800 || pnSrcHeight < 800)
		    			bResult = true;
		    		break;
		    	case 1:
		    		if(pnSrcWidth < 1200 || pnSrcHeight < 1200)
		    			bResult = true;
		    		break;
		    	}
		    	break;
		    case 34:
		    	if(pnSrcWidth < 1024 || pnSrcHeight < 768)
		    		bResult = true;
		    	break;
		    }
		    
		    return bResult;
		}		
		/**
		 * Falls back to "0.0.0" when package info cannot be read.
		 */
		public static String getAppVersionName(Context context){
			String strAppVersion;
	    	try{
	    		strAppVersion = context.getPackageManager().
				          getPackageInfo(context.getPackageName(), 0).versionName;
	    	}catch(Exception e){
				SMLog.e("DEBUG", e);
	    		strAppVersion = "0.0.0";
	    	}
	    	return strAppVersion;
		}
		
		/**
		 * Returns 0 when package info cannot be read.
		 */
		public static int getAppVersionCode(Context context){
			int nResult = 0;
			try {
				nResult = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			} catch (Exception e) {
				SMLog.e("DEBUG", e);
			}

			return nResult;
		}

		/**
		 * Fixed string, not read from the package.
		 */
		public static String getAppVersion(Context context){			
			return "1.0.0.0";
			
		}

		/**
		 * Fixed string, independent of the installed package.
		 */
		public static String getAppVersion_album(Context context){			
			return "3.0.0.0";			
		}
	
    /**
     * Fades an image in over 500 ms only the first time its URI finishes loading.
     */
    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {      
        
    	/**
    	 * Static, so URIs are remembered across all listener instances for the life of the
    	 * process. The synchronized wrapper makes each single list call thread-safe.
    	 */
    	static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        /**
         * A null bitmap is ignored. The view must be an ImageView or the cast throws.
         */
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
            if (loadedBitmap != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                	FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }    
}
