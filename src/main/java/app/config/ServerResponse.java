/*
 * Carries the parsed result of one server call: a result code, price fields, a tick count, payload
 * text, a list of file entries, a session id and a user number.
 */
package app.config;

import java.io.Serializable;
import java.util.ArrayList;

public class ServerResponse implements Serializable {
	/**
	 * リソースコード
	 */
	private int resCode=-1;

	/**
	 * 価格コード
	 */
	private String priceCode;

	/**
	 * レスポンスティック
	 */
	private String responseTickCount;

	/**
	 * 取得した値
	 */
	private String cdata="";

	/**
	 * Starts empty rather than null, like cdata.
	 */
	private String source="";
	/**
	 * 各ファイルデータ
	 */
	private ArrayList files = new ArrayList();

	private String price;

	/**
	 * session id
	 */
	private String sId;


	/**
	 * Stays -1 until setUserNum is called.
	 */
	private int userNum = -1;

	public int getUserNum() {
		return userNum;
	}

	public void setUserNum(int userNum) {
		this.userNum = userNum;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	/**
	 * Null entries are dropped, so addFile never stores null.
	 */
	public void addFile(FileInfo fi){
		if (fi != null) {
			files.add(fi);
		}
	}

	public String getCdata() {
		return cdata;
	}
	public void setCdata(String cdata) {
		this.cdata = cdata;
	}
	/**
	 * Returns the internal list itself, so changes made by the caller affect this response.
	 */
	public ArrayList<FileInfo> getFiles() {
		return files;
	}

	public String getPriceCode() {
		return priceCode;
	}
	public void setPriceCode(String priceCode) {
		this.priceCode = priceCode;
	}
	public int getResCode() {
		return resCode;
	}
	public void setResCode(int resCode) {
		this.resCode = resCode;
	}
	public String getResponseTickCount() {
		return responseTickCount;
	}
	public void setResponseTickCount(String responseTickCount) {
		this.responseTickCount = responseTickCount;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getsId() {
		return sId;
	}

	public void setsId(String sId) {
		this.sId = sId;
	}
}
