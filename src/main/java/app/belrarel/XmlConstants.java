/*
 * Gathers string constants for XML element tags (TAG__), attribute names (ATTR_NAME__) and
 * attribute values (ATTR_VALUE__), plus a few int type codes and type strings; nothing here runs,
 * other classes read the fields. Every field but the last, SEPARATOR, is a static final
 * compile-time constant, so javac copies its value into each class that reads it, and changing one
 * means recompiling those classes. SEPARATOR is not final, so any code can reassign it. Its "|" is
 * a regex metacharacter, so String.split needs Pattern.quote(SEPARATOR) to split on a literal bar.
 */
package app.belrarel;

public class XmlConstants {
    /**
     * Tag names are all lowercase. XML names are case-sensitive, so under an exact comparison an
     * element written "Config" would not match TAG__CONFIG.
     */
    public static final String TAG__CONFIG = "config";
    public static final String TAG__SITE = "site";
    public static final String TAG__STORAGE = "storage";
    public static final String TAG__USERMEDIA = "usermedia";
    public static final String TAG__RESOURCES = "resources";
    public static final String TAG__EDITOR = "editor";
    public static final String TAG__URL = "url";
    public static final String TAG__USER = "user";
    public static final String TAG__NAME = "name";
    public static final String TAG__PRODUCT = "product";
    public static final String TAG__BINDING = "binding";
    /**
     * TAG__SIZE and ATTR_NAME__SIZE both hold "size", and TAG__PRICE and ATTR_NAME__PRICE both
     * hold "price", so the string alone cannot tell an element from an attribute.
     */
    public static final String TAG__SIZE = "size";
    public static final String TAG__PREVIEW = "preview";
    public static final String TAG__PRINT = "print";
    public static final String TAG__VALIDPIXELS = "validpixels";
    public static final String TAG__PRICE = "price";
    /**
     * The text "page" is shared by this tag, ATTR_NAME__PAGE and ATTR_VALUE__PAGE; each is a
     * separate constant.
     */
    public static final String TAG__PAGE = "page";
    public static final String TAG__OPTION = "option";
    public static final String TAG__OPTIONS = "options";
    public static final String TAG__PROPERTY = "property";
    public static final String TAG__ITEM = "item";
    public static final String TAG__BOOK_STYLE = "bookstyle";
    /**
     * TAG__MACRO and TAG__CALENDAR carry the same text as ATTR_VALUE__MACRO and
     * ATTR_VALUE__CALENDAR.
     */
    public static final String TAG__MACRO = "macro";
    public static final String TAG__CALENDAR = "calendar";
    public static final String TAG__UPLOADLIMIT = "uploadlimit";
    public static final String TAG__SESSIONPARAM = "sessionparam";

    // attribute name
    public static final String ATTR_NAME__VERSION = "version";
    public static final String ATTR_NAME__BASE = "base";
    public static final String ATTR_NAME__XML = "xml";
    public static final String ATTR_NAME__DPI = "dpi";
    public static final String ATTR_NAME__TYPE = "type";
    public static final String ATTR_NAME__FONTNAME = "fontname";
    public static final String ATTR_NAME__FONTSIZE = "fontsize";
    public static final String ATTR_NAME__FONTCOLOR = "fontcolor";
    public static final String ATTR_NAME__WIDTH = "width";
    public static final String ATTR_NAME__HEIGHT = "height";
    public static final String ATTR_NAME__KEY = "key";
    public static final String ATTR_NAME__UNIT = "unit";
    public static final String ATTR_NAME__METHOD = "method";
    public static final String ATTR_NAME__LOCALPATH = "localpath";
    public static final String ATTR_NAME__TEXTCUTTINGLINE = "textcuttingline";
    public static final String ATTR_NAME__ANNIVERSARY = "anniversary";
    public static final String ATTR_NAME__PER = "per";
    public static final String ATTR_NAME__DATE_FONTSIZE = "date_fontsize";
    public static final String ATTR_NAME__DATE_FONT_COLOR = "date_fontcolor";
    public static final String ATTR_NAME__DATE_MARGIN_RIGHT = "date_margin_right";
    public static final String ATTR_NAME__DATE_MARGIN_BOTTOM = "date_margin_bottom";
    public static final String ATTR_NAME__CUTTINGLINE = "cuttingline";
    public static final String ATTR_NAME__PRICE = "price";
    public static final String ATTR_NAME__STARTDATE = "startdate";
    public static final String ATTR_NAME__MAX = "max";
    public static final String ATTR_NAME__MIN = "min";
    public static final String ATTR_NAME__PAGE = "page";
    public static final String ATTR_NAME__RESOLUTION = "resolution";
    /**
     * ATTR_NAME__COVER, ATTR_NAME__EPILOG and ATTR_NAME__PROLOG share their text with the matching
     * ATTR_VALUE__ constants further down.
     */
    public static final String ATTR_NAME__COVER = "cover";
    public static final String ATTR_NAME__INC = "inc";
    public static final String ATTR_NAME__NUM = "num";
    public static final String ATTR_NAME__TEXTCLIPPING = "textclipping";
    public static final String ATTR_NAME__PAGETYPE = "pagetype";
    public static final String ATTR_NAME__SKINID = "skinid";
    public static final String ATTR_NAME__TRIM_DIRECTION = "trim_direction";
    public static final String ATTR_NAME__EPILOG = "epilog";
    public static final String ATTR_NAME__PROLOG = "prolog";
    public static final String ATTR_NAME__COPY = "copy";
    public static final String ATTR_NAME__EXT1 = "ext1";
    public static final String ATTR_NAME__EXT2 = "ext2";
    public static final String ATTR_NAME__EXT3 = "ext3";
    /**
     * The field names spell DIP but the strings they hold are "min_dpi", "max_dpi" and "deny_dpi";
     * the string is what any XML comparison sees.
     */
    public static final String ATTR_NAME__MIN_DIP = "min_dpi";
    public static final String ATTR_NAME__MAX_DIP = "max_dpi";
    public static final String ATTR_NAME__DENY_DIP = "deny_dpi";
    public static final String ATTR_NAME__SC = "sc";
    public static final String ATTR_NAME__ID = "id";
    public static final String ATTR_NAME__SIZE = "size";

    public static final String ATTR_NAME__USEMACROFONT = "usemacrofont";
    public static final String ATTR_NAME__SEPARATE = "separate";
    public static final String ATTR_NAME__DISCOUNT = "discount";
    public static final String ATTR_NAME__DEF_SEL_ID = "def_sel_id";
    public static final String ATTR_NAME__CROP = "crop";

    public static final String ATTR_NAME__SKINCOUNT = "skincount";

    public static final String ATTR_NAME__UPLOAD_URL_LANGUAGE = "upload_url_language";
    public static final String ATTR_NAME__CONTENTS_ENCODING = "contents_encoding";
    public static final String ATTR_NAME__URL_ENCODING = "url_encoding";

    public static final String ATTR_NAME__ENABLE = "enable";

    // 스프레드 용지 처리방식
    public static final int PAPER_PER__SECTION = 1;
    /**
     * SECTION is 1 and SPREAD is 2; an int equal to neither matches no handling mode.
     */
    public static final int PAPER_PER__SPREAD = 2;

    // attribute value
    public static final String ATTR_VALUE__TRUE = "true";
    /**
     * These are strings, not booleans. Boolean.parseBoolean ignores case, but String.equals
     * against ATTR_VALUE__TRUE rejects "TRUE" or "True".
     */
    public static final String ATTR_VALUE__FALSE = "false";
    /**
     * All five extension values are lowercase, and JPEG has three spellings. "PNG" equals none of
     * them unless it is lowered first or compared with equalsIgnoreCase.
     */
    public static final String ATTR_VALUE__JPG = "jpg";
    public static final String ATTR_VALUE__JPEG = "jpeg";
    public static final String ATTR_VALUE__JPE = "jpe";
    public static final String ATTR_VALUE__PNG = "png";
    public static final String ATTR_VALUE__BMP = "bmp";

    /**
     * Charset.forName treats names case-insensitively, so "utf-8" resolves to the same charset as
     * "UTF-8".
     */
    public static final String ATTR_VALUE__UTF_8 = "utf-8";

    public static final String ATTR_VALUE__IMAGE_EXT_LIMIT = "image_ext_limit";

    public static final String ATTR_VALUE__HELLO = "hello";

    // xml tag value
    public static final String ATTR_NAME__SRC = "src";

    /**
     * Values from "fonts" through "prolog" are single lowercase words with no separators, unlike
     * later ones such as "auto_rotate".
     */
    public static final String ATTR_VALUE__FONTS = "fonts";
    public static final String ATTR_VALUE__PALETTE = "palette";
    public static final String ATTR_VALUE__BACKGROUNDS = "backgrounds";
    public static final String ATTR_VALUE__SKINS = "skins";
    public static final String ATTR_VALUE__LAYOUTXML = "layoutxml";
    public static final String ATTR_VALUE__LAYOUTSKINS = "layoutskins";
    public static final String ATTR_VALUE__LAYOUTTHEMES = "layoutthemes";
    public static final String ATTR_VALUE__THEMESXML = "themesxml";
    public static final String ATTR_VALUE__THEMES = "themes";
    public static final String ATTR_VALUE__LOGOS = "logos";
    public static final String ATTR_VALUE__OPEN_CART_FILES = "opencartfiles";
    public static final String ATTR_VALUE__ICONS = "icons";
    public static final String ATTR_VALUE__RIBBON = "ribbon";
    public static final String ATTR_VALUE__HORZ = "horz";
    public static final String ATTR_VALUE__VERT = "vert";
    public static final String ATTR_VALUE__INNERFIT = "innerfit";
    public static final String ATTR_VALUE__OUTERFIT = "outerfit";
    public static final String ATTR_VALUE__MAPSET = "mapset";
    public static final String ATTR_VALUE__PAGE = "page";
    public static final String ATTR_VALUE__COVER = "cover";
    public static final String ATTR_VALUE__EPILOG = "epilog";
    public static final String ATTR_VALUE__PROLOG = "prolog";

    public static final String ATTR_VALUE__PCODE = "pcode";
    public static final String ATTR_VALUE__MACRO = "macro";
    public static final String ATTR_VALUE__CALENDAR = "calendar";
    public static final String ATTR_VALUE__BYNAME = "byname";
    public static final String ATTR_VALUE__BYFIRST = "byfirst";
    public static final String ATTR_VALUE__BYENUM = "byenum";

    /**
     * Several multiword values below join words with underscores, e.g. "auto_rotate", "mask_fit".
     * The cart values are written run together instead.
     */
    public static final String ATTR_VALUE__AUTO_ROTATE = "auto_rotate";

    public static final String ATTR_VALUE__SVG = "svg";
    public static final String ATTR_VALUE__MASKS = "masks";
    public static final String ATTR_VALUE__MASK_FIT = "mask_fit";
    public static final String ATTR_VALUE__ASPECT_RATIO = "aspect_ratio";

    public static final String ATTR_VALUE__AUTO_ZOOM_FIT = "auto_zoom_fit";

    public static final String ATTR_VALUE__PAGE_MOVE = "page_move";

    /**
     * ErrorMessages codes -212 to -216 name these same five operations in their parse-failure
     * texts, there written as "uploadcartimage", "saveCartUpdate" and so on.
     */
    public static final String ATTR_VALUE__UPLOAD_CART_IMAGE = "uploadcartimage";
    public static final String ATTR_VALUE__SAVE_CART_UPDATE = "savecartupdate";
    public static final String ATTR_VALUE__SAVE_CART_STARTUP = "savecartstartup";
    public static final String ATTR_VALUE__SAVE_CART_COMPLETE = "savecartcomplete";
    public static final String ATTR_VALUE__SAVE_CART_OK = "savecartok";

    /**
     * CUSTOM1 and CUSTOM2 follow the same run-together form, with a digit suffix.
     */
    public static final String ATTR_VALUE__SAVE_CART_CUSTOM1 = "savecartcustom1";
    public static final String ATTR_VALUE__SAVE_CART_CUSTOM2 = "savecartcustom2";

    /**
     * Written with an underscore, "get_price" differs in form from "getPrice" in the -2003 message
     * of ErrorMessages.
     */
    public static final String ATTR_VALUE__GET_PRICE = "get_price";

    public static final String ATTR_VALUE__GET_STORAGE_ID = "get_storage_id";

    public static final String ATTR_VALUE__PRINT_PROPERTY_OPTION = "print_property_option";

    public static final String ATTR_VALUE__GUIDE_TOOLS = "guide_tools";
    /**
     * Four distinct book-style codes from 1 to 4; a value outside that range equals none of them.
     */
    public final static int BOOKSTYLE_TYPE__THEME_CHANGE_ALLPAPER = 1;
    public final static int BOOKSTYLE_TYPE__THEME_CHANGE_INNERPAPER_INDIVIDUAL_INNERPAPER = 2;
    public final static int BOOKSTYLE_TYPE__THEME_CHANGE_ALLPAPER_INDIVIDUAL_INNERPAPER = 3;
    public final static int BOOKSTYLE_TYPE__THEME_CHANGE_INNERPAPER_INDIVIDUAL_ALLPAPER = 4;

    // 프리뷰태그 type
    public static final String PREVIEW_TAG_TYPE__DEFAULT = "default";// 기본값
    /**
     * With DEFAULT above, the preview types are four lowercase strings, and "cuttingline" has the
     * same text as ATTR_NAME__CUTTINGLINE.
     */
    public static final String PREVIEW_TAG_TYPE__CUTTED = "cutted";// 잘려진 미리보기용
    public static final String PREVIEW_TAG_TYPE__PRINTED = "printed";// 인쇄용
    public static final String PREVIEW_TAG_TYPE__CUTTINGLINE = "cuttingline";

    // 유저미디어 태그 type
    public static final String USERMEDIA_TAG_TYPE__PC = "pc";
    /**
     * The user-media types are "pc" and "web"; any other string matches neither.
     */
    public static final String USERMEDIA_TAG_TYPE__WEB = "web";

    // SEPARATE 구분 문자
    public static String SEPARATOR = "|";
}
