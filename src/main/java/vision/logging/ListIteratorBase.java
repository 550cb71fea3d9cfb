/*
 * Bidirectional list iterator over positions 0 to size, where subclasses supply only get(index).
 * The cursor sits between elements, so next reads at the cursor and then advances, while previous
 * steps back and then reads. Either method throws NoSuchElementException at its end.
 */
package vision.logging;

import java.util.NoSuchElementException;

abstract class ListIteratorBase extends ReadOnlyListIterator {
    private int index;
    private final int size;

    protected ListIteratorBase(int size, int index) {
        IndexChecks.checkPositionIndex(index, size, "index");
        this.size = size;
        this.index = index;
    }

    protected abstract Object get(int index);

    @Override
    public final boolean hasNext() {
        return this.index < this.size;
    }

    @Override
    public final boolean hasPrevious() {
        return this.index > 0;
    }

    @Override
    public final Object next() {
        if (hasNext()) {
            return get(this.index++);
        }
        throw new NoSuchElementException();
    }

    @Override
    public final int nextIndex() {
        return this.index;
    }

    @Override
    public final Object previous() {
        if (hasPrevious()) {
            return get(--this.index);
        }
        throw new NoSuchElementException();
    }

    @Override
    public final int previousIndex() {
        // For size 3 and cursor 3, hasNext is false, nextIndex is 3 and previousIndex is 2; at
        // cursor 0, previousIndex is -1.
        return this.index - 1;
    }
}
