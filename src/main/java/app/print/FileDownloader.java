/*
 * Downloads files from URLs into a local directory, and reads or writes local files, as a
 * FileDownloadInterface implementation. fileDownload turns a DownloadInfo's URL text into a URL
 * and passes it, with the local path and file name, to write(URL, ...). That method creates the
 * directory, checks that the target stays inside it, appends the file name to the URL when it is
 * absent, encodes the URL and copies the stream from the shared ApiClient in 16 KB chunks.
 * writeNotOverWrite does the same copy but skips a non-empty file that already exists, while
 * write(byte[], ...) saves bytes already in memory. Each of the three write methods calls
 * ensureInsideDir before opening its output file.
 */
package app.print;

import android.util.Log;

import app.download.FileDownloadInterface;

import app.network.ApiClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import app.download2.DownloadInfo;

public class FileDownloader implements FileDownloadInterface {

	/**
	 * One ApiClient per downloader, used for every stream request made by both URL-based write
	 * methods.
	 */
	ApiClient httpStreamProvider = new ApiClient();

	/**
	 * 파일 다운로드
	 * 
	 * @param fileInfo 다운로드 정보
	 * @return 0 성공, -1 쓰기 실패, -2 잘못된 URL
	 */
	public int fileDownload(DownloadInfo fileInfo) {

		// A malformed URL returns -2 before any directory is touched. Every IOException from
		// write, including the one raised when the server gives no stream, becomes -1, so the
		// caller sees one code for both network and disk failures.
		int ret = 0;

		URL source = null;
		try {
			source = new URL(fileInfo.getUrl());
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			return -2;
		}

		try {
			write(source, fileInfo.getLocalPath(), fileInfo.getFileName());
		} catch (IOException e) {
			e.printStackTrace();
			ret = -1;
		}

		return ret;
	}

	@Override
	public String read(String localPath, String fileName) throws IOException {

		String ret = null;
		
		// A null directory or file name yields null rather than an exception.
		if (localPath == null || fileName == null) {
			return ret;
		}

		StringBuffer xmlStrBuff = new StringBuffer();

		FileInputStream fis;

		// The stream is opened outside the try, so a missing file throws FileNotFoundException to
		// the caller and leaves nothing open.
		fis = new FileInputStream(new File(localPath + "/" + fileName));

		InputStreamReader isr = new InputStreamReader(fis, "UTF-8");

		BufferedReader br = new BufferedReader(isr);

		String str = null;

		try {
			// readLine strips line terminators, so the lines are joined with no separator: a file
			// holding "a", newline, "b" is returned as "ab".
			while ((str = br.readLine()) != null) {
				xmlStrBuff.append(str);
			}
		} finally {
			// Closing the BufferedReader also closes the InputStreamReader and the FileInputStream
			// beneath it.
			br.close();
		}
		
		ret = xmlStrBuff.toString();
		
		return ret;
	}

	/**
	 * 파일 다운로드
	 * 
	 * @param srcUrl
	 * @param localUrl
	 * @param fileName
	 * @throws IOException
	 */
	@Override
	public void write(URL srcUrl, String localUrl, String fileName) throws IOException{

		if (srcUrl == null || localUrl == null) {
			throw new IOException();
		}
		// Each read moves at most 16384 bytes (16 KB).
		int BUFFER_SIZE = 16384;

		FileOutputStream destination = null;
		InputStream source = null;
		if (srcUrl.toString().length() < 0) {
			throw new IOException();
		} else {
			Log.d("dev", "-------------------------------------------");
			Log.d("dev", "srcUrl : " + srcUrl);
			Log.d("dev", "localUrl : " + localUrl);
			Log.d("dev", "fileName : " + fileName);
			Log.d("dev", "-------------------------------------------");
			
			File destinationDir = new File(localUrl);
			// The mkdirs result is not checked; if the directory cannot be made, the later
			// FileOutputStream fails instead.
			if (!destinationDir.exists()) {
				destinationDir.mkdirs();
			}
			
			// 주소와 파일명 결합
			String filePath = localUrl + "/" + fileName;

			File destinationFile = new File(filePath);
			// Canonical paths are compared, so a file name such as "../x.png" that resolves
			// outside localUrl throws "Invalid file name" before any network request is made.
			ensureInsideDir(new File(localUrl + "/"), destinationFile);

			// URL에 파일명이 없으면 붙임
			if(srcUrl.toString().indexOf(fileName)  < 0){
				srcUrl = new URL(srcUrl.toString() + "/" + fileName);
			}

			
			
			try {
				// The whole URL string is encoded before the request. The stream returned may be
				// null, which the next check handles.
				source = httpStreamProvider.getStream(UrlUtils.encode(srcUrl.toString(), "UTF-8"));

				if (source != null) {
					// Opened only once the server gives a stream, so an existing file is kept
					// when it gives none.
					destination = new FileOutputStream(destinationFile);
					byte[] data = new byte[BUFFER_SIZE];

					int size = 0;

					// read returns -1 at end of stream, and only the size bytes actually read are
					// written, so a short final chunk is not padded.
					while ((size = source.read(data)) != -1) {
						destination.write(data, 0, size);
					}
				}
			} finally {
				// This runs whether the copy finishes or throws, so neither stream stays open.
				if (destination != null) {
					destination.close();
				}
				if (source != null) {
					source.close();
				}
			}
		}

		// A null stream means nothing was written, and it is reported as an IOException so that
		// fileDownload returns -1.
		if (source == null) {
			throw new IOException();
		}

		source.close();

	}

	/**
	 * 파일 다운로드 오버라이팅 안함
	 * 
	 * @param srcUrl
	 * @param localUrl
	 * @param fileName
	 * @throws IOException
	 */
	public void writeNotOverWrite(URL srcUrl, String localUrl, String fileName) throws IOException {

		if (srcUrl == null || localUrl == null) {
			throw new IOException();
		}
		int BUFFER_SIZE = 16384;

		FileOutputStream destination = null;

		InputStream source = null;
		if (srcUrl.toString().length() < 0) {
			throw new IOException();
		} else {
			
			File destinationDir = new File(localUrl);
			if (!destinationDir.exists()) {
				destinationDir.mkdirs();
			}

			Log.d("dev", "-------------------------------------------");
			Log.d("dev", "srcUrl : " + srcUrl);
			Log.d("dev", "localUrl : " + localUrl);
			Log.d("dev", "fileName : " + fileName);
			Log.d("dev", "-------------------------------------------");

			String filePath = localUrl + "/" + fileName;

			File destinationFile = new File(filePath);
			ensureInsideDir(new File(localUrl + "/"), destinationFile);
			// A file that exists with length above 0 counts as already downloaded, and the method
			// returns without a request. A zero-length file is fetched again and overwritten.
			if (destinationFile.exists() && destinationFile.length() > 0) {
				return;
			}

			// Unlike write(URL, ...), the output file is created and truncated before the stream
			// is requested.
			destination = new FileOutputStream(destinationFile);
			
			// URL에 파일명이 없으면 붙임
			if(srcUrl.toString().indexOf(fileName) < 0){
				srcUrl = new URL(srcUrl.toString() +"/" + fileName);
			}

			// 인코딩된 URL로 스트림 요청
			source = httpStreamProvider.getStream(UrlUtils.encode( srcUrl.toString(), "UTF-8"));

			try {
				byte[] data = new byte[BUFFER_SIZE];

				int size = 0;

				while ((size = source.read(data)) != -1) {
					destination.write(data, 0, size);
				}

				destination.close();
				source.close();
			} catch (NullPointerException e) {

				// A null stream makes source.read throw NullPointerException, which is rethrown as
				// IOException. The finally block still closes the output, leaving an empty file
				// that a later call will fetch again.
				throw new IOException();
			} finally {
				destination.close();
			}
		}

	}

	@Override
	public void write(byte[] fileByte, String targetPath, String fileName) throws IOException {

		// A null argument or, through the next check, an empty array returns without creating a
		// directory or file.
		if (fileByte == null || targetPath == null || fileName == null) {
			return;
		}

		if (fileByte.length > 0) {
			File file = new File(targetPath);

			if (!file.exists()) {
				file.mkdirs();
			}

			// File(parent, child) joins the two parts with the platform separator.
			file = new File(targetPath, fileName);
			ensureInsideDir(new File(targetPath + "/"), file);

			FileOutputStream fout;

			// Any existing file with this name is overwritten.
			fout = new FileOutputStream(file);

			try {
				fout.write(fileByte);
			} finally {
				fout.close();
			}
		}
	}

	private static void ensureInsideDir(File dir, File target) throws IOException {
		// getCanonicalPath resolves "." and ".." segments, so base "/sd/themes/" rejects the
		// target "/sd/themes/../x", whose canonical path is "/sd/x". The appended separator stops
		// "/sd/themesX/a" from passing as a child of "/sd/themes".
		String basePath = dir.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		if (!target.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("Invalid file name");
		}
	}

}
