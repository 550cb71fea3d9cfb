/*
 * Holds one skin's ids, local path, image URL, file name and frame count; every field is final, so
 * values are set once in the constructor and only read after that.
 */
package app.theme;

public class SkinVO {
    private final String fileName;
    private final int frameCount;
    private final String id;
    private final String imgUrl;
    private final String localPath;
    private final String parentId;

    /**
     * No argument is checked; ThemeVO.fromBy passes the template id as parentId, and an empty
     * fileName when the skin has no sample.
     */
    public SkinVO(String id, String parentId, String localPath, String imgUrl, String fileName, int frameCount) {
        this.id = id;
        this.parentId = parentId;
        this.localPath = localPath;
        this.imgUrl = imgUrl;
        this.fileName = fileName;
        this.frameCount = frameCount;
    }

    public String getFileName() {
        return this.fileName;
    }

    public int getFrameCount() {
        return this.frameCount;
    }

    public String getId() {
        return this.id;
    }

    public String getImgUrl() {
        return this.imgUrl;
    }

    public String getLocalPath() {
        return this.localPath;
    }

    public String getParentId() {
        return this.parentId;
    }
}
