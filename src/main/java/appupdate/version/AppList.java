/*
 * Mutable holder of parsed app entries; getApps returns the live list itself, so callers that add
 * to it change this holder.
 */
package appupdate.version;

import java.util.ArrayList;

public class AppList {


    private ArrayList apps = new ArrayList();

    public ArrayList<AppInfo> getApps() {
        return apps;
    }


}
