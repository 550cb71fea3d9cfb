/*
 * Wraps one OkHttpClient to send GET requests, URL-encoded form POSTs and multipart uploads for
 * cart, price, version and image endpoints. Results come back as the response body string, or as
 * the raw Response or stream in get2, post2 and getStream. Most form and multipart builders send
 * each identifier under two spellings, such as sid and rsid, siteId and site_id, or userId and
 * user_id. The form builders end in post, which executes synchronously on the calling thread. The
 * client is built by the constructors or by init and is shared by every call, so cookies kept by
 * its jar carry across requests.
 */
package app.network;

import android.util.Log;

import app.model3.CartConfig;
import app.model3.ImageItem;
import app.model3.PrintOrderParams;
import app.model3.UserInfo;

import app.print.ConnectionInfoHolder;
import app.print.UrlUtils;

import app.cookie.WebViewCookieHandler;

import okhttp3.FormBody;
import okhttp3.JavaNetCookieJar;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import app.closeable.ServiceException;

import app.api.ApiService;
import app.api.CartApi;
import app.api.ReadApi;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.util.ArrayList;

public class ApiClient implements ApiService, CartApi, ReadApi {
    /**
     * Set in every constructor path and rebuilt by init; all request methods send through it, so
     * cookies stored by its jar are shared between them.
     */
    private OkHttpClient client;

    private static final MediaType jsonType = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType jpegType = MediaType.parse("image/jpeg");
    private static final MediaType pngType = MediaType.parse("image/png");
    private static final MediaType gifType = MediaType.parse("image/gif");
    /**
     * Used for the exml part in saveCartUpdate; image types are picked by file-name checks in
     * uploadCartImage and UploadFile.
     */
    private static final MediaType xmlType = MediaType.parse("text/xml");

    public ApiClient() {
        init();
    }

    /**
     * The flag is unboxed, so a null argument throws NullPointerException; false builds a client
     * with no cookie jar, so no cookies are stored or sent between calls.
     */
    public ApiClient(Boolean initCookies) {
        if( initCookies )
            init();
        else
            client = new OkHttpClient.Builder()
                    .retryOnConnectionFailure(true)
                    .cache(null)
                    .build();
    }

    /**
     * Cookies go through a JavaNetCookieJar backed by WebViewCookieHandler; calling this again
     * discards the previous client and its settings. The cache is null, so no HTTP response cache
     * is used, and failed connections are retried.
     */
    public void init() {
        WebViewCookieHandler cookieHandler = new WebViewCookieHandler();

        client = new OkHttpClient.Builder()
                .cookieJar(new JavaNetCookieJar(cookieHandler))
                .retryOnConnectionFailure(true)
                .cache(null)
                .build();
    }

    @Override
    public String get(String urlStr) throws IOException {
        // A null URL yields null without a request; a ConnectException is printed and also yields
        // null, while other IOExceptions reach the caller.
        if( urlStr == null )
            return null;

        // The URL passes through UrlUtils.encode with UTF-8 before the request is built;
        // getNotEncode skips this step for URLs that are already encoded.
        String encodedStr = UrlUtils.encode(urlStr, "UTF-8");

        Request request = new Request.Builder().url(encodedStr).build();
        String body = null;

        try {
            // The body is returned whatever the HTTP status, so an error page comes back as
            // ordinary text.
            body = client.newCall(request).execute().body().string();

            if( body != null )
                body = body.replace("\uFEFF", "");
        } catch (ConnectException e) {
            e.printStackTrace();
        }

        return body;
    }

    /**
     * Returns the unread Response, so the caller owns it and must read its body or close it; it is
     * null on a null URL or a ConnectException.
     */
    public Response get2(String urlStr) throws IOException {
        if( urlStr == null )
            return null;

        String encodedStr = UrlUtils.encode(urlStr, "UTF-8");

        Request request = new Request.Builder().url(encodedStr).build();
        Response response = null;
        try {
            response = client.newCall(request).execute();
        } catch (ConnectException e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Same as get, but the URL is used as given, so it must already be percent-encoded and
     * acceptable to OkHttp's Request builder.
     */
    public String getNotEncode(String urlStr) throws IOException {
        if (urlStr == null)
            return null;

        Request request = new Request.Builder().url(urlStr).build();
        String body = null;

        try {
            body = client.newCall(request).execute().body().string();

            if( body != null )
                body = body.replace("\uFEFF", "");
        } catch (ConnectException e) {
            e.printStackTrace();
        }

        return body;
    }

    public InputStream getStream(String urlStr) {
        if( urlStr == null )
            return null;

        String encodedStr = UrlUtils.encode(urlStr, "UTF-8");
        Request request = new Request.Builder().url(encodedStr).build();
        Response response = null;
        InputStream stream = null;
        try {
            response = client.newCall(request).execute();
            // Statuses below 400 return the open body stream, which the caller must close to
            // release the connection; 400 and above close the response and return null, as does
            // any IOException.
            if( response.code() < 400 )
                stream = response.body().byteStream();
            else
                response.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return stream;
    }

    /**
     * getPrice function with POST
     * @param cid siteId
     */
    public String getPrice(String urlStr, String userKey, String userId, String userNum, String cid, String productId, int basePage, int addedPage) throws IOException {
        if( urlStr == null )
            return null;

        // Null text fields become empty strings, so every form key is always present in the
        // request.
        if( userKey == null ) userKey = "";
        if( userId == null ) userId = "";
        if( userNum == null ) userNum = "";
        if( cid == null ) cid = "";
        if( productId == null ) productId = "";

        // cid is sent twice, as siteId and cid. Page counts go as decimal text: basePage 20 and
        // addedPage 4 post base_page_count=20 and added_page_count=4.
        RequestBody formBody = new FormBody.Builder()
                .add("userKey", userKey)
                .add("userId", userId)
                .add("userNum", userNum)
                .add("siteId", cid)
                .add("cid", cid)
                .add("product_id", productId)
                .add("base_page_count", String.valueOf(basePage))
                .add("added_page_count", String.valueOf(addedPage))
                .build();

        return post(urlStr, formBody);
    }

    public String mobileVersionXML(String urlStr, String appId) throws IOException {
        // Both arguments are required; the id goes out under the key appID.
        if( urlStr == null || appId == null )
            return null;

        RequestBody formBody = new FormBody.Builder()
                .add("appID", appId)
                .build();

        return post(urlStr, formBody);
    }

    /**
     * An IOException is swallowed and returns an empty string, but a null URL still returns null
     * through get, so callers may see either value.
     */
    public String readXML(String url) {
        try {
            return get(url);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public String read(String urlStr, String name) throws IOException {
        // The name argument is ignored; this is a plain encoded GET of urlStr.
        return get(urlStr);
    }

    @Override
    public String saveCartStartup(String urlStr, String userNum, String sid, String siteId) throws IOException {
        // urlStr, userNum and sid are required and yield null when missing; only siteId is
        // optional and is then sent as an empty string.
        if( urlStr == null || userNum == null || sid == null )
            return null;

        if( siteId == null ) siteId = "";

        RequestBody body = new FormBody.Builder()
                .add("sid", sid)
                .add("userNum", userNum)
                .add("site_id", siteId)
                .build();

        return post(urlStr, body);
    }

    /**
     * No argument is checked here: absent values are left out of the form, and a null URL reaches
     * post, which returns null.
     */
    public String saveCartComplete(String urlStr, String sid, String userKey, String userId, String userNum, String siteId) throws IOException {
        FormBody.Builder bodyBuilder = new FormBody.Builder();

        if( sid != null ) {
            bodyBuilder.add("sid", sid);
            bodyBuilder.add("rsid", sid);
        }

        if( userId != null ) {
            bodyBuilder.add("userId", userId);
            bodyBuilder.add("user_id", userId);
        }

        if( userNum != null )
            bodyBuilder.add("userNum", userNum);

        if( userKey != null )
            bodyBuilder.add("userKey", userKey);

        if( siteId != null ) {
            bodyBuilder.add("siteId", siteId);
            bodyBuilder.add("site_id", siteId);
        }

        return post(urlStr, bodyBuilder.build());
    }

    @Override
    public String saveCartComplete(String urlStr, UserInfo userInfo) throws IOException {
        // Requires the URL, the UserInfo and its sid and userNum; only those two fields are
        // posted.
        if( urlStr == null || userInfo == null || userInfo.getSid() == null || userInfo.getUserNum() == null )
            return null;

        RequestBody body = new FormBody.Builder()
                .add("sid", userInfo.getSid())
                .add("userNum", userInfo.getUserNum())
                .build();

        return post(urlStr, body);
    }

    @Override
    public String saveCartOk(String urlStr, PrintOrderParams params) throws IOException {
        if( urlStr == null || params == null )
            return null;

        // Each field is added only when non-null, so the server sees just the keys that were set;
        // siteId is posted as both siteId and site_id.
        FormBody.Builder bodyBuilder = new FormBody.Builder();

        if( params.getUserKey() != null ) bodyBuilder.add("userKey", params.getUserKey());
        if( params.getUserId() != null ) bodyBuilder.add("userId", params.getUserId());
        if( params.getUserNum() != null ) bodyBuilder.add("userNum", params.getUserNum());
        if( params.getSiteId() != null ) bodyBuilder.add("siteId", params.getSiteId());
        if( params.getComplete() != null ) bodyBuilder.add("complete", params.getComplete());
        if( params.getMask_count() != null ) bodyBuilder.add("mask_count", params.getMask_count());
        if( params.getCount() != null ) bodyBuilder.add("count", params.getCount());
        if( params.getPage_total_count() != null ) bodyBuilder.add("page_total_count", params.getPage_total_count());
        if( params.getPage_pure_count() != null ) bodyBuilder.add("page_pure_count", params.getPage_pure_count());
        if( params.getSkinSetId() != null ) bodyBuilder.add("skinSetId", params.getSkinSetId());
        if( params.getSid() != null ) bodyBuilder.add("sid", params.getSid());
        if( params.getRsid() != null ) bodyBuilder.add("rsid", params.getRsid());
        if( params.getPid() != null ) bodyBuilder.add("pid", params.getPid());
        if( params.getUser_id() != null ) bodyBuilder.add("user_id", params.getUser_id());
        if( params.getSiteId() != null ) bodyBuilder.add("site_id", params.getSiteId());
        if( params.getTotalcount() != null ) bodyBuilder.add("totalcount", params.getTotalcount());
        if( params.getProgress() != null ) bodyBuilder.add("progress", params.getProgress());

        // mode and mode2 are sent only when the shared connection info reports isBlueApp, so the
        // same params produce different forms depending on that global state.
        if( ConnectionInfoHolder.getmConnectionInfo().isBlueApp() )
        {
            if( params.getMode() != null ) bodyBuilder.add("mode", params.getMode());
            if( params.getMode2() != null ) bodyBuilder.add("mode2", params.getMode2());
        }

        if( params.getEditor() != null ) bodyBuilder.add("editor", params.getEditor());
        if( params.getSessionParam() != null ) bodyBuilder.add("sessionparam", params.getSessionParam());
        if( params.getPages() != null ) bodyBuilder.add("pages", params.getPages());
        if( params.getPage_added_count() != null ) bodyBuilder.add("page_added_count", params.getPage_added_count());
        if( params.getOrderInfo() != null ) bodyBuilder.add("orderinfo", params.getOrderInfo());
        if( params.getAddpage() != null ) bodyBuilder.add("addpage", params.getAddpage());
        if( params.getPlatform() != null ) bodyBuilder.add("platform", params.getPlatform());
        if( params.getOpenwork() != null ) bodyBuilder.add("openwork", params.getOpenwork());

        return post(urlStr, bodyBuilder.build());
    }

    /**
     * cartConfig must be non-null because its getters are called directly; the URL is not checked
     * here, and post returns null for a null one.
     */
    public String saveCartStartup(String urlStr, CartConfig cartConfig) throws IOException {
        FormBody.Builder bodyBuilder = new FormBody.Builder();

        if( cartConfig.getSid() != null ) {
            bodyBuilder.add("sid", cartConfig.getSid());
            bodyBuilder.add("rsid", cartConfig.getSid());
        }

        if( cartConfig.getSiteId() != null ) {
            bodyBuilder.add("site_id", cartConfig.getSiteId());
            bodyBuilder.add("siteId", cartConfig.getSiteId());
        }

        if( cartConfig.getUserNum() != null ) {
            bodyBuilder.add("userNum", cartConfig.getUserNum());
        }

        if( cartConfig.getUserId() != null ) {
            bodyBuilder.add("userId", cartConfig.getUserId());
            bodyBuilder.add("user_id", cartConfig.getUserId());
        }

        if( cartConfig.getUserKey() != null ) {
            bodyBuilder.add("userKey", cartConfig.getUserKey());
        }

        return post(urlStr, bodyBuilder.build());
    }

    @Override
    public String saveCartUpdate(CartConfig cartConfig, File exml, ArrayList<File> files, String xmlName, boolean is_mobile) throws IOException {
        MultipartBody body;
        Request request;
        String response = null;
        // When is_mobile is true the file keys take the suffixed forms exml[] and preview[];
        // otherwise they are plain exml and preview.
        String xmlKey = is_mobile ? "exml[]" : "exml";
        String previewsKey = is_mobile ? "preview[]" : "preview";

        if( exml == null )
            return null;

        // A null cartConfig returns null without a request; the target URL comes from
        // cartConfig.getSaveCartUpdateUrl(), not from an argument.
        if( cartConfig != null ) {
            MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
            multipartBodyBuilder.setType(MultipartBody.FORM);

            if (cartConfig.getSid() != null)
                multipartBodyBuilder.addFormDataPart("rsid", cartConfig.getSid());

            if (cartConfig.getUserKey() != null)
                multipartBodyBuilder.addFormDataPart("userKey", cartConfig.getUserKey());

            if (cartConfig.getUserId() != null)
                multipartBodyBuilder.addFormDataPart("userId", cartConfig.getUserId());

            if (cartConfig.getUserNum() != null)
                multipartBodyBuilder.addFormDataPart("userNum", cartConfig.getUserNum());

            if (cartConfig.getSiteId() != null)
                multipartBodyBuilder.addFormDataPart("siteId", cartConfig.getSiteId());

            if (cartConfig.getSid() != null)
                multipartBodyBuilder.addFormDataPart("sid", cartConfig.getSid());

            if (cartConfig.getUserId() != null)
                multipartBodyBuilder.addFormDataPart("user_id", cartConfig.getUserId());

            if (cartConfig.getSiteId() != null)
                multipartBodyBuilder.addFormDataPart("site_id", cartConfig.getSiteId());

            // The XML file is sent under xmlName rather than its own file name, typed text/xml.
            multipartBodyBuilder.addFormDataPart(xmlKey, xmlName, RequestBody.create(xmlType, exml));

            // files must be non-null; null entries are skipped, and each preview is sent as
            // image/jpeg under its own file name whatever its real format.
            if( files.size() > 0 ) {
                for( File file : files ) {
                    if( file != null )
                        multipartBodyBuilder.addFormDataPart(previewsKey, file.getName(), RequestBody.create(jpegType, file));
                }
            }

            body = multipartBodyBuilder.build();
            request = new Request.Builder().url(cartConfig.getSaveCartUpdateUrl()).post(body).build();

            // Unlike get, every IOException here, ConnectException included, reaches the caller.
            response = client.newCall(request).execute().body().string();

            Log.d("dev", "[SaveCartUpdate Response]" + response);
        }

        return response;
    }

    public String post(String urlStr, RequestBody body) throws IOException {
        // The URL is logged before the null check, so a null URL logs "null" and then returns
        // null.
        Log.d("send", "post url : " + urlStr);
        if( urlStr == null || body == null )
            return null;

        Request request = new Request.Builder().url(urlStr).post(body).build();
        // The body is read in full and returned whatever the status code; connection failures
        // throw IOException to the caller.
        return client.newCall(request).execute().body().string();
    }

    /**
     * Returns the live Response for callers that need the status or headers; the caller must close
     * it.
     */
    public Response post2(String urlStr, RequestBody body) throws IOException {
        if( urlStr == null || body == null )
            return null;

        Request request = new Request.Builder().url(urlStr).post(body).build();
        return client.newCall(request).execute();
    }

    @Override
    public String openCartFiles(String urlStr, String sid, String siteId) throws IOException {
        if( urlStr == null || sid == null )
            return null;

        // sid and siteId each go under two keys; a missing siteId is sent as an empty string under
        // both.
        if( siteId == null ) siteId = "";

        RequestBody body = new FormBody.Builder()
                .add("sid", sid)
                .add("rsid", sid)
                .add("site_id", siteId)
                .add("siteId", siteId)
                .build();

        return post(urlStr, body);
    }

    @Override
    public String uploadCartImage(String urlStr, ImageItem imageItem) {
        if( urlStr == null || imageItem == null )
            return null;

        // Missing text fields become empty strings, and a missing userId falls back to the userKey
        // value.
        String sid = imageItem.getSid() != null ? imageItem.getSid() : "";
        String siteId = imageItem.getSiteId() != null ? imageItem.getSiteId() : "";
        String userNum = imageItem.getUserNum() != null ? imageItem.getUserNum() : "";

        String sourceName  = imageItem.getSource() != null ? imageItem.getSource().getName() : "";
        String thumbnailName  = imageItem.getThumbnail() != null ? imageItem.getThumbnail().getName() : "";
        String userKey = imageItem.getUserKey() != null ? imageItem.getUserKey() : "";
        String userId = imageItem.getUserId() != null ? imageItem.getUserId() : userKey;

        // The userKey form field carries userId, or its userKey fallback, and user_id is always
        // sent empty.
        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("rsid", sid)
                .addFormDataPart("sid", sid)
                .addFormDataPart("site_id", siteId)
                .addFormDataPart("siteId", siteId)
                .addFormDataPart("user_id", "")
                .addFormDataPart("userKey", userId)
                .addFormDataPart("userNum", userNum);

        File source = imageItem.getSource();
        File thumbnail = imageItem.getThumbnail();

        // Both files must exist for either to be attached; otherwise the form is posted with the
        // text fields only.
        if( source != null && thumbnail != null && source.exists() && thumbnail.exists() ) {
            MediaType type = jpegType;

            // The type comes from the source path alone and is reused for the thumbnail: any path
            // containing .png or .PNG counts as PNG, and every other path as JPEG.
            if( source.getAbsolutePath().indexOf(".png") != -1 || source.getAbsolutePath().indexOf(".PNG") != -1 )
                type = pngType;

            multipartBodyBuilder.addFormDataPart("source", sourceName, RequestBody.create(type, source));
            multipartBodyBuilder.addFormDataPart("thumbnail", thumbnailName, RequestBody.create(type, thumbnail));
        }

        MultipartBody body = multipartBodyBuilder.build();
        Request request = new Request.Builder().url(urlStr).post(body).build();
        String resultStr = null;

        try {
            // Network errors are printed and yield null instead of being thrown.
            resultStr = client.newCall(request).execute().body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return resultStr;
    }

    public String UploadFile(String urlStr, File file, String param) throws ServiceException, IOException {
        String response = null;

        // A null URL or file returns null without a request.
        if( urlStr == null || file == null )
            return response;

        MultipartBody body;
        Request request;

        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
        multipartBodyBuilder.setType(MultipartBody.FORM);

        if( file.exists() ) {
            MediaType type = null;

            // The path is lowercased first, and the checks run in the order PNG, JPEG, GIF, so the
            // first extension found anywhere in the path wins; any other type throws
            // ServiceException before a request is sent.
            if( file.getAbsolutePath().toLowerCase().indexOf(".png") != -1 )
                type = pngType;
            else if( file.getAbsolutePath().toLowerCase().indexOf(".jpg") != -1 || file.getAbsolutePath().toLowerCase().indexOf(".jpeg") != -1 )
                type = jpegType;
            else if( file.getAbsolutePath().toLowerCase().indexOf(".gif") != -1 )
                type = gifType;
            else
                throw new ServiceException("UploadFile : Not support file type");

            if (param != null)
                multipartBodyBuilder.addFormDataPart("param", param);

            // The part's file name is the full absolute path, not just the file's own name.
            multipartBodyBuilder.addFormDataPart("source", file.getAbsolutePath(), RequestBody.create(type, file));
        }

        body = multipartBodyBuilder.build();
        request = new Request.Builder().url(urlStr).post(body).build();

        response = client.newCall(request).execute().body().string();

        return response;
    }
}
