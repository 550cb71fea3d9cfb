/*
 * Abstract type with no members, so it adds no state or behaviour.
 */
package telemetry;

public abstract class BaseLogEvent {
}
