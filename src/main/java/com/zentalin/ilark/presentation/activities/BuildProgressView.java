/*
 * Build callbacks: page progress, progress display toggling, and completion, cancel or error
 * dialogs.
 */
package com.zentalin.ilark.presentation.activities;

interface BuildProgressView {

    void showCompleteDialog();

    void progress(int allPageCount, int nowProgressPage);

    void showCancelDialog();

    void showErrorDialog(String msg);

    void showBuildProgress();

    void dismissBuildProgress();
}
