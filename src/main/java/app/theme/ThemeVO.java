/*
 * Turns a config Template into a theme that holds its id, name and a list of SkinVOs. Each SkinVO
 * shares the template id and one local path. fromBy always sets the minimum page size to zero, and
 * setMinPageSize is the only way to change any field later.
 */
package app.theme;

import app.print.UrlUtils;

import java.util.ArrayList;

import app.config.Skin;
import app.config.Template;

public class ThemeVO {
    private final String id;
    private int minPageSize;
    /**
     * getSkinVOs returns this same list object, so changes a caller makes to it show up in this
     * theme.
     */
    private final ArrayList skinVOs;
    private final String themeName;

    public ThemeVO(String id, int minPageSize, String themeName, ArrayList<SkinVO> skinVOs) {
        this.id = id;
        this.minPageSize = minPageSize;
        this.themeName = themeName;
        this.skinVOs = skinVOs;
    }

    public static ThemeVO fromBy(Template template, String localPath) {
        SkinVO skinVO;
        // A missing template or template id gives null instead of a theme, so callers must check
        // the result.
        if (template == null || template.getId() == null) {
            return null;
        }
        ArrayList skinList = new ArrayList();
        // A null skin list gives an empty theme list, and null skins or skins without an id are
        // skipped.
        if (template.getSkins() != null) {
            for (Skin skin : template.getSkins()) {
                if (!(skin == null || skin.getId() == null)) {
                    String skinId = skin.getId();
                    String id = template.getId();
                    String sample = skin.getSample();
                    String sampleForFileName = skin.getSample();
                    // With a sample, its URL goes through UrlUtils.getFileName to get the file
                    // name. Without one, imgUrl stays null and fileName is empty.
                    if (skin.getSample() != null) {
                        skinVO = new SkinVO(skinId, id, localPath, sample, UrlUtils.getFileName(sampleForFileName), skin.getFrameCount());
                    } else {
                        skinVO = new SkinVO(skinId, id, localPath, sample, "", skin.getFrameCount());
                    }
                    skinList.add(skinVO);
                }
            }
        }
        return new ThemeVO(template.getId(), 0, template.getName(), skinList);
    }

    public String getId() {
        return this.id;
    }

    public int getMinPageSize() {
        return this.minPageSize;
    }

    public ArrayList<SkinVO> getSkinVOs() {
        return this.skinVOs;
    }

    public String getThemeName() {
        return this.themeName;
    }

    public void setMinPageSize(int minPageSize) {
        this.minPageSize = minPageSize;
    }
}
