/*
 * Fluent builder over ImageTag: add appends through addElement and returns this, and build turns
 * the held contents and size into an SnsImageItem.
 */
package vision.logging;

public final class ListBuilder extends ImageTag {
    public ListBuilder() {
        super(4);
    }

    public final ListBuilder add(Object element) {
        super.addElement(element);
        return this;
    }

    public final SnsImageItem build() {
        this.forceCopy = true;
        return SnsImageItem.fromArray(this.contents, this.size);
    }
}
