/*
 * Single-method callback that receives an untyped result object.
 */
package photo.effect;

public interface CompletionCallback {
    public void complete(Object result);
}
