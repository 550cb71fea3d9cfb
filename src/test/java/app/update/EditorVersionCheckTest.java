/*
 * Runs the app-update check against the version list that Server serves, first with the installed
 * version and then with a lowered one. The same BlueAppVendorProcess is called twice, and between
 * the calls the package's version code is changed through Robolectric's package manager shadow.
 */
package app.update;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.belrarel.UpdateStatus;
import app.login.LoginClient;
import app.model3.ApiResult;
import app.print.ConnectionInfoHolder;
import appupdate.version.AppInfo;
import appupdate.version.AppUpdateChecker;

/** The editor app's start: the update check as the app start runs it, against the server stand-in's version list. */
@RunWith(RobolectricTestRunner.class)
public class EditorVersionCheckTest {

    @Test
    public void olderAppIsToldToUpdateCurrentOneIsNot() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ConnectionInfoHolder.initConnectionInfo(ctx.getPackageName(), ctx, null);
        BlueAppVendorProcess updater = new BlueAppVendorProcess(new LoginClient(), new AppUpdateChecker());

        // With the version code Robolectric installs the package with, no update is reported.
        assertEquals(UpdateStatus.NO_UPDATE, updater.requestAppUpdateStatus(ctx).getResultType());

        // Lowering versionCode to 300 makes the same call report that an update is required and
        // return the listed entry, with its market URL, as its data.
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).versionCode = 300;
        ApiResult result = updater.requestAppUpdateStatus(ctx);
        assertEquals(UpdateStatus.UPDATE_REQUIRED, result.getResultType());
        assertEquals("market://details?id=com.cyrinix.lguplusprint", ((AppInfo) result.getData()).getMarketUrl());
    }
}
