/*
 * Reads the "hello" download record from the app options and, when it has a cdate, starts a
 * background session-maintaining task. The task's period comes from the record's time in minutes.
 */
package app.network;

import android.content.Context;

import app.print.BackgroundTaskManager;

import app.config.AppConfig;
import app.config.DownloadRecord;
import app.config.TemplateConfig;

public class SessionMaintainer {
    public static void startSessionMainTainTask(AppConfig ac, Context context, String baseUrl) {
        if( ac == null || context == null || baseUrl == null )
            return;

        TemplateConfig targetDownload = ac.getOptions();
        String o_cdate = null;
        int o_time = 0;

        if( targetDownload != null ) {
            // Missing options or a missing record leave o_cdate null, so no task starts.
            DownloadRecord o_record = targetDownload.getUrls().get("hello");
            if( o_record != null ) {
                o_cdate = o_record.getCdate();
                o_time = o_record.getTime();
            }
        }

        if( o_cdate != null ) {
            // time is given in minutes: below 1 falls back to 5 minutes, above 60 is capped at one hour
            int period = 300000;
            if (o_time < 1)
                period = 300000;
            else if (o_time > 60)
                period = 3600000;
            else
                period = o_time * 60000;

            BackgroundTaskManager.runSessionMaintainTask(context, o_cdate, baseUrl, period);
        }
    }
}
