/*
 * Wraps one frame product from JSON, keeping it only when stockgb is Y; isOk is true only when the
 * product is in stock and pidx, prdname, listimg and price all read.
 */
package com.cyrinix.lguplusprint.item;

import org.json.JSONObject;

public class FrameMenu
{
	private String	  m_strPrdName; 	// 제품명

	private int		  m_nPidx;			// 제품 IDX

	private String	   m_strImageUrl;	// 제품 이미지 url

	private String	  m_lPrice;			// 가격

	private boolean   m_bOk = false;

	public FrameMenu(JSONObject json)
	{
		try
		{
			m_bOk = false;
			String strStockGb = json.getString("stockgb");
			// Out-of-stock entries skip all reads, so their getters return null or zero.
			if ( strStockGb.equals("Y") == true )
			{
				m_nPidx = json.getInt("pidx");
				m_strPrdName = json.getString("prdname");
				m_strImageUrl = json.getString("listimg");
				m_lPrice = json.getString("price");
				m_bOk = true;
			}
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

}
