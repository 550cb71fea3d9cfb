/*
 * Decides whether a newer build of the running app is published, using two fetches. It first asks
 * the configured version server for a response whose CDATA holds the URL of a version document. It
 * then downloads and parses that document, finds the entry for this package and compares its
 * version code with the installed one. Every outcome comes back as an ApiResult: NO_UPDATE, ERROR
 * with a message, or UPDATE_REQUIRED carrying the matched AppInfo. The downloaded XML and the
 * parsed list are kept in fields.
 */
package appupdate.version;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.model3.ApiResult;
import app.model3.AppConfig;

import app.print.ConnectionInfoHolder;

import app.network.ApiClient;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;

import app.xml.ResponseXmlParser;

import app.config.ServerResponse;

import app.belrarel.UpdateStatus;

public class AppUpdateChecker {

    private String versionXml;
    private AppList appList;
    /**
     * The same client serves both the version-server query and the version document download.
     */
    private ApiClient loadingState = new ApiClient(false);

    private ApiResult checkForUpdate(final Context context) {
        ApiResult result = new ApiResult();
        result.setResultType(UpdateStatus.NO_UPDATE);

        // Version for getVersionCheckAvailable
        AppConfig appConfig = ConnectionInfoHolder.getmConnectionInfo();
        // A null config skips this branch and is caught by the next check; a config that disables
        // version checks stops here with NO_UPDATE.
        if (appConfig != null && !appConfig.isVersionCheckAvailable()) {
            result.setResultType(UpdateStatus.NO_UPDATE);
            return result;
        }

        // 서버 Version URL 정보가 없다면 업데이트 확인하지 않음.
        if (appConfig == null || TextUtils.isEmpty(appConfig.getVersionServerUrl())) {
            result.setResultType(UpdateStatus.NO_UPDATE);
            return result;
        }

        // 모바일 버전 mobile XML 조회하기
        String apiXml = null;
        try {

            // An IOException here is only logged and leaves apiXml null, which the next check
            // turns into NO_UPDATE, not ERROR.
            apiXml = loadingState
                    .mobileVersionXML(ConnectionInfoHolder.getmConnectionInfo().getVersionServerUrl(),
                            context.getPackageName());

        } catch (IOException e) {
            e.printStackTrace();
        }
        if (apiXml == null) {
            result.setResultType(UpdateStatus.NO_UPDATE);
            return result;
        }

        ResponseXmlParser parser = new ResponseXmlParser();
        ServerResponse response = parser.parse(apiXml);
        // A null parse result and any resCode other than 0 both become ERROR; only resCode 0
        // continues to the CDATA step.
        if (response == null) {
            result.setResultType(UpdateStatus.ERROR);
            result.setMsg("[오류] mobileVersionXML 응답 메세지 파싱 오류");
            return result;
        }
        if (response.getResCode() != 0) {
            result.setResultType(UpdateStatus.ERROR);
            result.setMsg("[오류] mobileVersionXML 서버 처리 오류 : resCode : " + response.getResCode());
            return result;
        }

        // Cdata 버전 정보를 포함하고 있는 URL 주소 획득
        String versionUrl = response.getCdata();

        if (TextUtils.isEmpty(versionUrl)) {
            result.setResultType(UpdateStatus.ERROR);
            result.setMsg("Version.xml URL is empty.");
            return result;
        }

        try {
            // 버전정보가 담긴 버전파일(XML)을 읽는다
            if (versionUrl.indexOf(".xml") != -1) {
                // A URL containing ".xml" anywhere is read with an explicit UTF-8 charset; any
                // other URL goes through get.
                versionXml = loadingState.read(versionUrl, "utf-8");
            } else {
                versionXml = loadingState.get(versionUrl);
            }

        } catch (IOException ioe) {
            result.setResultType(UpdateStatus.ERROR);
            result.setMsg(ioe.getLocalizedMessage());
            return result;
        }

        // XML을 Parsing
        appList = XmlAppParser.parser(versionXml);
        // XmlAppParser returns null for null input or when parsing throws.
        if (appList == null) {
            result.setResultType(UpdateStatus.ERROR);
            result.setMsg("Version.xml parse error.");
            return result;
        }
        // 버전정보에서 해당 어플의 정보를 획득한다.
        AppInfo appVO = AppFinder.findAppObj(context.getPackageName(), appList);
        if (appVO == null) {
            result.setResultType(UpdateStatus.ERROR);
            result.setMsg("appVO is null.");
            return result;
        }
        try {
            // Only a strictly greater server code means an update. For example, server 12 against
            // installed 11 gives UPDATE_REQUIRED, while 11 against 11 falls through to NO_UPDATE.
            if (appVO.getVerCode() > getCurrentVersionCode(context)) {
                result.setResultType(UpdateStatus.UPDATE_REQUIRED);
                result.setData(appVO);
                return result;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // This is not reported as an ERROR result; it propagates out of the async task, and
            // join rethrows it wrapped in CompletionException.
            throw new RuntimeException(e);
        }

        result.setResultType(UpdateStatus.NO_UPDATE);
        return result;

    }

    /**
     * Reads the int versionCode of the running package; flag 0 asks for no extra package data.
     */
    public int getCurrentVersionCode(Context context) throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo =
                context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0);
        return packageInfo.versionCode;

    }

    /**
     * Runs the check on the common fork-join pool but waits in join, so the caller is blocked for
     * the whole check, including both network reads.
     */
    public ApiResult runAppUpdateCheckTask(Context context) {
        CompletableFuture<ApiResult> future
                = CompletableFuture.supplyAsync(() -> checkForUpdate(context));
        return future.join();
    }

}
