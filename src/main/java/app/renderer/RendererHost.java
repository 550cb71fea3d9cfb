package app.renderer;

/** A screen hosting a page renderer; it opens the text editor for a text frame. */
public interface RendererHost {
	void goTextEditInputActivity();
}
