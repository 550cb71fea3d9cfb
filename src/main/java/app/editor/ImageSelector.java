/*
 * Keeps the user's chosen image files in a map keyed by path and, in step with it, a list kept in
 * pick order, and splits that ordered list into story pages through the editor's timeline grouper.
 * Every add path ends in add(String, boolean, String), which needs the file to exist and otherwise
 * shows a failure dialog; remove drops the entry from both collections so they stay in step. Each
 * image has a multiple-selection count that can be raised, lowered, zeroed, and saved then
 * restored by calling backupImgSelectCount before rollbackImgSelectCount. grouppingImageList keeps
 * cover, prolog and epilog images out of grouping and stores the page groups for the getters to
 * return.
 */
package app.editor;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import app.book.BookEditor;
import app.dialog.AlertDialogs;
import app.model3.ApiResponse;
import app.model3.PrintSource;
import app.model3.SelectedImage;
import app.belrarel.ResourceStorage;
import story.grouping.PhotoGrouper;
import story.grouping.SmartGroupingOption;
import story.grouping.StoryPlan;
import story.grouping.TimelineItem;

public class ImageSelector {

    private Context context;
    /**
     * Selected images keyed by the path given to add; its iteration order is not the pick order,
     * so orderedList is the one to use for sequence.
     */
    private HashMap selectList = new HashMap();
    /**
     * Snapshot of each path's multiple-selection count, filled by backupImgSelectCount and read by
     * rollbackImgSelectCount.
     */
    private HashMap multipleBackup = new HashMap();
    /**
     * Selected images in the order first added; adding the same path again keeps its original
     * slot.
     */
    private ArrayList orderedList = new ArrayList();
    private ArrayList<SelectedImage> notGroupedList;    // 스마트 그룹핑에 포함되지 않은 사진들
    private Hashtable smartGroups;                      // 스마트 그룹핑에 포함된 그룹
    private ResourceStorage pathConfig;
    /**
     * Only stored and returned here; no method of this class checks the selection against it.
     */
    private int maxCount = 0;
    /**
     * Number of page groups from the last successful grouping run; zero until then.
     */
    private int smartPageSize;

    public ImageSelector(Context context) {
        this.context = context;
        this.pathConfig = ResourceStorage.getInstance(context);
    }

    /**
     * Shared by the add paths so that each rejected file, null or missing, is reported with the
     * same dialog, whose button does nothing.
     */
    private void showAddFailure() {
        AlertDialogs.resultDialog(context, "파일 추가 실패", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }

        }).show();
    }

    /**
     * Null or nonexistent files are rejected here before the path-based add; the EXIF orientation
     * is passed as null.
     */
    public boolean add(File file, boolean lowQuality ) {
        if( file != null && file.exists() ) {
            return add(file.getAbsolutePath(), lowQuality, null);
        }
        showAddFailure();
        return false;
    }



    /**
     * Raises the count by one for a path already selected, e.g. 2 becomes 3, and otherwise selects
     * it as a new image through add; a null name only shows the failure dialog.
     */
    public boolean addMultiple(String filename, boolean lowQuality) {

        if( filename != null ) {
            if ( selectList.containsKey(filename)) {
                SelectedImage itr = (SelectedImage) selectList.get(filename);
                // A key mapped to null is handled as not selected and gets a fresh entry.
                if( itr == null ) {
                    return add(filename, lowQuality, null );
                }
                itr.setMultipleSelectionCount(itr.getMultipleSelectionCount() + 1);
                return true;
            }else {
                return add(filename, lowQuality, null );
            }
        }

        showAddFailure();
        return false;
    }

    /**
     * Clears the previous snapshot first, so a rollback restores only counts taken in the latest
     * backup.
     */
    public void backupImgSelectCount() {

        multipleBackup.clear();

        String key = "";
        SelectedImage itr = null;

        if (this.selectList.size() > 0) {
            for (Iterator iterator = this.selectList.keySet().iterator(); iterator.hasNext(); ) {
                key = (String) iterator.next();
                itr = (SelectedImage) selectList.get(key);
                multipleBackup.put(key,itr.getMultipleSelectionCount()); // 카운트 백업.

            }
        }
    }

    //선택한 이미지 리스트 와 순서 를 clear 하는 함수.
    public void clear() {
        // Emptying both keeps them in step; the count backup and the grouping results are left as
        // they were.
        selectList.clear();
        if( orderedList != null )
            orderedList.clear();
    }

    /**
     * Sets every selected image's count to zero but keeps the images selected.
     */
    public void clearAllMultipleCount() {
        String key = "";
        SelectedImage itr = null;

        for (Iterator iterator = selectList.keySet().iterator(); iterator.hasNext();) {
            key = (String) iterator.next();
            itr = (SelectedImage) selectList.get(key);
            itr.setMultipleSelectionCount(0);
        }
    }

    /**
     * Unlike isSelected, which only checks the key, this also needs a non-null entry under it.
     */
    public boolean exist(String key) {
        return (selectList.containsKey(key) && selectList.get(key) != null);
    }

    public int getCount() {
        return selectList.size();
    }

    /**
     * Counts selected images whose entry is non-null and not flagged as SNS; the flag was set at
     * add time from the path.
     */
    public int getLocalImgCount() {
        int cnt = 0;
        String key = "";
        SelectedImage itr = null;

        if( selectList.size() > 0 ) {
            for (Iterator iterator = selectList.keySet().iterator(); iterator.hasNext();) {
                key = (String) iterator.next();
                itr = (SelectedImage) selectList.get(key);
                if( itr != null && itr.isSnsImg() == false )
                    cnt++;
            }
        }

        return cnt;
    }

    public int getMaxCount() {
        return maxCount;
    }

    /**
     * Returns 0 both for paths not selected and for ones whose entry is null.
     */
    public int getMultipleSelectionCount(String srcPath) {
        if( selectList.containsKey(srcPath) ) {
            SelectedImage itr = (SelectedImage) selectList.get(srcPath);
            if( itr != null )
                return itr.getMultipleSelectionCount();
        }

        return 0;
    }

    /**
     * Images kept out of grouping by the last grouppingImageList call; null before the first call.
     */
    public ArrayList<SelectedImage> getNotGropingImage() {
        return notGroupedList;
    }

    /**
     * Returns the live map, so changes made by the caller affect this selector.
     */
    public HashMap<String, SelectedImage> getSelectLists() {
        return selectList;
    }

    /**
     * Page index to the images on that page, from the last successful grouping; null before one.
     */
    public Hashtable<Integer, ArrayList<SelectedImage>> getSmartGroupingImageList() {
        return smartGroups;
    }

    public int getSmartPageSize() {
        return smartPageSize;
    }

    /**
     * Example: 10 images with 1 cover, 2 prolog and 1 epilog frames hold back indices 0, 1, 2 and
     * 9, so images 3 to 8 go to the grouper and the other four become notGroupedList. With fewer
     * images than the frame total nothing is held back and all are grouped. Result code -1 marks
     * null options, an empty grouper result or an out-of-range index.
     */
    public ApiResponse grouppingImageList(BookEditor editor, SmartGroupingOption smartGoodsOption, StoryPlan planInfo) {

        // Used only to fill each TimelineItem's date text from the image's last-modified time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        // Indices into orderedList held back for the cover, prolog and epilog frames.
        ArrayList excluded = new ArrayList();

        ApiResponse returnObj = new ApiResponse();

        int coverFrameCount = editor.coverFrameCount();
        int prologFrameCount = editor.prologFrameCount();
        int epilogFrameCount = editor.epilogFrameCount();

        // 커버, 면지, 뒷표지 를 제외한 이미지 리스트
        // 주) 스마트 그룹핑 할 이미지들이 커버, 전면지, 표지 영역의 갯수보다 적을 경우는 스마트 그룹핑 하지 않을 수 없으므로 예외처리!
        if( orderedList.size() >= (coverFrameCount + prologFrameCount + epilogFrameCount) ) {
            // The first cover-plus-prolog images are held back from the front of the list.
            for( int i = 0; i < (coverFrameCount + prologFrameCount); i++ )
                excluded.add(i);
            if( epilogFrameCount > 0 ) {
                // Start of the tail; e.g. size 10 with 2 epilog frames gives 8, so indices 8 and 9
                // are held back.
                int mLastpage = orderedList.size() - epilogFrameCount;
                int cnt = 0;
                for(int k = mLastpage; k <= (orderedList.size() - 1); k++) {
                    excluded.add(k);
                    if( ++cnt >= epilogFrameCount ) {
                        break;
                    }
                }
            }
        }
        Log.d("ai", "coverFrameCount : " + coverFrameCount + ", prologFrameCount : "+ prologFrameCount
                + ", epilogFrameCount : " + epilogFrameCount);
        ArrayList mGropableList = new ArrayList();
        int index = -1;
        boolean isExclude = true;
        // An image joins the groupable list only when its index matches no held-back index;
        // isExclude being true here means the image is kept for grouping.
        for(SelectedImage selectedImage : (ArrayList<SelectedImage>)orderedList) {
            index++;      // 첫번째 루핑 인덱스 = 0
            isExclude = true;
            for(Integer excludedPage : (ArrayList<Integer>)excluded) {
                if( index == excludedPage )
                    isExclude = false;

            }
            if( isExclude == true )
                mGropableList.add(selectedImage);
        }


        // This runs before the parameter check, so held-back images are listed even when -1 is
        // returned. Each run lists them anew.
        notGroupedList = new ArrayList<SelectedImage>();
        // Held-back images are listed in the order of excluded: front indices first, then the
        // tail.
        for(Integer orderIndex : (ArrayList<Integer>)excluded) {
            notGroupedList.add((SelectedImage) this.orderedList.get(orderIndex));
        }
        if( smartGoodsOption == null || planInfo == null ) {
            returnObj.setResultCode(-1);
            returnObj.setMsg("파라미터 오류 : smartGoodsOption is null");
            return returnObj;
        }
        //사진들을 PhotoGrouper 가 이해 할수있는 정보로 가공합니다.
        Vector<TimelineItem> filelist = new Vector<TimelineItem>();
        int i = 0;
        // extraIdx records each image's position in the groupable list so every item the grouper
        // hands back can be mapped to its image.
        for(SelectedImage itr : (ArrayList<SelectedImage>)mGropableList) {
            TimelineItem item = new TimelineItem();
            // tick and date both come from the file's last-modified time in milliseconds.
            item.tick = itr.getLastModifiedDate();
            item.extraIdx = i;
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(itr.getLastModifiedDate());
            String date = sdf.format(cal.getTime());
            if( date == null )
                date="";
            item.date = date;
            filelist.add(item);
            i++;
        }

        //PhotoGrouper 를 적용해서 장수별 그룹핑을 수행합니다.
        Vector<TimelineItem> pairedlist = new Vector<TimelineItem>();
        Vector<Integer> pagecounts = new Vector<Integer>();

        // The code below reads pairedlist as items in page order and pagecounts as the item count
        // per page; the returned grade appears only in failure messages.
        PhotoGrouper.Grade grade = editor.getmTimeLineStory().run( filelist, 0, pairedlist, pagecounts );

        Hashtable<Integer, ArrayList<SelectedImage>> hash = new Hashtable<Integer, ArrayList<SelectedImage>>();

        int j = 0, u = 0;

        // An empty result in either vector counts as failure and leaves any earlier smartGroups in
        // place.
        if( pagecounts.size() < 1 || pairedlist.size() < 1 ) {
            returnObj.setResultCode(-1);
            returnObj.setMsg("사진 그룹화 작업이 실패하였습니다. status : " + grade.getValue());
            return returnObj;
        }

        try {
            // j is where page u starts in pairedlist. Example: pagecounts [2, 3] gives page 0
            // items 0 and 1 and page 1 items 2 to 4, with j moving 0, 2, 5.
            for( u = 0, j = 0; u < pagecounts.size(); u++) {
                ArrayList<SelectedImage> selectedImageList = new ArrayList<SelectedImage>();
                for(int k = 0; k < pagecounts.get(u); k++) {
                    selectedImageList.add((SelectedImage) mGropableList.get(pairedlist.get(j + k).extraIdx));
                }
                hash.put(u, selectedImageList);
                j += pagecounts.get(u);
            }
            // The fields are replaced only after every page is built, so a failure part way keeps
            // the previous grouping.
            this.smartGroups = hash;
            this.smartPageSize = pagecounts.size();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            returnObj.setResultCode(-1);
            returnObj.setMsg("사진 그룹화 작업이 실패하였습니다. status : " + grade.getValue());
            return returnObj;
        }

        // On success the response is returned without its code or message being set here.
        return returnObj;
    }

    public boolean isSelected(String filename) {
        if( filename == null ) return false;
        return selectList.containsKey(filename);
    }

    /**
     * A path counts as SNS when it contains the SNS root directory from ResourceStorage anywhere
     * in it.
     */
    public boolean isSnsImage(String filename) {
        return filename != null && filename.indexOf(pathConfig.getAbsolute_dir_sns_root()) != -1;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<SelectedImage> orderList() {
        return orderedList;
    }

    /**
     * Removes the image from both collections; orderedList.remove matches the stored entry by
     * equals, and an unknown path changes nothing.
     */
    public void remove(String filename) {
        if( filename != null) {
            if (selectList.containsKey(filename)) {
                SelectedImage itr = (SelectedImage) selectList.get(filename);
                orderedList.remove(itr);
            }
            selectList.remove(filename);
        }

    }

    /**
     * Lowers a count above 1 by one and returns the new count, e.g. 3 returns 2; a count of 1 or
     * less removes the image and returns 0.
     */
    public int removeMultiple(String filename) {
        if( filename != null ) {
            SelectedImage selectedImage = null;
            int currentCount = 0;
            if( selectList.containsKey(filename) ) {
                selectedImage = (SelectedImage)selectList.get(filename);
                // A null entry returns 0 without removing the key.
                if( selectedImage == null )
                    return 0;
                currentCount = selectedImage.getMultipleSelectionCount();
                if( currentCount > 1 ) {
                    selectedImage.setMultipleSelectionCount((--currentCount));
                    return currentCount;
                }
            }
            remove(filename);
        }

        return 0;
    }

    /**
     * Restores counts from the last backup only for paths still selected; paths deselected since
     * are skipped, and ones added since keep their current counts.
     */
    public void rollbackImgSelectCount() {

        if (multipleBackup.size() > 0) {
            int cnt = 0;
            SelectedImage itr = null;
            for (Iterator iterator = multipleBackup.keySet().iterator(); iterator.hasNext();) {
                String key = (String) iterator.next();
                cnt = (Integer)multipleBackup.get(key);  // hash 카운트 백업.
                if( selectList.containsKey(key) ) {
                    itr = (SelectedImage)selectList.get(key);
                    itr.setMultipleSelectionCount(cnt);
                }
            }
        }
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    /**
     * Builds a print source for each selected non-SNS image that has a path; the order follows
     * HashMap iteration, not pick order.
     */
    public ArrayList<PrintSource> toImgObjList() {
        ArrayList<PrintSource> retVal = new ArrayList();

        SelectedImage itr = null;

        for (Iterator iterator = selectList.keySet().iterator(); iterator.hasNext();) {
            String key = (String) iterator.next();
            itr = (SelectedImage)selectList.get(key);
            if( itr != null ) {
                String srcPath = itr.srcPath();
                // The SNS test is redone on the path rather than read from the flag stored at add
                // time.
                if( srcPath != null && isSnsImage(srcPath) == false ) {
                    PrintSource imgobj = new PrintSource();
                    imgobj.setSrc(srcPath);
                    retVal.add(imgobj);
                }
            }
        }

        return retVal;
    }

    /**
     * A new SelectedImage replaces any earlier entry for the same path in selectList and in its
     * place in orderedList.
     */
    public boolean add(String filename, boolean lowQuality, String exifOrientation) {

        if( filename != null ) {
            // The SNS flag is fixed here from the path.
            boolean snsImage = isSnsImage(filename);

            File imgFile = new File(filename);

            if ( imgFile.exists() ) {
                SelectedImage itr = new SelectedImage();
                itr.setId(filename);
                itr.setImgFile(imgFile);
                itr.setLowQulity(lowQuality);
                itr.setSnsImg(snsImage);
                itr.setExifOrientation(exifOrientation);

                // at is -1 for a new path, so the image is appended; otherwise the new entry takes
                // over the old slot and the order is kept.
                int at = orderedList.indexOf(selectList.get(filename));
                if (at < 0) {
                    orderedList.add(itr);
                } else {
                    orderedList.set(at, itr);
                }

                selectList.put(filename, itr);

                return true;
            }
        }

        showAddFailure();
        return false;
    }

    /**
     * Counts selected images directly inside one folder: the key must contain the folder text and
     * the file's parent must equal it exactly, so subfolder images are not counted. A null or
     * empty folder falls back to getLocalImgCount.
     */
    public int getCount(String folder) {
        if( folder == null )
            return getLocalImgCount();
        if( folder.length() < 1 )
            return getLocalImgCount();

        int cnt = 0;
        String srcPath = "";
        SelectedImage itr = null;
        for (Iterator iterator = selectList.keySet().iterator(); iterator.hasNext();) {
            srcPath = (String) iterator.next();
            if( srcPath.indexOf(folder) != -1 ) {
                itr = (SelectedImage) selectList.get(srcPath);
                if( itr != null ) {
                    File imgFile = itr.getImgFile();
                    // The file must still exist on disk to be counted.
                    if( imgFile != null && imgFile.exists() && imgFile.getParent().equals(folder) )
                        cnt++;
                }
            }
        }
        return cnt;
    }

}
