/*
 * Contract between the edit screen and the code that drives it, declared only as abstract methods.
 * Callers use it to show and hide the design, base, detail-edit, icon, text and image control
 * containers, to switch edit, detail and object-control modes, and to nudge the selected object in
 * a direction. It also refreshes the UI, renderer and preview, and opens the effect, background,
 * icon, crop, transform, text, opacity and skin activities. A group of getters hands out
 * individual portrait-layout buttons and the bottom menu parent as plain views.
 */
package com.zentalin.ilark.presentation.activities;

import android.view.View;
import android.view.ViewGroup;

import app.book.BookEditor;
import app.editor.EditMenuController;
import app.editor.EditToolbar;

public interface EditActivityView {

    void detailEditAction(EditToolbar.ToolbarAction btnAction);

    void restoreOriginalSkin();

    void showDesignControlContainer();

    void unShowDesignControlContainer();

    void showBaseControlContainer(boolean isShowOnly);

    boolean showDetailEditControlContainer(EditMenuController.EditMode editMode);

    void unShowDetailEditControlContainer();

    void changeEditMode();

    boolean isDetailEditMode();

    void showIconControlContainer();

    void unshowIconControlContainer();

    void showTextControlContainer(boolean isVertical);

    void unshowTextControlContainer();

    void showImageControlContainer(boolean isBase);

    void unshowImageControlContainer();

    void setCurrentEditMode(Sbook2EditActivity.DetailMode detailMode);

    void setPerMode(boolean isPerMode);

    boolean isMPOD20Mode();

    void removeElement();

    ViewGroup getBottomMenuParent();

    View getBtnDetailTextEdit_portrait();

    View getBtnFront_portrait();

    View getBtnRear_portrait();

    View getBtnMoveAndTransform_portrait();

    View getmImgFilterButton_portrait();

    View getBtnOpacity_portrait();

    View getBtnOriginal_portrait();

    View getBtnInputImage_portrait();

    View getBtnDeleteFrame_portrait();

    boolean isObjectControlMode();

    void setObjectControlMode(boolean isObjectControlMode);

    void moveObject(BookEditor.Direction direction);

    void setVisibilityOpacityBar(int visibilityOpacityBar);

    void refreshUI();

    void refreshRenderer();

    void invalidatePreview();

    void addFrameDialog(BookEditor.FrameType skewAnimation);

    void showEditBottom(EditMenuController.EditMode mode);

    void goEffectActivity();

    void goBackgroundActivity();

    void goIconSelectActivity();

    void goRotateCropActivity();

    void goObjectTranceformActivity(int transformAction);

    void goInputTextEdit();

    void goOpacityActivity();

    void goSkinChangeActivity(boolean isDirectFilter);

}
