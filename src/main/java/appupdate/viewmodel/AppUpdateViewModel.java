/*
 * Exposes app start-up work and update checks to the UI as LiveData. The update-status and
 * vendor-process requests each run the matching AppUpdater call on a pool thread and publish the
 * ApiResult with postValue, so observers receive it on the main thread. The push-token request
 * sets its value from the token helper's completion callback instead. initAppEvn prepares the
 * bitmap pool and the connection info from an optional launch URI.
 */
package appupdate.viewmodel;

import android.content.Context;
import android.net.Uri;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.model3.ApiResult;
import app.model3.ParamPair;

import app.update2.AppUpdater;

import app.print.PermissionHelper;
import app.print.ConnectionInfoHolder;

import bitmapcache.BitmapPool;

import app.scheme.EditorLauncherSchemeFactory;

import java.util.concurrent.CompletableFuture;

import app.editor.TaskListener;

import app.push.PushTokenHelper;

public class AppUpdateViewModel extends ViewModel {

    private AppUpdater appUpdateSource;

    /**
     * Created with an explicit null value, so a new observer is called with null before any result
     * arrives.
     */
    private final MutableLiveData pushTokenLiveData = new MutableLiveData(null);
    private final MutableLiveData appUpdateStatusLiveData = new MutableLiveData(null);
    private final MutableLiveData customProcessByVendorLiveData = new MutableLiveData(null);

    public AppUpdateViewModel(AppUpdater appUpdateSource) {
        this.appUpdateSource = appUpdateSource;
    }

    private ApiResult fetchAppUpdateStatus(Context context) {
        return appUpdateSource.requestAppUpdateStatus(context);
    }

    private ApiResult fetchCustomProcessByVendor(Context context, String vendor) {
        return appUpdateSource.runCustomProcessByVendor(context, vendor);
    }

    public LiveData appUpdateStatus() {
        return appUpdateStatusLiveData;
    }

    public LiveData customProcessByVendorResult() {
        return customProcessByVendorLiveData;
    }

    public void initAppEvn(Context context, String appId, Uri launchUri) {

        // The size argument is 120 × 1024 × 1024 = 125,829,120.
        BitmapPool.initialize(120 * 1024 * 1024);

        ParamPair pp = null;
        // Without a launch URI, or when the factory returns null, initConnectionInfo receives null
        // as its third argument.
        if (launchUri != null) {
            pp = EditorLauncherSchemeFactory.createRunAppUrlSchemeVO(launchUri);
        }
        ConnectionInfoHolder.initConnectionInfo(appId, context, pp != null ? pp.result() : null);

    }

    public boolean isRequiredPermissionAccepted(Context context) {
        return PermissionHelper.isRequiredPermissionAccepted(context);
    }

    public LiveData pushToken() {
        return pushTokenLiveData;
    }

    public void requestAppUpdateStatus(Context context) {
        // The future is not kept; if the call throws, thenAccept is skipped and nothing is posted.
        CompletableFuture.supplyAsync(() -> fetchAppUpdateStatus(context))
                .thenAccept(appUpdateStatusLiveData::postValue);
    }

    public void requestPushToken() {
        PushTokenHelper.getInstanceId(new TaskListener() {
            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskComplete(Object result) {
                // setValue must run on the main thread, unlike the postValue used by the other
                // requests; a result that is not a String throws ClassCastException.
                pushTokenLiveData.setValue((String) result);
            }

            @Override
            public void onProgressUpdate(int percent, int count, Object obj) {
            }
        });
    }

    public void runCustomProcessByVendor(Context context, String vendor) {
        // Overlapping calls post in completion order, and if several posts land before the main
        // thread runs, postValue delivers only the latest.
        CompletableFuture.supplyAsync(() -> fetchCustomProcessByVendor(context, vendor))
                .thenAccept(customProcessByVendorLiveData::postValue);
    }

}
