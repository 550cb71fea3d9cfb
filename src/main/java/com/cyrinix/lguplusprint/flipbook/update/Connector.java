/*
 * Runs one HTTP request per call on a background thread and delivers the parsed reply to a
 * Callback on the thread that made the call. Each execAsyncMethod overload stores the target host,
 * the reply format and an optional progress dialog in this object's fields. It then creates a
 * JSONConnectMethod worker and starts it through call(). The worker builds a GET or a form-encoded
 * POST and retries after socket timeouts. It turns a JSON reply into nested Maps and Lists with
 * toMap, toList and fromJson, and posts either callFinished or callFailed through a Handler after
 * dismissing the dialog. The worker reads the shared fields while it runs, so they hold the
 * settings of the most recent execAsyncMethod call on this instance.
 */
package com.cyrinix.lguplusprint.flipbook.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.cyrinix.lguplusprint.R;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Connector implements Serializable{
	public static final String TAG = "PrintService Connector";
			
	private static final long serialVersionUID = 1L;
	/**
	 * Base URL that the first two execAsyncMethod overloads copy into HOST_URL; the request path
	 * is appended directly to it.
	 */
	public String CONST_HOST_SERVERURL =  "http://printservice.example/API/";
	public String HOST_URL ="";
	
	/**
	 * Transient, so it is left out of serialization; it is null when no dialog was requested, and
	 * both posted Runnables check for that before dismissing.
	 */
	protected transient ProgressDialog m_dialogProgress;
	protected Context m_context;
	
	/**
	 * When true the reply body is parsed as JSON; when false it is passed to callFinished as a raw
	 * String.
	 */
	boolean mTypeJson = true;

	/**
	 * Sends a form-encoded POST of labels/params to CONST_HOST_SERVERURL + urlPath and parses the
	 * reply as JSON. When bProgress is true the dialog is shown as cancelable, and the worker
	 * dismisses it when the reply or the failure is delivered.
	 */
	public void execAsyncMethod(String urlPath,String[] labels, String[] params, Callback callBack, Context context, boolean bProgress)
	{
		m_context = context;
		mTypeJson = true;
		HOST_URL = CONST_HOST_SERVERURL;
		if(bProgress)
			m_dialogProgress = ProgressDialog.show(context, "",context.getResources().getString(R.string.loading), true, true);
		else
			m_dialogProgress = null;
		JSONConnectMethod method = new JSONConnectMethod(urlPath, callBack);
		method.call(labels, params, false);
	}
	
	/**
	 * Same setup as the first overload, but passing true to call() makes the worker send a GET
	 * with the pairs in the query string.
	 */
	public void execAsyncMethod(String strCmdType,String[] labels, String[] params, Callback callBack, Context context, boolean bProgress, boolean bGet)
	{
		m_context = context;
		mTypeJson = true;
		HOST_URL = CONST_HOST_SERVERURL;
		if(bProgress)
			m_dialogProgress = ProgressDialog.show(context, "",context.getResources().getString(R.string.loading), true, true);
		else
			m_dialogProgress = null;
		JSONConnectMethod method = new JSONConnectMethod(strCmdType, callBack);
		method.call(labels, params, true);
	}
	
	/**
	 * Fully configurable form: bType picks JSON parsing or a raw String reply, hosturl replaces
	 * the default base URL, and bGet true sends a GET while false sends a POST.
	 */
	public void execAsyncMethod(String strCmdType,String[] labels, String[] params, Callback callBack, Context context, boolean bProgress, boolean bGet, boolean bType, String hosturl)
	{
		m_context = context;
		mTypeJson = bType;
		HOST_URL = hosturl;
		if(bProgress)
			m_dialogProgress = ProgressDialog.show(context, "",context.getResources().getString(R.string.loading), true, true);
		else
			m_dialogProgress = null;
		JSONConnectMethod method = new JSONConnectMethod(strCmdType, callBack);
		method.call(labels, params, bGet);
	}
	
	/**
	 * Both hooks do nothing by default, so callers override only the ones they need; they run on
	 * the thread whose Handler the worker captured.
	 */
	public static class Callback
	{
		public void callFinished(Object obj,int code){ }
		public void callFailed(){ }
	}
	
	/**
	 * Worker thread for one request. It must be constructed on a thread with a Looper, because its
	 * Handler binds to the constructing thread and delivers the callbacks there.
	 */
	class JSONConnectMethod extends Thread
	{
		private Handler handler;
		private String 	path;
		private Callback callBack;
		private Map<String,Object> map;
		private Object result;
		/**
		 * Counts socket timeouts; the request is tried at most four times before failing.
		 */
		private int		redirectsCount = 0;
		private String labels[];
		private String params[];
		
		boolean	isGet = true;
		
		public JSONConnectMethod(String routePath, Callback callBack) 
		{
			path = routePath;
			this.callBack = callBack;
			handler = new Handler();
		}
		public void call()
		{
			call(null,null,false);
		}
		/**
		 * isFlg is inverted into isGet, so true means GET and false means POST. Names and values
		 * are paired by index, so values needs at least as many entries as names.
		 */
		public void call(String[] names,String[] values,boolean isFlg) 
		{
			labels = names;
			params = values;
			isGet = (isFlg == true) ? false: true;
			start();
		}
		
		@Override
		public void run() 
		{
			// retried on socket timeout until the limit is reached
			while(true)
			{
				Exception ex = null;
				try
				{
					HttpClient client = null;
					
					try
					{
						client = new DefaultHttpClient();
						HttpParams httpParams = client.getParams();
						HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
			            // A read that exceeds the socket timeout raises SocketTimeoutException,
			            // which the catch below retries.
			            HttpConnectionParams.setSoTimeout(httpParams, 5000);
						Log.e("connector", HOST_URL+path);
						HttpResponse response = null;

						if(isGet == false)
						{
							HttpEntityEnclosingRequestBase getMethod = new HttpPost(HOST_URL+path);
							
							if(mTypeJson)
							{
								getMethod.setHeader("content-type", "application/x-www-form-urlencoded;charset=UTF-8");
							}
							else
							{
								getMethod.setHeader("content-type", "application/x-www-form-urlencoded;charset=UTF-8");
							}	
							
							List <NameValuePair> nvps = new ArrayList <NameValuePair>();
							
							for(int i = 0;i < labels.length; i++)
							{
								nvps.add(new BasicNameValuePair(labels[i], params[i]));
							}
							// Names and values are form-encoded as UTF-8 into the request body.
							getMethod.setEntity(new UrlEncodedFormEntity(nvps, "utf-8"));
							
							
							response = client.execute(getMethod);
						}
						else
						{
							// Only values are URL-encoded; labels are appended as given. For
							// labels {a, b} and params {1, x y} the URL becomes HOST_URL + path +
							// ?a=1&b=x+y.
							String url = HOST_URL+path;
							for(int i = 0;i < labels.length; i++)
							{
								if(i == 0)
									url += "?"+labels[i] +"="+URLEncoder.encode(params[i], "utf-8");						
								else	
									url += "&"+labels[i] +"="+URLEncoder.encode(params[i], "utf-8");
							}
							
							HttpGet getMethod = new HttpGet(url);
							getMethod.setHeader("Accept", "application/json");
							getMethod.setHeader("Content-type", "application/json");
							response = client.execute(getMethod);
						}
						
						
					
						final int responseCode = response.getStatusLine().getStatusCode();
						
						final String rep = EntityUtils.toString(response.getEntity());
						
						Log.e("result", rep);
						
						if(mTypeJson)
						{
							// The first character chooses the shape: '[' gives a List from toList,
							// and anything else is parsed as an object into a Map. An empty body
							// makes charAt throw, which goes to the failure path.
							if(rep.charAt(0) == '[')
							{
								result = toList(new JSONArray(rep.toString()));
							}
							else
							{
								map = toMap(new JSONObject(rep.toString()));
								result = map;
							}
						}
						else
							result = rep.toString();
						
						
						// The callbacks run on the Handler's thread. The status code is passed
						// along whatever its value, so a non-2xx reply with a parseable body still
						// reaches callFinished.
						handler.post(new Runnable() 
						{
							@Override
							public void run() 
							{
								if(m_dialogProgress != null)
								{
									m_dialogProgress.dismiss();
								}
								
								if(result==null)
								{
									callBack.callFailed();
								}
								else
								{
									callBack.callFinished(result, responseCode);
								}
							}
						});
						// Returning ends the thread; only a timeout falls through to repeat the
						// while loop.
						return;
					}
					catch(SocketTimeoutException e)
					{
							// Timeouts 1 to 3 log and loop for a new attempt. The fourth throws,
							// and that throw skips the sibling catch and reaches the outer catch,
							// which reports failure.
							if(++redirectsCount < 4)
							{
								Log.i(TAG, "Redirect: ");
							}
							else
							{
								throw new Exception("Redirection limit exceeded");
							}
					}
					catch(Exception e){
						// Any other error, including a JSON parse error, is rethrown with a fixed
						// message so the outer catch reports it as a failure.
						e.printStackTrace();
						throw new Exception("Other Exception");
					}
					finally
					{
						// Runs on every attempt, so each retry starts with a fresh
						// DefaultHttpClient.
						if(client != null)
							client.getConnectionManager().shutdown();
					}
				}
				catch(Exception e)
				{
					
						e.printStackTrace();
						ex = e;
						final Exception reason = ex;
						
						handler.post(new Runnable() 
						{
							@Override
							public void run() 
							{
								Log.e(TAG, "Error: "+reason.getMessage());
								
								if(m_dialogProgress != null)
								{
									m_dialogProgress.dismiss();
								}
								
								callBack.callFailed();
							}
						});
						return;
				}
			}
		}
		
	}
	/**
	 * Converts a JSONObject into a HashMap and recurses through fromJson, so nested objects and
	 * arrays become Maps and Lists.
	 */
	public static Map<String, Object> toMap(JSONObject object) throws JSONException 
	{
	    Map<String, Object> map = new HashMap();

	    Iterator keys = object.keys();
	    while (keys.hasNext()) 
	    {
	    	String key = (String) keys.next();
	    	map.put(key, fromJson(object.get(key)));
	    }
	    return map;
	}

	/**
	 * Converts a JSONArray into an ArrayList in index order, converting each element with
	 * fromJson.
	 */
	public static List toList(JSONArray array) throws JSONException 
	{
		  List list = new ArrayList();
		  for (int i = 0; i < array.length(); i++) 
		  {
		    list.add(fromJson(array.get(i)));
		  }
		  return list;
	}

	/**
	 * JSONObject.NULL becomes Java null; strings, numbers and booleans are returned as they are.
	 */
	private static Object fromJson(Object json) throws JSONException 
	{
		  if (json == JSONObject.NULL) 
		  {
			  return null;
		  } 
		  else if (json instanceof JSONObject) 
		  {
			  return toMap((JSONObject) json);
		  } 
		  else if (json instanceof JSONArray) 
		  {
			  return toList((JSONArray) json);
		  } 
		  else 
		  {
			  return json;
		  }
	}
	
	/**
	 * Joins the pairs as name=value separated by '&', URL-encoding both names and values in UTF-8.
	 * For (a,1),(b,x y) it yields a=1&b=x+y, and an empty list yields an empty string.
	 */
	private String getQuery(List<NameValuePair> lstParam) throws UnsupportedEncodingException 
	{
		StringBuilder result = new StringBuilder();
		boolean first = true;
		
		for(NameValuePair param:lstParam)
		{
			if(first)
				first = false;
			else
				result.append("&");
			
			result.append(URLEncoder.encode(param.getName(), "UTF-8"));
	        result.append("=");
	        result.append(URLEncoder.encode(param.getValue(), "UTF-8"));
		}	
		return result.toString();
    }
}
