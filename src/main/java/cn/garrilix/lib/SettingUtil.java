/*
 * Persists the app's user settings and one-time flags in Android SharedPreferences through static
 * getter and setter pairs. Almost every pair reads or writes one key in the "setting" preferences
 * file; the app-update values live in a separate "settingupdate" file that can be wiped on its
 * own. init must run once before any other call, because every method reaches storage through the
 * application context it saves. Getters return a fixed default when a key is missing. Setters
 * write synchronously with commit. A few methods combine keys: the material "new" flags depend on
 * the first-enter flag, and the check-in and push checks compare stored timestamps with the
 * current clock.
 */
package cn.garrilix.lib;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

/**
 * Holds no instance state; all methods are static and share the single context saved by init.
 */
public class SettingUtil {
    // setting
    private static final String SETTING = "setting";
    /**
     * Separate file name for update error code, error time and app detail, so clearUpdateErrorCode
     * can clear that file without touching the main settings.
     */
    private static final String SETTING_UPDATE = "settingupdate";
    private static final String SETTING_LOG = "settinglog";
    
    public static final String SHARE_PREF = "share_pref" ; 
    // 分享（Share）
    public static final String SHARE_SHARED = "share" ; 
    public static final String SHARE_TOPIC = "share_topic" ;
    
    // 自动美化
    public static final String AUTO_BEAUTY_LEVEL = "autobeautylevel_306";
    /**
     * Key for an int array stored as one string of values joined by "|", written by
     * setAutoBeautyNew and parsed by getAutoBeautyNew.
     */
    public static final String AUTO_BEAUTY_NEW = "autobeautynew";
    public static final String IS_AUTO_BEAUTY_NEW_TIP_SHOWED = "is_auto_beauty_new_tip_showed";
    public static final String IS_AUTO_BEAUTY_NEW_SHOWED = "is_auto_beauty_new_showed";
    
    // post new
    public static final String IS_EFFECT_NEW_SHOWED = "is_effect_new_pink_showed" ; 
    
    // text bubble new
    public static final String IS_TEXT_BUBBLE_NEW_SHOWED = "is_text_bubble_new_showed" ; 
    
    /**
     * The five beauty keys from here down to EYEENLARGE hold int levels; their getters return 75
     * for SKINWHITE and 25 for the other four when nothing has been saved.
     */
    public static final String SKINSMOOTH = "skinsmooth" ;
    public static final String SKINWHITE = "skinwhite" ;
    public static final String REDEYEREMOVE = "redeyeremove" ;
    public static final String THIN = "thin";
    public static final String EYEENLARGE = "eyeenlarge";
    public static final String IS_MAKEUP_NEW_SHOWED = "is_makeup_new_showed";
    
    // 拼图海报
    private static final String JIGSAW_POSTER_NEW = "is_poster_show_new"; 
    
    /**
     * These feature flags default to true when unset, so the feature counts as new until its
     * setter stores false.
     */
    public static final String MOTU_JIGSAW = "motu_jigsaw";
    public static final String MOTU_PICK = "motu_pick309";
    
    public static final String MOTU_EXTERNAL = "motu_external307";
    
    // material
    public static final String MATERIAL_TIME = "material_time" ; 
    
    public static final String MATERIAL_COLLAGE_FRAME = "material_collage_frame" ; 
    public static final String MATERIAL_FRAME_H = "material_frame_h" ; 
    public static final String MATERIAL_FRAME_V = "material_frame_v" ; 
    
    public static final String MATERIAL_WORD = "material_word" ; 
    public static final String MATERIAL_ACCE = "material_acce" ; 
    public static final String MATERIAL_JOKE = "material_joke" ; 
    
    public static final String MATERIAL_COLLAGE_FREE_BG = "material_collage_free_bg";
    public static final String MATERIAL_DYNAMIC_FRAME   = "material_dynamic_frame";
    public static final String MATERIAL_THEME = "material_theme";
    /**
     * Read by setMaterailNew and getMaterailNew: until this flag is true, both methods apply fixed
     * rules instead of the stored per-key flags.
     */
    public static final String MATERIAL_FIRST_ENTER   = "material_first_enter";
    private static final String MATERIAL_THEME_GUIDE = "material_theme_guide";
    
    public static final String MATERIAL_THEME_TIME = "material_theme_time";
    
    private static final String FACE_GUIDE = "face_guide";
    private static final String FACE_GUIDE_N_TIME_USE = "face_guide_n_use" ; 
    
    private static final String FACE_COUPLE_GUIDE = "face_couple_guide";
    private static final String FACE_COUPLE_GUIDE_N_TIME_USE = "face_couple_guide_n_use" ; 
    
    private static final String CHECKIN_TIME = "last_checkin_time";
    /**
     * Milliseconds; compared with a strict greater-than in getIsNeed2Checkin.
     */
    private static final int    CHECKIN_INTERVAL = 86400000; // 1天
    
    private static final String GET_SYSTEM_MSG = "last_get_system_msg_time";
    /**
     * Milliseconds; compared with a strict greater-than in getIsNeed2PushMsg.
     */
    private static final int    SYSTEM_MSG_INTERVAL = 21600000; //6小时
    
    /**
     * Set only by init. Every accessor dereferences it, so calling any of them before init throws
     * a NullPointerException.
     */
    private static Context mAppContext;
        
    private static final String MATERIAL_JSON = "_material_json" ; 
    private static final String SIZEKEY = "size_ind" ;
    
    // save original setting.
    private static final String SAVEORIGNALKEY = "save_orignal";
    
    private static final String FEEDBACK_SETTING = "FEEDBACK_SETTING";
    /**
     * These three codes are stored under FEEDBACK_SETTING, and getFeedBack returns SAVE_UNKONWN
     * when nothing has been saved.
     */
    public static final int SAVE_OK = 1 ;
    public static final int SAVE_CANCEL = 2 ;
    public static final int SAVE_UNKONWN = 3 ;
    
    // 存图格式
    private static final String SAVE_TYPE_SETTING = "SAVE_TYPE" ; 
    /**
     * getSaveType falls back to SAVE_TYPE_PNG when no format has been stored. setSaveType stores
     * any int it is given and does not check it against these two values.
     */
    public static final int SAVE_TYPE_PNG = 1 ; 
    public static final int SAVE_TYPE_JPG = 2 ; 
    
    // log 生成
    private static final String LOG_SAVED = "LOG_SAVED";
    private static final String LOG_CHANNEL = "LOG_CHANNEL";
    
    // FirstUse
    private static final String FIRST_LOGIN_DATE = "FIRST_LOGIN_DATE";
    
    /**
     * 是否保存原始图
     */
    public static void setSaveOrignalImgeSetting(boolean set){
        // Every setter gets a fresh editor from the same "setting" file, so each call is a
        // separate write of a single key.
        SharedPreferences.Editor editor = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE).edit();
        editor.putBoolean(SAVEORIGNALKEY, set);
        
        // commit writes synchronously and returns a success flag, which is ignored here. Callers
        // on the main thread wait for the disk write.
        editor.commit();
    }
    
    public static boolean getSaveOrignalImgeSetting(){
        // Defaults to true, so original images are kept until the user turns this off.
        return mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE).getBoolean(SAVEORIGNALKEY, true);
    }
    
    // 记录反馈数
    public static void setFeedBack(int feedbackCount){
        // Stores the count as given; there is no range check, and the same key also yields
        // SAVE_UNKONWN when read before any write.
        mAppContext
        .getSharedPreferences(SETTING, Context.MODE_PRIVATE)
        .edit()
        .putInt(FEEDBACK_SETTING, feedbackCount)
        .commit();
    }
    
    public static int getFeedBack(){
        // Returns 3 (SAVE_UNKONWN) if no value has been saved.
        return mAppContext
                .getSharedPreferences(SETTING, Context.MODE_PRIVATE)
                .getInt(FEEDBACK_SETTING, SAVE_UNKONWN);
    }
    
    // 获取当前设置的 保存格式
    public static int getSaveType(){
        // Returns the stored int unchanged, so any value passed to setSaveType comes back here.
        return mAppContext
                .getSharedPreferences(SETTING, Context.MODE_PRIVATE)
                .getInt(SAVE_TYPE_SETTING, SAVE_TYPE_PNG);
    }
    
    // 设置当前获取的保存格式
    public static void setSaveType( int type ){
        mAppContext
        .getSharedPreferences(SETTING, Context.MODE_PRIVATE)
        .edit()
        .putInt(SAVE_TYPE_SETTING, type)
        .commit();
    }
    
    // 设置当前是否生成log
    public static void setLogSaved( boolean handled ){
        // Plain boolean flag; getLogSaved reads it back with a default of false.
        mAppContext
        .getSharedPreferences(SETTING, Context.MODE_PRIVATE)
        .edit()
        .putBoolean(LOG_SAVED, handled)
        .commit();
    }
    
    // 获取当前是否生成log
    public static boolean getLogSaved(){
        // False until setLogSaved(true) has been called.
        return mAppContext
                .getSharedPreferences(SETTING, Context.MODE_PRIVATE)
                .getBoolean(LOG_SAVED, false);
    }
    
    public static void setLogChannel( String channel ){
        // Stores the channel string under LOG_CHANNEL; getLogChannel returns an empty string when
        // it is unset.
        mAppContext
        .getSharedPreferences(SETTING, Context.MODE_PRIVATE)
        .edit()
        .putString(LOG_CHANNEL, channel)
        .commit();
    }
    
    public static String getLogChannel(){
        // An unset channel comes back as an empty string, not null.
        return mAppContext
                .getSharedPreferences(SETTING, Context.MODE_PRIVATE)
                .getString(LOG_CHANNEL, "");
    }
    
    public static void setFirstLoginDate( Date date ){
        // Stores the date as epoch milliseconds from getTime, so only the instant is kept. A null
        // date throws before anything is written.
        mAppContext
        .getSharedPreferences(SETTING, Context.MODE_PRIVATE)
        .edit()
        .putLong(FIRST_LOGIN_DATE, date.getTime())
        .commit();
    }
    
    public static Long getFirstLoginDate(){
        // Returns -1 boxed as Long when no first login has been recorded; otherwise the epoch
        // milliseconds written by setFirstLoginDate.
        return mAppContext
                .getSharedPreferences(SETTING, Context.MODE_PRIVATE)
                .getLong(FIRST_LOGIN_DATE, -1);
    }

    
    public static void init(Context context) {
        // Keeps the application context rather than the caller's context, so the static field does
        // not hold on to a shorter-lived component such as an activity.
        mAppContext = context.getApplicationContext() ; 
    }
    
    public static void setMaterailTime( long time ){
        // Stores any long as given; getMaterailTime uses -1 as the "never set" value.
        mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE)
        .edit()
        .putLong(MATERIAL_TIME, time)
        .commit() ;
    }
    
    public static Long getMaterailTime(){
        // -1 means no time has been stored yet.
        return mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE)
                .getLong(MATERIAL_TIME, -1) ;
    }
    
    public static void setMaterailThemeTime( long time ){
        mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE)
        .edit()
        .putLong(MATERIAL_THEME_TIME, time)
        .commit() ;
    }
    
    public static Long getMaterailThemeTime(){
        // Same convention as getMaterailTime: -1 when unset.
        return mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE)
                .getLong(MATERIAL_THEME_TIME, -1) ;
    }
    
    public static void setMaterailNew(String key, boolean isNew){
        // Writes a per-key "new" flag, but the value actually stored depends on whether the
        // material section has been entered.
        SharedPreferences sp = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        
        // Before the first enter, isNew is ignored: the theme key is forced to true and every
        // other key to false.
        if(!getMaterialEntered()){
            // equalsIgnoreCase means any casing of "material_theme" is treated as the theme key.
            if(key.equalsIgnoreCase(SettingUtil.MATERIAL_THEME)){
                sp.edit().putBoolean(key, true).commit();
            } else{
                sp.edit().putBoolean(key, false).commit();
            }
        } else {
            // After the first enter, the caller's value is stored as given.
            sp.edit().putBoolean(key, isNew).commit();            
        }
    }
    
    public static boolean getMaterailNew(String key, boolean isProm){
        SharedPreferences sp = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        // Before the first enter, no stored flag is read. The result is true for a promotion
        // request or for the theme key, and false otherwise; for example, key "material_word" with
        // isProm false gives false.
        if(!getMaterialEntered()){
            if(isProm){
                return true;
            }
            if(key.equalsIgnoreCase(SettingUtil.MATERIAL_THEME)){
                return true;
            }
            return false;
        } else {
            if(isProm){
                // For promotions the result is true if either the key's own flag or the theme flag
                // is still set. Both default to true, so a promotion shows as new until both have
                // been stored false.
                return sp.getBoolean(key, true) || sp.getBoolean(MATERIAL_THEME, true);
            } else {
                // Non-promotion keys default to true once the material section has been entered.
                return sp.getBoolean(key, true);            
            }
        }
    }
    
    public static void setTopic(String topic){
        // Stores the share topic in the main settings file under the public SHARE_TOPIC key.
        mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE)
        .edit()
        .putString(SHARE_TOPIC, topic)
        .commit();
    }
    
    public static String getTopic(){
        // An unset topic comes back as an empty string.
        return mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE)
                .getString(SHARE_TOPIC, "");
    }
    
    // 是否展示了 one click pink effect 的 new
    public static void setEffetNewShowed( boolean isShowed ){
        mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE)
        .edit()
        .putBoolean(IS_EFFECT_NEW_SHOWED, isShowed)
        .commit();
    }
    
    public static Boolean getEffetNewShowed(){
        // Defaults to false, meaning the badge has not been shown yet; the boolean is boxed into a
        // Boolean on return.
        return mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE)
                .getBoolean(IS_EFFECT_NEW_SHOWED, false);
    }
    
    // 是否展示了 Jigsaw 的 poster 的图标 new
    public static void setPosterNewShowed( boolean isShowed ){
        mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE)
        .edit()
        .putBoolean(JIGSAW_POSTER_NEW, isShowed)
        .commit();
    }
    
    public static Boolean getPosterNewShowed(){
        // False until setPosterNewShowed(true) has been called.
        return mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE)
                .getBoolean(JIGSAW_POSTER_NEW, false);
    }
    
    // 是否展示了 text bubble new
    public static void setTextBubbleNewShowed(boolean showed){
        mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE)
        .edit()
        .putBoolean(IS_TEXT_BUBBLE_NEW_SHOWED, showed)
        .commit();
    }
    
    public static Boolean getTextBubbleNewShowed(){
        // False until setTextBubbleNewShowed(true) has been called.
        return mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE)
                .getBoolean(IS_TEXT_BUBBLE_NEW_SHOWED, false);
    }
    
    
    public static Boolean getExternalNew(){
        // True until setExternalNew(false) is stored.
        return mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE)
                .getBoolean(MOTU_EXTERNAL, true);
    }
    public static void setExternalNew(boolean temp){        
        mAppContext
            .getSharedPreferences(SETTING, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(MOTU_EXTERNAL, temp)
            .commit();
    }
    
    public static Boolean getJigsawNew(){
        // True until setJigsawNew(false) is stored.
        return mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE)
                .getBoolean(MOTU_JIGSAW, true);
    }
    public static void setJigsawNew(boolean temp){        
        mAppContext
            .getSharedPreferences(SETTING, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(MOTU_JIGSAW, temp)
            .commit();
    }
    
    public static Boolean getPickNew(){
        // True until setPickNew(false) is stored.
        return mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE)
                .getBoolean(MOTU_PICK, true);
    }
    public static void setPickNew(boolean temp){        
        mAppContext
            .getSharedPreferences(SETTING, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(MOTU_PICK, temp)
            .commit();
    }
    
    public static int getEyelargeState(){
        // Returns 25 when no level has been saved. The setter stores any int without a range
        // check.
        return mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE)
                .getInt(EYEENLARGE, 25);
    }
    public static void setEyelargeState(int temp){        
        mAppContext
            .getSharedPreferences(SETTING, Context.MODE_PRIVATE)
            .edit()
            .putInt(EYEENLARGE, temp)
            .commit();
    }
    
    public static int getThinState(){
        return mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE)
                .getInt(THIN, 25);
    }
    public static void setThinState(int temp){        
        mAppContext
            .getSharedPreferences(SETTING, Context.MODE_PRIVATE)
            .edit()
            .putInt(THIN, temp)
            .commit();
    }
    
    public static int getRedeyeremoveState(){
        return mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE)
                .getInt(REDEYEREMOVE, 25);
    }
    public static void setRedeyeremoveState(int temp){        
        mAppContext
            .getSharedPreferences(SETTING, Context.MODE_PRIVATE)
            .edit()
            .putInt(REDEYEREMOVE, temp)
            .commit();
    }
    
    public static int getWhiteState(){
        // This is the only beauty level that defaults to 75 instead of 25.
        return mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE)
                .getInt(SKINWHITE, 75);
    }
    public static void setWhiteState(int temp){        
        mAppContext
            .getSharedPreferences(SETTING, Context.MODE_PRIVATE)
            .edit()
            .putInt(SKINWHITE, temp)
            .commit();
    }
    
    public static int getSmoothState(){
        // Returns 25 when no smooth level has been saved.
        return mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE)
                .getInt(SKINSMOOTH, 25);
    }
    public static void setSmoothState(int temp){        
        mAppContext
            .getSharedPreferences(SETTING, Context.MODE_PRIVATE)
            .edit()
            .putInt(SKINSMOOTH, temp)
            .commit();
    }
    
    // 获取是否显示过 faceguide
    public static Boolean getIsShowFaceGuide(){
        // Defaults to true, so the guide is shown until setIsShowFaceGuide(false) is stored.
        return mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE)
                .getBoolean(FACE_GUIDE, true);
    }
    public static void setIsShowFaceGuide( boolean isShow ){
        mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE)
        .edit()
        .putBoolean(FACE_GUIDE, isShow)
        .commit();
    }
    // 获取 face guide 再次使用
    public static Boolean getIsShowFaceGuideAfterUse(){
        // Separate key from FACE_GUIDE, so the two face-guide flags are turned off independently.
        return mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE)
                .getBoolean(FACE_GUIDE_N_TIME_USE, true);
    }
    public static void setIsShowFaceGuideAfterUse( boolean isShow ){
        mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE)
        .edit()
        .putBoolean(FACE_GUIDE_N_TIME_USE, isShow)
        .commit();
    }
    
    // 获取是否显示过 FaceCoupleGuide
    public static Boolean getIsShowFaceCoupleGuide(){
        return mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE)
                .getBoolean(FACE_COUPLE_GUIDE, true);
    }
    public static void setIsShowFaceCoupleGuide(boolean isShow) {
        mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE)
        .edit()
        .putBoolean(FACE_COUPLE_GUIDE, isShow)
        .commit();
    }
    // 获取 FaceCoupleGuide 再次使用
    public static Boolean getIsShowFaceCoupleGuideAfterUse(){
        return mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE)
                .getBoolean(FACE_COUPLE_GUIDE_N_TIME_USE, true);
    }
    public static void setIsShowFaceCoupleGuideAfterUse(boolean isShow) {
        mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE)
        .edit()
        .putBoolean(FACE_COUPLE_GUIDE_N_TIME_USE, isShow)
        .commit();
    }
    
    // 获取是否进入过素材
    public static Boolean getMaterialEntered(){
        // Defaults to false. setMaterailNew and getMaterailNew both read this to choose between
        // their fixed rules and the stored flags.
        return mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE)
                .getBoolean(MATERIAL_FIRST_ENTER, false);
    }
    public static void setMaterialEntered( boolean isEntered ){
        mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE)
        .edit()
        .putBoolean(MATERIAL_FIRST_ENTER, isEntered)
        .commit();
    }
    
    // 设置签到时间
    public static void setLastCheckinTime(){
        // Stores the current wall-clock time, so a later getIsNeed2Checkin compares against this
        // moment.
        mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE)
        .edit()
        .putLong(CHECKIN_TIME, System.currentTimeMillis())
        .commit();
    }
    private static long getLastCheckinTime(){
        // Returns 0 when no check-in has ever been recorded.
        return mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE)
                .getLong(CHECKIN_TIME, 0);
    }
    public static boolean getIsNeed2Checkin(){
        // Uses wall-clock time, so a clock change on the device shifts the result.
        long curTime = System.currentTimeMillis();
        long preTime = getLastCheckinTime();
        // True only when more than 86,400,000 ms have passed. With no stored check-in the previous
        // time is 0, so this is true. A check-in at T gives false at T+86,400,000 and true at
        // T+86,400,001. A stored time later than now gives a negative difference and false.
        return curTime - preTime > CHECKIN_INTERVAL;
    }
    
    // 设置Push时间
    public static void setLastPushTime(){
        mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE)
        .edit()
        .putLong(GET_SYSTEM_MSG, System.currentTimeMillis())
        .commit();
    }
    private static long getLastPushTime(){
        return mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE)
                .getLong(GET_SYSTEM_MSG, 0);
    }
    public static boolean getIsNeed2PushMsg(){
        long curTime = System.currentTimeMillis();
        long preTime = getLastPushTime();
        // Same rule with a 21,600,000 ms interval: with a last push at T, the result is false at
        // T+21,600,000 and true one millisecond later. The result is true when no push time has
        // been stored.
        return curTime - preTime > SYSTEM_MSG_INTERVAL;
    }
    
    public static void setAutoBeautyLevel( int level ){
        mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE)
        .edit()
        .putInt(AUTO_BEAUTY_LEVEL, level)
        .commit();
    }
    
    public static int getAutoBeautyLevel(){
        // Returns 2 when no level has been saved.
        return mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE)
                .getInt(AUTO_BEAUTY_LEVEL, 2);
    }
    
    // 以 "|" 分隔保存
    public static void setAutoBeautyNew( int[] level ){
        SharedPreferences sp = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        // Builds the string by appending each value followed by "|"; for {1, 2, 3} this gives
        // "1|2|3|".
        String value = "";
        for(int i : level){
            value += i +"|";
        }
        
        // Drops the trailing "|", so {1, 2, 3} is stored as "1|2|3".
        value = value.substring(0, value.length() - 1);
        sp.edit().putString(AUTO_BEAUTY_NEW, value).commit();
    }
    public static int[] getAutoBeautyNew(){
        SharedPreferences sp = mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        // A missing value is read as an empty string, which splits into a single empty field.
        String temp = sp.getString(AUTO_BEAUTY_NEW, "");
        // The bar is escaped because split takes a regular expression, in which an unescaped "|"
        // is the alternation operator.
        String []info = temp.split("\\|"); 
        try{
            // Parses only when there are at least two fields. An empty or missing value therefore
            // returns null, and so does a stored value holding a single number.
            if(info != null && info.length > 1){
                int[] is = new int[info.length];
                for(int i = 0; i < info.length; ++i){
                    // A field that is not a valid int throws NumberFormatException, which is
                    // caught below; the method then returns null.
                    is[i] = Integer.parseInt(info[i]); 
                }
                return is;
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        // null covers three cases: nothing stored, fewer than two fields, or a parse failure.
        // Callers must check for it before using the array.
        return null;
    }
    
    // 用于get支持合作app
    private static final String KEY_DOWNLOAD_PARTNER_APP = "download_partner_app";
    private static final String KEY_PARTNER_APP_URL = "partner_app_url";

    public static void setDownloadPartnerAppOnRunning(boolean running) {
        // Boolean flag in the main file; the getter reads false until this is set.
        mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_DOWNLOAD_PARTNER_APP, running).commit();
    }

    public static boolean getDownloadPartnerAppOnRunning() {
        return mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE)
                .getBoolean(KEY_DOWNLOAD_PARTNER_APP, false);
    }

    public static void setDownloadPartnerAppUrl(String url) {
        mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE).edit()
                .putString(KEY_PARTNER_APP_URL, url).commit();
    }

    public static String getDownloadPartnerAppUrl() {
        // Returns null, not an empty string, when no URL has been stored.
        return mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE)
                .getString(KEY_PARTNER_APP_URL, null);
    }
    
    // get if show materialactivity theme guide
    public static Boolean getIsShowMaterialThemeGuide(){
        // Defaults to true, so the theme guide shows until setIsShowMaterialThemeGuide(false) is
        // stored.
        return mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE)
                .getBoolean(MATERIAL_THEME_GUIDE, true);
    }
    public static void setIsShowMaterialThemeGuide( boolean isShow ){
        mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE)
        .edit()
        .putBoolean(MATERIAL_THEME_GUIDE, isShow)
        .commit();
    }
    
    
    private static final String WELCOME_GUIDE = "welcome_guide309";
    public static Boolean getIsShowWelcomeGuide(){
        // Unlike the other guide flags, this one defaults to false, so the welcome guide counts as
        // off until setIsShowWelcomeGuide(true) is stored.
        return mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE)
                .getBoolean(WELCOME_GUIDE, false);
    }
    public static void setIsShowWelcomeGuide( boolean isShow ){
        mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE)
        .edit()
        .putBoolean(WELCOME_GUIDE, isShow)
        .commit();
    }
    
    // camera
    private static final String CAMERA_SOUND_SETTING = "CAMERA_SOUND" ; 
    public static final int CAMERA_MUTE = 0 ;
    public static final int CAMERA_SOUND = 1 ; 
    private static final String CAMERA_FRONT = "camera_front";
    
    public static Boolean getDefaultCamera(){
        // Defaults to true, so the front camera is the default until setDefaultCamera(false) is
        // stored.
        return mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE)
                .getBoolean(CAMERA_FRONT, true);
    }
    public static void setDefaultCamera( boolean isFront ){
        mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE)
        .edit()
        .putBoolean(CAMERA_FRONT, isFront)
        .commit();
    }
    
    private static final String CAMERA_TYPE_SETTING = "CAMERA_TYPE" ; 
    public static final int CAMERA_TYPE_UNKNOWN = 0 ;
    /**
     * Public codes for camera types; no method here stores or reads them under
     * CAMERA_TYPE_SETTING.
     */
    public static final int CAMERA_TYPE_SYS = 1 ; 
    public static final int CAMERA_TYPE_PW = 2 ; 
    
    private static final String APP_UPDATE_ETAG = "photowonder_apk_etag";

    public static void setPhotoWonderApkEtag(String etag) {
        mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE).edit()
                .putString(APP_UPDATE_ETAG, etag).commit();
    }

    public static String getPhotoWonderApkEtag() {
        // Returns null when no etag has been saved, so callers can tell "none recorded" from an
        // empty value.
        return mAppContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE)
                .getString(APP_UPDATE_ETAG, null);
    }
    
    // 应用更新的错误码
    private final static String UPDATE_ERROR_CODE = "update_error_code";
    private final static String UPDATE_ERROR_TIME = "update_error_time";
    
    public static void setUpdateErrorCode(int val) {
        // Written to the update file, not the main settings, so clearUpdateErrorCode can remove
        // it.
        SharedPreferences.Editor editor = mAppContext.getSharedPreferences(SETTING_UPDATE, Context.MODE_PRIVATE).edit();
        editor.putInt(UPDATE_ERROR_CODE, val);
        editor.commit();
    }

    public static int getUpdateErrorCode() {
        // Returns -2 when no error code has been stored, including after clearUpdateErrorCode has
        // run.
        return mAppContext.getSharedPreferences(SETTING_UPDATE, Context.MODE_PRIVATE).getInt(UPDATE_ERROR_CODE, -2);
    }
    
    public static void clearUpdateErrorCode() {
        SharedPreferences.Editor editor = mAppContext.getSharedPreferences(SETTING_UPDATE, Context.MODE_PRIVATE).edit();
        // clear removes every key in the update file, not only the error code, so the error time
        // and app detail are reset as well.
        editor.clear();
        editor.commit();
    }

    public static void setUpdateErrorTime(long val) {
        SharedPreferences.Editor editor = mAppContext.getSharedPreferences(SETTING_UPDATE, Context.MODE_PRIVATE).edit();
        editor.putLong(UPDATE_ERROR_TIME, val);
        editor.commit();
    }

    public static long getUpdateErrorTime() {
        // Returns 0 when no error time is stored or after the update file has been cleared.
        return mAppContext.getSharedPreferences(SETTING_UPDATE, Context.MODE_PRIVATE).getLong(UPDATE_ERROR_TIME, 0);
    }
    
    // 应用更新的 app 详细信息
    private final static String UPDATE_APPDETAIL = "update_appdetail";
    public static void setUpdateAppDetail(String appdetail) {
        // Stored in the update file, so clearUpdateErrorCode also erases it.
        mAppContext.getSharedPreferences(SETTING_UPDATE, Context.MODE_PRIVATE).edit().
            putString(UPDATE_APPDETAIL, appdetail).commit();
    }
    public static String getUpdateAppDetail() {
        // Returns null when no detail is stored, including after clearUpdateErrorCode.
        return mAppContext.getSharedPreferences(SETTING_UPDATE, Context.MODE_PRIVATE).getString(UPDATE_APPDETAIL, null);
    }
    
}
