/*
 * Holds one app entry from the version document: name, id, display version string, numeric version
 * code, date and market URL, each with a plain getter and setter.
 */
package appupdate.version;

/**
 * 버전 XML 문서에 담긴 앱 하나의 버전정보
 */
public class AppInfo {

    private String name = null;
    private String appId = null;
    private String version = null;
    /**
     * Stays 0 when the parser finds this attribute absent or not an integer; AppUpdateChecker
     * compares it with the installed version code.
     */
    private int verCode;
    private String date;
    private String marketUrl;

    public String getAppId() {
        return appId;
    }

    public String getDate() {
        return date;
    }

    // 마켓 URL 획득
    public String getMarketUrl() {
        return marketUrl;
    }

    public void setMarketUrl(String marketUrl) {
        this.marketUrl = marketUrl;
    }

    public String getName() {
        return name;
    }

    public String getVer() {
        return version;
    }

    public int getVerCode() {
        return verCode;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVer(String ver) {
        this.version = ver;
    }

    public void setVerCode(int verCode) {
        this.verCode = verCode;
    }
}
