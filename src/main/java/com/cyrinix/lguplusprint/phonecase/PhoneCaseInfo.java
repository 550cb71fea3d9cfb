/*
 * Parses one phone-case entry from a server JSON object, including the list of image placement
 * rectangles for the entry. m_bOk is true only when every key is read and the layout type is not
 * -1. A missing or mistyped key sets m_bOk to false and leaves the fields read up to that point
 * set.
 */
package com.cyrinix.lguplusprint.phonecase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneCaseInfo
{
	public int pidx = -1;
	public String folderName = "";
	public String layoutName;
	public String layoutimg;
	public String sourceimg;
	public String thimg;
	public String price;
	public int layoutTypeId;
	public int imgCnt = 0;
	public String stockgb = "";
	public String optgb = "";
	
	///////////////////////////////////////////
	public ArrayList<ImagePosInfo> imgPosInfoList;
	
	public boolean m_bOk = false;
	public boolean select = false;
	
	public PhoneCaseInfo()
	{
	}
	
	/**
	 * Reads the keys in a fixed order; the first one that fails stops parsing, and the fields
	 * after it keep their defaults.
	 */
	PhoneCaseInfo(JSONObject jsonObj)
	{
		try
		{
			m_bOk = false;
			pidx = jsonObj.getInt("pidx");
        	layoutName = jsonObj.getString("layout");
        	layoutimg = jsonObj.getString("layoutimg");
        	sourceimg = jsonObj.getString("sourceimg");
			thimg = jsonObj.getString("thimg");
        	price = jsonObj.getString("price");
			imgCnt = jsonObj.getInt("imgcnt");
			stockgb = jsonObj.getString("stockgb");
			optgb = jsonObj.getString("optgb");
			layoutTypeId = jsonObj.getInt("layouttype");
			if(layoutTypeId == -1)
				m_bOk = false;
			
			// This can still be reset by the catch below when imgposinfo is missing or one of its
			// entries cannot be read.
			m_bOk = (layoutTypeId != -1);
			
			{
				// image position!
				imgPosInfoList = new ArrayList<ImagePosInfo>();
				JSONArray jsonAllImgPos = jsonObj.getJSONArray("imgposinfo");
				
				for(int i = 0;i < jsonAllImgPos.length();++i)
				{
					JSONObject jsonObjImgPos = jsonAllImgPos.getJSONObject(i);
					ImagePosInfo imagePosInfo = new ImagePosInfo(jsonObjImgPos);
					imgPosInfoList.add(imagePosInfo);
				}
			}
		}
		catch(Exception e)
		{
			m_bOk = false;
		}
	}
	
	/**
	 * Holds two rectangles for one image slot, each given as start and end corners (sx, sy to ex,
	 * ey, and tsx, tsy to tex, tey). A missing key prints the stack trace and leaves the fields
	 * after it at 0, and the outer constructor does not see the failure.
	 */
	public class ImagePosInfo
	{
		public int imgnum;
		public int sx, sy, ex, ey;
		public int tsx, tsy, tex, tey;
		
		ImagePosInfo(JSONObject obj)
		{
			try
			{
				imgnum = obj.getInt("imgnum");
				sx = obj.getInt("sx");
				sy = obj.getInt("sy");
				ex = obj.getInt("ex");
				ey = obj.getInt("ey");
				tsx = obj.getInt("tsx");
				tsy = obj.getInt("tsy");
				tex = obj.getInt("tex");
				tey = obj.getInt("tey");
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
