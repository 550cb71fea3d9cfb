/*
 * Reads boolean feature switches from string resources. A switch is on only when its string equals
 * "true", ignoring case, and each result is also printed to standard output.
 */
package app.print;

import android.content.Context;

public class PrintSettings {
    public static boolean disableChangePrintSpec(Context context) {
        boolean ret = context.getString(app.resources.Strings.disableChangePrintSpec).toLowerCase().equals("true");
        System.out.print(" disable print spec mode : " + ret);
        return ret;
    }

    public static boolean startPreviewDoubleMode(Context context) {
        boolean ret = context.getString(app.resources.Strings.start_preview_double_mode).toLowerCase().equals("true");
        System.out.print(" startPreviewDoubleMode : " + ret);
        return ret;

    }
}
