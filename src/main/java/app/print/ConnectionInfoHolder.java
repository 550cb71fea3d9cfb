/*
 * Keeps one process-wide AppConfig of server addresses and feature flags. initConnectionInfo
 * builds a fresh one from string resources, an app id and an optional home path, and
 * getmConnectionInfo returns whichever object is current, which is an empty AppConfig until the
 * first init.
 */
package app.print;

import android.content.Context;

import app.model3.AppConfig;
import app.resources.Strings;

public class ConnectionInfoHolder
{
    private static AppConfig connectionInfo = new AppConfig();

    public static AppConfig getmConnectionInfo()
    {
        return connectionInfo;
    }

    // A run points the editor's server URLs at the server stand-in: the system property "server.url" (a base URL)
    // replaces their scheme and host.
    private static String url(Context context, int id)
    {
        String url = context.getResources().getString(id);
        // Only the scheme, the host and the slash after them are swapped. With the property unset,
        // the replacement is $0, which puts the matched prefix back, so the URL stays as it is.
        return url.replaceFirst("^https?://[^/]+/", System.getProperty("server.url", "$0"));
    }

    public static void initConnectionInfo(String appId,Context context,String homePath)
    {
        String isBlueApp = context.getResources().getString(Strings.isBlueApp);
        String baseUrl = url(context, Strings.main_url);
        // A new object replaces the old one, so callers holding an earlier result keep the
        // previous settings.
        connectionInfo = new AppConfig();
        connectionInfo.setAppId(appId);
        // Any resource value other than "true" in any letter case gives false; the same holds for
        // the version-check flag below.
        connectionInfo.setBlueApp(isBlueApp.equalsIgnoreCase("true"));
        connectionInfo.setBaseUrl(url(context, Strings.base_url));
        // The home URL builds on main_url, not base_url, and a null homePath leaves main_url
        // unchanged.
        connectionInfo.setHomeUrl(homePath!=null? baseUrl + homePath : baseUrl);
        connectionInfo.setCartUrl(url(context, Strings.cart_url));
        connectionInfo.setVersionServerUrl(url(context, Strings.get_version_xml_url));
        connectionInfo.setUserCertUrl(url(context, Strings.user_cert_url));
        connectionInfo.setVersionCheckAvailable(context.getResources()
                .getString(Strings.enableVersionCheck)
                .equalsIgnoreCase("true"));
        connectionInfo.setInputTypeFileUrl(url(context, Strings.input_file_upload_url));
    }
}
