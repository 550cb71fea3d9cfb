/*
 * Empty abstract type: the CommonLogEvent constructor takes one, and CommonLogEventBuilder passes
 * null for it.
 */
package vision.logging;

abstract class BuilderMarker {
}
