/*
 * Groups a version string, a title and last-update text with a PageGroup in one mutable bean. Each
 * getter returns its field unchanged and each setter overwrites it, so every field stays null
 * until it is set.
 */
package app.config;

public class AppVersion {
    private String version;
    private String title;
    private String lastUpdate;
    private PageGroup group;

    public PageGroup getGroup() {
        return group;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public String getTitle() {
        return title;
    }

    public String getVersion() {
        return version;
    }

    public void setGroup(PageGroup group) {
        this.group = group;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
