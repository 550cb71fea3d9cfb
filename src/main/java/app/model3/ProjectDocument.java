/*
 * Holds a parsed project description as XmlElement parts, such as title, creator, config, tags and
 * one element per image, plus an image count, a version string and raw print XML.
 * buildDownloadList walks the image elements and turns each thumbnail into a DownloadInfo whose
 * local folder comes from ResourceStorage. paperSizeBackwardCompatibleMode inspects the creator
 * text. The remaining members are plain field access.
 */
package app.model3;

import app.download2.DownloadInfo;
import app.belrarel.ResourceStorage;
import app.print.UrlUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class ProjectDocument implements Serializable {
    private int attrImageCount;
    private String attrVer;
    private XmlElement config;
    private XmlElement creator;
    private XmlElement description;
    private ArrayList<XmlElement> images = new ArrayList();
    private XmlElement json;
    private XmlElement lastUpdate;
    private String printXmlString;
    private XmlElement tags;
    private XmlElement title;

    public ArrayList<DownloadInfo> buildDownloadList(ResourceStorage resource) {
        ArrayList<DownloadInfo> list = new ArrayList();
        ArrayList<XmlElement> images = getImages();
        for (XmlElement imageInfo : images) {
            XmlElement thumb = imageInfo.getChildElement("thumbnail");
            XmlElement photo = imageInfo.getChildElement("source");
            // One image without a thumbnail or source child, or without the source location
            // attribute or thumbnail text, makes the whole method return null instead of a partial
            // list; an empty images list gives an empty list.
            if (thumb == null || photo == null) {
                return null;
            }
            String photo_location = photo.getAttr("location");
            String thumb_url = thumb.getCdata();
            if (photo_location == null || thumb_url == null) {
                return null;
            }
            String thumbFileName = UrlUtils.getFileName(thumb_url);
            // Location "link", in any case, gives the SNS image path ResourceStorage derives from
            // the thumbnail URL; any other location uses the temp thumbnail directory. The file
            // name is kept apart, taken from the URL by UrlUtils, so the local path here is a
            // folder.
            String thumbPath = photo_location.equalsIgnoreCase("link") ? resource.getLocalSNSImagePath(thumb_url) : resource.getAbsolute_dir_temp_thumb();
            DownloadInfo item = new DownloadInfo();
            item.setFileName(thumbFileName);
            item.setLocalPath(thumbPath);
            item.setUrl(thumb_url);
            list.add(item);
        }
        return list;
    }

    public int getAttr_ImageCount() {
        return this.attrImageCount;
    }

    public String getAttr_Ver() {
        return this.attrVer;
    }

    public XmlElement getConfig() {
        return this.config;
    }

    public XmlElement getCreator() {
        return this.creator;
    }

    public XmlElement getDescription() {
        return this.description;
    }

    public ArrayList<XmlElement> getImages() {
        return this.images;
    }

    public XmlElement getJson() {
        return this.json;
    }

    public XmlElement getLastUpdate() {
        return this.lastUpdate;
    }

    public String getPrintXMLString() {
        return this.printXmlString;
    }

    public XmlElement getTags() {
        return this.tags;
    }

    public XmlElement getTitle() {
        return this.title;
    }

    public boolean paperSizeBackwardCompatibleMode() {
        boolean isOldversionWeb = false;
        try {
            // Lower-cased creator text containing "android" or "ios" but not "build" yields true,
            // so "Android app" is true and "android build 12" is false. A null creator or CDATA
            // throws inside the try and leaves the result false.
            String creatorString = this.creator.getCdata().toLowerCase();
            if ((creatorString.contains("android") || creatorString.contains("ios")) && !creatorString.contains("build")) {
                isOldversionWeb = true;
            }
        } catch (Exception e) {
        }
        return isOldversionWeb;
    }

    public void setAttr_ImageCount(int attrImageCount) {
        this.attrImageCount = attrImageCount;
    }

    public void setAttr_Ver(String attrVer) {
        this.attrVer = attrVer;
    }

    public void setConfig(XmlElement config) {
        this.config = config;
    }

    public void setCreator(XmlElement creator) {
        this.creator = creator;
    }

    public void setDescription(XmlElement description) {
        this.description = description;
    }

    public void setImages(ArrayList<XmlElement> images) {
        this.images = images;
    }

    public void setJson(XmlElement json) {
        this.json = json;
    }

    public void setLastUpdate(XmlElement lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setPrintXMLString(String printXmlString) {
        this.printXmlString = printXmlString;
    }

    public void setTags(XmlElement tags) {
        this.tags = tags;
    }

    public void setTitle(XmlElement title) {
        this.title = title;
    }
}
