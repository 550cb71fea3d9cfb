package store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the event popup's "don't show today" choice: whether it is set and the day it was set on.
 */
public class PopupStore {
    private final SharedPreferences prefs;

    private PopupStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("popup", Context.MODE_PRIVATE);
    }

    public static PopupStore getInstanse(Context context) {
        return new PopupStore(context);
    }

    public void putStopTodayPopup(boolean isStop, String today) {
        prefs.edit().putBoolean("isStop", isStop).putString("stopDay", isStop ? today : null).apply();
    }
}
