/*
 * Bridges java.net cookie handling to the Android WebView CookieManager, so URL connections and
 * WebViews share one store: get turns stored cookies into a Cookie request header, and put saves
 * Set-Cookie and Set-Cookie2 values under the same URL.
 */
package app.cookie;

import android.webkit.CookieManager;

import java.net.CookieHandler;
import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebViewCookieHandler extends CookieHandler {

	private CookieManager cookieManager = CookieManager.getInstance();

	@Override public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) {
		String url = uri.toString();
		String cookie = cookieManager.getCookie(url);
		// No stored cookie yields an empty value, so the map always holds one Cookie entry.
		String cookieString = (cookie == null) ? "" : cookie;
		Map<String, List<String>> cookieHeaders = new HashMap<String, List<String>>();
		cookieHeaders.put("Cookie", Arrays.asList(cookieString));
		return cookieHeaders;
	}

	@Override public void put(URI uri, Map<String, List<String>> responseHeaders) {
		String url = uri.toString();
		for (String headerKey : responseHeaders.keySet()) {
			if ("Set-Cookie".equalsIgnoreCase(headerKey) ||
					"Set-Cookie2".equalsIgnoreCase(headerKey)) {
				for (String headerValue : responseHeaders.get(headerKey)) {
					cookieManager.setCookie(url, headerValue);
				}
			}
		}
	}
}
