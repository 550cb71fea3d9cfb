/*
 * Serializable set of resource URLs keyed by fixed names, plus a URL encoding and a content
 * encoding that both start as "utf-8". The instance initializer registers twelve keys with null
 * values, so the key set exists before any ResourceFile is assigned. getUrls returns the live map
 * typed as String to ResourceFile, which is how callers fill in the values.
 */
package app.config;

import java.io.Serializable;
import java.util.HashMap;

public class UrlMap implements Serializable{
  private String urlEncoding="utf-8";
  private String contentsEncoding="utf-8";
  private HashMap urls;
  { 
	  urls  = new HashMap();
	  urls.put("themesxml", null);
	  urls.put("themes", null);
	  urls.put("skins", null);
	  urls.put("layoutskins",null);
	  urls.put("layoutxml",null);
	  urls.put("layoutthemes",null);
	  urls.put("backgrounds", null);
	  urls.put("icons", null);
	  urls.put("masks", null);
	  urls.put("fonts", null);
	  urls.put("calendar", null);
	  urls.put("logos", null);
  }
  public String getContentsEncoding() {
	return contentsEncoding;
  }
  
  public String getUrlEncoding() {
	return urlEncoding;
  }
  
  public HashMap<String, ResourceFile> getUrls() {
	return urls;
  }
  
  public void setContentsEncoding(String contentsEncoding) {
		this.contentsEncoding = contentsEncoding;
  }
		
  public void setUrlEncoding(String encoding) {
		this.urlEncoding = encoding;
  }

}
