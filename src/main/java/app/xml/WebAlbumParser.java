/*
 * Downloads a web album's folder list and then each folder's image list as XML, keeping the parsed
 * results for the getters. parseWebFolder must succeed first, because it fills folderListBean,
 * which parseImageList reads to build one request URL per folder id. Both return an ApiResponse
 * whose code is -1 when a precondition or request fails and -2 for a parse error; on success they
 * leave its code untouched.
 */
package app.xml;

import android.util.Xml;

import app.model3.ApiResponse;

import app.print.NumberUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import app.network.ApiClient;
import app.config.FolderResponse;
import app.config.UploadResult;

import org.xmlpull.v1.XmlPullParser;

public class WebAlbumParser {
	private ApiClient httpClient;
	private String folderListUrl;
	private String imageListUrl;
	private FolderResponse folderListBean;
	private UploadResult imageListBean;
	/**
	 * Returns null until parseImageList has created an image list.
	 */
	public ArrayList<UploadResult.ImageFile> getAllImageFile(){
		if(imageListBean != null)
			return imageListBean.getImageFIles();
		
		return null;
	}
	
	public String getmImagelistUrl(){
		return imageListUrl;
	}
	
	public FolderResponse getmWebAlbumFolderListBean(){
		return folderListBean;
	}
	
	public UploadResult getmWebAlbumImageListBean(){
		return imageListBean;
	}
	
	public String getmWebFolderListUrl(){
		
		return folderListUrl;
	}
	
	public WebAlbumParser(String _folderListUrl, String _imagListeUrl){
		this.folderListUrl = _folderListUrl;
		this.imageListUrl = _imagListeUrl;
		this.httpClient = new ApiClient();
	}
	
	/**
	 * A failed request is logged and treated like an empty reply. Result tags set the response
	 * code and text, and folder tags add a folder with its id attribute. folderListBean is
	 * replaced only after the whole document parses.
	 */
	public ApiResponse parseWebFolder(){
		ApiResponse result = new ApiResponse();
		XmlPullParser xpp;
		String xmlBody = null;
		
		try {
			xmlBody = httpClient.get(folderListUrl);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if(xmlBody == null){
			result.setResultCode(-1);
			result.setMsg("폴더 리스트 요청 실패 : 잘못된 URL 또는 네트워크 오류");
			return result;
		}
		
		xpp = Xml.newPullParser();
		try {
			xpp.setInput(new StringReader(xmlBody));
			int next = xpp.getEventType();
			String tagName = null;
			FolderResponse response = null;
			while(next != XmlPullParser.END_DOCUMENT){
				// a folder only lives for the event that created it
				FolderResponse.Folder folder = null;
				
				switch(next){
				case XmlPullParser.START_DOCUMENT:
					response = new FolderResponse();

					break;
				case XmlPullParser.START_TAG:
				{
					tagName = xpp.getName();
					switch(tagName){
					case "result":
						response.setResultCode(xpp.getAttributeValue(null, "code"));
						response.setResultCdata(xpp.nextText());
						break;
					case "folder":
						folder = new FolderResponse.Folder();
						folder.setId(xpp.getAttributeValue(null, "id"));
						
						break;
					}
					
				}
				// falls through: a folder is added as soon as its start tag is read
				case XmlPullParser.END_TAG:
				{
					String endTagName = xpp.getName();
					switch(endTagName){
					case "folder":
						if(folder != null){
							response.addFolder(folder);
						}
						
						break;
							
					}
					
					
					break;
					
				}
				}
				next = xpp.next();
			}
			
			folderListBean = response;
		} catch (Exception e) {
			
			result.setResultCode(-2);
			result.setMsg("xml 파싱 오류 : "+e.getMessage());
		}
		
		
		
		
		return result;
	}
	
	/**
	 * Requests each folder's image list in order and gathers all files into one UploadResult. That
	 * object is created at the first document of this call and stored as imageListBean, so each
	 * call replaces earlier files. The result tag of the last folder parsed overwrites the code
	 * and text of earlier ones.
	 */
	public ApiResponse parseImageList(){
		ApiResponse result = new ApiResponse();
		XmlPullParser xpp;
		UploadResult response = null;
		HashMap<String,String> urls;
		String xmlBody = null;
		
		if(imageListUrl == null){
			result.setResultCode(-1);
			result.setMsg("이미지 리스트 요청 URL이 없습니다.");
			return result;
		}
		
		if(folderListBean == null){
			result.setResultCode(-1);
			result.setMsg("웹 앨범 폴더 리스트가 없습니다.");
			return result;
		}
		
		ArrayList<String> folderIDs = folderListBean.getAllFolderId();
		// A null id list returns without touching the response code.
		if(folderIDs == null)
			return result;
			
		//폴더 아이디를 붙여서 imageListUrl 생성하기
		urls = new HashMap<String, String>();
		//모든 폴더에 대해 URL생성 및 데이터 요청
		
		//URL 생성
		for(String tmp : folderIDs){
			if(tmp == null)
				continue;
			
			if(tmp.equals("")){
				urls.put(tmp, imageListUrl);
			}else {
				// The id is appended directly, so imageListUrl must already end with a query
				// separator: base "list?" and id "7" give "list?folderId=7". An empty id requests
				// the base URL unchanged.
				String imgURl = imageListUrl + "folderId="+tmp;
				urls.put(tmp, imgURl);
			}
			
		}
		
		//URL로 데이터 요청 및 파싱 처리하기
		for(String key: folderIDs){
			try {
				xmlBody = httpClient.get(urls.get(key));
			} catch (IOException e) {
				e.printStackTrace();
				xmlBody = null;
			}
			
			
			if(xmlBody == null){
				result.setResultCode(-1);
				result.setMsg("폴더 리스트 요청 실패 : 잘못된 URL 또는 네트워크 오류");
				// The first failed request stops the loop, and files from earlier folders remain
				// in imageListBean.
				return result;
			}
			
			xpp = Xml.newPullParser();
			try {
			
				xpp.setInput(new StringReader(xmlBody));
				int next = xpp.getEventType();
				String tagName = null;
				UploadResult.ImageFile file = null;
				
				while(next != XmlPullParser.END_DOCUMENT){
				
					
					switch(next){
					case XmlPullParser.START_DOCUMENT:
						if(response == null){
						response = new UploadResult();
						imageListBean = response;
						}

						break;
					case XmlPullParser.START_TAG:
					{
						tagName = xpp.getName();
						switch(tagName){
						case "result":
							response.setResultCode(xpp.getAttributeValue(null, "code"));
							response.setResultCdata(xpp.nextText());
							break;
						case "file":
							file = new UploadResult.ImageFile();
							file.setId(xpp.getAttributeValue(null, "id"));
							file.setSize(xpp.getAttributeValue(null, "size"));
							file.setWidth(xpp.getAttributeValue(null, "width"));
							file.setHeight(xpp.getAttributeValue(null, "height"));
							file.setDate(xpp.getAttributeValue(null, "date"));
							
							// The orientation is stored as an int, while the other file attributes
							// are kept as strings.
							int stringToInt = NumberUtils.stringToInt(xpp.getAttributeValue(null, "exif_orientation"));
							
							file.setExifOrientation(stringToInt);
							
							break;
							
						// img_file, img_path and thum_path are read as children of the current
						// file. The file is added on its end tag and then cleared.
						case "img_file":
							file.setName(xpp.nextText());
							break;
						case "img_path":
							if(file != null)
								file.setImgPath(xpp.nextText());
							break;
						case "thum_path":
							if(file != null)
								file.setThumbPath(xpp.nextText());
							break;
						}
						
						break;
					}
					
					case XmlPullParser.END_TAG:
					{
						String endTagName = xpp.getName();
						switch(endTagName){
						case "file":
							imageListBean.addImageFile(file);
							file = null;
								
							
							break;
								
						}
						
						
						break;
						
					}
					}
					next = xpp.next();
				}
				
			} catch (Exception e) {
				
				// A parse error sets -2, but the loop goes on to the next folder, so a later
				// folder can still add files.
				result.setResultCode(-2);
				result.setMsg("xml 파싱 오류 : "+e.getMessage());
			}
			
		}
		
		return result;
	}
	
	public void setmImagelistUrl(String _imageListUrl){
		this.imageListUrl = _imageListUrl;
	}
	
	public void setmWebFolderListUrl(String _folderListUrl){
		this.folderListUrl = _folderListUrl;
	}
}
