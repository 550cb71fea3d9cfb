/*
 * Declares the server calls that save a cart and return the server's reply as a string. Each takes
 * a request URL, or a cart config plus files. Every call except the image upload can throw
 * IOException.
 */
package app.api;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import app.model3.CartConfig;
import app.model3.ImageItem;
import app.model3.PrintOrderParams;
import app.model3.UserInfo;

/** The cart-save steps of the print-shop server. */
public interface CartApi {
	String saveCartStartup(String urlStr, String userNum, String sid, String siteId) throws IOException;

	String saveCartComplete(String urlStr, UserInfo userInfo) throws IOException;

	String saveCartOk(String urlStr, PrintOrderParams params) throws IOException;

	String saveCartUpdate(CartConfig cartConfig, File exml, ArrayList<File> files, String xmlName, boolean isMobile) throws IOException;

	String openCartFiles(String urlStr, String sid, String siteId) throws IOException;

	/**
	 * Declares no checked exception, so an implementation cannot throw IOException from here and
	 * must report failure in its returned string or unchecked.
	 */
	String uploadCartImage(String urlStr, ImageItem imageItem);
}
