/*
 * A thread that downloads one image from a remote URL to a local path with
 * Utils.downloadImage_with_Get, then logs both paths.
 */
package com.cyrinix.lguplusprint.calendar;

import android.os.Handler;
import android.util.Log;

import com.cyrinix.lguplusprint.Utils;

public class DownloadThread extends Thread {

    String strRemoteUrl;
    String strLocalUrl;
    /**
     * Only the three-argument constructor sets this.
     */
    Handler handler = null;

    public DownloadThread(Runnable runnable, String threadName) {
        super(runnable, threadName);
    }

    public DownloadThread(Runnable runnable) {
        super(runnable);
    }

    public DownloadThread(String threadName) {
        super(threadName);
    }

    public DownloadThread(ThreadGroup group, Runnable target) {
        super(group, target);
    }

    /**
     * Only these two constructors set the URLs that run uses. The others leave them null.
     */
    public DownloadThread(String remoteUrl, String localUrl)
    {
        this.strRemoteUrl = remoteUrl;
        this.strLocalUrl = localUrl;
    }

    public DownloadThread(String remoteUrl, String localUrl, Handler h)
    {
        this.strRemoteUrl = remoteUrl;
        this.strLocalUrl = localUrl;
        this.handler = h;
    }

    public DownloadThread(ThreadGroup group, Runnable target, String threadName) {
        super(group, target, threadName);
    }

    public DownloadThread(ThreadGroup group, Runnable target,
                          String threadName, long stackSize) {
        super(group, target, threadName, stackSize);
    }

    public DownloadThread(ThreadGroup group, String threadName) {
        super(group, threadName);
    }

    /**
     * This overrides Thread.run without calling it, so a Runnable given to a constructor is not
     * executed. The log line follows the download call whatever that call did.
     */
    @Override
    public void run() {

        Utils.downloadImage_with_Get(strRemoteUrl, strLocalUrl);
        Log.d("Download", "Download Done!\n"
                + "Remote = " + strRemoteUrl + "\n"
                + "Local = " + strLocalUrl
        );
    }

}
