/*
 * Holds one calendar product's id, name, type, price text and image URL, each set directly from
 * constructor arguments.
 */
package com.cyrinix.lguplusprint.item;

public class CalendarMenu {

	public int m_nCalId;

	public String m_strCalType;

	public String m_strCalName;

	public String m_lPrice;

	public String m_strImgUrl;

	public CalendarMenu(int calid,String calname,String caltype,String price,String strImgUrl)
	{
		m_nCalId = calid;
		m_strCalType = caltype;
		m_strCalName = calname;
		m_lPrice = price;
		m_strImgUrl  = strImgUrl;
	}

}
