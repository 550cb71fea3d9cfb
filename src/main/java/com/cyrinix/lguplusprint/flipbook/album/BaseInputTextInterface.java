/*
 * Contract between a text-sticker editing screen and its stickers: it tracks the active
 * EditStickerTextImageView, records per-index moves, scale and rotation, cursor position,
 * activation and deletion, and exposes the parent layout and an alpha control.
 */
package com.cyrinix.lguplusprint.flipbook.album;

import android.widget.RelativeLayout;

import com.cyrinix.lguplusprint.flipbook.ui.EditStickerTextImageView;

public interface BaseInputTextInterface {
    void resetAllStickerActive();

    EditStickerTextImageView getCurrentStickerImage();

    void setCurrentStickerImage(EditStickerTextImageView currentStickerImage);

    void openTextFragment();

    void setMovedTextInfo(int index, float x, float y);

    void setRotatedScaleValueInfo(int index, float scale, float rotate);

    void setCursorPosition(int cursorPosition);

    void setActivited(int index);

    void deleteSticker(int index);

    void showAlphaSeek(float alpha);

    RelativeLayout getParentLayout();
}
