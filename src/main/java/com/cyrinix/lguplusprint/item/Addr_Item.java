/*
 * Holds one delivery address read from a JSON object, with each field defaulting to an empty
 * string.
 */
package com.cyrinix.lguplusprint.item;

import org.json.JSONObject;

public class Addr_Item {

	public String m_StrName = "";	//이름
	public String m_StrPost = "";	//우편번호
	public String m_StrAddr = "";	//주소
	public String m_StrAddr2 = "";	//주소 상세
	public String m_StrMobile = "";	//PHONE 번호
	public String m_StrPhone = "";	//PHONS 번호

	public Addr_Item(JSONObject _data){
		try{
			this.m_StrName = _data.getString("name");
			this.m_StrPost = _data.getString("post");
			this.m_StrAddr = _data.getString("addr");
			this.m_StrAddr2 = _data.getString("addrdetail");
			this.m_StrMobile = _data.getString("mobile");
			this.m_StrPhone = _data.getString("phone");
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
