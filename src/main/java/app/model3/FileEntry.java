/*
 * Wraps a file together with its thumbnail, a parent entry and a post-date string, and orders
 * entries newest first by file modification time. The raw Comparable interface forwards
 * compareTo(Object) to the typed overload, so sorting a list of these entries uses that ordering.
 */
package app.model3;

import java.io.File;
import java.io.Serializable;

public class FileEntry implements Serializable, Comparable{

	private FileEntry parentFile;
	private File thumbnail;
	private File file;
	public String postDate="";

	/**
	 * Entries with no file sort after those with one. If the other entry is null, the caught
	 * NullPointerException makes this return 1.
	 */
	public int compareTo(FileEntry object) {
		try{
			if (file == null || object.getFile() == null) {
				// When both files are null the result is 0; when only this one is null it is 1;
				// when only the other is null it is -1.
				return (file == null ? 1 : 0) - (object.getFile() == null ? 1 : 0);
			}
			// The comparison is reversed, so a file modified at 2000 ms sorts before one modified
			// at 1000 ms.
			if (file.lastModified() > object.getFile().lastModified()) {
				return -1;
			} else if (file.lastModified() < object.getFile().lastModified()) {
				return 1;
			} else {
				return 0;
			}
		}catch (NullPointerException e){
			return 1;
		}

	}
		public File getFile() {
		return file;
	}

	public FileEntry getParentFile() {
		return parentFile;
	}
	
	public String getPostDate() {
		return postDate;
	}

	public File getThumbnail() {
		return thumbnail;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public void setParentFile(FileEntry parentFile) {
		this.parentFile = parentFile;
	}

	public void setPostDate(String postDate) {
		this.postDate = postDate;
	}

	public void setThumbnail(File thumbnail) {
		this.thumbnail = thumbnail;
	}

	@Override
	public int compareTo(Object o) {
		return compareTo((FileEntry) o);
	}
}
