/*
 * Serializable record of one downloadable item: source url, local path, title, file name, a
 * last-update string, an int type, a bitmap manager key and a downloaded flag. Each member is a
 * plain accessor with no checks, so any value, null included, is stored exactly as given.
 */
package app.download2;

import java.io.Serializable;

public class DownloadInfo implements Serializable {
    private String bitmapManagerKey;
    private String lastUpdate;
    private String url;
    private String localPath;
    private String title;
    private String fileName;
    private int type;
    /**
     * Starts false for a new record; setIsDownload is the only method that changes it, and
     * isDownloaded reads it.
     */
    private boolean downloaded = false;

    public String getBitmapManagerKey() {
        return bitmapManagerKey;
    }

    public String getFileName() {
        return fileName;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setBitmapManagerKey(String bitmapManagerKey) {
        this.bitmapManagerKey = bitmapManagerKey;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setIsDownload(boolean download) {
        this.downloaded = download;
    }

    public void setLastUpdate(String update) {
        this.lastUpdate = update;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
