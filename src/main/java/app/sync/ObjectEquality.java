/*
 * Null-safe equality: true for the same reference, both null included; otherwise it uses
 * lhs.equals.
 */
package app.sync;

public abstract class ObjectEquality {
    static boolean objectsEqual(Object lhs, Object rhs) {
        return lhs == rhs || lhs != null && lhs.equals(rhs);
    }
}
