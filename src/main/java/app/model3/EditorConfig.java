/*
 * Carries editor start-up settings, each with a plain accessor pair: a command, an editor type,
 * storage and counter identifiers, three URLs, frame and page counts, a version and a
 * theme-selection flag. Unlike the neighbouring model classes it is not Serializable, so it cannot
 * be written through Java object streams as it stands.
 */
package app.model3;

public class EditorConfig {
	private String command;
	private String editorType;

	private String storageId;
	/**
	 * Kept as a String rather than a number, so callers parse it themselves.
	 */
	private String counter;
	private String url;
	private String startupUrl;
	private String configUrl;
	/**
	 * Defaults to true, and both counts default to 0, until a setter changes them; no setter
	 * validates its input, so negative counts are stored as given.
	 */
	private boolean startWithSelectTheme=true;
	private int frameCount = 0;
	private int pageCount = 0;
	private String version;

	public String getCommand() {
		return command;
	}

	public String getConfigUrl() {
		return configUrl;
	}
	public String getCounter() {
		return counter;
	}

	public String getEditorType() {
		return editorType;
	}

	public int getFrameCount() {
		return frameCount;
	}

	public int getPageCount() {
		return pageCount;
	}

	public String getStartupUrl() {
		return startupUrl;
	}

	public String getStorageId() {
		return storageId;
	}

	public String getUrl() {
		return url;
	}

	public String getVersion() {
		return version;
	}

	public boolean isStartWithSelectTheme() {
		return startWithSelectTheme;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public void setConfigUrl(String configUrl) {
		this.configUrl = configUrl;
	}

	public void setCounter(String counter) {
		this.counter = counter;
	}

	public void setEditorType(String editorType) {
		this.editorType = editorType;
	}

	public void setFrameCount(int frameCount) {
		this.frameCount = frameCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public void setStartWithSelectTheme(boolean startWithSelectTheme) {
		this.startWithSelectTheme = startWithSelectTheme;
	}

	public void setStartupUrl(String startupUrl) {
		this.startupUrl = startupUrl;
	}

	public void setStorageId(String storageId) {
		this.storageId = storageId;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	
}
