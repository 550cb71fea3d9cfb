/*
 * Base for GIF blocks, holding the label value that each subclass passes to its constructor.
 */
package app.gif;

abstract class GifBlock {
    final int label;

    GifBlock(int label) {
        this.label = label;
    }
}
