/*
 * Parses one coupon from JSON into public fields plus a list of usable product names, then builds
 * Korean display texts from them; a parse failure is printed and leaves later fields unset.
 */
package com.cyrinix.lguplusprint.item;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Coupon_Item {

	public int	useprdcnt;
	public String couponName;
	public String couponCode;
	public String totalCost;
	public String realCost;
	public String startDay;
	public String endDay;
	public String deliverygb;
	public String minprice;
	public String distype;
	public String maxprice;
	public String prdgb;
	public ArrayList<String> usdprd;


	public Coupon_Item(JSONObject data) {
		try {
			usdprd = new ArrayList<String>();
			couponName = data.getString("couponname");
			couponCode = data.getString("couponcode");
			totalCost = data.getString("totalcost");
			realCost = data.getString("realcost");
			startDay = data.getString("startday");
			endDay = data.getString("endday");
			deliverygb = data.getString("deliverygb");
			minprice = data.getString("minprice");
			distype = data.getString("distype"); //할인금액 W , 할인율 R
			maxprice = data.getString("maxprice");//최대금액 > 0제한없음
			prdgb = data.getString("prdgb");
			useprdcnt = data.getInt("useprdcnt");
			JSONArray prds = data.getJSONArray("useprd");
			// Reads useprdcnt entries from useprd, keeping each entry's prdnm.
			for(int i =0; i < useprdcnt;i++){
				JSONObject prd = prds.getJSONObject(i);
				String tmp = prd.getString("prdnm");
				usdprd.add(tmp);
			}

		}catch ( Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Joins the names with single spaces and none after the last, so [A, B] gives "A B" and an
	 * empty list gives an empty string.
	 */
	public String getUsageText()
	{
		String text = "";

		for(int i = 0; i < this.usdprd.size();i++)
		{
			text = text + this.usdprd.get(i);
			if(i == this.usdprd.size() - 1)
				continue;

			text = text +" ";
		}

		return text;
	}

	public String getDiscountText()
	{
		String text = "";

		// W formats realCost with thousands separators, e.g. 5000 gives "5,000원"; R shows it as a
		// percentage; other types give an empty string.
		if(distype.equals("W"))
		{
			DecimalFormat df = new DecimalFormat("#,##0");
			text = df.format(Integer.parseInt(realCost)) + "원";
		}
		else if(distype.equals("R"))
		{
			text = realCost +"% 할인";
		}

		return text;
	}

	public String getDescriptionText()
	{
		String text = "";
		long mmaxprice = Long.valueOf(maxprice);
		long mminprice = Long.valueOf(minprice);

		// A limit of 0 means none: min 10000 and max 3000 give both clauses, while both 0 gives
		// the no-limit text; Y in deliverygb appends a delivery-fee clause.
		if(mminprice > 0 )
		{
			text = minprice +"원이상 구매시 사용가능";

			if(mmaxprice > 0)
			{
				text = text+", 최대 " + maxprice + "원 할인";
			}
		}
		else
		{
			if(mmaxprice > 0)
			{
				text = "최대 " + maxprice + "원 할인";
			}
			else
			{
				text = "제한없음";
			}
		}

		if(deliverygb.equals("Y"))
		{
			text = text +", 배송비 포함";
		}

		return text;
	}
}
