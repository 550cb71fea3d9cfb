/*
 * Declares what a host screen must provide for text sticker editing: hiding and showing the alpha
 * control, opening text input, clearing active stickers, and tracking the current sticker, cursor
 * position and parent layout.
 */
package com.cyrinix.lguplusprint.print.polariodpack;

import android.widget.RelativeLayout;

import com.cyrinix.lguplusprint.edit.utils.EditStickerTextImageView;

public interface BaseInputTextInterface {
    void hideAlphabar();

    void openTextFragment();

    void resetAllStickerActive();

    RelativeLayout getParentLayout();

    void showAlphaSeek(float alpha);

    void setCursorPosition(int nCurPos);

    void setCurrentStickerImage(EditStickerTextImageView curStickText);

    EditStickerTextImageView getCurrentStickerImage();
}
