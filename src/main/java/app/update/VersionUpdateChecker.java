/*
 * Checks a server for app updates and registers the device with it, each on the common fork-join
 * pool while the caller blocks on join. checkVersion fetches version info with up to three
 * attempts and maps the JSON flags to UPDATE_REQUIRED or NO_UPDATE. It reports ERROR only when the
 * server answers with a status other than 200. sendDeviceInfo posts device details with the same
 * retry pattern and reports RESULT_OK on every return path, recording any failure only in the
 * message.
 */
package app.update;

import android.content.Context;
import android.util.Log;

import app.model3.ApiResult;

import app.update2.AppUpdater;

import app.print.DisplayUtils;

import app.belrarel.UpdateStatus;

import app.belrarel.ResultCode;

import appupdate.version.AppInfo;

import okhttp3.Response;

import protocol.MobileProtocolClient;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 기능 : 앱 버전 업데이트 체크( JUMBO 업데이트 포함)
 */
public class VersionUpdateChecker implements AppUpdater {
    /**
     * A single client instance serves both the version check and the device registration of this
     * object.
     */
    private MobileProtocolClient apiClient = new MobileProtocolClient();

    /* 앱 버전 업데이트 처리
    *  버전 정보 확인
    * */
    @Override
    public ApiResult requestAppUpdateStatus(Context context) {
        // join blocks at least one second because of the sleep after each attempt, and rethrows
        // any exception from checkVersion wrapped in CompletionException.
        CompletableFuture<ApiResult> asyncFuture = CompletableFuture.supplyAsync(() -> checkVersion(context));
        return asyncFuture.join();
    }


    /* 서버별 다른 처리기 실행
    * */
    @Override
    public ApiResult runCustomProcessByVendor(Context context, String registrationId){
        // The registrationId from the caller is sent as the gcmID field.
        CompletableFuture<ApiResult> asyncFuture = CompletableFuture.supplyAsync(() -> registerDevice(context, registrationId));
        return asyncFuture.join();
    }

    /* 새 버전 확인
    *  JUMBO전용 처리입니다.
    * */
    private ApiResult checkVersion(Context context){
        ApiResult apiResult = new ApiResult();
        // Default result; each return below either overwrites or repeats this type.
        apiResult.setResultType(UpdateStatus.NO_UPDATE);

        String uuid = DisplayUtils.getDeviceId(context);
        String appver = DisplayUtils.getAppVersion(context);

        // for retry
        Response response = null;
        int sendCount = 0;

        // A null response counts as a connection failure and is retried. Any non-null response
        // ends the loop, even one with an error status. Each attempt is followed by a one-second
        // sleep, so a success on the first try still costs one second and three failures cost
        // three.
        while(response == null && sendCount < 3){
            response = apiClient.getVersionInfo(uuid, appver);
            sendCount++;

            try{
                Thread.sleep(1000);
            }catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // 서버에 연결 실패한 경우
        if (response == null) {
            // A connection failure is reported as NO_UPDATE, not ERROR, so callers treat the app
            // as current and can tell the difference only from the message.
            apiResult.setResultType(UpdateStatus.NO_UPDATE);
            apiResult.setMsg("jumbo api getVersionInfo failure. connection error.");
            return apiResult;
        }

        int responseCode = response.code();
        String responseBody = null;
        try {
            // The body is read before the status check so the error message can include it;
            // string() consumes the body, so it can be read only once.
            responseBody = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 서버에서 오류 발생한 경우
        if (responseCode != 200) {
            // Any status other than 200 lands here, including other 2xx codes such as 204.
            apiResult.setResultType(UpdateStatus.ERROR);
            apiResult.setMsg("jumbo api getVersionInfo server error. response code : " + responseCode + ", body : " + responseBody);
            return apiResult;
        }

        // 응답 본문을 읽지 못한 경우
        if (responseBody == null) {
            apiResult.setResultType(UpdateStatus.NO_UPDATE);
            apiResult.setMsg("jumbo api getVersionInfo failure. response body could not be read.");
            return apiResult;
        }

        // 업데이트 체크
        try {
            // get throws JSONException for a missing key, which ends in NO_UPDATE below. A value
            // that is not a string makes the cast throw ClassCastException, which this catch does
            // not handle.
            JSONObject json = new JSONObject(responseBody);
            String CriticalUpdate = (String) json.get("criticalupdate");
            String normalUpdate = (String) json.get("normalupdate");
            String lastVersion = (String) json.get("lastversion");

            Log.d("dev", "=======================================");
            Log.d("dev", "CriticalUpdate : " + CriticalUpdate);
            Log.d("dev", "normalUpdate : " + normalUpdate);
            Log.d("dev", "lastVersion : " + lastVersion);
            Log.d("dev", "CriticalUpdate : " + CriticalUpdate);
            Log.d("dev", "=======================================");

            // jumbo 업데이트 요청
            if (normalUpdate != null && CriticalUpdate != null &&
                    (normalUpdate.equalsIgnoreCase("YES") || CriticalUpdate.equalsIgnoreCase("YES"))) {
                // Both keys must be present, and either one equal to YES in any letter case
                // triggers an update; for example, criticalupdate "no" with normalupdate "Yes"
                // gives UPDATE_REQUIRED. The result carries only the market URL, not lastversion.
                AppInfo appInfo = new AppInfo();
                appInfo.setMarketUrl(DisplayUtils.getMarketUrl(context));

                apiResult.setResultType(UpdateStatus.UPDATE_REQUIRED);
                apiResult.setData(appInfo);
                return apiResult;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached when neither flag is YES or when the JSON could not be parsed.
        apiResult.setResultType(UpdateStatus.NO_UPDATE);
        return apiResult;

    }

    // uuid와 gcm 정보를 전송한다.
    private ApiResult registerDevice(Context context, String gcmID){
        return sendDeviceInfo(context, gcmID);
    }

    private ApiResult sendDeviceInfo(Context context, String gcmID){
        ApiResult apiResult = new ApiResult();
        apiResult.setResultType(ResultCode.RESULT_OK);

        String uuid = DisplayUtils.getDeviceId(context);
        String devicemodel = DisplayUtils.getPhoneModel();
        String androidver = DisplayUtils.getOSVersion();
        String appver = DisplayUtils.getAppVersion(context);

        // for retry
        Response response = null;
        int sendCount = 0;

        // Same retry rule as checkVersion: only a null response is retried, at most three
        // attempts, each followed by a one-second sleep.
        while(response == null && sendCount < 3){
            response = apiClient.sendDeviceInfo(uuid, gcmID, "android", androidver, devicemodel, appver);
            sendCount++;

            try{
                Thread.sleep(1000);
            }catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // 서버에 연결 실패한 경우
        if (response == null) {
            // Every path reports RESULT_OK, so a caller that checks only the result type cannot
            // tell a failure from success; only the message differs, and it stays unset on
            // success.
            apiResult.setResultType(ResultCode.RESULT_OK);
            apiResult.setMsg("Jumbo api send device info failure. connection error.");
            return apiResult;
        }

        int responseCode = response.code();
        String responseBody = null;
        try {
            // If reading fails, responseBody stays null and the error message shows "null".
            responseBody = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 서버에서 오류 발생한 경우
        if (responseCode != 200) {
            apiResult.setResultType(ResultCode.RESULT_OK);
            apiResult.setMsg("Jumbo api server error. response code : " + responseCode + ", body : " + responseBody);
            return apiResult;
        }

        apiResult.setResultType(ResultCode.RESULT_OK);
        return apiResult;
    }
}
