/*
 * Runs start-up work for the whole app and serves as a shared store reached through getInstance.
 * onCreate records the instance, starts Firebase and the image loader, makes sure the database
 * exists and collects the numbered sticker drawables. Catalogues pass through a few helpers: put
 * commits a string to the preferences, list parses it with the shared Gson, and the calendar and
 * flip-book getters parse their JSON objects with org.json. Flip-book page templates are read from
 * XML assets by readXml, whose flat name/value rows attr and iattr search.
 */
package com.cyrinix.lguplusprint;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Xml;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.flipbook.item.AlbumCoverInfo;
import com.cyrinix.lguplusprint.flipbook.item.AlbumImageItem;
import com.cyrinix.lguplusprint.flipbook.item.AlbumSizeInfo;
import com.cyrinix.lguplusprint.flipbook.item.TemplateConfPageInfoItem;
import com.cyrinix.lguplusprint.flipbook.item.TemplateConfPageItem;
import com.cyrinix.lguplusprint.flipbook.item.ThemeInfo;
import com.cyrinix.lguplusprint.item.Event_Item;
import com.cyrinix.lguplusprint.phonecase.PhoneCaseInfo;
import com.cyrinix.lguplusprint.utils.DatabaseHelper;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The shop's Application and app-wide state: session key, the signed-in user's profile, and the
 * server catalogues (sizes, templates, stickers, calendars, frames, books). Catalogue setters take
 * the server's JSON array (or the Gson form the screens write back) and keep it in the "imory"
 * preferences, so it survives a restart; getters parse it again and hand out fresh objects.
 */
public class GlobalStat extends Application {
	/**
	 * Set in onCreate, so getInstance returns null until the Application has been created.
	 */
	private static GlobalStat sInstance;

	/**
	 * Process-wide static values that are never saved; each new process starts them again at these
	 * defaults.
	 */
	public static String firebaseToken = "";
	public static int COUPON_COUNT = 0;
	public static String COUPON_INFO = "";
	public static int CARTLIST_COUNT = 0;
	public static int NOTICE_COUNT = 0;
	public static PhoneCaseInfo mPhoneCaseInfoParam;

	public ArrayList<Event_Item> m_EventList = new ArrayList<Event_Item>();
	/**
	 * Drawable ids of sticker_1, sticker_2 and so on, filled in onCreate and empty before that.
	 */
	public int[] mSticker = new int[0];
	public SelectPhotoBookInfo selectPhotoInfo = new SelectPhotoBookInfo();
	/**
	 * JSON form of the selected photobook; null until setBunhalSelectBookInfo or
	 * getBunhalSelectBookInfo fills it.
	 */
	public String m_strBunhalSelectPhotoBookInfo;
	public String m_strSimpleBookSelectedInfo;

	/**
	 * Null means the key has not yet been read from the preferences; an empty string means none is
	 * stored.
	 */
	private String m_strSessionKey;
	/**
	 * Every profile field starts as an empty string, except the point balance, which starts as
	 * "0".
	 */
	private String m_strUsername = "", m_strUsernickname = "", m_strUsermobile = "", m_strUserpoint = "0",
			m_strUsermclassimg = "", m_strUserId = "", m_strUserjtype = "", m_strUsermclass = "", m_strUserzipcode = "",
			m_strUseraddr = "", m_strUseraddrdetail = "", m_strUserbirthday = "", m_strUserbirthgb = "", m_strUsersmsgb = "",
			m_strUseremailrecgb = "", m_strUseremail = "", m_strUserpwd = "";

	/**
	 * One Gson instance serves every catalogue read and the photobook save.
	 */
	private final Gson m_gson = new Gson();

	public static GlobalStat getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		// On a device FirebaseInitProvider (manifest) has already started Firebase from the string resources, and this
		// returns that app; Robolectric does not create the manifest's content providers, so this starts it there.
		FirebaseApp.initializeApp(this);
		// The image loader's disc cache at GlobalConst.UIL_CACHE has no size limit.
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.discCache(new UnlimitedDiscCache(new File(GlobalConst.UIL_CACHE))).build());
		// Opening and closing a writable database makes DatabaseHelper create or upgrade the
		// schema at start-up rather than on first use.
		new DatabaseHelper(this, GlobalConst.DATABASE_NAME, null, GlobalConst.DATABASE_VERSION).getWritableDatabase().close();
		ArrayList<Integer> stickers = new ArrayList<Integer>();
		// Probes sticker_1, sticker_2 and so on until getIdentifier returns 0. A gap ends the
		// scan, so with sticker_1, sticker_2 and sticker_4 present, only two ids are kept.
		for (int id; (id = getResources().getIdentifier("sticker_" + (stickers.size() + 1), "drawable", getPackageName())) != 0; )
			stickers.add(id);
		mSticker = new int[stickers.size()];
		for (int i = 0; i < mSticker.length; i++)
			mSticker[i] = stickers.get(i);
	}

	/**
	 * Looks the preferences up on each call; every read and write below goes through it.
	 */
	private SharedPreferences pref() {
		return getSharedPreferences(GlobalConst.PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	private boolean put(String key, String value) {
		// commit writes synchronously and returns whether the write reached storage.
		return pref().edit().putString(key, value).commit();
	}

	/**
	 * Parses the JSON stored under key as the given list type; T is unchecked, so the Type must
	 * match what the caller expects.
	 */
	private <T> ArrayList<T> list(String key, Type type) {
		String json = pref().getString(key, null);
		ArrayList<T> l = null;
		try {
			// A missing key skips parsing, and Gson gives null for a stored "null" literal; both
			// end up as an empty list below.
			if (json != null)
				l = m_gson.fromJson(json, type);
		} catch (Exception e) {
			// Malformed JSON is logged and also yields an empty list, never null.
			SMLog.e("GlobalStat", e);
		}
		return l == null ? new ArrayList<T>() : l;
	}

	// session and installation
	public String getSessionKey() {
		// Read from the preferences only once; after that the in-memory copy is returned, and
		// setSessionKey keeps that copy in step.
		if (m_strSessionKey == null)
			m_strSessionKey = pref().getString(GlobalConst.PREF_KEY_SESSIONKEY, "");
		return m_strSessionKey;
	}

	public void setSessionKey(String key) {
		m_strSessionKey = key;
		// The commit result is ignored here; memory holds the new key either way.
		put(GlobalConst.PREF_KEY_SESSIONKEY, key);
	}

	public String getInstallReferrer() {
		return pref().getString(GlobalConst.PREF_KEY_INSTALL_REFERRER, "");
	}

	// user profile, held in memory (UtilsMe keeps id, key and expiry in the preferences)
	public String getUsername() { return m_strUsername; }
	public void setUsername(String s) { m_strUsername = s; }
	public String getUsernickname() { return m_strUsernickname; }
	public void setUsernickname(String s) { m_strUsernickname = s; }
	public String getUsermobile() { return m_strUsermobile; }
	public void setUsermobile(String s) { m_strUsermobile = s; }
	public String getUserpoint() { return m_strUserpoint; }
	public void setUserpoint(String s) { m_strUserpoint = s; }
	public String getUsermclassimg() { return m_strUsermclassimg; }
	public void setUsermclassimg(String s) { m_strUsermclassimg = s; }
	public String getUserIdString() { return m_strUserId; }
	public void setUserId(String s) { m_strUserId = s; }
	public String getUserjtype() { return m_strUserjtype; }
	public void setUserjtype(String s) { m_strUserjtype = s; }
	public String getUsermclass() { return m_strUsermclass; }
	public void setUsermclass(String s) { m_strUsermclass = s; }
	public String getUserzipcode() { return m_strUserzipcode; }
	public void setUserzipcode(String s) { m_strUserzipcode = s; }
	public String getUseraddr() { return m_strUseraddr; }
	public void setUseraddr(String s) { m_strUseraddr = s; }
	public String getUseraddrdetail() { return m_strUseraddrdetail; }
	public void setUseraddrdetail(String s) { m_strUseraddrdetail = s; }
	public String getUserbirthday() { return m_strUserbirthday; }
	public void setUserbirthday(String s) { m_strUserbirthday = s; }
	public String getUserbirthgb() { return m_strUserbirthgb; }
	public void setUserbirthgb(String s) { m_strUserbirthgb = s; }
	public String getUsersmsgb() { return m_strUsersmsgb; }
	public void setUsersmsgb(String s) { m_strUsersmsgb = s; }
	public String getUseremailrecgb() { return m_strUseremailrecgb; }
	public void setUseremailrecgb(String s) { m_strUseremailrecgb = s; }
	public void setUseremail(String s) { m_strUseremail = s; }
	public void setUserpwd(String s) { m_strUserpwd = s; }

	// non-member orders
	public String getNonAccountName() { return pref().getString(GlobalConst.PREF_KEY_NONACCOUNT_NAME, ""); }
	public void setNonAccountName(String s) { put(GlobalConst.PREF_KEY_NONACCOUNT_NAME, s); }
	public String getNonAccountEmail() { return pref().getString(GlobalConst.PREF_KEY_NONACCOUNT_EMAIL, ""); }
	public void setNonAccountEmail(String s) { put(GlobalConst.PREF_KEY_NONACCOUNT_EMAIL, s); }

	// print sizes
	private static final Type PRINT_SIZES = new TypeToken<ArrayList<PrintSizeInfo>>() {}.getType();

	/**
	 * Catalogue setters store the text unchecked, so a bad value only shows up later as an empty
	 * list from the getter.
	 */
	public void setPrintSizeInfo(String json) { put(GlobalConst.PREF_KEY_PRINT_SIZEINFO, json); }
	/**
	 * All four size catalogues share the PrintSizeInfo list type.
	 */
	public ArrayList<PrintSizeInfo> getPrintSizeInfo() { return list(GlobalConst.PREF_KEY_PRINT_SIZEINFO, PRINT_SIZES); }
	public void setPrintPolaroidSizeInfo(String json) { put(GlobalConst.PREF_KEY_PRINT_POLAROID_SIZEINFO, json); }
	public ArrayList<PrintSizeInfo> getPrintPolaroidSizeInfo() { return list(GlobalConst.PREF_KEY_PRINT_POLAROID_SIZEINFO, PRINT_SIZES); }
	public void setPrintSqaureSizeInfo(String json) { put(GlobalConst.PREF_KEY_PRINT_SQUARE_SIZEINFO, json); }
	public ArrayList<PrintSizeInfo> getPrintSqaureSizeInfo() { return list(GlobalConst.PREF_KEY_PRINT_SQUARE_SIZEINFO, PRINT_SIZES); }
	public void setPrintCollageSizeInfo(String json) { put(GlobalConst.PREF_KEY_PRINT_COLLAGE_SIZEINFO, json); }
	public ArrayList<PrintSizeInfo> getPrintCollageSizeInfo() { return list(GlobalConst.PREF_KEY_PRINT_COLLAGE_SIZEINFO, PRINT_SIZES); }

	/**
	 * Returns the first entry that matches by name when sizeNm is given, or by sizeId otherwise;
	 * null when none matches.
	 */
	private static PrintSizeInfo findSize(ArrayList<PrintSizeInfo> l, int sizeId, String sizeNm) {
		for (PrintSizeInfo info : l)
			if (sizeNm == null ? info.m_nSizeId == sizeId : sizeNm.equals(info.m_strSizeNm))
				return info;
		return null;
	}

	public PrintSizeInfo getPrintSizeInfoBySizeId(int id) { return findSize(getPrintSizeInfo(), id, null); }
	public PrintSizeInfo getPrintPolaroidSizeInfoBySizeId(int id) { return findSize(getPrintPolaroidSizeInfo(), id, null); }
	public PrintSizeInfo getPrintSqaureSizeInfoBySizeId(int id) { return findSize(getPrintSqaureSizeInfo(), id, null); }
	/**
	 * The 0 id is ignored for a non-null name; a null name makes the search look for size id 0
	 * instead.
	 */
	public PrintSizeInfo getPrintCollageSizeInfoBySizeNm(String nm) { return findSize(getPrintCollageSizeInfo(), 0, nm); }

	// packs, stickers, calendars
	private static final Type PACKS = new TypeToken<ArrayList<PackInfo>>() {}.getType();

	/**
	 * Both polaroid template lists are PackInfo lists kept under separate keys.
	 */
	public void setPolaroidTemplates(String json) { put(GlobalConst.PREF_KEY_PRINT_POLAROID_TEMPLATE, json); }
	public List<PackInfo> getPolaroidTemplates() { return list(GlobalConst.PREF_KEY_PRINT_POLAROID_TEMPLATE, PACKS); }
	public void setGrayPolaroidTemplates(String json) { put(GlobalConst.PREF_KEY_PRINT_GRAY_POLAROID_TEMPLATE, json); }
	public List<PackInfo> getGrayPolaroidTemplates() { return list(GlobalConst.PREF_KEY_PRINT_GRAY_POLAROID_TEMPLATE, PACKS); }

	public void setStickerInfo(String json) { put(GlobalConst.PREF_KEY_STICKER_LIST, json); }
	/**
	 * Elements are StickerInfo, which adds an image count and positions to PackInfo's fields.
	 */
	public ArrayList<StickerInfo> getStickerInfo() { return list(GlobalConst.PREF_KEY_STICKER_LIST, new TypeToken<ArrayList<StickerInfo>>() {}.getType()); }

	public void setCalendarInfo(String json) { put(GlobalConst.PREF_KEY_CALENDAR_INFO, json); }
	public ArrayList<CalendarInfo> getCalendarInfo() { return list(GlobalConst.PREF_KEY_CALENDAR_INFO, new TypeToken<ArrayList<CalendarInfo>>() {}.getType()); }

	public CalendarInfo getCalendarInfoByCidx(int cidx) {
		// A linear scan over a freshly parsed list; the first cidx match wins, and the result is
		// null when none matches.
		for (CalendarInfo info : getCalendarInfo())
			if (info.cidx == cidx)
				return info;
		return null;
	}

	public void setCalendarCoverPosNew(String paramset) { put(GlobalConst.PREF_KEY_CALENDAR_COVERPOS_NEW, paramset); }

	/**
	 * Always returns an object. With no stored value, the "{}" default gives flags "N", empty
	 * image names, a zero cover rectangle and no months.
	 */
	public LandCalendarDataNew getLandCalendarDataNew() {
		LandCalendarDataNew data = new LandCalendarDataNew();
		try {
			JSONObject o = new JSONObject(pref().getString(GlobalConst.PREF_KEY_CALENDAR_COVERPOS_NEW, "{}"));
			data.cover_yn = o.optString("cover_yn", "N");
			data.coverImg = o.optString("cover", "");
			// Rect takes left, top, right and bottom, so corners csx=10, csy=20, cex=110, cey=220
			// give a 100x200 cover area.
			data.coverRect = new Rect(num(o, "csx"), num(o, "csy"), num(o, "cex"), num(o, "cey"));
			data.totalmonth_yn = o.optString("totalmonth_yn", "N");
			data.totalMonthImg = o.optString("totalmonth", "");
			data.memo_yn = o.optString("memo_yn", "N");
			data.memoImg = o.optString("memo", "");
			// A missing calendarinfo array leaves the month list empty.
			JSONArray arr = o.optJSONArray("calendarinfo");
			for (int i = 0; arr != null && i < arr.length(); i++) {
				// getJSONObject throws when an element is not an object, which ends the loop with
				// the months read so far.
				JSONObject m = arr.getJSONObject(i);
				LandCalendarInfoNew info = new LandCalendarInfoNew();
				info.midx = num(m, "midx");
				info.monthName = m.optString("monthnm", "");
				info.pageRect = new Rect(num(m, "sx"), num(m, "sy"), num(m, "ex"), num(m, "ey"));
				info.mImg = m.optString("img", "");
				data.mcInfoList.add(info);
			}
		} catch (Exception e) {
			// Errors are logged and the partly filled data is returned. A non-numeric csx, for
			// example, leaves cover_yn and coverImg set, coverRect at its empty default, and the
			// later fields null.
			SMLog.e("GlobalStat", e);
		}
		return data;
	}

	private static int num(JSONObject o, String key) {
		// optString also turns a JSON number into text, so 12, "12" and " 12 " all give 12, and a
		// blank value gives 0; text such as "1.5" throws NumberFormatException.
		String s = o.optString(key, "0").trim();
		return s.isEmpty() ? 0 : Integer.valueOf(s);
	}

	// phone cases
	public void setPhoneCaseMenuInfo(String json) { put(GlobalConst.PREF_KEY_PHONECASE_MENUINFO, json); }
	/**
	 * Returns the raw stored JSON for the caller to parse, or "" when none is stored.
	 */
	public String getPhoneCaseMenuStrInfo() { return pref().getString(GlobalConst.PREF_KEY_PHONECASE_MENUINFO, ""); }
	/**
	 * False until setCaseGuidShow stores otherwise.
	 */
	public boolean getCaseGuidShow() { return pref().getBoolean(GlobalConst.PREF_KEY_CASE_GUID, false); }
	public void setCaseGuidShow(boolean b) { pref().edit().putBoolean(GlobalConst.PREF_KEY_CASE_GUID, b).commit(); }

	// frames
	public void setFrameOptions(String json) { put(GlobalConst.PREF_KEY_FRAME_OPTIONS, json); }
	public ArrayList<FrameOptionInfo> getFrameOptions() { return list(GlobalConst.PREF_KEY_FRAME_OPTIONS, new TypeToken<ArrayList<FrameOptionInfo>>() {}.getType()); }
	public void setFrameSizeList(String json) { put(GlobalConst.PREF_KEY_FRAME_SIZEINFO, json); }
	public ArrayList<FrameSizeInfo> getFrameSizeList() { return list(GlobalConst.PREF_KEY_FRAME_SIZEINFO, new TypeToken<ArrayList<FrameSizeInfo>>() {}.getType()); }

	public TimeSaleInfo getTimeSaleByTidx(int tidx) {
		// Reads the list stored under PREF_KEY_TIME_SALE and returns the first entry with this
		// tidx, or null.
		ArrayList<TimeSaleInfo> l = list(GlobalConst.PREF_KEY_TIME_SALE, new TypeToken<ArrayList<TimeSaleInfo>>() {}.getType());
		for (TimeSaleInfo info : l)
			if (info.tidx == tidx)
				return info;
		return null;
	}

	// simple and design photobooks
	public void setSimpleBookInfo(String json) { put(GlobalConst.PREF_KEY_SIMPLE_BOOK_LIST, json); }
	public ArrayList<SimpleBookInfo> getSimpleBookInfo() { return list(GlobalConst.PREF_KEY_SIMPLE_BOOK_LIST, new TypeToken<ArrayList<SimpleBookInfo>>() {}.getType()); }

	public SimpleBookInfo getSimpleBookInfoByPidx(int pidx) {
		// The same first-match scan as the calendar lookup, keyed on pidx.
		for (SimpleBookInfo info : getSimpleBookInfo())
			if (info.pidx == pidx)
				return info;
		return null;
	}

	public void setDesignBookInfo(String json) { put(GlobalConst.PREF_KEY_DESIGN_BOOK_LIST, json); }
	public ArrayList<DesignBookInfo> getDesignBookInfo() { return list(GlobalConst.PREF_KEY_DESIGN_BOOK_LIST, new TypeToken<ArrayList<DesignBookInfo>>() {}.getType()); }

	public DesignBookInfo getDesignBookInfoByPidx(int pidx) {
		for (DesignBookInfo info : getDesignBookInfo())
			if (info.pidx == pidx)
				return info;
		return null;
	}

	// the photobook being edited and its template set
	public boolean setBunhalSelectBookInfo(SelectPhotoBookInfo info) {
		// The in-memory JSON is replaced before the write, so later gets see the new value even
		// when commit returns false.
		m_strBunhalSelectPhotoBookInfo = m_gson.toJson(info);
		return put(GlobalConst.PREF_KEY_BUNHAL_SELECT_PHOTOBOOK, m_strBunhalSelectPhotoBookInfo);
	}

	public SelectPhotoBookInfo getBunhalSelectBookInfo() {
		// Falls back to the preferences only while nothing is cached; after a save, the cached
		// string is used.
		if (m_strBunhalSelectPhotoBookInfo == null)
			m_strBunhalSelectPhotoBookInfo = pref().getString(GlobalConst.PREF_KEY_BUNHAL_SELECT_PHOTOBOOK, null);
		// Each call deserializes a new object, so edits to it stay local until passed back to
		// setBunhalSelectBookInfo; returns null when nothing was ever saved.
		return m_strBunhalSelectPhotoBookInfo == null ? null : m_gson.fromJson(m_strBunhalSelectPhotoBookInfo, SelectPhotoBookInfo.class);
	}

	public void setBunHalTemplateListInfo(String json) { put(GlobalConst.PREF_KEY_BUNHAL_TEMPLATELIST, json); }

	private ArrayList<BunhalPhotobookTemplate> getBunhalTemplates() {
		return list(GlobalConst.PREF_KEY_BUNHAL_TEMPLATELIST, new TypeToken<ArrayList<BunhalPhotobookTemplate>>() {}.getType());
	}

	public BunhalPhotobookTemplate getBunhalTemplateInfo(String type) {
		// Returns the first template whose type equals the argument, or null; the argument must
		// not be null.
		for (BunhalPhotobookTemplate t : getBunhalTemplates())
			if (type.equals(t.type))
				return t;
		return null;
	}

	public ArrayList<BunhalPhotobookTemplate> getBunhalTemplatePageList() {
		// Keeps only templates typed "page", in stored order.
		ArrayList<BunhalPhotobookTemplate> pages = new ArrayList<BunhalPhotobookTemplate>();
		for (BunhalPhotobookTemplate t : getBunhalTemplates())
			if ("page".equals(t.type))
				pages.add(t);
		return pages;
	}

	public BunhalPhotobookTemplate getBunhalTemplatePageInfo(int index) {
		// index counts page templates only, so 0 is the first "page" entry even when covers come
		// before it; an out-of-range index throws IndexOutOfBoundsException.
		return getBunhalTemplatePageList().get(index);
	}

	/**
	 * 0 and false are the defaults before any setter runs; the setters commit synchronously.
	 */
	public int getBunhalTemplatePageCount() { return pref().getInt(GlobalConst.PREF_KEY_BUNHAL_TEMPLATE_PAGE_COUNT, 0); }
	public void setBunhalTemplatePageCount(int n) { pref().edit().putInt(GlobalConst.PREF_KEY_BUNHAL_TEMPLATE_PAGE_COUNT, n).commit(); }
	public boolean getDesignTemplateHaveP_Epilog() { return pref().getBoolean(GlobalConst.PREF_KEY_BUNHAL_TEMPLATE_P_EPILOGUE_EXIST, false); }
	public void setDesignTemplateHaveP_Epilog(boolean b) { pref().edit().putBoolean(GlobalConst.PREF_KEY_BUNHAL_TEMPLATE_P_EPILOGUE_EXIST, b).commit(); }

	// flip book (FPBookInfo paramset: themeinfo, sizeinfo, coverinfo, maxpage, basicpage)
	public void setFlipBookThemeInfo(String paramset) { put(GlobalConst.PREF_KEY_FLIPBOOK_SIZEINFO, paramset); }

	/**
	 * Parses the stored paramset again on each call. A missing or malformed value becomes an empty
	 * object, so the getters below yield empty lists and 0.
	 */
	private JSONObject flipBook() {
		try {
			return new JSONObject(pref().getString(GlobalConst.PREF_KEY_FLIPBOOK_SIZEINFO, "{}"));
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	public ArrayList<ThemeInfo> getBookThemeList() {
		ArrayList<ThemeInfo> l = new ArrayList<ThemeInfo>();
		JSONArray arr = flipBook().optJSONArray("themeinfo");
		for (int i = 0; arr != null && i < arr.length(); i++) {
			JSONObject o = arr.optJSONObject(i);
			// optInt gives 0 for a missing idx, and the local image path is derived from idx by
			// UtilsMe.
			int idx = o.optInt("idx");
			l.add(new ThemeInfo(idx, o.optString("icon", ""), o.optString("img", ""), UtilsMe.getBookThemeImgLocalPath(idx)));
		}
		return l;
	}

	public ArrayList<AlbumSizeInfo> getBookSizeList() {
		JSONArray arr = flipBook().optJSONArray("sizeinfo");
		if (arr == null)
			return new ArrayList<AlbumSizeInfo>();
		// Gson maps the sizeinfo array straight onto AlbumSizeInfo fields.
		return m_gson.fromJson(arr.toString(), new TypeToken<ArrayList<AlbumSizeInfo>>() {}.getType());
	}

	public ArrayList<AlbumCoverInfo> getCoverSizeList() {
		ArrayList<AlbumCoverInfo> l = new ArrayList<AlbumCoverInfo>();
		JSONArray arr = flipBook().optJSONArray("coverinfo");
		// Each cover keeps only cidx (0 when absent) and img ("" when absent).
		for (int i = 0; arr != null && i < arr.length(); i++)
			l.add(new AlbumCoverInfo(arr.optJSONObject(i).optInt("cidx"), arr.optJSONObject(i).optString("img", "")));
		return l;
	}

	/**
	 * Both default to 0 when the key is absent.
	 */
	public int getBookMaxPage() { return flipBook().optInt("maxpage"); }
	public int getBookBasicPage() { return flipBook().optInt("basicpage"); }

	/*
	 * Flip-book page templates live in assets/flipbook: template_conf.xml holds
	 * <pageinfo id type sx sy ex ey width height contentSX contentEX/> (page geometry) and
	 * <page id type name templateCount/> (page kinds); cover_V_K.xml / page_V_K.xml hold the
	 * templates of kind K as <template><image id x y width height/>...</template>.
	 */
	private ArrayList<String[]> readXml(Context context, String file, String tag, int templateIndex) {
		// Each row holds one matching element's attributes as flat name/value pairs.
		ArrayList<String[]> rows = new ArrayList<String[]>();
		try {
			InputStream in = context.getAssets().open("flipbook/" + file);
			try {
				XmlPullParser p = Xml.newPullParser();
				p.setInput(in, "UTF-8");
				// Stays at -1 until the first template element, so a templateIndex of -1 selects
				// elements outside any template, as in template_conf.xml.
				int template = -1;
				for (int ev = p.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
					if (ev != XmlPullParser.START_TAG)
						continue;
					// Each template start moves the counter on, so index 0 means the first
					// template element in the file, and elements of later templates no longer
					// match.
					if (p.getName().equals("template"))
						template++;
					else if (p.getName().equals(tag) && template == templateIndex) {
						// Two slots per attribute: <image id="1" x="20"/> becomes
						// {"id","1","x","20"}.
						String[] row = new String[p.getAttributeCount() * 2];
						for (int i = 0; i < p.getAttributeCount(); i++) {
							row[i * 2] = p.getAttributeName(i);
							row[i * 2 + 1] = p.getAttributeValue(i);
						}
						rows.add(row);
					}
				}
			} finally {
				// Closed in finally so a parse error does not leave the asset stream open.
				in.close();
			}
		} catch (Exception e) {
			// A missing asset or bad XML is logged, and the rows gathered so far are returned.
			SMLog.e("GlobalStat", e);
		}
		return rows;
	}

	private static String attr(String[] row, String name) {
		// A linear search of the name slots; a missing name gives "".
		for (int i = 0; i < row.length; i += 2)
			if (row[i].equals(name))
				return row[i + 1];
		return "";
	}

	private static int iattr(String[] row, String name) {
		String s = attr(row, name);
		// Missing attributes read as 0; a value that is not an integer throws
		// NumberFormatException to the caller.
		return s.isEmpty() ? 0 : Integer.parseInt(s.trim());
	}

	public TemplateConfPageInfoItem getTemplateConfPageInfo(Context context, int id, String type) {
		// Returns the first pageinfo row that matches both id and type, or null.
		for (String[] row : readXml(context, "template_conf.xml", "pageinfo", -1)) {
			if (iattr(row, "id") != id || !type.equals(attr(row, "type")))
				continue;
			TemplateConfPageInfoItem item = new TemplateConfPageInfoItem();
			item.id = id;
			item.type = type;
			item.sx = iattr(row, "sx");
			item.sy = iattr(row, "sy");
			item.ex = iattr(row, "ex");
			item.ey = iattr(row, "ey");
			item.width = iattr(row, "width");
			item.height = iattr(row, "height");
			item.contentSX = iattr(row, "contentSX");
			item.contentEX = iattr(row, "contentEX");
			return item;
		}
		return null;
	}

	public ArrayList<TemplateConfPageItem> getTemplateConfPageListByType(Context context, String type) {
		ArrayList<TemplateConfPageItem> l = new ArrayList<TemplateConfPageItem>();
		// Returns all page rows of the type, in file order; an unknown type gives an empty list.
		for (String[] row : readXml(context, "template_conf.xml", "page", -1)) {
			if (!type.equals(attr(row, "type")))
				continue;
			TemplateConfPageItem item = new TemplateConfPageItem();
			item.id = iattr(row, "id");
			item.type = type;
			item.name = attr(row, "name");
			item.templateCount = iattr(row, "templateCount");
			l.add(item);
		}
		return l;
	}

	public String getAlbumCoverTemplateXmlName(int version, int kind) {
		// Version 2 and kind 3 give cover_2_3.xml.
		return String.format("cover_%d_%d.xml", version, kind);
	}

	public String getAlbumPageTemplateXmlName(int version, int kind) {
		return String.format("page_%d_%d.xml", version, kind);
	}

	public ArrayList<AlbumImageItem> getAlbumTemplateList(Context context, String xmlName, int index) {
		ArrayList<AlbumImageItem> l = new ArrayList<AlbumImageItem>();
		// index picks the template element, counting from 0 in file order.
		for (String[] row : readXml(context, xmlName, "image", index)) {
			AlbumImageItem item = new AlbumImageItem();
			item.setId(iattr(row, "id"));
			item.setX(iattr(row, "x"));
			item.setY(iattr(row, "y"));
			item.setWidth(iattr(row, "width"));
			item.setHeight(iattr(row, "height"));
			l.add(item);
		}
		return l;
	}

	// ----- data classes; field names are the server's JSON keys -----

	public static class PrintSizeInfo {
		/**
		 * SerializedName maps the server keys onto these m_ fields; the price arrives as a string
		 * and stays one.
		 */
		@SerializedName("sizeid") public int m_nSizeId;
		@SerializedName("sizenm") public String m_strSizeNm = "";
		@SerializedName("resolution") public String m_strResolution = "";
		@SerializedName("price") public String m_lPrice = "0";

		/** Inches of the size name, e.g. "3.5x5" gives {3.5, 5}; a new array each call. */
		public float[] getSizeAspects() {
			// Accepts x, X or * between two decimal numbers, so "3.5 X 5" gives {3.5, 5}; no match
			// returns null.
			Matcher m = Pattern.compile("([0-9.]+)\\s*[xX*]\\s*([0-9.]+)").matcher(m_strSizeNm);
			return m.find() ? new float[] { Float.parseFloat(m.group(1)), Float.parseFloat(m.group(2)) } : null;
		}

		/** How a w x h photo covers the recommended resolution: 0 good, 1 fair, 2 poor. */
		private int quality(int w, int h) {
			Matcher m = Pattern.compile("(\\d+)\\s*[xX*]\\s*(\\d+)").matcher(m_strResolution);
			// A recommended resolution that cannot be parsed counts as good.
			if (!m.find())
				return 0;
			int a = Integer.parseInt(m.group(1)), b = Integer.parseInt(m.group(2));
			// Compares the short side with the short side and the long with the long, so
			// orientation does not matter. A 1000x1500 photo against 1200x1800 gives 0.83, which
			// is fair.
			float r = Math.min((float) Math.min(w, h) / Math.min(a, b), (float) Math.max(w, h) / Math.max(a, b));
			return r >= 1f ? 0 : r >= 0.5f ? 1 : 2;
		}

		public String getQualityString(int w, int h) {
			// The labels sit in the order of quality's 0, 1 and 2.
			return new String[] { "화질 좋음", "화질 보통", "화질 나쁨" }[quality(w, h)];
		}

		public int getQualityColor(int w, int h) {
			// Green, orange and red, in the same order as the labels.
			return new int[] { Color.rgb(0x1e, 0x88, 0x3e), Color.rgb(0xf0, 0x8c, 0x00), Color.RED }[quality(w, h)];
		}

		@Override
		public String toString() {
			return String.format("{sizeid:%d, sizenm:%s, resolution:%s, price:%s}", m_nSizeId, m_strSizeNm, m_strResolution, m_lPrice);
		}
	}

	/**
	 * Saved whole with Gson by setBunhalSelectBookInfo, so these field names are the keys of the
	 * stored JSON.
	 */
	public static class SelectPhotoBookInfo {
		public long databaseId;
		public long mainId;
		public String skinPath;
		public String size;
		public int price;
		public int addPrice;
		public String code;
		public String albumName;
		public long albumId;
		public int width;
		public int height;
		public int minPage;
		public int maxPage;
		public int addPage;
		public int pIdx;
		public boolean glossary;
		public int category;
		public String cover;

		public String getSize() { return size; }
		public void setSize(String s) { size = s; }
		public int getPrice() { return price; }
		public void setPrice(int n) { price = n; }
		public int getAddPrice() { return addPrice; }
		public void setAddPrice(int n) { addPrice = n; }
		public String getCode() { return code; }
		public void setCode(String s) { code = s; }
		public String getAlbumName() { return albumName; }
		public void setAlbumName(String s) { albumName = s; }
		public long getAlbumId() { return albumId; }
		public void setAlbumId(long n) { albumId = n; }
		public int getWidth() { return width; }
		public void setWidth(int n) { width = n; }
		public int getHeight() { return height; }
		public void setHeight(int n) { height = n; }
		public int getMinPage() { return minPage; }
		public void setMinPage(int n) { minPage = n; }
		public int getMaxPage() { return maxPage; }
		public void setMaxPage(int n) { maxPage = n; }
		public int getAddPage() { return addPage; }
		public void setAddPage(int n) { addPage = n; }
		public int getPidx() { return pIdx; }
		public void setPidx(int n) { pIdx = n; }
		public boolean isGlossary() { return glossary; }
		public void setGlossary(boolean b) { glossary = b; }
		public int getCategory() { return category; }
		public void setCategory(int n) { category = n; }
		public String getCover() { return cover; }
		public void setCover(String s) { cover = s; }
	}

	public static class TemplatePagePosInfo {
		/**
		 * Start and end corners of a photo slot, as read from the template JSON.
		 */
		int imgnum, sx, sy, ex, ey;

		public int getImgNum() { return imgnum; }
		public int getX() { return sx; }
		public int getY() { return sy; }
		/**
		 * Width and height come from the corners; for example, sx 100 and ex 400 give a width of
		 * 300.
		 */
		public int getW() { return ex - sx; }
		public int getH() { return ey - sy; }
	}

	/**
	 * Type "page" marks the templates that the page list and the page index work on.
	 */
	public static class BunhalPhotobookTemplate {
		String type, code, img, imgback, imgPath, imgBackPath;
		int imgcnt;
		ArrayList<TemplatePagePosInfo> posinfo = new ArrayList<TemplatePagePosInfo>();

		public String getType() { return type; }
		public String getCode() { return code; }
		public String getImg() { return img; }
		public String getImgBack() { return imgback; }
		public String getImgPath() { return imgPath; }
		public String getImgBackPath() { return imgBackPath; }
		public int getImgCnt() { return imgcnt; }
		public ArrayList<TemplatePagePosInfo> getPagePosList() { return posinfo; }
	}

	/**
	 * Image fields shared by the polaroid templates and, through StickerInfo, by the sticker sets.
	 */
	public static class PackInfo {
		String lstimg, orgimg, thimg;

		public String getLstimg() { return lstimg; }
		public void setLstimg(String s) { lstimg = s; }
		public String getOrgimg() { return orgimg; }
		public void setOrgimg(String s) { orgimg = s; }
		public String getThimg() { return thimg; }
		public void setThimg(String s) { thimg = s; }
	}

	public static class ImagePosInfo {
		float x, y, w, h;

		public float getX() { return x; }
		public float getY() { return y; }
		public float getW() { return w; }
		public float getH() { return h; }
	}

	public static class StickerInfo extends PackInfo {
		int imgcnt;
		/**
		 * Gson fills this from the imgposinfo array; the initializer leaves an empty list when
		 * that key is absent.
		 */
		ArrayList<ImagePosInfo> imgposinfo = new ArrayList<ImagePosInfo>();

		public int getImgcnt() { return imgcnt; }
		public ArrayList<ImagePosInfo> getImgposinfo() { return imgposinfo; }
	}

	public static class CalendarInfo {
		String listimg, calnm;
		int cidx, totalcnt, calyear, calmonth;
		/**
		 * selected is serialized by Gson along with the catalogue fields.
		 */
		boolean selected;

		public String getListimg() { return listimg; }
		public void setListimg(String s) { listimg = s; }
		public String getCalnm() { return calnm; }
		public int getCidx() { return cidx; }
		public int getTotalcnt() { return totalcnt; }
		public int getCalyear() { return calyear; }
		public int getCalmonth() { return calmonth; }
		public boolean isSelected() { return selected; }
		public void setSelected(boolean b) { selected = b; }
	}

	public static class LandCalendarInfoNew {
		int midx;
		public String monthName;
		/**
		 * Filled by getLandCalendarDataNew from the month's sx, sy, ex and ey values.
		 */
		Rect pageRect;
		String mImg;

		public int getMidx() { return midx; }
		public String getMonthName() { return monthName; }
		public Rect getPageRect() { return pageRect; }
		public String getmImg() { return mImg; }
	}

	public static class LandCalendarDataNew {
		String cover_yn, coverImg, totalmonth_yn, totalMonthImg, memo_yn, memoImg;
		/**
		 * Initialized so getCoverRect and getMcInfoList are non-null even when parsing fails
		 * early.
		 */
		Rect coverRect = new Rect();
		ArrayList<LandCalendarInfoNew> mcInfoList = new ArrayList<LandCalendarInfoNew>();

		public String getCover_yn() { return cover_yn; }
		public String getCoverImg() { return coverImg; }
		public Rect getCoverRect() { return coverRect; }
		public String getTotalmonth_yn() { return totalmonth_yn; }
		public String getTotalMonthImg() { return totalMonthImg; }
		public String getMemo_yn() { return memo_yn; }
		public String getMemoImg() { return memoImg; }
		public ArrayList<LandCalendarInfoNew> getMcInfoList() { return mcInfoList; }
	}

	public static class FrameOptionInfo {
		/**
		 * Positions and sizes are kept as the strings the JSON holds.
		 */
		String opt, optimg, optimg1, cutyn, left, top, width, height, left1, top1, width1, height1;
		int optprice;

		public String getOpt() { return opt; }
		public int getOptprice() { return optprice; }
		public String getOptimg() { return optimg; }
		public String getOptimg1() { return optimg1; }
		public String getCutyn() { return cutyn; }
		public String getLeft() { return left; }
		public String getTop() { return top; }
		public String getWidth() { return width; }
		public String getHeight() { return height; }
		public String getLeft1() { return left1; }
		public String getTop1() { return top1; }
		public String getWidth1() { return width1; }
		public String getHeight1() { return height1; }
	}

	public static class FrameInfo {
		int pidx, price, discountprice, reviewcnt;
		String prdnm, listimg;

		public int getPidx() { return pidx; }
		public String getPrdnm() { return prdnm; }
		public String getListimg() { return listimg; }
		public int getPrice() { return price; }
		public int getDiscountprice() { return discountprice; }
		public int getReviewcnt() { return reviewcnt; }
	}

	public static class FrameSizeInfo {
		String size;
		/**
		 * Each size groups its frame products.
		 */
		ArrayList<FrameInfo> frameinfo = new ArrayList<FrameInfo>();

		public String getSize() { return size; }
		public List<FrameInfo> getFrameinfo() { return frameinfo; }
	}

	public static class TimeSaleInfo {
		/**
		 * tidx is the key getTimeSaleByTidx matches on.
		 */
		int tidx, pidx, groupcode, category, sizeid, salecount, price, discountprice;
		String prdnm, contenturl, sdate, edate;

		public int getTidx() { return tidx; }
		public int getPidx() { return pidx; }
		public int getGroupcode() { return groupcode; }
		public int getCategory() { return category; }
		public int getSizeid() { return sizeid; }
		public int getSalecount() { return salecount; }
		public int getPrice() { return price; }
		public int getDiscountprice() { return discountprice; }
		public String getPrdnm() { return prdnm; }
		public String getContenturl() { return contenturl; }
		public String getSdate() { return sdate; }
		public String getEdate() { return edate; }
	}

	public static class BookCoverInfo {
		String covernm;
		int price, addprice;

		public String getCovernm() { return covernm; }
		public int getPrice() { return price; }
		public int getAddprice() { return addprice; }
	}

	public static class SMSampleImgInfo {
		String ptype, imgurl;

		public String getPtype() { return ptype; }
		public String getImgurl() { return imgurl; }
	}

	public static class BookSizeInfo {
		String sizenm;
		ArrayList<BookCoverInfo> coverinfo = new ArrayList<BookCoverInfo>();

		public String getSizenm() { return sizenm; }
		public ArrayList<BookCoverInfo> getCoverinfo() { return coverinfo; }
	}

	public static class BookSampleInfo {
		String sizenm;
		ArrayList<SMSampleImgInfo> imginfo = new ArrayList<SMSampleImgInfo>();

		public String getSizenm() { return sizenm; }
		public ArrayList<SMSampleImgInfo> getImginfo() { return imginfo; }
	}

	public static class SimpleBookInfo {
		int pidx, price, minpage, maxpage, startx, starty, endx, endy;
		String prdname, cover, prdimg1, prdimg2, prdimg3, prdimg4, prologue, epilogue;
		boolean selected;
		ArrayList<BookSizeInfo> sizeinfo = new ArrayList<BookSizeInfo>();
		ArrayList<BookSampleInfo> sampleinfo = new ArrayList<BookSampleInfo>();

		public int getPidx() { return pidx; }
		public String getPrdname() { return prdname; }
		public int getPrice() { return price; }
		public int getMinpage() { return minpage; }
		public int getMaxpage() { return maxpage; }
		public int getStartx() { return startx; }
		public int getStarty() { return starty; }
		public int getEndx() { return endx; }
		public int getEndy() { return endy; }
		public String getCover() { return cover; }
		public void setCover(String s) { cover = s; }
		public String getPrdimg1() { return prdimg1; }
		public void setPrdimg1(String s) { prdimg1 = s; }
		public String getPrdimg2() { return prdimg2; }
		public void setPrdimg2(String s) { prdimg2 = s; }
		public String getPrdimg3() { return prdimg3; }
		public void setPrdimg3(String s) { prdimg3 = s; }
		public String getPrdimg4() { return prdimg4; }
		public void setPrdimg4(String s) { prdimg4 = s; }
		public String getPrologue() { return prologue; }
		public void setPrologue(String s) { prologue = s; }
		public String getEpilogue() { return epilogue; }
		public void setEpilogue(String s) { epilogue = s; }
		public boolean isSelected() { return selected; }
		public void setSelected(boolean b) { selected = b; }
		public ArrayList<BookSizeInfo> getSizeinfo() { return sizeinfo; }
		public ArrayList<BookSampleInfo> getSampleinfo() { return sampleinfo; }
	}

	public static class DesignBookPageInfo {
		String img;

		public String getImg() { return img; }
		public void setImg(String s) { img = s; }
	}

	public static class DesignBookInfo {
		int pidx;
		String prdnm, list, coverback, prologue, epilogue;
		boolean selected;
		/**
		 * One entry per page image of the design book.
		 */
		ArrayList<DesignBookPageInfo> page = new ArrayList<DesignBookPageInfo>();

		public int getPidx() { return pidx; }
		public String getPrdnm() { return prdnm; }
		public String getList() { return list; }
		public void setList(String s) { list = s; }
		public String getCoverback() { return coverback; }
		public void setCoverback(String s) { coverback = s; }
		public String getPrologue() { return prologue; }
		public void setPrologue(String s) { prologue = s; }
		public String getEpilogue() { return epilogue; }
		public void setEpilogue(String s) { epilogue = s; }
		public ArrayList<DesignBookPageInfo> getPage() { return page; }
		public boolean isSelected() { return selected; }
		public void setSelected(boolean b) { selected = b; }
	}
}
