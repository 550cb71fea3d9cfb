/*
 * Holds one cart line parsed from JSON: product name, unit cost, order count, total price, option,
 * cart number, image and quantity title; m_bOk marks whether every key was read.
 */
package com.cyrinix.lguplusprint.item;

import org.json.JSONObject;

public class InfoPrintCart {

	public String m_nCartNumber = "";

	public String m_strPrdName = "";

	public String m_strOption = "";

	public int m_nPrintCount = 0;

	public long m_lPriceUnit = 0;

	public long m_lPriceSum = 0;

	public String m_prdImageUrl = "";

	public String m_strQtyTitle = "";

	public boolean m_bOrdcntmdgb = false;

	public boolean m_bOk = false;

	public boolean isChecked = true;

	public  InfoPrintCart(JSONObject data)
	{
		m_bOk = false;

		try
		{
			this.m_strPrdName = data.getString("prdname");
			this.m_lPriceUnit = data.getLong("cost");
			this.m_nPrintCount = data.getInt("ordcnt");
			this.m_lPriceSum = data.getLong("price");
			this.m_strOption = data.getString("option");
			// The cart number arrives as an int and is kept as its decimal string, e.g. 42 becomes
			// "42".
			this.m_nCartNumber  = Integer.toString(data.getInt("cartno"));
			String ordcntmdgb = data.getString("ordcntmdgb");
			m_bOrdcntmdgb = true;
			// Only an exact Y keeps the flag true.
			if ( ordcntmdgb.equals("Y") == false ) { m_bOrdcntmdgb = false; }

			m_prdImageUrl = data.getString("prdimg");
			m_strQtyTitle = data.getString("qtytitle");

			m_bOk = true;
		}
		catch( Exception ex)
		{
			m_bOk = false;

		}
	}
}
