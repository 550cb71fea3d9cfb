/*
 * Serializable record of a file's directory, name and hash string; all three start null and
 * setters store values unchecked.
 */
package app.model3;

import java.io.Serializable;

public class FileInfo implements Serializable{
	private String dir;
	private String fileName;
	private String hash;
	
	public String getDir() {
		return dir;
	}
	public String getFileName() {
		return fileName;
	}
	public String getHash() {
		return hash;
	}
	public void setDir(String dir) {
		this.dir = dir;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public void setHash(String hash) {
		this.hash = hash;
	}
	
	
}
