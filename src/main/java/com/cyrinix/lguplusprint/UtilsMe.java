/*
 * Builds file paths for downloaded banners, templates, generated album and print pages, and photos
 * cached from cloud services, and keeps user and app settings. The path builders only format
 * strings from GlobalConst directories. Of them, only getCalendarCropTempPath creates a directory,
 * so the directories files are written to are expected to come from initStorage, which also prunes
 * the download and print-temp folders. Settings are split: some live in one private
 * SharedPreferences file, others in GlobalStat fields. deleteUserInfo resets parts of both on
 * logout.
 */
package com.cyrinix.lguplusprint;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.motu.CommonUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class UtilsMe {
	
	/**
	 * Prefixes put in front of a photo name so that files from different cloud sources can share
	 * ALBUM_UBOX_DIR without clashing; the ubox builders use no prefix.
	 */
	public static final String PREFIX_TCLOUD = "tcloud_";
	public static final String PREFIX_UCLOUD = "ucloud_";
	public static final String PREFIX_DROPBOX = "dropbox_";
	public static final String PREFIX_KAKAOSTORY = "kakaostory_";
	public static final String PREFIX_FACEBOOK = "facebook_";

	/**
	 * The name holds a space between the two numbers, for example count 3 and banner_id 12 give
	 * "banner_3 12.png" in DOWNLOAD_DIR.
	 */
	public static String getBannerImgLocalPath(int count, int banner_id) {
		return String.format("%s/banner_%d %d.png", 
				GlobalConst.DOWNLOAD_DIR, count, banner_id);
	}
    public static String getAccessoryImgLocalPath(int id) {
        return String.format("%s/accessory_%d.png",
                GlobalConst.DOWNLOAD_DIR, id);
    }
    public static String getCalendarSizeImgLocalPath(String type) {
        return String.format("%s/calendarbanner%s.png",
                GlobalConst.DOWNLOAD_DIR, type);
    }
    public static String getCaseSizeImgLocalPath(String type) {
        return String.format("%s/casebanner%s.png",
                GlobalConst.DOWNLOAD_DIR, type);
    }
    /**
     * Uses the same "theme_" pattern and directory as getBookThemeImgLocalPath, so type "5" here
     * and themeId 5 there resolve to the same file.
     */
    public static String getFPBookTemplateImgLocalPath(String type) {
        return  String.format("%s/theme_%s.png",
                GlobalConst.ALBUM_FLIP_THEME,type);
    }
    public static String getSimpleBookTemplateImgLocalPath(String key) {
        return String.format("%s/simplebook%s.png",
                GlobalConst.DOWNLOAD_DIR, key);
    }
    public static String getDesignBookImgLocalPath(String key) {
        return String.format("%s/designbook%s.png",
                GlobalConst.DOWNLOAD_DIR, key);
    }
    /**
     * Differs from getBunhalPhotoBookImgLocalPath only by the capital T in "Template", so the two
     * names can match on a file system that ignores case.
     */
    public static String getBunhalTemplateImgLocalPath(String key) {
        return String.format("%s/photobook_Template%s.png",
                GlobalConst.ALBUM_BUNHAL_DOWNLOAD, key);
    }
    public static String getBunhalPhotoBookImgLocalPath(String key) {
        return String.format("%s/photobook_template%s.png",
                GlobalConst.ALBUM_BUNHAL_DOWNLOAD, key);
    }
    public static String getStickerImgLocalPath(String type) {
        return String.format("%s/sticker_image%s.png",
                GlobalConst.DOWNLOAD_DIR, type);
    }
    public static String getSquareImgLocalPath(String type) {
        return  String.format("%s/square_image%s.png",
                GlobalConst.DOWNLOAD_DIR, type);
    }
    public static String getPolaroidImgLocalPath(String type) {
        return String.format("%s/polaroid_image%s.png",
                GlobalConst.DOWNLOAD_DIR, type);
    }
    public static String getSizeBannerImgLocalPath(int id) {
        return String.format("%s/banner_size_%d.png",
                GlobalConst.DOWNLOAD_DIR, id);
    }
    public static String getOptionImgLocalPath(int option_id) {
        return String.format("%s/option_%d.png",
                GlobalConst.DOWNLOAD_DIR, option_id);
    }
    /**
     * The extra underscore before ".png" keeps this file apart from getOptionImgLocalPath's file
     * for the same option_id.
     */
    public static String getOptionImgLocalPath_1(int option_id) {
        return String.format("%s/option_%d_.png",
                GlobalConst.DOWNLOAD_DIR, option_id);
    }

    public static String getBookThemeImgLocalPath(int themeId) {
        return String.format("%s/theme_%d.png", 
        		GlobalConst.ALBUM_FLIP_THEME, themeId);
	}

	public static String getBookThemeIconLocalPath(int themeId) {
		return String.format("%s/theme_icon_%d.png",
				GlobalConst.ALBUM_FLIP_THEME, themeId);
	}
    public static String getTimeSaleImgLocalPath(int count) {
        return String.format("%s/timesale_%d.png",
                GlobalConst.DOWNLOAD_DIR, count);
    }
    /**
     * %s applied to an int prints the same decimal digits as %d, so itemId 7 gives "list_7.jpg".
     */
    public static String getFancyListImgPath(int itemId){
        return String.format("%s/list_%s.jpg",
                GlobalConst.FANCY_TEMPLATE_DIR, itemId);
    }
    public static String getFancyThumbImgPath(int itemId){
        return String.format("%s/thumb_%s.jpg",
                GlobalConst.FANCY_TEMPLATE_DIR, itemId);
    }
    /**
     * Joins all four values with underscores, for example itemId 7, index 1, order 2 and filetype
     * "a" give "7_1_2_a_preview.jpg"; getFancyPrintImagePath uses the same stem with "_src.png".
     */
    public static String getFancyPreviewImgPath(int itemId,int index,int order,String filetype){
        return String.format("%s/%s_%s_%s_%s_preview.jpg",
                GlobalConst.FANCY_TEMPLATE_DIR, itemId,index,order,filetype);
    }
    public static String getFancyTemplateImgPath(int itemId){
        return String.format("%s/template_%s.png",
                GlobalConst.FANCY_TEMPLATE_DIR, itemId);
    }
    public static String getFancyPrintImagePath(int itemId,int index,int order,String filetype){
        return String.format("%s/%s_%s_%s_%s_src.png",
                GlobalConst.FANCY_TEMPLATE_DIR, itemId,index,order,filetype);
    }
    /**
     * The millisecond clock is narrowed to int and added to the name so that repeated saves of the
     * same id and count get new files; two calls in the same millisecond still yield the same
     * path.
     */
    public static String getAlbumPagePath(long id, int count) {
        return String.format("%s/album_%s_%s_%s%s",
                GlobalConst.ALBUM_FLIP, String.valueOf(id), String.valueOf(count),
				String.valueOf((int) System.currentTimeMillis()), ".jpg");
	}

	/**
	 * Same scheme as getAlbumPagePath with an extra "arrange" part, so arranged pages never take a
	 * plain page's name for the same id, count and stamp.
	 */
	public static String getAlbumArrangePagePath(long id, int count) {
		return String.format("%s/album_%s_%s_%s_%s%s",
				GlobalConst.ALBUM_FLIP, String.valueOf(id), String.valueOf(count),
				String.valueOf((int) System.currentTimeMillis()), "arrange", ".jpg");
    }
    /**
     * The name is only the narrowed millisecond stamp plus ".png", so it is unique per millisecond
     * and nothing more.
     */
    public static String getAlbumTextImagePath()
    {
        return String.format("%s/%s%s",
                GlobalConst.ALBUM_FLIP, String.valueOf((int)System.currentTimeMillis()), ".png");
    }
	/**
	 * Type 2 selects the "filter" name; every other value, including 0 and negatives, falls back
	 * to "rotate".
	 */
	public static String getAlbumFilterRotateImagePath(int type) {
		String dirs = "rotate";
		if (type == 2)
			dirs = "filter";
		return String.format("%s/%s_%s%s", GlobalConst.ALBUM_FLIP, dirs,
				String.valueOf((int) System.currentTimeMillis()), ".jpg");
    }
    /**
     * One file per type value, so a new crop of the same type overwrites the previous one.
     */
    public static String getCalendarCropTempPath(int type) {
        String filename  = String.format("%s/%s.png",
                GlobalConst.CALENDARTEMP_DIR,String.valueOf(type));
        File directory = null;
        // Unlike the other builders, this one creates its directory on demand, because the crop
        // folder is not among those initStorage makes; mkdir builds only the last path element.
        directory = new File(GlobalConst.CALENDARTEMP_DIR);
        if (!directory.exists()) {
            directory.mkdir();
        }
        return filename;
	}
    /**
     * Previews are grouped in a subdirectory per book_id, which this method does not create, for
     * example book_id 9 and old_num 2 give "9/preview2.png".
     */
    public static String getBunHalPreviewPath(long book_id, int old_num)
    {
        return String.format("%s/%s/preview%s.png",
                GlobalConst.ALBUM_BUNHAL_PREVIEW,String.valueOf(book_id),String.valueOf(old_num));
    }
    /**
     * Uses the full long millisecond value followed by "_" and the index, so pages made in the
     * same millisecond stay distinct when their index differs.
     */
    public static String getBunHalPageImgPathWithTime(String index)
    {
        long m_long = System.currentTimeMillis();
        return String.format("%s/pageImage%s.png",
                GlobalConst.ALBUM_BUNHAL_CACHE_DIR,String.valueOf(m_long)+"_"+index);
    }
    /**
     * Clears the bunhal page cache that getBunHalPageImgPathWithTime writes into; the directory is
     * handed to Utils.deleteFilesInDirectory only when it already exists.
     */
    public static void deleteCachedFiles()
    {
        String str = String.format("%s",GlobalConst.ALBUM_BUNHAL_CACHE_DIR);
        File cache_dir = new File(str);
        if(cache_dir.exists())
        {
            Utils.deleteFilesInDirectory(cache_dir);
        }
    }
	/**
	 * An id of 0 means the caller's path string becomes the base name; any other id replaces it,
	 * for example id 42 gives "42.png" and path is ignored.
	 */
	public static String getRealPrintImagePath(long id, String path) {
		if (id == 0) {
			return String.format("%s/%s.png", GlobalConst.PRINTTEMP_DIR, path);
		} else {
			return String.format("%s/%s.png", GlobalConst.PRINTTEMP_DIR,
					String.valueOf(id));
		}
    }
    /**
     * Shares the base-name rule of getRealPrintImagePath, so an item's raw, "_mixed" and
     * "_completed" files sit side by side in PRINTTEMP_DIR; initStorage clears that directory on
     * each run.
     */
    public static String getPrintCompletedImagePath(long id, String path)
    {
        if(id == 0) {
            return String.format("%s/%s_completed.jpg", GlobalConst.PRINTTEMP_DIR , path);
        } else {

            return String.format("%s/%s_completed.jpg", GlobalConst.PRINTTEMP_DIR , String.valueOf(id));
        }
	}
	public static String getRealPrintImagePathMixed(long id, String path) {
		if (id == 0) {
			return String.format("%s/%s_mixed.png", GlobalConst.PRINTTEMP_DIR,
					path);
		} else {
			return String.format("%s/%s_mixed.png", GlobalConst.PRINTTEMP_DIR,
					String.valueOf(id));
		}
    }

	/**
	 * The full image and its thumbnail share one name, the thumbnail marked only by a trailing
	 * underscore after ".jpg", for example "abc.jpg" and "abc.jpg_".
	 */
	public static String getUboxLocalPath(String name) {
		return String.format("%s/%s.jpg", GlobalConst.ALBUM_UBOX_DIR, name);
	}

	public static String getUboxLocalThumbPath(String name) {
		return String.format("%s/%s.jpg_", GlobalConst.ALBUM_UBOX_DIR, name);
	}

	/**
	 * Example: name "abc" gives "tcloud_abc.jpg", and the thumbnail builder below gives
	 * "tcloud_abc.jpg_"; the other cloud sources follow the same pattern with their own prefix.
	 */
	public static String getTcloudLocalPath(String name) {
		return String.format("%s/%s%s.jpg", GlobalConst.ALBUM_UBOX_DIR,
				PREFIX_TCLOUD, name);
	}

	public static String getTcloudLocalThumbPath(String name) {
		return String.format("%s/%s%s.jpg_", GlobalConst.ALBUM_UBOX_DIR,
				PREFIX_TCLOUD, name);
	}

	public static String getUcloudLocalPath(String name) {
		return String.format("%s/%s%s.jpg", GlobalConst.ALBUM_UBOX_DIR,
				PREFIX_UCLOUD, name);
	}

	public static String getUcloudLocalThumbPath(String name) {
		return String.format("%s/%s%s.jpg_", GlobalConst.ALBUM_UBOX_DIR,
				PREFIX_UCLOUD, name);
	}

	public static String getDropboxLocalPath(String name) {
		return String.format("%s/%s%s.jpg", GlobalConst.ALBUM_UBOX_DIR,
				PREFIX_DROPBOX, name);
	}

	public static String getDropboxLocalThumbPath(String name) {
		return String.format("%s/%s%s.jpg_", GlobalConst.ALBUM_UBOX_DIR,
				PREFIX_DROPBOX, name);
	}

	public static String getKakaostoryLocalPath(String name) {
		return String.format("%s/%s%s.jpg", GlobalConst.ALBUM_UBOX_DIR,
				PREFIX_KAKAOSTORY, name);
	}

	public static String getKakaostoryLocalThumbPath(String name) {
		return String.format("%s/%s%s.jpg_", GlobalConst.ALBUM_UBOX_DIR,
				PREFIX_KAKAOSTORY, name);
	}

	public static String getFacebookLocalPath(String name) {
		return String.format("%s/%s%s.jpg", GlobalConst.ALBUM_UBOX_DIR,
				PREFIX_FACEBOOK, name);
	}

	public static String getFacebookLocalThumbPath(String name) {
		return String.format("%s/%s%s.jpg_", GlobalConst.ALBUM_UBOX_DIR,
				PREFIX_FACEBOOK, name);
	}

	public static String getMainPageFilePath(String name) {
		return String.format("%s/%s.jpg", GlobalConst.PAGE_DIR, name);
	}

	/**
	 * Creates every working directory the app writes to and prunes two of them. Each mkdir creates
	 * only the final path element and reports failure by returning false, not by throwing, so a
	 * directory whose parent is missing is silently skipped.
	 */
	public static void initStorage() {
		File directory = null;
		directory = new File(GlobalConst.CACHE_DIR);
		if (!directory.exists()) {
			directory.mkdir();
		}
		// Files in the download folder are kept as a cache between runs and only aged ones are
		// dropped below; subdirectories are never touched.
		directory = new File(GlobalConst.DOWNLOAD_DIR);
		if (!directory.exists()) {
			directory.mkdir();
		} else {
			// remove downloaded files older than seven days
			File[] temp_files = directory.listFiles();
			Calendar cal = Calendar.getInstance();
			// Calendar.add rolls over month and year boundaries, so the cutoff is exactly seven
			// days before now whatever the day of the month.
			cal.add(Calendar.DAY_OF_MONTH, -7);
			long back_to_days = cal.getTimeInMillis();
			// listFiles returns null when the directory cannot be read, and the null check in the
			// loop condition turns that into an empty pass.
			for (int i = 0; temp_files != null && i < temp_files.length; i++) {
				if (temp_files[i].isFile()) {
					long lastModifed = temp_files[i].lastModified();
					if (lastModifed < back_to_days) {
						temp_files[i].delete();
					}
				}
			}
		}
		// Print temp files are not kept between runs: every plain file is deleted at startup, so
		// paths from getRealPrintImagePath and its siblings never survive a restart.
		directory = new File(GlobalConst.PRINTTEMP_DIR);
		System.out.println("dadadada " + GlobalConst.PRINTTEMP_DIR);
		if (!directory.exists()) {
			directory.mkdir();
		} else {
			File[] temp_files = directory.listFiles();
			for (int i = 0; temp_files != null && i < temp_files.length; i++) {
				if (temp_files[i].isFile()) {
					temp_files[i].delete();
				}
			}
		}
		directory = new File(GlobalConst.PHONECASE_DIR);
		if (!directory.exists()) {
			directory.mkdir();
		}
		directory = new File(GlobalConst.PRINTTEMP_DIR);
		if (!directory.exists()) {
			directory.mkdir();
		} else {
			File[] temp_files = directory.listFiles();
			for (int i = 0; temp_files != null && i < temp_files.length; i++) {
				if (temp_files[i].isFile()) {
					temp_files[i].delete();
				}
			}
		}
		// This folder name comes from the CommonUtils library, not from GlobalConst, but it is
		// created the same way.
		directory = new File(CommonUtils.FOLDERNAME);
		if (!directory.exists()) {
			directory.mkdir();
		}
		directory = new File(GlobalConst.SKIN_DIR_FULL);
		if (!directory.exists()) {
			directory.mkdir();
		}
		directory = new File(GlobalConst.ALBUM_BUNHAL);
		if (!directory.exists()) {
			directory.mkdir();
		}
		directory = new File(GlobalConst.ALBUM_BUNHAL_SKIN);
		if (!directory.exists()) {
			directory.mkdir();
		}
		directory = new File(GlobalConst.ALBUM_BUNHAL_CROP);
		if (!directory.exists()) {
			directory.mkdir();
		}
		directory = new File(GlobalConst.ALBUM_BUNHAL_CACHE_DIR);
		if (!directory.exists()) {
			directory.mkdir();
		}
		directory = new File(GlobalConst.ALBUM_BUNHAL_PREVIEW);
		if (!directory.exists()) {
			directory.mkdir();
		}
		directory = new File(GlobalConst.ALBUM_BUNHAL_DOWNLOAD);
		if (!directory.exists()) {
			directory.mkdir();
		}
		directory = new File(GlobalConst.ALBUM_UBOX_DIR);
		if (!directory.exists()) {
			directory.mkdir();
		}
		directory = new File(GlobalConst.PAGE_DIR);
		if (!directory.exists()) {
			directory.mkdir();
		}
		directory = new File(GlobalConst.ALBUM_FLIP);
		if (!directory.exists()) {
			directory.mkdir();
		}
        directory = new File(GlobalConst.ALBUM_FLIP_THEME);
        if (!directory.exists()) {
            directory.mkdir();
        }
        directory = new File(GlobalConst.ALBUM_FLIP_SKIN);
        if (!directory.exists()) {
            directory.mkdir();
        }
        directory = new File(GlobalConst.ALBUM_FLIP_TEMPLATE_DIR);
        if (!directory.exists()) {
            directory.mkdir();
        }
        directory = new File(GlobalConst.PRINT_COLLAGE_DIR);
        if (!directory.exists()) {
            directory.mkdir();
        }
		directory = new File(GlobalConst.PRINT_STICKER_FRAME_DIR);
		if (!directory.exists()) {
			directory.mkdir();
		}
		directory = new File(GlobalConst.FRAME_DIR);
        if (!directory.exists()) {
            directory.mkdir();
        }
        directory  = new File(GlobalConst.PRINT_SQUARE_PACK_DIR);
        if (!directory.exists()){
            directory.mkdir();
        }
        directory  = new File(GlobalConst.PRINT_GIFT_PACK_DIR);
        if (!directory.exists()){
            directory.mkdir();
        }
        directory  = new File(GlobalConst.PRINT_POLARIOD_PACK_DIR);
        if (!directory.exists()){
            directory.mkdir();
        }
        directory  = new File(GlobalConst.PRINT_CALENDAR_DIR);
        if (!directory.exists()){
            directory.mkdir();
        }
        directory  = new File(GlobalConst.FANCY_DIR);
        if (!directory.exists()){
            directory.mkdir();
        }
        directory  = new File(GlobalConst.FANCY_TEMPLATE_DIR);
        if (!directory.exists()){
            directory.mkdir();
        }
        directory  = new File(GlobalConst.FANCY_PRINT_TEMP_DIR);
        if (!directory.exists()){
            directory.mkdir();
        }
        directory  = new File(GlobalConst.FANCY_CACHE_DIR);
        if (!directory.exists()){
            directory.mkdir();
        }
	}

	/**
	 * All settings below share the file named by GlobalConst.PREFERENCE_NAME in private mode;
	 * commit writes synchronously on the calling thread and its boolean result is ignored.
	 */
	public static void setUCameraFileStr(Context context, String files) {
		SharedPreferences.Editor editor = context
				.getSharedPreferences(GlobalConst.PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putString("ucamera_select_images", files);
		editor.commit();
	}

	public static String getUCameraFileStr(Context context) {
		SharedPreferences pref = context.getSharedPreferences(GlobalConst.PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		// Returns the stored string as saved, or an empty string when nothing was saved yet.
		return pref.getString("ucamera_select_images", "");
	}

	public static void setPushReceiveState(Context context, int state) {
		SharedPreferences.Editor editor = context
				.getSharedPreferences(GlobalConst.PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putInt("push_receive_state", state);
		editor.commit();
	}

	public static int getPushReceiveState(Context context) {
		SharedPreferences pref = context.getSharedPreferences(GlobalConst.PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		// With nothing stored the state reads as 1, so receiving is treated as on until a value is
		// written.
		return pref.getInt("push_receive_state", 1);
	}

	public static void setMainActivityStart(Context context, boolean state) {
		SharedPreferences.Editor editor = context
				.getSharedPreferences(GlobalConst.PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putBoolean("main_activity_state", state);
		editor.commit();
	}

	public static boolean getMainActivityStart(Context context) {
		SharedPreferences pref = context.getSharedPreferences(GlobalConst.PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		// Reads false until setMainActivityStart has stored a value.
		return pref.getBoolean("main_activity_state", false);
    }
    //type 0: id  1: user key  2: expiry day  5: email
    public static void  setUserInfo(Context context, int type,String content) {
        SharedPreferences.Editor editor = context
                .getSharedPreferences(GlobalConst.PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        // Only the type codes 0, 1, 2 and 5 map to keys; any other type leaves the stored keys
        // unchanged, though commit still runs on the empty edit.
        if (type == 0)
            editor.putString("key_user_id_", content);
        else if (type == 1)
            editor.putString("key_user_key_", content);
        else if (type == 2)
            editor.putString("key_user_exp_day_", content);
        else if (type == 5)
            editor.putString("key_email_", content);
        editor.commit();
    }
    public static String getUserInfo(Context context, int type) {
        SharedPreferences pref = context.getSharedPreferences(GlobalConst.PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        String content = "";
        // Uses the same type-to-key mapping as setUserInfo; an unknown type returns the empty
        // string without reading.
        if (type == 0)
            content = pref.getString("key_user_id_", "");
        else if (type == 1)
            content = pref.getString("key_user_key_", "");
        else if (type == 2)
            content = pref.getString("key_user_exp_day_", "");
        else if (type == 5)
            content = pref.getString("key_email_", "");
        return content;
    }
    public static void setUserLoginType(Context context,int logintype) {
        SharedPreferences.Editor editor = context
                .getSharedPreferences(GlobalConst.PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt("key_user_logintype_", logintype);
        editor.commit();
    }
    public static int getUserLoginType(Context context) {
        SharedPreferences pref = context.getSharedPreferences(GlobalConst.PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        // Reads 0 until a login type has been stored, the same value deleteUserInfo writes back on
        // logout.
        return pref.getInt("key_user_logintype_", 0);
    }

    public static void setUserAutoLogin(Context context, boolean islogin) {
        SharedPreferences.Editor editor = context
                .getSharedPreferences(GlobalConst.PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean("ubox_login_auto_", islogin);
        editor.commit();
    }

    public static boolean getUserAutoLogin(Context context) {
        SharedPreferences pref = context.getSharedPreferences(GlobalConst.PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        // Auto login defaults to true, so a fresh install reads as enabled until setUserAutoLogin
        // stores false.
        return pref.getBoolean("ubox_login_auto_", true);
    }

	public static String getCurrentVersion(Context context) {
		String result = "";
		// The installed package's versionName is the primary source; only if the lookup throws
		// does the value saved by setCurrentVersion apply, and "1.0" when that was never saved.
		try {
			result = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			SharedPreferences pref = context.getSharedPreferences(GlobalConst.PREFERENCE_NAME,
					Context.MODE_PRIVATE);
			result = pref.getString("key_current_version", "1.0");
		}
		return result;
	}

	public static void setCurrentVersion(Context context, String version) {
		SharedPreferences.Editor editor = context
				.getSharedPreferences(GlobalConst.PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putString("key_current_version", version);
		editor.commit();
	}

	public static boolean checkIfExpired(Context context) {

		// The stored expiry is compared as text against today formatted as "yyyyMMdd". Two
		// eight-digit strings in that order sort the same way as the dates they name, so the
		// result is true from the expiry day onward.
		String exp_day = UtilsMe.getUserExpDay(context);
		String currentPeriod = "";
		try {
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			currentPeriod = sdf.format(cal.getTime());
		} catch (Exception e) {
		}
		// compareTo on strings is lexicographic, so the result is only a date comparison while
		// both sides use the same eight-digit layout.
		if (currentPeriod.compareTo(exp_day) >= 0)
			return true;
		else
			return false;
	}

	public static void setMarketVersion(Context context, String version) {
		SharedPreferences.Editor editor = context
				.getSharedPreferences(GlobalConst.PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putString("key_market_version", version);
		editor.commit();
	}

	public static String getMarketVersion(Context context) {
		SharedPreferences pref = context.getSharedPreferences(GlobalConst.PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		// The default argument is evaluated on every call, so the package lookup in
		// getCurrentVersion runs even when a market version is stored; with none stored the market
		// version equals the installed one.
		return pref.getString("key_market_version", getCurrentVersion(context));
	}

	/**
	 * The counters and the coupon text below are static fields on GlobalStat, not preferences, so
	 * they are shared across callers and never written to disk by this class.
	 */
	public static int getCouponCount() {
		return GlobalStat.COUPON_COUNT;
	}

	public static void setCouponCount(int count) {
		GlobalStat.COUPON_COUNT = count;
	}

	public static String getCouponInfo() {
		return GlobalStat.COUPON_INFO;
	}

	public static void setCouponInfo(String info) {
		GlobalStat.COUPON_INFO = info;
	}

	public static int getNewCartCount() {
		return GlobalStat.CARTLIST_COUNT;
	}

	public static void setNewCartCount(int count) {
		GlobalStat.CARTLIST_COUNT = count;
	}

	public static int getNoticeCount() {
		return GlobalStat.NOTICE_COUNT;
	}

	public static void setNoticeCount(int count) {
		GlobalStat.NOTICE_COUNT = count;
	}

	/**
	 * These wrappers fix the type code for setUserInfo and getUserInfo, so id, key and expiry day
	 * persist in preferences while name, nickname and most profile fields below live only in the
	 * GlobalStat instance.
	 */
	public static void setUserID(Context context, String userid) {
		setUserInfo(context, 0, userid);
	}

	public static String getUserID(Context context) {
		return getUserInfo(context, 0);
	}

	public static void setUserKey(Context context, String userkey) {
		setUserInfo(context, 1, userkey);
	}

	public static String getUserKey(Context context) {
		return getUserInfo(context, 1);
	}

	public static void setUserExpDay(Context context, String expday) {
		setUserInfo(context, 2, expday);
	}

	public static String getUserExpDay(Context context) {
		return getUserInfo(context, 2);
	}

	/**
	 * The Context parameter is unused here and in the other GlobalStat-backed accessors; it keeps
	 * their signatures alike.
	 */
	public static void setUserName(Context context, String username) {
		GlobalStat.getInstance().setUsername(username);
	}

	public static String getUserName(Context context) {
		return GlobalStat.getInstance().getUsername();
	}

	public static void setUserEmail(Context context, String useremail) {
		setUserInfo(context, 5, useremail);
	}

	public static String getUserEmail(Context context) {
		return getUserInfo(context, 5);
	}

	public static void setUserNickname(Context context, String usernickname) {
		GlobalStat.getInstance().setUsernickname(usernickname);
	}

	public static String getUserNickname(Context context) {
		return GlobalStat.getInstance().getUsernickname();
	}

	public static void setUserMobile(Context context, String usermobile) {
		GlobalStat.getInstance().setUsermobile(usermobile);
	}

	public static String getUserMobile(Context context) {
		return GlobalStat.getInstance().getUsermobile();
	}

	public static void setUserPoint(Context context, String userpoint) {
		GlobalStat.getInstance().setUserpoint(userpoint);
	}

	public static String getUserPoint(Context context) {
		return GlobalStat.getInstance().getUserpoint();
	}

	public static void setUserMclassimg(Context context, String usermclassimg) {
		GlobalStat.getInstance().setUsermclassimg(usermclassimg);
	}

	public static String getUserMclassimg(Context context) {
		return GlobalStat.getInstance().getUsermclassimg();
    }
    /**
     * Separate from setUserID: this one writes GlobalStat, while setUserID writes the
     * "key_user_id_" preference, so the two can hold different values.
     */
    public static void setUserId(Context context, String pUserId) {
        GlobalStat.getInstance().setUserId(pUserId);
    }

    public static String getUserId(Context context) {
        return GlobalStat.getInstance().getUserIdString();
    }

    public static void setUserJtype(Context context, String pUserJtype) {
        GlobalStat.getInstance().setUserjtype(pUserJtype);
    }

    public static String getUserJtype(Context context) {
        return GlobalStat.getInstance().getUserjtype();
    }

    public static void setUserMClass(Context context, String mClass) {
        GlobalStat.getInstance().setUsermclass(mClass);
    }

    public static String getUserMClass(Context context) {
        return GlobalStat.getInstance().getUsermclass();
    }

    public static void setUserZipcode(Context context, String zipcode) {
        GlobalStat.getInstance().setUserzipcode(zipcode);
    }

    public static String getUserZipcode(Context context) {
        return GlobalStat.getInstance().getUserzipcode();
    }

    public static void setUserAddr(Context context, String addr) {
        GlobalStat.getInstance().setUseraddr(addr);
    }

    public static String getUserAddr(Context context) {
        return GlobalStat.getInstance().getUseraddr();
    }

    public static void setUserAddrdetail(Context context, String addrdetail) {
        GlobalStat.getInstance().setUseraddrdetail(addrdetail);
    }

    public static String getUserAddrdetail(Context context) {
        return GlobalStat.getInstance().getUseraddrdetail();
    }

    public static void setUserBirthday(Context context, String birthday) {
        GlobalStat.getInstance().setUserbirthday(birthday);
    }

    public static String getUserBirthday(Context context) {
        return GlobalStat.getInstance().getUserbirthday();
    }

    public static void setUserBirthgb(Context context, String birthgb) {
        GlobalStat.getInstance().setUserbirthgb(birthgb);
    }

    public static String getUserBirthgb(Context context) {
        return GlobalStat.getInstance().getUserbirthgb();
    }

    public static void setUserSmsgb(Context context, String smsgb) {
        GlobalStat.getInstance().setUsersmsgb(smsgb);
    }

    public static String getUserSmsgb(Context context) {
        return GlobalStat.getInstance().getUsersmsgb();
    }

    public static void setUserEmailrecgb(Context context, String emailrecgb) {
        GlobalStat.getInstance().setUseremailrecgb(emailrecgb);
    }

    public static String getUserEmailrecgb(Context context) {
        return GlobalStat.getInstance().getUseremailrecgb();
    }
    /**
     * Resets the login type and the preference keys for types 0 to 2, then blanks the GlobalStat
     * profile fields and the counters. The stored email key (type 5) is left as it is.
     */
    public static void deleteUserInfo(Context c) {
        setUserLoginType(c,0);
        setUserInfo(c, 0, "");
        setUserInfo(c, 1, "");
        setUserInfo(c, 2, "");

        setUserInfo(c, 3, "");
        GlobalStat.getInstance().setUsername("");
        GlobalStat.getInstance().setUsermobile("");
        GlobalStat.getInstance().setUseremail("");
        GlobalStat.getInstance().setUserpoint("");
        GlobalStat.getInstance().setUsermclass("");
        GlobalStat.getInstance().setUserpwd("");
        GlobalStat.getInstance().setUsernickname("");


        GlobalStat.getInstance().setUserzipcode("");
        GlobalStat.getInstance().setUseraddr("");
        GlobalStat.getInstance().setUseraddrdetail("");
        GlobalStat.getInstance().setUserbirthday("");
        GlobalStat.getInstance().setUsersmsgb("");
        // The counters are zeroed after the profile so that views reading them after logout show
        // no cart, notice or coupon badges.
        setNewCartCount(0);
        setNoticeCount(0);
        setCouponCount(0);
        // Point is set to "0" here after the earlier empty value, so it ends as "0" rather than
        // blank.
        setUserPoint(c, "0");
    }
    /**
     * Clears only the email held in GlobalStat; the email saved in preferences through
     * setUserEmail remains.
     */
    public static void deleteUserIdPw(Context c)
    {
        GlobalStat.getInstance().setUseremail("");
    }
	public static void setCoverStartX(Context context, int x) {
		// A negative x is ignored, keeping the previously stored value, so the stored start is
		// never negative.
		if (x < 0)
			return;
		try {
			SharedPreferences.Editor editor = context.getSharedPreferences(
					GlobalConst.PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
			editor.putInt("cover_start_x", x);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static int getCoverStartX(Context context) {
		SharedPreferences pref = context.getSharedPreferences(GlobalConst.PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		// Reads 89 until a value has been stored with setCoverStartX.
		return pref.getInt("cover_start_x", 89);
	}
}
