/*
 * Download record that also carries a local file path and an XML string, stored as given without
 * checks.
 */
package app.config;

public class ResourceFile extends DownloadRecord{
	private String localpath;
	private String xml;
	
	public String getLocalpath(){
		return localpath;
	}
	public String getXml() {
		return xml;
	}
	public void setLocalpath(String localpath) {
		this.localpath = localpath;
	}
	public void setXml(String xml) {
		this.xml = xml;
	}
}
