/*
 * Editor in timeline mode whose image limits are the story's photo maximum or minimum plus the
 * cover, prolog and epilog frame counts; any exception while computing either limit gives 0.
 */
package app.book;

import android.content.Context;

import app.config.AppConfig;
import app.config.BookDocument;
import app.config.SkinManifest;

public class TimeLineStoryEditor extends BookEditor {
    public TimeLineStoryEditor(Context c, String editorNum, boolean newWork, AppConfig cfg, SkinManifest themeXMLObj, BookDocument editStructure) {
        super(c, editorNum, newWork, cfg, themeXMLObj, editStructure);
        this.timeLineMode = true;
    }

    @Override
    public int maxImageSelectCount() {
        try {
            // E.g. 20 photos + 1 cover + 2 prolog + 2 epilog frames = 25.
            return (mTimeLineStory.getMaxPhotos() + coverFrameCount() + prologFrameCount()) + epilogFrameCount();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int minImageSelectCount() {
        try {
            return (mTimeLineStory.getMinPhotos() + coverFrameCount() + prologFrameCount()) + epilogFrameCount();
        } catch (Exception e) {
            return 0;
        }
    }
}
