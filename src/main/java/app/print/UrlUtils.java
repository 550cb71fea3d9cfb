/*
 * String helpers for URLs: joining path pieces, converting a small set of HTML-style entities,
 * percent-encoding query parameter names and values, and pulling out a host and path, a configurl
 * parameter or a file name. encodeQueryParam runs decodeAmp first and rebuilds the URL from its
 * parsed parts.
 */
package app.print;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;

public class UrlUtils {

	/**
	 * Joins two pieces with exactly one slash: "a/" and "/b" give "a/b", as do "a" and "b". A null
	 * piece returns the other one unchanged.
	 */
	public static String appendUrl(String u1, String u2) {
		if(u1 == null && u2 == null) return null;
		else if(u1 == null) return u2;
		else if(u2 == null) return u1;
		else{
			StringBuilder sb = new StringBuilder();
			if(u1.length() > 0){
				sb.append(u1);
				if(!u1.endsWith("/")) sb.append("/");
			}
			if(u2.length() > 0 ){
				// Only one leading slash is removed, so "//b" appended to "a" gives "a//b".
				if(u2.startsWith("/")) sb.append(u2.substring(1, u2.length()));
				else sb.append(u2);
			}
			return sb.toString();
		}
	}

	public static String decodeAmp(String text){
		if(text == null) return null;
		String str = text;
		// "&amp;" is replaced first, so "&amp;lt;" becomes "<". Pairs with encodeAmp, including
		// "&qt;".
		str = str.replace("&amp;", "&");
		str = str.replace("&quot;", "\"");
		str = str.replace("&qt;", ">");
		str = str.replace("&lt;", "<");
		str = str.replace("&apos;", "'");
		return str;
	}
	
	public static String encode(String url, String encodeType){
		return encodeQueryParam(url, encodeType);
	}
	
	public static String encodeAmp(String text) {
		if(text == null) return null;
		String str = text;
		// The ampersand is replaced first so that the entities added by the later replacements are
		// not escaped again; "a<b" becomes "a&lt;b".
		str = str.replace("&", "&amp;");
		str = str.replace("\"", "&quot;");
		str = str.replace(">", "&qt;");
		str = str.replace("<", "&lt;");
		str = str.replace("'", "&apos;");
		return str;
	}
	
	public static String encodeQueryParam(String url, String encodeType) {
		String path = url;
		// Entities are decoded before parsing, so "&amp;" in the query separates parameters.
		path = decodeAmp(path);

		try {
			URL u = new URL(path);

			// get query params
			String queryString = u.getQuery();
			if (queryString != null && queryString.length() > 0) {
				StringBuffer buffer = new StringBuffer();
				// Each parameter is split at "=" and each piece is encoded on its own while the
				// separators are kept; with UTF-8, "q=a b" becomes "q=a+b". A charset that fails
				// leaves that piece as it was.
				String[] tmps = queryString.split("&");
				int i = 0;
				for (String tmp : tmps) {
					if (i > 0) { buffer.append("&"); }

					String[] vars = tmp.split("=");
					int j = 0;
					for (String var : vars) {
						if (j > 0) { buffer.append("="); }
						String str = var;
						try {
							str = URLEncoder.encode(str, encodeType);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						buffer.append(str);
						j++;
					}

					i++;
				}

				// The URL is rebuilt from protocol, authority (host and port), path and query, so
				// the fragment is not carried over. A URL without a query, or one that fails to
				// parse, is returned entity-decoded only.
				StringBuffer sb = new StringBuffer();
				sb.append(u.getProtocol());
				sb.append("://");
				sb.append(u.getAuthority());
				sb.append(u.getPath());
				sb.append("?");
				sb.append(buffer.toString());
				path = sb.toString();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return path;
	}

	public static String findUri_HostAndPath(String url){
		if(url != null){
			// URI.create throws IllegalArgumentException for text that is not valid URI syntax;
			// null input gives "".
			URI uri = URI.create(url);
			return uri.getHost() + uri.getPath();
		}else{
			return "";
		}
	}

	public static String getConfigUrl(String url){
		if(url == null) return "";

		String[] tmps = url.split("\\?");
		if(tmps == null) return "";

		if(tmps.length > 1){
			String[] params = tmps[1].split("&");
			if(params != null && params.length > 0){
				for(String param : params){
					if(param != null && param.startsWith("configurl=")){
						return param.substring(10);
					}
				}
			}
		}

		return "";
	}

	public static String getFileName(String url){
		if(url == null) return "";
		String tmp = StringUtils.getUrlLastString(url);
		// Anything from the first "?" onward is removed from the last segment.
		int idx = tmp.indexOf("?");
		if(idx > -1) tmp = tmp.substring(0, idx);
		return (tmp);
	}

	public static boolean isHttpUrl(String url){
		if(url == null) return false;
		return (url.toLowerCase().indexOf("http") != -1);
	}

	public static String getFileName(String key, String url){
		if(key == null || url == null) return null;
		// The key is used as a regular expression; the last "/" segment after its first match is
		// returned only if it contains a dot, so key "files/" and "h/files/a/b.pdf" give "b.pdf".
		String[] tmps = url.split(key);
		if(tmps.length > 1){
			String[] tmps_1 = tmps[1].split("/");
			if(tmps_1.length > 0){
				if(tmps_1[tmps_1.length-1].indexOf(".") != -1){
					return tmps_1[tmps_1.length-1];
				}
			}
		}
		return null;
	}
}
