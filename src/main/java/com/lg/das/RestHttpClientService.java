/*
 * Sends GET, POST, PUT and DELETE requests with Apache HttpClient and parses each JSON response
 * body into a Map through RestUtil.stringToMap. Each call builds its own DefaultHttpClient with
 * connect and read timeouts, copies headerData onto the request, executes it, and shuts the
 * client's connection manager down in finally. No connection is shared between calls. POST and PUT
 * join sURL and uri into the target and send requestData as a UTF-8 body. Failures inside a
 * request are caught, so the caller gets null instead of an exception.
 */
package com.lg.das;

import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class RestHttpClientService {
	
	/**
	 * http GET 수신
	 * 
	 * @param sURL
	 * @param headerData
	 * @return
	 */
	public Map httpGetSend(String sURL, Map headerData) throws Exception {
		
		// resData stays null unless the request, the body read and the parse all succeed.
		Map resData = null;
		DefaultHttpClient client = null;
		
		try {
			
			// 타임아웃 설정.
			HttpParams params = new BasicHttpParams();
			// Values are in milliseconds: 5000 to establish the connection and 15000 of silence
			// allowed while waiting for data.
			HttpConnectionParams.setConnectionTimeout(params, 5000);
			HttpConnectionParams.setSoTimeout(params, 15000);
			
			// 인스턴스 생성.
			client = new DefaultHttpClient(params);
			
			// GET 방식.
			HttpGet method = new HttpGet(sURL);
			method.getURI();
			
			// making an header
			if (headerData != null) {
				// Each key and value is cast to String. An entry that fails the cast throws inside
				// the per-entry try, so only that header is skipped and the loop moves on to the
				// next entry.
				Iterator it = headerData.keySet().iterator();
				while (it.hasNext()) {
					try {
						String key = (String) it.next();
						String value = (String)headerData.get(key);

						method.setHeader(key, value);
					} catch (Exception e) {
					}
				}
			}
			
			// 응답 처리.
			HttpResponse response = client.execute(method);
			HttpEntity entity = response.getEntity();
			String strResponse = EntityUtils.toString(entity);
			// stringToMap returns null on a ParseException. A body that is valid JSON but not an
			// object fails the Map cast and lands in the catch below, so the result is null either
			// way.
			resData = RestUtil.stringToMap(strResponse);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on both success and failure, releasing the connections of this call's own
			// client.
			client.getConnectionManager().shutdown();
		}
		
		return resData;
	}

	/**
	 * HTTP POST 전송
	 * 
	 * @param sURL
	 * @param uri
	 * @param headerData
	 * @param requestData
	 * @param mediaType
	 * @return
	 * @throws Exception
	 */
	public Map httpPostSend(String sURL, String uri, Map headerData, String requestData, String mediaType) throws Exception {
		
		Map resData = null;
		DefaultHttpClient client = null;
		
		try {
			
			// 타임아웃 설정.
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 5000);
			HttpConnectionParams.setSoTimeout(params, 15000);
			
			// 인스턴스 생성.
			client = new DefaultHttpClient(params);
			
			// POST 방식.
			HttpPost method = new HttpPost(sURL+uri);
			
			// making an header
			if (headerData != null) {
				Iterator it = headerData.keySet().iterator();
				while (it.hasNext()) {
					try {
						String key = (String) it.next();
						String value = (String)headerData.get(key);

						method.setHeader(key, value);
					} catch (Exception e) {
					}
				}
			}
			
			// requestData is encoded as UTF-8 bytes for the body.
			StringEntity stringEntity = new StringEntity(requestData, "UTF-8");
			// A null mediaType falls back to application/json; any other value is used unchanged
			// as the body's Content-Type.
			if (mediaType == null) {
				stringEntity.setContentType("application/json");
			} else {
				stringEntity.setContentType(mediaType);
			}
			method.setEntity(stringEntity);

			// 응답 처리.
			HttpResponse response = client.execute(method);
			HttpEntity entity = response.getEntity();
			String strResponse = EntityUtils.toString(entity);
			resData = RestUtil.stringToMap(strResponse);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		
		return resData;
	}

	/**
	 * 자원 수정
	 * 
	 * @param sURL
	 * @param uri
	 * @param headerData
	 * @param requestData
	 * @param mediaType
	 * @return
	 * @throws Exception
	 */
	public Map httpPutSend(String sURL, String uri, Map headerData, String requestData, String mediaType) throws Exception {
		
		Map resData = null;
		DefaultHttpClient client = null;
		
		// Unlike GET and POST, the catch block here prints nothing, so a failed PUT only shows up
		// as a null return.
		try {
			
			// 타임아웃 설정.
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 5000);
			HttpConnectionParams.setSoTimeout(params, 15000);
			
			// 인스턴스 생성.
			client = new DefaultHttpClient(params);
			
			// PUT 방식.
			HttpPut method = new HttpPut(sURL+uri);
			
			// making an header
			if (headerData != null) {
				Iterator it = headerData.keySet().iterator();
				while (it.hasNext()) {
					try {
						String key = (String) it.next();
						String value = (String)headerData.get(key);

						method.setHeader(key, value);
					} catch (Exception e) {
					}
				}
			}
			
			StringEntity stringEntity = new StringEntity(requestData, "UTF-8");
			if (mediaType == null) {
				stringEntity.setContentType("application/json");
			} else {
				stringEntity.setContentType(mediaType);
			}
			method.setEntity(stringEntity);

			// 응답 처리.
			HttpResponse response = client.execute(method);
			HttpEntity entity = response.getEntity();
			String strResponse = EntityUtils.toString(entity);
			resData = RestUtil.stringToMap(strResponse);
		} catch (Exception e) {
		} finally {
			client.getConnectionManager().shutdown();
		}
		
		return resData;
	}

	/**
	 * Http Delete 전송
	 * 
	 * @param sURL
	 * @param headerData
	 * @return
	 * @throws Exception
	 */
	public Map httpDeleteSend(String sURL, Map headerData) throws Exception {
		
		Map resData = null;
		DefaultHttpClient client = null;
		
		try {
			
			// 타임아웃 설정.
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 5000);
			HttpConnectionParams.setSoTimeout(params, 15000);
			
			// 인스턴스 생성.
			client = new DefaultHttpClient(params);
			
			// DELETE targets sURL alone, with no uri parameter and no body. Failures are swallowed
			// silently, as in PUT.
			HttpDelete method = new HttpDelete(sURL);
			
			// making an header
			if (headerData != null) {
				Iterator it = headerData.keySet().iterator();
				while (it.hasNext()) {
					try {
						String key = (String) it.next();
						String value = (String)headerData.get(key);

						method.setHeader(key, value);
					} catch (Exception e) {
					}
				}
			}
			
			// 응답 처리.
			HttpResponse response = client.execute(method);
			HttpEntity entity = response.getEntity();
			String strResponse = EntityUtils.toString(entity);
			resData = RestUtil.stringToMap(strResponse);
		} catch (Exception e) {
		} finally {
			// Shuts down this call's client whether the request succeeded or failed.
			client.getConnectionManager().shutdown();
		}
		
		return resData;
	}
}
