/*
 * Runs a GET with Apache HttpClient and copies every cookie in that client's cookie store into the
 * WebView CookieManager under the given domain. The instance keeps its cookie store across calls,
 * so each call also copies cookies gathered by earlier calls.
 */
package app.network;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class CookieSyncClient {
	private HttpClient httpClient = null;
	private HttpParams httpParams = null;
	/**
	 * Static and shared by every instance; the constructor applies the same 30000 ms to both the
	 * connect and socket timeouts.
	 */
	private static int timeoutMs = 30000;

	public CookieSyncClient() {
		httpClient = new DefaultHttpClient();
		httpParams = httpClient.getParams();

		// default connection timeout 30secs
		HttpConnectionParams.setConnectionTimeout(httpParams, timeoutMs);

		// default socket timeout 30secs
		HttpConnectionParams.setSoTimeout(httpParams, timeoutMs);

	}

	/**
	 * Always returns 0, whether the arguments are null, the request fails or cookies are copied,
	 * because every exception is swallowed. Cookies are copied only when the response has an
	 * entity.
	 */
	public int CookeySyncGet(String url, String domain, Context context) {
		if (url == null || domain == null || context == null) {
			return 0;
		}
		try {
			HttpGet httpGet = new HttpGet(url);
			HttpResponse httpRes = httpClient.execute(httpGet);
			HttpEntity resEntity = httpRes.getEntity();

			if (resEntity != null) {
				// consume the response body before reading the cookies
				EntityUtils.toString(resEntity);
				CookieSyncManager.createInstance(context);
				CookieManager cookiemanager = CookieManager.getInstance();
				CookieSyncManager.getInstance().startSync();

				List<Cookie> ck = ((DefaultHttpClient) httpClient)
						.getCookieStore().getCookies();

				if (!ck.isEmpty()) {
					for (int i = 0; i < ck.size(); i++) {
						// Only name=value is written, so the domain, path and expiry attributes
						// set by the server are not carried over.
						cookiemanager.setCookie(domain, ck.get(i).getName()
								+ "=" + ck.get(i).getValue());
					}
				}
			}
		} catch (Exception e) {
		}

		return 0;
	}

}
