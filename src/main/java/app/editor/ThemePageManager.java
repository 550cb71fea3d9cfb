/*
 * Picks the skin templates (pages, covers, prologs and epilogs) for a book from a skin manifest,
 * fetches their XML and parses it. The constructor sorts every skinset of the manifest by type
 * into the all* lists. findTheme, findCalendarTheme and findPage then fill the default* lists,
 * using the product's book style (mapset, byname, pcode or first found), and publish them as the
 * current* lists. Callers fetch each selected skin's XML through the ApiClient with
 * readBelrarelXmlString* and then parse it with parseBelrarel*, and each SkinInfo stores both the
 * string and the document. getEditPageSkin hands out the current page skins in turn, and every
 * collaborator is held weakly, so each getter can return null.
 */
package app.editor;

import android.content.Context;
import android.text.TextUtils;

import app.config.AppConfig;
import app.config.BookDocument;
import app.config.MapSet;
import app.config.PageLayout;
import app.config.Skin;
import app.config.SkinManifest;
import app.config.SkinMap;
import app.config.Template;
import app.exception.NotBelrarelException;
import app.model3.ApiResponse;
import app.model3.SkinInfo;
import app.network.ApiClient;
import app.print.NumberUtils;
import app.xml.InvalidBelrarelException;
import app.xml.BelrarelParser2;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParserException;

public class ThemePageManager {
	/**
	 * Turns the XML strings fetched by readXmlList into BookDocument objects inside
	 * parseBelrarelList.
	 */
	private BelrarelParser2 belrarelParser;
	/**
	 * Held weakly, so getHttp and its siblings return null once the object is collected, and the
	 * methods that use them then return early.
	 */
	private WeakReference httpRef;
	private WeakReference configXMLRef;
	private WeakReference themeXMLRef;
	private WeakReference contextRef;
	/**
	 * Candidate selections built by the find methods. Some steps replace them with new lists and
	 * others clear them in place, which matters because the current* fields may point at the same
	 * objects.
	 */
	private ArrayList<SkinInfo> defaultPageSet = new ArrayList<>();
	private ArrayList<SkinInfo> defaultCovers = new ArrayList<>();
	private ArrayList<SkinInfo> defaultPrologs = new ArrayList<>();
	private ArrayList<SkinInfo> defaultEpilogs = new ArrayList<>();
	/**
	 * Read from the book style by applyMethodTemplates. "mapset", "byname" or "pcode" picks how
	 * covers, prologs and epilogs are chosen, and anything else, including null, means first
	 * found.
	 */
	private String methodType;
	/**
	 * Filled only by indexSkinsetsByType from the constructor, so these lists reflect the manifest
	 * as it was at construction.
	 */
	private ArrayList<Template> allPages = new ArrayList<>();
	private ArrayList<Template> allCovers = new ArrayList<>();
	private ArrayList<Template> allPrologs = new ArrayList<>();
	private ArrayList<Template> allEpilogs = new ArrayList<>();
	/**
	 * The lists the editor works with. After findTheme, findPage or findCalendarTheme they are the
	 * same objects as the default lists, so clearing either set empties both.
	 */
	private ArrayList<SkinInfo> currentPageSet = new ArrayList<>();
	private ArrayList<SkinInfo> currentCovers = new ArrayList<>();
	private ArrayList<SkinInfo> currentPrologs = new ArrayList<>();
	private ArrayList<SkinInfo> currentEpilogs = new ArrayList<>();
	private HashMap<String, Boolean> skinSampleDownloaDlist = new HashMap<>();
	private String changeThemeId = "";
	/**
	 * Result of findChangeThemeset. It holds "page" and, unless fixCover was set, "cover",
	 * "prolog" and "epilog". It is null after a failed search.
	 */
	private HashMap<String, ArrayList<SkinInfo>> changeThemeSet = new HashMap<>();

	public ThemePageManager(Context context, AppConfig configXMLObj, SkinManifest digitalAlbumXMLObj, ApiClient http) {
		this.contextRef = new WeakReference(context);
		this.themeXMLRef = new WeakReference(digitalAlbumXMLObj);
		this.configXMLRef = new WeakReference(configXMLObj);
		this.httpRef = new WeakReference(http);
		// The parser is built from the application context rather than from the context passed in.
		this.belrarelParser = new BelrarelParser2(context.getApplicationContext());

		// Runs only here. Skinsets reached through the manifest later are not indexed.
		indexSkinsetsByType();
	}

	public Context getContext() {
		if (this.contextRef != null)
			return (Context) this.contextRef.get();
		return null;
	}

	public AppConfig getConfigXMLObj() {
		if (this.configXMLRef != null)
			return (AppConfig) this.configXMLRef.get();
		return null;
	}

	public ApiClient getHttp() {
		if (this.httpRef != null)
			return (ApiClient) this.httpRef.get();
		return null;
	}

	public SkinManifest getThemeXMLObj() {
		if (this.themeXMLRef != null)
			return (SkinManifest) this.themeXMLRef.get();
		return null;
	}

	/**
	 * Picks the page skinset by id, or the first "page" skinset when the id is empty, and wraps
	 * all of its skins as the default page set. Covers, prologs and epilogs come from that
	 * skinset's mapset, and each empty type falls back to the first skin of its type. On failure
	 * it returns result code -1 with a message.
	 */
	private ApiResponse loadCalendarSkin(String skinSetId) {
		// These are cleared before the lookup, so a failure leaves them empty while defaultPageSet
		// keeps its earlier contents.
		this.defaultCovers.clear();
		this.defaultEpilogs.clear();
		this.defaultPrologs.clear();

		ApiResponse ret = new ApiResponse();

		SkinManifest digitalAlbumXMLObj = getThemeXMLObj();
		if (digitalAlbumXMLObj == null) {
			ret.setResultCode(-1);
			ret.setMsg("테마셋 찾기 실패 : themeXML 객체가 존재하지 않습니다.");
			return ret;
		}

		Template targetSkinset;
		if (!TextUtils.isEmpty(skinSetId))
			targetSkinset = digitalAlbumXMLObj.getSkinSet(skinSetId);
		else {
			targetSkinset = digitalAlbumXMLObj.getFirstSkinSet("page");
		}

		if ((targetSkinset == null) || (targetSkinset.getSkins().size() < 1)) {
			ret.setResultCode(-1);
			ret.setMsg("테마셋 찾기 실패 : 내지를 찾을 수 없습니다.");
			return ret;
		}

		// This assigns a new list instead of clearing the old one, so a currentPageSet that still
		// points at the old list keeps the old pages.
		this.defaultPageSet = wrapSkinset(targetSkinset);

		findTempletForMapset(targetSkinset);

		// Fallback for each type the mapset left empty. For example, a mapset naming only a cover
		// leaves prologs and epilogs to the first skinset of those types.
		if (this.defaultCovers.isEmpty()) {
			findTempletForByFirst("cover");
		}
		if (this.defaultPrologs.isEmpty())
			findTempletForByFirst("prolog");
		if (this.defaultEpilogs.isEmpty()) {
			findTempletForByFirst("epilog");
		}

		return ret;
	}

	/**
	 * Chooses the page set and its covers, prologs and epilogs from the product's book style, in
	 * this order: the named skinset, then the first "page" skinset, then the covers, prologs and
	 * epilogs by method, then a first-found fallback for each empty type. It gives up without
	 * changes when the config, manifest or book style is missing.
	 */
	private void applyMethodTemplates(String templateName) {
		AppConfig configXMLObj = getConfigXMLObj();
		SkinManifest digitalAlbumXMLObj = getThemeXMLObj();
		if ((configXMLObj == null) || (digitalAlbumXMLObj == null)) {
			return;
		}

		PageLayout pageLayout = configXMLObj.getProduct().getBookstyle();

		if (pageLayout == null) {
			return;
		}

		this.methodType = pageLayout.getMethod();

		// With no method in the book style, the page set is not chosen at all; only the covers,
		// prologs and epilogs are reset to the first found.
		if (this.methodType == null) {
			findTempletForByFirst();
			return;
		}

		Template pageSkinSet = null;

		if (templateName == null) {
			templateName = pageLayout.getPage();
		}
		// The name is compared case-insensitively against the ids of all skinsets, whatever their
		// type.
		if ((templateName != null) && (templateName.length() > 0)) {
			for (Template skinset : digitalAlbumXMLObj.getSkinset()) {
				String skinsetId = skinset.getId();
				if ((skinsetId != null) && (templateName.equalsIgnoreCase(skinsetId))) {
					pageSkinSet = skinset;
					break;
				}
			}
		}

		if (pageSkinSet != null) {
			this.defaultPageSet = wrapSkinset(pageSkinSet);
		}

		// This fallback runs only when the page set is still empty. If the name matched nothing
		// but an earlier call had filled the page set, the earlier selection stays. For example, a
		// previous "A" is kept when the name "X" is unknown.
		if (this.defaultPageSet.size() < 1) {
			for (Template skinset : digitalAlbumXMLObj.getSkinset()) {
				if ((skinset == null) || (skinset.getType() == null) || (!skinset.getType().equalsIgnoreCase("page")))
					continue;
				pageSkinSet = skinset;
				this.defaultPageSet = wrapSkinset(pageSkinSet);
				break;
			}

		}

		// Without any page, covers, prologs and epilogs are left as they were.
		if (this.defaultPageSet.size() < 1) {
			return;
		}
		this.defaultCovers.clear();
		this.defaultPrologs.clear();
		this.defaultEpilogs.clear();
		if (this.methodType.equalsIgnoreCase("mapset")) {
			// The mapset is read from the parent skinset of the first page skin, which is the
			// skinset chosen above.
			Template skinset = this.defaultPageSet.get(0).getParentSkinset();

			findTempletForMapset(skinset);
		} else if (this.methodType.equalsIgnoreCase("byname")) {
			collectByName();
		} else if (this.methodType.equalsIgnoreCase("pcode")) {
			collectByPcode();
		} else {
			findTempletForByFirst();
		}

		if (this.defaultCovers.isEmpty()) {
			findTempletForByFirst("cover");
		}
		if (this.defaultPrologs.isEmpty())
			findTempletForByFirst("prolog");
		if (this.defaultEpilogs.isEmpty()) {
			findTempletForByFirst("epilog");
		}
	}

	/**
	 * Takes the cover, prolog and epilog skin ids from the book style and adds every skin in the
	 * manifest whose id matches one of them, compared case-insensitively.
	 */
	private void collectByName() {
		AppConfig configXMLObj = getConfigXMLObj();
		SkinManifest digitalAlbumXMLObj = getThemeXMLObj();
		if ((configXMLObj == null) || (digitalAlbumXMLObj == null)) {
			return;
		}

		PageLayout pageLayout = configXMLObj.getProduct().getBookstyle();

		if (pageLayout == null) {
			return;
		}
		String[] names = new String[3];

		names[0] = pageLayout.getCorver();
		names[1] = pageLayout.getProlog();
		names[2] = pageLayout.getEpilog();

		if (digitalAlbumXMLObj.getSkinset().size() <= 0)
			return;
		// A skin is filed by its own type, not by the name slot that matched. A prolog name that
		// matches a skin typed "cover" therefore adds it to the covers. Matches are not
		// de-duplicated, so equal names or repeated ids add the same skin again.
		for (int i = 0; i < 3; i++)
			if (names[i] != null) {
				for (Template skinset : digitalAlbumXMLObj.getSkinset()) {
					if (skinset != null)
						for (Skin skin : skinset.getSkins()) {
							if ((skin == null) || (!names[i].equalsIgnoreCase(skin.getId())))
								continue;
							if ("cover".equalsIgnoreCase(skin.getType())) {
								this.defaultCovers.add(createPageSkin(skin, skinset));
								continue;
							}

							if ("prolog".equalsIgnoreCase(skin.getType())) {
								this.defaultPrologs.add(createPageSkin(skin, skinset));
								continue;
							}

							if (!"epilog".equalsIgnoreCase(skin.getType()))
								continue;
							this.defaultEpilogs.add(createPageSkin(skin, skinset));
						}
				}
			}
	}

	/**
	 * Adds every skin whose pcode equals the product id, compared case-insensitively, to the list
	 * for that skin's type. Skins of other types are ignored.
	 */
	private void collectByPcode() {
		SkinManifest digitalAlbumXMLObj = getThemeXMLObj();
		AppConfig configXMLObj = getConfigXMLObj();
		if ((configXMLObj == null) || (digitalAlbumXMLObj == null)) {
			return;
		}
		String pid = configXMLObj.getProduct().getId();
		if (pid == null)
			return;
		if (digitalAlbumXMLObj.getSkinset() == null)
			return;
		if (digitalAlbumXMLObj.getSkinset().size() <= 0)
			return;
		for (Template skinset : digitalAlbumXMLObj.getSkinset()) {
			if (skinset == null)
				continue;
			// A skinset with a null skin list ends the whole scan, not just that skinset.
			if (skinset.getSkins() == null)
				return;
			for (Skin skin : skinset.getSkins()) {
				if (skin == null)
					continue;
				String pcode = skin.getPcode();
				if ((pcode != null) && (pid.equalsIgnoreCase(pcode))) {
					if ("cover".equalsIgnoreCase(skin.getType())) {
						this.defaultCovers.add(createPageSkin(skin, skinset));
						continue;
					}

					if ("prolog".equalsIgnoreCase(skin.getType())) {
						this.defaultPrologs.add(createPageSkin(skin, skinset));
						continue;
					}

					if (!"epilog".equalsIgnoreCase(skin.getType()))
						continue;
					this.defaultEpilogs.add(createPageSkin(skin, skinset));
				}
			}
		}
	}

	/**
	 * Sorts each skinset into the all* lists by its type, compared case-insensitively. Skinsets
	 * that are null or have no type are skipped.
	 */
	private void indexSkinsetsByType() {
		SkinManifest digitalAlbumXMLObj = getThemeXMLObj();
		if (digitalAlbumXMLObj == null) {
			return;
		}

		ArrayList<Template> skinsetList = digitalAlbumXMLObj.getSkinset();

		if (skinsetList.size() <= 0)
			return;
		for (Template skinset : skinsetList) {
			if ((skinset == null) || (skinset.getType() == null))
				continue;
			if (skinset.getType().equalsIgnoreCase("cover")) {
				this.allCovers.add(skinset);
				continue;
			}

			if (skinset.getType().equalsIgnoreCase("page")) {
				this.allPages.add(skinset);
				continue;
			}

			if (skinset.getType().equalsIgnoreCase("prolog")) {
				this.allPrologs.add(skinset);
				continue;
			}

			if (skinset.getType().equalsIgnoreCase("epilog")) {
				this.allEpilogs.add(skinset);
				continue;
			}

			// unknown types are treated as pages
			this.allPages.add(skinset);
		}
	}

	private SkinInfo createPageSkin(Skin skin, Template skinset) {
		return new SkinInfo(skin, skinset);
	}

	/**
	 * Wraps each skin of the skinset, null entries included, with the skinset as its parent. It
	 * returns an empty list, never null, when the skinset or its skins are missing.
	 */
	private ArrayList<SkinInfo> wrapSkinset(Template skinset) {
		ArrayList<SkinInfo> skinInfoList = new ArrayList<>();
		if (skinset != null) {
			ArrayList<Skin> skins = skinset.getSkins();
			if (skins != null)
				for (Skin skin : skins) {
					skinInfoList.add(createPageSkin(skin, skinset));
				}
		}
		return skinInfoList;
	}

	/**
	 * Parses the stored XML string of each entry and attaches the document. Entries already parsed
	 * are skipped, so calling it again only parses the rest. It returns 0 when the list is null,
	 * empty or done; -1 for a null entry, -2 for a null skin, -3 for a string not yet fetched and
	 * -4 when the parser yields null. It stops at the first failure, and earlier entries keep
	 * their documents.
	 */
	private int parseBelrarelList(ArrayList<SkinInfo> skinInfoList) throws IOException, InvalidBelrarelException, XmlPullParserException, NotBelrarelException {
		if ((skinInfoList != null) && (skinInfoList.size() > 0))
			for (SkinInfo skinInfo : skinInfoList) {
				if (skinInfo == null)
					return -1;
				Skin skin = skinInfo.getSkinTagObj();

				if (skin == null)
					return -2;
				if (skinInfo.getmBelrarelXMLObj() != null)
					continue;
				String xmlStr = skinInfo.getmBelrarelXMLString();
				if (xmlStr == null)
					return -3;
				BookDocument xmlBook = null;
				// Only InvalidBelrarelException is rethrown, with the template file name; the
				// other declared exceptions pass through unchanged.
				try {
					xmlBook = this.belrarelParser.parse(xmlStr);
				} catch (InvalidBelrarelException e) {
					throw new InvalidBelrarelException("- template : " + skin.getXMLFileName());
				}
				if (xmlBook == null)
					return -4;
				skinInfo.setmBelrarelXMLObj(xmlBook);
			}
		return 0;
	}

	/**
	 * Downloads the XML string of each entry that has none, using the path the skin builds from
	 * the config. A null list or a missing client returns 0, as if nothing were needed. The
	 * failure codes match parseBelrarelList, except that -3 means no download path and -4 means a
	 * null or empty response.
	 */
	private int readXmlList(ArrayList<SkinInfo> skinInfoList) {
		ApiClient http = getHttp();
		if ((skinInfoList == null) || (http == null)) {
			return 0;
		}

		if (skinInfoList.size() > 0)
			for (SkinInfo skinInfo : skinInfoList) {
				if (skinInfo == null)
					return -1;
				Skin skin = skinInfo.getSkinTagObj();

				if (skin == null)
					return -2;
				if (skinInfo.getmBelrarelXMLString() != null)
					continue;
				String downloadURL = skin.getXMLDownloadPath(getConfigXMLObj());
				if (downloadURL == null)
					return -3;
				String xmlStr = http.readXML(downloadURL);

				if (xmlStr == null)
					return -4;
				if (xmlStr.length() < 1)
					return -4;
				skinInfo.setmBelrarelXMLString(xmlStr);
			}
		return 0;
	}

	/**
	 * Returns 0 when no current page's calDate ends in "a", 1 after one does, and 2 when a later
	 * one ends in "b". For example, "01b", "01a", "02b" gives 2, because the first "b" comes
	 * before any "a" and is ignored. Entries whose skin or calDate throws are skipped.
	 */
	public int calendarSideCount() {
		int ret = 0;
		for (SkinInfo sinfo : getCurrentPageSet())
			try {
				if (ret == 0) {
					if (sinfo.getSkinTagObj().getCalDate().toLowerCase().endsWith("a"))
						ret = 1;
				} else if ((ret == 1) && (sinfo.getSkinTagObj().getCalDate().toLowerCase().endsWith("b")))
					ret = 2;
			} catch (Exception e) {
			}
		return ret;
	}

	/**
	 * True when any non-null skin of the template has a frame count above zero.
	 */
	public static boolean existFrameCount(Template tpt) {
		if (tpt != null) {
			ArrayList<Skin> skins = tpt.getSkins();
			if (skins != null) {
				for (Skin s : skins) {
					if ((s == null) || (s.getFrameCount() <= 0))
						continue;
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Same test as the static version, applied to every page skinset.
	 */
	public boolean existFrameCount() {
		if ((this.allPages != null) && (this.allPages.size() > 0))
			for (Template tpt : this.allPages) {
				if (tpt != null) {
					ArrayList<Skin> skins = tpt.getSkins();
					if (skins != null)
						for (Skin s : skins)
							if ((s != null) && (s.getFrameCount() > 0))
								return true;
				}
			}
		return false;
	}

	public boolean existPage() {
		return this.defaultPageSet.size() > 0;
	}

	/**
	 * On result code 0 the default lists become the current ones, as the same objects, and the
	 * round-robin index restarts.
	 */
	public ApiResponse findCalendarTheme(String skinSetId) {
		ApiResponse ret = loadCalendarSkin(skinSetId);
		if (ret.getResultCode() == 0) {
			this.currentPageSet = this.defaultPageSet;
			this.pageCreateIdx = 0;
			this.currentCovers = this.defaultCovers;
			this.currentPrologs = this.defaultPrologs;
			this.currentEpilogs = this.defaultEpilogs;
		}

		return ret;
	}

	/**
	 * Builds a candidate theme for the page skinset with this id without touching the default or
	 * current lists. It returns -1 for a null id or an unknown page and -2 when the cover lookup
	 * fails, which happens when the manifest is gone.
	 */
	public int findChangeThemeset(String pageId, boolean fixCover) {
		// Cleared first, so a failed call never leaves an earlier result visible.
		this.changeThemeSet = null;

		if (pageId == null) {
			return -1;
		}
		this.changeThemeId = pageId;

		Template page = getPage(pageId);

		if (page == null) {
			return -1;
		}

		ArrayList<SkinInfo> pages = wrapSkinset(page);
		if (pages == null)
			return -1;
		HashMap<String, ArrayList<SkinInfo>> result = null;
		if (!fixCover) {
			HashMap<String, ArrayList<SkinInfo>> r = findCoverPrologEpilog(page);
			if (r == null)
				return -2;
			result = r;
		} else {
			result = new HashMap<>();
		}
		result.put("page", pages);

		this.changeThemeSet = result;
		return 0;
	}

	/**
	 * Returns a map with "cover", "prolog" and "epilog" lists, filled from the page's mapset
	 * entries. Id and type must match a skin exactly and case-sensitively, so a map type "Cover"
	 * matches nothing. Map types other than these three keys are dropped by the containsKey test.
	 * It returns null only when the manifest or page is missing.
	 */
	public HashMap<String, ArrayList<SkinInfo>> findCoverPrologEpilog(Template page) {
		SkinManifest digitalAlbumXMLObj = getThemeXMLObj();
		if ((digitalAlbumXMLObj == null) || (page == null))
			return null;
		MapSet mapSet = page.getMapset();
		ArrayList<Template> skinsetList = digitalAlbumXMLObj.getSkinset();

		HashMap<String, ArrayList<SkinInfo>> result = new HashMap<>();
		result.put("cover", new ArrayList<>());
		result.put("prolog", new ArrayList<>());
		result.put("epilog", new ArrayList<>());

		if (mapSet != null) {
			ArrayList<SkinMap> maps = mapSet.getMaps();
			if (skinsetList.size() > 0)
				if (maps != null)
					for (SkinMap map : maps) {
						String id = map.getId();
						String type = map.getType();

						if ((!TextUtils.isEmpty(id)) && (!TextUtils.isEmpty(type)))
							for (Template skinset : skinsetList) {
								if (skinset == null)
									continue;
								for (Skin skin : skinset.getSkins()) {
									if ((id.equals(skin.getId())) && (type.equals(skin.getType())) && (result.containsKey(type))) {
										((ArrayList) result.get(skin.getType())).add(createPageSkin(skin, skinset));
									}
								}
							}
					}
		}
		return result;
	}

	// Always returns false, also when a page was found and set.
	public boolean findPage(String sPageSkinId) {
		// Clears all four default lists in place, so current lists that point at them are emptied
		// too. Only the page set is refilled below; covers, prologs and epilogs stay empty.
		Skin sPage = null;

		if (this.defaultPageSet != null) {
			this.defaultPageSet.clear();
		}
		if (this.defaultCovers != null) {
			this.defaultCovers.clear();
		}
		if (this.defaultPrologs != null) {
			this.defaultPrologs.clear();
		}
		if (this.defaultEpilogs != null) {
			this.defaultEpilogs.clear();
		}
		if (sPageSkinId != null) {
			boolean findIt = false;

			// Searches page skinsets only, comparing the skin id case-insensitively, and stops at
			// the first match.
			for (Template skinset : this.allPages) {
				if (skinset == null)
					continue;
				for (Skin skin : skinset.getSkins()) {
					if (skin == null)
						continue;
					String skinId = skin.getId();

					if ((skinId == null) || (!skinId.equalsIgnoreCase(sPageSkinId)))
						continue;
					sPage = skin;
					findIt = true;
					break;
				}

				if (findIt) {
					break;
				}
			}
		}
		// Fallback: the first skin of the first page skinset, used when the id is null or unknown.
		if ((sPage == null) && (this.allPages.size() > 0) && (this.allPages.get(0).getSkins().size() > 0)) {
			sPage = this.allPages.get(0).getSkins().get(0);
		}

		if (sPage != null) {
			// The parent comes from the skin itself, not from the skinset the loop found it in.
			this.defaultPageSet.add(new SkinInfo(sPage, sPage.getParent()));

			this.currentPageSet = this.defaultPageSet;
			this.pageCreateIdx = 0;
			this.currentCovers = this.defaultCovers;
			this.currentPrologs = this.defaultPrologs;
			this.currentEpilogs = this.defaultEpilogs;
		}
		return false;
	}

	/**
	 * Clears the three default lists and then, for each type, takes the first skin of that type in
	 * manifest order, so each list gets at most one entry. The type is read from the skin, not
	 * from its skinset.
	 */
	public void findTempletForByFirst() {
		this.defaultCovers.clear();
		this.defaultPrologs.clear();
		this.defaultEpilogs.clear();

		SkinManifest digitalAlbumXMLObj = getThemeXMLObj();
		if (digitalAlbumXMLObj == null) {
			return;
		}
		String[] types = { "cover", "prolog", "epilog" };

		// the found flag ends the search for this type and is reset before the next type
		boolean findIt = false;
		for (int i = 0; i < 3; i++, findIt = false)
			for (Template skinset : digitalAlbumXMLObj.getSkinset()) {
				if (findIt) {
					findIt = false;
					break;
				}
				if (skinset == null)
					continue;
				for (Skin skin : skinset.getSkins()) {
					if (findIt) {
						break;
					}
					if (skin == null)
						continue;
					String type = skin.getType();
					if ((type == null) || (!types[i].equalsIgnoreCase(type)))
						continue;
					if ("cover".equalsIgnoreCase(skin.getType())) {
						this.defaultCovers.add(createPageSkin(skin, skinset));
						findIt = true;
					} else if ("prolog".equalsIgnoreCase(skin.getType())) {
						this.defaultPrologs.add(createPageSkin(skin, skinset));
						findIt = true;
					} else if ("epilog".equalsIgnoreCase(skin.getType())) {
						this.defaultEpilogs.add(createPageSkin(skin, skinset));
						findIt = true;
					}
				}
			}
	}

	/**
	 * Replaces the default list for one type with the first skin of the first skinset indexed
	 * under that type. The type is read from the skinset here, unlike in the no-argument version.
	 * Any other type returns without change. When that skinset has no skins, the exception is
	 * swallowed and the list stays empty.
	 */
	public void findTempletForByFirst(String templatTpye) {
		SkinManifest digitalAlbumXMLObj = getThemeXMLObj();
		if (digitalAlbumXMLObj == null) {
			return;
		}

		if (!"cover".equalsIgnoreCase(templatTpye))
			if (!"prolog".equalsIgnoreCase(templatTpye))
				if (!"epilog".equalsIgnoreCase(templatTpye))
					return;
		HashMap skinSetTypeGroup = new HashMap();
		skinSetTypeGroup.put("cover", this.allCovers);
		skinSetTypeGroup.put("prolog", this.allPrologs);
		skinSetTypeGroup.put("epilog", this.allEpilogs);

		HashMap defaultTypeGroup = new HashMap();
		defaultTypeGroup.put("cover", this.defaultCovers);
		defaultTypeGroup.put("prolog", this.defaultPrologs);
		defaultTypeGroup.put("epilog", this.defaultEpilogs);

		if (!((ArrayList) defaultTypeGroup.get(templatTpye)).isEmpty()) {
			((ArrayList) defaultTypeGroup.get(templatTpye)).clear();
		}
		if (!((ArrayList) skinSetTypeGroup.get(templatTpye)).isEmpty()) {
			try {
				Skin s = ((Template) ((ArrayList) skinSetTypeGroup.get(templatTpye)).get(0)).getSkins().get(0);

				((ArrayList) defaultTypeGroup.get(templatTpye)).add(createPageSkin(s, (Template) ((ArrayList) skinSetTypeGroup.get(templatTpye)).get(0)));
			} catch (Exception e) {
			}

		}

		// Clearing the maps only drops their entries; the field lists they pointed to keep their
		// contents.
		skinSetTypeGroup.clear();
		defaultTypeGroup.clear();
	}

	// Clears the current cover/prolog/epilog lists and fills the default ones from the page's mapset.
	public void findTempletForMapset(Template pageSkinSet) {
		SkinManifest digitalAlbumXMLObj = getThemeXMLObj();
		if ((digitalAlbumXMLObj == null) || (pageSkinSet == null))
			return;
		MapSet mapSet = pageSkinSet.getMapset();
		ArrayList<Template> skinsetList = digitalAlbumXMLObj.getSkinset();

		// When the current lists are the default ones, this also empties the defaults before the
		// fill below. Otherwise new matches are appended to whatever the defaults already hold.
		if (this.currentCovers != null) {
			this.currentCovers.clear();
		} else {
			this.currentCovers = new ArrayList<>();
		}
		if (this.currentPrologs != null) {
			this.currentPrologs.clear();
		} else {
			this.currentPrologs = new ArrayList<>();
		}
		if (this.currentEpilogs != null) {
			this.currentEpilogs.clear();
		} else {
			this.currentEpilogs = new ArrayList<>();
		}
		if (mapSet != null) {
			ArrayList<SkinMap> maps = mapSet.getMaps();
			if (maps == null)
				return;
			if (skinsetList.size() > 0)
				for (SkinMap map : maps) {
					String id = map.getId();
					String type = map.getType();

					if ((!TextUtils.isEmpty(id)) && (!TextUtils.isEmpty(type)))
						for (Template skinset : skinsetList) {
							if (skinset == null)
								continue;
							for (Skin skin : skinset.getSkins())
								if ((id.equals(skin.getId())) && (type.equals(skin.getType()))) {
									if ("cover".equalsIgnoreCase(skin.getType())) {
										this.defaultCovers.add(createPageSkin(skin, skinset));
									} else if ("prolog".equalsIgnoreCase(skin.getType())) {
										this.defaultPrologs.add(createPageSkin(skin, skinset));
									} else {
										if (!"epilog".equalsIgnoreCase(skin.getType()))
											continue;
										this.defaultEpilogs.add(createPageSkin(skin, skinset));
									}
								}
						}
				}
		}
	}

	/**
	 * Publishes the defaults as current even when applyMethodTemplates returned early, so current
	 * may get an empty or earlier selection.
	 */
	public void findTheme(String templateName) {
		applyMethodTemplates(templateName);

		this.currentPageSet = this.defaultPageSet;
		this.pageCreateIdx = 0;
		this.currentCovers = this.defaultCovers;
		this.currentPrologs = this.defaultPrologs;
		this.currentEpilogs = this.defaultEpilogs;
	}

	/**
	 * Real height of the first page of the first current skin's parsed document, divided by 4. For
	 * example, "800" gives 200.0. It returns 0 when the set is empty or not yet parsed.
	 */
	public float getBaseImageFrameHeight() {
		float height = 0.0F;
		if ((this.currentPageSet != null) && (this.currentPageSet.size() > 0)) {
			try {
				height = NumberUtils.stringToFloat(this.currentPageSet.get(0).getmBelrarelXMLObj().getPage(0).getRealHeight()) / 4.0F;
			} catch (NullPointerException e) {
			}
		}
		return height;
	}

	/**
	 * Same as the height, using the real width.
	 */
	public float getBaseImageFrameWidth() {
		float width = 0.0F;
		if ((this.currentPageSet != null) && (this.currentPageSet.size() > 0)) {
			try {
				width = NumberUtils.stringToFloat(this.currentPageSet.get(0).getmBelrarelXMLObj().getPage(0).getRealWidth()) / 4.0F;
			} catch (NullPointerException e) {
			}
		}
		return width;
	}

	public HashMap<String, ArrayList<SkinInfo>> getChangeThemeSet() {
		return this.changeThemeSet;
	}

	public ArrayList<SkinInfo> getCurrentCovers() {
		return this.currentCovers;
	}

	public ArrayList<SkinInfo> getCurrentEpilogs() {
		return this.currentEpilogs;
	}

	public ArrayList<SkinInfo> getCurrentPageSet() {
		return this.currentPageSet;
	}

	/**
	 * Id of the skinset that owns the first current page skin, or "" when any link is missing.
	 */
	public String getCurrentPagesetId() {
		String id = "";
		if ((this.currentPageSet != null) && (this.currentPageSet.size() > 0)) {
			SkinInfo sInfo = this.currentPageSet.get(0);
			if (sInfo != null) {
				Template skinSet = sInfo.getParentSkinset();
				if (skinSet != null) {
					String sId = skinSet.getId();
					if (sId != null)
						id = skinSet.getId();
				}
			}
		}
		return id;
	}

	public ArrayList<SkinInfo> getCurrentPrologs() {
		return this.currentPrologs;
	}

	/**
	 * Hands out current page skins in turn. With three skins the index runs 0, 1, 2 and then wraps
	 * to 0.
	 */
	public SkinInfo getEditPageSkin() {
		SkinInfo pageSkin = null;

		if (this.currentPageSet == null) {
			return null;
		}

		if (this.currentPageSet.size() < 1) {
			return null;
		}

		// pageCreateIdx must be below the size of the current page set. findTheme, findPage and
		// findCalendarTheme reset it with the set; setCurrentPageSet leaves it to setPageCreateIdx.
		pageSkin = this.currentPageSet.get(this.pageCreateIdx);

		this.pageCreateIdx += 1;
		if (this.pageCreateIdx >= this.currentPageSet.size()) {
			this.pageCreateIdx = 0;
		}

		return pageSkin;
	}

	public SkinInfo getFirstsCurrentPage() {
		if ((this.currentPageSet != null) && (this.currentPageSet.size() > 0))
			return this.currentPageSet.get(0);
		return null;
	}

	/**
	 * Largest calDateYearMonth over every page skin, read as an int. The first value that fails to
	 * parse ends the scan and returns the largest found so far, or 0.
	 */
	public int getMaxYearMonth() {
		int maxYearmonth = 0;

		try {
			for (Iterator iterator = this.allPages.iterator(); iterator.hasNext();) {
				Template skinset = (Template) iterator.next();
				for (Skin skin : skinset.getSkins()) {
					int y = Integer.parseInt(skin.calDateYearMonth());
					maxYearmonth = Math.max(maxYearmonth, y);
				}
			}
		} catch (Exception e) {
		}
		return maxYearmonth;
	}

	public String getMethodType() {
		return this.methodType;
	}

	/**
	 * Smallest calDateYearMonth over every page skin, with 0 meaning no value yet. For example, 5,
	 * 3, 7 gives 3. Parse errors are not caught here and reach the caller.
	 */
	public int getMinYearMonth() {
		int minYearmonth = 0;
		for (Iterator iterator = this.allPages.iterator(); iterator.hasNext();) {
			Template skinset = (Template) iterator.next();
			for (Skin skin : skinset.getSkins()) {
				int y = Integer.parseInt(skin.calDateYearMonth());
				if (minYearmonth != 0)
					minYearmonth = Math.min(minYearmonth, y);
				else {
					minYearmonth = y;
				}
			}
		}

		return minYearmonth;
	}

	/**
	 * There is no break, so the last skinset whose id matches case-insensitively wins.
	 */
	public Template getPage(String pageId) {
		Template s = null;
		if ((pageId != null) && (this.allPages.size() > 0)) {
			for (Template skinset : this.allPages) {
				if (skinset == null)
					continue;
				String skinsetId = skinset.getId();
				if ((skinsetId != null) && (skinsetId.equalsIgnoreCase(pageId)))
					s = skinset;
			}
		}
		return s;
	}

	public HashMap<String, Boolean> getSkinSampleDownloaDlist() {
		return this.skinSampleDownloaDlist;
	}

	/**
	 * Picks the list by type; an unknown type falls back to pages. It returns the first skinset
	 * that has a skin whose xml string contains id anywhere. For example, id "12" also matches
	 * "x123.xml".
	 */
	public Template getSkinset(String skinSetType, String id) {
		ArrayList<Template> targetSkinSets = this.allPages;
		if (skinSetType.equalsIgnoreCase("page"))
			targetSkinSets = this.allPages;
		else if (skinSetType.equalsIgnoreCase("cover"))
			targetSkinSets = this.allCovers;
		else if (skinSetType.equalsIgnoreCase("prolog"))
			targetSkinSets = this.allPrologs;
		else if (skinSetType.equalsIgnoreCase("epilog")) {
			targetSkinSets = this.allEpilogs;
		}

		for (Iterator iterator = targetSkinSets.iterator(); iterator.hasNext();) {
			Template skinset = (Template) iterator.next();
			ArrayList<Skin> skinList = skinset.getSkins();
			for (Skin skin : skinList) {
				if ((skin != null) && (skin.getXml().indexOf(id) != -1))
					return skinset;
			}
		}
		return null;
	}

	/**
	 * False when there is no current page or any step of the lookup throws.
	 */
	public boolean isValidYearMonthCaldate() {
		boolean valid = false;
		try {
			valid = getFirstsCurrentPage().getSkinTagObj().isValidYearMonthCaldate();
		} catch (Exception e) {
			return false;
		}
		return valid;
	}

	/**
	 * Parses the current page set, whose strings must first be fetched with
	 * readBelrarelXmlStringCurrentPage.
	 */
	public int parseBelrarelCurrentPageSet() throws IOException, InvalidBelrarelException, XmlPullParserException, NotBelrarelException {
		ArrayList<ArrayList<SkinInfo>> testList = new ArrayList<>();

		testList.add(this.currentPageSet);

		for (ArrayList<SkinInfo> skin : testList) {
			int ret = parseBelrarelList(skin);
			if (ret < 0) {
				return ret;
			}
		}

		return 0;
	}

	/**
	 * Parses the given list, which must already hold the strings fetched by
	 * readBelrarelXmlString(pSet).
	 */
	public int parseBelrarelCurrentPageSet(ArrayList<SkinInfo> pSet) throws IOException, InvalidBelrarelException, XmlPullParserException,
			NotBelrarelException {
		ArrayList<ArrayList<SkinInfo>> testList = new ArrayList<>();

		testList.add(pSet);

		for (ArrayList<SkinInfo> skin : testList) {
			int ret = parseBelrarelList(skin);
			if (ret < 0) {
				return ret;
			}
		}

		return 0;
	}

	/**
	 * The order is covers, prologs, pages, epilogs, and it stops at the first negative result.
	 * readBelrarelXmlString must have filled the strings first.
	 */
	public int parseBelrarelDefaultSkinset() throws IOException, InvalidBelrarelException, XmlPullParserException, NotBelrarelException {
		ArrayList<ArrayList<SkinInfo>> testList = new ArrayList<>();
		testList.add(this.defaultCovers);
		testList.add(this.defaultPrologs);
		testList.add(this.defaultPageSet);
		testList.add(this.defaultEpilogs);
		// Entries parsed before a failing one keep their documents, so a second call resumes where
		// the first stopped.
		for (ArrayList<SkinInfo> skin : testList) {
			int ret = parseBelrarelList(skin);
			if (ret < 0) {
				return ret;
			}
		}
		return 0;
	}

	/**
	 * Same order and stop rule as parseBelrarelDefaultSkinset, which needs this to run first.
	 */
	public int readBelrarelXmlString() {
		// Makes one http.readXML call on the calling thread for each skin that has no string yet.
		ArrayList<ArrayList<SkinInfo>> testList = new ArrayList<>();
		testList.add(this.defaultCovers);
		testList.add(this.defaultPrologs);
		testList.add(this.defaultPageSet);
		testList.add(this.defaultEpilogs);
		for (ArrayList<SkinInfo> skin : testList) {
			int ret = readXmlList(skin);
			if (ret < 0) {
				return ret;
			}
		}
		return 0;
	}

	/**
	 * Fetches strings for the given list only. It returns 0 for a null list.
	 */
	public int readBelrarelXmlString(ArrayList<SkinInfo> pSet) {
		ArrayList<ArrayList<SkinInfo>> testList = new ArrayList<>();

		testList.add(pSet);

		for (ArrayList<SkinInfo> skinsetList : testList) {
			int ret = readXmlList(skinsetList);
			if (ret < 0) {
				return ret;
			}
		}
		return 0;
	}

	/**
	 * Fetches strings for the current page set only, and leaves the covers, prologs and epilogs
	 * alone.
	 */
	public int readBelrarelXmlStringCurrentPage() {
		ArrayList<ArrayList<SkinInfo>> testList = new ArrayList<>();
		testList.add(this.currentPageSet);
		for (ArrayList<SkinInfo> skinsetList : testList) {
			int ret = readXmlList(skinsetList);
			if (ret < 0) {
				return ret;
			}
		}

		return 0;
	}

	public void setChangeThemeId(String pChangeThemeId) {
		this.changeThemeId = pChangeThemeId;
	}

	public void setCurrentCovers(ArrayList<SkinInfo> pCurrentCovers) {
		this.currentCovers = pCurrentCovers;
	}

	public void setCurrentEpilogs(ArrayList<SkinInfo> pCurrentEpilogs) {
		this.currentEpilogs = pCurrentEpilogs;
	}

	public void setCurrentPageSet(ArrayList<SkinInfo> pCurrentPageSet) {
		this.currentPageSet = pCurrentPageSet;
	}

	public void setCurrentPrologs(ArrayList<SkinInfo> pCurrentPrologs) {
		this.currentPrologs = pCurrentPrologs;
	}

	/**
	 * Clears the current cover, prolog and epilog lists in place, which also empties the defaults
	 * when they are the same objects. It then files each selected skin by its type. Skins of other
	 * types are ignored, and the page set is left unchanged.
	 */
	public void setCurrentSkins(ArrayList<SkinInfo> selectedSkins) {
		if (this.currentCovers != null) {
			this.currentCovers.clear();
		} else {
			this.currentCovers = new ArrayList<>();
		}
		if (this.currentPrologs != null) {
			this.currentPrologs.clear();
		} else {
			this.currentPrologs = new ArrayList<>();
		}
		if (this.currentEpilogs != null) {
			this.currentEpilogs.clear();
		} else {
			this.currentEpilogs = new ArrayList<>();
		}
		for (SkinInfo skinInfo : selectedSkins) {
			String type = skinInfo.getSkinTagObj().getType();
			if (type.equalsIgnoreCase("cover"))
				this.currentCovers.add(skinInfo);
			else if (type.equalsIgnoreCase("prolog"))
				this.currentPrologs.add(skinInfo);
			else if (type.equalsIgnoreCase("epilog"))
				this.currentEpilogs.add(skinInfo);
		}
	}

	public void setMethodType(String methodType) {
		this.methodType = methodType;
	}

	public void setPageCreateIdx(int pageCreateIdx) {
		this.pageCreateIdx = pageCreateIdx;
	}

	public void setSkinSampleDownloaDlist(HashMap<String, Boolean> skinSampleDownloaDlist) {
		this.skinSampleDownloaDlist = skinSampleDownloaDlist;
	}

	/**
	 * Index of the next skin getEditPageSkin returns from currentPageSet.
	 */
	private int pageCreateIdx = 0;

	public ArrayList<Template> getAllCover() {
		return this.allCovers;
	}

	/**
	 * Ids of every skin in every cover skinset, null ids included.
	 */
	public ArrayList<String> getAllCoverIds() {
		ArrayList<String> retList = new ArrayList<>();
		for (Template skinset : this.allCovers) {
			if (skinset == null)
				continue;
			for (Skin skin : skinset.getSkins()) {
				if (skin == null)
					continue;
				retList.add(skin.getId());
			}
		}
		return retList;
	}

	public ArrayList<Template> getAllEpilogs() {
		return this.allEpilogs;
	}

	/**
	 * Ids of every page skinset, null ids included.
	 */
	public ArrayList<String> getAllPageSkinsetIds() {
		ArrayList<String> retList = new ArrayList<>();
		for (Template skinset : this.allPages) {
			if (skinset == null)
				continue;
			retList.add(skinset.getId());
		}
		return retList;
	}

	public ArrayList<Template> getAllPages() {
		return this.allPages;
	}

	public ArrayList<Template> getAllPrologs() {
		return this.allPrologs;
	}

	public ArrayList<SkinInfo> getDefaultCovers() {
		return this.defaultCovers;
	}

	public ArrayList<SkinInfo> getDefaultEpilog() {
		return this.defaultEpilogs;
	}

	public ArrayList<SkinInfo> getDefaultPageSet() {
		return this.defaultPageSet;
	}

	public ArrayList<SkinInfo> getDefaultPrologs() {
		return this.defaultPrologs;
	}
}
