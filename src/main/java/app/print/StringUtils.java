/*
 * Static helpers for file extensions, URL path segments, query strings and edge spaces in path and
 * URL strings.
 */
package app.print;

import android.util.Log;

public class StringUtils {
	
	public static String findExt(String path){
		// Uses the last dot anywhere in the path and keeps the dot: "a/b.png" gives ".png",
		// "dir.v2/file" gives ".v2/file", and "" comes back when there is no dot.
		int extIndex = path.lastIndexOf(".");
		String ext = "";
		if(extIndex > -1){
			ext = path.substring(extIndex, path.length());
		}
		return ext;
	}
	
	
	public static String getUrlLastString(String fullURL){
		
		String ret = fullURL;
		
		if(ret != null){
			
			String[] path = ret.split("/");
			if(path != null && path.length > 0){
				ret = path[path.length -1];
			}		
		}
		return ret;
	}
	
	/**
	 *  중간에 공백은 유지함 ... 스트링 첫자리와 맨 마지막에 들어가는 공백 삭제
	 */
	public static String removeSpaceFirstAndEnd(String orgin){
		
		
		if( orgin == null) return orgin;
		
		if(orgin.length() < 1) return orgin;
		
		char currentChar = ' ';
		
		StringBuffer buff = new StringBuffer();
		// At most one space is removed at each end: "  a  " becomes " a ", and a single " "
		// becomes "".
		for(int i = 0 ; i < orgin.length(); i++){
			currentChar = orgin.charAt(i);
			
			// 앞글자 공백 포함할 경우 무시
			if(i == 0 && currentChar == ' ') continue;
			
			// 맨 마지막 공백일 경우 무시
			if(orgin.length()> 1 && i == (orgin.length() -1 )
					&& currentChar == ' ') continue;
			
			buff.append(currentChar);
		}
		
		return buff.toString();
	}
	
	public static String removeURLQueryString(String fullURL){
		
		String ret = fullURL;
		
		if(ret != null){
			int index = ret.indexOf("?");
			
			if(index > -1){
				// Everything from the first "?" on is removed.
				ret = ret.substring(0, index);
			}
		}
		
		return ret;
	}
	
	public static String replaceExt(String path, String ext){
		int extIndex = path.lastIndexOf(".");
		if(extIndex > -1){
			try{
				// The new extension should include its dot: ("a.png", ".jpg") gives "a.jpg".
				path = path.substring(0, extIndex) + ext;
			}catch(IndexOutOfBoundsException e){

			}
		}
		Log.d("dev", "replcae ext ori :" + ext);
		return path;
	}
}
