/*
 * Finds one entry in a parsed app list by case-insensitive app id, and returns null when the id or
 * list is null or when nothing matches.
 */
package appupdate.version;

public class AppFinder {

    /**
     * 버전 XML정보 중 해당 어플리케이션 패키지의 버전정보 획득 메서드
     */
    public static AppInfo findAppObj(String searchAppID, AppList aAppList) {
        if (searchAppID == null) {
            return null;
        }
        if (aAppList == null) {
            return null;
        }

        AppInfo foundVO = null;
        for (AppInfo item : aAppList.getApps()) {
            if ((item != null) && (item.getAppId() != null) && item.getAppId()
                    .equalsIgnoreCase(searchAppID)) {
                // The loop never breaks, so with duplicate ids the last match wins.
                foundVO = item;
            }
        }
        return foundVO;
    }

}
