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

    public static void initConnectionInfo(String appId,Context context,String homePath)
    {
        String isBlueApp = context.getResources().getString(Strings.isBlueApp);
        String baseUrl = context.getResources().getString(Strings.main_url);
        // Each call replaces the shared object, so an AppConfig fetched earlier keeps its old
        // values.
        connectionInfo = new AppConfig();
        connectionInfo.setAppId(appId);
        // The flags are true only when the resource text equals "true", ignoring case.
        connectionInfo.setBlueApp(isBlueApp.equalsIgnoreCase("true"));
        connectionInfo.setBaseUrl(context.getResources().getString(Strings.base_url));
        // The home URL is main_url plus homePath, or main_url alone if homePath is null. The base
        // URL comes from a separate resource.
        connectionInfo.setHomeUrl(homePath!=null? baseUrl + homePath : baseUrl);
        connectionInfo.setCartUrl(context.getResources().getString(Strings.cart_url));
        connectionInfo.setVersionServerUrl(context.getResources()
                .getString(Strings.get_version_xml_url));
        connectionInfo.setUserCertUrl(context.getResources().getString(
                Strings.user_cert_url));
        connectionInfo.setVersionCheckAvailable(context.getResources()
                .getString(Strings.enableVersionCheck)
                .equalsIgnoreCase("true"));
        connectionInfo.setInputTypeFileUrl(context.getResources().getString(Strings.input_file_upload_url));
    }
}
