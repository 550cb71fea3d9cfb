/*
 * Landmark setting held by DetectorOptions; the constructor ignores its int argument.
 */
package vision.logging;

public enum LandmarkMode {
    UNKNOWN_LANDMARKS(0),
    NO_LANDMARKS(1),
    ALL_LANDMARKS(2);

    LandmarkMode(int value) {
    }
}
