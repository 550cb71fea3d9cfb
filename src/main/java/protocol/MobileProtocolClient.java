/*
 * Sends device and app requests to a mobile protocol server whose base address comes from the
 * server.url system property, with a built-in default. getEventInfo posts a form, while the other
 * methods build a GET query string from a map of parameters. Each method returns the ApiClient's
 * Response, or null when an IOException was caught and printed. Callers receive the Response as is
 * and own it.
 */
package protocol;

import app.network.ApiClient;

import app.print.Md5Util;

import okhttp3.FormBody;
import okhttp3.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MobileProtocolClient {
	
    private ApiClient httpClient = new ApiClient(false);
    
	public Response getEventInfo(String imei) {
		Response response = null;
		try {
			FormBody formBody = new FormBody.Builder()
                    .add("imei", imei)
                    .build();
			// The form carries only the imei field.
			response = this.httpClient.post2(System.getProperty("server.url", "https://app.photoprint.example:7443/") + "mobile_protocol/M_GetEventInfo.php", formBody);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return response;
	}
    
    public Response getServerAddress(String imei, String appPart) {
        
        Response response = null;
		try {
			String querystring = System.getProperty("server.url", "https://app.photoprint.example:7443/") + "mobile_protocol/M_GetServerAddress.php"
                    + "?";
			Md5Util.buildMD5(appPart);

			Map<String, String> data = new HashMap<String, String>();
	        data.put("imei", imei);
	        data.put("app_part", appPart);
	        
	        // HashMap iteration order is unspecified, so the parameter order in the URL can vary.
	        // Null values are left out, and each pair that is kept ends with '&'.
	        for (String key : data.keySet()) {
	            String value = data.get(key);
	            if (value != null) {
	            	querystring = querystring + key + "=" + value + "&";
	            }
	        }
	        // Drops the final '&'. If every value was null, the URL ends in '?' and stays that
	        // way. For imei 1 and app_part a, the result is ...?imei=1&app_part=a, or the same
	        // pairs in the reverse order.
	        if (querystring.charAt(querystring.length() - 1) == '&') {
	        	querystring = querystring.substring(0, querystring.length() - 1);
	        }

			response = this.httpClient.get2(querystring);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return response;
	}

	public Response getVersionInfo(String imei, String currentversion) {
		Response response = null;
		try {
			String querystring = System.getProperty("server.url", "https://app.photoprint.example:7443/") + "mobile_protocol/M_GetVersionInfo.php"
                    + "?";

			Map<String, String> data = new HashMap<String, String>();
	        data.put("imei", imei);
	        data.put("currentversion", currentversion);
	        
	        for (String key : data.keySet()) {
	            String value = data.get(key);
	            if (value != null) {
	            	querystring = querystring + key + "=" + value + "&";
	            }
	        }
	        if (querystring.charAt(querystring.length() - 1) == '&') {
	        	querystring = querystring.substring(0, querystring.length() - 1);
	        }

			response = this.httpClient.get2(querystring);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return response;
	}

	public Response sendDeviceInfo(String imei, String pushtoken, String osinfo, String osversion,
			String devicetype, String appversion) {

		Response response = null;
		try {
			// Builds the query the same way as the other GET methods, here with six parameters. A
			// null pushtoken, for example, is simply left out of the URL.
			String querystring = System.getProperty("server.url", "https://app.photoprint.example:7443/") + "mobile_protocol/M_SendDeviceInfo.php"
                    + "?";

			Map<String, String> data = new HashMap<String, String>();
	        data.put("imei", imei);
	        data.put("pushtoken", pushtoken);
			data.put("osinfo", osinfo);
			data.put("osversion", osversion);
			data.put("devicetype", devicetype);
			data.put("appversion", appversion);
	        for (String key : data.keySet()) {
	            String value = data.get(key);
	            if (value != null) {
	            	querystring = querystring + key + "=" + value + "&";
	            }
	        }
	        if (querystring.charAt(querystring.length() - 1) == '&') {
	        	querystring = querystring.substring(0, querystring.length() - 1);
	        }

			response = this.httpClient.get2(querystring);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return response;
	}

}
