/*
 * Empty abstract type: the InferenceLogEvent constructor takes one, and ImageInfoBuilder passes
 * null for it.
 */
package vision.logging;

abstract class ParamMarker {
}
