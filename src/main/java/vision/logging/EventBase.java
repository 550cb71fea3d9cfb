/*
 * Abstract base whose package-private constructor means only classes in this package can extend
 * it.
 */
package vision.logging;

public abstract class EventBase {
    EventBase() {
    }
}
