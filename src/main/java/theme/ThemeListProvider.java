/*
 * Builds an ApiResponse that lists the book editor's themes as ThemeVO objects. Each one gets a
 * minimum page size computed from its skins' frame counts plus the editor's cover, prolog and
 * epilog frame counts. A null theme list gives result code -1 and a message. Null themes, and
 * themes that ThemeVO.fromBy cannot convert, are skipped.
 */
package theme;

import app.book.BookEditor;
import app.config.Template;
import app.model3.ApiResponse;
import app.belrarel.PageSectionType;
import app.theme.SkinVO;
import app.theme.ThemeVO;

import java.util.ArrayList;

public class ThemeListProvider {
    private final BookEditor themeSource;
    private final String key;

    public ThemeListProvider(BookEditor themeSource, String key) {
        this.themeSource = themeSource;
        this.key = key;
    }
    private static void addFrameCount(ArrayList frameCounts, SkinVO skinVO) {
        frameCounts.add(skinVO.getFrameCount());
    }

    public ApiResponse getThemeList() {
        ApiResponse ret = new ApiResponse();
        ArrayList<Template> themes = themeSource.getAllTheme();
        if(themes == null){
            ret.setResultCode(-1);
            ret.setMsg("Theme data is null");
            return ret;
        }

        ArrayList<ThemeVO> themeVOList = new ArrayList<>();

        for (Template theme : themes) {
            // Frame count of each skin, in skin order.
            ArrayList frameCounts = new ArrayList<>();
            if (theme == null) {
                continue;
            }

            ThemeVO themeVO =ThemeVO.fromBy(theme, key);
            if (themeVO == null) {
                continue;
            }

            themeVOList.add(themeVO);

            if (themeVO.getSkinVOs() != null && !themeVO.getSkinVOs().isEmpty()) {
                themeVO.getSkinVOs().forEach(it -> addFrameCount(frameCounts, it));
            }


            // Sum the skins' frame counts over the minimum page count, cycling through the skins
            int minPageSize = themeSource.getMinPageSize();
            int sum = 0;
            if (!frameCounts.isEmpty()) {
                sum = 0;
                int listIdx = 0;
                // With frame counts 2 and 3 and minPageSize 5, this adds 2+3+2+3+2 = 12; with no
                // skins, the sum stays 0.
                for (int i = 0; i < minPageSize; i++) {
                    sum += (int) frameCounts.get(listIdx);
                    listIdx++;
                    if (frameCounts.size() <= listIdx) {
                        listIdx = 0;
                    }
                }
            }

            // The section frame counts come from themeSource, so every theme gets the same
            // addition.
            sum += themeSource.getFrameCount(PageSectionType.COVER)
                    + themeSource.getFrameCount(PageSectionType.PROLOG)
                    + themeSource.getFrameCount(PageSectionType.EPILOG);

            themeVO.setMinPageSize(sum);
        }

        ret.setData(themeVOList);
        return ret;
    }
}
