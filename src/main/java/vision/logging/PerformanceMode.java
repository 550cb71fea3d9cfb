/*
 * Performance setting held by DetectorOptions; the constructor ignores its int argument.
 */
package vision.logging;

public enum PerformanceMode {
    UNKNOWN_PERFORMANCE(0),
    FAST(1),
    ACCURATE(2);

    PerformanceMode(int value) {
    }
}
