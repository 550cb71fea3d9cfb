/*
 * Declares app update-status checks and vendor-specific processing, each returning an ApiResult.
 */
package app.update2;

import android.content.Context;

import app.model3.ApiResult;

public interface AppUpdater {
    public ApiResult requestAppUpdateStatus(Context context);
    public ApiResult runCustomProcessByVendor(Context context, String vendor);

}
