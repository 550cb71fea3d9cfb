/*
 * Enumerates a pick between A and B, or no pick (NONE).
 */
package app.belrarel;

public enum Choice {
    A, B, NONE
}
