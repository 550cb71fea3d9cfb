/*
 * Wraps one accessory product parsed from a JSON object; the constructor reads idx, prdname, img,
 * url and price, and isOk reports whether all five were read.
 */
package com.cyrinix.lguplusprint.item;

import org.json.JSONObject;

public class AccessoryMenu
{
	private String	  m_strPrdName; 	// 제품명

	private int		  m_nPidx;			// 제품 IDX

	private String	   m_strImageUrl;	// 제품 이미지 url

	private String	  m_lPrice = "0";	// 가격

	private String	   m_strLinkUrl;

	private boolean   m_bOk = false;

	public AccessoryMenu(JSONObject json)
	{
		try
		{
			m_bOk = false;
			m_nPidx = json.getInt("idx");
			m_strPrdName = json.getString("prdname");
			m_strImageUrl = json.getString("img");
			m_strLinkUrl  = json.getString("url");
			m_lPrice = json.getString("price");

			// Set only after every field is read, so a missing or mistyped key leaves isOk false
			// with earlier fields possibly filled.
			m_bOk = true;

		}
		catch (Exception e)
		{
			m_bOk = false;
		}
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

	public String getLinkUrl()
	{
		return m_strLinkUrl;
	}

}
