package app.config;

/** What the startup URL answered: 0 and the config URL / JSON, or an error code and message. */
public class ConfigResult {
	private int result;
	private String errorMsg;
	private String configUrl;
	private String configJson;

	public int getResult() { return result; }
	public void setResult(int result) { this.result = result; }
	public String getErrorMsg() { return errorMsg; }
	public void setErrorMsg(String errorMsg) { this.errorMsg = errorMsg; }
	public String getConfigUrl() { return configUrl; }
	public void setConfigUrl(String configUrl) { this.configUrl = configUrl; }
	public String getConfigJson() { return configJson; }
	public void setConfigJson(String configJson) { this.configJson = configJson; }
}
