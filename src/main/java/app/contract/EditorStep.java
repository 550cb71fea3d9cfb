package app.contract;

/** The screen that follows a step of the editor's flow. */
public interface EditorStep {
	void nextActivity();
}
