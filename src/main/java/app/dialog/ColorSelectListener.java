/*
 * Receives the picked colour as separate red, green and blue components.
 */
package app.dialog;

public interface ColorSelectListener {
    void onSelectColor(int r, int g, int b);
}
