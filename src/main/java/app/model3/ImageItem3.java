/*
 * Describes one image in a print project: its file, source and thumbnail locations, pixel sizes,
 * copy count, orientation and a list of PrintSpec entries. Most accessors read and write fields
 * directly. The derived values come from the thumbnail helpers, which turn the thumbnail URL into
 * a file name or a local path through ResourceStorage, and from swapSourceWidthHeight, which turns
 * the source size. Instances are Serializable so they can be passed or stored whole.
 */
package app.model3;

import app.belrarel.ResourceStorage;
import app.print.StringUtils;
import app.print.UrlUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class ImageItem3 implements Serializable {
    /**
     * Created empty in the constructor, so getChildElement returns null only if setChildElement
     * was given null.
     */
    private ArrayList<PrintSpec> childElements;
    private int copiesCount;
    private String date;
    private String fileName;
    private String fileNameMatchKey;
    private int orientation = 0;
    private String source;
    private int sourceHeight;
    private String sourceLocation;
    private int sourceOriginalHeight;
    private int sourceOriginalWidth;
    private int sourceWidth;
    private String thumbnail;

    public ImageItem3() {
        this.childElements = new ArrayList<>();
    }

    public ArrayList<PrintSpec> getChildElement() {
        return this.childElements;
    }

    public int getCopies_copyCount() {
        return this.copiesCount;
    }

    public String getDate() {
        return this.date;
    }

    public String getFileName() {
        return this.fileName;
    }

    public String getFileNameMatchKey() {
        return this.fileNameMatchKey;
    }

    public int getOrientation() {
        return this.orientation;
    }

    public String getSource() {
        return this.source;
    }

    public int getSourceOriginal_Height() {
        return this.sourceOriginalHeight;
    }

    public int getSourceOriginal_width() {
        return this.sourceOriginalWidth;
    }

    public int getSource_height() {
        return this.sourceHeight;
    }

    public String getSource_location() {
        return this.sourceLocation;
    }

    public int getSource_width() {
        return this.sourceWidth;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    /**
     * Last part of the thumbnail URL as StringUtils extracts it; the non-link branch of
     * getThumbnailLocalPath uses it as the file name.
     */
    public String getThumbnailFileName() {
        return StringUtils.getUrlLastString(this.thumbnail);
    }

    public String getThumbnailLocalPath(ResourceStorage resource) {
        StringBuilder append;
        String str;
        // Source location "link", in any case, uses the SNS image path that ResourceStorage
        // derives from the thumbnail URL and appends the file name from UrlUtils with no separator
        // added. Any other location, null included since equalsIgnoreCase on the literal tolerates
        // it, joins the temp thumbnail directory, a slash and getThumbnailFileName().
        if ("link".equalsIgnoreCase(this.sourceLocation)) {
            append = new StringBuilder().append(resource.getLocalSNSImagePath(getThumbnail()));
            str = UrlUtils.getFileName(this.thumbnail);
        } else {
            append = new StringBuilder().append(resource.getAbsolute_dir_temp_thumb()).append("/");
            str = getThumbnailFileName();
        }
        return append.append(str).toString();
    }

    public void setChildElement(ArrayList<PrintSpec> childElements) {
        this.childElements = childElements;
    }

    public void setCopies_copyCount(int copiesCount) {
        this.copiesCount = copiesCount;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileNameMatchKey(String key) {
        this.fileNameMatchKey = key;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSourceOriginal_Height(int sourceOriginalHeight) {
        this.sourceOriginalHeight = sourceOriginalHeight;
    }

    public void setSourceOriginal_width(int sourceOriginalWidth) {
        this.sourceOriginalWidth = sourceOriginalWidth;
    }

    public void setSource_height(int sourceHeight) {
        this.sourceHeight = sourceHeight;
    }

    public void setSource_location(String sourceLocation) {
        this.sourceLocation = sourceLocation;
    }

    public void setSource_width(int sourceWidth) {
        this.sourceWidth = sourceWidth;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * Swaps only sourceWidth and sourceHeight, so 400x300 becomes 300x400; the original width and
     * height stay as they were.
     */
    public void swapSourceWidthHeight() {
        int w = this.sourceWidth;
        this.sourceWidth = this.sourceHeight;
        this.sourceHeight = w;
    }
}
