/*
 * Runnable that opens the next screen by calling nextActivity on the given start activity.
 */
package com.zentalin.ilark.presentation.appstart.views;

class NextActivityRunnable implements Runnable {
    final AppStartActivity activity;

    NextActivityRunnable(AppStartActivity appstartactivity) {
        activity = appstartactivity;
    }

    @Override
    public void run() {
        activity.nextActivity();
    }
}
