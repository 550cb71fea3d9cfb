/*
 * Classification setting held by DetectorOptions; the constructor ignores its int argument.
 */
package vision.logging;

public enum ClassificationMode {
    UNKNOWN_CLASSIFICATIONS(0),
    NO_CLASSIFICATIONS(1),
    ALL_CLASSIFICATIONS(2);

    ClassificationMode(int value) {
    }
}
