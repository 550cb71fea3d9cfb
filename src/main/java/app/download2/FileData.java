/*
 * Serializable holder that pairs a data string with a write path and a file name, all set and read
 * through plain accessors.
 */
package app.download2;

import java.io.Serializable;

public class FileData implements Serializable {
    private String writePath;
    private String fileName;
    private String data;

    public String getData() {
        return data;
    }

    /**
     * getFileNme and setFileNme read and write the fileName field.
     */
    public String getFileNme() {
        return fileName;
    }

    public String getWritePath() {
        return writePath;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setFileNme(String fileNme) {
        this.fileName = fileNme;
    }

    public void setWritePath(String writePath) {
        this.writePath = writePath;
    }
}
