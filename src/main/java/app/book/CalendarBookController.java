/*
 * Builds and edits a calendar book: for each month from a start year and month it picks the skins
 * whose caldate matches, and it picks cover, prolog and epilog skins for years set by a year
 * policy. The constructor reads the start date and that policy from the app config.
 * setupEditStructure then fills the month pages with collectPageSkins and the other lists with
 * rebuildPagesFromTheme, or it loads a saved structure. A theme change reloads and parses the new
 * skin set, rebuilds the pages, queues resource downloads, and moves the user's images and cut-out
 * elements onto the new pages by type and order. YearMonth does the month arithmetic and encodes a
 * month as year*100+month.
 */
package app.book;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import app.config.AppConfig;
import app.config.SkinManifest;
import app.config.Skin;
import app.config.Template;
import app.config.ImageFrame;
import app.config.ImageElement2;
import app.config.SvgElement;
import app.config.BookDocument;
import app.download.ResourceDownloader;
import app.editor.ThemeChangeListener;
import app.model3.ApiResponse;
import app.model3.PageModel;
import app.model3.SkinInfo;
import app.belrarel.Choice;
import app.xml.InvalidBelrarelException;

import app.exception.NotBelrarelException;
import app.exception.PrintException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import android.util.SparseArray;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 달력 에디터 컨트롤러
 */
public class CalendarBookController extends BookEditor  {

    /**
     * startYear and startMonth stay null unless startDate splits into at least two parts; any
     * later Integer.parseInt on them then fails, and the callers turn that into an error response.
     */
    private String startYear ;     // 달력의 시작 년
    private String startMonth ;    // 달력의 시작 월
    /**
     * Expected as "year-month[-...]", for example "2024-03", which is split into startYear "2024"
     * and startMonth "03".
     */
    private String startDate ;


    /**
     * caldate 계산방식
     * 0 : 시작월이 1~6월이면 커버, 프롤로그는 앞년으로, 7~12월이면 뒷년으로. 에필로그는 뒷년으로
     * 1 : 모두 앞년으로
     * 2 : 커버, 프롤로그는 앞년으로, 에필로그는 뒷년으로
     */
    private int calcYearPolicy = 0 ;


    /**
     * Construction only parses the configured start date and year policy and sets the editor
     * flags; no pages are built until setupEditStructure runs.
     */
    public CalendarBookController(Context context, String themesetId, boolean useSkinSetId, AppConfig appConfigObj, SkinManifest themeManifestObj, BookDocument mEditStructureObj) {
        super(context, themesetId, useSkinSetId, appConfigObj, themeManifestObj, mEditStructureObj);

        // 시작 년, 월, 일
        try {
            // A missing product in the config throws NullPointerException, which is swallowed so
            // that startDate stays null and the split below is skipped.
            startDate = getConfigXMLObj().getProduct().getCarenderStartDate() ;

        } catch (NullPointerException npe) {
        }


        // caldate 계산 방식
        try {
            // Any failure keeps the default policy 0.
            calcYearPolicy = getConfigXMLObj().getCalcYearPolicy() ;
        } catch (Exception ex) {
        }


        // 시작 년월 분리
        if (!TextUtils.isEmpty(startDate)) {
            String[] s = startDate.split("-");
            // A date without a dash gives one part and leaves both fields unset.
            if (s != null && s.length > 1) {
                startYear =  s[0];
                startMonth = s[1];
            }
        }


        // Calendar pages follow a fixed month order, so moving pages is turned off.
        enablePageMove = false ;
        setEnableObejctControl(true);   // 모든 사물처리 허용
        setEnableAddIconAndFramesToPrologEpilog(true);  // 프롤로그, 에필로그에 아이콘, 프레임 추가 허용

    }





    /**
     * 시작년월로 페이지 리스트를 채운다. - 달력 형식으로..
     * 시작년월로 커버, 프롤로그, 에필로그의 년도를 구하여 caldate 값이 일치하는 것을 찾는다.
     * @param startYear
     * @param startMonth
     * @return res.getResultCode() 로 결과 코드를 반환 : 0 이면 정상, 그 외 에러
     */
    private ApiResponse fillCalendarSkinLists(String startYear, String startMonth) {
        // Result code 0 means success; -1 with a message is returned only when the start year or
        // month is not numeric.
        ApiResponse res = new ApiResponse() ;

        int nStartYear = -1 ;
        int nStartMonth = -1 ;
        try {
            nStartYear = Integer.parseInt(startYear);
            nStartMonth = Integer.parseInt(startMonth);

        } catch (NumberFormatException nfe) {
            res.setResultCode(-1);
            res.setMsg("오류 : 시작 년월 설정을 확인 바랍니다. startYear : " + startYear + ",  startMonth : " + startMonth);
            return res;
        }


        // caldate 계산식 설정에 따라 커버, 프롤로그, 에필로그 년도를 구한다.
        int coverYear;
        int prologYear;
        int epilogYear;
        // Example with a start of 2024-09: policy 2 gives cover and prolog 2024 and epilog 2025,
        // policy 1 gives 2024 for all three, and policy 0 gives 2025 for all three because the
        // month is 7 or later; a start of 2024-03 under policy 0 gives 2024, 2024, 2025.
        if (calcYearPolicy == 2) {
            coverYear = nStartYear;
            prologYear = nStartYear;
            epilogYear = nStartYear + 1;
        }
        else if (calcYearPolicy == 1) {
            coverYear = nStartYear;
            prologYear = nStartYear;
            epilogYear = nStartYear;
        }
        else {
            if (nStartMonth >= 7) {
                coverYear = nStartYear + 1;
                prologYear = nStartYear + 1;
                epilogYear = nStartYear + 1;
            }
            else {
                coverYear = nStartYear;
                prologYear = nStartYear;
                epilogYear = nStartYear + 1;
            }
        }


        // The three lists are emptied first, so each call replaces the cover, prolog and epilog
        // pages rather than adding to them.
        coverPages.clear();
        prologPages.clear();
        epilogPages.clear();


        // skin set 에서 커버, 프롤로그, 에필로그를 설정된 년월의 skin 을 찾아서 각 page list 에 추가한다.
        ArrayList<SkinInfo> listCover = mThemeManager.getCurrentCovers();        // 설정된 커버, 프롤로그, 에필로그 페이지리스트
        ArrayList<SkinInfo> listProlog = mThemeManager.getCurrentPrologs();
        ArrayList<SkinInfo> listEpilog = mThemeManager.getCurrentEpilogs();

        // The three parallel arrays line up by index (0 cover, 1 prolog, 2 epilog), so
        // pageYears[i] is the year used to filter pageList[i] into targetList[i].
        ArrayList<SkinInfo>[] pageList = new ArrayList[]{listCover, listProlog, listEpilog};            // 설정된 페이지 순서대로
        int[] pageYears = new int[] {coverYear, prologYear, epilogYear};                            // 각 페이지에 설정될 년도
        ArrayList<PageModel>[] targetList = new ArrayList[]{coverPages, prologPages, epilogPages};   // 각 페이지가 추가될 페이지 리스트 배열


        for (int i = 0; i < 3; ++i) {   // 설정된 페이지가 커버, 프롤로그, 에필로그 세개 이므로 3으로 간주
            // A null skin list for a type leaves that target list empty without an error.
            if (pageList[i] != null) {
                for (SkinInfo s : pageList[i]) {
                    try {

                        // A skin is kept only if its whole caldate parses to exactly the target
                        // year; a non-numeric or null caldate throws, and the catch skips that
                        // skin.
                        if (Integer.parseInt(s.getSkinTagObj().getCalDate()) == pageYears[i]) {
                            targetList[i].add(new PageModel(s.getSkinTagObj(), s.getmBelrarelXMLObj(), s.getSkinTagObj().getType()));
                        }
                    } catch (Exception ex) {
                        continue;
                    }
                }
            }
        }


        return res ;
    }




    /**
     * pages 리스트에 시작년월부터 minSize 개월의 페이지를 만든다.
     * skinset 에서 설정된 페이지 구성 설정에 따라 달력 페이지 특성을 반영하여
     * caldate 에 일치하는 skin 을 찾아서 pages 리스트에 추가한다.
     *
     * @param skinsetId     달력 스킨셋 아이디
     * @param startYear     시작년
     * @param startMonth    시작월
     * @param minSize       최소 페이지 수
     * @return
     */
    private ApiResponse collectPageSkins(String skinsetId, String startYear, String startMonth, int minSize) {
        // Fills pages month by month from the start until minSize months are covered; it returns
        // -1 on a non-numeric start, an empty page set, invalid caldates, a month with too few
        // matching skins, or a page-type mismatch.
        ApiResponse res = new ApiResponse() ;

        int nStartYear = -1 ;
        int nStartMonth = -1 ;
        try {
            nStartYear = Integer.parseInt(startYear);
            nStartMonth = Integer.parseInt(startMonth);

        } catch (NumberFormatException nfe) {
            res.setResultCode(-1);
            res.setMsg("오류 : 시작 년월 설정을 확인 바랍니다. startYear : " + startYear + ",  startMonth : " + startMonth);
            return res;
        }


        // The existing pages list is reused and cleared, so any references to it see the new
        // contents.
        if (pages == null) {
            pages = new ArrayList<PageModel>();
        }
        else if (pages.size() > 0) {
            pages.clear() ;
        }


        // Resets the theme manager's page creation index before new pages are built.
        mThemeManager.setPageCreateIdx(0);

        ArrayList<SkinInfo> listPage = mThemeManager.getCurrentPageSet(); // 캘린더의 각 달에 해당하는 스킨리스트
        if (listPage == null || listPage.size() < 1) {
            res.setResultCode(-1);
            res.setMsg("오류 : 테마셋이 구성되지 않았습니다. 커버를 ㅇ차 ");
            return res;
        }


        if (!mThemeManager.isValidYearMonthCaldate()) {
            res.setResultCode(-1);
            res.setMsg("오류 : caldate가 유효하지 않습니다. skinsetId : " + (skinsetId == null ? "" : skinsetId));
            return res;
        }


        // 최소 페이지수만큼의 마지막 년월값을 구한다.
        int monthPageCount = mThemeManager.calendarSideCount();
        // Example: a start of 2024-11 with minSize 12 moves maxYearMonth to 202511, so the loop
        // below builds months 202411 through 202510 and stops when the current month reaches
        // 202511.
        YearMonth currentYearMonth = new YearMonth(nStartYear, nStartMonth) ;
        YearMonth maxYearMonth = new YearMonth(nStartYear, nStartMonth) ;
        for (int i = 0; i < minSize; i++) {
            maxYearMonth.nextMonth() ;
        }


        // Each pass fills exactly one calendar month with monthPageCount pages, then advances one
        // month; the loop ends only when the current month equals maxYearMonth or a month fails.
        while (true) {
            int idx = 0;
            boolean found = false;
            SkinInfo lastSkin = null;

            // Skins are scanned in set order, and the first monthPageCount whose caldate
            // year-month equals the current month are added, so extra matching skins later in the
            // list are ignored.
            for (SkinInfo s : listPage) {
                try {
                    // calDateYearMonth must parse to the same year*100+month encoding that
                    // YearMonth.yearMonth produces, for example 202411.
                    if (Integer.parseInt(s.getSkinTagObj().calDateYearMonth()) == currentYearMonth.yearMonth()) {
                        try {
                                pages.add(new PageModel(s.getSkinTagObj(), s.getmBelrarelXMLObj(), "page"));
                                ++idx;
                                lastSkin = s;       // 페이지 스킨의 calendar 타입을 기억한다. 설정된 페이지 년월 간격과 다를 경우 오류처리를 위함.
                                if (monthPageCount == idx) {
                                    found = true;
                                    break;
                                }
                        } catch (Exception ex) {
                            lastSkin = s;
                            continue;
                        }
                    }
                } catch (Exception ex) {
                    continue;
                }
            }



            // found is set only when idx reaches monthPageCount, so a month with fewer matching
            // skins ends the whole build with an error.
            if (!found) {
                res.setResultCode(-1);
                res.setMsg("달력의 skin을 찾지 못했습니다. " + currentYearMonth.yearMonth());
                return res;
            }


            // 스킨셋에 기록된 페이지 구성과 스킨 스키마에 기록된 페이지 구성이 일치하지 않으면 오류로 처리한다.
            Choice choice = Choice.NONE ;
            // One page per month must match calendar type A and two must match B; any other count
            // needs NONE.
            if (idx == 1) {
                choice = Choice.A ;
            }
            else if (idx == 2) {
                choice = Choice.B ;
            }
            // Only the last skin added for the month is checked against the expected type.
            if (lastSkin.getSkinTagObj().calendarPageType() != choice) {
                res.setResultCode(-1);
                res.setMsg("달력의 skin을 찾지 못했습니다. " + currentYearMonth.yearMonth());
                return res;
            }




            currentYearMonth.nextMonth();
            if (currentYearMonth.yearMonth() == maxYearMonth.yearMonth()) {
                break;
            }
        }


        return res ;
    }










    /**
     * 달력의 테마, 페이지를 변경한다.
     *
     * @param themeSetId
     * @param context
     */
    @Override
    public void changeTheme(final String themeSetId, final Activity context) {

        // 변경을 위해 설정된 테마 구성을 모두 로딩한다. 달력의 경우 같은 세팅을 일치시키고 교체한다.
        AsyncTask<Void, Integer, Integer> task = new AsyncTask<Void, Integer, Integer>() {
            private ProgressDialog dlg = new ProgressDialog(context);
            private ResourceDownloader downloader = new ResourceDownloader(context);


            // Runs on the worker thread and returns 0 on success or a negative code: -23000 theme
            // set not found, -1 XML read failure, -202, -244, -247 or -248 parse failures, -23004
            // download list failure, and -23003 download failure.
            protected Integer runInBackground(Void... params) {
                int ret = 0;

                AppConfig configObj = getConfigXMLObj();
                boolean themeChangePageOnly = themeChangePageOnly();        // 달력 페이지만 변경한다면 true

                HashMap<String, ArrayList<SkinInfo>> map = null;

                // findChangeThemeset loads the target set into the theme manager, and
                // getChangeThemeSet then returns it keyed by page type, with "page" holding the
                // monthly skins.
                if (0 != mThemeManager.findChangeThemeset(themeSetId, false)) {
                    return -23000;
                }
                else {
                    map = mThemeManager.getChangeThemeSet();
                }

                // 테마 구성을 위한 xml 을 가져와서 파싱한다.
                Iterator<String> itr = map.keySet().iterator();
                // The keys are copied into a list so that the same order is used by each later
                // pass over the map.
                ArrayList<String> listKey = new ArrayList<String>();
                while (itr.hasNext()) {
                    listKey.add(itr.next());
                }

                // 테마셋이 설정된 pageSet, 커버, 프롤로그, 에필로그 를 포함한 각각의 리스트를 loop 로 처리하는 구간
                for (String key : listKey) {
                    ArrayList<SkinInfo> list = map.get(key);
                    // Each skin list must have its XML read before it can be parsed; a failure in
                    // any list aborts the whole change before any current state is replaced.
                    if (0 > mThemeManager.readBelrarelXmlString(list)) {
                        return -1;
                    }

                    try {
                        ret = mThemeManager.parseBelrarelCurrentPageSet(list);
                    } catch (NotBelrarelException e) {
                        e.printStackTrace();
                        return -202;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return -244;
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                        return -244;
                    } catch (PrintException e) {
                        e.printStackTrace();
                        return -247;
                    } catch (InvalidBelrarelException e) {
                        e.printStackTrace();
                        return -248;
                    }

                    if (0 > ret) {
                        return -244;
                    }
                }


                // 페이지전용 변경인 경우에는 커버, 프롤로그, 에필로그는 변경하지 않는다.
                if (!themeChangePageOnly) {

                    // 각 스킨셋의 스킨을 목록에 모은다.( 커버, 프롤로그, 에필로그)
                    ArrayList<SkinInfo> listSkin = new ArrayList<SkinInfo>();
                    for (String key : listKey) {
                        if (key != null && !key.equalsIgnoreCase("page")) {
                            for (SkinInfo s : map.get(key)) {
                                listSkin.add(s);
                            }
                        }
                    }
                    mThemeManager.setCurrentSkins(listSkin);
                }


                // 각 달에 해당하는 스킨셋을 설정한다.
                mThemeManager.setCurrentPageSet(map.get("page"));


                // 이전 페이지의 이미지를 새 페이지로 옮기기 위해 종류별로 모은다.
                final HashMap<Object, Boolean> bChange = new HashMap<>();
                // Images are grouped under the same four type keys used for the new page lists, so
                // images are moved only between pages of the same type.
                final HashMap<String, ArrayList<Object>> dataListMap = new HashMap<String, ArrayList<Object>>();

                if (!themeChangePageOnly) {
                    dataListMap.put("cover", new ArrayList<Object>());
                    dataListMap.put("prolog", new ArrayList<Object>());
                    dataListMap.put("epilog", new ArrayList<Object>());
                }
                dataListMap.put("page", new ArrayList<Object>());

                int idx = 0;
                // Cut-out elements are keyed by the model's position in allEditData; idx is
                // increased before the null check, so idx-1 stays equal to that position even when
                // null entries occur.
                SparseArray<Object> ocMap = new SparseArray<>() ;
                loadBookTitleAndAuthor();
                for (PageModel model : allEditData) {
                    ++idx;
                    if (model != null) {
                        if (themeChangePageOnly && !"page".equalsIgnoreCase(model.getType())) {
                            continue;   // 달력 페이지만 변경하는 경우 달력 페이지가 아닌 모델은 제외한다.
                        }
                        model.refreshImageFrameList();
                        ArrayList<ImageFrame> imageList = model.getImageFrameList();
                        String key = "";
                        if (model.getType().equalsIgnoreCase("cover"))   key = "cover";
                        else if (model.getType().equalsIgnoreCase("prolog"))  key = "prolog";
                        else if (model.getType().equalsIgnoreCase("epilog"))  key = "epilog";
                        else key = "page";

                        // User custom frames are skipped, and only frames that actually hold an
                        // image are collected, in frame order within page order.
                        for (ImageFrame imageFrameObject : imageList) {
                            // 유저 커스텀 프레임은 건너뜀
                            if (imageFrameObject.isUserCustom()) continue ;

                            if (model.existImage(model.getImageFramePos(imageFrameObject))) {
                                dataListMap.get(key).add(imageFrameObject.getImage());
                                bChange.put(imageFrameObject.getImage(), false);
                            }
                        }


                        ArrayList<SvgElement> listOC = model.getOCList(true) ;
                        if (listOC != null) {
                            ocMap.append(idx-1, listOC);
                        }
                    }
                }


                if (!themeChangePageOnly) {
                    // Cover, prolog and epilog lists are rebuilt only for a full theme change; a
                    // page-only change keeps the old ones.
                    rebuildPagesFromTheme();
                }


                // Rebuilds the page structure for the current page count, so the loop below sees
                // the new page models.
                setupEditStructure_page(pages.size());
                for (PageModel model : allEditData) {
                    if (model == null) {
                        continue;
                    }
                    BookDocument editStructureObj = model.getEditStructure();
                    Skin skinObj = model.getSkinTagObj();
                    if (editStructureObj != null && skinObj != null) {
                        // Every new page's skin resources are queued, and one blocking download()
                        // call then fetches them all; a non-null result counts as failure.
                        if (0 != downloader.addDownloadList(skinObj, editStructureObj, configObj)) {
                            return -23004;
                        }
                    }
                }

                if (downloader.download() != null) {
                    return -23003;
                }


                HashMap<String, ArrayList<PageModel>> newAllEditData = new HashMap<String, ArrayList<PageModel>>();
                if (!themeChangePageOnly) {
                    newAllEditData.put("cover", coverPages);
                    newAllEditData.put("prolog", prologPages);
                    newAllEditData.put("epilog", epilogPages);
                }
                newAllEditData.put("page", pages);

                for (String key : newAllEditData.keySet()) {
                    // 페이지변경의 경우 달력 페이지만 처리한다.
                    if (themeChangePageOnly) {
                        if (!"page".equalsIgnoreCase(key)) {
                            continue;
                        }
                    }


                    // k is a running index into this type's image list across all pages of the
                    // type. Example: with 3 old images and new pages of 2 frames each, images 0
                    // and 1 go to the first page and image 2 to the first frame of the second
                    // page.
                    int k = 0;
                    ArrayList<Object> dataList = dataListMap.get(key);
                    for (PageModel model : newAllEditData.get(key)) {
                        // Stops as soon as the type's images run out, so new frames beyond the old
                        // image count stay empty.
                        if (dataList.size() <= k) {
                            break;
                        }
                        if (model != null) {
                            model.refreshImageFrameList();

                            ArrayList<ImageFrame> imageFrameList = model.getImageFrameList();
                            for (ImageFrame imageFrameObject : imageFrameList) {
                                if (dataList.size() <= k) {
                                    break;
                                }
                                addImage((ImageElement2) dataList.get(k), imageFrameObject);
                                bChange.put((ImageElement2) dataList.get(k), true);
                                ++k;
                            }
                        }
                    }
                }


                // 오려내기 요소 복구
                int i = 0 ;
                // Cut-out elements are put back by position, so the model at index i receives what
                // the model at index i held before the rebuild.
                for (PageModel model : allEditData) {
                    ArrayList<SvgElement> list = (ArrayList<SvgElement>) ocMap.get(i) ;
                    if (model != null && list != null) {
                        model.addDrawElement((ArrayList) ocMap.get(i)) ;
                        ((ArrayList) ocMap.get(i)).clear();
                    }
                    ++i ;
                }
                ocMap.clear() ;


                // 안 쓰이게 된 이미지는 삭제한다. 옮겨진 이미지는 true 로 표시되어 있다.
                Iterator<Object> beChange = bChange.keySet().iterator();
                while (beChange != null && beChange.hasNext()) {
                    ImageElement2 imageObj = (ImageElement2) beChange.next();
                    if (!bChange.get(imageObj)) {
                        String filename = imageObj.getFileName();
                        if (filename != null) {
                            selectedImageManager.removeMultiple(filename);
                        }
                    }
                }




                // 책 제목과 저자가 있으면 갱신한다.
                if (bookTitle != null || bookAuthor != null) {
                    updateBookTitleAndAuthor() ;
                }


                // The new theme set id is recorded only after every step above succeeds; each
                // early return keeps the previous id.
                CalendarBookController.this.themeSetId = themeSetId;
                return 0;
            }


            @Override
            protected void onPreExecute() {
                // The dialog is shown before the background work starts and is not cancelable, so
                // the user cannot interact while pages are being replaced.
                super.onPreExecute() ;

                dlg.setMessage("테마를 변경하는 중..");
                dlg.setCancelable(false);

                if (!dlg.isShowing()) {
                    dlg.show();
                }
            }


            @Override
            protected Integer doInBackground(Void... params) {
                return runInBackground(params) ;
            }


            @Override
            protected void onPostExecute(Integer integer) {
                super.onPostExecute(integer);

                if (null != dlg && dlg.isShowing()) {
                    dlg.dismiss();
                }

                // The result code is passed as both listener arguments; an activity that does not
                // implement ThemeChangeListener gets no notice of the result.
                if (context instanceof ThemeChangeListener)  {
                    ((ThemeChangeListener)context).themeChangeTaskListener(integer, integer);

                }
            }
        };

        task.execute();
    }


    /**
     * 편집 중인 모든 페이지의 리소스 다운로드 목록 생성 작업을 실행한다.
     * @param refresh
     */
    @Override
    public void downloadEditDataResource(boolean refresh) {
        // Each non-null page is wrapped as a SkinInfo carrying its skin, the skin's parent
        // template and the page's edit structure, so the download task can find every resource the
        // pages use.
        ArrayList<SkinInfo> listSkin = new ArrayList<SkinInfo>();
        if (allEditData != null) {
            for (PageModel model : allEditData) {
                if (model != null) {
                    Skin skinObj = model.getSkinTagObj();
                    Template parent = skinObj != null ? skinObj.getParent() : null;
                    SkinInfo skinInfo = new SkinInfo(skinObj, parent);
                    skinInfo.setmBelrarelXMLObj(model.getEditStructure());
                    listSkin.add(skinInfo);
                }
            }
        }

        // The single group is flattened into listAll, which ends up with the same entries as
        // listSkin in the same order.
        ArrayList<ArrayList<SkinInfo>> listGroup = new ArrayList<ArrayList<SkinInfo>>();
        listGroup.add(listSkin);

        ArrayList<SkinInfo> listAll = new ArrayList<SkinInfo>();
        Iterator<ArrayList<SkinInfo>> itr = listGroup.iterator();
        while (itr.hasNext()) {
            for (SkinInfo s : itr.next()) {
                listAll.add(s);
            }
        }

        AppConfig configObj = getmConfigXMLObj();
        downloadTaskManager.runCreateDownloadListTask(configObj, listAll);
    }


    @Override
    public void findPageSet() {
        // Uses skinId to find the calendar theme in the theme manager.
        mThemeManager.findCalendarTheme(skinId);
    }



    /**
     * 달력의 각 페이지 라벨을 설정한다.
     * @param tabIdx    page list 상의 tab 인덱스
     * @param isPortrait
     * @return
     */
    @Override
    public String[] getPageLabelArray(int tabIdx, boolean isPortrait) {
        // Both labels stay empty strings when the index is out of range, the type is null, the
        // caldate is shorter than six characters, or any lookup throws.
        String big = "" ;
        String small = "" ;
        String[] ret = new String[]{big, small} ;

        try {
            PageModel pageObj = allEditData.get(tabIdx);
            String type = pageObj.getType();
            if (type != null) {
                if (type.equals("cover")) {
                    ret[0] = ret[1] = "커버" ;
                }
                else if (type.equals("prolog")) {
                    ret[0] = ret[1] = "프롤로그" ;
                }
                else if (type.equals("epilog")) {
                    ret[0] = ret[1] = "에필로그" ;
                }
                else {
                    // Example: a caldate year-month of "202403" gives "2024년" and "03월".
                    String caldate =  pageObj.getSkinTagObj().calDateYearMonth();
                    if (caldate != null && caldate.length() > 5) {
                        big = caldate.substring(0, 4) + "년" ;
                        small = caldate.substring(4, 6) + "월";

                    }
                    ret[0] = big ;
                    ret[1] = small ;
                }
            }


        } catch (Exception ex) {
        }


        return ret;
    }




    /**
     * 전체 페이지 슬롯의 갯수를 가져온다.
     *
     * @return
     */
    @Override
    public int getPageTotalCount() {
        // Only the monthly page slots are counted; getTotalCount adds the cover, prolog and epilog
        // pages to it.
        return getmRealBaseSize();
    }



    @Override
    public int getTotalCount() {
        return getPageTotalCount() + coverPages.size() + prologPages.size() + epilogPages.size() ;
    }


    @Override
    protected void rebuildPagesFromTheme() {
        // Uses the stored start year and month, so setStartYearDate must run first when the start
        // changes; the returned response is not checked here.
        fillCalendarSkinLists(startYear, startMonth);
    }


    @Override
    protected void createBlankPages(int count) {
        // The page count comes from minPageSize and the stored start date, and a failure is kept
        // in lastResponse for the caller to read.
        ApiResponse res = collectPageSkins(skinId, startYear, startMonth, minPageSize);
        if (res.getResultCode() < 0) {
            lastResponse = res;
        }
    }


    @Override
    public void refreshPageLabel() {
        // Cover, prolog and epilog pages use the same text for both labels, and month pages get
        // year and month labels the same way as getPageLabelArray.
        for (PageModel model : coverPages) {
            model.setmLabel("커버", "커버");
        }


        for (PageModel model : prologPages) {
            model.setmLabel("프롤로그", "프롤로그");
        }


        for (PageModel model : epilogPages) {
            model.setmLabel("에필로그", "에필로그");
        }


        for (PageModel model : pages) {
            String big = "";
            String small = "";

            String caldate = model.getSkinTagObj().calDateYearMonth();
            if (caldate != null && caldate.length() > 5) {
                big = caldate.substring(0, 4) + "년";
                small = caldate.substring(4, 6) + "월";
            }

            model.setmLabel(big, small);
        }
    }


    /**
     * 달력 시작 년, 월을 설정한다.
     * @param year
     * @param month
     */
    public void setStartYearDate(String year, String month) {
        startYear = year ;
        startMonth = month ;
        // Only the stored values change; pages are rebuilt when setupEditStructure or
        // createBlankPages runs next.
        startDate = year + "-" + month ;
    }





    @Override
    public int setTheme(String themesetId, ResourceDownloader downloader) {
        int ret = 0;

        HashMap<String, ArrayList<SkinInfo>> map = null;
        if (0 != mThemeManager.findChangeThemeset(themesetId, false)) {
            return -23000;
        }
        else {
            map = mThemeManager.getChangeThemeSet();
        }

        Iterator<String> itr = map.keySet().iterator();
        ArrayList<String> listKey = new ArrayList<String>();
        while (itr.hasNext()) {
            listKey.add(itr.next());
        }

        for(String key : listKey) {
            ArrayList<SkinInfo> list = map.get(key);

            if (0 > mThemeManager.readBelrarelXmlString(list)) {
                return -1;
            }

            try {
                ret = mThemeManager.parseBelrarelCurrentPageSet(list);
            } catch (NotBelrarelException e) {
                e.printStackTrace();
                return -202;
            } catch (IOException e) {
                e.printStackTrace();
                return -244;
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                return -244;
            } catch (PrintException e) {
                e.printStackTrace();
                return -247;
            } catch (InvalidBelrarelException e) {
                e.printStackTrace();
                return -248;
            }

            if (0 > ret) {
                return -244;
            }
        }

        AppConfig configObj = getConfigXMLObj();

        for(String key : listKey) {
            ArrayList<SkinInfo> list = map.get(key);
            if (list == null) {
                continue ;
            }
            for (SkinInfo s : list) {
                if (s == null) {
                    continue ;
                }
                BookDocument editStructureObj = s.getmBelrarelXMLObj();
                Skin skinObj = s.getSkinTagObj();
                if (editStructureObj != null && skinObj != null) {
                    if (0 != downloader.addDownloadList(skinObj, editStructureObj, configObj)) {
                        return -23004;
                    }
                }
            }
        }


        ArrayList<SkinInfo> listSkin = new ArrayList<SkinInfo>();
        for(String key : listKey) {
            if (key != null && !key.equalsIgnoreCase("page")) {
                for (SkinInfo s : map.get(key)) {
                    listSkin.add(s);
                }
            }
        }

        mThemeManager.setCurrentPageSet(map.get("page"));
        mThemeManager.setCurrentSkins(listSkin);

        // As in changeTheme, the id is stored only after every list has parsed and been queued.
        this.themeSetId = themesetId;
        return 0;
    }




    /**
     * 새 작업이면 시작년월로 달력 페이지를 구성하고,
     * 그렇지 않으면 전달된 편집 구조로 페이지를 구성한다.
     *
     * @param editStructureObj
     * @return
     */
    @Override
    public int setupEditStructure(BookDocument editStructureObj) {
        // Returns 0 on success, -1 without a theme manager, -200 when month pages cannot be built
        // (details in lastResponse), -3 or -4 for a missing or unloadable saved structure, and -2
        // when no pages exist at the end.
        int res = 0 ;

        if (mThemeManager == null) {
            return -1 ;
        }

        // 새 작업에 대한 모든 페이지 만들기.. 달력의 시작 년월 설정이 있어야 한다.
        if (newWork) {
            // A new work needs the start year and month set; month pages are built first, then
            // cover, prolog and epilog from the same start.
            ApiResponse apiRes = collectPageSkins(skinId, startYear, startMonth, minPageSize) ;
            if (apiRes.getResultCode() != 0) {
                lastResponse = apiRes ;
                return -200 ;
            }
            rebuildPagesFromTheme();

        }
        // 편집 구조로 페이지를 구성한다.
        else {
            if (editStructureObj == null) {
                return -3 ;
            }
            else {
                // The structure is stored before it is parsed into pages.
                pendingEditStructure = editStructureObj ;
                if (setupFromStructure(editStructureObj) < 0) {
                    return -4 ;
                }
                // 책제목과 저자를 갱신한다.
                updateBookTitleAndAuthor() ;
            }
        }


        // 페이지 설정이 정상적인지 확인
        if (pages.size() < 1) {
            return -2 ;
        }

        // Merges the rebuilt lists into allEditData, which the label and theme change code index
        // into.
        refreshAllEditData();

        return res;
    }




    /**
     * A mutable year and month pair, where month is kept in 1..12 by nextMonth and prevMonth
     * wrapping into the adjacent year.
     */
    public static class YearMonth {
        int year, month ;

        public YearMonth(int year, int month) {
            this.year = year ;
            this.month = month ;
        }

        public int getMonth() {
            return month ;
        }

        public int getYear() {
            return year ;
        }

        /**
         * Example: 2024-12 becomes 2025-01.
         */
        public void nextMonth() {
            month += 1 ;
            if (month > 12) {
                month = 1 ;
                year += 1 ;
            }
        }


        public void prevMonth() {
            month -= 1 ;
            if (month < 1) {
                month = 12 ;
                year -= 1 ;
            }
        }

        /**
         * Example: year 2024 and month 3 give 202403, so comparing these ints orders months in
         * time.
         */
        public int yearMonth() { return year * 100 + month ; }
    }







    /**
     * 시작월을 선택할 수 있는 선택상자를 구성하기 위해
     * 최소 페이지 수(minPageSize) 를 고려하여
     * 최대 년월(getMaxYearMonth) 을 구한다.
     * 설정된 시작년월부터 (최대 년월 - minPageSize + 1) 까지의 시작년월을 생성한다.
     * @return  시작년월 목록, 구할 수 없으면 null
     */
    public Vector<YearMonth> startYearList() {
        // The latest caldate year-month in the theme, for example 202612; any value below 1 means
        // no range can be built.
        int maxCal = mThemeManager.getMaxYearMonth() ;
        Log.d("calendar", "MaxYearMonth : " + maxCal) ;

        if (maxCal < 1) {
            return null ;
        }

        String yearmonth = String.valueOf(maxCal) ;
        // A value with fewer than six digits cannot be split into a four-digit year and a
        // two-digit month and yields null.
        if (yearmonth != null && yearmonth.length() > 5) {
            try {
                int year = Integer.parseInt(yearmonth.substring(0, 4)) ;
                int month = Integer.parseInt(yearmonth.substring(4, 6)) ;

                int sYear =  Integer.parseInt(startYear) ;
                int sMonth = Integer.parseInt(startMonth) ;

                YearMonth rangeStart = new YearMonth(sYear, sMonth) ;
                YearMonth rangeMax = new YearMonth(year, month) ;

                // A minPageSize below 1 is replaced by 12 in the field itself, which also changes
                // the page count used by later page builds.
                if (minPageSize < 1) {
                    minPageSize = 12 ;
                }

                // Example: maxCal 202612 with minPageSize 12 goes back 12 months to 202512 and
                // forward one to 202601, the last start that still leaves 12 months up to 202612
                // inclusive.
                if (minPageSize > 1) {
                    // minPageSize 달보다 이전으로 가서
                    for (int i = 0; i < minPageSize; i++) {
                        rangeMax.prevMonth();
                    }

                    // 최소 시작 슬롯 한개를 남겨놓기 위해 한달 다시 증가시킨다.
                    rangeMax.nextMonth();
                }

                int minRange = rangeStart.yearMonth() ;
                int maxRange = rangeMax.yearMonth() ;
                Log.d("calendar", "rangeStart : " + minRange + " / rangeMax : " + maxRange + "/ offset : " + minPageSize);
                // A configured start later than the last possible start gives null rather than an
                // empty list.
                if (minRange > maxRange) {
                    Log.d("dev", " startYearList 생성 오류 : 시작년월이 범위보다 큼") ;
                    return null ;
                }

                Vector<YearMonth> listYM = new Vector<>() ;
                // Every month from the configured start to maxRange inclusive is added as a
                // separate YearMonth, so the caller can change the list entries without touching
                // rangeStart.
                while (rangeStart.yearMonth() <= maxRange) {
                    Log.d("calendar", "year : " + rangeStart.getYear() + " / month " + rangeStart.getMonth()) ;
                    listYM.add(new YearMonth(rangeStart.getYear(), rangeStart.getMonth())) ;
                    rangeStart.nextMonth() ;
                }


                return listYM ;

            } catch (Exception ex) {
            }
        }

        // Reached when the max year-month is too short or parsing fails, for example when the
        // start year or month is null.
        return null ;
    }



}
