/*
 * Wraps one phone-case entry from JSON: idx, category, catenm as the name, listimg and price; isOk
 * is true only if all five keys read.
 */
package com.cyrinix.lguplusprint.item;

import org.json.JSONObject;

public class PhoneCaseMenu
{
	private String	  m_strPrdName; 	// 제품명

	private int		  m_idx;

	private int		  m_category;

	private String	   m_strImageUrl;	// 제품 이미지 url

	private String	  m_lPrice = "0";	// 가격

	private boolean   m_bOk = false;

	public PhoneCaseMenu(JSONObject json)
	{
		try
		{
			m_bOk = false;
			m_idx = json.getInt("idx");
			m_category = json.getInt("category");
			m_strPrdName = json.getString("catenm");
			m_strImageUrl = json.getString("listimg");
			m_lPrice = json.getString("price");

			// Reached only after every read succeeds; a failure midway leaves the price at "0" and
			// later fields unset.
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
		return m_idx;
	}

	public int getPCategory()
	{
		return m_category;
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
