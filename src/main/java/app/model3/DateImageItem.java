/*
 * Extends the image item with a selection flag, a date held as separate year, month and day
 * strings, and a cached low-quality result. getDate joins the three parts. supportImage filters
 * sources by file extension and adds HEIC only when the global config enables it.
 */
package app.model3;

import com.zentalin.ilark.common.editor.GlobalConfig;

public class DateImageItem extends ImageItem2 {

    private boolean selected = false;
    /**
     * The date parts keep these defaults until their setters run, so an untouched item reports the
     * date "00000000"; no setter checks length or digits.
     */
    private String year="0000";
    private String mm="00";
    private String dd="00";
    private int dateSeq;
    private boolean dateColumn;
    private boolean checkedQualityLow=false;
    private boolean lowQualityCache=false;


    public DateImageItem(boolean type, String imgSrcPath) {
        super(imgSrcPath);
        this.dateSeq=0;
        this.dateColumn = type;
    }


    public String getDate(){
        return year+mm+dd;
    }

    public String getDd() {return dd;};
    public String getMm() {return mm;};
     public String getYear() {return year;};

    public boolean isCheckedQualityLow() {
        return checkedQualityLow;
    }
    public boolean isDateColumn() {
        return dateColumn;
    }

    public boolean isLowQualityCache() {
        return lowQualityCache;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setDd(String dd) {
        this.dd = dd;
    }

    public void setIsDateColumn(boolean isDateColumn) {
        this.dateColumn = isDateColumn;
    }
    public void setIsSelected(boolean selected) {
        this.selected = selected;
    }

    public void setLowQualityCache(boolean lowQualityCache) {
        this.lowQualityCache = lowQualityCache;
        // Marks the quality check as done, so isCheckedQualityLow can tell a stored false apart
        // from a check that never ran.
        checkedQualityLow=true;
    }

    public void setMm(String mm) {
        this.mm = mm;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public boolean supportImage() {
        String srcPath=getImageSrcPath();
        String path;
        if (srcPath==null){
            return false;
        }
        // Lower-casing lets "PHOTO.JPG" match; each test looks only at the ending of the path,
        // with no dot required.
        path = srcPath.toLowerCase();
        if (GlobalConfig.isSupportHEIC())
        return path.endsWith("jpg") || path.endsWith("jpeg")
                || path.endsWith("png") || path.endsWith("webp")|| path.endsWith("heic");
        return path.endsWith("jpg") || path.endsWith("jpeg")
                || path.endsWith("png") || path.endsWith("webp");
    }

}
