/*
 * Fetches a per-type resource XML listed in the app config, parses it into download entries and
 * grouped items, and downloads the listed images into that type's local directory. A caller picks
 * a type with startResourceDownloadTask. That call cancels any running task and starts a
 * DownloadTask on an AsyncTask. The task reads the URL table from the weakly held AppConfig,
 * fetches and parses the XML, fills that type's download list and the group and item maps, then
 * writes each file and finally saves the remote XML as photo.xml. Download lists and item maps are
 * kept per type on the outer object and reused by later starts, so entries are collected only
 * while a type's list is empty.
 */
package app.editor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import app.config.AppConfig;
import app.config.AppVersion;
import app.config.ItemInfo2;
import app.config.PageGroup;
import app.config.ResourceFile;
import app.download2.DownloadInfo;
import app.download2.FileData;
import app.model3.ResourceItem;
import app.network.ApiClient;
import app.belrarel.ResourceStorage;
import app.print.DateUtil;
import app.print.FileDownloader;
import app.print.StringUtils;
import app.xml.BelraRelParser;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

// 리소스 XML 을 받아 파싱하고, 리소스 종류별 파일들을 다운로드한다.
public class ResourceDownloader {
    /**
     * String names of the resource types; each is both a key in the config's resource URL map and
     * the value stored as a ResourceItem's type.
     */
    public static String RESOURCE_TYPE__ICONS = "icons";
    public static String RESOURCE_TYPE__MASKS = "masks";
    public static String RESOURCE_TYPE__LOGOS = "logos";
    public static String RESOURCE_TYPE__BACKGROUNDS = "backgrounds";
    public static String RESOURCE_TYPE__FONTS = "fonts";

    /**
     * The running task, if any; it is cancelled and replaced on every start call.
     */
    private DownloadTask task;
    /**
     * Last remote resource XML that a task parsed successfully.
     */
    private AppVersion config;
    /**
     * Base address taken from the background entry's cdate on each run and read through
     * getBackgroundResUrl; it stays empty until a task has seen that entry.
     */
    private String backgroundCdate = "";
    private String iconCdate = "";

    private Listener listener;
    private FileDownloader fileManager;
    private ApiClient httpClient;
    /**
     * Per-type download lists keyed by ResType, created in the constructor for all five types;
     * they persist across starts, which lets a finished list cut later runs short.
     */
    private HashMap downloadLists;
    private HashMap pendingMap;
    /**
     * Maps each ResType to its name string above.
     */
    private HashMap resTypeNames;
    /**
     * Per type, the items of each named subgroup; only subgroup entries are added here, never
     * root-level ones.
     */
    private HashMap<ResType, HashMap<String, ArrayList<ResourceItem>>> itemsByType;
    /**
     * Per type, subgroup names in XML order; the list is rebuilt each time items are collected for
     * that type.
     */
    private HashMap<ResType, ArrayList<String>> groupNamesByType;
    /**
     * Points at the downloadLists entry of the most recent start type, so changes made through
     * either field are seen by both.
     */
    private ArrayList downloadList; // 선택된 리소스.

    /**
     * Values stored in errorCode when a run stops early; no shown code resets errorCode, so a run
     * that sets none leaves the earlier value in place.
     */
    public static final int DOWNLOADSTATUS__CONNECTION_FAIL = -1;
    public static final int DOWNLOADSTATUS__XMLPARSING_ERROR = -2;
    public static final int DOWNLOADSTATUS__NOT_BELRAREL_FORMAT = -3; //not belrarel format
    public static final int DOWNLOADSTATUS__NO_CONFIGXML = -4; //config.xml file 없음
    public static final int DOWNLOADSTATUS__CONFIG_XML_VERSION_ERROR = -5; //config.xml 버전 오류
    public static final int DOWNLOADSTATUS__SDCARD_READ_ERROR = -6; //local sdcard read error
    private DateUtil dateComparer;

    /**
     * Set by the background task: connection fail when the request throws or yields nothing after
     * two tries, parsing error when the remote XML parses to null, and read error when the local
     * photo.xml cannot be read.
     */
    private int errorCode = 0;
    private BelraRelParser configParser;

    /**
     * Weak reference, so the config can be collected; a run then finds null and ends without work.
     */
    private WeakReference configXmlRef;
    /**
     * Type selected by the latest start call; getGroupNames, getItemList and the public addItem
     * all read it.
     */
    private ResType currentType;
    private ResourceStorage pathConfig;
    /**
     * Preferences file lastUpdateInfo, used only through loadLastUpdate and saveLastUpdate.
     */
    private SharedPreferences prefs;
    // true 이면 파일 다운로드 단계를 건너뛴다.
    private boolean downloadDisabled = true;

    /**
     * Every ResType gets an empty download list and item map here, so type lookups find a map for
     * all five types; groupNamesByType stays empty until items are collected.
     */
    public ResourceDownloader(Context base,AppConfig configXml) {
        this.fileManager      = new FileDownloader();
        this.httpClient       = new ApiClient();
        this.downloadLists    = new HashMap();
        this.pendingMap       = new HashMap();
        this.itemsByType      = new HashMap<ResType,HashMap<String,ArrayList<ResourceItem>>>();
        this.groupNamesByType = new HashMap<ResType,ArrayList<String>>();
        this.downloadList     = null;
        this.pathConfig = ResourceStorage.getInstance(base);
        this.configXmlRef    = new WeakReference(configXml);
        this.configParser     = new BelraRelParser();
        this.dateComparer     = new DateUtil();
        this.prefs            = base.getSharedPreferences("lastUpdateInfo", Context.MODE_PRIVATE);

        this.resTypeNames     =  new HashMap();
        this.resTypeNames.put(ResType.BACKGROUND, RESOURCE_TYPE__BACKGROUNDS);
        this.resTypeNames.put(ResType.ICONS, RESOURCE_TYPE__ICONS);
        this.resTypeNames.put(ResType.MASKS, RESOURCE_TYPE__MASKS);
        this.resTypeNames.put(ResType.FONTS, RESOURCE_TYPE__FONTS);
        this.resTypeNames.put(ResType.LOGOS, RESOURCE_TYPE__LOGOS);

        ResType[] types = { ResType.BACKGROUND, ResType.ICONS, ResType.MASKS, ResType.FONTS, ResType.LOGOS };
        for (ResType t : types) {
            this.downloadLists.put(t, new ArrayList());
            this.itemsByType.put(t, new HashMap<String,ArrayList<ResourceItem>>());
        }

    }

    /**
     * Adds to the current type; before any start call the type is null, and the item goes under a
     * null key.
     */
    public void addItem(String groupName, ResourceItem item) {
        addItem(this.currentType, groupName, item);
    }

    /**
     * Creates the type map and the group list on first use; duplicates are kept, so the same item
     * added twice appears twice.
     */
    private void addItem(ResType type, String groupName, ResourceItem item) {
        if (!this.itemsByType.containsKey(type)) {
            this.itemsByType.put(type, new HashMap<String,ArrayList<ResourceItem>>());
        }
        HashMap<String, ArrayList<ResourceItem>> groups = this.itemsByType.get(type);
        if (!groups.containsKey(groupName)) {
            groups.put(groupName, new ArrayList<ResourceItem>());
        }
        groups.get(groupName).add(item);
    }

    /**
     * False before any start and while the current type's list is still empty.
     */
    public boolean existDownloadLists() {
        return this.downloadList != null && this.downloadList.size() > 0;
    }

    public String getBackgroundResUrl() {
        return backgroundCdate;
    }

    /**
     * Null once the config has been collected.
     */
    public AppConfig getConfigXMLObj() {
        return this.configXmlRef != null ? (AppConfig) this.configXmlRef.get() : null;
    }

    /**
     * Returns the stored list itself rather than a copy; a type that was never collected yields a
     * new empty list.
     */
    public ArrayList<String> getGroupNames() {
        ArrayList<String> names = this.groupNamesByType.get(this.currentType);
        return names == null ? new ArrayList<String>(0) : names;
    }

    /**
     * The first item of a group stands in as its thumbnail; returns null for an empty or unknown
     * group.
     */
    public ResourceItem getGroupThumbnail(String groupName) {
        ArrayList<ResourceItem> items = this.getItemList(groupName);
        if (items != null && items.size() > 0) {
            return items.get(0);
        }
        return null;
    }
    /**
     * Joins the first item's directory and file name, e.g. "/sd/icons" and "a.png" give
     * "/sd/icons/a.png"; returns an empty string when the group has no items.
     */
    public String getGroupThumnailPath(String groupName) {
        ArrayList<ResourceItem> items = this.getItemList(groupName);
        if (items != null && items.size() > 0) {
            return items.get(0).getLocalPath() + '/' + items.get(0).getFileName();
        }
        return "";
    }

    public String getIconResUrl() {
        return iconCdate;
    }

    /**
     * Null when no type is set yet or when the group is unknown in the current type.
     */
    public ArrayList<ResourceItem> getItemList(String group) {
        return this.itemsByType.containsKey(this.currentType) ? (ArrayList) ((HashMap) this.itemsByType.get(this.currentType)).get(group) : null;
    }

    public boolean isDownloadCompleted() {
        return isDownloadCompleted(this.downloadList);
    }

    /**
     * True only when the list is non-empty and every entry is flagged downloaded; an empty or null
     * list counts as not complete, so a run with nothing collected goes on to fetch the XML.
     */
    private boolean isDownloadCompleted(ArrayList list) {
        if (list != null && list.size() > 0) {
            Iterator it = list.iterator();
            while(it.hasNext()) {
                DownloadInfo info = (DownloadInfo) it.next();
                if (!info.isDownloaded()) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns null when the key was never saved.
     */
    public String loadLastUpdate(String key) {
        this.prefs.getAll();
        return prefs.getString(key, null);
    }

    /**
     * apply() writes to disk asynchronously, but the in-memory value is visible to loadLastUpdate
     * at once.
     */
    public void saveLastUpdate(String key, String val) {
        this.prefs.edit().putString(key, val).apply();
    }

    /**
     * Switches the current type and list, then replaces any running task; the new task captures
     * type and list when it is built, so later starts do not alter it.
     */
    public void startResourceDownloadTask(ResType type, Listener homeActivity) {
        this.currentType = type;
        this.downloadList = (ArrayList) this.downloadLists.get(type);
        this.listener = homeActivity;
        // currentType and downloadList are switched before the old task is cancelled. A task that
        // is still running keeps the type and list it captured when it was created.
        this.stopResourceDownloadTask();
        this.task = new DownloadTask();
        this.task.execute(new Void[0]);
    }

    /**
     * cancel(true) interrupts the worker, and the download loops check isCancelled between files;
     * a cancelled AsyncTask calls onCancelled instead of onPostExecute, so the listener gets no
     * completion.
     */
    public void stopResourceDownloadTask() {
        if (this.task != null) {
            this.task.cancel(true);
            this.task = null;
        }

    }

    /**
     * Called on the UI thread from onProgressUpdate; the listener gets the entry first, then the
     * count of finished files and the total.
     */
    public void updateUi(DownloadInfo task, int progress, int contentLength) {
        this.listener.onTaskUpdate(task);
        this.listener.onTaskUpdate(progress, contentLength);
    }

    /**
     * onTaskStart comes from onPreExecute, updates come from onProgressUpdate, and completion
     * comes from onPostExecute; a cancelled task never sends completion.
     */
    public interface Listener {
        void onTaskComplete(ResourceDownloader downloader);

        void onTaskStart();

        void onTaskUpdate(int progress, int total);

        void onTaskUpdate(DownloadInfo info);
    }

    /**
     * Each value has a name in resTypeNames; FONTS has no directory in directoryFor, so its
     * entries are never collected.
     */
    public static enum ResType {
        BACKGROUND,
        ICONS,
        MASKS,
        LOGOS,
        FONTS;

        private ResType() {
        }
    }

    /**
     * Raw AsyncTask: doInBackground runs runDownload on a worker thread, and the progress and
     * post-execute hooks forward to the outer listener.
     */
    class DownloadTask extends AsyncTask {
        // The type and list of the start call that created this task.
        private final ResType currentType = ResourceDownloader.this.currentType;
        private final ArrayList downloadList = ResourceDownloader.this.downloadList;

        DownloadTask() {
        }

        /**
         * Turns parsed XML into download entries and, for subgroups, into ResourceItems.
         * Root-level items only become download entries, while subgroup items also go into
         * itemsByType under their group name. An entry needs a .jpg or .png value and a local
         * directory for the type; otherwise it is skipped.
         */
        private void collectItems(ResType resType, AppVersion data, String url) {
            if (data != null) {
                ArrayList<ItemInfo2> rootItems = data.getGroup().getItems();
                if (rootItems.size() > 0) {
                    Iterator it = rootItems.iterator();

                    while(it.hasNext()) {
                        ItemInfo2 item = (ItemInfo2) it.next();
                        DownloadInfo config0 = new DownloadInfo();
                        // Root entries take the document title, while subgroup entries take the
                        // item name.
                        String title = data.getTitle();
                        String value = item.getValue();
                        String localPath = this.directoryFor(resType);
                        if (!this.isImageFile(value) || localPath == null) {
                            continue;
                        }

                        // url is the cdate base; for example, "base" and "a.png" give
                        // "base/a.png".
                        String itemUrl = url + "/" + value;
                        config0.setTitle(title);
                        config0.setUrl(itemUrl);
                        config0.setLocalPath(localPath);
                        config0.setLastUpdate(item.getLastUpdate());
                        config0.setFileName(value);
                        downloadList.add(config0);
                    }
                }

                // Resets the group names for this type on each collection, so names from an
                // earlier XML are dropped.
                groupNamesByType.put(resType, new ArrayList<String>());
                ArrayList<PageGroup> groups = data.getGroup().getSubGroups();
                ArrayList<ItemInfo2> subItems;
                if (groups.size() > 0) {
                    Iterator groupIt = groups.iterator();

                    groupLoop:
                    while(groupIt.hasNext()) {
                        PageGroup group = (PageGroup) groupIt.next();
                        // Groups without a name are skipped entirely, items included; a named
                        // group is listed even if none of its items qualify.
                        if (group.getName() != null) {
                            ((ArrayList) groupNamesByType.get(resType)).add(group.getName());
                            subItems = group.getItems();
                            if (subItems.size() > 0) {
                                Iterator itemIt = subItems.iterator();

                                // These inner loops end only through continue groupLoop, once this
                                // group's items run out.
                                while(true) {
                                    while(true) {
                                        if (!itemIt.hasNext()) {
                                            continue groupLoop;
                                        }

                                        ItemInfo2 item = (ItemInfo2) itemIt.next();
                                        DownloadInfo config1 = new DownloadInfo();
                                        String title = item.getName();
                                        // Subgroup values are trimmed before the extension check;
                                        // root values are not.
                                        String value = StringUtils.removeSpaceFirstAndEnd(item.getValue());
                                        String localPath = this.directoryFor(resType);
                                        if (this.isImageFile(value) && localPath != null) {
                                            String itemUrl = url + "/" + value;
                                            config1.setTitle(title);
                                            config1.setUrl(itemUrl);
                                            config1.setLocalPath(localPath);
                                            config1.setLastUpdate(item.getLastUpdate());
                                            config1.setFileName(value);
                                            downloadList.add(config1);
                                            String groupName = group.getName();
                                            groupName = groupName != null ? groupName : "";
                                            String id = item.getId();
                                            ResourceItem resourceItem = new ResourceItem();
                                            resourceItem.setGroupName(groupName);
                                            // currentType here is the task's captured type, the
                                            // same value runDownload passes in as resType.
                                            resourceItem.setResType((String)resTypeNames.get(currentType));
                                            resourceItem.setLocalPath(localPath);
                                            resourceItem.setFileName(value);
                                            // The file name doubles as the item id; the XML id is
                                            // kept separately through setId.
                                            resourceItem.setItemId(value);
                                            resourceItem.setResName(item.getName());
                                            resourceItem.setId(id);
                                            resourceItem.setSrcUrl(itemUrl);
                                            resourceItem.setLastUpdate(item.getLastUpdate());
                                            ResourceDownloader.this.addItem(currentType, groupName, resourceItem);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            }
        }

        /**
         * There is no branch for FONTS, so that type gets null and its entries are skipped.
         */
        private String directoryFor(ResType resType) {
            String localPath = null;
            if (resType == ResType.ICONS) {
                localPath = pathConfig.getAbsolute_dir_icons();
            } else if (resType == ResType.MASKS) {
                localPath = pathConfig.getAbsolute_dir_masks();
            } else if (resType == ResType.LOGOS) {
                localPath = pathConfig.getAbsolute_dir_logos();
            } else if (resType == ResType.BACKGROUND) {
                localPath = pathConfig.getAbsolute_dir_backgrounds();
            }

            return localPath;
        }

        /**
         * The check ignores case: "A.PNG" passes, while "a.gif" and null fail.
         */
        private boolean isImageFile(String value) {
            if (value != null) {
                String lc = value.toLowerCase();
                if (lc.endsWith(".jpg") || lc.endsWith(".png")) {
                    return true;
                }
            }

            return false;
        }

        /**
         * First picks this type's entry from the config's URL table, then fetches and parses its
         * XML and compares its last update with the saved photo.xml. It collects entries if the
         * list is empty, then downloads the files and saves the XML. It returns early with nothing
         * done when the config is gone or the list is already fully downloaded.
         */
        protected Void runDownload(Void... params) {
            AppConfig configXmlObj = getConfigXMLObj();
            if (configXmlObj == null || isDownloadCompleted(downloadList)) {
                return null;
            }
            ResourceFile bgFile = null;
            ResourceFile iconFile = null;
            ResourceFile maskFile = null;
            ResourceFile logoFile = null;
            ResourceFile fontFile = null;
            ArrayList<FileData> tempXMLHolder = new ArrayList<FileData>();
            // Keys are the type names above; a missing key leaves that file null.
            HashMap resources = configXmlObj.getResource().getUrls();
            if (resources.containsKey(ResourceDownloader.RESOURCE_TYPE__BACKGROUNDS)) {
                bgFile = (ResourceFile) resources.get(ResourceDownloader.RESOURCE_TYPE__BACKGROUNDS);
            }
            if (resources.containsKey(ResourceDownloader.RESOURCE_TYPE__ICONS)) {
                iconFile = (ResourceFile) resources.get(ResourceDownloader.RESOURCE_TYPE__ICONS);
            }
            if (resources.containsKey(ResourceDownloader.RESOURCE_TYPE__MASKS)) {
                maskFile = (ResourceFile) resources.get(ResourceDownloader.RESOURCE_TYPE__MASKS);
            }
            if (resources.containsKey(ResourceDownloader.RESOURCE_TYPE__LOGOS)) {
                logoFile = (ResourceFile) resources.get(ResourceDownloader.RESOURCE_TYPE__LOGOS);
            }
            if (resources.containsKey(ResourceDownloader.RESOURCE_TYPE__FONTS)) {
                fontFile = (ResourceFile) resources.get(ResourceDownloader.RESOURCE_TYPE__FONTS);
            }


            // Both cdates are refreshed on every run, whichever type is being fetched.
            if (bgFile != null) {
                backgroundCdate = bgFile.getCdate();
            }

            if (iconFile != null) {
                iconCdate = iconFile.getCdate();
            }

            // 1 means overwrite existing files; any other value from compareDate downloads without
            // overwriting.
            int isNewer = 1;

            ResourceFile resourceFile = null;
            // Selects the entry for the captured type; a type with no entry leaves resourceFile
            // null, and the run skips straight to the download step with the list as it stands.
            if (currentType != ResType.BACKGROUND) {
                if (currentType == ResType.ICONS) {
                    resourceFile = iconFile;
                } else if (currentType == ResType.MASKS) {
                    resourceFile = maskFile;
                }else if (currentType == ResType.LOGOS) {
                    resourceFile = logoFile;
                }
                else{
                    if (currentType != ResType.FONTS) {
                        return null;
                    }

                    resourceFile = fontFile;
                }
            } else {
                resourceFile = bgFile;
            }
            String url = null;// 다운로드 host 지정해 주기위해 Url;
            String xmlString = null;
            if (resourceFile != null) {
                // An entry without an xml address ends the run.
                if(resourceFile.getXml()==null) return null;
                url = resourceFile.getXml().trim();
                int ii = 0; // 요청시도회수.
                // An address that has no "http" in it, in any case, is treated as relative and
                // prefixed with the cdate, e.g. cdate "base/" and "icons.xml" give
                // "base/icons.xml".
                if (url.toLowerCase().indexOf("http") < 0) {
                    url = resourceFile.getCdate().trim() + url;
                }
                String localPath = null;
                String fileName = null;

                // Makes up to two attempts, stopping early on a non-null reply or on cancellation;
                // an IOException ends the run at once instead of retrying. A one-second sleep
                // follows each attempt, including a successful one.
                while (xmlString == null && !this.isCancelled() && ii < 2) {
                    try {
                        xmlString = httpClient.get(url);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        errorCode = DOWNLOADSTATUS__CONNECTION_FAIL;
                        return null;
                    }

                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    ii++;
                }

                // Still null after both attempts, or because cancellation stopped the loop before
                // any attempt.
                if (xmlString == null) {
                    errorCode = DOWNLOADSTATUS__CONNECTION_FAIL;
                    return null;
                }
                AppVersion data = configParser.parse(xmlString);
                if (data == null) {
                    errorCode = DOWNLOADSTATUS__XMLPARSING_ERROR;
                    return null;
                }
                // Kept on the outer object even if later steps stop the run.
                config = data;

                // Chooses where the remote XML will be saved; fonts have no branch, so they get no
                // photo.xml and no collected items.
                if (resourceFile.getId().equalsIgnoreCase(ResourceDownloader.RESOURCE_TYPE__BACKGROUNDS)) {
                    localPath = pathConfig.getAbsolute_dir_backgrounds();
                    fileName = "photo.xml";
                } else if (resourceFile.getId().equalsIgnoreCase(ResourceDownloader.RESOURCE_TYPE__ICONS)) {
                    localPath = pathConfig.getAbsolute_dir_icons();
                    fileName = "photo.xml";
                } else if (resourceFile.getId().equalsIgnoreCase(ResourceDownloader.RESOURCE_TYPE__MASKS)) {
                    localPath = pathConfig.getAbsolute_dir_masks();
                    fileName = "photo.xml";
                }
                else if (resourceFile.getId().equalsIgnoreCase(ResourceDownloader.RESOURCE_TYPE__LOGOS)) {
                    localPath = pathConfig.getAbsolute_dir_logos();
                    fileName = "photo.xml";
                }

                // Overwrite is chosen whenever there is no saved photo.xml, it is empty, it does
                // not parse, or either side lacks a last-update value; only when both dates are
                // present does compareDate decide.
                if (localPath == null || fileName == null) {
                    isNewer = 1;
                } else if ((new File(localPath + "/" + fileName)).exists()) {
                    String localXmlString = null;
                    try {
                        localXmlString = fileManager.read(localPath, fileName);
                    } catch (IOException e) {
                        e.printStackTrace();
                        errorCode =DOWNLOADSTATUS__SDCARD_READ_ERROR ;
                        return null;
                    }
                    if (localXmlString == null || localXmlString.length() <= 0) {
                        isNewer = 1;
                    } else {
                        AppVersion localData = configParser.parse(localXmlString);
                        String local = localData == null ? null : localData.getLastUpdate();
                        isNewer = local == null || data.getLastUpdate() == null ? 1 : dateComparer.compareDate(data.getLastUpdate(), local);
                    }
                } else {
                    isNewer = 1;
                }

                // The fetched XML is held until all files are down and then written as photo.xml;
                // collection happens only while the list is empty, so a list kept from an earlier
                // start is reused as it is.
                if (localPath != null && fileName != null) {
                    FileData tempXMLVar = new FileData();
                    tempXMLVar.setWritePath(localPath);
                    tempXMLVar.setFileNme(fileName);
                    tempXMLVar.setData(xmlString);
                    tempXMLHolder.add(tempXMLVar);
                    if (downloadList.size() == 0) {
                        this.collectItems(currentType, data, resourceFile.getCdate());
                    }
                }
            }
            // The first run only parses the remote XML and collects the items; later runs fetch
            // the images and write photo.xml.
            if(downloadDisabled) {
                // The flag belongs to the outer object, so only the first run of any type is cut
                // short here; the listener still gets completion for that run.
                downloadDisabled = false;
                return null;
            }
            // size is fixed before the loop, and color counts finished entries, including ones
            // already flagged downloaded, for the progress text and callback.
            int size = downloadList.size();
            int color = 0;
            Log.d("dev","isCancel :" + isCancelled());

            // An IOException on one file leaves it unflagged and moves on, so the list stays
            // incomplete and photo.xml is not written; a malformed URL stops the whole loop.
            for (Object o : downloadList) {
                DownloadInfo downloadTask = (DownloadInfo) o;
                if (isCancelled()) return null;
                URL dUrl;
                try {
                    dUrl = new URL(downloadTask.getUrl());
                    try {
                        if (!downloadTask.isDownloaded()) //잇으면 다운로드 받지 않음.
                            if (isNewer == 1) { //해당 파일을 받습니다.
                                fileManager.write(dUrl, downloadTask.getLocalPath(), downloadTask.getFileName());
                            } else {
                                fileManager.writeNotOverWrite(dUrl, downloadTask.getLocalPath(), downloadTask.getFileName());
                            }
                        // Reached only if the write did not throw; entries already flagged are
                        // counted again without a new write.
                        downloadTask.setIsDownload(true);
                        ++color;
                        this.publishProgress("Resouce downloading..[" +  color + "/" + size + "]", downloadTask,color,size);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    break;
                }
            }

            // The saved XML is what the next run compares against, so it is written only after
            // every file has succeeded.
            if (isDownloadCompleted(downloadList) && tempXMLHolder.size() > 0) {
                Iterator it = tempXMLHolder.iterator();//xml 파일을 담고 있다.

                while(it.hasNext()) {
                    if (this.isCancelled()) {
                        return null;
                    }

                    FileData tempVal = (FileData)it.next();

                    try {
                        // Saved as UTF-8 bytes; a failed write is only logged.
                        fileManager.write(tempVal.getData().getBytes("UTF-8"), tempVal.getWritePath(), tempVal.getFileNme());
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The raw AsyncTask hands over Object[], and execute is called with a Void[], so the
            // cast holds.
            return runDownload((Void[])params);
        }


        protected void notifyComplete(Void result) {
            super.onPostExecute(result);
            // Hands the whole downloader back, so the listener can read groups and items through
            // its getters.
            listener.onTaskComplete(ResourceDownloader.this);
        }

        @Override
        protected void onPostExecute(Object result) {
            notifyComplete((Void)result);
        }

        @Override
        protected void onPreExecute() {
            // Runs before the worker starts, on the thread that called execute.
            listener.onTaskStart();
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
            // Values arrive in the order publishProgress sent them: text, entry, finished count
            // and total; the text is not passed on.
            String message  = (String)values[0];
            DownloadInfo task = (DownloadInfo)values[1];
            int progress = (Integer)values[2];
            int contentLength = (Integer)values[3];
            ResourceDownloader.this.updateUi(task,progress,contentLength);
        }
    }
}
