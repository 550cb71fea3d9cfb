/*
 * Controls a tooltip container and its message text found in an Activity's layout. Both are held
 * only through weak references, so once a view is discarded, show, dismiss and setMassage become
 * no-ops. A SharedPreferences file named by prefKey records, under the same key, that the tooltip
 * was shown. With showOnce set, show skips any tooltip already recorded. Clicking the tooltip
 * dismisses it, and it starts hidden.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.resources.ViewIds;

import java.lang.ref.WeakReference;

public class TooltipView {

    private WeakReference tooltipRef;
    private boolean showOnce = false;
    private String prefKey;
    private SharedPreferences prefs;
    private WeakReference messageRef;
    private SharedPreferences.Editor prefsEditor;

    public TooltipView(Context context, String prefKey) {

        messageRef = new WeakReference((TextView) (((Activity) context)
                .findViewById(ViewIds.content)));
        this.prefKey = prefKey;
        tooltipRef = new WeakReference((ViewGroup) ((Activity) context)
                .findViewById(ViewIds.tooltipContainer));
        ViewGroup tooltip = (ViewGroup)tooltipRef.get();
        if (tooltip != null) {
            tooltip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            tooltip.setVisibility(View.GONE);
        }
        // Loads the preferences before any show call can read or write the shown flag.
        resetId(prefKey, context);
    }

    private boolean isShownBefore() {
        if (prefs != null)
            return prefs.getBoolean(prefKey, false);
        else
            return false;
    }

    private void loadPrefs(Context context) {
        prefs = context.getSharedPreferences(prefKey, Context.MODE_PRIVATE);
        if (prefs != null)
            prefsEditor = prefs.edit();
    }

    public void dismiss() {

        ViewGroup tooltip = (ViewGroup)tooltipRef.get();
        if (tooltip != null && tooltip.getVisibility() != View.GONE) {
            tooltip.setVisibility(View.GONE);
        }
    }

    public boolean isShowOnec() {
        return showOnce;
    }

    /**
     * Switching the key also switches the preferences file, since loadPrefs names the file by
     * prefKey.
     */
    public void resetId(String prefKey, Context context) {
        this.prefKey = prefKey;
        loadPrefs(context);
    }

    public void setMassage(String show) {
        TextView content = (TextView)messageRef.get();
        if (content != null)
            content.setText(show);
    }

    public void setShowOnec(boolean showOnec) {
        this.showOnce = showOnec;

    }

    public void show() {
        if (showOnce) {
            if (isShownBefore()) {
                return;
            }
        }
        ViewGroup tooltip = (ViewGroup)tooltipRef.get();
        if (tooltip != null)
            tooltip.setVisibility(View.VISIBLE);
        // The flag is written on every show that passes the showOnce check, even with showOnce off
        // or the view gone, so turning showOnce on later hides a tooltip already seen; apply saves
        // asynchronously.
        if (prefsEditor != null) {
            prefsEditor.putBoolean(prefKey, true);
            prefsEditor.apply();
        }
    }
}
