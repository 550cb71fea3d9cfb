/*
 * Enumerates three results: no update, an error, or update required.
 */
package app.belrarel;

public enum UpdateStatus {
    NO_UPDATE,
    ERROR,
    UPDATE_REQUIRED
}
