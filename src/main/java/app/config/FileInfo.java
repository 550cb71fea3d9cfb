/*
 * Describes one file by a long size, a URL, a type string and a hash, in a serializable mutable
 * bean.
 */
package app.config;

import java.io.Serializable;

public class FileInfo implements Serializable {

    private long fileSize;
    private String fileUrl;
    private String fileType;
    private String hash;

    /**
     * Named type strings that callers can compare with getFileType. setFileType accepts any
     * string, so a stored type need not be one of these four.
     */
    public static final String FILE_TYPE_EXML = "xml";
    public static final String FILE_TYPE_PREVIEW = "preview";
    public static final String FILE_TYPE_SOURCE = "source";
    public static final String FILE_TYPE_THUMNAIL = "thumbnail";

    public long getFileSize() {
        return fileSize;
    }

    public String getFileType() {
        return fileType;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getHash() {
        return hash;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
}
