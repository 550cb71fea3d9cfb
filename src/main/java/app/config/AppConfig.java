/*
 * Holds an app's configuration as a serializable set of sub-objects (resource URLs, upload
 * storage, product, print specs, editor, user, site, template options) plus web-album fields, most
 * of them created at construction. overwrite(String) parses a JSON document and merges selected
 * values into those sub-objects in a fixed order: storage, product, user, then options. It passes
 * each options "url" entry through addUrl, which sorts it by id into a named download record, a
 * web-album URL field, or a growing list of sized elements. Getters mostly reach into product or
 * resource and fall back to 0, 1, "" or null when a sub-object or value is missing. List-valued
 * options grow with each overwrite call, while single values are replaced only when present.
 */
package app.config;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model3.ApiResponse;
import app.belrarel.PageSectionKind;

public class AppConfig implements Serializable {
    /**
     * Raw XML text kept only through its getter and setter; nothing in this class parses it.
     */
    private String xmlStringData;

    /**
     * Web-album settings; the three URL fields stay null until addUrl receives the matching id
     * with non-empty text.
     */
    private boolean enableWebAlbum = false;
    private String webalbumName = "웹 앨범";
    private String webalbumMobileButtonUrl = null;
    private String webAlbumFolderListUrl = null;
    private String webAlbumImageListUrl = null;
    private String printOption40JsonString = null;


    /**
     * Stored and returned as given, with 0 by default; no method here interprets it.
     */
    private int calcYearPolicy = 0;

    /**
     * Package-private and true by default; read and written only through isPageMove and
     * setPageMove here.
     */
    boolean pageMove = true;
    /**
     * Sub-objects start non-null so overwrite can call getStorage(), getOptions() and the other
     * getters without null checks. Setters may replace them with null, and only getProduct and
     * getUser rebuild a null value.
     */
    private UrlMap resource = new UrlMap();
    private UploadConfig storage = new UploadConfig();
    private Book product = new Book();
    private PrintSpecGroup print = new PrintSpecGroup();
    private ItemInfo editor = new ItemInfo();
    private UserAccount user = new UserAccount();
    private IdName site = new IdName();
    private TemplateConfig options = new TemplateConfig();
    /**
     * Null until setVersion is called.
     */
    private String version;




    /**
     * Routes one options url entry by id; the cdate parameter carries the entry's "__cdata" text,
     * which for web-album ids is the URL itself. A null id is handled separately in the else
     * branch.
     */
    private void addUrl(String id, String localPath, String cdate, String width, String height, String urlEncoding){
        if(id != null) {
            switch (id) {
                // Both ids are stored under the single key "macro", so a later entry replaces an
                // earlier one; the record still keeps its own id, e.g. an "annivas" entry is found
                // under "macro" with id "annivas".
                case "annivas":
                case "macro":
                    DownloadRecord record = new DownloadRecord();
                    if(cdate != null && cdate.length() > 0) {
                        record.setCdate(cdate);
                    }
                    record.setId(id);
                    if(!TextUtils.isEmpty(localPath)) {
                        record.setLocalPath(localPath);
                    }
                    getOptions().getUrls().put("macro", record);
                    break;
                // The id is set only when cdate is non-null, but the record is stored either way,
                // so a missing "__cdata" gives a "hello" record with no id or cdate.
                case "hello":
                    DownloadRecord hellorecord = new DownloadRecord();
                    if(cdate != null) {
                        if (cdate.length() > 0) {
                            hellorecord.setCdate(cdate);
                        }
                        hellorecord.setId(id);
                    }
                    getOptions().getUrls().put("hello", hellorecord);
                    break;
                // Unlike "hello", the id is set whether or not cdate is present.
                case "get_price":
                    DownloadRecord record03 = new DownloadRecord();
                    if(cdate != null && cdate.length() > 0) {
                        record03.setCdate(cdate);
                    }
                    record03.setId(id);
                    getOptions().getUrls().put("get_price", record03);
                    break;

                // These three ids fill fields instead of the url map; null or empty text leaves
                // the previous value in place.
                case "webalbum_folderlist":
                    if(cdate != null && cdate.length() > 0) {
                        setWebAlbumFolderListUrl(cdate);
                    }
                    break;
                case "webalbum_imagelist":
                    if(cdate != null && cdate.length() > 0) {
                        setWebAlbumImageListUrl(cdate);
                    }
                    break;
                case "webalbum_mobile_button":
                    if(cdate != null && cdate.length() > 0) {
                        setWebalbumMobileButtonUrl(cdate);
                    }
                    break;
                // Any other id becomes a SizedElement appended to the undefined-id list, so
                // repeated ids pile up rather than replace each other.
                default:
                    SizedElement sizedElement = new SizedElement();
                    if(urlEncoding != null && urlEncoding.length() > 0){
                        sizedElement.setUrlEncoding(urlEncoding);
                    }
                    if(width != null && width.length() > 0) {
                        // A width of "640" becomes 640, while "640px" throws
                        // NumberFormatException, which is swallowed and leaves the element's width
                        // unset.
                        try {
                            sizedElement.setWidth(Integer.parseInt(width));
                        }catch (NumberFormatException ex){

                        }
                    }
                    if(height != null && height.length() > 0) {
                        try {
                            sizedElement.setHeight(Integer.parseInt(height));
                        }catch (NumberFormatException ex){

                        }
                    }
                    if(cdate != null && cdate.length() > 0) {
                        sizedElement.setCdate(cdate);
                    }
                    sizedElement.setId(id);
                    getOptions().getUndefineID_Urls().add(sizedElement);
                    break;
            }
        }else{
            SizedElement sizedElement = new SizedElement();
            if(urlEncoding != null && urlEncoding.length() > 0){
                getOptions().setUrlEncoding(urlEncoding);
            }
            if(width != null && width.length() > 0) {
                try {
                    sizedElement.setWidth(Integer.parseInt(width));
                }catch (NumberFormatException ex){

                }
            }
            if(height != null && height.length() > 0) {
                try {
                    sizedElement.setHeight(Integer.parseInt(height));
                }catch (NumberFormatException ex){

                }
            }
            if(cdate != null && cdate.length() > 0) {
                sizedElement.setCdate(cdate);
            }
            getOptions().getUndefineID_Urls().add(sizedElement);
        }
    }
    /**
     * Returns the product's book style type when it is at least 1, otherwise 1; e.g. a type of 3
     * gives 3, while 0 or a negative value gives 1, as does a null product or style.
     */
    public int getBookStyleType() {
        int result = 1;
        if(this.product != null){
            PageLayout pl = product.getBookstyle();
            if(pl != null){
                int _t = pl.getType();
                if(_t >= 1){
                    result = _t;
                }
            }
        }
        return result;
    }

    public int getCalcYearPolicy() {
        return calcYearPolicy;
    }

    /**
     * Returns null when "annivs" is not in the options url map; a NullPointerException from a null
     * options object or map is swallowed and also gives null.
     */
    public DownloadRecord getCarendarAnnivsXMLUrl(){
        DownloadRecord downloadRecord = null;
        try{
            if(getOptions().getUrls().containsKey("annivs")){
                downloadRecord = getOptions().getUrl("annivs");
            }
        }catch (NullPointerException ex){

        }
        return downloadRecord;
    }

    /**
     * Only NullPointerException is caught, so a null resource or url map yields null.
     */
    public DownloadRecord getCarendarResourceUrl() {
        DownloadRecord res = null;
        try{
        if(getResource().getUrls().containsKey("calendar")){
            res = (DownloadRecord) getResource().getUrls().get("calendar");
        }
        }catch (NullPointerException ex){

        }

        return res;
    }
    /**
     * Reads the product field directly rather than through getProduct, so a null product is not
     * rebuilt here.
     */
    public float getCuttingLinePT(PageSectionKind kind, Context ctx){
        return this.product.getCuttingLinePT(kind, ctx);
    }

    public ItemInfo getEditor() {
        return editor;
    }




    public TemplateConfig getOptions() {
        return options;
    }

    /**
     * Any exception on the chain, such as a null page, leaves the result at 0; getPageMaxSize and
     * getPageMinSize follow the same pattern.
     */
    public int getPageBaseSize() {
        int size = 0;
        try{
            size = getProduct().getPage().getBase();
        }catch (Exception ex){

        }
        return size;
    }

    public int getPageMaxSize() {
        int size = 0;
        try{
            size = getProduct().getPage().getMax();
        }catch (Exception ex){

        }

        return size;
    }

    public int getPageMinSize() {
        int mindefaultSize = 0;
        try{
            mindefaultSize = getProduct().getPage().getMin();
        }catch (Exception ex){

        }
        return mindefaultSize;
    }

    /**
     * Same pattern as the page sizes, except the fallback is 1 instead of 0.
     */
    public int getPer() {
        int per=1;
        try{
           per = getProduct().getPage().getPer();
        }catch (Exception ex){

        }

        return per;
    }

    public PrintSpecGroup getPrint() {
        return print;
    }

    public String getPrintOption40JsonString() {
        return printOption40JsonString;
    }

    /**
     * Lazily replaces a null product with a new Book, so callers such as overwrite never get null
     * back.
     */
    public Book getProduct() {
        if(product == null){
            product = new Book();
        }
        return product;
    }

    public UrlMap getResource() {
        return resource;
    }

    /**
     * Returns the cdate of the resource entry under key, or "" when the key is null, resource is
     * null, the key is absent, or the mapped entry is null. The skin, theme and layout URL helpers
     * are thin wrappers over this lookup.
     */
    public String getResourceUrl(String key){
        String res = "";
        if(key != null && resource != null){
            if(resource.getUrls().containsKey(key)){
                ResourceFile r = resource.getUrls().get(key);
                if(r != null){
                    res = r.getCdate();
                }
            }
        }
        return res;
    }

    public IdName getSite() {
        return site;
    }
    /**
     * getProduct never returns null, so this yields null only when the product's skinset is null
     * or a NullPointerException arises inside that call.
     */
    public String getSkinSet() {
        String skinset = null;
        try{
            skinset = getProduct().getSkinset();
        }catch(NullPointerException ex){

        }
        return skinset;
    }
    public UploadConfig getStorage() {
        return storage;
    }

    public float getTextClippingPT(PageSectionKind kind, Context ctx){
        return this.product.getTextClipingPT(kind, ctx);
    }

    /**
     * Lazily rebuilds a null user so overwrite can set fields after setUser(null).
     */
    public UserAccount getUser() {
        if(user == null){
            user = new UserAccount();
        }
        return user;
    }

    public String getVersion() {
        return version;
    }

    public String getWebAlbumFolderListUrl() {
        return webAlbumFolderListUrl;
    }

    public String getWebAlbumImageListUrl() {
        return webAlbumImageListUrl;
    }

    public String getWebalbumMobileButtonUrl() {
        return webalbumMobileButtonUrl;
    }

    public String getWebalbumName() {
        return webalbumName;
    }

    public String getXmlStringData() {
        return xmlStringData;
    }

    public boolean isEnableWebAlbum() {
        return enableWebAlbum;
    }

    /**
     * False when product is null; otherwise the product decides for the given kind.
     */
    public boolean isFold(PageSectionKind kind){
        boolean isfold = false;
        if(this.product != null){
            isfold = this.product.isFold(kind);
        }
        return isfold;
    }

    public boolean isPageMove() {
        return pageMove;
    }

    public String layoutSampleUrl() {
        return getResourceUrl("layoutthemes");
    }

    public String layoutSkinsUrl() {
        return getResourceUrl("layoutskins");
    }

    public String layoutXMLUrl() {
        return getResourceUrl("layoutxml");
    }

    /**
     * Merges a JSON config into the current objects and returns an ApiResponse. It sets result
     * code -1 with a message for empty input or unparsable JSON, and otherwise returns the
     * response untouched. Each section and field sits in its own try block, so a missing key or
     * wrong type skips only that value. Present values overwrite, while appended lists grow with
     * each call.
     */
    public ApiResponse overwrite(String configJson) {
        ApiResponse result = new ApiResponse();
        // TextUtils.isEmpty is true for both null and "", so either one goes to the error branch.
        if(!TextUtils.isEmpty(configJson)){
            JSONObject object = null;
            try {
                object = new JSONObject(configJson);
            } catch (JSONException e) {
                result.setResultCode(-1);
                result.setMsg("config json 파싱 오류 " + e.getLocalizedMessage());
                // Returning before any section is read means malformed JSON changes no state at
                // all.
                return result;
            }

            JSONObject product = null;
            try {
                product = object.getJSONObject("product");
            } catch (JSONException e) {
            }

            JSONObject user = null;
            try {
                user = object.getJSONObject("user");
            } catch (JSONException e) {
            }

            JSONObject options = null;
            try {
                options = object.getJSONObject("options");
            } catch (JSONException e) {
            }

            JSONObject storage = null;
            try {
                storage = object.getJSONObject("storage");
            } catch (JSONException e) {
            }

            // The upload URL language is stored even if it is an empty string, since there is no
            // isEmpty check here.
            if(storage != null){
                try {
                    String uploadUrlLanguage = storage.getString("_upload_url_language");
                    getStorage().setUploadUrlLanguage(uploadUrlLanguage);
                    Log.d("configJson", "## uploadUrlLanguage : " + uploadUrlLanguage);
                } catch (JSONException e) {
                }
                JSONArray storageUrl = null;
                try {
                    storageUrl = storage.getJSONArray("url");
                } catch (JSONException e) {
                }

                JSONObject uploadLimit = null;
                try{
                    uploadLimit = storage.getJSONObject("uploadlimit");
                }catch (JSONException e){

                }
                if(storageUrl != null){
                    for (int i = 0; i < storageUrl.length(); i++) {
                        try {
                            JSONObject storageUrlItems = storageUrl.getJSONObject(i);
                            String val_id = storageUrlItems.getString("_id");
                            String val_cdata = storageUrlItems.getString("__cdata");
                            Log.d("configJson", "## storage id: "+ val_id + ", url : " + val_cdata);

                            // Ids are lowercased before matching, so "SaveCartOK" matches
                            // "savecartok"; unknown ids are ignored. An item missing "_id" or
                            // "__cdata" is skipped whole by the catch below.
                            switch (val_id.toLowerCase()){
                                case "get_storage_id":
                                    getStorage().setGetStorageId(val_cdata);
                                    break;
                                case "savecartstartup":
                                    getStorage().setSaveCartStartupUrl(val_cdata);
                                    break;
                                case "savecartupdate":
                                    getStorage().setSaveCartUpdateUrl(val_cdata);
                                    break;
                                case "savecartcomplete":
                                    getStorage().setSaveCartCompleteUrl(val_cdata);
                                    break;
                                case "savecartok":
                                    getStorage().setSaveCartOkUrl(val_cdata);
                                    break;
                                case "savecartcustom1":
                                    getStorage().setSaveCartCustom1(val_cdata);
                                    break;
                                case "savecartcustom2":
                                    getStorage().setSaveCartCustom2(val_cdata);
                                    break;
                                case "uploadcartimage":
                                    getStorage().setUploadCartImageUrl(val_cdata);
                                    break;
                                case "opencartfiles":
                                    getStorage().setOpenCartFilesUrl(val_cdata);
                                    break;
                            }
                        } catch (JSONException e) {
                        }
                    }
                }

                if(uploadLimit != null){
                    try {
                        // org.json getInt also accepts numeric strings such as "300"; a
                        // non-numeric value throws and leaves the existing upload limit unchanged.
                        int _resolution = uploadLimit.getInt("_resolution");
                        Resolution res = new Resolution();
                        res.setResoultion(_resolution);
                        Log.d("configJson", "## uploadLimit resolution : " + _resolution);
                        getStorage().setUploadLimit(res);
                    }catch (JSONException e){

                    }
                }
            }

            // Each page bound has its own try, so a page object with only "_max" still updates max
            // while leaving min and base as they were.
            if(product != null){
                try {
                    int _min = product.getJSONObject("page").getInt("_min");
                    getProduct().getPage().setMin(_min);
                } catch (JSONException e) {
                }

                try {
                    int _base = product.getJSONObject("page").getInt("_base");
                    getProduct().getPage().setBase(_base);
                } catch (JSONException e) {
                }
                try {
                    int _max = product.getJSONObject("page").getInt("_max");
                    getProduct().getPage().setMax(_max);
                } catch (JSONException e) {
                }
                try {
                    // Name and price are read from nested objects' "__cdata"; empty text does not
                    // clear an existing value.
                    String productName = product.getJSONObject("name").getString("__cdata");
                    if(!TextUtils.isEmpty(productName)){
                        getProduct().setName(productName);
                    }
                } catch (JSONException e) {
                }
                try {
                    String price = product.getJSONObject("price").getString("__cdata");
                    if(!TextUtils.isEmpty(price)){
                        getProduct().setPrice(price);
                    }
                } catch (JSONException e) {
                }
            }

            // Each user field is replaced only when present and non-empty; absent fields keep
            // prior values.
            if(user != null){
                try {
                    String _id = user.getString("_id");
                    if(!TextUtils.isEmpty(_id)){
                        getUser().setId(_id);
                    }
                } catch (JSONException e) {
                }
                try {
                    String _num = user.getString("_num");
                    if(!TextUtils.isEmpty(_num)){
                        getUser().setNum(_num);
                    }
                } catch (JSONException e) {
                }
                try {
                    String _key = user.getString("_key");
                    if(!TextUtils.isEmpty(_key)){
                        getUser().setKey(_key);
                    }
                } catch (JSONException e) {
                }
            }

            // Each url entry's attributes are read independently, and missing ones stay null,
            // which addUrl treats as absent.
            if(options != null){
                JSONArray urlArray = null;
                try {
                    urlArray = options.getJSONArray("url");
                } catch (JSONException e) {
                }
                if(urlArray != null){
                    for (int i = 0; i < urlArray.length(); i++) {
                        JSONObject urlObject = null;
                        try {
                            urlObject = urlArray.getJSONObject(i);
                        } catch (JSONException e) {
                        }
                        if(urlObject != null){
                            String id = null;
                            String cdata = null;
                            String localpath = null;
                            String width = null;
                            String height = null;
                            String urlencoding = null;
                            try {
                                id = urlObject.getString("_id");
                            } catch (JSONException e) {
                            }
                            try {
                                cdata = urlObject.getString("__cdata");
                            } catch (JSONException e) {
                            }
                            try {
                                localpath = urlObject.getString("_localpath");
                            } catch (JSONException e) {
                            }
                            try {
                                width = urlObject.getString("_width");
                            } catch (JSONException e) {
                            }
                            try {
                                height = urlObject.getString("_height");
                            } catch (JSONException e) {
                            }
                            try {
                                urlencoding = urlObject.getString("_url_encoding");
                            } catch (JSONException e) {
                            }
                            // Arguments follow addUrl's parameter order, so the "__cdata" text
                            // arrives as its cdate parameter.
                            addUrl(id,
                                    localpath,
                                    cdata,
                                    width,
                                    height,
                                    urlencoding);
                        }

                    }
                }

                JSONArray optionArray = null;
                try {
                    optionArray = options.getJSONArray("option");
                } catch (JSONException e) {
                }
                if(optionArray != null){
                    for (int i = 0; i < optionArray.length(); i++) {
                        JSONObject optionItem = null;
                        try {
                            optionItem = optionArray.getJSONObject(i);
                        } catch (JSONException e) {
                        }
                        if(optionItem != null) {
                            // Each option entry becomes a new ExtensionMapping appended to the
                            // option list, so calling overwrite twice with the same options
                            // duplicates them.
                            ExtensionMapping em = new ExtensionMapping();
                            try {
                                String _id = optionItem.getString("_id");
                                em.setId(_id);
                            } catch (JSONException e) {
                            }
                            try {
                                String _cdata = optionItem.getString("__cdata");
                                em.setValue(_cdata);
                            } catch (JSONException e) {
                            }
                            // Extensions are appended in the order _ext1, _ext2, _ext3, skipping
                            // missing ones; with only _ext2 and _ext3 present, exts holds two
                            // values at indexes 0 and 1.
                            try {
                                String _ext1 = optionItem.getString("_ext1");
                                em.getExts().add(_ext1);
                            } catch (JSONException e) {
                            }
                            try {
                                String _ext2 = optionItem.getString("_ext2");
                                em.getExts().add(_ext2);
                            } catch (JSONException e) {
                            }
                            try {
                                String _ext3 = optionItem.getString("_ext3");
                                em.getExts().add(_ext3);
                            } catch (JSONException e) {
                            }
                            getOptions().getOptionList().add(em);
                        }
                    }
                }
            }
        }else{
            // Reached for null or empty input; no state is modified.
            result.setResultCode(-1);
            result.setMsg("config json parse error : configJson is null");
        }
        return result;
    }

    public void setCalcYearPolicy(int calcYearPolicy) {
        this.calcYearPolicy = calcYearPolicy;
    }

    /**
     * Forwards to the print group and does nothing when print is null.
     */
    public void setDef_sel_id(String defSelId) {
        if(this.print != null){
            this.print.setDef_sel_id(defSelId);
        }
    }

    public void setEditor(ItemInfo editor) {
        this.editor = editor;
    }

    public void setEnableWebAlbum(boolean enableWebAlbum) {
        this.enableWebAlbum = enableWebAlbum;
    }

    public void setOptions(TemplateConfig options) {
        this.options = options;
    }

    public void setPageMove(boolean pageMove) {
        this.pageMove = pageMove;
    }

    public void setPrint(PrintSpecGroup print) {
        this.print = print;
    }

    public void setPrintOption40JsonString(String printOption40JsonString) {
        this.printOption40JsonString = printOption40JsonString;
    }

    public void setProduct(Book product) {
        this.product = product;
    }

    public void setResource(UrlMap resource) {
        this.resource = resource;
    }

    public void setSite(IdName site) {
        this.site = site;
    }

    public void setStorage(UploadConfig storage) {
        this.storage = storage;
    }

    public void setUser(UserAccount user) {
        this.user = user;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setWebAlbumFolderListUrl(String webAlbumFolderListUrl) {
        this.webAlbumFolderListUrl = webAlbumFolderListUrl;
    }

    public void setWebAlbumImageListUrl(String webAlbumImageListUrl) {
        this.webAlbumImageListUrl = webAlbumImageListUrl;
    }

    public void setWebalbumMobileButtonUrl(String webalbumMobileButtonUrl) {
        this.webalbumMobileButtonUrl = webalbumMobileButtonUrl;
    }

    public void setWebalbumName(String webalbumName) {
        this.webalbumName = webalbumName;
    }

    public void setXmlStringData(String xmlStringData) {
        this.xmlStringData = xmlStringData;
    }

    /**
     * Resolves through getResourceUrl, so a missing "skins" entry yields "".
     */
    public String skinsURL() {
        return getResourceUrl("skins");
    }

    public String themeXMLUrl() {
        return getResourceUrl("themesxml");
    }

    /**
     * Returns the product's valid-pixels DPI, or 0 when the product or its DPI setting is null.
     */
    public int validPixelsDpi(){
        int dpi = 0;

        if(this.product != null){
            DpiSetting dpiSetting = this.product.getValidpixels();
            if(dpiSetting != null){
                dpi = dpiSetting.getDpi();
            }
        }
        return dpi;
    }
}
