/*
 * Photo-book editing model that builds cover, prolog, inner and epilog pages from theme skin XML
 * and keeps them in four section lists. refreshAllEditData concatenates those lists, in that
 * order, into allEditData, which screens keep holding, and currentPage names the page that
 * per-page edits act on. Images go into frames through createImageElement, while ImageSelector
 * keeps the selection counts that every add and remove must balance. Slow steps (build, theme/skin
 * change, page add, smart fill, face detection) run on AsyncTask or a callback chain and report 0
 * for success or negative codes through TaskListener or ApiResponse. The expected order is
 * constructor, then runEditStructureBuilder, then the resource download. After any change to a
 * section list, refreshAllEditData must run. The selected element is shared through static fields.
 */
package app.book;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.cyrinix.lguplusprint.R;
import com.zentalin.ilark.common.editor.GlobalConfig;
import com.zentalin.ilark.presentation.imageselector.views.SingleAlbumSelectorActivity;

import app.belrarel.FileSource;
import app.belrarel.PageSectionKind;
import app.belrarel.PageSectionType;
import app.belrarel.ResourceStorage;
import app.config.AppConfig;
import app.config.BookDocument;
import app.config.ImageElement2;
import app.config.ImageFrame;
import app.config.PageTag;
import app.config.RectShape;
import app.config.Skin;
import app.config.SkinManifest;
import app.config.SvgElement;
import app.config.Template;
import app.config.TextFrameTag;
import app.config.TextStyle;
import app.dialog.AlertDialogs;
import app.download.ResourceDownloader;
import app.editor.ImageFrameManager;
import app.editor.ImageSelector;
import app.editor.TaskListener;
import app.editor.ThemePageManager;
import app.element.ViewElement;
import app.exception.NotBelrarelException;
import app.model3.ApiResponse;
import app.model3.PageModel;
import app.model3.ResourceItem;
import app.model3.SelectedImage;
import app.model3.SkinInfo;
import app.network.ApiClient;
import app.print.EditTaskManager;
import app.print.FaceDetector;
import app.print.FileDownloader;
import app.print.FontManager;
import app.print.ImageUtils;
import app.print.NumberUtils;
import app.print.ObjectCopier;
import app.print.PrintScaleHelper;
import app.print.SkinDownloadManager;
import app.print.SkinLookup;
import app.print.ThumbnailManager;
import app.print.UnitConverter;
import app.resources.Dimen;
import app.sns.SnsImageManager;
import app.xml.BelrarelParser2;
import app.xml.InvalidBelrarelException;
import app.xml.ThemeXmlParser;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParserException;

import photo.effect.CompletionCallback;
import story.grouping.SmartGroupingOption;
import story.grouping.StoryPlan;

/**
 * 포토북 편집 모델: 테마(스킨) XML 로 커버, 프롤로그, 내지, 에필로그 페이지를 만들고 사진틀에 사진을 넣고 빼며,
 * 제목/저자, 테마/스킨, 페이지 추가/삭제/이동, 배경, 아이콘, 글상자, 백업/복원, 스마트 배치, 리소스 다운로드,
 * 저장(EditTaskManager)을 맡는다. 선택된 요소는 화면들이 static 필드로 주고받는다.
 */
public class BookEditor implements ImageSelectionHost {

    /**
     * Chooses the half of a two-page spread that addFrame and addIcon use; NONE, or a single-page
     * product, means the whole page.
     */
    public enum Side { LEFT, RIGHT, NONE }

    /**
     * Picks what addFrame creates: an empty user image frame or an empty text box.
     */
    public enum FrameType { IMAGE, TEXT }

    /**
     * FRONT moves an element to the end of the draw list so it is drawn last; REAR puts it just
     * above the background images.
     */
    public enum Direction { FRONT, REAR }

    public static class EditorConfig {
        public static boolean combineEditMode = true;
        public static boolean dynamicScreenOrientation = false;
        public static boolean imageSelectorLageviewMode = false;
    }

    /**
     * Static, so one selection is shared by every screen and editor in the process; removeElement
     * clears it together with currentSelectDrawTag.
     */
    public static ViewElement currentSelectElement;
    /**
     * The element that removeElement, moveObject, setOpacity, removeGroupImage and
     * goSimpleImageSelectActivity act on; being static, it outlives any single screen.
     */
    public static SvgElement currentSelectDrawTag;
    public static boolean debugFaceArea = false;
    public static boolean skipFaceDetectorForSmartBuilderActivity = false;

    public boolean showSmartPutImageOptionActivity = false;
    public ThemePageManager mThemeManager;

    /**
     * Holds cover, prolog, inner and epilog pages in that order; refreshAllEditData clears and
     * refills this same list object instead of replacing it, so references handed out by
     * getAllEditDataStructres stay current.
     */
    protected ArrayList<PageModel> allEditData = new ArrayList<>();
    /**
     * Inner pages only; page labels, getmRealBaseSize and the min/max page limits are all measured
     * on this list.
     */
    protected ArrayList<PageModel> pages = new ArrayList<>();
    protected ArrayList<PageModel> coverPages = new ArrayList<>();
    protected ArrayList<PageModel> prologPages = new ArrayList<>();
    protected ArrayList<PageModel> epilogPages = new ArrayList<>();
    /**
     * Per-page edits (skin, layout, background, frames, icons) read this at call time;
     * refreshAllEditData resets it to the first page when it is no longer in allEditData.
     */
    protected PageModel currentPage;
    /**
     * Tracks which image paths are selected and how many frames use each; every frame add or
     * removal here adjusts its counts.
     */
    protected ImageSelector selectedImageManager;
    /**
     * Created on the first initImageAddRemoveHandler call and reinitialised on later calls; null
     * until then, so isMaxSelect returns false.
     */
    protected ImageFrameManager imgAddRemoveControl;
    /**
     * The frame whose image is being replaced from the single-image picker;
     * goSimpleImageSelectActivity sets it before starting that screen.
     */
    protected ImageFrame selectImageFrame;
    protected ApiClient fileReader = new ApiClient();
    protected String editorNum;
    protected String pageId;
    protected String skinId;
    /**
     * Set from the saved document or by setTheme; getThemeSetId falls back to the inner pages'
     * skin set when this is null.
     */
    protected String themeSetId;
    protected String bookTitle;
    protected String bookAuthor;
    /**
     * True builds fresh pages from the theme; false restores pages from pendingEditStructure.
     */
    protected boolean newWork;
    /**
     * When true, addImage only selects images without placing them, and isEnableSmartPutImage
     * reports true.
     */
    protected boolean timeLineMode = false;
    protected boolean enablePageMove;
    /**
     * The saved document restored when newWork is false; setupEditStructure stores the structure
     * it was given here.
     */
    protected BookDocument pendingEditStructure;
    /**
     * A value below 1 means no maximum in addPage and isPageAdditionAvailable.
     */
    protected int maxPageSize;
    /**
     * removePage never shrinks inner pages to this count or below, and a new book starts with this
     * many pages (at least 1).
     */
    protected int minPageSize;
    protected StoryPlan mTimeLineStory;
    /**
     * When set and carrying a message, runEditStructureBuilder shows that message instead of the
     * text looked up for the error code.
     */
    protected ApiResponse lastResponse;
    protected ResourceDownloader downloadTaskManager;

    /**
     * When this is an Activity, the SNS image manager and resource download manager are created;
     * otherwise both stay null.
     */
    private Context context;
    /**
     * Weakly held so a finished screen can be collected; getActivity prefers it over the context.
     */
    private WeakReference<Activity> perUiRef;
    private AppConfig mConfigXMLObj;
    private SkinManifest mThemeXMLObj;
    /**
     * Loaded once by initLayoutXMLObj and reused on later calls.
     */
    private SkinManifest mLayoutXMLObj;
    private PrintScaleHelper qualityChecker;
    private SnsImageManager snsImageManager;
    private ThumbnailManager mThumbnailMaker;
    private FontManager typeFaceLoader;
    private FaceDetector faceDetector;
    /**
     * Checked before each page in faceDetectorProcess; cancelFaceDetector sets it and the next
     * step ends the run with -1.
     */
    private boolean faceDetectorCanceled;
    private app.editor.ResourceDownloader resourceManager;
    private SkinDownloadManager skinSampleFileDownLoadManager;
    private boolean enableObjectControl = false;
    private boolean enableAddIconAndFramesToPrologEpilog = false;
    private boolean enableSmartPutImage = false;
    private String targetImageFrameId;
    /**
     * Gives the page count for a new book and the grouping option for smartProcess; null means
     * defaults.
     */
    private SmartGroupingOption smartGoodsOption;
    /**
     * Accumulates pages taken out through removePage(int, ArrayList) across calls so their images
     * can be released; changePages empties it.
     */
    private ArrayList<PageModel> removedPages = new ArrayList<>();
    private Bitmap addImageIcon;
    private Bitmap addTextIcon;
    private Bitmap mResizeIcon;
    private Bitmap mRotateIcon;
    private Rect addIconRect;
    private Rect mResizeIconSize;
    private Rect mRotateIconSize;
    /**
     * Pixels per point on this device, passed to every frame when an image is fitted into it.
     */
    private float mOnePtPx;

    /**
     * Registers this editor with the application object, so the context's application must be a
     * GlobalConfig or the cast throws. Without a theme manifest mThemeManager stays null, and
     * buildEditStructure then returns -1.
     */
    public BookEditor(Context context, String editorNum, boolean newWork, AppConfig configXMLObj, SkinManifest themeXMLObj, BookDocument editStructure) {
        this.context = context;
        this.editorNum = editorNum;
        this.newWork = newWork;
        this.mConfigXMLObj = configXMLObj;
        this.mThemeXMLObj = themeXMLObj;
        this.pendingEditStructure = editStructure;
        ((GlobalConfig) context.getApplicationContext()).setBookControl(this);

        if (themeXMLObj != null) {
            mThemeManager = new ThemePageManager(context, configXMLObj, themeXMLObj, fileReader);
        }
        selectedImageManager = new ImageSelector(context);
        qualityChecker = new PrintScaleHelper(context, configXMLObj);
        // The boolean result is not kept here; init() runs the same check again and turns a
        // failure into an error response.
        qualityChecker.checkValidPixels(configXMLObj);
        mThumbnailMaker = new ThumbnailManager(context);
        typeFaceLoader = new FontManager(context);
        // SNS images and resource lists need an Activity; with any other context,
        // downloadEditDataResource and runDefaultThemeResDownload do nothing.
        if (context instanceof Activity) {
            snsImageManager = new SnsImageManager((Activity) context, FileSource.LOCAL);
            downloadTaskManager = new ResourceDownloader((Activity) context);
        }
        resourceManager = new app.editor.ResourceDownloader(context, configXMLObj);
        // Without a config, both page limits stay 0: no maximum, and a new book starts with one
        // page.
        if (configXMLObj != null) {
            minPageSize = configXMLObj.getPageMinSize();
            maxPageSize = configXMLObj.getPageMaxSize();
            enablePageMove = configXMLObj.isPageMove();
            skinId = configXMLObj.getSkinSet();
        }
        mOnePtPx = UnitConverter.ptToPx(1f, context);

        addImageIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_addimage);
        addTextIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_textadd);
        mResizeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_move5);
        mRotateIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_rotate);
        int addSize = context.getResources().getDimensionPixelSize(Dimen.sbook2_add_icon_size);
        int controlSize = context.getResources().getDimensionPixelSize(Dimen.sbook2_object_control_size);
        // Uses the decoded bitmap's size; if decoding returned null, falls back to a square of the
        // dimension resource.
        addIconRect = addImageIcon != null ? new Rect(0, 0, addImageIcon.getWidth(), addImageIcon.getHeight()) : new Rect(0, 0, addSize, addSize);
        mResizeIconSize = new Rect(0, 0, controlSize, controlSize);
        mRotateIconSize = new Rect(0, 0, controlSize, controlSize);
    }

    // ---------------------------------------------------------------- static helpers

    public static boolean isStopbook(Context context) {
        // The flag lives on the application object, which must be a GlobalConfig.
        return ((GlobalConfig) context.getApplicationContext()).isStopbook();
    }

    /**
     * Case-insensitive match against literals, so a null or unknown type falls through to PAGE.
     */
    public static PageSectionKind toPageType(String type) {
        if ("cover".equalsIgnoreCase(type)) return PageSectionKind.COVER;
        if ("prolog".equalsIgnoreCase(type)) return PageSectionKind.PROLOG;
        if ("epilog".equalsIgnoreCase(type)) return PageSectionKind.EPLIOG;
        return PageSectionKind.PAGE;
    }

    // ---------------------------------------------------------------- building the book

    /**
     * 테마의 기본 스킨 XML 을 읽고 파싱한 뒤 편집 구조를 만든다. 성공하면 리소스 목록 작업을 시작하고(결과는 Activity 의
     * ResourceDownloadListener 로 이어진다), 실패하면 오류를 보이고 화면을 닫는다.
     */
    public void runEditStructureBuilder() {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                return buildEditStructure();
            }

            @Override
            protected void onPostExecute(Integer code) {
                // A negative code shows the message and finishes the Activity once the dialog is
                // answered; if there is no live Activity, nothing is shown and the later steps are
                // still skipped.
                if (code < 0) {
                    final Activity activity = getActivity();
                    String msg = lastResponse != null && lastResponse.getMsg() != null ? lastResponse.getMsg() : app.belrarel.ErrorMessages.getErrorMassage(code);
                    if (activity != null && !activity.isFinishing()) {
                        AlertDialogs.resultDialog(activity, msg, (dialog, which) -> activity.finish()).show();
                    }
                    return;
                }
                // The selection maximum is the frame count of allEditData, so this must run after
                // the build has filled that list.
                initImageAddRemoveHandler();
                downloadEditDataResource(newWork);
            }
        }.execute();
    }

    /**
     * 작업 스레드에서 호출된다. 0 은 성공, 음수는 오류 코드.
     */
    public int buildEditStructure() {
        // Codes: -1 no theme manager, -23001 the XML could not be read, then the parse codes from
        // parseCode and the setup codes from setupEditStructure.
        if (mThemeManager == null) return -1;
        // The page set must be chosen before its XML is read and parsed.
        findPageSet();
        if (mThemeManager.readBelrarelXmlString() < 0) return -23001;
        int ret = parseCode(null);
        if (ret < 0) return ret;
        ret = setupEditStructure(pendingEditStructure);
        if (ret < 0) return ret;
        // For a new book, a title or author set beforehand through the setters is written into the
        // fresh pages' macro text boxes.
        if (newWork && (bookTitle != null || bookAuthor != null)) updateBookTitleAndAuthor();
        if (currentPage == null && allEditData.size() > 0) currentPage = allEditData.get(0);
        return 0;
    }

    /** Parses the given skin list, or the default skinset when list is null, mapping parser errors to result codes. */
    private int parseCode(ArrayList<SkinInfo> list) {
        try {
            int ret = list == null ? mThemeManager.parseBelrarelDefaultSkinset() : mThemeManager.parseBelrarelCurrentPageSet(list);
            // A negative parser return and IO/XML errors both give -244; -202, -248 and -247
            // separate the other failure kinds. Stack traces are printed and the exceptions go no
            // further.
            return ret < 0 ? -244 : 0;
        } catch (NotBelrarelException e) {
            e.printStackTrace();
            return -202;
        } catch (IOException | XmlPullParserException e) {
            e.printStackTrace();
            return -244;
        } catch (InvalidBelrarelException e) {
            e.printStackTrace();
            return -248;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return -247;
        }
    }

    /** Picks the theme's page set: the page skinset set by setPageId, or the product's book style. */
    public void findPageSet() {
        mThemeManager.findTheme(pageId);
    }

    /**
     * Returns 0, or -1 no theme manager, -3 no saved structure, -4 saved structure has no pages,
     * -2 no inner page was produced.
     */
    public int setupEditStructure(BookDocument editStructure) {
        if (mThemeManager == null) return -1;
        if (newWork) {
            rebuildPagesFromTheme();
            pages.clear();
            // Resets the theme manager's page creation index so the new pages take their skins
            // from the start of the page set.
            mThemeManager.setPageCreateIdx(0);
            // Example: minPageSize 0 and no smart option gives 1 page; minPageSize 20 with a smart
            // option of 30 pages gives 30.
            int count = minPageSize > 0 ? minPageSize : 1;
            if (smartGoodsOption != null && smartGoodsOption.getSelPageCount() > 0) count = smartGoodsOption.getSelPageCount();
            createBlankPages(count);
        } else {
            if (editStructure == null) return -3;
            pendingEditStructure = editStructure;
            if (setupFromStructure(editStructure) < 0) return -4;
            // Writes back the title and author read from the saved document's macros, so every
            // page shows the same values.
            updateBookTitleAndAuthor();
        }
        // Reached, for example, when newThemePage returned null at once or the saved document held
        // only cover pages.
        if (pages.size() < 1) return -2;
        refreshAllEditData();
        return 0;
    }

    /**
     * 저장된 문서를 페이지별로 나누어 커버/프롤로그/내지/에필로그 목록을 채운다. 각 페이지의 스킨은 저장 시 기록한
     * 템플릿(스킨 XML 주소)으로 찾는다. 페이지가 없으면 -1.
     */
    public int setupFromStructure(BookDocument editStructure) {
        if (editStructure == null || editStructure.getBook() == null || editStructure.getBook().getPageTags() == null
                || editStructure.getBook().getPageTags().isEmpty()) {
            return -1;
        }
        coverPages.clear();
        prologPages.clear();
        pages.clear();
        epilogPages.clear();
        if (editStructure.getThemeSetId() != null) themeSetId = editStructure.getThemeSetId();
        bookTitle = editStructure.getText("@title");
        bookAuthor = editStructure.getText("@author");
        // Each saved page becomes its own one-page document that shares the saved document's
        // version, unit, defs, theme set id and global options. This lets pages later be swapped
        // or reskinned one at a time.
        for (PageTag tag : editStructure.getBook().getPageTags()) {
            if (tag == null) continue;
            BookDocument pageDoc = new BookDocument();
            pageDoc.setVersion(editStructure.getVersion());
            pageDoc.setUnit(editStructure.getUnit());
            pageDoc.setDefs(editStructure.getDefs());
            pageDoc.setThemeSetId(editStructure.getThemeSetId());
            app.config.PageCollection book = new app.config.PageCollection();
            book.setGlobalOptionTagObj(editStructure.getBook().getGlobalOptionTagObj());
            book.getPageTags().add(tag);
            book.setCount(1);
            pageDoc.setBook(book);
            // A missing type is treated as an inner page; the type is lowercased to match the
            // skin's type.
            String type = tag.getType() == null ? "page" : tag.getType().toLowerCase();
            PageModel model = new PageModel(findSkinByTemplet(tag.getmTemplet(), type), pageDoc, type);
            // The section list is chosen from the model's skin type, not directly from the tag's
            // type string.
            sectionList(model.getSkinType()).add(model);
        }
        return 0;
    }

    /**
     * Returns the first skin whose xml equals the template or is a suffix of it (or the reverse),
     * e.g. template dir/a.xml matches skin a.xml. Failing that, it returns the first skin of the
     * same type across all templates, else null.
     */
    private Skin findSkinByTemplet(String templet, String type) {
        if (mThemeXMLObj == null || mThemeXMLObj.getSkinset() == null) return null;
        Skin byType = null;
        for (Template t : mThemeXMLObj.getSkinset()) {
            if (t == null || t.getSkins() == null) continue;
            for (Skin s : t.getSkins()) {
                if (s == null) continue;
                if (templet != null && s.getXml() != null && (templet.equals(s.getXml()) || templet.endsWith(s.getXml()) || s.getXml().endsWith(templet))) {
                    return s;
                }
                if (byType == null && type.equalsIgnoreCase(s.getType())) byType = s;
            }
        }
        return byType;
    }

    /** 현재 테마의 커버, 프롤로그, 에필로그 스킨으로 해당 페이지를 새로 만든다. */
    protected void rebuildPagesFromTheme() {
        // Only the three special sections are rebuilt; inner pages are left as they are. Without a
        // theme manager the sections end up empty.
        coverPages.clear();
        prologPages.clear();
        epilogPages.clear();
        if (mThemeManager == null) return;
        addThemePages(mThemeManager.getCurrentCovers(), coverPages, "cover");
        addThemePages(mThemeManager.getCurrentPrologs(), prologPages, "prolog");
        addThemePages(mThemeManager.getCurrentEpilogs(), epilogPages, "epilog");
    }

    /**
     * Skins whose XML has not been parsed are skipped, so a section can hold fewer pages than the
     * theme lists.
     */
    private void addThemePages(ArrayList<SkinInfo> skins, ArrayList<PageModel> target, String type) {
        if (skins == null) return;
        for (SkinInfo s : skins) {
            if (s != null && s.getmBelrarelXMLObj() != null) {
                target.add(new PageModel(s.getSkinTagObj(), s.getmBelrarelXMLObj(), type));
            }
        }
    }

    /** 현재 내지 스킨셋을 돌아가며 count 개의 빈 내지를 추가한다. */
    protected void createBlankPages(int count) {
        // Stops at the first null, so fewer than count pages can be added; setupEditStructure then
        // reports -2 only if none were added.
        for (int i = 0; i < count; i++) {
            PageModel page = newThemePage();
            if (page == null) return;
            pages.add(page);
        }
    }

    private PageModel newThemePage() {
        // The skin comes from getEditPageSkin, whose position setPageCreateIdx(0) resets.
        SkinInfo s = mThemeManager == null ? null : mThemeManager.getEditPageSkin();
        if (s == null || s.getmBelrarelXMLObj() == null) return null;
        return new PageModel(s.getSkinTagObj(), s.getmBelrarelXMLObj(), "page");
    }

    /** 내지를 count 개로 다시 만든다(테마 변경 후). */
    public void setupEditStructure_page(int count) {
        // Leaves the special sections alone, so after a theme change they must already be rebuilt
        // when needed.
        pages.clear();
        if (mThemeManager != null) mThemeManager.setPageCreateIdx(0);
        createBlankPages(count);
        refreshAllEditData();
    }

    /**
     * allEditData 는 화면들이 약하게 참조하므로 같은 목록 객체를 비우고 다시 채운다.
     */
    public void refreshAllEditData() {
        allEditData.clear();
        allEditData.addAll(coverPages);
        allEditData.addAll(prologPages);
        allEditData.addAll(pages);
        allEditData.addAll(epilogPages);
        // Each page's frame list is refreshed so frame-based counts and lookups see the current
        // draw elements.
        for (PageModel model : allEditData) {
            if (model != null) model.refreshImageFrameList();
        }
        refreshPageLabel();
        // A current page that was removed is replaced by the first page, or null when the book is
        // empty.
        if (currentPage == null || indexOf(allEditData, currentPage) < 0) {
            currentPage = allEditData.isEmpty() ? null : allEditData.get(0);
        }
    }

    /**
     * Matches on getObjectID rather than on the reference, so a different instance carrying the
     * same id is found.
     */
    private static int indexOf(ArrayList<PageModel> list, PageModel page) {
        for (int i = 0; i < list.size(); i++) {
            PageModel p = list.get(i);
            if (p != null && page != null && p.getObjectID().equals(page.getObjectID())) return i;
        }
        return -1;
    }

    public void refreshPageLabel() {
        for (PageModel model : coverPages) model.setmLabel("커버", "커버");
        for (PageModel model : prologPages) model.setmLabel("프롤로그", "프롤로그");
        for (PageModel model : epilogPages) model.setmLabel("에필로그", "에필로그");
        // Example: with two-page spreads, inner pages are labelled 1-2, 3-4, 5-6; with single
        // pages, 1, 2, 3. Special sections get fixed names.
        int per = isSinglePageTemplete() ? 1 : 2;
        int no = 1;
        for (PageModel model : pages) {
            if (per == 1) {
                model.setmLabel(String.valueOf(no), String.valueOf(no));
            } else {
                model.setmLabel(String.valueOf(no), String.valueOf(no + 1));
            }
            no += per;
        }
    }

    public String[] getPageLabelArray(int tabIdx, boolean isPortrait) {
        // An index out of range or pointing at a null page gives two empty labels instead of
        // throwing.
        if (tabIdx < 0 || tabIdx >= allEditData.size() || allEditData.get(tabIdx) == null) return new String[]{"", ""};
        return allEditData.get(tabIdx).getmLabel();
    }

    /**
     * Any type other than cover, prolog or epilog maps to the inner page list.
     */
    protected ArrayList<PageModel> sectionList(PageSectionType type) {
        switch (type) {
            case COVER:
                return coverPages;
            case PROLOG:
                return prologPages;
            case EPILOG:
                return epilogPages;
            default:
                return pages;
        }
    }

    /**
     * Builds a new list from the section lists, so it does not depend on refreshAllEditData having
     * run.
     */
    private ArrayList<PageModel> collectAll() {
        ArrayList<PageModel> all = new ArrayList<>(coverPages);
        all.addAll(prologPages);
        all.addAll(pages);
        all.addAll(epilogPages);
        return all;
    }

    // ---------------------------------------------------------------- resources

    /** 편집 중인 모든 페이지의 리소스 다운로드 목록을 만든다(완료는 Activity 리스너 코드 0). */
    public void downloadEditDataResource(boolean refresh) {
        // Each page's skin and its current document are wrapped as a SkinInfo so the downloader
        // can list that page's resources.
        ArrayList<SkinInfo> list = new ArrayList<>();
        for (PageModel model : allEditData) {
            if (model == null) continue;
            Skin skin = model.getSkinTagObj();
            SkinInfo info = new SkinInfo(skin, skin != null ? skin.getParent() : null);
            info.setmBelrarelXMLObj(model.getEditStructure());
            list.add(info);
        }
        if (downloadTaskManager != null) downloadTaskManager.runCreateDownloadListTask(getmConfigXMLObj(), list);
    }

    /** 목록에 모인 리소스를 내려받는다(완료는 Activity 리스너 코드 1). */
    public void runDefaultThemeResDownload() {
        if (downloadTaskManager != null) downloadTaskManager.runResDownloderTask();
    }

    public app.editor.ResourceDownloader getResourceManager() {
        return resourceManager;
    }

    public void startResourceDownloadTask(app.editor.ResourceDownloader.ResType type, app.editor.ResourceDownloader.Listener listener) {
        resourceManager.startResourceDownloadTask(type, listener);
    }

    public SkinDownloadManager getSkinSampleFileDownLoadManager() {
        return skinSampleFileDownLoadManager;
    }

    /** 스킨 변경 화면의 샘플 목록: 현재 테마의 스킨 썸네일을 내려받는다. */
    public void startMakeSkinSampleList(PageSectionType type, String calDate, SkinDownloadManager.SkinTaskListener listener) {
        skinSampleFileDownLoadManager = new SkinDownloadManager(context.getApplicationContext(), mConfigXMLObj, mThemeXMLObj, this);
        skinSampleFileDownLoadManager.setLocalDownloadPath(getLocalStorageManager().getAbsolute_dir_skins());
        skinSampleFileDownLoadManager.setmSkinCaldate(calDate);
        skinSampleFileDownLoadManager.startSkinDownloadTask(type, listener, true);
    }

    public boolean validLayoutXMLUrl() {
        return mConfigXMLObj != null && !TextUtils.isEmpty(mConfigXMLObj.layoutXMLUrl());
    }

    /** 레이아웃 XML 을 한 번 읽어 둔다. 결과는 ApiResponse(0 성공, 음수 실패). */
    public void initLayoutXMLObj(final TaskListener listener) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected void onPreExecute() {
                listener.onTaskStart();
            }

            @Override
            protected ApiResponse doInBackground(Void... voids) {
                ApiResponse res = new ApiResponse();
                // A layout already loaded counts as success without reading again; codes are -1 no
                // layout URL and -23001 empty or unparsable XML.
                if (mLayoutXMLObj != null) return res;
                if (!validLayoutXMLUrl()) {
                    res.setResultCode(-1);
                    res.setMsg("레이아웃 정보가 없습니다.");
                    return res;
                }
                String xml = fileReader.readXML(mConfigXMLObj.layoutXMLUrl());
                SkinManifest layout = TextUtils.isEmpty(xml) ? null : ThemeXmlParser.parse(xml);
                if (layout == null) {
                    res.setResultCode(-23001);
                    res.setMsg("레이아웃을 불러오지 못했습니다.");
                } else {
                    mLayoutXMLObj = layout;
                }
                return res;
            }

            @Override
            protected void onPostExecute(ApiResponse res) {
                listener.onTaskComplete(res);
            }
        }.execute();
    }

    // ---------------------------------------------------------------- pages

    public ArrayList<PageModel> getAllEditDataStructres() {
        return allEditData;
    }

    public ArrayList<PageModel> getPages() {
        return pages;
    }

    public PageModel getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(PageModel page) {
        this.currentPage = page;
    }

    public int getPageCount() {
        return allEditData.size();
    }

    /**
     * Index in allEditData of the first inner page, e.g. one cover and one prolog give 2.
     */
    public int getPageStartIdx() {
        return coverPages.size() + prologPages.size();
    }

    public boolean isPage(int index) {
        return index >= 0 && index < allEditData.size() && allEditData.get(index) != null && allEditData.get(index).isPage();
    }

    /**
     * Converts a spread index to a single-page index: spread 3 of a two-page product starts at
     * page 6.
     */
    public int toSinglePageIndex(int index) {
        return isSinglePageTemplete() ? index : index * 2;
    }

    public int getmMinSize() {
        return minPageSize;
    }

    public int getmMaxSize() {
        return maxPageSize;
    }

    public int getMinPageSize() {
        return minPageSize;
    }

    public int getmPer() {
        // A missing config or a value below 1 counts as one page per sheet.
        int per = mConfigXMLObj != null ? mConfigXMLObj.getPer() : 1;
        return per < 1 ? 1 : per;
    }

    public boolean isSinglePageTemplete() {
        return getmPer() < 2;
    }

    public int getmRealBaseSize() {
        // Number of printed pages, e.g. 15 spreads × 2 = 30.
        return pages.size() * getmPer();
    }

    public int getPageTotalCount() {
        return getmRealBaseSize();
    }

    public int getTotalCount() {
        return getPageTotalCount();
    }

    public boolean isEnablePageMove() {
        return enablePageMove;
    }

    public boolean isPageAdditionAvailable() {
        // Compares against the printed-page count: max 30, per 2 and 15 spreads gives 30, so no
        // more pages can be added.
        return maxPageSize < 1 || getTotalCount() < maxPageSize;
    }

    /** 현재 페이지의 인쇄 수량. */
    public int getPrintCount() {
        // Reads slot 0 of the current page's print counts, and 1 when there is no current page.
        return currentPage == null ? 1 : currentPage.getPrintCount(0);
    }

    public void savePrintCount(int count) {
        if (currentPage != null) currentPage.setPrintCount(0, count);
    }

    /** 쪽별 인쇄 수량을 쉼표로 이은 주문 정보. */
    public String getResultOrderInfoString() {
        // Joins each page's count in allEditData order, e.g. "1,2,1".
        StringBuilder sb = new StringBuilder();
        for (PageModel model : allEditData) {
            if (model == null) continue;
            if (sb.length() > 0) sb.append(',');
            sb.append(model.getImpojPrintCount());
        }
        return sb.toString();
    }

    public ArrayList<PageModel> copyPages() {
        return deepCopy(pages);
    }

    public ArrayList<PageModel> copyEditData(PageSectionType type) {
        return deepCopy(sectionList(type));
    }

    /**
     * Each page is deep-copied, so screens can edit the copies and hand them back through
     * changePages or changeEditData without touching the book until then.
     */
    private static ArrayList<PageModel> deepCopy(ArrayList<PageModel> list) {
        ArrayList<PageModel> copy = new ArrayList<>();
        for (PageModel p : list) copy.add((PageModel) ObjectCopier.deepCopy(p));
        return copy;
    }

    /** 페이지 관리/배경 화면에서 편집한 내지 목록으로 바꾼다. */
    public void changePages(ArrayList list) {
        // Refills the existing pages list, and ends the removal session by clearing the pages
        // collected by removePage.
        pages.clear();
        pages.addAll(list);
        removedPages.clear();
        reselectCurrent();
    }

    public void changeEditData(PageSectionType type, ArrayList list) {
        ArrayList<PageModel> target = sectionList(type);
        target.clear();
        target.addAll(list);
        reselectCurrent();
    }

    /**
     * Remaps currentPage to the instance with the same id in the rebuilt list; if none matches,
     * refreshAllEditData has already moved it to the first page.
     */
    private void reselectCurrent() {
        PageModel old = currentPage;
        refreshAllEditData();
        int i = indexOf(allEditData, old);
        if (i > -1) currentPage = allEditData.get(i);
    }

    /** 다음 내지 스킨으로 새 페이지를 만들어 list 끝에 붙인다. 최대 수이면 null. */
    public PageModel addPage(ArrayList list) {
        // This limit counts entries in list, while isPageAdditionAvailable counts printed pages.
        // Null when the list is full or no page skin is available.
        if (maxPageSize > 0 && list.size() >= maxPageSize) return null;
        PageModel page = newThemePage();
        if (page != null) list.add(page);
        return page;
    }

    /** skin 으로 새 페이지를 만들어 list 끝에 붙인다. 결과 ApiResponse 의 data 가 새 페이지. */
    public void addPage(final ArrayList list, final Skin skin, final TaskListener listener) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected void onPreExecute() {
                listener.onTaskStart();
            }

            @Override
            protected ApiResponse doInBackground(Void... voids) {
                ApiResponse res = new ApiResponse();
                // The result codes are -2 when the list is full, the loadSkinDocument codes, or
                // -23003 when resources fail to download. The page is appended to list on the
                // worker thread, before onTaskComplete runs.
                if (maxPageSize > 0 && list.size() >= maxPageSize) {
                    res.setResultCode(-2);
                    res.setMsg("더 이상 페이지를 추가할 수 없습니다.");
                    return res;
                }
                BookDocument doc = loadSkinDocument(skin, false, res);
                if (doc == null) return res;
                if (downloadResources(skin, doc) != 0) {
                    res.setResultCode(-23003);
                    res.setMsg(app.belrarel.ErrorMessages.getErrorMassage(-23003));
                    return res;
                }
                PageModel page = new PageModel(skin, doc, "page");
                list.add(page);
                res.setData(page);
                return res;
            }

            @Override
            protected void onPostExecute(ApiResponse res) {
                listener.onTaskComplete(res);
            }
        }.execute();
    }

    /** 페이지 관리 화면: list 에서 position 페이지를 빼고 지금까지 뺀 페이지들을 돌려준다. */
    public ArrayList removePage(int position, ArrayList list) {
        // Removes nothing when the position is out of range or the list is already at minPageSize.
        // Example: min 10 and 10 pages leaves the list unchanged. The returned list is the shared
        // removedPages.
        if (position > -1 && position < list.size() && list.size() > minPageSize) {
            removedPages.add((PageModel) list.remove(position));
        }
        return removedPages;
    }

    /** 내지 index 를 삭제한다. 0 성공, -2 최소 페이지, -1 잘못된 위치. */
    public int removePage(int index) {
        // At least one inner page always remains, even when minPageSize is 0.
        if (pages.size() <= minPageSize || pages.size() <= 1) return -2;
        if (index < 0 || index >= pages.size()) return -1;
        ArrayList<PageModel> removed = new ArrayList<>();
        removed.add(pages.remove(index));
        // The images in the removed page's frames give back their selection counts.
        removeImageMultiple(removed);
        refreshAllEditData();
        return 0;
    }

    public boolean removeBlankUserImageFrame() {
        boolean removed = false;
        for (PageModel model : allEditData) {
            if (model != null && model.removeBlankUserImageFrame()) {
                model.refreshImageFrameList();
                removed = true;
            }
        }
        return removed;
    }

    /**
     * Size of the first page that has a page tag, parsed from its width and height strings; null
     * when no page has one.
     */
    public RectF getFirstPageSize() {
        for (PageModel model : allEditData) {
            if (model != null && model.getEditStructure() != null && model.getEditStructure().getPage(0) != null) {
                PageTag tag = model.getEditStructure().getPage(0);
                return new RectF(0, 0, NumberUtils.stringToFloat(tag.getWidth()), NumberUtils.stringToFloat(tag.getHeight()));
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- themes and skins

    public ArrayList<Template> getAllTheme() {
        return mThemeManager == null ? null : mThemeManager.getAllPages();
    }

    public ThemePageManager getmThemeManager() {
        return mThemeManager;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    /**
     * Falls back to the skin set of the first inner page that has one, and then to the theme
     * manager's current page set.
     */
    public String getThemeSetId() {
        if (themeSetId != null) return themeSetId;
        for (PageModel model : pages) {
            if (model != null && model.getSkinTagObj() != null && model.getSkinTagObj().getParent() != null) {
                return model.getSkinTagObj().getParent().getId();
            }
        }
        return getCurrentPagesetId();
    }

    public String getCurrentPagesetId() {
        return mThemeManager == null ? "" : mThemeManager.getCurrentPagesetId();
    }

    /**
     * Falls back to the theme manager's page set when the current page has no skin parent.
     */
    public String getCurrentPageSkinsetId() {
        if (currentPage != null && currentPage.getSkinTagObj() != null && currentPage.getSkinTagObj().getParent() != null) {
            return currentPage.getSkinTagObj().getParent().getId();
        }
        return getCurrentPagesetId();
    }

    /** 제품 책 스타일 2 는 테마/디자인을 내지에만 적용한다. */
    public boolean themeChangePageOnly() {
        return mConfigXMLObj != null && mConfigXMLObj.getBookStyleType() == 2;
    }

    public boolean designChangePageOnly() {
        return themeChangePageOnly();
    }

    /**
     * 테마를 바꾼다: 새 테마의 페이지를 만들고 이전 페이지의 사진을 새 페이지 사진틀에 차례로 옮긴다(내지 전용이면
     * 내지만). 남는 사진은 선택에서 빠진다. 결과 코드는 ThemeChangeListener 로 간다.
     */
    public void changeTheme(final String themeSetId, final Activity activity) {
        // The progress dialog is built when the task is created, so changeTheme must be called on
        // the UI thread with a live Activity.
        new AsyncTask<Void, Void, Integer>() {
            private android.app.ProgressDialog dlg = new android.app.ProgressDialog(activity);

            @Override
            protected void onPreExecute() {
                dlg.setMessage("테마를 변경하는 중..");
                dlg.setCancelable(false);
                dlg.show();
            }

            @Override
            protected Integer doInBackground(Void... voids) {
                ResourceDownloader downloader = new ResourceDownloader(activity);
                boolean pageOnly = themeChangePageOnly();
                ArrayList<ImageElement2> images = new ArrayList<>();
                // Collects the images in skin frames before the pages are replaced; only the inner
                // pages are collected when the theme applies to inner pages only.
                for (PageModel model : pageOnly ? pages : allEditData) images.addAll(framedImages(model));
                // Reads the title and author from the old pages so they can be written into the
                // new pages at the end.
                loadBookTitleAndAuthor();
                int ret = setTheme(themeSetId, downloader);
                if (ret != 0) return ret;
                if (!pageOnly) rebuildPagesFromTheme();
                // Keeps the current inner page count but no fewer than the minimum: 12 pages with
                // minimum 20 gives 20.
                setupEditStructure_page(Math.max(pages.size(), minPageSize > 0 ? minPageSize : 1));
                for (PageModel model : allEditData) {
                    if (model != null && model.getEditStructure() != null && model.getSkinTagObj() != null
                            && downloader.addDownloadList(model.getSkinTagObj(), model.getEditStructure(), getConfigXMLObj()) != 0) {
                        return -23004;
                    }
                }
                // download() returns null on success; anything else is reported as -23003.
                if (downloader.download() != null) return -23003;
                // Old images go, in their original order, into the new pages' skin frames; user
                // frames are skipped and keep their state.
                int k = 0;
                for (PageModel model : pageOnly ? pages : allEditData) {
                    for (ImageFrame frame : model.getImageFrameList()) {
                        if (k >= images.size()) break;
                        if (!frame.isUserCustom()) addImage(images.get(k++), frame);
                    }
                }
                // Images that found no frame give back one selection count each.
                for (; k < images.size(); k++) {
                    if (images.get(k).getFileName() != null) selectedImageManager.removeMultiple(images.get(k).getFileName());
                }
                updateBookTitleAndAuthor();
                return 0;
            }

            @Override
            protected void onPostExecute(Integer code) {
                if (dlg.isShowing()) dlg.dismiss();
                // The same code is passed as both arguments.
                if (activity instanceof app.editor.ThemeChangeListener) {
                    ((app.editor.ThemeChangeListener) activity).themeChangeTaskListener(code, code);
                }
            }
        }.execute();
    }

    /**
     * 테마셋을 찾아 XML 을 읽고 파싱한 뒤 리소스를 목록에 넣고 현재 테마로 삼는다. 0 성공.
     */
    public int setTheme(String themeSetId, ResourceDownloader downloader) {
        // The result codes are -23000 for an unknown theme set, -1 when its XML cannot be read,
        // the parse codes, and -23004 when downloads cannot be queued. The current skins change
        // only after all groups parse and queue.
        if (mThemeManager.findChangeThemeset(themeSetId, themeChangePageOnly()) != 0) return -23000;
        HashMap<String, ArrayList<SkinInfo>> map = mThemeManager.getChangeThemeSet();
        for (String key : map.keySet()) {
            if (mThemeManager.readBelrarelXmlString(map.get(key)) < 0) return -1;
            int ret = parseCode(map.get(key));
            if (ret < 0) return ret;
        }
        for (ArrayList<SkinInfo> list : map.values()) {
            for (SkinInfo s : list) {
                if (s != null && s.getSkinTagObj() != null && s.getmBelrarelXMLObj() != null
                        && downloader.addDownloadList(s.getSkinTagObj(), s.getmBelrarelXMLObj(), getConfigXMLObj()) != 0) {
                    return -23004;
                }
            }
        }
        // Every group except "page" becomes the current cover, prolog and epilog skins; with a
        // page-only theme these stay as they were.
        if (!themeChangePageOnly()) {
            ArrayList<SkinInfo> skins = new ArrayList<>();
            for (String key : map.keySet()) {
                if (!"page".equalsIgnoreCase(key)) skins.addAll(map.get(key));
            }
            mThemeManager.setCurrentSkins(skins);
        }
        mThemeManager.setCurrentPageSet(map.get("page"));
        mThemeManager.setPageCreateIdx(0);
        this.themeSetId = themeSetId;
        return 0;
    }

    /** 현재 페이지의 디자인(스킨)을 바꾼다. 결과: 0 성공, 1 같은 스킨, 음수 오류. */
    public void changeSkin(final Skin skin, final TaskListener listener) {
        runPageChange(skin, false, listener);
    }

    /** 현재 페이지의 사진틀 배치(레이아웃)를 바꾼다. 결과 코드는 changeSkin 과 같다. */
    public void changeLayout(final Skin skin, final TaskListener listener) {
        runPageChange(skin, true, listener);
    }

    private void runPageChange(final Skin skin, final boolean layout, final TaskListener listener) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                listener.onTaskStart();
            }

            @Override
            protected Integer doInBackground(Void... voids) {
                return changePageSkin(skin, layout);
            }

            @Override
            protected void onPostExecute(Integer code) {
                listener.onTaskComplete(code);
            }
        }.execute();
    }

    /** 작업 스레드에서 현재 페이지의 스킨(또는 레이아웃)을 바꾸고 사진과 사용자 요소를 옮긴다. */
    protected int changePageSkin(Skin skin, boolean layout) {
        // The page is captured once, so a later currentPage change does not affect this run.
        PageModel page = currentPage;
        if (skin == null || page == null) return -1;
        // Returns 1 when the skin template is unchanged; a layout change is always applied.
        if (!layout && page.equlsTemplete(skin)) return 1;
        ApiResponse res = new ApiResponse();
        BookDocument doc = loadSkinDocument(skin, layout, res);
        if (doc == null) return res.getResultCode();
        if (downloadResources(skin, doc) != 0) return -23003;
        ArrayList<ImageElement2> images = framedImages(page);
        // User-added elements survive a skin change, while a layout change replaces the page's
        // arrangement and keeps none.
        ArrayList<SvgElement> userElements = layout ? null : page.getOCList(true);
        // The backup is taken before the page is overwritten, so restoreEditData can bring the old
        // design back.
        page.backupEditData();
        if (layout) {
            page.setLayout(doc, skin.getId());
        } else {
            page.setEditStructure(doc);
            page.setSkinTagObj(skin);
            page.addDrawElement(userElements);
        }
        page.refreshImageFrameList();
        int k = 0;
        for (ImageFrame frame : page.getImageFrameList()) {
            if (k >= images.size()) break;
            // After a layout change, user frames also take images; after a skin change, only the
            // skin's frames do.
            if (!frame.isUserCustom() || layout) addImage(images.get(k++), frame);
        }
        for (; k < images.size(); k++) {
            if (images.get(k).getFileName() != null) selectedImageManager.removeMultiple(images.get(k).getFileName());
        }
        // New skins may bring their own title and author macros, which must show the book's
        // values.
        if (bookTitle != null || bookAuthor != null) updateBookTitleAndAuthor();
        return 0;
    }

    /** 현재 페이지 배경을 스킨 원래의 배경(이미지와 색)으로 되돌린다. 0 성공, -1 원본 없음. */
    public void restoreOriginalSkin(final TaskListener listener) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                listener.onTaskStart();
            }

            @Override
            protected Integer doInBackground(Void... voids) {
                // Returns -1 when the page has no skin or its original document cannot be loaded
                // or has no page.
                PageModel page = currentPage;
                if (page == null || page.getSkinTagObj() == null) return -1;
                BookDocument original = loadSkinDocument(page.getSkinTagObj(), false, new ApiResponse());
                if (original == null || original.getPage(0) == null) return -1;
                // Both the user background and the skin background are removed before the skin's
                // own background is put back.
                removeBackgroundImage();
                removeBackgroundSkin();
                ImageElement2 skinBackground = PageModel.getBackground(1, original);
                // Index 0 puts the restored background at the bottom of the draw order; it is a
                // copy, so the loaded skin document is not shared.
                if (skinBackground != null) page.addDrawTag(0, (SvgElement) ObjectCopier.deepCopy(skinBackground));
                PageTag tag = firstTag(page);
                if (tag != null) tag.setColor(original.getPage(0).getColor());
                return 0;
            }

            @Override
            protected void onPostExecute(Integer code) {
                listener.onTaskComplete(code);
            }
        }.execute();
    }

    /**
     * 스킨의 문서: 테마에서 파싱해 둔 것이 있으면 그 복사본, 없으면 XML 을 읽어 파싱한다. 실패하면 null 이고
     * res 에 코드가 남는다.
     */
    protected BookDocument loadSkinDocument(Skin skin, boolean layout, ApiResponse res) {
        // For a skin change, a skin in the current page set with the same id is returned as a deep
        // copy, so edits never alter the theme's parsed document.
        if (!layout && mThemeManager != null) {
            for (SkinInfo s : mThemeManager.getCurrentPageSet()) {
                if (s != null && s.getSkinTagObj() != null && s.getmBelrarelXMLObj() != null && skin.getId() != null
                        && skin.getId().equals(s.getSkinTagObj().getId())) {
                    return (BookDocument) ObjectCopier.deepCopy(s.getmBelrarelXMLObj());
                }
            }
        }
        String url = skin.getXMLDownloadPath(mConfigXMLObj);
        // A layout skin with a relative xml path is resolved against the layout skins URL.
        if (layout && skin.getXml() != null && !skin.getXml().startsWith("http") && mConfigXMLObj != null) {
            url = mConfigXMLObj.layoutSkinsUrl() + skin.getXml();
        }
        String xml = url == null ? null : fileReader.readXML(url);
        // Empty or unreadable XML gives -1; parse failures map to the same codes as parseCode, and
        // the message for that code is set.
        if (TextUtils.isEmpty(xml)) {
            res.setResultCode(-1);
            res.setMsg(app.belrarel.ErrorMessages.getErrorMassage(-1));
            return null;
        }
        try {
            return new BelrarelParser2(context.getApplicationContext()).parse(xml);
        } catch (NotBelrarelException e) {
            res.setResultCode(-202);
        } catch (IOException | XmlPullParserException e) {
            res.setResultCode(-244);
        } catch (InvalidBelrarelException e) {
            res.setResultCode(-248);
        } catch (RuntimeException e) {
            res.setResultCode(-247);
        }
        res.setMsg(app.belrarel.ErrorMessages.getErrorMassage(res.getResultCode()));
        return null;
    }

    private int downloadResources(Skin skin, BookDocument doc) {
        Activity activity = getActivity();
        // Without an Activity no download is attempted and 0 (success) is returned.
        if (activity == null) return 0;
        ResourceDownloader downloader = new ResourceDownloader(activity);
        if (downloader.addDownloadList(skin, doc, mConfigXMLObj) != 0) return -23004;
        return downloader.download() == null ? 0 : -23003;
    }

    /**
     * Refreshes the frame list first, then returns skin-frame images in frame order; theme changes
     * refill new frames from this order.
     */
    private static ArrayList<ImageElement2> framedImages(PageModel page) {
        ArrayList<ImageElement2> images = new ArrayList<>();
        if (page == null) return images;
        page.refreshImageFrameList();
        for (ImageFrame frame : page.getImageFrameList()) {
            if (!frame.isUserCustom() && frame.getImage() != null) images.add(frame.getImage());
        }
        return images;
    }

    // ---------------------------------------------------------------- title and author

    public String getBookTitle() {
        return bookTitle;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    public String getBookAuthor() {
        return bookAuthor;
    }

    public void setBookAuthor(String bookAuthor) {
        this.bookAuthor = bookAuthor;
    }

    /** 페이지의 @title / @author 글상자에서 제목과 저자를 읽는다. */
    public void loadBookTitleAndAuthor() {
        // Pages are scanned cover to epilog, so a later page's macro value overrides an earlier
        // one.
        for (PageModel model : collectAll()) {
            BookDocument doc = model == null ? null : model.getEditStructure();
            if (doc == null) continue;
            String t = doc.getText("@title");
            String a = doc.getText("@author");
            if (t != null) bookTitle = t;
            if (a != null) bookAuthor = a;
        }
    }

    /** 제목과 저자를 모든 페이지의 @title / @author 글상자에 쓴다. */
    public void updateBookTitleAndAuthor() {
        // A null title or author leaves that macro untouched on every page.
        for (PageModel model : collectAll()) {
            if (model == null) continue;
            if (bookTitle != null) model.setBookTitle(bookTitle);
            if (bookAuthor != null) model.setBookAuthor(bookAuthor);
        }
    }

    private boolean existMacro(String macro) {
        for (PageModel model : collectAll()) {
            if (model != null && model.getEditStructure() != null && model.getEditStructure().existMacro(macro)) return true;
        }
        return false;
    }

    public boolean isExistTitleMacro() {
        return existMacro("@title");
    }

    public boolean isExistAuthorMacro() {
        return existMacro("@author");
    }

    public int getmTitleInputLimit() {
        return SkinLookup.getTextInputLimit("title", mConfigXMLObj);
    }

    public int getmAuthorInputLimit() {
        return SkinLookup.getTextInputLimit("author", mConfigXMLObj);
    }

    public int getmSenekaInputLimit() {
        return SkinLookup.getTextInputLimit("seneka", mConfigXMLObj);
    }

    public int getmDefaultInputLimit() {
        return SkinLookup.getTextInputLimit("default", mConfigXMLObj);
    }

    // ---------------------------------------------------------------- images in frames

    /**
     * 사진 파일을 사진틀 요소로 만든다: 원본 경로(res:local), 화면용 썸네일, 원본 크기와 EXIF 회전.
     */
    protected ImageElement2 createImageElement(String path, String exifOrientation) {
        // The resulting element points at the local file. Its width and height are the original
        // pixel size after the EXIF rotation.
        ImageElement2 image = new ImageElement2();
        image.setSrc("res:local");
        image.setType("picture");
        image.setFileName(path);
        image.setLocalFilePath(path);
        // For SNS images the size comes from the SNS manager and the location is a link; otherwise
        // it is read from the local file.
        boolean sns = isSnsImgFile(path);
        int w;
        int h;
        if (sns && snsImageManager != null) {
            image.setLocation("link");
            w = snsImageManager.getOriginalImageWidth(path);
            h = snsImageManager.getOriginalImageHeight(path);
        } else {
            w = ImageUtils.getBitmapOfWidth(path);
            h = ImageUtils.getBitmapOfHeight(path);
        }
        // A given orientation string is converted as a number; without one, the orientation is
        // read from the file.
        String rotateFlip = exifOrientation != null ? ImageUtils.exifOrientationToRotateFlip(NumberUtils.stringToInt(exifOrientation))
                : ImageUtils.exifOrientationToRotateFlipString(path);
        image.setRotate_flip(rotateFlip);
        // A 90 or 270 degree rotation swaps the sides: 4000×3000 becomes 3000×4000.
        if (rotateFlip != null && (rotateFlip.startsWith("rotate90") || rotateFlip.startsWith("rotate270"))) {
            int t = w;
            w = h;
            h = t;
        }
        image.setSrc_width(String.valueOf(w));
        image.setSrc_height(String.valueOf(h));
        // An existing thumbnail is reused, a new one is registered, and if it cannot be made the
        // original file serves as the thumbnail.
        String thumb = mThumbnailMaker.getThumnailName(path);
        if (TextUtils.isEmpty(thumb)) {
            thumb = mThumbnailMaker.makeThumnailFileName(path);
            if (thumb != null && mThumbnailMaker.makeThumbNail(path, thumb) == 0) {
                mThumbnailMaker.addList(path, thumb);
            } else {
                thumb = path;
            }
        }
        image.setThumbnailName(thumb);
        return image;
    }

    /** 이미 만들어진 사진 요소를 사진틀에 맞춰 넣는다. */
    public boolean addImage(ImageElement2 image, ImageFrame frame) {
        if (image == null || frame == null) return false;
        frame.addImage(image, getmOnePtPx());
        return true;
    }

    /** 사진을 선택 목록에 넣고 사진틀에 채운다(하나의 사진틀). */
    public boolean addImage(String path, boolean lowQuality, ImageFrame frame, String exifOrientation) {
        // Checks in order that the file exists and the selection accepts it; any refusal leaves
        // the frame unchanged.
        if (path == null || frame == null || !new File(path).exists()) return false;
        if (!selectedImageManager.add(path, lowQuality, exifOrientation)) return false;
        return addImage(createImageElement(path, exifOrientation), frame);
    }

    /** 같은 사진을 여러 사진틀에 쓸 때: 선택 횟수를 올리고 사진틀에 채운다. */
    public boolean addImageMultiple(String path, boolean lowQuality, ImageFrame frame, String exifOrientation) {
        if (path == null || frame == null || !new File(path).exists()) return false;
        if (!selectedImageManager.addMultiple(path, lowQuality)) return false;
        return addImage(createImageElement(path, exifOrientation), frame);
    }

    /** 증명사진: frame 과 같은 그룹의 모든 사진틀의 사진을 이 사진으로 바꾼다. */
    public boolean addImageGroupMultiple(String path, boolean lowQuality, ImageFrame frame, String exifOrientation) {
        if (path == null || frame == null) return false;
        boolean added = false;
        // Each frame in the group gives back its old image's count and is emptied before the new
        // image goes in; the result is true if any frame took it.
        for (ImageFrame f : groupFrames(frame)) {
            if (f.getImage() != null && f.getImage().getFileName() != null) {
                selectedImageManager.removeMultiple(f.getImage().getFileName());
                f.setImage(null);
            }
            added |= addImageMultiple(path, lowQuality, f, exifOrientation);
        }
        return added;
    }

    private ArrayList<ImageFrame> groupFrames(ImageFrame frame) {
        ArrayList<ImageFrame> frames = new ArrayList<>();
        PageModel page = pageOf(frame);
        // Frames on the same page sharing this frame's non-empty id form the group; otherwise the
        // frame alone is returned.
        if (frame.getId() != null && frame.getId().length() > 0 && page != null && page.getEditStructure() != null) {
            frames.addAll(page.getEditStructure().getImageFrame(frame.getId()));
        }
        if (frames.isEmpty()) frames.add(frame);
        return frames;
    }

    /**
     * Matches the element by reference or element id on each page's first tag; when none matches,
     * currentPage is returned instead of null.
     */
    private PageModel pageOf(SvgElement element) {
        if (element == null) return null;
        for (PageModel model : allEditData) {
            PageTag tag = firstTag(model);
            if (tag == null || tag.getDrawTags() == null) continue;
            for (SvgElement e : tag.getDrawTags()) {
                if (e == element || (e != null && e.getElementId() != null && e.getElementId().equals(element.getElementId()))) return model;
            }
        }
        return currentPage;
    }

    private static PageTag firstTag(PageModel model) {
        if (model == null || model.getEditStructure() == null) return null;
        return model.getEditStructure().getPage(0);
    }

    /** 사진틀의 사진을 뺀다(선택 횟수 하나를 줄인다). */
    public void removeImage(ImageFrame frame) {
        // Releases one use of the image, unlike removeImage(String), which clears it from every
        // frame.
        if (frame == null || frame.getImage() == null) return;
        String id = frame.getImage().getFileName();
        frame.setImage(null);
        if (id != null) selectedImageManager.removeMultiple(id);
    }

    /** 사진 선택 해제: 모든 페이지의 사진틀에서 이 사진을 빼고 선택 목록에서 지운다. */
    @Override
    public void removeImage(String path) {
        // Empties every frame showing this file, then drops the file from the selection
        // altogether.
        if (path == null) return;
        for (PageModel model : allEditData) {
            if (model == null) continue;
            for (ImageFrame frame : model.getImageFrameList()) {
                if (frame.getImage() != null && path.equals(frame.getImage().getFileName())) frame.setImage(null);
            }
        }
        selectedImageManager.remove(path);
    }

    public void removeImageMultiple(String imageId) {
        selectedImageManager.removeMultiple(imageId);
    }

    /** 지운 페이지들의 사진 선택 횟수를 줄인다. */
    public void removeImageMultiple(ArrayList removed) {
        // Each entry must be a PageModel or the cast throws; frame lists are refreshed before
        // their images are released.
        for (Object o : removed) {
            PageModel model = (PageModel) o;
            if (model == null) continue;
            model.refreshImageFrameList();
            for (ImageFrame frame : model.getImageFrameList()) {
                if (frame.getImage() != null && frame.getImage().getFileName() != null) {
                    selectedImageManager.removeMultiple(frame.getImage().getFileName());
                }
            }
        }
    }

    public void removeImage_selectImageFrame() {
        removeImage(selectImageFrame);
    }

    public void removeMultipleImage_selectImageFrame() {
        // Behaves exactly like removeImage_selectImageFrame.
        removeImage(selectImageFrame);
    }

    /** 선택한 사진틀 그룹(증명사진)의 사진을 모두 뺀다. */
    public void removeGroupImage() {
        if (currentSelectDrawTag instanceof ImageFrame) {
            for (ImageFrame frame : groupFrames((ImageFrame) currentSelectDrawTag)) removeImage(frame);
        }
    }

    /** 선택한 요소를 페이지에서 지운다. 사진틀이면 사진 선택 횟수도 줄인다. */
    public void removeElement() {
        // The frame's image must be released before the element is removed, because removeImage
        // reads it from the frame. Both static selections are cleared afterwards.
        SvgElement element = currentSelectDrawTag;
        PageModel page = pageOf(element);
        PageTag tag = firstTag(page);
        // A null tag also covers a null page, so page is non-null past this check.
        if (element == null || tag == null) return;
        if (element instanceof ImageFrame) removeImage((ImageFrame) element);
        tag.removeDrawElement(element.getElementId());
        page.refreshImageFrameList();
        currentSelectDrawTag = null;
        currentSelectElement = null;
    }

    public ArrayList<SelectedImage> getImageOrderList() {
        return selectedImageManager.orderList();
    }

    public ImageSelector getSelectedImageManager() {
        return selectedImageManager;
    }

    public ImageFrame getmSelectImageFrame() {
        return selectImageFrame;
    }

    public void setmSelectImageFrame(ImageFrame frame) {
        this.selectImageFrame = frame;
    }

    public void setTargetImageFrameId(String id) {
        this.targetImageFrameId = id;
    }

    public boolean equalsTargetImageFrameId(String id) {
        return targetImageFrameId != null && targetImageFrameId.equals(id);
    }

    /** withImage 이면 사진이 든 사진틀만, 아니면 모든 사진틀(전체 페이지 순서). */
    public ArrayList<ImageFrame> getImageFrame(boolean withImage) {
        // Frames come in allEditData order, so fillSelectedImage and this method see the same
        // sequence.
        ArrayList<ImageFrame> frames = new ArrayList<>();
        for (PageModel model : allEditData) {
            if (model == null) continue;
            for (ImageFrame frame : model.getImageFrameList()) {
                if (!withImage || frame.getImage() != null) frames.add(frame);
            }
        }
        return frames;
    }

    public void matchGroupCoordAndRotate(ImageFrame frame) {
        PageModel page = pageOf(frame);
        if (page != null) page.matchGroupCoordAndRotate(frame);
    }

    public void copyEffectValue(ImageFrame frame) {
        PageModel page = pageOf(frame);
        if (page != null) page.copyEffectValue(frame);
    }

    /** 사진틀 하나의 사진을 다른 사진으로 고르러 간다(요청 코드 1). */
    public void goSimpleImageSelectActivity(Activity activity) {
        // The frame's real size is passed as extras; the picker result comes back to the Activity
        // with request code 1.
        if (!(currentSelectDrawTag instanceof ImageFrame)) return;
        ImageFrame frame = (ImageFrame) currentSelectDrawTag;
        setmSelectImageFrame(frame);
        Intent intent = new Intent(activity, SingleAlbumSelectorActivity.class);
        intent.putExtra("IMG_FRAME_W", NumberUtils.stringToFloat(frame.getRealWidth()));
        intent.putExtra("IMG_FRAME_H", NumberUtils.stringToFloat(frame.getRealHeight()));
        activity.startActivityForResult(intent, 1);
    }

    public void backupEditData() {
        for (PageModel model : allEditData) {
            if (model != null) model.backupEditData();
        }
    }

    public void restoreEditData() {
        for (PageModel model : allEditData) {
            // Pages without a backup are left as they are.
            if (model != null && model.getBackupObj() != null) model.restoreEditData();
        }
    }

    public void backupImgSelectCount() {
        selectedImageManager.backupImgSelectCount();
    }

    public void rollbackImgSelectCount() {
        selectedImageManager.rollbackImgSelectCount();
    }

    // ---------------------------------------------------------------- ImageSelectionHost

    /**
     * 사진을 선택 목록에 넣는다. 자동 배치(스마트 넣기)가 켜진 일반 책이면 첫 빈 사진틀에도 넣는다; 스마트 포토북은
     * smartProcess 가 나중에 배치한다.
     */
    @Override
    public boolean addImage(String path, boolean lowQuality, String exifOrientation) {
        // The image is always selected first. With smart placement on and timeline mode off, the
        // first empty skin frame in page order also gets it. True is returned even when no empty
        // frame exists.
        if (!selectedImageManager.add(path, lowQuality, exifOrientation)) return false;
        if (enableSmartPutImage && !timeLineMode) {
            for (ImageFrame frame : getImageFrame(false)) {
                if (frame.getImage() == null && !frame.isUserCustom()) return addImage(createImageElement(path, exifOrientation), frame);
            }
        }
        return true;
    }

    /** 테마 기본 사진틀 크기에 비해 사진 화소가 모자라면 0(저화질), 아니면 1. */
    @Override
    public int checkQualityLow(int width, int height) {
        // Without a theme manager both frame sizes are 0; 0 means low quality and 1 means enough
        // pixels.
        float fw = mThemeManager == null ? 0 : mThemeManager.getBaseImageFrameWidth();
        float fh = mThemeManager == null ? 0 : mThemeManager.getBaseImageFrameHeight();
        return qualityChecker.isQualityLow(fw, fh, width, height) ? 0 : 1;
    }

    /** 사진틀(pt) 크기에 비해 사진 화소가 모자라는지. */
    public boolean isLowQuality(String path, float frameWidth, float frameHeight) {
        if (path == null) return false;
        int w;
        int h;
        if (isSnsImgFile(path) && snsImageManager != null) {
            w = snsImageManager.getOriginalImageWidth(path);
            h = snsImageManager.getOriginalImageHeight(path);
        } else {
            w = ImageUtils.getBitmapOfWidth(path);
            h = ImageUtils.getBitmapOfHeight(path);
        }
        return qualityChecker.isQualityLow(frameWidth, frameHeight, w, h);
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public int getImageSelectCount() {
        return selectedImageManager.getCount();
    }

    @Override
    public ImageFrameManager getImgAddRemoveControl() {
        return imgAddRemoveControl;
    }

    @Override
    public PrintScaleHelper getQualityLowChecker() {
        return qualityChecker;
    }

    @Override
    public int getSelectImageCount(String path) {
        return selectedImageManager.getMultipleSelectionCount(path);
    }

    @Override
    public SnsImageManager getSnsImageManager() {
        return snsImageManager;
    }

    @Override
    public void setSnsImageManager(SnsImageManager snsImageManager) {
        this.snsImageManager = snsImageManager;
    }

    /** 제품의 유효 해상도가 없으면 오류 응답, 있으면 null. */
    @Override
    public ApiResponse init() {
        // Null means success, so callers treat only a non-null response as an error.
        if (qualityChecker.checkValidPixels(mConfigXMLObj)) return null;
        ApiResponse res = new ApiResponse();
        res.setResultCode(-1);
        res.setMsg("유효 해상도 설정이 없습니다.");
        return res;
    }

    @Override
    public boolean isMaxSelect() {
        return imgAddRemoveControl != null && imgAddRemoveControl.isMaxSelect();
    }

    /** 편집 데이터 전체 사진틀 수. */
    @Override
    public int maxImageSelectCount() {
        // Counts every frame on every page, user frames included, and serves as the selection
        // maximum.
        int count = 0;
        for (PageModel model : allEditData) {
            if (model != null) count += model.getImageFrameList().size();
        }
        return count;
    }

    @Override
    public int minImageSelectCount() {
        return 0;
    }

    /** 사진 추가/삭제 처리기를 (다시) 만들고 선택 최대 수를 맞춘다. */
    public void initImageAddRemoveHandler() {
        // Must run after the pages are built; the maximum is taken from allEditData's frames.
        selectedImageManager.setMaxCount(maxImageSelectCount());
        if (imgAddRemoveControl == null) {
            imgAddRemoveControl = new ImageFrameManager(this, selectedImageManager, 1.0F);
        } else {
            imgAddRemoveControl.initImageAddRemoveHandler();
        }
    }

    /** 고른 사진들을 빈 사진틀에 차례로 채운다. */
    public void fillSelectedImage() {
        // Fills only empty skin frames, in selection order, and stops when the images run out; the
        // images are not selected again.
        ArrayList<SelectedImage> images = selectedImageManager.orderList();
        int i = 0;
        for (PageModel model : allEditData) {
            if (model == null) continue;
            for (ImageFrame frame : model.getImageFrameList()) {
                if (i >= images.size()) return;
                if (frame.getImage() == null && !frame.isUserCustom()) {
                    SelectedImage s = images.get(i++);
                    addImage(createImageElement(s.getId(), s.getExifOrientation()), frame);
                }
            }
        }
    }

    public String getSnsImageLink(String key) {
        return snsImageManager == null ? null : snsImageManager.getLink(key);
    }

    public String getSnsThumnnailLink(String key) {
        return snsImageManager == null ? null : snsImageManager.getThumnnailLink(key);
    }

    public boolean isSnsImgFile(String path) {
        return path != null && (selectedImageManager.isSnsImage(path) || (snsImageManager != null && snsImageManager.isSNSFile(path)));
    }

    // ---------------------------------------------------------------- frames, icons, backgrounds

    private RectF sideRect(PageTag tag, Side side) {
        // Example: a 600×400 spread with RIGHT gives (300, 0, 600, 400); LEFT gives (0, 0, 300,
        // 400).
        float w = NumberUtils.stringToFloat(tag.getWidth());
        float h = NumberUtils.stringToFloat(tag.getHeight());
        if (isSinglePageTemplete() || side == Side.NONE) return new RectF(0, 0, w, h);
        return side == Side.RIGHT ? new RectF(w / 2, 0, w, h) : new RectF(0, 0, w / 2, h);
    }

    /**
     * Sets both nominal and real geometry, so an element is drawn and saved at the same place.
     */
    private static void place(SvgElement element, float x, float y, float w, float h) {
        element.setX(String.valueOf(x));
        element.setY(String.valueOf(y));
        element.setWidth(String.valueOf(w));
        element.setHeight(String.valueOf(h));
        element.setRealX(String.valueOf(x));
        element.setRealY(String.valueOf(y));
        element.setRealWidth(String.valueOf(w));
        element.setRealHeight(String.valueOf(h));
    }

    /** 현재 페이지의 side 쪽 가운데에 사용자 사진틀이나 글상자를 더한다. */
    public SvgElement addFrame(Side side, FrameType type) {
        // Example on the left half of 600×400: width 150; an image frame is 133.3 high at (75,
        // 133.3), and a text box is 50 high at (75, 175).
        PageTag tag = firstTag(currentPage);
        if (tag == null) return null;
        RectF area = sideRect(tag, side);
        float w = area.width() / 2;
        float h = type == FrameType.TEXT ? area.height() / 8 : area.height() / 3;
        float x = area.centerX() - w / 2;
        float y = area.centerY() - h / 2;
        SvgElement element;
        if (type == FrameType.TEXT) {
            TextFrameTag text = new TextFrameTag();
            TextStyle style = new TextStyle();
            style.setValue("");
            place(style, x, y, w, h);
            text.setText(style);
            text.setUserCustom(true);
            element = text;
        } else {
            ImageFrame frame = new ImageFrame();
            RectShape shape = new RectShape();
            // The frame's clip shape gets the same rectangle, so the image is clipped to the whole
            // frame.
            place(shape, x, y, w, h);
            frame.getShapes().add(shape);
            frame.setUserCustom(true);
            element = frame;
        }
        place(element, x, y, w, h);
        tag.addDrawTag(element);
        // The frame list is refreshed so the new frame is counted and can take images.
        currentPage.refreshImageFrameList();
        return element;
    }

    /** 아이콘 파일을 현재 페이지의 side 쪽 가운데에 더한다. */
    public SvgElement addIcon(Side side, String fileName) {
        // Returns null when there is no current page or no file name.
        PageTag tag = firstTag(currentPage);
        if (tag == null || fileName == null) return null;
        RectF area = sideRect(tag, side);
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Only the bounds are decoded, to get the aspect ratio without loading pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(getLocalStorageManager().getAbsolute_dir_icons() + "/" + fileName, o);
        float w = area.width() / 4;
        // The icon is a quarter of the area wide with the file's aspect ratio: 75 wide for a
        // 200×100 file gives 37.5; an unreadable file gives a square.
        float h = o.outWidth > 0 && o.outHeight > 0 ? w * o.outHeight / o.outWidth : w;
        ImageElement2 icon = new ImageElement2();
        icon.setSrc("res:icon");
        icon.setFileName(fileName);
        icon.setUserCustom(true);
        place(icon, area.centerX() - w / 2, area.centerY() - h / 2, w, h);
        tag.addDrawTag(icon);
        return icon;
    }

    /** 선택한 요소를 맨 앞(FRONT) 또는 배경 바로 위(REAR)로 옮긴다. */
    public void moveObject(Direction direction) {
        SvgElement element = currentSelectDrawTag;
        PageTag tag = firstTag(pageOf(element));
        if (element == null || tag == null || tag.getDrawTags() == null) return;
        ArrayList<SvgElement> draws = tag.getDrawTags();
        int at = -1;
        for (int i = 0; i < draws.size(); i++) {
            // Keeps the last matching index, so with duplicate ids the topmost one is moved.
            if (draws.get(i) != null && draws.get(i).getElementId() != null && draws.get(i).getElementId().equals(element.getElementId())) at = i;
        }
        if (at < 0) return;
        SvgElement moving = draws.remove(at);
        if (direction == Direction.FRONT) {
            draws.add(moving);
        } else {
            // Computed after the removal: for [bg, A, B, C], moving C to the rear gives [bg, C, A,
            // B].
            int bottom = 0;
            for (int i = 0; i < draws.size(); i++) {
                SvgElement e = draws.get(i);
                if (e instanceof ImageElement2 && (((ImageElement2) e).isBackground() || ((ImageElement2) e).isSkinTypeBackground())) bottom = i + 1;
            }
            draws.add(bottom, moving);
        }
    }

    public void setOpacity(float opacity) {
        SvgElement element = currentSelectDrawTag;
        // A frame's opacity is applied to its image; an empty frame or other element is left
        // unchanged.
        if (element instanceof ImageFrame) element = ((ImageFrame) element).getImage();
        if (element instanceof ImageElement2) ((ImageElement2) element).setOpacity(opacity);
    }

    public void changeBackgroundColor(int color) {
        // Only red, green and blue are passed on; any alpha in color is dropped.
        changeBackgroundColor2(new int[]{android.graphics.Color.red(color), android.graphics.Color.green(color), android.graphics.Color.blue(color)});
    }

    public void changeBackgroundColor2(int[] rgb) {
        PageTag tag = firstTag(currentPage);
        if (tag != null) tag.setColor(rgb);
    }

    /**
     * skin true targets skin-type backgrounds, false targets user backgrounds. Frames holding one
     * are emptied but kept, while plain image elements are removed.
     */
    private void removeBackground(boolean skin) {
        PageTag tag = firstTag(currentPage);
        if (tag == null || tag.getDrawTags() == null) return;
        ArrayList<String> ids = new ArrayList<>();
        for (SvgElement e : tag.getDrawTags()) {
            ImageElement2 image = e instanceof ImageFrame ? ((ImageFrame) e).getImage() : e instanceof ImageElement2 ? (ImageElement2) e : null;
            if (image == null || (skin ? !image.isSkinTypeBackground() : !image.isBackground())) continue;
            if (e instanceof ImageFrame) ((ImageFrame) e).setImage(null);
            else ids.add(e.getElementId());
        }
        // Removal waits until the loop ends so the draw list is not changed while it is being
        // iterated.
        for (String id : ids) tag.removeDrawElement(id);
    }

    public void removeBackgroundImage() {
        removeBackground(false);
    }

    public void removeBackgroundSkin() {
        removeBackground(true);
    }

    /** 배경 리소스를 (필요하면 내려받아) 현재 페이지의 배경 이미지로 쓴다. */
    public void asyncChangeBackground(final ResourceItem item, final TaskListener listener) {
        // The page is captured now, so a download that finishes after the user moves on still
        // changes the page the user chose.
        final PageModel page = currentPage;
        TaskListener apply = new TaskListener() {
            @Override
            public void onTaskStart() {
                listener.onTaskStart();
            }

            @Override
            public void onProgressUpdate(int progress, int total, Object obj) {
                listener.onProgressUpdate(progress, total, obj);
            }

            @Override
            public void onTaskComplete(Object result) {
                PageTag tag = firstTag(page);
                if (tag != null) {
                    ImageElement2 background = page.getBackground(0);
                    // Without a background, a full-page one is created and placed at the bottom
                    // after the skin background is removed.
                    if (background == null) {
                        background = new ImageElement2();
                        background.setSrc("res:background");
                        place(background, 0, 0, NumberUtils.stringToFloat(tag.getWidth()), NumberUtils.stringToFloat(tag.getHeight()));
                        removeBackgroundSkin();
                        page.addDrawTag(0, background);
                    }
                    background.setFileName(item.getFileName());
                    // The bitmap cache keys bitmaps by element id: a new id makes the new file load.
                    background.resetElementId();
                }
                listener.onTaskComplete(result);
            }
        };
        // When nothing needs downloading, the callbacks run at once on the calling thread.
        if (item.needDownload(resourceManager)) {
            item.download(resourceManager, new FileDownloader(), apply);
        } else {
            apply.onTaskStart();
            apply.onTaskComplete(null);
        }
    }

    // ---------------------------------------------------------------- smart book

    public void setSmartGoodsOptionParam(SmartGroupingOption option) {
        this.smartGoodsOption = option;
    }

    /** 스마트북 이야기: 선택 페이지 수만큼의 그룹에 페이지당 사진 수를 맞춘다. */
    public void buildTimeLineStory(SmartGroupingOption option) {
        // Example: no page count and minimum 20 gives 20 groups; no frame count gives 5 images per
        // page.
        int pagesWanted = option.getSelPageCount() > 0 ? option.getSelPageCount() : Math.max(minPageSize, 1);
        int perPage = option.getSelFrameCount() > 0 ? option.getSelFrameCount() : 5;
        mTimeLineStory = new StoryPlan(pagesWanted, pagesWanted, perPage, true, pagesWanted);
    }

    public StoryPlan getmTimeLineStory() {
        return mTimeLineStory;
    }

    public boolean isEnableSmartPutImage() {
        return enableSmartPutImage || timeLineMode;
    }

    public void setEnableSmartPutImage(boolean enable) {
        this.enableSmartPutImage = enable;
    }

    /**
     * 고른 사진을 시간순으로 묶어 묶음마다 사진 수가 맞는 내지를 만들어 채우고, 묶지 않은 사진은 커버, 프롤로그,
     * 에필로그 사진틀에 넣는다. 결과 ApiResponse(-1 실패).
     */
    public void smartProcess(final Activity activity, final TaskListener listener) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected void onPreExecute() {
                listener.onTaskStart();
            }

            @Override
            protected ApiResponse doInBackground(Void... voids) {
                // The story is built on first use from the stored option, or from a default
                // option.
                if (mTimeLineStory == null) {
                    SmartGroupingOption option = smartGoodsOption != null ? smartGoodsOption : new SmartGroupingOption();
                    buildTimeLineStory(option);
                }
                // A negative grouping result is returned before any page is touched.
                ApiResponse res = selectedImageManager.grouppingImageList(BookEditor.this, smartGoodsOption, mTimeLineStory);
                if (res.getResultCode() < 0) return res;
                Hashtable<Integer, ArrayList<SelectedImage>> groups = selectedImageManager.getSmartGroupingImageList();
                // Inner pages are rebuilt as one page per group index; a missing group is treated
                // as zero images.
                pages.clear();
                for (int i = 0; i < selectedImageManager.getSmartPageSize(); i++) {
                    ArrayList<SelectedImage> group = groups.get(i);
                    PageModel page = pageForFrames(group == null ? 0 : group.size());
                    // If no page skin exists, -1 is returned with the pages built so far left in
                    // place.
                    if (page == null) {
                        res.setResultCode(-1);
                        res.setMsg("사진 수에 맞는 페이지가 없습니다.");
                        return res;
                    }
                    pages.add(page);
                    fillFrames(page, group);
                }
                refreshAllEditData();
                // Images that were not grouped go, in order, into the cover, prolog and epilog
                // frames until they run out.
                ArrayList<SelectedImage> rest = selectedImageManager.getNotGropingImage();
                ArrayList<PageModel> sections = new ArrayList<>(coverPages);
                sections.addAll(prologPages);
                sections.addAll(epilogPages);
                int k = 0;
                for (PageModel page : sections) {
                    for (ImageFrame frame : page.getImageFrameList()) {
                        if (rest == null || k >= rest.size()) break;
                        SelectedImage s = rest.get(k++);
                        addImage(createImageElement(s.getId(), s.getExifOrientation()), frame);
                    }
                }
                // The selection maximum is reset because the new pages change the frame total.
                selectedImageManager.setMaxCount(maxImageSelectCount());
                return res;
            }

            @Override
            protected void onPostExecute(ApiResponse res) {
                listener.onTaskComplete(res);
            }
        }.execute();
    }

    /** 사진틀 수가 count 인 현재 내지 스킨(없으면 가장 가까운 것)으로 새 페이지. */
    private PageModel pageForFrames(int count) {
        // Picks the skin whose frame count is closest; on a tie the one with at least count frames
        // wins. With skins of 3 and 5 frames and count 4, the 5-frame skin is chosen.
        SkinInfo best = null;
        int bestDiff = Integer.MAX_VALUE;
        for (SkinInfo s : mThemeManager.getCurrentPageSet()) {
            if (s == null || s.getmBelrarelXMLObj() == null) continue;
            int diff = Math.abs(s.getmBelrarelXMLObj().imageFrameCount() - count);
            if (diff < bestDiff || (diff == bestDiff && s.getmBelrarelXMLObj().imageFrameCount() >= count)) {
                best = s;
                bestDiff = diff;
            }
        }
        return best == null ? null : new PageModel(best.getSkinTagObj(), best.getmBelrarelXMLObj(), "page");
    }

    /**
     * Extra images beyond the frame count are left unplaced; extra frames stay empty.
     */
    private void fillFrames(PageModel page, ArrayList<SelectedImage> images) {
        if (images == null) return;
        int k = 0;
        for (ImageFrame frame : page.getImageFrameList()) {
            if (k >= images.size()) return;
            SelectedImage s = images.get(k++);
            addImage(createImageElement(s.getId(), s.getExifOrientation()), frame);
        }
    }

    public FaceDetector getFaceDetector() {
        return faceDetector;
    }

    public void initFaceDetector() {
        if (faceDetector == null) faceDetector = new FaceDetector();
    }

    /** 모든 페이지의 사진에서 얼굴을 찾아 위치를 맞춘다. 진행은 onProgressUpdate(쪽, 전체). */
    public void faceDetectorProcess(final Activity activity, final TaskListener listener) {
        // Pages are handled one at a time: each detector completion calls next() on the same
        // listener, and the first call at index -1 starts page 0. The page list is copied so later
        // changes to allEditData do not affect the run.
        initFaceDetector();
        faceDetectorCanceled = false;
        final ArrayList<PageModel> targets = new ArrayList<>(allEditData);
        listener.onTaskStart();
        new TaskListener() {
            int index = -1;

            void next() {
                index++;
                // Cancellation is checked before each page, so the page in progress still
                // finishes.
                if (faceDetectorCanceled) {
                    ApiResponse res = new ApiResponse();
                    res.setResultCode(-1);
                    res.setMsg("얼굴 인식이 취소되었습니다.");
                    listener.onTaskComplete(res);
                } else if (index >= targets.size()) {
                    listener.onTaskComplete(new ApiResponse());
                } else {
                    listener.onProgressUpdate(index, targets.size(), null);
                    faceDetector.setImageFaceDetector(activity, BookEditor.this, targets.get(index), this);
                }
            }

            @Override
            public void onTaskStart() {
            }

            @Override
            public void onProgressUpdate(int progress, int total, Object obj) {
            }

            @Override
            public void onTaskComplete(Object result) {
                next();
            }
        }.onTaskComplete(null);
    }

    public void cancelFaceDetector() {
        faceDetectorCanceled = true;
    }

    // ---------------------------------------------------------------- save

    /** 책을 EditTaskManager 로 장바구니에 저장한다(복사, 미리보기, 업로드, 저장 단계). */
    public void save(Activity activity, CompletionCallback callback) {
        // A new EditTaskManager is created for each save, and init must precede save.
        EditTaskManager manager = new EditTaskManager(this);
        manager.init(activity, callback);
        manager.save();
    }

    // ---------------------------------------------------------------- settings and helpers

    public Activity getActivity() {
        // The registered screen is preferred; otherwise the context is used when it is an
        // Activity, else null.
        Activity perUi = perUiRef == null ? null : perUiRef.get();
        if (perUi != null) return perUi;
        return context instanceof Activity ? (Activity) context : null;
    }

    public void setPerUi(Activity activity) {
        this.perUiRef = new WeakReference<>(activity);
    }

    public AppConfig getConfigXMLObj() {
        return mConfigXMLObj;
    }

    public AppConfig getmConfigXMLObj() {
        return mConfigXMLObj;
    }

    public SkinManifest getmLayoutXMLObj() {
        return mLayoutXMLObj;
    }

    public boolean isNewWork() {
        return newWork;
    }

    public boolean isMultiFancyEditor() {
        // True only for a FancyPageEditor instance.
        return this instanceof FancyPageEditor;
    }

    public boolean isEnableObejctControl() {
        return enableObjectControl;
    }

    public void setEnableObejctControl(boolean enable) {
        this.enableObjectControl = enable;
    }

    public boolean isEnableAddIconAndFramesToPrologEpilog() {
        return enableAddIconAndFramesToPrologEpilog;
    }

    public void setEnableAddIconAndFramesToPrologEpilog(boolean enable) {
        this.enableAddIconAndFramesToPrologEpilog = enable;
    }

    /**
     * Counts built pages' frames when the section has pages. Otherwise each theme skin's parsed
     * frame count is used, or the skin's declared count when its XML is not parsed.
     */
    private int frameCount(ArrayList<PageModel> built, ArrayList<SkinInfo> theme) {
        int count = 0;
        if (!built.isEmpty()) {
            for (PageModel model : built) count += model.getImageFrameList().size();
            return count;
        }
        if (theme != null) {
            for (SkinInfo s : theme) {
                if (s == null) continue;
                count += s.getmBelrarelXMLObj() != null ? s.getmBelrarelXMLObj().imageFrameCount()
                        : s.getSkinTagObj() != null ? s.getSkinTagObj().getFrameCount() : 0;
            }
        }
        return count;
    }

    public int coverFrameCount() {
        return frameCount(coverPages, mThemeManager == null ? null : mThemeManager.getCurrentCovers());
    }

    public int prologFrameCount() {
        return frameCount(prologPages, mThemeManager == null ? null : mThemeManager.getCurrentPrologs());
    }

    public int epilogFrameCount() {
        return frameCount(epilogPages, mThemeManager == null ? null : mThemeManager.getCurrentEpilogs());
    }

    /** 테마 목록 화면용: 해당 구역의 현재 테마 사진틀 수(내지는 첫 스킨). */
    public int getFrameCount(PageSectionType type) {
        // An empty list is passed so the theme's skins are always counted; for inner pages only
        // the first skin is used. This needs a non-null theme manager.
        switch (type) {
            case COVER:
                return frameCount(new ArrayList<PageModel>(), mThemeManager.getCurrentCovers());
            case PROLOG:
                return frameCount(new ArrayList<PageModel>(), mThemeManager.getCurrentPrologs());
            case EPILOG:
                return frameCount(new ArrayList<PageModel>(), mThemeManager.getCurrentEpilogs());
            default:
                SkinInfo first = mThemeManager.getFirstsCurrentPage();
                ArrayList<SkinInfo> one = new ArrayList<>();
                if (first != null) one.add(first);
                return frameCount(new ArrayList<PageModel>(), one);
        }
    }

    public ThumbnailManager getmThumbnailMaker() {
        return mThumbnailMaker;
    }

    public FontManager getTypeFaceLoader() {
        return typeFaceLoader;
    }

    public ResourceStorage getLocalStorageManager() {
        return ResourceStorage.getInstance(context);
    }

    public int getDeviceDpi() {
        return UnitConverter.getDeviceDPI(context);
    }

    public float getmOnePtPx() {
        return mOnePtPx;
    }

    public Bitmap getAddImageIcon() {
        return addImageIcon;
    }

    public Bitmap getAddTextIcon() {
        return addTextIcon;
    }

    public Bitmap getmResizeIcon() {
        return mResizeIcon;
    }

    public Bitmap getmRotateIcon() {
        return mRotateIcon;
    }

    public Rect getAddIconRect() {
        return addIconRect;
    }

    public Rect getmResizeIconSize() {
        return mResizeIconSize;
    }

    public Rect getmRotateIconSize() {
        return mRotateIconSize;
    }

    public String getTextFrameMsg() {
        return context.getString(R.string.textframe_input_message);
    }

    public boolean isShowCoverFold() {
        return mConfigXMLObj != null && mConfigXMLObj.isFold(PageSectionKind.COVER);
    }

    public boolean isShowPrologFold() {
        return mConfigXMLObj != null && mConfigXMLObj.isFold(PageSectionKind.PROLOG);
    }

    public boolean isShowEpliogFold() {
        return mConfigXMLObj != null && mConfigXMLObj.isFold(PageSectionKind.EPLIOG);
    }

    public boolean isShowPageFold() {
        return mConfigXMLObj != null && mConfigXMLObj.isFold(PageSectionKind.PAGE);
    }

    public float getCuttingLinePT(PageSectionKind kind, Context ctx) {
        // Requires a config; with none this throws NullPointerException, like getTextClippingPT.
        return mConfigXMLObj.getCuttingLinePT(kind, ctx);
    }

    public float getTextClippingPT(PageSectionKind kind, Context ctx) {
        return mConfigXMLObj.getTextClippingPT(kind, ctx);
    }
}
