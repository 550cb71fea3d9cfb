/*
 * Serializable value holder for one download: an encoded URL string, a local path, an id, an int
 * time and a cdate string. Each accessor reads or writes its own field with no checks or
 * conversion, so every field stays null or 0 until set.
 */
package app.config;

import java.io.Serializable;

public class DownloadRecord implements Serializable {

    private String urlEncoding;
    private String localPath;
    private String id;
    private int time;
    private String cdate;

    public String getUrlEncoding() {
        return urlEncoding;
    }

    public String getId() {
        return id;
    }

    public String getCdate() {
        return cdate;
    }

    public int getTime() {
        return time;
    }

    public void setUrlEncoding(String urlEncoding) {
        this.urlEncoding = urlEncoding;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCdate(String cdate) {
        this.cdate = cdate;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
