/*
 * Collects order and editor parameters as strings on top of UserInfo. Several accessor names
 * differ from their fields: getMask_count reads maskCount, getPricecode reads priceCode,
 * getSite_id reads siteId2, getUser_id reads userId2 and getTotalcount reads totalCount. Three
 * fields start with values, mode and platform as "mobile" and openwork as "new", while every other
 * field starts null. getSid and setSid are overridden to use a field of this class.
 */
package app.model3;

public class PrintOrderParams extends UserInfo {
    private String addpage;
    private String complete;
    /**
     * count, the page counts, totalCount and price are plain strings; parsing them, and dealing
     * with null or non-numeric text, is left to whoever reads them.
     */
    private String count;
    private String editor;
    private String maskCount;
    private String mode = "mobile";
    private String mode2;
    private String openwork = "new";
    private String orderInfo;
    private String pageAddedCount;
    private String pagePureCount;
    private String pageTotalCount;
    private String pages;
    private String pid;
    private String platform = "mobile";
    private String price;
    private String priceCode;
    private String progress;
    private String rsid;
    private String sessionParam;
    /**
     * Backs the overridden getSid and setSid, so a sid set on this object is read back from here
     * rather than through the superclass.
     */
    private String sid2;
    private String siteId2;
    private String skinSetId;
    private String totalCount;
    private String userId2;

    public String getAddpage() {
        return this.addpage;
    }

    public String getComplete() {
        return this.complete;
    }

    public String getCount() {
        return this.count;
    }

    public String getEditor() {
        return this.editor;
    }

    public String getMask_count() {
        return this.maskCount;
    }

    public String getMode() {
        return this.mode;
    }

    public String getMode2() {
        return this.mode2;
    }

    public String getOpenwork() {
        return this.openwork;
    }

    public String getOrderInfo() {
        return this.orderInfo;
    }

    public String getPage_added_count() {
        return this.pageAddedCount;
    }

    public String getPage_pure_count() {
        return this.pagePureCount;
    }

    public String getPage_total_count() {
        return this.pageTotalCount;
    }

    public String getPages() {
        return this.pages;
    }

    public String getPid() {
        return this.pid;
    }

    public String getPlatform() {
        return this.platform;
    }

    public String getPrice() {
        return this.price;
    }

    /**
     * Under JavaBeans naming this getter and setter pair form a property called pricecode, not
     * priceCode, and the same holds for the underscore names such as site_id and user_id.
     */
    public String getPricecode() {
        return this.priceCode;
    }

    public String getProgress() {
        return this.progress;
    }

    public String getRsid() {
        return this.rsid;
    }

    public String getSessionParam() {
        return this.sessionParam;
    }

    /**
     * Returns sid2 without calling the superclass getter, so any sid UserInfo keeps is hidden
     * behind this object's getSid.
     */
    @Override
    public String getSid() {
        return this.sid2;
    }

    public String getSite_id() {
        return this.siteId2;
    }

    public String getSkinSetId() {
        return this.skinSetId;
    }

    public String getTotalcount() {
        return this.totalCount;
    }

    public String getUser_id() {
        return this.userId2;
    }

    public void setAddpage(String addpage) {
        this.addpage = addpage;
    }

    public void setComplete(String complete) {
        this.complete = complete;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setEditor(String editor) {
        this.editor = editor;
    }

    public void setMask_count(String mask_count) {
        this.maskCount = mask_count;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setMode2(String mode2) {
        this.mode2 = mode2;
    }

    public void setOpenwork(String openwork) {
        this.openwork = openwork;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }

    public void setPage_added_count(String page_added_count) {
        this.pageAddedCount = page_added_count;
    }

    public void setPage_pure_count(String page_pure_count) {
        this.pagePureCount = page_pure_count;
    }

    public void setPage_total_count(String page_total_count) {
        this.pageTotalCount = page_total_count;
    }

    public void setPages(String pages) {
        this.pages = pages;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPricecode(String priceCode) {
        this.priceCode = priceCode;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public void setRsid(String rsid) {
        this.rsid = rsid;
    }

    public void setSessionParam(String sessionParam) {
        this.sessionParam = sessionParam;
    }

    /**
     * Writes only sid2 and does not call super.setSid, keeping this value apart from whatever
     * state UserInfo keeps.
     */
    @Override
    public void setSid(String sid) {
        this.sid2 = sid;
    }

    public void setSite_id(String site_id) {
        this.siteId2 = site_id;
    }

    public void setSkinSetId(String skinSetId) {
        this.skinSetId = skinSetId;
    }

    public void setTotalcount(String totalcount) {
        this.totalCount = totalcount;
    }

    public void setUser_id(String user_id) {
        this.userId2 = user_id;
    }
}
