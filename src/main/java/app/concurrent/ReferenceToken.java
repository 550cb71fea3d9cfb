/*
 * Empty abstract type passed as an extra constructor argument to CleanupPhantomReference; it
 * declares no members.
 */
package app.concurrent;

abstract class ReferenceToken {
}
