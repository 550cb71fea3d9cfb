/*
 * Update handler for builds flagged by a string resource. Update checks go straight to the
 * injected checker. The vendor step logs in as a guest with the device's Android ID, but only on
 * flagged builds; other builds report success at once. The login runs on the common fork-join
 * pool, and the caller blocks on join until the retries finish.
 */
package app.update;

import android.content.Context;
import android.provider.Settings;

import app.model3.ApiResult;

import app.update2.AppUpdater;

import appupdate.version.AppUpdateChecker;

import app.resources.Strings;

import app.belrarel.ResultCode;

import java.util.concurrent.CompletableFuture;

import app.login.LoginClient;

/*
 * 기능 : Blue App 전용 업데이트 처리기
 */
public class BlueAppVendorProcess implements AppUpdater {
    private AppUpdateChecker updateChecker;
    private LoginClient loginClient;

    public BlueAppVendorProcess(LoginClient loginClient, AppUpdateChecker updateChecker){
        this.loginClient = loginClient;
        this.updateChecker = updateChecker;
    }

    @Override
    public ApiResult requestAppUpdateStatus(Context context) {
        return updateChecker.runAppUpdateCheckTask(context);
    }

    @Override
    public ApiResult runCustomProcessByVendor(Context context, String registrationId){
        if(!isBlueApp(context)){
            ApiResult apiResult = new ApiResult();
            apiResult.setResultType(ResultCode.RESULT_OK);
            return apiResult;
        }

        // join blocks the calling thread for at least one second, and up to about three seconds
        // plus the login calls. Exceptions from the login surface as CompletionException.
        CompletableFuture<ApiResult> asyncFuture = CompletableFuture.supplyAsync(()->loginAsGuest(context));
        return asyncFuture.join();
    }

    // 블루앱 여부 체크
    private boolean isBlueApp(Context context){
        // Compared with the exact string "true"; any other value, including "TRUE", counts as not
        // flagged.
        if(context.getString(Strings.isBlueApp).equals("true")){
            return true;
        }
        return false;
    }

    private ApiResult loginAsGuest(Context context){
        // The suffix is appended by string concatenation, so a null ANDROID_ID becomes "null_".
        String androidID = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID) + "_";

        // for retry
        int resultCode = -1;
        int sendCount = 0;

        // Repeats until login returns 0. Every non-zero code counts toward the three-attempt limit,
        // and a one-second pause follows every attempt.
        while(resultCode != 0 && sendCount < 3){
            resultCode = loginClient.guestLogin(androidID);
            if(resultCode != 0){
                sendCount++;
            }
           try{
                Thread.sleep(1000);
            }catch (InterruptedException e) {
                // The interrupt is printed and the interrupted status is cleared, so the retry
                // loop carries on.
                e.printStackTrace();
            }
        }

        ApiResult result = new ApiResult();
        // Only a negative final code counts as failure. For example, codes 5, 5, 5 end the loop
        // with resultCode 5 and report RESULT_OK, while -1, -1, -1 report RESULT_FAIL with the
        // message.
        if(resultCode < 0){
            result.setResultType(ResultCode.RESULT_FAIL);
            result.setMsg("BlueApp 사용자 인증 실패. 서버에 접속할 수 없거나, 잘못된 접근입니다.");
            return result;
        }
        result.setResultType(ResultCode.RESULT_OK);
        return result;
    }
}
