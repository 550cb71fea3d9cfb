/*
 * Handles uncaught exceptions by printing and logging the stack trace. It then restarts the app at
 * IntroActivity in a fresh task, with the trace attached as two extras, and ends the process.
 */
package com.cyrinix.lguplusprint;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultUEH;

    Context context;

    public DefaultExceptionHandler(Context ctx) {
        context = ctx;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        System.err.println(sw);
        Intent intent = new Intent(context, IntroActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required when starting from a context that may not be an
        // activity. The clear flags drop the old back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("uncaughtException", sw.toString());
        intent.putExtra("stacktrace", sw.toString());
        Log.e("Error", sw.toString());
        context.startActivity(intent);
        // The process exits right after the start request, so the crashed state does not go on
        // running.
        System.exit(0);
    }
}
