/*
 * Lists the editor codes the app accepts and checks whether a given code is one of them. The eight
 * codes are numeric strings gathered into EDITOR_TYPES, which isSupport scans.
 */
package app.belrarel;

public class EditorTypes {

    // 편집기 코드
    public static final String BOOK_EDITOR = "3050";
    public static final String VAR_BOOK_EDITOR_1 = "3051";
    public static final String PRINTS_EDITOR = "3010";
    public static final String ADVANCED_PRINTS_EDITOR = "3011";
    public static final String MULTI_FANCY_EDITOR = "3041";

    public static final String ID_PHOTO_EDITOR = "3030";

    public static final String CALENDAR_EDITOR = "3060";

    public static final String SMART_PHOTOBOOK_EDITOR = "3054";

    /**
     * isSupport reads only this array, so a new code counts as supported only once it is listed
     * here as well as declared above.
     */
    public static final String EDITOR_TYPES[] = {
            BOOK_EDITOR,
            VAR_BOOK_EDITOR_1,
            PRINTS_EDITOR,
            ADVANCED_PRINTS_EDITOR,
            MULTI_FANCY_EDITOR,
            ID_PHOTO_EDITOR,
            CALENDAR_EDITOR,
            SMART_PHOTOBOOK_EDITOR
    };


    /**
     * 현재 지원하는 에디터인지 여부
     *
     * @param editorCode 에디터코드
     * @return 지원여부
     */
    public static boolean isSupport(String editorCode) {
        if (editorCode != null) {
            for (String support : EDITOR_TYPES) {
                // Case is ignored but nothing is trimmed, so " 3050" with a leading space returns
                // false.
                if (editorCode.equalsIgnoreCase(support)) {
                    return true;
                }
            }
        }
        return false;
    }


}
