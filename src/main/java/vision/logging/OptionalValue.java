/*
 * Present optional holding one reference: isPresent is always true, and or returns the reference
 * and ignores the default. equals compares the held references, hashCode adds a fixed offset to
 * the reference's hash, and toString renders Optional.of(...).
 */
package vision.logging;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

final class OptionalValue extends OptionalBase {
    private final Object reference;

    OptionalValue(Object reference) {
        this.reference = reference;
    }

    @Override
    public final boolean equals(@NullableDecl Object other) {
        if (other instanceof OptionalValue) {
            return this.reference.equals(((OptionalValue) other).reference);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.reference.hashCode() + 1502476572;
    }

    @Override
    public final String toString() {
        String referenceText = String.valueOf(this.reference);
        // The initial capacity is the text length plus 13, the length of "Optional.of(" and ")"
        // together; for example, reference "x" yields Optional.of(x).
        return new StringBuilder(String.valueOf(referenceText).length() + 13).append("Optional.of(").append(referenceText).append(")").toString();
    }

    @Override
    public final boolean isPresent() {
        return true;
    }

    @Override
    public final Object or(Object defaultValue) {
        return this.reference;
    }
}
