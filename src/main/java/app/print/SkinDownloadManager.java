/*
 * Collects thumbnails for the skins listed in the skin manifest, downloads them on a background
 * AsyncTask and groups the resulting items for a picker UI, both by skin set and by frame count.
 * One download list and one map from group id to items are kept per page section type.
 * startSkinDownloadTask selects the current type and its list, cancels any running task and starts
 * a new one. The task builds the list when needed, downloads pending entries through
 * FileDownloader, reports progress and completion to a SkinTaskListener, and calls sortGropList to
 * fill groupItemList and frameCountItemLists. Config, manifest and book editor are held weakly, so
 * their getters may return null.
 */
package app.print;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.book.BookEditor;
import app.book.CalendarBookController;
import app.config.AppConfig;
import app.config.Skin;
import app.config.SkinManifest;
import app.config.Template;
import app.download2.DownloadInfo;
import app.model3.ResourceItem;
import app.model3.SkinItem;
import app.belrarel.PageSectionType;
import app.belrarel.ResourceStorage;
import app.xml.BelraRelParser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class SkinDownloadManager {

	static public final int DOWNLOADSTATUS__SDCARD_READ_ERROR = -6;
	static public final int DOWNLOADSTATUS__CONNECTION_FAIL = -1;
	
	public enum FrameCountGroup {
		CURRENT_DESIGN,
		ONE_TWO,
		THREE_FOUR,
		FIVE_SIX,
		SEVEN_EIGHT,
		NINE_ALPHA
		
	};
	
	/**
	 * Resource type stored on each item and passed to getThumbnailFullURL when building thumbnail
	 * URLs.
	 */
	public String type = "skin";
	
	// 다운로드 리스트
	private ArrayList downloadList;
	
	// 다운로드 대기 수
	private int pendingCount = 0;
	
	// 스킨셋 리스트
	private HashMap skinDownloadLists;
	
	//  미사용 스킨셋 리스트
	private HashMap unusedSkinLists;
	
	// 다운로더
	private FileDownloader fileDownloader;
	
	// 스킨 타입 네임
	private HashMap skinTypeNames;
	
	/**
	 * Refreshed from the book editor by sortGropList and used to pick the CURRENT_DESIGN items.
	 */
	private String currentSkinsetId = null;
	
	/**
	 * Absolute theme directory from ResourceStorage. It is both the items' local path and the
	 * download target.
	 */
	private String  localDownloadPath;
	
	// 스킨 다운로더 Task
	private SkinDownloadTask downloadTask;
	
	// 콘피그파일 Weak Ref
	private WeakReference configXmlRef;
	
	// 스킨매니패스트 Weak Ref
	private WeakReference themeXmlRef;
	
	// 북 컨트롤 Weak Ref
	private WeakReference bookControlRef;
	
	// Skin 다운로드 타입 (커버/프롤로그/에필로그/페이지)
	private PageSectionType currentSkinType;
	
	private HashMap unusedSkinMap;
	
	// 현재 구동되고 있는 스킨 타입 아이템 리스트
	private HashMap skinItemsByType;
	
	/**
	 * Replaced on each start, so UI-thread callbacks from any task go to the listener set most
	 * recently.
	 */
	private SkinTaskListener taskListener;
	
	// 그루핑 유아이를 위한 그룹명 리스트
	
	private HashMap groupNameMapper;
	
	// 페이지 카운트 아이템 리스트
	
	private HashMap frameCountItemLists;
	
	/**
	 * Maps a display group name to its items, and is rebuilt by sortGropList.
	 */
	private HashMap groupItemList;
	
	private BelraRelParser downloadQueue;
	
	private ResourceStorage themeStorage;
	
	/**
	 * When set and the book editor is a CalendarBookController, only skins whose calDate equals it
	 * (ignoring case) are listed.
	 */
	private String skinCaldate = null;
	
	boolean existFrameCountList = false;
	
	/**
	 * currentSkinType stays null until startSkinDownloadTask sets it.
	 */
	public SkinDownloadManager(Context context, AppConfig configXmlObj, SkinManifest themeXmlObj, BookEditor bookControlObj){
		
		this.skinDownloadLists = new HashMap();
		
		this.unusedSkinLists = new HashMap();
		
		fileDownloader = new FileDownloader();
		
		this.unusedSkinMap = new HashMap();
		
		this.skinItemsByType = new HashMap();
		
		this.groupNameMapper = new HashMap();
		this.frameCountItemLists = new HashMap();
		this.groupItemList = new HashMap();
		
		this.themeStorage =  ResourceStorage.getInstance(context);
		
		downloadList = null;
		pendingCount = 0;
		
		skinTypeNames = new HashMap();
		currentSkinsetId = null;
		configXmlRef = new WeakReference(configXmlObj);
		
		downloadQueue = new BelraRelParser();

		
		themeXmlRef = new WeakReference(themeXmlObj);
		
		bookControlRef = new WeakReference(bookControlObj);
		
		PageSectionType[] types = new PageSectionType[4];
		types[0] = PageSectionType.COVER;
		skinTypeNames.put(types[0], "cover");
		types[1] = PageSectionType.PROLOG;
		skinTypeNames.put(types[1], "prolog");
		types[2] = PageSectionType.EPILOG;
		skinTypeNames.put(types[2], "epilog");
		types[3] = PageSectionType.PAGE;	// 구성페이지
		skinTypeNames.put(types[3], "page");
		
		// Gives each of the four types an empty download list and group map, so lookups by these
		// types never return null until clearTotalSkinItem runs.
		for(int i = 0; i < types.length; i++){
			PageSectionType type = types[i];
			// 스킨셋 타입별 다운로드 리스트 생성
			skinDownloadLists.put(type, new ArrayList());
			skinItemsByType.put(type, new HashMap());
		}
		
		this.localDownloadPath = this.themeStorage.getAbsolute_dir_themes();

	}
	
	/**
	 * Files the item under the current type and group id, creating the map and list on first use.
	 * Duplicates are not checked.
	 */
	public void addItem(String groupName, ResourceItem item){
		if(!skinItemsByType.containsKey(currentSkinType)){
			skinItemsByType.put(currentSkinType, new HashMap());
		}
		
		HashMap groups = (HashMap) skinItemsByType.get(currentSkinType);

		if (!groups.containsKey(groupName)) {
			groups.put(groupName, new ArrayList());
		}
		
		ArrayList groupItemList = (ArrayList) groups.get(groupName);
		groupItemList.add(item);
		
		
	}
	
	/**
	 * Any exception, such as clearing a type that has no list, is swallowed.
	 */
	public void clearSkinDownloadList(PageSectionType type){
		try{
			ArrayList list = (ArrayList) skinDownloadLists.get(type);
			list.clear();
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Drops every collected item and puts back one empty map per known type. Download lists are
	 * left as they are.
	 */
	public void clearTotalSkinItem(){
		skinItemsByType.clear();
		for(Object type : skinTypeNames.keySet()){
			skinItemsByType.put(type, new HashMap());
		}
	}
	
	public String currentSkinTypeToString(){
		String skinType = "";
		switch (this.currentSkinType) {
		case COVER:
			skinType ="cover";			
			break;
		case PROLOG:
			skinType = "prolog";
			break;
		case EPILOG:
			skinType = "epilog";
			break;
		// Every type other than cover, prolog and epilog is named "page".
		default:
			skinType = "page";
			break;
		}
		return skinType;
	}
	
	public boolean existDownloadLists(){
		if(this.downloadList != null && this.downloadList.size() > 0) return true;
		else return false;
	}
	
	
	public BookEditor getBookControl(){
		if(bookControlRef != null){
			return (BookEditor)bookControlRef.get();
		}
		return null;	
	}
	
	public AppConfig getConfigXMLObj(){
		if(configXmlRef != null){
			return (AppConfig)configXmlRef.get();
		}
		return null;		
	}
	
	public HashMap<FrameCountGroup, ArrayList<ResourceItem>> getFrameCountItemLists() {
		return this.frameCountItemLists;
	}
	
	public HashMap<String, String> getGroupIdMapper(){
		return this.groupNameMapper;
	}
	
	/**
	 * 그룹명과 아이템 리스트의 맵
	 */
	public HashMap<String, ArrayList<ResourceItem>> getGroupItemList(){
		return this.groupItemList;
	}
	
	public String getGroupName(String id){
		String name = (String) this.groupNameMapper.get(id);
		// Ids without a recorded name are returned as given.
		if(name == null) name = id;
		return name;
	}
	
	public ArrayList<String> getGroupNames(){
		ArrayList<String> list = new ArrayList<String>();
		if (skinItemsByType.containsKey(currentSkinType)) {
			HashMap groups = (HashMap) skinItemsByType.get(currentSkinType);
			Set<String> keySet = groups.keySet();
			for (String key : keySet) {
				list.add(key);
			}
		}
		return list;
	}
	
	public String getGroupThumnailPath(String key){
		ArrayList groupItemList = getItemList(key);
		if(groupItemList != null && groupItemList.size() > 0){
			// The thumbnail path of the group's first item, built as localPath + "/" + fileName;
			// "" is returned when the group is missing or empty.
			return ((ResourceItem)groupItemList.get(0)).getLocalPath() + "/" +((ResourceItem)groupItemList.get(0)).getFileName();
		}
		return "";
	}
	
	
	public ArrayList<ResourceItem> getItem(String key){
		ArrayList<ResourceItem> list = new ArrayList<ResourceItem>();
		// Unlike getItemList, this reads the current type's map without checking that it exists,
		// and it returns a copy rather than the stored list.
		HashMap groups = (HashMap) skinItemsByType.get(currentSkinType);
		
		// 해당 스킨셋에 해당하는 아이템만 가져오기
		if (groups.containsKey(key)) {
			ArrayList<ResourceItem> items = (ArrayList<ResourceItem>) groups.get(key);
			for (ResourceItem item : items) {
				list.add(item);
			}
		}
		
		return list;
	}
	
	public ArrayList<ResourceItem> getItemList(String key){
		if (skinItemsByType.containsKey(currentSkinType)) {
			HashMap groups = (HashMap) skinItemsByType.get(currentSkinType);
			// Returns the stored list itself, so changes reach the grouped data; it is null for an
			// unknown group.
			return (ArrayList)groups.get(key);
		}
		return null;
	}
	
	
	public String getLocalDownloadPath(){
		return this.localDownloadPath;
	}
	
	public SkinManifest getThemeXMLObj(){
		if(this.themeXmlRef != null)
			return (SkinManifest)this.themeXmlRef.get();
		return null;
	}
	
	
	public HashMap<String, ArrayList<ResourceItem>> getTotalSkinItem(PageSectionType type) {
		return (HashMap<String, ArrayList<ResourceItem>>) skinItemsByType.get(type);
	}
	
	public String getmSkinCaldate() {
		return skinCaldate;
	}
	
	public synchronized boolean isDownloadCompleted(){
		
		boolean ret = true;
		// A null or empty list counts as not completed. For example, a fresh list of size 0
		// returns false, so the task goes on to build it.
		if(downloadList != null && downloadList.size() > 0){
			Iterator it = downloadList.iterator();
			while(it.hasNext()){
				DownloadInfo item = (DownloadInfo) it.next();
				if(!item.isDownloaded()) {
					ret = false;
					break;
				}
			}
		}else{
			ret = false;
		}
		return ret;
	}
	
	public boolean isExistFrameCountList(){
		return this.existFrameCountList;
	}
	
	/**
	 * 스킨셋 내에 있는 스킨 다운로드 하기 위한 로직
	 */
	public synchronized void makeSkinSampleFileDownloadList(){
				
		AppConfig configXmlObj = getConfigXMLObj();
		
		// Building happens only with a config present, downloads incomplete, a manifest present
		// and an empty list. A later call on a partly downloaded list therefore adds no duplicate
		// entries.
		if (configXmlObj != null && !isDownloadCompleted()) {
			// All, 구성페이지, 표지, 에필로그, 날개페이지(프로롤그)
			SkinManifest themeXmlObj = getThemeXMLObj();

			if (themeXmlObj != null && !existDownloadLists()) {
				ArrayList<Template> skinset = themeXmlObj.getSkinset();

				if (skinset != null) {
					for (Template skinTagObj : skinset) {
						if(skinTagObj == null) continue;
						
						// 그룹 키 가져옴...
						String groupKey = skinTagObj.getId();
						// 그룹명
						String groupName = skinTagObj.getName();
						
						// The name is recorded for every skin set, even sets of other types,
						// before the id and type checks. A null id is stored here and then
						// skipped.
						groupNameMapper.put(groupKey, groupName);
						
						// With currentSkinType still null, skin sets of every type are included.
						if(groupKey == null) continue;
						
						// 현재 타입과 다른 스킨셋은 건너뜀
						if(currentSkinType != null && 
						 !skinTagObj.equalsType(currentSkinType)) continue;
						
						// 해당 타입에 수집되는 스킨셋 태그 배열
						ArrayList<Skin> skinArr = skinTagObj.getSkins();
						if (skinArr != null && skinArr.size() >= 0) {
							for (Skin skinObj : skinArr) {

								if (skinObj != null) {
									// 달력일 경우 달력 월, 년도에 맞게끔 추출
									if((getBookControl() instanceof CalendarBookController) &&  !TextUtils.isEmpty(skinCaldate)){
								        if(TextUtils.isEmpty(skinObj.getCalDate()) || !skinObj.getCalDate().equalsIgnoreCase(skinCaldate)){
								                continue;	
								        }
								 }

									// 스킨이름
									String skinName = skinObj.getSkinName();
									if(skinName == null) skinName = "";
									
									// 파일명
									String fileName = "";
									// A skin with no thumbnail gets "" as its file name.
									String thumbnail = skinObj.getThumbnail();
									if(thumbnail != null){
										fileName = UrlUtils.getFileName(thumbnail);	
									}
									
									// 칼린더 데이트
									String calDate = skinObj.getCalDate();
									
									// 아이디..
									String skinId = skinObj.getId();
									
									// The item and its DownloadInfo share localDownloadPath and
									// fileName, so the item's path points to where the downloader
									// writes the thumbnail.
									SkinItem item = new SkinItem();
									
									// 그룹명
									item.setGroupName(groupName);
									
									// 리소스 타입
									item.setResType(this.type);
									
									// 로컬패스 (스킨 로컬패스)
									item.setLocalPath(localDownloadPath);
									
									// 파일명은 썸네일 파일이므로 로컬 패스에 다운로드 됨
									item.setFileName(fileName);
									
									item.setResName(skinName);
									
									item.setCalDate(calDate);
									
									// 스킨 관련 태그
									item.setSkinTagObj(skinObj);
									
									// 스킨아이디
									item.setId(skinId);
									
									// 그룹아이디 (스킨 그룹아이디)
									item.setGroupId(groupKey);
									
									item.setSrcUrl(skinObj.getThumbnailFullURL(configXmlObj, type));
									
									// The item id is the file name taken from the skin's XML URL.
									item.setItemId(UrlUtils.getFileName(skinObj.getXml()));
									
									// 썸네일을 받을 아이템 리스트
									this.addItem(groupKey, item);

									// 다운로드정보
									String srcUrl = skinObj.getThumbnailFullURL(configXmlObj, type);
									DownloadInfo sample = new DownloadInfo();
									// 다운로드되는 로컬 패스
									sample.setLocalPath(localDownloadPath);
									// 다운로드되는 파일명
									sample.setFileName(fileName);
									// 다운로드타이틀
									sample.setTitle(skinObj.getSkinName());
									// 다운로드 URL 정보
									sample.setUrl(srcUrl);

									// 다운로더 쓰레드에 넘겨줄 다운로드 아이템 리스트
									this.downloadList.add(sample);
									
								}
							}
						}

					}
				}
			}
		}
	}
	
	public void setLocalDownloadPath(String path) {
		this.localDownloadPath = path;
	}

	public void setmSkinCaldate(String skinCaldate) {
		this.skinCaldate = skinCaldate;
	}

	/**
	 * UI에 쓰기 위한 정렬
	 */
	public synchronized void sortGropList(){
		
		// The rebuilt map replaces the previous grouping, and frameCountItemLists is overwritten
		// key by key below.
		groupItemList.clear();
		
		BookEditor control = this.getBookControl();
		
		if( control != null){
			// With the editor already collected, the previous skin set id is kept.
			this.currentSkinsetId = control.getCurrentPageSkinsetId();
		}
		
		
		ArrayList<ResourceItem> currentDesignList = null;
		
		// 1. 현재 스킨셋을 이용하고 있을 경우 그 스킨셋을 분류 하기 위함
		if(currentSkinsetId != null) {
			// 현재 스킨셋이 이용하고 있는 아이템 리스트
			currentDesignList = this.getItem(currentSkinsetId);
		}
		
		// 2. 1p~2p 
		ArrayList<ResourceItem> oneTwoList = sortItem(FrameCountGroup.ONE_TWO);
		// 2. 3p~4p 
		ArrayList<ResourceItem> threeFourList = sortItem(FrameCountGroup.THREE_FOUR);
		// 2. 5p~6p 
		ArrayList<ResourceItem> fiveSixList = sortItem(FrameCountGroup.FIVE_SIX);
		// 2. 7p~8p 
		ArrayList<ResourceItem> sevenEightList = sortItem(FrameCountGroup.SEVEN_EIGHT);
		// 2. 9p~알파
		ArrayList<ResourceItem> nineAlphaList = sortItem(FrameCountGroup.NINE_ALPHA);
		
		// CURRENT_DESIGN is replaced only when a skin set id is known; otherwise an entry from an
		// earlier call stays in the map.
		if(currentDesignList != null) this.frameCountItemLists.put(FrameCountGroup.CURRENT_DESIGN, currentDesignList);
		
		this.frameCountItemLists.put(FrameCountGroup.ONE_TWO, oneTwoList);
		this.frameCountItemLists.put(FrameCountGroup.THREE_FOUR, threeFourList);
		this.frameCountItemLists.put(FrameCountGroup.FIVE_SIX, fiveSixList);
		this.frameCountItemLists.put(FrameCountGroup.SEVEN_EIGHT, sevenEightList);
		this.frameCountItemLists.put(FrameCountGroup.NINE_ALPHA, nineAlphaList);
		Set<FrameCountGroup> frameSet = this.frameCountItemLists.keySet();
		Iterator<FrameCountGroup> frameIt = frameSet.iterator();
		
		// 프레임 카운트 리스트 존재 여부
		if(oneTwoList.size() > 0 || threeFourList.size() > 0 || fiveSixList.size() > 0
				|| sevenEightList.size() > 0 || nineAlphaList.size() > 0){
			// True when any of the five frame-count lists has items; CURRENT_DESIGN is not
			// counted.
			existFrameCountList = true;	
		}else{
			existFrameCountList = false;
		}
		
		// 3. 스킨 그루핑
		HashMap groups = (HashMap) this.skinItemsByType.get(currentSkinType);
		
		// Group ids with no recorded name are left out. Two ids sharing one name end with only the
		// later one's items, because put overwrites.
		Set<String> groupSet = groups.keySet();
		for(String key : groupSet){
			if(key != null && groupNameMapper.containsKey(key)){
				String groupName = (String)groupNameMapper.get(key);
				ArrayList<ResourceItem> itemList = (ArrayList) groups.get(key);
				this.groupItemList.put(groupName, itemList);
			}
			
		}
		
	}
	
	/**
	 * 프레임 수 범위에 따른 아이템 정렬
	 * @param frameGroup 프레임 수 그룹
	 */
	public ArrayList<ResourceItem> sortItem(FrameCountGroup frameGroup){
				
		int fromCount = -1;
		int toCount = -1;
	
		// For example, an item with 5 frames lands in FIVE_SIX, 12 frames in NINE_ALPHA, and 0
		// frames in none of the five ranges.
		if(frameGroup == FrameCountGroup.ONE_TWO) {
			fromCount = 1;
			toCount = 2;
		}else if(frameGroup == FrameCountGroup.THREE_FOUR){
			fromCount = 3;
			toCount = 4;
		}else if(frameGroup == FrameCountGroup.FIVE_SIX) {
			fromCount = 5;
			toCount = 6;
		}else if(frameGroup == FrameCountGroup.SEVEN_EIGHT) {
			fromCount = 7;
			toCount = 8;
		}else if(frameGroup == FrameCountGroup.NINE_ALPHA){
			fromCount = 9;
		}
		
		ArrayList<ResourceItem> resultList = new ArrayList<ResourceItem>();
		
		HashMap groups = (HashMap) this.skinItemsByType.get(currentSkinType);
		
		Set groupSet = groups.keySet();
		Iterator groupIt = groupSet.iterator();
		
		while(groupIt.hasNext()){
			ArrayList<ResourceItem> resList = (ArrayList<ResourceItem>) groups.get((String)groupIt.next());
			if(resList != null && resList.size() > 0){
				for(ResourceItem ri : resList){
					
					boolean isContain = false;
					// Every stored item must be a SkinItem, or this cast throws;
					// makeSkinSampleFileDownloadList adds only SkinItem objects.
					SkinItem item = (SkinItem) ri;
					if(item == null) continue;
					
					int offFrameCount = item.getFrameCount();
					if (frameGroup == FrameCountGroup.NINE_ALPHA) {
						if (offFrameCount >= fromCount) { // 9일경우
							isContain = true;
						}
					} else {
						if (offFrameCount >= fromCount && offFrameCount <= toCount) {
							isContain = true;
						}
					}
					if (isContain) {
						resultList.add(item);
					}
				}
			}
		}
		
		return resultList;
		
	}

	/**
	 * 파일 다운로드
	 */
	public synchronized void startSkinDownloadTask(PageSectionType pageType, SkinTaskListener taskListener,  boolean isSkinCheck) {

		// Must run on the main thread, as AsyncTask requires. The type and list are switched
		// before the previous task is cancelled, but never while a task is checking, building or
		// grouping them: those methods hold the same lock.
		currentSkinType = pageType;
		// 다운로드 리스트
		this.downloadList = (ArrayList) skinDownloadLists.get(pageType);
		
		this.taskListener = taskListener;
		
		// Cancelling after the switch means the old task keeps the list it captured at creation
		// while the new one works on the newly selected list.
		stopSkinDownloadTask();
		
		downloadTask = new SkinDownloadTask();
		// When true, the task builds and groups the list but downloads nothing.
		downloadTask.skinCheckRequired = isSkinCheck;
		downloadTask.execute();
	}
	
	public void stopSkinDownloadTask() {

		if (downloadTask != null) {
			// cancel(true) interrupts the worker thread, but the loop checks isCancelled only
			// before each file, and onPostExecute is not called for a cancelled task.
			downloadTask.cancel(true);
			downloadTask = null;
		}
	}
	
	public void updateUi(DownloadInfo item){
		// Runs on the UI thread, through onProgressUpdate.
		this.taskListener.onTaskUpdate(item);
	}
	
	class SkinDownloadTask extends AsyncTask<Void, Object, Void> {
		
		boolean skinCheckRequired = false;

		// The list this task was started for; a later switch gives the next task its own.
		private final ArrayList list = downloadList;
		
		@Override
		protected Void doInBackground(Void... params) {

			// The list is built only while downloads are incomplete. With skinCheckRequired set,
			// the task groups the items and returns without fetching any files.
			if( getConfigXMLObj() != null && !isDownloadCompleted()){
				makeSkinSampleFileDownloadList();
				
				// 스킨 카테고리 그루핑 처리
				if(skinCheckRequired){
					sortGropList();
					return null;
				}
			}
			// 미리 수집된 다운로드 리스트 쓰기
			if (list.size() > 0) {
				// The size is read once, so entries added during the loop wait for a later task.
				// sortGropList runs after the loop, whether or not the files succeed.
				int size = list.size();
				for (int i = 0; i < size; i++) {
					DownloadInfo item = (DownloadInfo) list.get(i);
				
					if(item == null) continue;

					if (this.isCancelled()) {
						return null;
					}
					
					if(item.isDownloaded()) continue;

					// Only status 0 publishes progress and marks the entry downloaded. Failed
					// entries stay unmarked, so the next task tries them again.
					int status = fileDownloader.fileDownload(item);
					// UI 처리
					if (status == 0) {
						this.publishProgress(item);
						item.setIsDownload(true);
					}
				}
				
				// 그루핑
				sortGropList();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// Called on the UI thread after doInBackground returns, including after the early
			// return on cancellation inside the loop, but not after cancel takes effect.
			taskListener.onTaskComplete(SkinDownloadManager.this);
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground starts.
			taskListener.onTaskStart();
		}

		@Override
		protected void onProgressUpdate(Object... progress) {
			super.onProgressUpdate(progress);

			// Only a DownloadInfo in the first position is forwarded; anything else is ignored.
			if (progress.length > 0) {
				Object targetObj = progress[0];

				if (targetObj instanceof DownloadInfo) {
					DownloadInfo downItem = (DownloadInfo) targetObj;
					updateUi(downItem);
				}
			}
		}
	}

	/**
	 * All three callbacks are made from the task's UI-thread methods.
	 */
	public static interface SkinTaskListener {

		/**
		 * 태스크 시작
		 */
		public void onTaskStart();
		
		/**
		 * 진행상황
		 */
		public void onTaskUpdate(DownloadInfo item);
		
		/**
		 * Receives the manager so the listener can read the grouped lists after the work ends.
		 */
		public void onTaskComplete(SkinDownloadManager controller);

	}
	
}
