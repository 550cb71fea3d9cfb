/*
 * Lets a context receive the original file name of an image to remove.
 */
package app.editor;

public interface ImageRemoveListener {

    void removeImage(String imageSrc);
}
