/*
 * Stores download settings: URL and content encodings defaulting to "utf-8", lists of macros,
 * options and URLs without an id, and a map from URL type to its DownloadRecord.
 */
package app.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class TemplateConfig implements Serializable {
	private String urlEncoding = "utf-8";
	private String contentsEncoding = "utf-8";

	private ArrayList undefinedIdUrls = new ArrayList();

	private ArrayList macros = new ArrayList();
	private ArrayList optionList = new ArrayList();
	private HashMap urls = new HashMap();

	/**
	 * Registers four known types with null records, so they appear in getUrls before anything is
	 * downloaded.
	 */
	public TemplateConfig() {
		urls.put("macro", null);
		urls.put("hello", null);
		urls.put("get_price", null);
		urls.put("print_property_option", null);
	}

	/**
	 * Replaces any record already stored under the same key.
	 */
	public void appendUrl(String url, DownloadRecord xmlresult) {
		urls.put(url, xmlresult);
	}

	public String getContents_encoding() {
		return contentsEncoding;
	}

	public ArrayList<TextElement> getMacros() {
		return macros;
	}

	public ArrayList<ExtensionMapping> getOptionList() {
		return optionList;
	}

	public ArrayList<SizedElement> getUndefineID_Urls() {
		return undefinedIdUrls;
	}

	/**
	 * Gives null both for an unknown type and for a known type with no record yet.
	 */
	public DownloadRecord getUrl(String type) {
		if (urls.containsKey(type)) {
			return (DownloadRecord) urls.get(type);
		} else {
			return null;
		}
	}

	public String getUrlEncoding() {
		return urlEncoding;
	}

	public HashMap<String, DownloadRecord> getUrls() {
		return urls;
	}

	public void setContents_encoding(String contentsEncoding) {
		this.contentsEncoding = contentsEncoding;
	}

	public void setUrlEncoding(String urlEncoding) {
		this.urlEncoding = urlEncoding;
	}
}
