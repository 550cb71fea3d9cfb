/*
 * Contract for reading a named file from a local directory, or writing one there from a URL or
 * from raw bytes.
 */
package app.download;

import java.io.IOException;
import java.net.URL;

/** Reads and writes the editor's downloaded files. */
public interface FileDownloadInterface {
	String read(String localPath, String fileName) throws IOException;

	void write(URL srcUrl, String localPath, String fileName) throws IOException;

	void write(byte[] fileByte, String targetPath, String fileName) throws IOException;
}
