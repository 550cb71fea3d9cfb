/*
 * Wraps one photobook product from JSON, with public fields so callers can also fill an instance
 * made by the empty constructor.
 */
package com.cyrinix.lguplusprint.item;

import org.json.JSONObject;

public class PhotobookMenu
{
	public String	 m_strPrdName; 	// 제품명

	public int		 m_nPidx;			// 제품 IDX

	public String	   m_strImageUrl;	// 제품 이미지 url

	public String	  m_lPrice = "0";	// 가격

	public boolean   m_bOk = false;

	public PhotobookMenu(JSONObject json)
	{
		try
		{
			m_bOk = false;
			m_nPidx = json.getInt("idx");
			m_strPrdName = json.getString("prdname");
			m_strImageUrl = json.getString("img");
			m_lPrice = json.getString("price");
			m_bOk = true;
		}
		catch (Exception e)
		{
			m_bOk = false;
		}
	}

	/**
	 * Leaves every field at its default: null strings, index 0, price "0" and isOk false.
	 */
	public PhotobookMenu()
	{
	}

	public boolean isOk()
	{
		return m_bOk;
	}

	public String getPrdName()
	{
		return m_strPrdName;
	}

	public int getPIdx()
	{
		return m_nPidx;
	}

	public String getImageUrl()
	{
		return m_strImageUrl;
	}

	public String getPrice()
	{
		return m_lPrice;
	}

}
