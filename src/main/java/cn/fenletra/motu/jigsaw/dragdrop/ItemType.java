/*
 * Kind of an ImageCell; DragController sends its broadcasts only for jigsaw cells.
 */
package cn.fenletra.motu.jigsaw.dragdrop;

public enum ItemType {
	ITEM_JIGSWA,
	ITEM_ALBUM
}
