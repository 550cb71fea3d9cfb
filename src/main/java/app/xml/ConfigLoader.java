/*
 * Fetches a configuration over HTTP and reads it from an XML reply into a ConfigResult. The
 * asynchronous parse(url, listener) requests the URL on a background thread and maps network
 * failures and non-200 statuses to error codes. It hands a 200 body to parse(String), which pulls
 * the text of config_url and config_json elements. The listener hears onTaskStart before the
 * request and onTaskComplete with the result afterwards.
 */
package app.xml;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Xml;

import okhttp3.Response;

import java.io.IOException;
import java.io.StringReader;

import app.network.ApiClient;
import app.config.ConfigResult;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.editor.TaskListener;

public class ConfigLoader {

    /**
     * Walks every pull-parser event and copies the text of each config_url and config_json start
     * tag into the result, skipping other tags and events. Empty or null input returns at once
     * with code -1.
     */
    public static ConfigResult parse(String xmlData){
        ConfigResult result = new ConfigResult();

        if(TextUtils.isEmpty(xmlData)){
            result.setResult(-1);
            result.setErrorMsg("파싱할 XML 데이터가 없습니다.(xmlData is null)");
            return result;
        }

        int next = 0;

        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new StringReader(xmlData));
        } catch (XmlPullParserException e) {
            result.setResult(-1);
            result.setErrorMsg("xml 파싱 오류 : "+e.getLocalizedMessage());
        }

        try {
            next = parser.getEventType();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        // An error thrown by next() only ends the loop early; values copied before it stay in the
        // returned result.
        while(next != XmlPullParser.END_DOCUMENT){
            String name = parser.getName();
            switch(next){
                case XmlPullParser.START_TAG:

                    switch(name){
                        case "config_url":
                            try {
                                // nextText() reads the element's text and leaves the parser on its
                                // end tag, so the next() call at the bottom of the loop moves past
                                // it.
                                String configUrl = parser.nextText();
                                result.setConfigUrl(configUrl);
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (XmlPullParserException e) {
                                e.printStackTrace();
                            }

                            break;
                        case "config_json":
                            try {
                                String json = parser.nextText();
                                result.setConfigJson(json);
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (XmlPullParserException e) {
                                e.printStackTrace();
                            }

                            break;

                        default:

                            break;
                    }
                    break;
                case XmlPullParser.END_TAG:

                    break;
                case XmlPullParser.TEXT:

                    break;
            }

            try {
                next = parser.next();
            } catch (IOException e) {
                break;
            } catch (XmlPullParserException e) {
                break;
            }
        }

        return result;
    }


    /**
     * Calls onTaskStart on the caller's thread before the task starts. AsyncTask runs request()
     * off the main thread and passes its result to onTaskComplete on the main thread.
     */
    public static void parse(final String url, final TaskListener listener){
        final ApiClient client = new ApiClient();
        listener.onTaskStart();
        new AsyncTask<Void, Void, ConfigResult>(){
            @Override
            protected ConfigResult doInBackground(Void... params) {
                return request();
            }

            @Override
            protected void onPostExecute(ConfigResult result){
                postResult(result);
            }

            protected ConfigResult request(){
                Response response;
                ConfigResult result = new ConfigResult();
                try {
                    // Code -2 marks no connection, from a null response or an IOException; -1
                    // marks a reply other than 200.
                    response = client.get2(url);
                    if(response == null){
                        result.setResult(-2);
                        result.setErrorMsg("네트워크에 연결할 수 없습니다.");
                        return result;
                    }

                    if(response.code() != 200){
                        result.setResult(-1);
                        // A 404 with body "missing" gives the message "오류 : 404, missing".
                        String strBody = response.body().string();
                        result.setErrorMsg("오류 : "+response.code()+", "+(strBody == null? "":strBody));
                    }else {
                        String strBody = response.body().string();
                        // A 200 body replaces the result object entirely, so its code and message
                        // come from parse(String).
                        result = ConfigLoader.parse(strBody);
                    }

                    return  result;

                } catch (IOException e) {
                    result.setResult(-2);
                    result.setErrorMsg("네트워크 오류"+(e.getLocalizedMessage()==null?"네트워크에 연결할 수 없습니다. ":e.getLocalizedMessage()));
                    return result;
                }
            }

            protected void postResult(ConfigResult result){
                listener.onTaskComplete(result);
            }
        }.execute();
    }

}
