/*
 * Holds the app-wide static state for picking photos for a book: the scanned directories and
 * files, the ordered list of selections, and running counts of selected and remaining photos.
 * Lookup helpers walk albumDirs and albumFiles linearly by id, path or thumbnail id and return
 * null or -1 when nothing matches. Selecting an AlbumFile claims the first free slot in the shared
 * GlobalConst.ALBUM_PAGE_NUMBERS array and deselecting frees it, so selects and deselects must be
 * paired to keep the slots and counters in step. BookPageImageInfo carries one image's identity,
 * crop state and placement rectangle, filled from a selection entry, an AlbumImageItem or a
 * template position.
 */
package com.cyrinix.lguplusprint.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;

import com.cyrinix.lguplusprint.GlobalConst;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.album.item.AlbumImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Vector;

public class AlbumContents {
    public static final int FIELD_COVER = 0;
    public static final int FIELD_FIRST_FRONT = 1;
    public static final int FIELD_FIRST_BACK = 2;
    public static final int FIELD_LAST_FRONT = 3;
    public static final int FIELD_LAST_BACK = 4;
    public static final int FIELD_FIRST_BACK01 = 5;
    public static final int FIELD_HOLE_LEFT = 6;
    public static final int FIELD_HOLE_TOP = 7;
    public static final int FIELD_HOLE_WIDTH = 8;
    public static final int FIELD_HOLE_HEIGHT = 9;
    public static final int FIELD_PROLOGUE = 10;
    public static final int FIELD_EPILOGUE = 11;
    public static final int FIELD_NAME = 12;
    public static final int FIELD_CODE = 13;

    /**
     * Running totals that setSelectedOn and setSelectedOff move in opposite directions; starting
     * from 81 remaining, three selections leave 3 selected and 78 remaining.
     */
    public static int m_nSelectedPhotoCnt = 0;
    public static int m_nRemainPhotoCnt = 81;
    public static int m_nSelType = 0;

    public static int m_nMaxImageCount_bunhal = 0;
    public static int m_nMinPages_bunhal = 0;
    public static int m_nMinImageCount_bunhal = 0;
    public static int m_nAddPages_bunhal = 0;


    //for bun hal
    public static ArrayList<BookPageImageInfo> arrBunHalFiles = new ArrayList<>();

    /**
     * albumDirs is searched by id or path, and albumFiles by thumbnail id, path or directory id;
     * selectedFiles is kept sorted by page index through addNewSelect.
     */
    public static Vector<AlbumDir> albumDirs = new Vector<> ();
    public static Vector<AlbumFile> albumFiles = new Vector<> ();
    public static ArrayList<AlbumUnionSelectInfo> selectedFiles = new ArrayList<>();

    /**
     * One chosen image, either local (thumbnail id and path) or external (id and URLs), tagged
     * with the page index that orders it within selectedFiles.
     */
    public static class AlbumUnionSelectInfo{
        public long m_lLocalThumbId;
        public String m_strExternalId = null;
        public int m_nPageIndex = -1;
        public String m_strLocalPath = "";
        public String m_strExtThumbUrl = "";
        public String m_strDownloadUrl = "";
        public boolean isDownload = false;

        public void setLocalFile(long thumbid, int pageIndex,String localpath){
            m_lLocalThumbId = thumbid;
            m_nPageIndex = pageIndex;
            m_strLocalPath = localpath;
        }

        /**
         * A null URL is ignored, so the field keeps its empty-string default instead of becoming
         * null; setDownloadUrl follows the same rule.
         */
        public void setExtThumbUrl(String url){
            if( url != null){
                m_strExtThumbUrl = url;
            }
        }
        public void setDownloadUrl(String url){
            if( url != null){
                m_strDownloadUrl = url;
            }
        }
    }


    public static class AlbumKakaoSelectInfo{
        String m_strId;
        int m_nPageIndex = -1;
        public AlbumKakaoSelectInfo(String id, int pageIndex){
            m_strId = id;
            m_nPageIndex = pageIndex;
        }
    }

    public static class AlbumKakaoStorySelectInfo{
        String m_strId;
        int m_nPageIndex = -1;
        public AlbumKakaoStorySelectInfo(String id, int pageIndex){
            m_strId = id;
            m_nPageIndex = pageIndex;
        }
    }


    /**
     * m_nFileCnt goes up each time getAlbumDirId matches this directory and down for each file
     * removeSelectedFiles deletes from it.
     */
    public static class AlbumDir{
        public int m_nId = -1;
        public String m_strName;
        public String m_strFullPath;
        public String m_strMainFullPath;
        public int m_nFileCnt = 0;
        public int m_nSelFileCnt = 0;
        public long m_lMainThumbnailId;
    }

    public static class Album{
        public int m_nAlbumNo;
        public int m_nAlbumCoverIdx;
        public Vector <String > m_vtalbumFiles = new Vector<> ();
        public String m_strName;
        public int m_nPhotoCnt = 0;
        public boolean m_bMainAlbum = false;
        public boolean m_bHasBorder = true;
    }

    public static class AlbumFile{
        public long m_lThumbnailId;
        public String m_strName;
        public String m_strFullPath;
        public String m_strFolderName;
        public long m_lSize;
        /**
         * Stays -1 until assigned; getFileCntInDir and removeSelectedFiles compare it against
         * AlbumDir.m_nId.
         */
        public int m_nDirId = -1;
        public String m_strFomartedSize;

        public String m_strOrderNo = ""; //order no
        public String m_strUploadUrl = "";

        //가상페이지 사진이 선택된 상태이면 true, 아니면 false
        public boolean m_bSelected = false;
        // 가상페이지 사진이 선택된 상태(m_bSelected= true)이면 사진이 위치한 페이지 번호,아니면 -1
        public int m_nPageIndex = -1;

        // 선택사진 리스트뷰에서 체크박스와 올리기 프로그레스바의 참조를 위해
        // UI에서 보여주는것은 아니기때문에 이 변수들을 사용하고 나서 null로 초기화 시켜줘야함
        public CheckBox m_checkbox = null;
        public View m_viewUpProgress = null;

        //사진 업로드 상태
        public static final int UPLOAD_CANCEL = -3;
        public static final int UPLOAD_FAIL = -2;
        public static final int UPLOAD_ERROR = -1;
        public static final int UPLOAD_FINISH = 2;
        public static final int UPLOAD_START = 1;
        public static final int UPLOAD_READY = 0;
        public int m_nUploadStatus = UPLOAD_READY;//사진 업로드 상태, 0:준비, 1:시작, 2:완료
        public int m_nUpPercent;//사진 업로드 진행율
        public long m_lUpSize;//사진 진행 파일사이즈

        /**
         * Re-applies the values the field initializers already give; the upload status 0 set here
         * is UPLOAD_READY.
         */
        public AlbumFile(){
            m_bSelected = false;
            m_nPageIndex = -1;
            m_checkbox = null;
            m_viewUpProgress = null;

            m_nUploadStatus = 0;
            m_nUpPercent = 0;
            m_lUpSize = 0;
            m_strOrderNo = "";
            m_strUploadUrl ="";
        }


        // 전체 경로에서 파일명과 폴더명을 분리해 저장
        public boolean setImagePathInfo(String fullpathName){
            try{
                m_strFullPath = fullpathName;
                // For "/sdcard/DCIM/a.jpg" the split gives "", "sdcard", "DCIM", "a.jpg", so the
                // name becomes a.jpg and the folder DCIM.
                String arrayPath[] = fullpathName.split("\\/");
                // A bare "a.jpg" gives one element and returns false, but m_strFullPath has
                // already been assigned; a trailing slash also fails because split drops trailing
                // empty strings.
                if(arrayPath.length < 2) return false;

                m_strName = arrayPath[arrayPath.length-1];
                m_strFolderName = arrayPath[arrayPath.length-2];
            }catch (Exception e){
                return false;
            }
            return true;
        }

        public void setUploadSize(long size){
            m_lUpSize = size;
            // Uploading 512 of 2048 bytes gives 25; when m_lSize is 0 the double division yields
            // infinity or NaN, which the int cast turns into Integer.MAX_VALUE or 0.
            m_nUpPercent = (int ) ( ((double) size/ (double ) m_lSize)* 100);
        }

        public void resetViewMember(){
            m_checkbox = null;
            m_viewUpProgress = null;
        }
        public boolean isSelected(){
            return m_bSelected;
        }

        public boolean setPageNoAuto(){
            int i=0;
            // Claims the lowest free slot among the first 301: with slots 0 and 1 taken and 2
            // free, m_nPageIndex becomes 2 and slot 2 is marked taken; returns false when all 301
            // are taken.
            for(i=0;i< 301;i++){
                if(! GlobalConst.ALBUM_PAGE_NUMBERS[i] ){
                    m_nPageIndex = i;
                    GlobalConst.ALBUM_PAGE_NUMBERS[i] = true;
                    return true;
                }
            }
            return false;
        }

        public boolean setSelectedOn(){
            m_bSelected = true;
            // The counters change before the slot search, whatever setPageNoAuto returns.
            AlbumContents.m_nSelectedPhotoCnt++;
            AlbumContents.m_nRemainPhotoCnt--;
            return setPageNoAuto();
        }
        public boolean setSelectedOff(){
            // A file with no claimed page slot is left untouched and false is returned, so
            // counters are not moved twice.
            if(m_nPageIndex < 0) return false;
            m_bSelected = false;
            GlobalConst.ALBUM_PAGE_NUMBERS[m_nPageIndex] = false;
            m_nPageIndex = -1;
            AlbumContents.m_nSelectedPhotoCnt--;
            AlbumContents.m_nRemainPhotoCnt++;
            return true;
        }

    }
    /**
     * Besides returning the matching directory's id (or -1), each call that matches bumps that
     * directory's m_nFileCnt, so it doubles as a counter while files are registered.
     */
    public static int getAlbumDirId(String strFilePath){
        int nCount = albumDirs.size();
        int nDirId = -1;
        for(int i=0;i<nCount;i++){
            AlbumDir A = albumDirs.elementAt(i);
            if(A.m_strFullPath.equals(strFilePath)){
                nDirId = A.m_nId;
                A.m_nFileCnt++;
                break;
            }
        }
        return nDirId;
    }
    public static AlbumDir getAlbumDirById(int nId){
        int nCount = albumDirs.size();
        for(int i=0;i<nCount;i++){
            AlbumDir A = albumDirs.elementAt(i);
            if(A.m_nId == nId ){
                return A;
            }
        }
        return null;
    }
    /**
     * Recounts from albumFiles on every call, independent of the stored AlbumDir.m_nFileCnt.
     */
    public static int getFileCntInDir(int nId){
        int nCount = albumFiles.size();
        int nRet = 0;
        for(int i=0;i<nCount;i++){
            AlbumFile A = albumFiles.elementAt(i);
            if( A.m_nDirId == nId){
                nRet++;
            }
        }
        return nRet;
    }
    public static void resetViewMember(){
        int nCount = albumFiles.size();
        for(int i=0;i<nCount;i++){
            AlbumFile A = albumFiles.elementAt(i);

            A.resetViewMember();
        }
    }


    /**
     * Returns the first file with that thumbnail id, or null.
     */
    public static AlbumFile getAlbumFileByThumbId(long tid){
        int nCount = albumFiles.size();
        for(int i=0;i<nCount;i++){
            AlbumFile A = albumFiles.elementAt(i);
            if( A.m_lThumbnailId == tid ){
                return A;
            }
        }
        return null;
    }


    public static AlbumFile getAlbumFileByPath(String path){
        int nCount = albumFiles.size();
        for(int i=0;i<nCount;i++){
            AlbumFile A = albumFiles.elementAt(i);
            if( A.m_strFullPath.equals(path) ){
                return A;
            }
        }
        return null;
    }

    /**
     * For the given directory, deletes every selected file from disk, deselects it, drops it from
     * albumFiles and lowers the directory's count, then asks for a media rescan. The context must
     * be an Activity, since it is cast to one for the broadcast.
     */
    public static boolean removeSelectedFiles(Context context, int nDirId){
        try{
            AlbumDir albumDir = getAlbumDirById(nDirId);

            AlbumFile A;
            // The ListIterator's own remove lets entries be dropped while walking the Vector
            // without a ConcurrentModificationException.
            for (ListIterator<AlbumFile> iter = albumFiles.listIterator(); iter.hasNext(); ) {
                A = iter.next();
                if (A != null) {
                    if (A.isSelected() && A.m_nDirId == nDirId) {
                        File file = new File(A.m_strFullPath);
                        if (file.exists()) {
                            file.delete();
                        }
                        // Deselecting before removal releases the file's page slot and restores
                        // the counters; once removed from the list the slot could no longer be
                        // reached.
                        A.setSelectedOff();
                        iter.remove();
                        albumDir.m_nFileCnt--;
                    }
                }
            }
            // 미디어 스캔을 다시 하도록 알림
            Intent broadcastIntent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory()));
            try {
                ((Activity) context).sendBroadcast(broadcastIntent);
            } catch (SecurityException e) {
                // This broadcast is not permitted on newer platforms; the files are already deleted.
            }
        }catch (Exception e){
            return false;
        }
        return true;
    }

    // 페이지 번호 순서를 유지하며 선택 정보를 추가
    public static void addNewSelect(AlbumUnionSelectInfo info){
        // Inserts before the first entry with a larger page index: with indexes 1, 3, 5, adding 4
        // lands at position 2; adding another 3 goes after the existing 3, so equal indexes keep
        // arrival order.
        boolean bInserted = false;
        for(int i=0;i<selectedFiles.size();i++){
            if( selectedFiles.get(i).m_nPageIndex > info.m_nPageIndex ){
                selectedFiles.add(i, info);
                bInserted = true;
                break;
            }
        }
        if( !bInserted ){
            selectedFiles.add(info);
        }
    }

    /**
     * Placement and identity of one image on a book page: ids and paths copied from a selection,
     * crop state, template number, page and position types, and the x, y, w, h rectangle.
     */
    public static class BookPageImageInfo{
        public String m_strExternalId = "";
        //선택된 이미지 unique 번호
        public int m_nPageIndex = -1;

        public long m_lLocalThumbId;
        public String m_strLocalPath = "";
        public String m_strFullPath = "";
        public String m_strFolderId = "";

        public String m_strExtThumbUrl = "";
        public boolean isCropped = false;
        public String m_strCropPath = "";    //Crop path

        public int templateNum = 0;

        public int pageType;    // 이미지의 page의 속성
        public int pageNum;    // 이미지가 해당되는 페이지번호
        /**
         * Only reachable through setNumInPage, getNumInPage and setInfoFromBookImageInfo, which
         * fills it from imageItem.imageNum.
         */
        private int numInPage;        // 페이지에서 몇번째 이미지인지
        public int imageUniqueNum;    // 이미지의 고유번호

        public int x;
        public int y;
        public int w;
        public int h;
        public boolean haveImage = false;

        /**
         * One-way flag: setImageChange sets it and nothing in this class clears it.
         */
        private boolean isImageChange = false;
        //구분 page의 위치
        public int posType ;

        //썸네일의 위치
        public int m_nPos = 0;

        public BookPageImageInfo(){
        }
        public boolean isImageChange(){ return isImageChange; }
        public void setImageChange(){ isImageChange = true; }
        /**
         * Copies identity and paths from the selection and marks the slot as holding an image; the
         * download URL and isDownload are not carried over.
         */
        public void setUnionSelectInfo(AlbumUnionSelectInfo info){
            m_lLocalThumbId = info.m_lLocalThumbId;
            m_strExternalId = info.m_strExternalId;

            m_strExtThumbUrl = info.m_strExtThumbUrl;
            m_nPageIndex = info.m_nPageIndex;
            m_strLocalPath = info.m_strLocalPath;
            haveImage = true;
        }

        /**
         * Takes haveImage from the item as is rather than forcing it true, and leaves the crop
         * state, template number and external thumbnail URL unchanged.
         */
        public void setInfoFromBookImageInfo(AlbumImageItem imageItem){
            m_lLocalThumbId = imageItem.m_lLocalThumbId;
            m_strExternalId = imageItem.m_strExternalId;

            m_nPageIndex = imageItem.m_nPageIndex;
            m_strLocalPath = imageItem.m_strLocalPath;

            pageType = imageItem.pageType;
            pageNum = imageItem.pageNum;
            numInPage = imageItem.imageNum;

            posType = imageItem.posType;

            haveImage = imageItem.haveImage;

            x = imageItem.getX();
            y = imageItem.getY();
            w = imageItem.getW();
            h = imageItem.getH();
        }

        /**
         * Unlike the setters, which refuse null, this sets the id and local path to null; crop
         * state and the position rectangle stay as they were.
         */
        public void deleteImage(){
            m_lLocalThumbId = 0;
            m_strExternalId = null;
            m_nPageIndex = -1;
            m_strLocalPath = null;
            haveImage = false;
        }

        public void setLocalPath(String path){
            if( path != null){
                m_strLocalPath = path;
            }
        }
        public void setFullPath(String path){
            if( path != null){
                m_strFullPath = path;
            }
        }


        public void setPageType(int nPageType){ pageType =   nPageType;}
        public void setPageNum(int nPageNum){ pageNum =   nPageNum;}
        public void setImageUniqueNum(int nImageUniqueNum){      imageUniqueNum = nImageUniqueNum;}
        public void setNumInPage(int nNumInPage){numInPage = nNumInPage;}
        public void setPosType(int nPosType){ posType =  nPosType;    }
        public void setHaveImage(boolean haveImage1){ haveImage =  haveImage1;}
        /**
         * A null path leaves the current crop state as it was; setCropCancel is the way to clear
         * it.
         */
        public void setCropPath(String cropPath){
            if( cropPath != null){
                m_strCropPath = cropPath;
                isCropped = true;
            }
        }
        public void setCropCancel(){
            m_strCropPath = "";
            isCropped = false;
        }
        public void setTemplateNum(int nTemplateNum){
            templateNum = nTemplateNum;
        }
        public int getTemplateNum(){ return templateNum; }

        public int getPageType(){ return pageType; }
        public int getPageNum(){ return pageNum; }
        public int getNumInPage(){ return numInPage; }
        public int getImageUniqueNum(){ return imageUniqueNum; }
        public int getPosType(){ return posType; }

        public boolean haveImage(){ return haveImage; }

        /**
         * Only the rectangle is replaced; page, type and image fields are left as they are.
         */
        public void setPosInfo(GlobalStat.TemplatePagePosInfo posInfo){
            x = posInfo.getX();
            y = posInfo.getY();
            w = posInfo.getW();
            h = posInfo.getH();
        }

        public int getX(){ return x; }
        public int getY(){ return y; }
        public int getW(){ return w; }
        public int getH(){ return h; }
    }
}
