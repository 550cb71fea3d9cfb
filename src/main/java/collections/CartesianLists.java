package collections;

import java.util.Collections;
import java.util.Vector;

/**
 * List helpers for the photo grouper.
 */
public class CartesianLists {
    /** A reversed copy; the given vector is left as it is. */
    public static <T> Vector<T> reverse(Vector<T> source) {
        Vector<T> copy = new Vector<>(source);
        Collections.reverse(copy);
        return copy;
    }
}
