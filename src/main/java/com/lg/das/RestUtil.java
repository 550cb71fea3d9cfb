package com.lg.das;

import android.util.Log;

import java.util.Iterator;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class RestUtil {
	
	/**
	 * Map to JSON String 으로 변환
	 * 
	 * @param map
	 * @return
	 */
	public static String mapToString(Map map){
		// making an json string
        String jsonString = JSONObject.toJSONString(map);
        return jsonString;
	}
	
	/**
	 * JSON to Java Object
	 * 
	 * @param responseData
	 * @return
	 */
	public static Map stringToMap(String responseData) {

		// Returns null on a ParseException. A top-level JSON array parses to a non-Map, so the
		// cast throws and that exception is not caught here.
		Map resData = null;
		JSONParser parser = new JSONParser();
		try {
			resData = (Map)parser.parse(responseData);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return resData;
	}
    
	/**
	 * Iterates the map's keys between log separator lines.
	 * 
	 * @param map
	 */
	public static void drawMapData(Map map) {

		if (map == null)
			return;
		
		Log.i("", "#####################################################");
		try {
			Iterator iterator = map.keySet().iterator();
			
			while (iterator.hasNext()) {
				try {
					String key = (String) iterator.next();
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("", "#####################################################");
	}

}
