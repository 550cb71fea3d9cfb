/*
 * Holds the smart book choices for one grouping run; being Serializable, it can be passed in an
 * Intent extra or a Bundle. The ids stay null and the counts stay 0 until set.
 */
package story.grouping;

import java.io.Serializable;

/**
 * The smart book choices: cover skin, page skinset, photos per page and page count.
 */
public class SmartGroupingOption implements Serializable {
    private String coverId;
    private String skinsetId;
    private int selFrameCount;
    private int selPageCount;

    public String getCoverId() {
        return coverId;
    }

    public void setCoverId(String coverId) {
        this.coverId = coverId;
    }

    public String getSkinsetId() {
        return skinsetId;
    }

    public void setSkinsetId(String skinsetId) {
        this.skinsetId = skinsetId;
    }

    public int getSelFrameCount() {
        return selFrameCount;
    }

    public void setSelFrameCount(int selFrameCount) {
        this.selFrameCount = selFrameCount;
    }

    public int getSelPageCount() {
        return selPageCount;
    }

    public void setSelPageCount(int selPageCount) {
        this.selPageCount = selPageCount;
    }
}
