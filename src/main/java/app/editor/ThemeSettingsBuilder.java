/*
 * Builds a SmartGroupingOption with a randomly picked cover id and page skinset id from the page
 * manager, plus the frame count and page count.
 */
package app.editor;

import java.util.ArrayList;
import java.util.Random;

import story.grouping.SmartGroupingOption;

public class ThemeSettingsBuilder {

    /**
     * @param frameCount 0인 경우 default 5로 설정한다.
    * */
    public static SmartGroupingOption build(ThemePageManager pageManager, int frameCount, int pageCount) {
        SmartGroupingOption option = new SmartGroupingOption();
        ArrayList<String> covers = pageManager.getAllCoverIds();
        ArrayList<String> skinsets = pageManager.getAllPageSkinsetIds();

        try {
            // With an empty list nextInt throws, and a null list fails on size(). Either way the
            // exception is caught and the cover is left unset; the skinset below works the same
            // way.
            int index = new Random().nextInt(covers.size());
            option.setCoverId(covers.get(index));
        } catch (Exception e) { }

        try {
            int index = new Random().nextInt(skinsets.size());
            option.setSkinsetId(skinsets.get(index));
        } catch (Exception e) { }

        // A frameCount of 0 becomes 5 and 3 stays 3; any other value, negative ones included,
        // passes through unchanged.
        option.setSelFrameCount(frameCount == 0 ? 5 : frameCount);
        option.setSelPageCount(pageCount);

        return option;
    }
}
