/*
 * Holds the app's shared constants as static fields: intent and bundle key names,
 * SharedPreferences key names, numeric codes for screens, origins, tabs and options, image and
 * album sizes, dialog texts, local cache paths and server endpoint URLs. The only branching is in
 * the static initializer, which picks a storage root once, when the class is first initialized,
 * based on the platform version. Every cache path below is then built by string concatenation on
 * that root. Endpoint URLs are likewise concatenated at initialization from base values read
 * through System.getProperty("server.url", ...), so changing that property later does not change
 * them. Several fields are public static but not final, or are arrays whose elements can be
 * written, so they act as process-wide state shared by any code that reads them.
 */
package com.cyrinix.lguplusprint;

import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * There are no methods and every member is static, so values are read as GlobalConst.NAME. Final
 * primitive and String fields set from constant expressions are compile-time constants that javac
 * copies into the classes that read them, so a changed value reaches a caller only after that
 * caller is recompiled. Fields built from ROOT_DIR or System.getProperty are not such constants
 * and are resolved when this class initializes.
 */
public class GlobalConst {
	/**
	 * Holds the same text as RT_SUCCESS, so comparing a result with equals against either constant
	 * gives the same answer.
	 */
	public static final String _SUCCESS_ = "success";
	public static final String _FAIL_ = "fail";
	/**
	 * This value is negative, so it differs from any count or index and from the platform's
	 * Activity.RESULT_OK (-1) and RESULT_CANCELED (0).
	 */
	public static final int RESULT_NO_IMAGE = -2;

	public static final String KEY_COUNT = "key_count";

	/**
	 * The ACTION_ codes run from 10 to 37 in steps of one, and each value is distinct. A switch
	 * over them relies on that, because Java rejects duplicate case labels.
	 */
	public static final int ACTION_MAIN = 10;
	public static final int ACTION_PRINT_MAIN = 11;
	public static final int ACTION_PRINT_35 = 12;
	public static final int ACTION_PRINT_46 = 13;
	public static final int ACTION_PRINT_57 = 14;
	public static final int ACTION_PRINT_810 = 15;
	public static final int ACTION_BOOK_MAIN = 16;
	public static final int ACTION_BOOK_ONECLICK = 17;
	public static final int ACTION_BOOK_DISIGNBOOK = 18;
	public static final int ACTION_BOOK_PREMIUM = 19;
	/**
	 * At 50, this code sits outside the 10 to 37 run, so a range check written as 10..37 would not
	 * include it.
	 */
	public static final int ACTION_BOOK_UCAMERA = 50;
	public static final int ACTION_CALENDAR = 20;
	public static final int ACTION_CASE_MAIN = 21;
	public static final int ACTION_CASE_HARD = 22;
	public static final int ACTION_CASE_BUMPER = 23;
	public static final int ACTION_CASE_SILICON = 24;
	public static final int ACTION_CASE_LEATHER = 25;
	public static final int ACTION_FREE_PRINTMAIN = 26;
	public static final int ACTION_FRAME_MAIN = 27;
	public static final int ACTION_ACCESSORY_MAIN = 28;
	public static final int ACTION_HELP_MAIN = 29;
	public static final int ACTION_HELP_PRODUCTINFO = 30;
	public static final int ACTION_HELP_PRICEINFO = 31;
	public static final int ACTION_QUESTION_MAIN = 32;
	public static final int ACTION_QUESTION_CUSTOMER = 33;
	public static final int ACTION_QUESTION_QUESTION = 34;
	public static final int ACTION_ORDER_MAIN = 35;
	public static final int ACTION_CART_MAIN = 36;
	public static final int ACTION_SETTING_MAIN = 37;

	// 데이터베이스
	public static final String DATABASE_NAME = "fdiplus_database";
	/**
	 * An int schema number held in code. PREF_KEY_DATABASE_VERSION further down is only the name
	 * of a preference entry, and the two are separate values.
	 */
	public static final int DATABASE_VERSION = 3;
	/**
	 * Print kinds use 1 to 3 and book kinds use 11 to 13, so the two families can be told apart by
	 * whether the value is above 10.
	 */
	public static final int DATABASE_TYPE_PRINT = 1;
	public static final int DATABASE_TYPE_IDENTIFICATION = 2;
	public static final int DATABASE_TYPE_COLLAGE = 3;
	public static final int DATABASE_TYPE_SIMPLEBOOK = 11;
	public static final int DATABASE_TYPE_DESIGNBOOK = 12;
	public static final int DATABASE_TYPE_PREMIUMBOOK = 13;

	// SharedPreference 키값
	public static final String PREFERENCE_NAME = "imory";
	/**
	 * Preference entries are stored under the key's string value, not under the constant's name.
	 * Renaming a constant keeps saved data reachable, but editing the string makes entries written
	 * under the old text unreadable through the new key. This value ends in an underscore, so
	 * appended text reads as key_user_logintype_ plus the suffix; used bare, the underscore stays
	 * part of the key.
	 */
	public static final String PREF_KEY_LOGINTYPE = "key_user_logintype_";
	public static final String PREF_KEY_MAINACTIVITY_START = "main_activity_state";
	public static final String PREF_KEY_ALBUMS = "Albums";
	public static final String PREF_KEY_ALBUMS_ADVANCE = "key_album_advance";
	public static final String PREF_KEY_ALBUMS_BUNHAL = "key_album_bunhal";

	public static final String PREF_KEY_ALBUM_FILES = "AlbumFiles";
	public static final String PREF_KEY_IMPORTED_ALBUMS = "ImportedAlbums";
	public static final String PREF_KEY_CALENDAR = "Calendar";
	public static final String PREF_KEY_CALENDAR_CROP = "CalendarCropPath";
	public static final String PREF_KEY_CALENDAR_COVERPOS = "CALENDAR_COVERPOS";
	public static final String PREF_KEY_CALENDAR_COVERPOS_NEW = "CALENDAR_COVERPOS_NEW";
	public static final String PREF_KEY_CALENDAR_SUBCOVERPOS = "CALENDAR_SUBCOVERPOS";
	public static final String PREF_KEY_CALENDAR_INFO = "CALENDAR_INFO";
	public static final String PREF_KEY_CALENDARID = "CalendarID";
	public static final String PREF_KEY_FANCY_LIST = "FANCY_LIST";
	public static final String PREF_KEY_FANCY_UPDATE = "FANCY_UPDATE";
	public static final String PREF_KEY_TIME_SALE = "TIME_SALE";
	public static final String PREF_KEY_TIMESALE_UPDATE = "TIMESALE_UPDATE";
	/**
	 * "Rect_" also ends in an underscore, so each suffix appended to it forms its own distinct
	 * key.
	 */
	public static final String PREF_KEY_ALBUM_RECT = "Rect_";
	public static final String PREF_KEY_CALENDAR_UPDATE = "FRAME_UPDATE";
	public static final String PREF_KEY_SQUARE_THEME_UPDATE = "SQUARE_THEME_UPDATE";
	public static final String PREF_KEY_POLAROID_UPDATE = "POLAROID_UPDATE";
	public static final String PREF_KEY_GRAY_POLAROID_UPDATE = "GRAY_POLAROID_UPDATE";
	public static final String PREF_KEY_PRINT_UPDATE = "PRINT_UPDATE";
	public static final String PREF_KEY_ACCESSORY_UPDATE = "ACCESSORY_UPDATE";
	public static final String PREF_KEY_FLIPBOOK_UPDATE = "FLIPBOOK_UPDATE";
	public static final String PREF_KEY_DESIGN_ALBUM_UPDATE = "DESIGN_ALBUM_UPDATE";
	public static final String PREF_KEY_SIMPLE_ALBUM_UPDATE = "SIMPLE_ALBUM_UPDATE";
	public static final String PREF_KEY_FRAME_UPDATE = "FRAME_UPDATE";

	/**
	 * Simple and design book lists are kept as two separate entries, so writing one leaves the
	 * other unchanged.
	 */
	public static final String PREF_KEY_SIMPLE_BOOK_LIST = "SIMPLE_BOOK_LIST";
	public static final String PREF_KEY_DESIGN_BOOK_LIST = "DESIGN_BOOK_LIST";

	/**
	 * The stored key is "TEMPLATE_CONFIGURE_FILE", which does not match the constant's name, so a
	 * search of saved preferences must use the value.
	 */
	public static final String PREF_KEY_FLIPBOOK_TEMPLATE_CONFIGURE = "TEMPLATE_CONFIGURE_FILE";
	public static final String PREF_KEY_CARTCOUNT = "PRINT_CARTCOUNT";
	public static final String PREF_KEY_NOTICECOUNT = "PRINT_NOTICECOUNT";
	public static final String PREF_KEY_CASE_GUID = "CASE_GUID";

	public static final String PREF_KEY_FRAME_SIZEINFO = "FRAME_SIZEINFO";
	/**
	 * These are stored under "CASE_SIZEINFO" and "ACCESSORY_SIZEINFO" even though the constant
	 * names say MENUINFO.
	 */
	public static final String PREF_KEY_PHONECASE_MENUINFO = "CASE_SIZEINFO";
	public static final String PREF_KEY_ACCESSORY_MENUINFO = "ACCESSORY_SIZEINFO";
	public static final String PREF_KEY_FRAME_MENUINFO = "FRAME_MENUINFO";
	public static final String PREF_KEY_FRAME_OPTIONS = "FRAME_OPTIONS";

	public static final String PREF_KEY_PRINT_SIZEINFO = "PRINT_SIZEINFO";
	public static final String PREF_KEY_PHOTOBOOK_SIZEINFO = "PHOTOBOOK_SIZEINFO";
	/**
	 * The value "PRINT_FLIP_BOOK_SIZE_INFO" puts underscores between words, unlike the other
	 * SIZEINFO keys, so it cannot be formed from them by pattern.
	 */
	public static final String PREF_KEY_FLIPBOOK_SIZEINFO = "PRINT_FLIP_BOOK_SIZE_INFO";
	public static final String PREF_KEY_PRINT_POLAROID_SIZEINFO = "PRINT_POLAROID_SIZEINFO";
	public static final String PREF_KEY_PRINT_POLAROID_COVERS = "PRINT_POLAROID_COVERS";
	public static final String PREF_KEY_PRINT_SQUARE_SIZEINFO = "PRINT_SQUARE_SIZEINFO";
	/**
	 * Square covers are saved under "SQUARE_COVERS", without the PRINT_ prefix that the polaroid
	 * covers key has.
	 */
	public static final String PREF_KEY_PRINT_SQUARE_COVERS = "SQUARE_COVERS";
	public static final String PREF_KEY_PRINT_COLLAGE_SIZEINFO = "PRINT_COLLAGE_SIZEINFO";
	public static final String PREF_KEY_CALENDAR_SIZEINFO = "CALENDAR_SIZEINFO";
	public static final String PREF_KEY_EXIST_SHORTCUT = "ExistShortcut";
	public static final String PREF_KEY_IMAGEPATH_ONE = "select_one_image_path";
	public static final String PREF_KEY_UCAMERA_IMAGE = "ucamera_select_images";

	/**
	 * This is only a key name; the version number itself is DATABASE_VERSION above.
	 */
	public static final String PREF_KEY_DATABASE_VERSION = "DATABASE_CURRENT_VERSION";

	public static final String PREF_KEY_PRINT_POLAROID_TEMPLATE = "PRINT_POLAROID_TEMPLATE";
	public static final String PREF_KEY_PRINT_GRAY_POLAROID_TEMPLATE = "PRINT_GRAY_POLAROID_TEMPLATE";
	public static final String PREF_KEY_PRINT_SESSIONID = "PRINT_SESSIONID";
	/**
	 * Like PREF_KEY_LOGINTYPE, these four values end in an underscore, so each can take an
	 * appended suffix to form separate entries.
	 */
	public static final String PREF_KEY_USER_ID = "key_user_id_";
	public static final String PREF_KEY_USER_KEY = "key_user_key_";
	public static final String PREF_KEY_EMAIL = "key_email_";
	public static final String PREF_KEY_USER_EXP_DAY = "key_user_exp_day_";
	public static final String PREF_KEY_STICKER_UPDATE = "STICKER_UPDATE";
	public static final String PREF_KEY_STICKER_LIST = "STICKER_LIST";
	public static final String PREF_KEY_BUNHAL_CATEGORY_NAME = "bunhal_category_name";
											 // 분할된 카테고리

	public static final String PREF_KEY_BUNHAL_TEMPLATELIST = "bunhal_template_list";

	public static final String PREF_KEY_BUNHAL_SELECT_PHOTOBOOK= "bunhal_select_photobook";
	public static final String PREF_KEY_BUNHAL_TEMPLATE_PAGE_COUNT= "bunhal_template_page_count";
	public static final String PREF_KEY_BUNHAL_TEMPLATE_P_EPILOGUE_EXIST= "bunhal_template_p_epilogue_exist";
	/**
	 * This value also ends in an underscore.
	 */
	public static final String PREF_KEY_LOGIN_AUTO = "ubox_login_auto_";
	public static final String PREF_KEY_PUSH_RECEIVE = "push_receive_state";
	public static final String PREF_KEY_START_MAINACTIVITY = "START_MAINACTVITY";
	/**
	 * The "noshow" keys are separate entries. PREF_KEY_NOSHOW_WIFI_ALERT further down is a fourth
	 * key with the same prefix.
	 */
	public static final String PREF_KEY_NOSHOW_DATE_START = "noshow_date_start";
	public static final String PREF_KEY_NOSHOW_DATE = "noshow_date";
	public static final String PREF_KEY_TODAY_NOSHOW = "today_noshow";
	/**
	 * The token and registration values use distinct key strings, so storing one does not
	 * overwrite another.
	 */
	public static final String PREF_KEY_FCM_TOKEN = "fcm_token";
	public static final String PREF_KEY_GCM_CHECK = "gcm_register_check";
	public static final String PREF_KEY_GCM_REGID = "gcm_reg_id";
	public static final String PREF_KEY_UBOX_PHOTOFOLDER_ID = "UBOX_PHOTOFOLDER_ID";
	public static final String PREF_KEY_NOSHOW_WIFI_ALERT = "noshow_wifi_alert";
	public static final String PREF_KEY_ICON_INIT = "key_flipbook_icon";
	/**
	 * PREF_KEY_SESSIONKEY and PREF_KEY_PRINT_SESSIONID are different strings, so they name two
	 * separately stored values.
	 */
	public static final String PREF_KEY_SESSIONKEY = "PRINT_SESSIONKEY";
	
	public static final String KEY_FACEBOOK_TOKEN = "key_facebook_token";
	public static final String KEY_FACEBOOK_USERID = "key_facebook_userid";
	
	//결제시 주문정보 보존을 위한 Key값
	public static final String PREF_KEY_ORDERER_NAME = "ordererName";
	/**
	 * The orderer's mobile number is kept as three entries, _1 to _3, rather than as one string.
	 * The recipient's mobile and telephone numbers below are split the same way.
	 */
	public static final String PREF_KEY_ORDERER_MOBILE_1 = "ordererMobile_1";
	public static final String PREF_KEY_ORDERER_MOBILE_2 = "ordererMobile_2";
	public static final String PREF_KEY_ORDERER_MOBILE_3 = "ordererMobile_3";
	
	public static final String PREF_KEY_ORDER_DEST_ISSAVE = "orderDestIsSave";
	public static final String PREF_KEY_ORDER_DEST_NAME = "orderDestName";
	public static final String PREF_KEY_ORDER_DEST_MOBILE_1 = "orderDestMobile_1";
	public static final String PREF_KEY_ORDER_DEST_MOBILE_2 = "orderDestMobile_2";
	public static final String PREF_KEY_ORDER_DEST_MOBILE_3 = "orderDestMobile_3";
	public static final String PREF_KEY_ORDER_DEST_TEL_1 = "orderDestTel_1";
	public static final String PREF_KEY_ORDER_DEST_TEL_2 = "orderDestTel_2";
	public static final String PREF_KEY_ORDER_DEST_TEL_3 = "orderDestTel_3";
	public static final String PREF_KEY_ORDER_DEST_EMAIL = "orderDestEmail";
	public static final String PREF_KEY_ORDER_DEST_POSTNUM = "orderDestPostNum";
	public static final String PREF_KEY_ORDER_DEST_ADDR_MAIN = "orderDestAddrMain";
	public static final String PREF_KEY_ORDER_DEST_ADDR_DETAIL = "orderDestAddrDetail";
	
	// 비회원 주문 관련
	public static final String PREF_KEY_NONACCOUNT_EMAIL = "PRINT_NONACCOUNT_EMAILKEY";        //비회원 이메일
	public static final String PREF_KEY_NONACCOUNT_NAME = "PRINT_NONACCOUNT_NAMEKEY";          //비회원 이름
	
	// 업데이트 관련
	public static final String PREF_KEY_UPDATE_FILTER_LIGHT_NAME = "Update_Filter_Light_Name";              //필터 채색  이름
	/**
	 * Each filter group, LIGHT and ART, has keys with the same four endings: NAME, IMAGEURL,
	 * THUMBURL and COUNT.
	 */
	public static final String PREF_KEY_UPDATE_FILTER_LIGHT_IMAGEURL = "Update_Filter_Light_ImageUrl";      //필터 채색  이미지 URL
	public static final String PREF_KEY_UPDATE_FILTER_LIGHT_THUMBURL = "Update_Filter_Light_ThumbUrl";      //필터 채색 썸네일 이미지 URL
	public static final String PREF_KEY_UPDATE_FILTER_LIGHT_COUNT = "Update_Filter_Light_Count";            //필터 채색 카운트
	public static final String PREF_KEY_UPDATE_FILTER_ART_NAME = "Update_Filter_Art_Name";                  //필터 예술 작품 이름
	public static final String PREF_KEY_UPDATE_FILTER_ART_IMAGEURL = "Update_Filter_Art_ImageUrl";          //필터 예술 작품 이미지 URL
	public static final String PREF_KEY_UPDATE_FILTER_ART_THUMBURL = "Update_Filter_Art_ThumbUrl";          //필터 예술 작품 썸네일 이미지 URL
	public static final String PREF_KEY_UPDATE_FILTER_ART_COUNT = "Update_Filter_Art_Count";                //필터 예술 작품 카운트

	// 팝업 관련 키 값
	public static final String KEY_POPUP_IDX = "key_popup_idx";
	public static final String KEY_POPUP_URL = "key_popup_url";
	public static final String KEY_POPUP_IS_IMAGE = "key_popup_is_image";
	
	public static final String PREF_KEY_INSTALL_REFERRER = "INSTALL_REFERRER";
	
	// 텍스트 배경 색상 (ARGB)
	public static int[] TEXTBACK_COLOR_CNT = new int[] {
		0, -1, -16777216, -11280965, -12599067, -6501294, -61295, -61193,
		-2486017, -15696897, -15673857, -6640, -22512, -7991041, -4934476
	};

	/**
	 * This field is not final, so any code can reassign it at run time and later readers see the
	 * new value. For the same reason it is not inlined into callers, unlike the final package name
	 * on the next line.
	 */
	public static String UBOX_PACKAGE_NAME = "lg.uplusbox";
	/**
	 * This field is final and initialized with a literal, so javac copies it into each reader at
	 * compile time.
	 */
	public static final String UCAMERA_PACKAGENAME = "com.lguplus.pluscamera";
	public static final String EX_TMOA = "tmoa";
	public static final String EX_OKCASHBAG = "okcash";
	
	// 로컬 디렉토리명 지정
	public static final String ROOT_DIR;
	static {
	  // Build.VERSION_CODES.Q is API level 29. From that level on, the root is the app-specific
	  // external files directory, returned by getExternalFilesDir(null) on the object that
	  // GlobalStat.getInstance() gives. Earlier levels use the shared external storage root. The
	  // choice is made once per process, because a class's static initialization runs once.
	  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
	    // Android 10+ 이후는 외부 접근 제한뜸
	    File file = GlobalStat.getInstance().getExternalFilesDir(null);
      // getExternalFilesDir can return null when shared storage is not available, and a null here
      // makes getAbsolutePath throw inside the static initializer. The class then fails with
      // ExceptionInInitializerError, and later uses of GlobalConst in that process throw
      // NoClassDefFoundError. GlobalStat.getInstance() must therefore already return a usable
      // object before anything touches this class.
      ROOT_DIR = file.getAbsolutePath();
	  } else {
      // This branch produces only path text; nothing in this class creates directories.
      ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();
	  }
	}
	/**
	 * Static initialization runs in source order, so ROOT_DIR is assigned before this line. Moving
	 * this field above the static block would not compile, because ROOT_DIR would not yet be
	 * definitely assigned. With a root R, CACHE_DIR is R/.imory and PAGE_DIR is R/.imory/page. The
	 * leading dot hides the folder in ordinary Unix-style listings.
	 */
	public static final String CACHE_DIR = ROOT_DIR + "/.imory";
	public static final String PAGE_DIR = CACHE_DIR + "/page";
	public static final String DOWNLOAD_DIR = CACHE_DIR + "/download";
	public static final String PRINTTEMP_DIR = CACHE_DIR + "/printtemp";
	public static final String PHONECASE_DIR = CACHE_DIR + "/phonecase";
	public static final String ALBUM_UBOX_DIR = CACHE_DIR + "/album_ubox";
	/**
	 * This is a file path, not a folder: R/.imory/printtemp/largefile_temp.jpg. Its name is fixed,
	 * so only one such file exists at that location at a time.
	 */
	public static final String LARGE_FILE_TEMP = PRINTTEMP_DIR	+ "/largefile_temp.jpg";
	/**
	 * These two are name prefixes, not folders. Appending text x gives the file
	 * R/.imory/event_header_x, directly inside CACHE_DIR.
	 */
	public static final String EVENT_POPUP_HEADER = CACHE_DIR + "/event_header_";
	public static final String EVENT_POPUP_BODY = CACHE_DIR + "/event_body_";
	public static final String CALENDARTEMP_DIR = CACHE_DIR + "/calendarTemp";

	/**
	 * This is R/.imory/.cache, a second hidden folder inside the hidden cache root.
	 */
	public static final String UIL_CACHE = CACHE_DIR + "/.cache";
	public static final String PRINT_COLLAGE_DIR = CACHE_DIR + "/collage";
	public static final String FRAME_DIR = CACHE_DIR + "/frame";
	public static final String PRINT_STICKER_FRAME_DIR = CACHE_DIR + "/sticker";
	public static final String PRINT_SQUARE_PACK_DIR = CACHE_DIR + "/square";
	public static final String PRINT_GIFT_PACK_DIR = CACHE_DIR + "/gift";
	/**
	 * The folder name is spelled "polariod", as are several WHERE_ and URL_ constants. Changing
	 * the spelling here would point at a different folder and leave behind files already stored
	 * under the old one.
	 */
	public static final String PRINT_POLARIOD_PACK_DIR = CACHE_DIR + "/polariod";
	public static final String PRINT_CALENDAR_DIR = CACHE_DIR + "/calendar";

	/**
	 * These are split-album work folders, and each of the five below is a subfolder. For example,
	 * ALBUM_BUNHAL_CROP is R/.imory/albumBunhal/crop.
	 */
	public static final String ALBUM_BUNHAL = CACHE_DIR + "/albumBunhal";
	public static final String ALBUM_BUNHAL_CROP = ALBUM_BUNHAL + "/crop";
	public static final String ALBUM_BUNHAL_SKIN = ALBUM_BUNHAL + "/skin";
	/**
	 * This folder is R/.imory/albumBunhal/cache, separate from UIL_CACHE and FANCY_CACHE_DIR.
	 */
	public static final String ALBUM_BUNHAL_CACHE_DIR = ALBUM_BUNHAL + "/cache";
	public static final String ALBUM_BUNHAL_PREVIEW = ALBUM_BUNHAL + "/preview";
	public static final String ALBUM_BUNHAL_DOWNLOAD = ALBUM_BUNHAL + "/download";

	/**
	 * The flip book folders follow the same pattern under R/.imory/flipbook.
	 */
	public static final String ALBUM_FLIP = CACHE_DIR + "/flipbook";
	public static final String ALBUM_FLIP_SKIN = ALBUM_FLIP + "/skin";
	public static final String ALBUM_FLIP_THEME = ALBUM_FLIP + "/theme";
	public static final String ALBUM_FLIP_TEMPLATE_DIR = ALBUM_FLIP + "/template";



	// 특수목적
	public static final String FANCY_DIR = CACHE_DIR + "/fancy";
	/**
	 * The folder is spelled "templete". The path text, not the constant name, decides where files
	 * go.
	 */
	public static final String FANCY_TEMPLATE_DIR = FANCY_DIR + "/templete";
	public static final String FANCY_PRINT_TEMP_DIR = FANCY_DIR	+ "/fancytemp";
	/**
	 * All three fancy folders live under R/.imory/fancy; this one resolves to
	 * R/.imory/fancy/cache.
	 */
	public static final String FANCY_CACHE_DIR = FANCY_DIR + "/cache";

	// 카카오 이미지 캐시 경로
	public static final String KAKAOTALK_IMAGES_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.kakao.talk/cache";
	/**
	 * Both Kakao paths start at the shared external storage root on every Android version, not at
	 * ROOT_DIR.
	 */
	public static final String KAKAOSTORY_IMAGES_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.kakao.story/cache";

	// 스킨 타입 파일 저장
	public static final String SKIN_DIR_FULL = CACHE_DIR + "/skin/";

	/**
	 * This field is not final, so it can be reassigned at run time, like UBOX_PACKAGE_NAME.
	 */
	public static String FONT_PACKAGE = "com.cyrinix.lguplusprint.flipbook.fontpack";

	// 프린트 옵션들
	public static final String[] PRINT_OPTIONS ={
		"이미지풀/무테"
		,"이미지풀/유테"
		,"페이퍼풀/무테"
		,"페이퍼풀/유테"
	};
	/**
	 * The OPT_ values are indexes into PRINT_OPTIONS in declaration order. They satisfy index =
	 * typeIndex × 2 + borderIndex, where typeIndex indexes PRINT_TYPE_OPTIONS and borderIndex
	 * indexes PRINT_BORDER_OPTIONS. For example, paper-full with a border is type 1 and border 1,
	 * giving 1 × 2 + 1 = 3, which is OPT_PAPERFULL_YESBORDER and the fourth PRINT_OPTIONS entry.
	 */
	public static final int OPT_IMAGEFULL_NOBORDER = 0;
	public static final int OPT_IMAGEFULL_YESBORDER = 1;
	public static final int OPT_PAPERFULL_NOBORDER = 2;
	public static final int OPT_PAPERFULL_YESBORDER = 3;
	/**
	 * final fixes only the array reference. Any code can still overwrite the elements, which would
	 * change the labels every reader sees; the same holds for every array in this class.
	 */
	public static final String[] PRINT_BORDER_OPTIONS ={
		"무테"
		,"유테"
	};
	public static final String[] PRINT_TYPE_OPTIONS ={
		"이미지풀"
		,"페이퍼풀"
	};
	public static final String[] LIGHT_OPTIONS ={
		"유광"
		,"무광"
	};
	/**
	 * LIGHT_YES and LIGHT_NO index LIGHT_OPTIONS in order, so LIGHT_OPTIONS[LIGHT_YES] is the
	 * first label.
	 */
	public static final int LIGHT_YES = 0;
	public static final int LIGHT_NO = 1;
	// 보정, 미보정 구분
	public static final int RETOUCH_YES = 0;
	/**
	 * As with the LIGHT_ codes, yes is 0 and no is 1. An int field left at Java's default of 0
	 * therefore reads as RETOUCH_YES.
	 */
	public static final int RETOUCH_NO = 1;
	// 회전값 구분
	public static final int ROTATION_0 = 0;
	/**
	 * The values are degrees in steps of 90. (ROTATION_270 + 90) % 360 gives ROTATION_0, so the
	 * four values cover a full turn.
	 */
	public static final int ROTATION_90 = 90;
	public static final int ROTATION_180 = 180;
	public static final int ROTATION_270 = 270;
	// 다운사이즈 구분
	public static final int IMG_SIZE_2048 = 2048;
	/**
	 * IMG_SIZE_ halves from 2048 down to 64, and IMG_SIZE_0 ends the list with zero, outside the
	 * halving series. PHOTO_SIZE_ repeats the series but stops at 128 before its 0.
	 */
	public static final int IMG_SIZE_1024 = 1024;
	public static final int IMG_SIZE_512 = 512;
	public static final int IMG_SIZE_256 = 256;
	public static final int IMG_SIZE_128 = 128;
	public static final int IMG_SIZE_64 = 64;
	public static final int IMG_SIZE_0 = 0;
	public static final int PHOTO_SIZE_2048 = 2048;
	public static final int PHOTO_SIZE_1024 = 1024;
	public static final int PHOTO_SIZE_512 = 512;
	public static final int PHOTO_SIZE_256 = 256;
	public static final int PHOTO_SIZE_128 = 128;
	public static final int PHOTO_SIZE_0 = 0;
	/**
	 * At 1280, this threshold falls between IMG_SIZE_1024 and IMG_SIZE_2048 rather than on the
	 * series.
	 */
	public static final int CROP_THRESHOLD = 1280;
	public static final int SAVE_SCALE_UP = 2;
	public static final int SAVE_SCALE_DOWN = 3 ;
	// 이펙트 구분
	public static final int EFFECT_NONE = 0;
	/**
	 * EFFECT_NONE is 0, so an int effect field that was never set equals EFFECT_NONE. The effects
	 * then run from 1 to 11 without gaps.
	 */
	public static final int EFFECT_INSTAFIX = 1;
	public static final int EFFECT_ANSEL = 2;
	public static final int EFFECT_TESTINO = 3;
	public static final int EFFECT_XPRO = 4;
	public static final int EFFECT_RETRO = 5;
	public static final int EFFECT_BLACKWHITE = 6;
	public static final int EFFECT_SEPIA = 7;
	public static final int EFFECT_CYANO = 8;
	public static final int EFFECT_GEORGIA = 9;
	public static final int EFFECT_SAHARA = 10;
	public static final int EFFECT_HDR = 11;
	// 인원체크 구분
	public static final int FACE_BEFORE = 0;
	/**
	 * The same pattern holds here: FACE_BEFORE is 0, the default for an unset int.
	 */
	public static final int FACE_SUCCESS = 1;
	public static final int FACE_FAIL = 2;
	// 파일형태 구분
	public static final String FILE_EXT = ".png";
	/**
	 * THUMB_EXT equals FILE_EXT + THUMBNAIL_SUFFIX (".png" + "_"). So a name ending in THUMB_EXT,
	 * such as "a.png_", is the FILE_EXT name "a.png" plus the suffix. The three values must change
	 * together to stay in step.
	 */
	public static final String THUMB_EXT = ".png_";
	public static final String THUMBNAIL_SUFFIX = "_";
	// 달력 사진 개수
	public static final int CALENDAR_PHOTO_CNT = 13;
	// 앨범 선택 사진 개수
	public static final int ALBUM_PHOTO_MIN_CNT = 25;
	/**
	 * ALBUM_PHOTO_MAX_CNT_300 (301) equals the length of ALBUM_PAGE_NUMBERS below, so that array
	 * accepts indexes 0 to 300.
	 */
	public static final int ALBUM_PHOTO_MAX_CNT = 81;
	/**
	 * The flip photobook bounds are a minimum of 20 pages and between 80 and 100 photos.
	 */
	public static final int FLIP_PHOTOBOOK_MIN_PAGE_COUNT = 20;
	public static final int FLIP_PHOTOBOOK_MIN_PHOTO_COUNT = 80;
	public static final int FLIP_PHOTOBOOK_MAX_PHOTO_COUNT = 100;
	public static final int ALBUM_PHOTO_MAX_CNT_300 = 301;
	public static final int MAX_UPLOAD_CNT = 2000;
	// 휴대폰케이스 사진 개수
	public static final int CASE_PHOTO_CNT = 8;
	// 카카오톡 디렉토리 구분
	public static final int DIR_KAKAO_TALK = 10001;
	/**
	 * 10001 and 10002 lie far above the ACTION_, WHERE_ and TAB_ codes, so they collide with none
	 * of them.
	 */
	public static final int DIR_KAKAO_STORY = 10002;
	// 앨범 타입 구분
	public static final int ALBUM_TYPE_SIMPLE = 100; // 간편앨범만들기
	/**
	 * The ALBUM_TYPE_ values are spaced 100 apart: 100, 200 and 300.
	 */
	public static final int ALBUM_TYPE_DESIGN = 200; // 디자인앨범만들기
	public static final int ALBUM_TYPE_FLIP = 300; // 플립북
	/**
	 * Page and cover share the height 655 but differ in width (917 and 685) and in their
	 * left-right, top and bottom margins.
	 */
	public static final int ALBUM_COVER_SIZE = 348;
	public static final int ALBUM_SIMPLE_PAGE_BOTTOM = 16 ;
	public static final int ALBUM_SIMPLE_COVER_BOTTOM = 8 ;
	public static final int ALBUM_PAGE_LEFT_RIGHT = 21;
	public static final int ALBUM_PAGE_TOP = 16;
	public static final int ALBUM_PAGE_BOTTOM = 47;
	public static final int ALBUM_PAGE_WIDTH = 917;
	public static final int ALBUM_PAGE_HEIGHT = 655;
	public static final int ALBUM_COVER_LEFT_RIGHT = 22;
	public static final int ALBUM_COVER_TOP = 8;
	public static final int ALBUM_COVER_BOTTOM = 37;
	public static final int ALBUM_COVER_WIDTH = 685;
	public static final int ALBUM_COVER_HEIGHT = 655;
	/**
	 * 864 is exactly twice 432, a 2:1 width-to-height ratio.
	 */
	public static final int ALBUM_SIZE_66_WIDTH = 864;
	public static final int ALBUM_SIZE_66_HEIGHT = 432;
	public static final int ALBUM_SIZE_6X6 = 1;
	public static final int ALBUM_SIZE_8X8 = 2;
	// 앨범 좌 우 최대이동 거리
	public static final int ALBUM_FLICKING_LENGTH = 2000;
	/**
	 * The start position 1000 is half of ALBUM_FLICKING_LENGTH (2000 / 2), its midpoint.
	 */
	public static final int ALBUM_FLICKING_START_POSITION = 1000;
	// 분할 앨범 표지/프롤로그/에필로그 페이지 번호
	public static final int BUNHAL_COVER_PAGENUM = 1000;
	/**
	 * The split-album page numbers are 1000, 1100 and 1200, all above 300, so they cannot be
	 * mistaken for an ordinary page index. Used as an index into ALBUM_PAGE_NUMBERS (length 301),
	 * they would throw ArrayIndexOutOfBoundsException.
	 */
	public static final int BUNHAL_PROLOGUE_PAGENUM = 1100;
	public static final int BUNHAL_EPILOGUE_PAGENUM = 1200;
	// 분할 앨범 페이지 위치 구분
	public static final int BUNHAL_POS_ONE = 0;
	public static final int BUNHAL_POS_FIRST = 1;
	public static final int BUNHAL_POS_OTHER = 2;
	public static final int BUNHAL_POS_LAST = 3;
	// 분할 앨범 템플릿 페이지 key
	public static final String KEY_BUNHAL_TEMP_PROLOGUE_STR = "prol";
	public static final String KEY_BUNHAL_TEMP_COVER_STR  = "cover";
	public static final String KEY_BUNHAL_TEMP_PAGE_STR  = "page";
	public static final String KEY_BUNHAL_TEMP_EPILOGUE_STR  = "epil";

	// 포토북 페이지 종류
	public static final int PHOTO_BOOK_PAGE_COVER = 1;
	/**
	 * Page kinds 1 to 9 are consecutive, while the left and right page kinds jump to 101 and 102,
	 * outside that range.
	 */
	public static final int PHOTO_BOOK_PAGE_PROLOGUE = 2;
	public static final int PHOTO_BOOK_PAGE_PAGE = 3;
	public static final int PHOTO_BOOK_PAGE_EPILOGUE = 4;
	public static final int PHOTO_BOOK_PAGE_COVER_BACK = 5;
	public static final int PHOTO_BOOK_PAGE_COVER_BLANK = 6;
	public static final int PHOTO_BOOK_PAGE_COVER_BACK_BLANK = 7;
	public static final int PHOTO_BOOK_PAGE_PROLOGUE_BLANK = 8;
	public static final int PHOTO_BOOK_PAGE_EPILOGUE_BLANK = 9;
	public static final int PHOTO_BOOK_PAGE_LEFT_PAGE = 101;
	public static final int PHOTO_BOOK_PAGE_RIGHT_PAGE = 102;

	/**
	 * final fixes only the reference, so any code can rewrite the elements. Reading past the end
	 * throws ArrayIndexOutOfBoundsException, so callers must keep their index below
	 * ALBUM_PAGE_KIND_ORDER.length.
	 */
	final public static int[] ALBUM_PAGE_KIND_ORDER = new int[] {
			3, 2, 1, 4, 5, 7, 3, 2, 6, 1, 3, 2, 6, 2, 4, 1, 2, 3, 5, 2, 6, 7,
			3, 2, 4, 1, 2, 5, 1, 3, 6, 7, 1, 3, 1, 2, 2, 5, 3, 3, 2, 4, 1, 4, 3, 4, 5, 6, 3, 4, 4, 5, 3, 2, 4, 7, 3, 2,
			2, 4, 3, 3, 2, 2, 5, 6, 3, 5, 4, 1, 2, 3, 4, 5, 6, 3, 4, 4, 5, 1, 2, 5, 1, 2, 5, 3, 5, 6, 3, 2, 3, 5, 7, 4,
			3, 6, 2, 2, 1, 4, 7, 4, 3, 3, 2, 3, 4, 6, 3, 2, 1, 6, 3, 2, 5, 3, 2, 6, 2, 3, 1, 5, 3, 1, 3, 7, 4, 5, 3, 2,
			3, 4, 4, 2, 3, 2, 3, 2, 3};
	/**
	 * This is a second table of the same kind. Its own length, not a constant in this class, sets
	 * its valid indexes.
	 */
	final public static int[] ALBUM_PAGE_KIND_ORDER_30 = new int[] {
			2, 2, 3, 3, 4, 2, 2, 3, 2, 2, 3, 2, 5, 2, 6, 1, 7, 3, 4, 2, 1,
			2, 3, 2, 3, 6, 2, 2, 1, 3, 2, 5, 1, 3, 1, 2, 2, 2, 3, 3, 2, 4, 1, 2, 3, 4, 5, 6, 3, 4, 4, 5, 1, 2, 2, 1, 3,
			2, 2, 1, 3, 1, 2, 2, 5, 6, 3, 2, 4, 1, 2, 3, 4, 5, 6, 3, 4, 4, 5, 1, 2, 5, 1, 2, 5, 3, 5, 6, 3, 2, 3, 5, 7,
			4, 3, 6, 2, 2, 1, 4, 7, 4, 3, 3, 2, 3, 4, 6, 3, 2, 1, 6, 3, 2, 5, 3, 2, 6, 2, 3, 1, 5, 3, 1, 3, 7, 4, 5, 3,
			2, 3, 4, 4, 2, 3, 2, 3, 2, 3};

	/**
	 * Java starts every element at false, and this class never resets them. The field is not
	 * final, so any code can change the elements or replace the whole array, and the change is
	 * seen process-wide. The length 13 equals CALENDAR_PHOTO_CNT, so valid indexes are 0 to 12.
	 */
	public static boolean[] CALENDAR_PAGE_NUMBERS = new boolean[13];
	/**
	 * The length 301 matches ALBUM_PHOTO_MAX_CNT_300, and the same sharing rules apply.
	 */
	public static boolean[] ALBUM_PAGE_NUMBERS = new boolean[301];

	/**
	 * This is built from CACHE_DIR like the paths above, giving R/.imory/Calendar_Template.
	 */
	public static final String TEMPLATE_DIR = GlobalConst.CACHE_DIR
			+ "/Calendar_Template";
	/**
	 * The next two are file-name prefixes with no trailing slash. CALENDAR_FULL_PATH_PREFIX + "1"
	 * names R/.imory/calendar_image1, while the collage prefix already ends in an underscore.
	 */
	public static final String CALENDAR_FULL_PATH_PREFIX = GlobalConst.CACHE_DIR
			+ "/calendar_image";
	public static final String ALBUM_COLLAGE_FULL_PATH_PREFIX = GlobalConst.CACHE_DIR
			+ "/album_collage_";
	/**
	 * The dialog and progress texts are plain Korean literals, not Android string resources, so
	 * the device locale does not change them.
	 */
	public static final String BTN_OK = "네";
	public static final String BTN_CANCEL = "아니요";
	public static final String MSG_WAITING = "잠시만 기다려주세요..";
	public static final String MSG_CALENDAR_PROCESSING = "포토달력 적용중입니다..";
	public static final String MSG_FRAME_PROCESSING = "사진액자 적용중입니다..";
	public static final String MSG_UPLOADING = "업로딩중입니다...";
	public static final String MSG_DOWNLOADING = "다운로딩중입니다...";
	public static final String MSG_LOADING = "로딩중입니다...";
	public static final String MSG_CANCELING = "취소중입니다...";
	public static final String MSG_DELETE = "삭제하시겠습니까?";
	public static final String MSG_DELETE_CART = "장바구니를 삭제하시겠습니까?";
	public static final String MSG_CANCEL_ORDER = "주문을 취소하시겠습니까?";
	public static final String MSG_CANCEL_PRINT = "사진인화를 취소하시겠습니까?";
	public static final String MSG_CANCEL_CASE = "폰케이스주문을 취소하시겠습니까?";
	public static final String MSG_CANCEL_FRAME = "액자주문을 취소하시겠습니까?";
	public static final String MSG_CANCEL_EDIT = "편집하신 내용을 취소 하시겠습니까?";
	/**
	 * There are two versions of the add-page prompt: MSG_ADD_2_PAGE states a count of two pages,
	 * while MSG_ADD_PAGE states none.
	 */
	public static final String MSG_ADD_PAGE = "사진을 더 선택하시려면 페이지가 추가됩니다. 추가하시겠습니까?";
	public static final String MSG_ADD_2_PAGE = "사진을 더 선택하시려면 2 페이지가 추가됩니다. 추가하시겠습니까?";
	public static final String MSG_DELETE_PAGE = "페이지를 삭제하시겠습니까?";
	public static final String MSG_CANCEL_CASE_EDIT = "폰케이스편집을 취소하시겠습니까?";
	/**
	 * The literal contains "\n", so this message shows on two lines.
	 */
	public static final String MSG_CANCEL_ALBUMBUNHAL_EDIT = "저장하지 않은 내용은 삭제됩니다.\n포토북 편집을 취소하시겠습니까?";
	public static final String MSG_WAITING_MEMBER_INFO = "회원정보 다운로딩중입니다...";
	public static final String MSG_SELECT_COUPON = "쿠폰을 선택하시겠습니까?";
	public static final String MSG_TEMPLATE_WAITING ="템플릿  다운로드중입니다. 다운로드는 몇분정도 걸릴수 있습니다.";

	// 다시 보지 않기 구분
	public static final int NO_MORE_SHOW_DESIGNBOOK_EDIT = 1;
	/**
	 * The NO_MORE_SHOW_ codes start at 1, so an int left at its default 0 matches none of them.
	 */
	public static final int NO_MORE_SHOW_DESIGNBOOK_ORDER = 2;
	public static final int NO_MORE_SHOW_DESIGNBOOK_ADD_PAGE = 3;
	public static final int NO_MORE_SHOW_DESIGNBOOK_DELETE_PAGE = 4;
	public static final int NO_MORE_SHOW_CALENDAR_ORDER = 5;

	/**
	 * Extras are matched by exact string when put and read, so the sending and receiving sides
	 * must both take the key from the same constant.
	 */
	public static final String KEY_PARAM1 = "key_param1";
	public static final String KEY_PARAM2 = "key_param2";
	public static final String KEY_PARAM3 = "key_param3";
	public static final String KEY_PARAM4 = "key_param4";
	public static final String KEY_PARAM5 = "key_param5";
	public static final String KEY_PARAM6 = "key_param6";

	public static final String KEY_PARAM_ARRAY = "key_param_array";
	public static final String KEY_DEL_SEQ = "key_del_seq";

	public static final String KEY_CIDX = "key_cidx";
	public static final String KEY_ALBUM_NAME = "key_album_name";
	public static final String KEY_ALBUM_PAGE_LIST = "album_page_list";
	public static final String KEY_COVER_NAME = "key_cover_name";
	public static final String KEY_ALBUM_ID = "key_album_id";
	/**
	 * The constant name ends in an underscore, but its value does not.
	 */
	public static final String KEY_ALBUM_TEMPLATE_IDX_ = "key_album_template_idx";
	public static final String KEY_ALBUM_PAGE_CNT = "key_album_page_cnt";
	public static final String KEY_ALBUM_PHOTO_CNT = "key_album_photo_cnt";
	public static final String KEY_ALBUM_PRICE = "key_album_price";
	public static final String KEY_ALBUM_ADD_PRICE = "key_album_add_price";
	public static final String KEY_ALBUM_UPLOAD_URL = "key_album_upload_url";

	public static final String KEY_PIDX = "key_pidx";
	public static final String KEY_TIDX = "key_tidx";
	public static final String KEY_DESIGN_MIN_PAGE = "key_design_min_page";
	public static final String KEY_TITLE = "key_title";
	public static final String KEY_CATEGORY = "key_category";
	public static final String KEY_IS_COLLAGE = "key_is_collage";

	public static final String KEY_URL = "key_url";
	public static final String KEY_JSON_STRING = "key_json_string";
	public static final String KEY_SRC_PATH = "key_src_path";
	public static final String KEY_DST_PATH = "key_dst_path";

	public static final String KEY_ONE_SELECT = "key_one_select";
	public static final String KEY_REQUEST_URL = "key_request_url";
	public static final String KEY_ACTION = "key_action";
	public static final String KEY_ASPECT_X = "key_aspect_x";
	public static final String KEY_ASPECT_Y = "key_aspect_y";
	public static final String KEY_TYPE = "key_type";

	public static final String KEY_FOLDERID = "key_folderid";
	public static final String KEY_IDX = "key_idx";
	/**
	 * The stored strings keep the spellings "key_databse_id" here and "key_calender_id" for
	 * KEY_CALENDAR_ID. A key typed by hand with the usual spelling would not match.
	 */
	public static final String KEY_DATABSE_ID = "key_databse_id";
	public static final String KEY_PRINTID_TYPE = "key_print_id_type";
	public static final String KEY_THUMBID = "key_thumbid";
	public static final String KEY_SELPOSITION = "key_selposition";
	public static final String KEY_NEXT_MODE = "key_next_mode";
	public static final String KEY_MUST_ROTATED = "key_must_rotated";
	public static final String KEY_SIZE_ID = "key_size_id";
	public static final String KEY_CART_NO = "key_cart_no";
	public static final String KEY_OUT_FILE_PATH = "key_out_file_path";
	public static final String KEY_IN_FILE_PATH = "key_in_file_path";
	public static final String KEY_SEL_INDEX = "key_sel_index";
	public static final String KEY_TEMPLETE_REFRESH = "key_templete_refresh";
	public static final String KEY_CALENDAR_ID = "key_calender_id";
	public static final String KEY_CURRENT_VERSION = "key_current_version";
	public static final String KEY_MARKET_VERSION = "key_market_version";

	public static final String KEY_INFO_KIND = "key_info_kind";
	/**
	 * The INFO_ codes 1 to 5 are the values that go with KEY_INFO_KIND above them.
	 */
	public static final int INFO_PRINT = 1;
	public static final int INFO_PRICE = 2;
	public static final int INFO_CENTER = 3;
	public static final int INFO_ALBUM_PRODUCT = 4;
	public static final int INFO_CALENDAR_PRODUCT = 5;

	public static final String KEY_MAX_COUNT = "key_max_count";
	public static final String KEY_FROM_WHERE = "key_from_where";
	/**
	 * The WHERE_ codes run from 1 to 36 without gaps or repeats. 0 is not among them, so an unset
	 * int matches none.
	 */
	public static final int WHERE_FRAME = 1;
	public static final int WHERE_ACCESSORY_MAIN = 2;
	public static final int WHERE_ACCESSORY_SUB = 3;
	public static final int WHERE_PRINT_SIZE = 4;
	public static final int WHERE_PRINT_POLARIOD_SIZE = 5;
	public static final int WHERE_PRINT_SQUARE_SIZE = 6;
	public static final int WHERE_PRINT_SETTING = 7;
	public static final int WHERE_PRINT_POLARIOD_SETTING = 8;
	public static final int WHERE_PRINT_SQUARE_SETTING = 9;
	public static final int WHERE_PRINT_IDENTIFICATION = 10;
	public static final int WHERE_SQUARE_PACK = 11;
	public static final int WHERE_SQUARE_SETTING = 12;
	public static final int WHERE_POLARIOD_PACK = 13;
	public static final int WHERE_POLARIOD_SETTING = 14;
	public static final int WHERE_PRINT_STICKER_FRAME = 15;
	public static final int WHERE_PRINT_STICKER_SETTING = 16;
	public static final int WHERE_FIRST_COLLAGE = 17;
	public static final int WHERE_COLLAGE = 18;
	public static final int WHERE_FRAME_SETTING = 19;
	public static final int WHERE_FRAME_CHANGE_IMAGE = 20;
	public static final int WHERE_ALBUM = 21;
	public static final int WHERE_SIMPLE_BOOK = 22;
	public static final int WHERE_ORDER_HISTORY = 23;
	public static final int WHERE_CALENDAR_SIZE = 24;
	public static final int WHERE_PAY = 25;
	public static final int WHERE_CART_LIST = 26;
	public static final int WHERE_ORDER_DETAIL = 27;
	public static final int WHERE_FLIP_BOOK = 28;
	public static final int WHERE_FLIP_BOOK_ADD_PAGE = 29;
	public static final int WHERE_ORDER = 30;
	public static final int WHERE_GIFT_PACK = 31;
	public static final int WHERE_GIFT_PACK_SETTING = 32;
	public static final int WHERE_MCALENDAR = 33;
	public static final int WHERE_CALENDAR = 34;
	public static final int WHERE_CASE = 35;
	public static final int WHERE_FANCY = 36;
	public static final String KEY_TAB = "key_tab";
	/**
	 * The TAB_ values form separate sets that reuse numbers: TAB_PHOTOPRINT and TAB_4x6 are both
	 * 0, TAB_8x10 and TAB_CALENDAR are both 4, and TAB_SIMPLE_PHOTOBOOK and TAB_EVENT are both 6.
	 * A value read from KEY_TAB does not by itself say which set it belongs to, and a single
	 * switch listing two equal constants would not compile.
	 */
	public static final int TAB_PHOTOPRINT = 0;
	public static final int TAB_PHOTOBOOK = 1;
	public static final int TAB_PHONECASE = 2;
	public static final int TAB_PHOTOFRAME = 3;
	public static final int TAB_4x6 = 0;
	public static final int TAB_5x7 = 1;
	public static final int TAB_6x6 = 2;
	public static final int TAB_8x8 = 3;
	public static final int TAB_8x10 = 4;
	public static final int TAB_CALENDAR = 4;
	public static final int TAB_ACCESSORY = 5;
	public static final int TAB_GOODS = 9;
	public static final int TAB_SIMPLE_PHOTOBOOK = 6;
	public static final int TAB_EVENT = 6;
	public static final int TAB_DESIGN_PHOTOBOOK = 7;
	public static final int TAB_FLIP_BOOK = 8;

	public static final String KEY_MAIN_ID = "key_main_id";
	public static final String KEY_WHICH_TYPE = "key_which_type";
	public static final String KEY_LIMIT_TYPE = "limit_type";
	/**
	 * LIMIT_TYPE_NO is 0, the default of an unset int, and 1 to 3 name the three comparison kinds.
	 */
	public static final int LIMIT_TYPE_NO = 0;
	public static final int LIMIT_TYPE_ATLEAST = 1;
	public static final int LIMIT_TYPE_EQUAL = 2;
	public static final int LIMIT_TYPE_LESS = 3;

	public static final String KEY_CASE_COUNT = "key_case_count";	// 폰 케이스 사진 장수
	public static final String KEY_IMAGE_URL = "key_image_url";
	public static final String KEY_COUPON_WHERE = "key_coupon_where";
	public static final String KEY_COUPON_INCLUDE_CARRYMONEY = "key_coupon_include_carrymoney";

	public static final String KEY_SALERATE = "key_salerate";

	public static final String KEY_PAY_KIND = "key_pay_kind";
	public static final String KEY_COUPON_CODE = "key_coupon_code";
	public static final String KEY_COUPON_MONEY = "key_coupon_money";
	public static final String KEY_ORDER_ID = "key_order_id";
	public static final String KEY_GONEXT = "key_gonext";
	public static final String KEY_OBJECT = "key_obj";
	public static final String KEY_ORDER_NO = "key_order_no";
	public static final String KEY_DIRECTLY_ORDER = "key_directly_order";
	public static final String KEY_DIRECTLY_ORDER_CARTNO = "key_directly_order_cartno";
	public static final String KEY_FANCY_PRICE = "key_fancy_price";
	public static final String KEY_FANCY_DIS_PRICE = "key_fancy_dis_price";

	/**
	 * The indexes 0 to 5 line up by name with PREF_KEY_USER_ID, PREF_KEY_USER_KEY,
	 * PREF_KEY_USER_EXP_DAY, PREF_KEY_PRINT_SESSIONID, PREF_KEY_LOGINTYPE and PREF_KEY_EMAIL, so a
	 * six-slot array covers them all.
	 */
	public static final int USER_INFO_USERID = 0;
	public static final int USER_INFO_USERKEY = 1;
	public static final int USER_INFO_USER_EXP_DAY = 2;
	public static final int USER_INFO_SESSIONID = 3;
	public static final int USER_INFO_LOGINTYPE = 4;
	public static final int USER_INFO_EMAIL = 5;

	// 교환결제
	public static final String KEY_EXCHANGE_KIND = "key_exchange_kind";

	// return value
	public static final String RT_SUCCESS = "success";
	/**
	 * This code is kept as a string and should be compared with equals. Parsing it as a number
	 * would turn "0000" into 0 and lose the four-digit form.
	 */
	public static final String RT_OK_UBOX = "0000";

	// intro
	public static final int USER_LOGIN_NONE = 0;
	/**
	 * USER_LOGIN_NONE is 0, so an int that was never set reads as USER_LOGIN_NONE.
	 */
	public static final int USER_LOGIN_USERID = 1;
	public static final int USER_LOGIN_NONACCOUNT = 2;

	// 슬라이드 넘김주기
	public static final long SLIDE_CYCLE_S = 5000;
	// GCM 발송번호
	public static final String GCM_PROJECT_NUMBER = "YOUR_GCM_PROJECT_NUMBER";
	// 푸시수신
	public static final int PUSH_RECEIVE_NONE = 0;
	/**
	 * PUSH_RECEIVE_NONE is 0 in the same way, with agree and disagree at 1 and 2.
	 */
	public static final int PUSH_RECEIVE_AGREE = 1;
	public static final int PUSH_RECEIVE_DISAGREE = 2;

	// 구글 애널리틱스 ID
	public static final String PROPERTY_ID_FOR_TRACKING = "YOUR_GA_TRACKING_ID";

	public static final String KEY_FILE_IDX = "key_file_idx";
	
	
	//SERVER
	public static final String SERVER_ADDR = System.getProperty("server.url", "https://app.photoprint.example:7443/");
	/**
	 * SERVER_ADDR and SERVER_ADDR_SSL are each read once, at class initialization, from the system
	 * property server.url with the same fallback. A later System.setProperty changes neither them
	 * nor any URL built from them. Every path below is appended directly, so the base must end
	 * with "/". A property "B/" gives URL_API_BASE "B/API2/" and URL_LOGIN "B/API2/LoginOK.asp",
	 * while "B" without the slash would give "BAPI2/LoginOK.asp".
	 */
	public static final String SERVER_ADDR_SSL = System.getProperty("server.url", "https://app.photoprint.example:7443/");

	/**
	 * This URL is written out in full rather than built on SERVER_ADDR, so the server.url property
	 * does not affect it. The same holds for the UBOX_ URLs further down.
	 */
	public static final String UBOX_LOGIN_URL = "https://openapi.uplusbox.co.kr/restapi/user/login";
	public static final String URL_API_BASE = SERVER_ADDR_SSL + "API2/";
	/**
	 * URL_API_BASE and URL_API_BASE_SSL hold the same string. URL_API_BASE_OLD uses the "API/"
	 * folder instead of "API2/", and the only constant here built on it is URL_CASE_LIST.
	 */
	public static final String URL_API_BASE_OLD = SERVER_ADDR_SSL + "API/";
	public static final String URL_API_BASE_SSL = SERVER_ADDR_SSL + "API2/";
	public static final String URL_VERSION = URL_API_BASE + "Version.asp"; 
	/**
	 * These three also read server.url, each with its own fallback. When the property is set, all
	 * three start with the same value as SERVER_ADDR; for example, a property "B/" gives
	 * URL_SEND_PUSHID "B/regkey_new.php". Only when the property is unset do they use their
	 * separate fallbacks.
	 */
	public static final String URL_CHECK_VERION = System.getProperty("server.url", "http://203.0.113.10:8888/") + "lguplusprint_version.php";
	public static final String URL_PUSH_REGISTER_CHECK = System.getProperty("server.url", "http://203.0.113.10:7777/") + "check_register_gcm.php";
	public static final String URL_SEND_PUSHID = System.getProperty("server.url", "http://203.0.113.10:7777/") + "regkey_new.php";
	public static final String URL_LOGIN = URL_API_BASE + "LoginOK.asp";
		
	public static final String URL_LOGIN_KAKAO = URL_API_BASE +  "Kakao.Member.asp";
	public static final String URL_LOGIN_NAVER = URL_API_BASE + "Naver.Member.asp";
	public static final String URL_LOG = URL_API_BASE + "Log.asp";
	public static final String URL_INFO_COST = URL_API_BASE + "InfoCost.asp";
	public static final String URL_INFO_PRINT = URL_API_BASE + "InfoPrint.asp";
	public static final String URL_INFO_CENTER = URL_API_BASE + "InfoCenter.asp";
	public static final String URL_ALBUM_PRODUCT_INFO = URL_API_BASE + "InfoAlbum.asp";
	public static final String URL_SESSION_KEY = URL_API_BASE + "SessionKey.asp";

	
	
	public static final String URL_CALENDAR_DETAIL = URL_API_BASE + "CalendarDetail.asp";
	
	/**
	 * This URL is built on SERVER_ADDR rather than the API base, giving base +
	 * "Main/PrdDetail.asp", outside the API2 folder. URL_MAIN, URL_PAYMENT, URL_TAB_TO_EVENT and
	 * URL_EXCHANGE also sit outside API2.
	 */
	public static final String URL_MAIN_PRD_DETAIL = SERVER_ADDR + "Main/PrdDetail.asp";
	
	public static final String URL_BOOK_LIST = URL_API_BASE + "BookList.asp";
	public static final String URL_BOOK_DETAIL_LIST = URL_API_BASE + "BookDetailList.asp";
	/**
	 * URL_PRINT_SIZE_INFO and URL_SIZE_INFO further down hold the same string, so both reach
	 * SizeInfo.asp.
	 */
	public static final String URL_PRINT_SIZE_INFO = URL_API_BASE + "SizeInfo.asp";
	/**
	 * Products come in groups of endpoints named Upload, UploadEnd and ToCart, for example
	 * PrintUpload.asp, PrintUploadEnd.asp and PrintToCart.asp.
	 */
	public static final String URL_PRINT_UPLOAD = URL_API_BASE + "PrintUpload.asp";
	public static final String URL_PRINT_UPLOAD_END = URL_API_BASE + "PrintUploadEnd.asp";
	public static final String URL_PRINT_TO_CART = URL_API_BASE + "PrintToCart.asp";
	public static final String URL_ALBUM_FP_TO_CART = URL_API_BASE + "FPBookToCart.asp";
	public static final String URL_ALBUM_DESIGN_TO_CART = URL_API_BASE + "DSBookToCart.asp";
	public static final String URL_ALBUM_SIMPLE_TO_CART = URL_API_BASE + "SMBookToCart.asp";
	
	public static final String URL_ALBUM_TEMPLATE_ADD_PG_IMPORT_INFO = URL_API_BASE + "AlbumListAddPg.asp";
	public static final String URL_PRINT_POLARIOD_UPLOAD = URL_API_BASE + "PolaroidUpload.asp";
	
	public static final String URL_PRINT_POLARIOD_UPLOAD_END = URL_API_BASE + "PolaroidUploadEnd.asp";
	public static final String URL_PRINT_POLARIOD_TO_CART = URL_API_BASE + "PolaroidToCart.asp";
	public static final String URL_PRINT_POLARIOD_PACK_UPLOAD = URL_API_BASE + "PolaroidPackUpload.asp";
	public static final String URL_PRINT_POLARIOD_PACK_UPLOAD_END = URL_API_BASE + "PolaroidPackUploadEnd.asp";
	public static final String URL_PRINT_POLARIOD_PACK_TO_CART = URL_API_BASE + "PolaroidPackToCart.asp";
	

	public static final String URL_ALBUM_SIMPLE_UPLOAD = URL_API_BASE + "SMBookUpload.asp";
	public static final String URL_ALBUM_DESIGN_UPLOAD = URL_API_BASE + "DSBookUpload.asp";
	public static final String URL_FLIP_BOOK_TEMPLATE = URL_API_BASE + "FPBookInfo.asp";
	public static final String URL_FLIP_BOOK_UPLOAD = URL_API_BASE + "FPBookUpload.asp";
	public static final String URL_FLIP_BOOK_SAVE = URL_API_BASE + "FPBookSave.asp";
	public static final String URL_ALBUM_SIMPLE_UPLOAD_END = URL_API_BASE + "SMBookUploadEnd.asp";

	public static final String URL_ALBUM_DESIGN_UPLOAD_END = URL_API_BASE + "DSBookUploadEnd.asp";


	public static final String URL_ALBUM_PRINT_UPLOAD_ADD_PG = URL_API_BASE + "AlbumUploadAddPg.asp";
	
	public static final String URL_CART_COUNT = URL_API_BASE + "MyCartCnt.asp";
	public static final String URL_SIMPLE_BOOK_LIST = URL_API_BASE + "SMBookList.asp";
	public static final String URL_DESIGN_BOOK_LIST = URL_API_BASE + "DSBookList.asp";
	public static final String URL_DESIGN_BOOK_DETAIL = URL_API_BASE + "DSBookDetail.asp";

	
	public static final String URL_CART_LIST = URL_API_BASE + "CartList.asp";
	public static final String URL_CART_CNT_UPDATE = URL_API_BASE + "CartOrdCntUpdate.asp";
	public static final String URL_CART_DETAIL = URL_API_BASE + "CartDetail.asp";
	public static final String URL_CART_DEL = URL_API_BASE + "CartDel.asp";
	public static final String URL_CART_TO_ORDER = URL_API_BASE + "CartToOrder.asp";
	public static final String URL_GET_ORDER = URL_API_BASE + "Order.asp";
	
	public static final String URL_FANCY_TO_CART = URL_API_BASE + "GoodsToCart.asp";
	public static final String URL_FRAME_TO_CART = URL_API_BASE + "FrameToCart.asp";
	
	
	public static final String URL_CASE_TO_CART = URL_API_BASE + "PhoneCaseToCart.asp";
	public static final String URL_CASE_UPLOAD = URL_API_BASE + "PhoneCaseUpload.asp";
	public static final String URL_SHOP_TO_CART = URL_API_BASE + "ShopToCart.asp";
	public static final String URL_CALENDAR_TO_CART = URL_API_BASE + "CalendarToCart.asp";
	public static final String URL_CALENDAR_DATA = URL_API_BASE + "CalendarData.asp";
	public static final String URL_CALENDAR_LIST = URL_API_BASE + "CalendarList.asp";
	public static final String URL_MCALENDAR_INFO = URL_API_BASE + "MCalendar.asp";	
	
	/**
	 * CalendarDataNew.asp is a separate script from the CalendarData.asp behind URL_CALENDAR_DATA.
	 */
	public static final String URL_CALENDAR_DATA_NEW = URL_API_BASE + "CalendarDataNew.asp";
	
	public static final String URL_CALENDAR_UPLOAD = URL_API_BASE + "CalendarUpload.asp";
	public static final String URL_CALENDAR_UPLOAD_END = URL_API_BASE + "CalendarUploadEnd.asp";
	
	
	public static final String URL_PRINT_MCALENDAR_TO_CART = URL_API_BASE + "MCalendarToCart.asp";
	public static final String URL_PRINT_MCALENDAR_UPLOAD = URL_API_BASE + "MCalendarUpload.asp";
	public static final String URL_PRINT_MCALENDAR_UPLOAD_END = URL_API_BASE + "MCalendarUploadEnd.asp";
	
	public static final String URL_DESIGN_BOOK_TEMPLATE = URL_API_BASE + "DSBookTemplate.asp";
	
	public static final String URL_MEMBERINFO = URL_API_BASE + "MemberInfo.asp";
	/**
	 * MemberModifyNew.asp and the MemberModify.asp behind URL_CHANGE_USERINFO are two distinct
	 * endpoints.
	 */
	public static final String URL_CHANGE_USERINFO_NEW = URL_API_BASE + "MemberModifyNew.asp";

	public static final String URL_ORDER_LIST = URL_API_BASE + "MyOrderList.asp";
	public static final String URL_PRINT_ID_TO_CART = URL_API_BASE + "PrintIDToCart.asp";

	
	
	public static final String URL_PRINT_ID_UPLOAD = URL_API_BASE + "PrintIDUpload.asp";

	public static final String URL_PRINT_ID_UPLOAD_END = URL_API_BASE + "PrintIDUploadEnd.asp";
	

	/**
	 * This holds the same string as URL_GUID_INFO below.
	 */
	public static final String URL_PERSONALINFO = URL_API_BASE + "PersonalInfo.asp";


	public static final String URL_CHANGE_PASSWORD = URL_API_BASE + "MemberPwdModify.asp";
	public static final String URL_CHANGE_USERINFO = URL_API_BASE + "MemberModify.asp";
	public static final String URL_SIGNUP = URL_API_BASE + "MJoinOK.asp";
	public static final String URL_REMOVE_ACCOUNT = URL_API_BASE + "MemberLeave.asp";
	public static final String URL_PHONE_AUTH = URL_API_BASE + "IdPwdFindSMS.asp";
	public static final String URL_FIND_ADDR = URL_API_BASE + "srchPost.asp";
	public static final String URL_ADDRESS_SEARCH = URL_API_BASE + "Post.asp";
	public static final String URL_REISSUE = URL_API_BASE + "UserIdReissue.asp";
	public static final String URL_USERIDCHECK = URL_API_BASE + "UserIdCheck.asp";
	public static final String URL_RECOVER_PASSWORD = URL_API_BASE + "UserPwdFind.asp";

	public static final String URL_MAIN = SERVER_ADDR_SSL + "main/index.asp";
	public static final String URL_ZERO_BANNER = URL_API_BASE + "Banner.asp";

	public static final String URL_TIME_SALE = URL_API_BASE + "TimeSale.asp";

	public static final String URL_SEARCH_POST_BY_ADDR = URL_API_BASE + "DongZipcode.asp";
	public static final String URL_SEARCH_POST_BY_ROAD = URL_API_BASE + "ZipcodeSrch.asp";

	public static final String URL_SEARCH_ROAD = URL_API_BASE + "StreetSido.asp";
	public static final String URL_ADDR_HISTORY = URL_API_BASE + "AddressInfo.asp";

	public static final String URL_COUPON_LIST = URL_API_BASE + "CouponList.asp";
	public static final String URL_USABLE_COUPON_LIST = URL_API_BASE + "MyUsableCouponList.asp";
	public static final String URL_PUSHCOUPON_SEND = URL_API_BASE + "PushCouponSend.asp";
	public static final String URL_COUPON_REG = URL_API_BASE + "CouponRegOk.asp";

	public static final String URL_PAYMENT = SERVER_ADDR_SSL +"Order2/Payment.asp";
	public static final String URL_ORDER_CANCEL =URL_API_BASE+ "MyOrderCancel.asp";
	public static final String URL_FRAME_UPLOAD = URL_API_BASE + "FrameUpload.asp";
	public static final String URL_FRAME_UPLOAD_END = URL_API_BASE + "FrameUploadEnd.asp";
	public static final String URL_FRAME_LIST = URL_API_BASE + "FrameList.asp";
	public static final String URL_FRAME_DETAIL = URL_API_BASE + "FrameDetail.asp";

	public static final String URL_PRINT_COLLAGE_UPLOAD = URL_API_BASE + "CollageUpload.asp";
	public static final String URL_PRINT_COLLAGE_UPLOAD_END = URL_API_BASE + "CollageUploadEnd.asp";
	public static final String URL_PRINT_COLLAGE_TO_CART = URL_API_BASE + "CollageToCart.asp";
	public static final String URL_PRINT_CALENDAR = URL_API_BASE + "Calendar.asp";
	public static final String URL_PRINT_STICKER_UPLOAD = URL_API_BASE + "StickerUpload.asp";
	public static final String URL_PRINT_STICKER_UPLOAD_END = URL_API_BASE + "StickerUploadEnd.asp";
	public static final String URL_PRINT_STICKER_TO_CART = URL_API_BASE + "StickerToCart.asp";
	public static final String URL_STICKER_LIST = URL_API_BASE + "StickerList.asp";

	public static final String URL_PRINT_SQUARE_UPLOAD = URL_API_BASE + "SquareUpload.asp";
	public static final String URL_PRINT_SQUARE_UPLOAD_END = URL_API_BASE + "SquareUploadEnd.asp";
	
	public static final String URL_PRINT_POLARIOD_COVERS = URL_API_BASE + "PolaroidPack.asp";
	public static final String URL_PRINT_SQUARE_COVERS = URL_API_BASE + "SquarePack.asp";
	public static final String URL_PRINT_SQUARE_TO_CART = URL_API_BASE + "SquareToCart.asp";

	public static final String URL_PRINT_SQUARE_PACK_UPLOAD = URL_API_BASE + "SquarePackUpload.asp";
	public static final String URL_PRINT_SQUARE_PACK_UPLOAD_END = URL_API_BASE + "SquarePackUploadEnd.asp";
	public static final String URL_PRINT_SQUARE_PACK_TO_CART = URL_API_BASE + "SquarePackToCart.asp";

	public static final String URL_PRINT_GIFT_UPLOAD = URL_API_BASE + "GiftPackUpload.asp";
	public static final String URL_PRINT_GIFT_UPLOAD_END = URL_API_BASE + "GiftPackUploadEnd.asp";
	public static final String URL_PRINT_GIFT_PACK_TO_CART = URL_API_BASE + "GiftPackToCart.asp";
	

	//////////////////////////////////////////////////////////////////////////////////////
	public static final String URL_ACCESSTERMS = URL_API_BASE + "AccessTerms.asp";

	/**
	 * This is the only endpoint here on the older "API/" folder: base + "API/PhoneCaseMain.asp".
	 */
	public static final String URL_CASE_LIST = URL_API_BASE_OLD + "PhoneCaseMain.asp";
	public static final String URL_CASE_MODEL_LIST = URL_API_BASE + "PhoneCaseModel.asp";
	public static final String URL_PHONE_CASE_LIST = URL_API_BASE + "PhoneCaseList.asp";

	public static final String URL_ACCESSORY_LIST = URL_API_BASE + "ShopMain.asp";
	public static final String URL_SHOP_LIST = URL_API_BASE + "ShopList.asp";
	public static final String URL_SHOP_DETAIL = URL_API_BASE + "ShopDetail.asp";

	public static final String URL_GUID_INFO = URL_API_BASE + "PersonalInfo.asp";

	public static final String URL_MYPOINT = URL_API_BASE + "MyPoint.asp";

	public static final String URL_NOTICE_LIST = URL_API_BASE + "Notice.asp";

	public static final String URL_SIZE_INFO = URL_API_BASE + "SizeInfo.asp";

	public static final String URL_EVENT_LIST = URL_API_BASE + "EventList.asp";

	public static final String URL_TAB_TO_EVENT = SERVER_ADDR + "Event/EventList.asp";

	public static final String URL_PRD_LIST = URL_API_BASE + "PrdMain.asp";
	public static final String URL_PRD_DETAIL = URL_API_BASE + "PRDDetail.asp";

	public static final String URL_PLUS_LIST = URL_API_BASE + "PlusList.asp";

	/**
	 * URL_FANCY_LIST and URL_FANCY_TEMPLETE_LIST both resolve to GoodsList.asp.
	 */
	public static final String URL_FANCY_LIST = URL_API_BASE + "GoodsList.asp";
	public static final String URL_FANCY_DETAIL = URL_API_BASE + "goodsdetail.asp";
	public static final String URL_FANCY_TEMPLETE_LIST = URL_API_BASE + "GoodsList.asp";
	
	public static final String URL_FANCY_UPLOAD = URL_API_BASE + "GoodsUpload.asp";
	public static final String URL_FANCY_UPLOAD_END = URL_API_BASE + "GoodsUploadEnd.asp";
	

	public static final String URL_PLUS_TO_CART = URL_API_BASE + "PlusToCart.asp";

	/**
	 * This holds the same string as URL_ACCESSTERMS.
	 */
	public static final String URL_USAGE_POLICY = URL_API_BASE + "AccessTerms.asp";

	public static final String URL_FAQ = URL_API_BASE + "FAQ.asp";

	public static final String URL_QUESTION_LIST = URL_API_BASE + "QNA.asp";
	public static final String URL_QUESTION_DETAIL = URL_API_BASE + "QNADetail.asp";
	public static final String URL_QUESTION_WRITE = URL_API_BASE + "QNARegWithFilesOk.asp";

	public static final String URL_MYREVIEW_LIST = URL_API_BASE + "MyReviewList.asp";
	public static final String URL_MYREVIEW_WRITE_LIST = URL_API_BASE + "MyReviewWriteList.asp";
	public static final String URL_MYREVIEW_CHANGE = URL_API_BASE + "ReviewUpdate.asp";
	public static final String URL_MYREVIEW_DELETE = URL_API_BASE + "MyReviewDel.asp";

	public static final String URL_ORDER_DETAIL = URL_API_BASE + "MyOrderDetail.asp";
	public static final String URL_ORDER_DETAIL_MORE = URL_API_BASE + "MyOrderGoodsDetail.asp";
	public static final String URL_REVIEW_WRITE = URL_API_BASE + "ReviewWrite.asp";
	public static final String URL_REVIEW_LIST = URL_API_BASE + "ReviewList.asp";
	/**
	 * Like URL_PAYMENT, this is built on SERVER_ADDR_SSL under the Order2 folder.
	 */
	public static final String URL_EXCHANGE = SERVER_ADDR_SSL + "Order2/transPoint.asp";
	public static final String URL_POPUP = URL_API_BASE + "Popup.asp";
	
	public static final String URL_ORDER_SEND = URL_API_BASE + "OrderSend.asp";
	
	
	///////////////////////////////////////////////////////////////////////////////////////
	// 파일 정보
	public static final int UBOX_FOLDER = 0;
	/**
	 * UBOX_FOLDER is 0 and UBOX_FILE is 1, giving two distinct entry kinds.
	 */
	public static final int UBOX_FILE = 1;
	// 서비스명
	public static final String UBOX_SEVICE_CD = "A03";
	/**
	 * UBOX_DOMAIN_URL has no trailing slash, and the UBOX_URL_ constants below join it with paths
	 * that begin with "/", so each result has a single slash there. A trailing slash on the domain
	 * would double it.
	 */
	public static final String UBOX_DOMAIN_URL = "https://openapi.uplusbox.co.kr";

	/**
	 * UBOX_SERVER_URL spells out the domain instead of concatenating UBOX_DOMAIN_URL, so a change
	 * of domain needs both fields edited.
	 */
	public static final String UBOX_SERVER_URL = "https://openapi.uplusbox.co.kr/openapi/service";
	public static final String UBOX_DOWNLOAD_URL_SUFFIX = "/openapi/download";
	public static final String UBOX_UPLOAD_URL_SUFFIX = "/restapi/file";
	// server url
	public static final String UBOX_URL_FILE_RENAME = UBOX_DOMAIN_URL + "/restapi/file/name";
	public static final String UBOX_URL_DELETE = UBOX_DOMAIN_URL + "/restapi/filesystem";
	public static final String UBOX_URL_FOLDER_CREATE = UBOX_DOMAIN_URL + "/restapi/folder";
	public static final String UBOX_URL_FOLDER_RENAME = UBOX_DOMAIN_URL + "/restapi/folder/name";
	public static final String UBOX_URL_USAGE = UBOX_DOMAIN_URL + "/restapi/user/usage";

	public static final String UBOX_CHECK_DOMAIN_URL = "http://203.0.113.2167";
	public static final String UBOX_DEVELOPMENT_DOMAIN_URL = "http://203.0.113.9";

	// 유박스 act

	public static final String UBOX_APIID_LOGIN = "Login";
	public static final String UBOX_APIID_LOGOUT = "Logout";
	public static final String UBOX_APIID_FILELIST = "FileList";
	public static final String UBOX_APIID_FOLDER_DELETE = "FolderDelete";
	public static final String UBOX_APIID_FILE_DELETE = "FileDelete";
	public static final String UBOX_APIID_UPLOAD_SERVER_INFO = "UploadServerInfo";
	public static final String UBOX_APIID_DOWNLOAD_SERVER_INFO = "DownloadServerInfo";
	public static final String UBOX_APIID_DOWNLOAD = "Download";
	public static final String UBOX_APIID_UPLOAD = "Upload";
	// uBox Auth id/pwd
	public static final String UBOX_AUTH_ID = "YOUR_UBOX_AUTH_ID";
	// uBox auth key
	public static final String UBOX_AUTH_KEY = "YOUR_UBOX_AUTH_KEY";

	public static final String STRING_MARKET_VERSION = "현재버전";
	public static final String STRING_CURRENT_VERSION = "사용자버전";

	/**
	 * The payment kinds are single-letter codes, and all fourteen are distinct, so a received code
	 * maps back to at most one constant. Because they are Strings, they are compared with equals.
	 */
	public static final String PAY_CARD = "C"; // 신용 카드
	public static final String PAY_VBANKPAY = "V";//가상 계좌
	public static final String PAY_NOBANK = "B";//실시간 계좌 이체
	public static final String PAY_PHONE = "M";//휴대폰 결제
	public static final String PAY_BOOKPAY = "Y";//북페이 결제
	public static final String PAY_CULTUREPAY = "S";//컬쳐캐쉬백 결제
	public static final String PAY_SMARTCULTUREPAY = "Q";//스마트 컬처백 결제
	public static final String PAY_HAPPYMONEYEPAY = "H";//해피머니 결제
	public static final String PAY_EGGMONEYPAY = "E";//에그머니 결제
	public static final String PAY_TEENCASHEPAY = "F";//틴캐쉬 결제
	public static final String PAY_ACCOUNTMOVE="A";//스마트 폰 > pc 계좌이체
	public static final String PAY_KAKAOPAY="K";//카카오머니
	public static final String PAY_NAVEROPAY="N";//네이버페이
	public static final String PAY_TOSSPAY="T";//토스페이
}
