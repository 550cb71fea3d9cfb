/*
 * Contour setting held by DetectorOptions; the constructor ignores its int argument.
 */
package vision.logging;

public enum ContourMode {
    UNKNOWN_CONTOURS(0),
    NO_CONTOURS(1),
    ALL_CONTOURS(2);

    ContourMode(int value) {
    }
}
