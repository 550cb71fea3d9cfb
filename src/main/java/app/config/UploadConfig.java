/*
 * Serializable bag of cart and upload settings: strings named as endpoints for opening, starting,
 * updating, completing and confirming a cart save, two custom strings, an image-upload endpoint, a
 * language string, a storage id and an upload limit of type Resolution. All values are stored
 * exactly as set, with no validation or defaults, so any field left unset reads back as null.
 */
package app.config;

import java.io.Serializable;

public class UploadConfig implements Serializable {
    private String openCartFilesUrl;
    private String saveCartCompleteUrl;
    private String saveCartCustom1;
    private String saveCartCustom2;
    private String saveCartOkUrl;
    private String saveCartStartupUrl;
    private String saveCartUpdateUrl;
    private String uploadCartImageUrl;
    /**
     * The only non-string field; it is held by reference, so callers sharing the Resolution object
     * see each other's changes.
     */
    private Resolution uploadLimit;
    private String storageId;
    private String uploadUrlLanguage;

    public String getOpenCartFilesUrl() {
        return this.openCartFilesUrl;
    }

    public String getSaveCartCompleteUrl() {
        return this.saveCartCompleteUrl;
    }

    public String getSaveCartCustom1() {
        return this.saveCartCustom1;
    }

    public String getSaveCartCustom2() {
        return this.saveCartCustom2;
    }

    public String getSaveCartOkUrl() {
        return this.saveCartOkUrl;
    }

    public String getSaveCartStartupUrl() {
        return this.saveCartStartupUrl;
    }

    public String getSaveCartUpdateUrl() {
        return this.saveCartUpdateUrl;
    }

    public String getUploadCartImageUrl() {
        return this.uploadCartImageUrl;
    }

    public Resolution getUploadLimit() {
        return this.uploadLimit;
    }

    public String getUploadUrlLanguage() {
        return this.uploadUrlLanguage;
    }

    /**
     * The name repeats the get prefix; it reads storageId, so JavaBeans tools would expose a
     * property named getStorageId rather than storageId.
     */
    public String getGetStorageId() {
        return this.storageId;
    }

    public void setOpenCartFilesUrl(String str) {
        this.openCartFilesUrl = str;
    }

    public void setSaveCartCompleteUrl(String str) {
        this.saveCartCompleteUrl = str;
    }

    public void setSaveCartCustom1(String str) {
        this.saveCartCustom1 = str;
    }

    public void setSaveCartCustom2(String str) {
        this.saveCartCustom2 = str;
    }

    public void setSaveCartOkUrl(String str) {
        this.saveCartOkUrl = str;
    }

    public void setSaveCartStartupUrl(String str) {
        this.saveCartStartupUrl = str;
    }

    public void setSaveCartUpdateUrl(String str) {
        this.saveCartUpdateUrl = str;
    }

    public void setUploadCartImageUrl(String str) {
        this.uploadCartImageUrl = str;
    }

    public void setUploadLimit(Resolution resolution) {
        this.uploadLimit = resolution;
    }

    public void setUploadUrlLanguage(String str) {
        this.uploadUrlLanguage = str;
    }

    /**
     * Writes storageId and pairs with getGetStorageId.
     */
    public void setGetStorageId(String str) {
        this.storageId = str;
    }
}
