/*
 * Holds one editable page or spread of a book: its Skin, a BookDocument of page tags whose draw
 * elements carry the page content, capture file infos, two display labels, a type string, and
 * backup copies of the document and skin. Most queries take a draw-element list from the document,
 * either through getDrawTags or by going straight to page tag 0, and then filter it by element
 * class (ImageFrame, ImageElement2, TextFrameTag, Framed) and by flags. imageFrameList caches page
 * 0's ImageFrames for index-based lookups. It is rebuilt only by refreshImageFrameList, which the
 * constructor and both restore methods call. Callers that change draw elements by any other route
 * must refresh it themselves. backupEditData/restoreEditData and backupBook/restoreBook are two
 * separate save-and-restore pairs, and toBitmap renders a preview through PageRenderer.
 */
package app.model3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.Log;

import bitmapcache.BitmapConverter;
import bitmapcache.BitmapResourceSource;
import bitmapcache.ItemBitmapCache;
import app.belrarel.PageSectionType;
import app.belrarel.ResourceStorage;
import app.config.BleedSettings;
import app.config.BookDocument;
import app.config.ImageElement;
import app.config.ImageFrame;
import app.config.ImageElement2;
import app.config.PageCollection;
import app.config.PageTag;
import app.config.Skin;
import app.config.StyledElement;
import app.config.SvgElement;
import app.config.TextFrameTag;
import app.element.PageRenderer;
import app.config.Framed;
import app.print.IdGenerator;
import app.print.ImageUtils;
import app.print.NumberUtils;
import app.print.ObjectCopier;
import app.print.UrlUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements Serializable with no transient fields, so the cached frame list, captures and both
 * backup copies all belong to the serialized state.
 */
public class PageModel implements Serializable {

    /**
     * Caches page 0's ImageFrame elements in draw order. existImage, getImageFileName and
     * getImageFramePos use positions in this list, so a frame index means "n-th ImageFrame", not
     * "n-th draw element". The list is declared raw, so elements are cast on read.
     */
    private ArrayList imageFrameList = new ArrayList<ImageFrame>();                                     // 이미지 프레임 목록
    private FileInfo captureVo;                                                                         // 페이지 썸네일
    private FileInfo captureLeftPageVo;                                                                 // 왼쪽 페이지 이미지
    private FileInfo captureRightPageVo;                                                                // 오른쪽 페이지 이미지
    /**
     * Generated once when the instance is created. No setter exists, so the ID stays fixed for the
     * object's lifetime.
     */
    private String   objectId =  IdGenerator.generat();                                                // 오브젝트 아이디
    /**
     * Starts as an empty string. getSkinType maps empty or unknown values to PAGE, and isPage
     * returns true for them.
     */
    private String   type = "";                                                                         // 페이지 타입 ( PAGE, COVER,, PROLOG, EPLOG )
    /**
     * Always two slots. setmLabel overwrites both, and getmLabel hands out a clone, so callers
     * cannot change this array through the returned value.
     */
    private String[]              label = { "", "" };                                                   // 보여지는 페이지 번호 (좌측 페이지와 우측 페이지가 동일한경우도 여기에 값을 입력한다.)
    private Skin            skinTagObj;                                                                 // 화면에 미리보여지는 Skin태그
    private BookDocument editStructure;                                                                 // 현재 좌우 페이지의 구조화된 데이터

    /**
     * Written by backupEditData or setBackupSkinObj and read back by restoreEditData.
     */
    private Skin            backupSkinObj;                                                              // 화면에 미리보여지는 Skin태그 백업
    /**
     * restoreEditData assigns this reference straight into editStructure, so after a restore the
     * live and backup fields point at the same object until a new backup is taken.
     */
    private BookDocument    backupEditObj;                                                              // 현재 좌우 페이지의 구조화된 데이터 백업 (주로 재 편집을 위해 사용된다)

    /**
     * The skin reference is stored as given, while the document is stored as the result of
     * ObjectCopier.deepCopy. With a null document, editStructure stays null, the frame cache stays
     * empty, and type is still recorded.
     */
    public PageModel(Skin skinTag, BookDocument editStructure, String type){
        this.skinTagObj      = skinTag;

        if(editStructure != null){
            this.editStructure = (BookDocument)ObjectCopier.deepCopy(editStructure);
            // Element IDs are reset on the stored document before any lookup keyed by element ID
            // (getSVGParentList, removeBlankUserImageFrame) runs against it.
            this.editStructure.resetElementId();
            // Writes the type into page 0 only. setType later keeps this page-0 value in step with
            // the field.
            this.editStructure.setPageType(0,type);
            // Must come after the document is assigned, because the cache is read from
            // editStructure.
            refreshImageFrameList();
        }
        this.type = type;
    }

    // 영역에대한 그리기 태그를 추가함
    public void addDrawElement( ArrayList<SvgElement> drawTagList){

        // Appends the given elements to the end of page 0's draw list in their given order. It
        // does nothing for a null or empty input, a missing page list or a null draw list.
        // imageFrameList is not rebuilt, so any ImageFrame added here is absent from index lookups
        // until refreshImageFrameList runs.
        if( (editStructure     != null ) && ( drawTagList     != null ) ){
            if( drawTagList.size() < 1 )
                return;

            PageCollection pageCollection   = editStructure.getBook();
            ArrayList<PageTag> pageList     = pageCollection.getPageTags();
            if( pageList == null )
                return;

            if( pageList.size() < 1 )
                return;

            PageTag pageTag                 = pageList.get(0);
            ArrayList<SvgElement> drawTag   = pageTag.getDrawTags();

            if( drawTag == null )
                return;

            for( SvgElement item : drawTagList ) {
                drawTag.add(item);
            }
        }
    }

    // 영역에 그리기 태그를 추가함.
    public void addDrawTag( int index,SvgElement drawElement ){
        // Delegates the insert at index to the document and does nothing without a document. Like
        // addDrawElement, it leaves the frame cache untouched.
        if( editStructure != null )
            editStructure.addDrawTag(index,drawElement);
    }

    // 현재의 내용을 백업해둠
    public void backupBook(){
        // Uses the document's own backup, which pairs with restoreBook. It is separate from
        // backupEditObj, which backupEditData fills.
        editStructure.backupBook();
    }

    // 편집용 오브젝트를 백업해둠
    public void backupEditData(){
        // The two halves are independent. If the skin is null, backupSkinObj keeps whatever it
        // held before, so a later restoreEditData may pair a new document backup with an older
        // skin backup.
        if( editStructure != null ) {
            this.backupEditObj      = (BookDocument)ObjectCopier.deepCopy(editStructure);
        }
        if( skinTagObj != null ) {
            this.backupSkinObj      = (Skin)ObjectCopier.deepCopy(skinTagObj);
        }
    }

    // 전체 영역에 대한 이팩트 값을 복사함
    public void copyEffectValue(ImageFrame groupTag){
        // For every non-null page tag, it first aligns coordinates and rotation to groupTag, then
        // copies its effect values. Unlike matchGroupCoordAndRotate, which only does the first
        // step, this covers all pages and not just page 0.
        if( this.editStructure == null )
            return;

        if(groupTag == null )
            return;

        if (this.editStructure.getBook() != null) {
            if(this.editStructure.getBook().getPageTags() != null) {
                for (PageTag tag : this.editStructure.getBook().getPageTags()) {
                    if (tag != null) {
                        tag.matchGroupCoordAndRotate( groupTag );
                        tag.copyEffectValue( groupTag );
                    }
                }
            }

        }
    }

    // 현재 페이지의 배경이 파리미터로 들어온 구조화된 측정 데이터의 좌측이든, 우측이든 현재 선택되어 있는 값과 일치하면 true를 반환함
    public boolean equlsBackground(BookDocument editStructure){

        // Compares the kind-2 background (plain or skin background) of this page with that of the
        // given document's page 0. For example, "Bg01.JPG" and "bg01.jpg" match. It returns false
        // when either background or file name is missing.
        ImageElement2 img1 = getBackground(2);
        ImageElement2 img2 = getBackground(2, editStructure);

        if( (img1 != null) && (img2 != null) ){

            String backgroundName1 = img1.getFileName();
            String backgroundName2 = img2.getFileName();

            if( (backgroundName1 != null) && (backgroundName2 != null) ){
                if( backgroundName1.equalsIgnoreCase(backgroundName2)){
                    return true;
                }
            }
        }

        return false;
    }
    // 현재 스킨의 이름과 파라미터의 이름이 일치하면 true 반환
    public boolean equlsSkinName( String skinName){
        // Case-sensitive comparison against the current skin's name. It is false when no skin is
        // set.
        if( skinTagObj != null ){
            return skinTagObj.getSkinName().equals(skinName);
        }
        return false;
    }

    // 현재 페이지의 스킨과 파리미터로 들어온 스킨이 일치하면 true 반환
    public boolean equlsTemplete(Skin changeTempleteObj){

        // Compares the values UrlUtils.getFileName derives from each skin's XML, with a
        // case-sensitive equals, and logs both at debug level. It is false if either skin or
        // either derived name is null.
        if( skinTagObj != null && (changeTempleteObj != null) ) {

            String currentTempletName       = UrlUtils.getFileName( skinTagObj.getXml() );
            String changeTempletName   = UrlUtils.getFileName( changeTempleteObj.getXml() );

            if( (currentTempletName != null) && (changeTempletName != null) ){

                Log.d("dev", "equlsTemplet currentTempletName : " + currentTempletName + " changeTempletName / " + changeTempletName);
                return currentTempletName.equals(changeTempletName);
            }
        }

        return false;
    }

    // 파라미터로 넘어온 위치에 이미지가 등록되어 있는지 여부를 반환한다.
    public boolean existImage(int frameIndex){

        // The frame index counts into imageFrameList. With three cached frames, index 3 fails the
        // size check and returns false. It is true only when the frame holds an image whose file
        // name is non-null.
        if( imageFrameList.size() > frameIndex ){
            ImageFrame imageFrame = (ImageFrame)imageFrameList.get( frameIndex );
            if( imageFrame != null ){
                ImageElement2 imageTag = imageFrame.getImage();
                if( imageTag != null ){
                    if( imageTag.getFileName() != null )
                        return true;
                }
            }
        }

        return false;
    }

    /** 현재 페이지에 배치된 모든 이미지를 반환한다  ( 아이콘과 이미지 프레임에 있는 모든 이미지 가져옴 )
     */
    public ArrayList<ImageElement2> getAllImageTagList(){

        // Walks getDrawTags in draw order. An ImageFrame contributes its inner image and a
        // standalone ImageElement2 contributes itself; other element types and frames without an
        // image are skipped. The result is a new list, empty but never null.
        ArrayList<ImageElement2> result = new ArrayList<>();

        ArrayList<SvgElement> drawTagList = getDrawTags();
        if( drawTagList != null ){

            for( SvgElement item : drawTagList ) {
                if (item == null)
                    continue;

                ImageElement2 image;
                if (item instanceof ImageFrame) {
                    image = ((ImageFrame) item).getImage();
                } else if (item instanceof ImageElement2) {
                    image = (ImageElement2) item;
                } else {
                    image = null;
                }
                if (image != null) {
                    result.add(image);
                }
            }
        }

        return result;
    }

    /**
     * 현재 페이지에 배치된 모든 이미지 프레임의 마스크용 SVG 프레임을 반환한다
     */
    public ArrayList<SvgElement> getAllMaskSvgFrameList(){

        // Collects the frame element of every Framed draw element, skipping nulls. It returns an
        // empty list when there is no draw list.
        ArrayList<SvgElement> result = new ArrayList<SvgElement>();

        ArrayList<SvgElement> drawTagList = getDrawTags();
        if( drawTagList != null ){

            for( SvgElement item : drawTagList ){
                if(item == null )
                    continue;

                if(item instanceof Framed == false)
                    continue;

                Framed framed = (Framed)item;
                ImageElement svg = framed.getFrame();
                if( svg != null ){
                    result.add(svg);
                }
            }
        }

        return result;
    }
    /**
     *
     * @param backFindKind 0: 일반배경, 1:스킨배경, 2:일반배경 또는 스킨배경, 그 외: 찾지 않음
     * @return 조건에 맞는 마지막 배경 이미지
     */
    public ImageElement2 getBackground(int backFindKind){

        // The loop never breaks, so the last matching element wins. If draw elements 2 and 5 are
        // both backgrounds, element 5 is returned. Any backFindKind outside 0–2 leaves find false
        // for every element and yields null. Images inside ImageFrames are considered as well as
        // standalone images.
        ImageElement2 result = null;

        ArrayList<SvgElement> drawElement = getDrawTags();
        if( drawElement == null )
            return result;
        for (SvgElement draw : drawElement) {

            ImageElement2 image = null;
            if (draw instanceof ImageElement2) {
                image = (ImageElement2) draw;
            } else if (draw instanceof ImageFrame) {
                ImageFrame imageFrame = (ImageFrame) draw;
                if (imageFrame != null) {
                    image = imageFrame.getImage();
                }
            }
            boolean find = false;
            if (image != null) {
                if( backFindKind == 0 ){
                    find = image.isBackground();
                }
                else if( backFindKind == 1 ){
                    find = image.isSkinTypeBackground();
                }
                else if( backFindKind == 2 ){
                    find = image.isBackground() || image.isSkinTypeBackground();
                }
            }

            if (find == true) {
                result = image;
            }
        }

        return result;
    }

    /**
     * Returns page 0's colour array as the page tag holds it, or null when there is no page
     * collection, page tag or page 0.
     */
    public int[] getBackgroundColor(){
        if(editStructure.getBook() != null){
            ArrayList<PageTag> pagetTagsList     = editStructure.getBook().getPageTags();
            if(pagetTagsList != null){
                if(pagetTagsList.size() > 0){
                    PageTag pageTag                 = pagetTagsList.get(0);
                    if(pageTag != null){
                        return pageTag.getColor();
                    }
                }
            }
        }
        return null;
    }

    // 배경 이미지 명을 반환한다.
    public String getBackgroundFileName(){
        // Unlike getBackground, only standalone ImageElement2 elements of page 0 are examined,
        // images inside ImageFrames are ignored, and the first isBackground match is returned. It
        // returns "" when nothing matches, and may return null if the matching image has no file
        // name.
        String result = "";
        if(editStructure.getBook() != null){
            ArrayList<PageTag> pagetTagsList     = editStructure.getBook().getPageTags();
            if(pagetTagsList != null){
                if(pagetTagsList.size() > 0){
                    PageTag pageTag                 = pagetTagsList.get(0);
                    if(pageTag != null){

                        ArrayList<SvgElement> drawTag   = pageTag.getDrawTags();
                        if(drawTag != null){

                            for(SvgElement item:drawTag){
                                if(item instanceof ImageElement2 ){
                                    ImageElement2 imgItem = (ImageElement2)item;
                                    if(imgItem.isBackground()){
                                        result = imgItem.getFileName();
                                        return result;
                                    }
                                }

                            }

                        }
                    }
                }
            }
        }
        return "";
    }

    // 백업해둔 영역에 그려진 아이템들을 반환한다.
    public ArrayList<SvgElement> getBackupDrawTags(){
        // Uses the same lookup as getDrawTags but on backupEditObj: the first non-null page tag
        // with a non-null draw list. It returns that list itself, not a copy.
        if( backupEditObj != null ){
            if (backupEditObj .getBook() != null) {
                ArrayList<PageTag> pagetTagsList     = backupEditObj.getBook().getPageTags();
                if (pagetTagsList != null){
                    if (pagetTagsList.size() > 0) {

                        for(PageTag item:pagetTagsList  ){
                            if (item != null) {
                                ArrayList<SvgElement> result =  item.getDrawTags();
                                if( result != null )
                                    return result;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    // 백업해둔 이전 내용에서 이미지 리스트를 가져옴
    public ArrayList<ImageElement2> getBackupImageList(boolean matchImagePositionTag, boolean isTypeCommonSubTag ){

        // With matchImagePositionTag true, an image is kept only when its frame ID differs from
        // the last kept frame's ID. Frame IDs A, A, B, A therefore keep the 1st, 3rd and 4th
        // images: only runs of the same ID collapse, and isPicture is not checked. With it false,
        // only isPicture images are kept. isTypeCommonSubTag additionally drops user-added frames
        // in both modes.
        ArrayList<ImageElement2> tempImageVec = new ArrayList<>();
        ArrayList<SvgElement> backupResult = getBackupDrawTags();
        if(backupResult != null){
            // Starts empty so the first frame with a non-null ID is always kept. It is updated
            // only when an image is added.
            String oldId = "";
            for(SvgElement item:backupResult){
                if( item == null )
                    continue;

                if( (item  instanceof ImageFrame) == false )
                    continue;

                ImageFrame eventTag = (ImageFrame)item;
                if( isTypeCommonSubTag == true ){
                    // 사용자가 추가한 이미지 프레임은 제외
                    if( eventTag.isUserCustom() == true )
                        continue;
                }
                ImageElement2 image   = eventTag.getImage();
                if( image != null ){
                    if( matchImagePositionTag == true ){
                        String compTagId = eventTag.getId();
                        // Frames with a null ID are skipped entirely in matching mode.
                        if( compTagId != null ){
                            if( oldId.equals( compTagId) != true ){
                                tempImageVec.add(image);
                                oldId = compTagId;
                            }
                        }
                    }
                    else{
                        boolean isPicture = image.isPicture();
                        if( isPicture == true ){
                            tempImageVec.add(image);
                        }
                    }
                }
            }
        }

        return tempImageVec;

    }

    public BookDocument getBackupObj() {
        return backupEditObj;
    }

    public Skin getBackupSkinObj(){
        return backupSkinObj;
    }

    public FileInfo getCaptureLeftPageVo() {
        return captureLeftPageVo;
    }

    public FileInfo getCaptureRightPageVo() {
        return captureRightPageVo;
    }

    public FileInfo getCaptureVo() {
        return captureVo;
    }

    /**
     * Returns the live draw list of the first non-null page tag that has one, so changes made
     * through it change the document. Other methods here go straight to page tag 0 instead, and
     * the two agree only while page 0 is present and has a draw list. Returns null when nothing is
     * found.
     */
    public ArrayList<SvgElement> getDrawTags(){

        if( editStructure     != null ){
            if( editStructure.getBook() != null) {
                ArrayList<PageTag> pagetTagsList     = editStructure.getBook().getPageTags();
                if (pagetTagsList != null){
                    if (pagetTagsList.size() > 0) {

                        for(PageTag item:pagetTagsList  ){
                            if (item != null) {
                                ArrayList<SvgElement> result =  item.getDrawTags();
                                if( result != null )
                                    return result;
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    public BookDocument getEditStructure() {
        return editStructure;
    }

    // 파라메터로 넘어온 위치에 이미지 프레임태그가 존재할경우 해당 이미지프레임 태그에 연관된 이미지 파일명을 반환한다. ( 없으면 null반환 )
    public String getImageFileName(int frameIndex){

        // Uses the same index rule and checks as existImage, but returns the file name instead of
        // a flag. It returns null when the frame, image or name is missing, or when the index is
        // out of range.
        if( imageFrameList.size() > frameIndex ){
            ImageFrame imageFrame = (ImageFrame)imageFrameList.get( frameIndex );
            if( imageFrame != null ){
                ImageElement2 imageTag = imageFrame.getImage();
                if( imageTag != null ){
                    if( imageTag.getFileName() != null )
                        return imageTag.getFileName();
                }
            }
        }

        return null;
    }

    /**
     * Returns the cache itself, so a caller's changes alter what the index-based lookups see.
     */
    public ArrayList<ImageFrame> getImageFrameList() {
        return imageFrameList;
    }

    // 해당 프레임에 대한 위치를 반환한다.
    public int getImageFramePos(final ImageFrame checkItem){

        // Compares by reference, not equals, and keeps scanning after a hit, so the highest
        // matching index is returned. It returns -1 when the frame is not cached.
        int result = -1;
        for(int loop=0;loop<imageFrameList.size();loop++){
            ImageFrame item = (ImageFrame)imageFrameList.get( loop );
            if(checkItem == item ){
                result = loop;
            }
        }
        return result;
    }
// 현재 페이지에 등록된 이미지 리스트를 반환한다.
    public ArrayList<ImageElement2> getImageList() {

        // Only images held inside ImageFrames and flagged isPicture are returned. Standalone
        // images such as icons or backgrounds are excluded.
        ArrayList<ImageElement2> result = new ArrayList<>();
        ArrayList<SvgElement> drawElement = getDrawTags();
        if( drawElement != null ){
            for(SvgElement item:drawElement){
                if(item == null )
                    continue;

                if( !(item instanceof ImageFrame) )
                    continue;

                ImageFrame frame    = (ImageFrame) item;
                ImageElement2 image = frame.getImage();
                if( image != null ){
                    if(image.isPicture())
                        result.add( image );
                }
            }
        }

        return result;
    }

    /**
     * 임포제이 수치를 가져온다.
     * @return
     */
    public int getImpojPrintCount(){
        // Follows book → page 0 → impo_j → impo_j object → count. A null anywhere along that chain
        // is caught and the method falls through to 0, as it does when there is no document.
        BookDocument doc = getEditStructure();
        if( doc != null ){
            try {
                PageCollection book = doc.getBook();
                PageTag page = book.getPageTags().get(0);

                return page.getImpo_j().getImpo_j_obj().getCount();
            } catch( NullPointerException e ){
                e.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * Reads the layout ID of page 0, and returns null when there is no document or it reports an
     * empty page.
     */
    public String getLayoutId(){

        if( editStructure != null  ){
            if( editStructure.emptyPage() != true ){
                return  editStructure.getPage(0).getLayoutId();
            }
            else{
                return null;
            }
        }
        else{
            return null;
        }
    }

    // 사용자가 추가한 오브젝트 목록을 반환함
    public ArrayList<SvgElement> getOCList(boolean isNewInstanceCopy){
        // Keeps only user-added objects: ImageElement2 elements that are both icons and user
        // custom, and user-custom TextFrameTag or ImageFrame elements. With isNewInstanceCopy,
        // each kept element goes through ObjectCopier.deepCopy before being added; otherwise the
        // document's own instances are returned. It returns null when there is no document, no
        // pages or no draw list, and otherwise a new list that may be empty.
        ArrayList<SvgElement> result = null;

        if( editStructure    == null ) {
            return null;
        }

        PageCollection pageCollection   = editStructure.getBook();
        ArrayList<PageTag> pageList     = pageCollection.getPageTags();
        if( pageList == null )
            return null;

        if( pageList.size() < 1 )
            return null;

        PageTag pageTag                 = pageList.get(0);
        ArrayList<SvgElement> drawTag   = pageTag.getDrawTags();

        if( drawTag == null )
            return null;

        result = new ArrayList<SvgElement>();
        for(SvgElement item:drawTag){
            if(item == null)
                continue;

            SvgElement transfromTag = null;
            // ImageElement2 is tested first, so an element matching that branch never reaches the
            // TextFrameTag or ImageFrame tests.
            if( item  instanceof ImageElement2 ){
                ImageElement2 imageTag = (ImageElement2)item;
                if( imageTag.isIcon() == true ){
                    if( imageTag.isUserCustom() == true ){
                        transfromTag = item;
                    }
                }
            }
            else if( item instanceof TextFrameTag ){
                TextFrameTag textTag = (TextFrameTag)item;
                if( textTag.isUserCustom() == true ){
                    transfromTag = item;
                }
            }
            else if( ( item  instanceof ImageFrame ) ){

                ImageFrame imageFrame = (ImageFrame)item;

                if( imageFrame.isUserCustom() == true ){
                    transfromTag = item;
                }
            }

            if( transfromTag != null ) {
                if( isNewInstanceCopy == true ){
                    SvgElement copyTag = (SvgElement)ObjectCopier.deepCopy(transfromTag);
                    result.add(copyTag);
                }
                else {
                    result.add(transfromTag);
                }
            }
        }

        return result;
    }

    public String getObjectID() {
        return objectId;
    }

    /**
     * Formats the first three colour components as two-digit uppercase hex; for example, {255,
     * 128, 0} gives "#FF8000". It stays null when there is no document, the page is empty, or the
     * colour array is null or empty.
     */
    public String getPageColorToHexString(){
        String result = null;
        if( editStructure != null  ){
            if( editStructure.emptyPage() != true ){
                int[] color = editStructure.getPage(0).getColor();
                if( (color != null) && (color.length > 0) ){
                    result = String.format("#%02X%02X%02X", color[0], color[1], color[2]);
                }
            }
        }
        return result;
    }

    /**
     * 여백(블리드)을 포함한 페이지 크기를 반환한다.
     * @return
     */
    public RectF getPageSizeWithMargin(){

        // Builds a rectangle at the origin from page 0's real width and height plus the absolute
        // values of up to four bleed entries. Entries 0 and 2 are added to the width and entries 1
        // and 3 to the height. For example, width "210", height "297" and bleed {"-3","3","3","3"}
        // give 216 by 303. It returns null when the page has no margin object or a
        // NullPointerException is caught.
        RectF result = null;
        try {

            if (editStructure != null) {
                if (editStructure.getBook().getPageTags().size() > 0) {

                    PageTag page = editStructure.getBook().getPageTags().get(0);
                    BleedSettings magin = page.getMagin();
                    float pageXpos = 0.0f;
                    float pageYpos = 0.0f;
                    // 책 실제 페이지 크기를 가져옴
                    float pageWidth = NumberUtils.stringToFloat(page.getRealWidth());
                    float pageHeight = NumberUtils.stringToFloat(page.getRealHeight());
                    float[] bleed = new float[]{0.0f, 0.0f, 0.0f, 0.0f};
                    if (magin != null) {

                        String[] tempMagin = magin.getBleed();
                        if (tempMagin != null) {
                            // 마이너스 값은 양수로 변경 처리해줘야함
                            for (int loop = 0; loop < tempMagin.length; loop++) {
                                String item = tempMagin[loop];
                                if (item != null) {
                                    // Null bleed entries keep their default of 0.
                                    bleed[loop] = NumberUtils.stringToFloat(item);
                                    if (bleed[loop] < 0.0f) {
                                        bleed[loop] = (bleed[loop] * -1.0f);
                                    }
                                }
                            }
                        }

                        pageWidth += bleed[2] + bleed[0];
                        pageHeight += bleed[3] + bleed[1];

                        result = new RectF(pageXpos, pageYpos, pageXpos + pageWidth, pageYpos + pageHeight);
                    }


                }
            }
        } catch(NullPointerException e){

            e.printStackTrace();
        }
        return result;
    }


    /**
     * Delegates to the document for the given print kind. It falls back to 1, not 0, when there is
     * no document.
     */
    public int getPrintCount(int printKind){
        if( editStructure != null ){
            return editStructure.getPrintCount(printKind);
        }
        return 1;
    }

    /**
     * Collects what needs bitmap loading, in this order per element: the element itself if it
     * implements BitmapConverter or BitmapResourceSource, then an ImageFrame's inner image (added
     * without that interface check), then a Framed element's frame and its first shape (each only
     * if it implements one of the two interfaces). A single element can therefore add several
     * entries, and shapes after the first are never included.
     */
    public ArrayList< SvgElement> getResourceList(){

        ArrayList<SvgElement> result = new ArrayList<>();
        ArrayList<SvgElement> drawElement = getDrawTags( );
        if( drawElement != null ){
            for(SvgElement item:drawElement){
                if(item == null )
                    continue;

                if( (item instanceof BitmapConverter) || (item instanceof BitmapResourceSource) ){
                    result.add( item );
                }

                if( item instanceof  ImageFrame ){

                    // 이미지로 사용되는 부분은 이미지를 가져옴
                    ImageFrame imageFrame = (ImageFrame)item;

                    ImageElement2 image   = imageFrame.getImage();
                    if( image != null ){
                        result.add( image );
                    }
                }
                if( item instanceof  Framed ){

                    Framed framed       = (Framed)item;
                    // 프레임 부분 ( 그림자 테두리 같은부분 )
                    ImageElement svg    = framed.getFrame();
                    if( svg != null ){
                        if( (svg instanceof BitmapConverter) || (svg instanceof BitmapResourceSource) ) {
                            result.add(svg);
                        }
                    }


                    ArrayList<StyledElement> shapes = framed.getShapes();
                    if( (shapes != null) && (shapes.size() > 0) ){
                        SvgElement image   = shapes.get(0);
                        if( (image != null) && ((image instanceof BitmapConverter) || (image instanceof BitmapResourceSource)) ){
                            result.add( image );
                        }
                    }

                }
            }
        }

        return result;
    }

    // 프레임 테두리 마스크용 SVG 요소들의 부모 관계 <SVG 요소 아이디, 해당 요소를 가진 프레임 태그> 등록됨
    public HashMap<String,SvgElement> getSVGParentList( ){

        // Maps the element ID of each Framed element's frame, and of its first shape, to the
        // Framed element that owns it. Because HashMap.put replaces existing values, a later
        // element that reuses an ID overwrites the earlier owner.
        HashMap<String, SvgElement> result = new HashMap<String,SvgElement> ();

        ArrayList<SvgElement> drawElement = getDrawTags( );
        if( drawElement != null ){
            for(SvgElement item:drawElement){
                if(item == null )
                    continue;

                if(item  instanceof  Framed == false)
                    continue;

                Framed framed       = (Framed)item;
                // 프레임 부분 ( 그림자 테두리 같은부분 )
                SvgElement svg      = framed.getFrame();

                if( svg != null ){
                    result.put(svg.getElementId(), item);
                }

                ArrayList<StyledElement> shapes = framed.getShapes();
                if( (shapes != null) && (shapes.size() > 0) ){
                    result.put( shapes.get(0).getElementId(), item);
                }
            }
        }

        return result;
    }

    /**
     * Returns the same value as getXML: the skin's XML, or null without a skin.
     */
    public String getSkinFileName(){
        if(skinTagObj != null){
            return skinTagObj.getXml();
        }
        return null;
    }

    // 스킨의 이름 반환
    public String getSkinName(){
        // Null when no skin is set.
        if( skinTagObj != null )
            return skinTagObj.getSkinName();
        else
            return null;
    }

    // 스킨 썸네일 반환
    public String getSkinSampleTumb(){
        // Null when no skin is set.
        if( skinTagObj != null )
            return skinTagObj.getThumbnail();
        else
            return null;
    }

    // 스킨 보유 Object 반환
    public Skin getSkinTagObj() {
        // Returns the live skin reference, not a copy.
        return skinTagObj;
    }

    /**
     * 페이지 타입 값을 보고 어떤거에 해당하는지 판정하여 반환한다.
     * @return
     */
    public PageSectionType getSkinType(){

        // Case-insensitive match on type. Null, empty or any other value, such as "page", maps to
        // PAGE.
        PageSectionType result = PageSectionType.PAGE;

        if( type != null ){
            if( type.equalsIgnoreCase("cover") ) {
                result = PageSectionType.COVER;
            }
            else if( type.equalsIgnoreCase("prolog") ){
                result = PageSectionType.PROLOG;
            }
            else if( type.equalsIgnoreCase("epilog") ){
                result = PageSectionType.EPILOG;
            }
        }
        return result;
    }

    public String getType() {
        return type;
    }

    public String getXML(){
        if( skinTagObj != null ){
            return skinTagObj.getXml();
        }

        return null;
    }

    /**
     * Returns a copy of the array, so callers must use setmLabel to change the labels.
     */
    public String[] getmLabel() {
        return label.clone();
    }

    // 컬러배경인지 여부 // 컬러는 백그라운드 체크
    public boolean isColorBackground(){

        // True when getBackground(2) finds neither a plain nor a skin background. A page with no
        // draw list also counts as colour-backed.
        ImageElement2 tempBackGround = getBackground(2);
        if( tempBackGround == null ) {
            return true;
        }
        else{    // 배경에 이미지가 있음.
            return false;
        }
    }

    // 에필로그 여부
    public boolean isEpliog(){

        // Case-insensitive check of the type field.
        if( type.equalsIgnoreCase("epilog") ){
            return true;
        }
        return false;
    }

    // 페이지 여부
    public boolean isPage(){

        // True for every type other than cover, prolog and epilog, compared case-insensitively,
        // including the empty default.
        if( ( type.equalsIgnoreCase("cover")  != true ) &&
                (   type.equalsIgnoreCase("prolog") != true ) &&
                (   type.equalsIgnoreCase("epilog") != true ) ) {

            return true;
        }
        return false;
    }

    // 프롤로그 여부
    public boolean isProlog(){

        // Case-insensitive check of the type field.
        if( type.equalsIgnoreCase("prolog") ){
            return true;
        }
        return false;
    }

    /**
     * Applies only the coordinate and rotation alignment to every non-null page tag.
     * copyEffectValue does this same step and then also copies effects.
     */
    public void matchGroupCoordAndRotate(final ImageFrame groupTag ){
        if( this.editStructure == null )
            return;

        if(groupTag == null )
            return;

        if (this.editStructure.getBook() != null) {
            if(this.editStructure.getBook().getPageTags() != null) {
                for (PageTag tag : this.editStructure.getBook().getPageTags()) {
                    if (tag != null) {
                        tag.matchGroupCoordAndRotate( groupTag );
                    }
                }
            }

        }
    }

    /**
     * The cache is cleared first, so each early return below leaves it empty instead of stale.
     * Only page tag 0 is read, and only ImageFrame elements are kept, in draw order. If a
     * NullPointerException is caught, for example from a null page collection, the cache holds
     * whatever was added before it.
     */
    public void refreshImageFrameList(){

        imageFrameList.clear();

        try {
            if (editStructure != null) {
                if ( editStructure != null) {
                    PageCollection pageCollection   = editStructure.getBook();
                    ArrayList<PageTag> pageList     = pageCollection.getPageTags();
                    if( pageList == null )
                        return;

                    if( pageList.size() < 1 )
                        return;

                    PageTag pageTag                 = pageList.get(0);
                    ArrayList<SvgElement> drawTag   = pageTag.getDrawTags();

                    if( drawTag == null )
                        return;

                    for(SvgElement item:drawTag){
                        if( item == null )
                            continue;

                        if( item  instanceof ImageFrame ){
                            ImageFrame imageFrame = (ImageFrame)item;
                            imageFrameList.add( imageFrame );
                        }
                    }
                }
            }
        }
        catch( NullPointerException e ){
            e.printStackTrace();
        }
    }

    /**
     * 이미지가 없는 유저 커스텀 이미지 프레임을 모두 삭제하고 삭제된 이미지 프레임이 존재하면 true를 반환한다.
     * @return
     */
    public boolean removeBlankUserImageFrame(){

        // Scans every page tag, not just page 0. On each page it collects the IDs of user-added
        // ImageFrames that have no image, and removes them only after the scan, so the draw list
        // is not changed while it is being iterated. It returns true if any frame was collected.
        // imageFrameList is not rebuilt here.
        boolean        result = false;
        if( editStructure != null ) {
            PageCollection pageCollection    = editStructure.getBook();
            ArrayList<String> deleteTempList    = new ArrayList<String>();
            if (pageCollection != null) {
                ArrayList<PageTag> pageList = pageCollection.getPageTags();
                
                for(PageTag pageItem:pageList){
                    if( pageItem == null )
                        continue;
                    ArrayList<SvgElement> drawTag   = pageItem.getDrawTags();

                    if( drawTag == null )
                        continue;

                    // Cleared per page so IDs from one page are never removed from another.
                    deleteTempList.clear();
                    for(SvgElement item:drawTag){
                        if( item instanceof ImageFrame ){

                            ImageFrame imageFrame = (ImageFrame)item;
                            if( imageFrame.isUserCustom() == true ){

                                ImageElement2 image = imageFrame.getImage();
                                if( image == null ){
                                    deleteTempList.add(imageFrame.getElementId());
                                    result = true;
                                }
                            }
                        }
                    }

                    for(String deleteKey:deleteTempList){
                        pageItem.removeDrawElement(deleteKey);
                    }

                }

            }
        }
        return result;
    }

    // 현재 페이지에서 적용된 레이아웃을 제거함.
    public void removeLayout (){
        // Delegates the removal of image frames to the document. setLayout calls this before
        // adding the new layout's frames.
        if( editStructure != null )
            editStructure.removeImageFrame();
    }

    /**
     * Restores through the document's own backup, then rebuilds the frame cache, which would
     * otherwise still list frames from before the restore.
     */
    public void restoreBook(){
        editStructure.restoreBook();
        refreshImageFrameList();
    }

    // 백업해둔 오브젝트를 복원함.
    public void restoreEditData(){
        // If no backup was taken, both fields become null. Otherwise the live fields share the
        // backup objects, so edits made after this also change the backup.
        editStructure   = backupEditObj;
        skinTagObj      = backupSkinObj;
        refreshImageFrameList();
    }

    /**
     * Stores the reference as given, and restoreEditData will later install this same object.
     */
    public void setBackupObj(BookDocument pageList) {
        this.backupEditObj = pageList;
    }

    public void setBackupSkinObj(Skin backupSkinObj){
        this.backupSkinObj = backupSkinObj;
    }

    public void setBookAuthor(String data){
        if( editStructure     != null ) {
            editStructure.setBookAuthor(data);
        }
    }

    public void setBookTitle(String data){
        if( editStructure     != null ) {
            editStructure.setBookTitle(data);
        }
    }
    public void setCaptureLeftPageVo(FileInfo captureLeftPageVo) {
        this.captureLeftPageVo = captureLeftPageVo;
    }

    public void setCaptureRightPageVo(FileInfo captureRightPageVo) {
        this.captureRightPageVo = captureRightPageVo;
    }

    public void setCaptureVo(FileInfo captureVo) {
        this.captureVo = captureVo;
    }

    /**
     * Unlike the constructor, this stores the caller's document itself and resets its element IDs
     * in place. It neither rebuilds imageFrameList nor writes type into the new document, so
     * callers needing either must call refreshImageFrameList or setType afterwards.
     */
    public void setEditStructure(BookDocument editStructure) {
        this.editStructure = editStructure;
        if(this.editStructure != null)
            this.editStructure.resetElementId();
    }

    /**
     * A null layout is ignored. Otherwise the current layout's frames are removed, a clone of the
     * layout's frame list is added, and layoutName is recorded on page 0. The clone is a new
     * ArrayList holding the same ImageFrame objects. The frame cache is not rebuilt here.
     */
    public void setLayout(BookDocument layout, String layoutName  ){

        if( layout == null )
        {
            return;
        }

        ArrayList<ImageFrame> backupImageFrame = (ArrayList<ImageFrame>)layout.getImageFrame().clone();
        if( backupImageFrame != null ){
            removeLayout();
            editStructure.addImageFrame( backupImageFrame );
            setLayoutId( layoutName  );
        }
    }

    /**
     * Writes only when the document reports a page, targeting page 0.
     */
    public void setLayoutId(String layoutId){

        if( editStructure.emptyPage() != true ){
            editStructure.getPage(0).setLayoutId(layoutId);
        }
    }

    // 인쇄 수량을 변경한다.
    public void setPrintCount(int tagIndex, int count ){
        // Delegates to the document for the given tag index, and does nothing without a document.
        if( editStructure         != null ) {
            editStructure.setPrintCount(tagIndex, count);
        }
    }

    /**
     * A non-null skin also sets type from the skin, which in turn updates page 0's type. A null
     * skin clears the skin but leaves type unchanged.
     */
    public void setSkinTagObj(Skin skinTagObj) {
        this.skinTagObj = skinTagObj;
        if( skinTagObj != null ){
            setType( skinTagObj.getType() );
        }
    }

    /**
     * Keeps the field and page 0 of the document in step. Only the field changes when there is no
     * document.
     */
    public void setType(String type) {
        this.type = type;
        if( editStructure != null ) {
            editStructure.setPageType( 0,type);
        }
    }

    // 반드시 2개의 인덱스 위치에 값이 있어야함.
    public void setmLabel(String leftPageLabel,String rightPageLabel ) {
        // Both slots are always overwritten; null values are stored as given.
        label[0] = leftPageLabel;
        label[1] = rightPageLabel;
    }

    /**
     * The order matters: the cache is built from this page and loaded before the renderer uses it,
     * and the renderer is uninitialised and the cache destroyed only after buildPreview returns.
     * The preview renders both sides, with frame highlights, frame borders and touch turned off.
     * The renderer and cache are released before returning, and only the preview bitmap is handed
     * back.
     */
    public Bitmap toBitmap(Context activity, float width, float height ){

        Bitmap result = null;
        ItemBitmapCache pageViewItemBitmapCache = new ItemBitmapCache( this, ImageUtils.SAMPLING_PIXEL, ResourceStorage.getInstance(activity) );
        pageViewItemBitmapCache.load();

        PageRenderer pageRenderer = new PageRenderer(activity, getEditStructure(), width, height, null, null, PageRenderer.PageDirection.DOUBLE, pageViewItemBitmapCache);
        pageRenderer.setShowTargetImageFrame(false);
        pageRenderer.setShowFrameBorder(false);
        pageRenderer.setTouchDisable(true);
        result = pageRenderer.buildPreview();
        pageRenderer.unInit();
        pageViewItemBitmapCache.destroy();
        return result;
    }
    /**
     * Applies the same selection rules as the instance getBackground (last match wins), but always
     * on page tag 0 of the given document. A null document, missing book or page collection, or
     * missing page 0 yields null. A NullPointerException or IndexOutOfBoundsException during the
     * scan is caught, and the match found so far is returned.
     */
    public static ImageElement2 getBackground(int backFindKind, BookDocument editStructure){

        ImageElement2 result = null;

        if(editStructure != null){
            try {
                PageCollection editBookObj = editStructure.getBook();
                if( editBookObj == null ){
                    return null;
                }
                ArrayList<PageTag> pagetTagsList = editBookObj.getPageTags();
                PageTag page        = pagetTagsList.get(0);

                ArrayList<SvgElement> drawElement = page.getDrawTags();
                for (SvgElement draw : drawElement) {

                    ImageElement2 image = null;
                    if (draw instanceof ImageElement2) {
                        image = (ImageElement2) draw;
                    } else if (draw instanceof ImageFrame) {
                        ImageFrame imageFrame = (ImageFrame) draw;
                        if (imageFrame != null) {
                            image = imageFrame.getImage();
                        }
                    }
                    boolean find = false;
                    if (image != null) {
                        if( backFindKind == 0 ){
                            find = image.isBackground();
                        }
                        else if( backFindKind == 1 ){
                            find = image.isSkinTypeBackground();
                        }
                        else if( backFindKind == 2 ){
                            find = image.isBackground() || image.isSkinTypeBackground();
                        }
                    }

                    if (find == true) {
                        result = image;
                    }
                }

            } catch( NullPointerException | IndexOutOfBoundsException e ){
                e.printStackTrace();
            }
        }
        return result;
    }
    /**
     * 이미지 목록을 가져온다.
     * @param matchImagePositionTag true면 프레임 아이디별로 첫 이미지만, false면 사진 이미지만 가져온다
     * @return
     */
    public ArrayList<ImageElement2> getImageList( boolean matchImagePositionTag ){


        // Works like getBackupImageList on the live draw list, without the user-custom filter.
        // With matching on, frame IDs A, A, B give the 1st and 3rd images. With matching off, only
        // isPicture images are returned.
        ArrayList<ImageElement2> tempImageVec = new ArrayList<>();
        ArrayList<SvgElement> backupResult = getDrawTags();
        if(backupResult != null){

            String oldId = "";
            for(SvgElement item:backupResult){

                if( item == null )
                    continue;

                if( (item  instanceof ImageFrame) == false )
                    continue;

                ImageFrame eventTag = (ImageFrame)item;
                ImageElement2 image   = eventTag.getImage();
                if( image != null ){
                    if( matchImagePositionTag == true ){
                        String compTagId = eventTag.getId();
                        if( compTagId != null ){
                            if( oldId.equals( compTagId) != true ){
                                tempImageVec.add(image);
                                oldId = compTagId;
                            }
                        }
                    }
                    else{
                        boolean isPicture = image.isPicture();
                        if( isPicture == true ){
                            tempImageVec.add(image);
                        }
                    }
                }
            }
        }

        return tempImageVec;
    }

}
