/*
 * Builds the app's absolute resource paths once, under the primary external files directory, and
 * turns image elements into local file paths. getInstance creates a single instance lazily; its
 * constructor fixes every path field and the getters only read them. getLocalResFilePath chooses a
 * path by the element's src and type and sends user images to the download helpers, which map a
 * preview URL to a folder under the sns root by host and path. Static helpers format byte counts
 * and measure or clear storage without an instance.
 */
package app.belrarel;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import androidx.core.content.ContextCompat;

import app.config.ImageElement2;
import app.print.StringUtils;
import app.print.UrlUtils;

import java.io.File;
import java.net.URI;

public class ResourceStorage {
	
	//디렉토리 종류명
	public static final String DIR__CALEANDAR = "/calendar";
	public static final String DIR__SKINS = "/skins";
	public static final String DIR__THEMES = "/themes";
	public static final String DIR__LAYOUTS = "/layouts";
	public static final String DIR__MASKS = "/masks";
	public static final String DIR__FRAMES = "/frames";
	public static final String DIR__ICONS = "/icons";
	public static final String DIR__LOGOS = "/logos";
	public static final String DIR__FONT = "/fonts";		
	public static final String DIR__BACKGROUNDS = "/backgrounds";	
	public static final String DIR__TEMP = "/temp";
	
	public static final String FILENAME__PRINTXML = "print.xml";

	public static final String FILENAME__PODLITEXML = "belrarel.xml";

	public static final String XML_TYPE__CONFIG = "config.xml";
	
	

	public static final String XML_TYPE__CALEANDAR = "";	
	/**
	 * Each XML_TYPE__ value pairs by suffix with a DIR__ folder; skins, masks, frames, icons,
	 * logos and backgrounds all share photo.xml.
	 */
	public static final String XML_TYPE__SKINS = "photo.xml";
	public static final String XML_TYPE__THEMES = "theme.xml";
	public static final String XML_TYPE__LAYOUTS = "layout.xml";
	public static final String XML_TYPE__MASKS = "photo.xml";
	public static final String XML_TYPE__FRAMES = "photo.xml" ;
	public static final String XML_TYPE__ICONS = "photo.xml";
	public static final String XML_TYPE__LOGOS = "photo.xml";
	public static final String XML_TYPE__FONT  = "fontfamilies.xml";	
	public static final String XML_TYPE__BACKGROUNDS = "photo.xml";	

	/**
	 * Set on the first getInstance call and never reset, so the paths stay fixed for the life of
	 * the process.
	 */
	private static ResourceStorage sharedInstance = null;
	
	//절대경로 디렉토리명
	private String snsRootDir;
	private String tempThumbDir ;	
	private String tempDir ;
	private String framesDir;
	private String calendarDir;
	private String skinsDir ;
	private String fontDir ;
	private String logosDir; 	//로고
	private String masksDir;  //마스크
	private String iconsDir ;
	private String backgroundsDir ;//배경
	private String layoutsDir;  
	private String themesDir ;  
	private String resRootDir;
	
	private ResourceStorage(Context context)
	{
		//android은 2개의 external storage를 가질 수 있는데 
		//우리는 단말에 장착된 external storage만 사용하기로 한다.
		File[] storageDirs = ContextCompat.getExternalFilesDirs(context, null);
						
		String absoluteResourceRootPathName = storageDirs[0].getAbsolutePath();	

		if(absoluteResourceRootPathName.length()> 1)
		{
			if(absoluteResourceRootPathName.endsWith("/"))
			{
				absoluteResourceRootPathName = absoluteResourceRootPathName.substring(0, absoluteResourceRootPathName.length() - 2);
			}
		}
		
		// Bundled folders and sns downloads sit under resource; temp and its thumb folder sit
		// directly under the root, beside resource rather than inside it.
		resRootDir = absoluteResourceRootPathName+"/resource";
		//===================================================================
		// resource 루트
		//===================================================================
		themesDir		= resRootDir +"//themes"; 
		// These joins use a double slash, so getters return strings such as
		// <root>/resource//layouts; only getLocalResFilePath and getLocalSNSImagePath collapse
		// "//" to "/". The frames, temp, thumb and sns paths use a single slash.
		layoutsDir		= resRootDir+"//layouts";
		backgroundsDir	= resRootDir+"//backgrounds";
		iconsDir			= resRootDir+"//icons";
		masksDir			= resRootDir+"//masks";
		logosDir			= resRootDir+"//logos";
		fontDir			= resRootDir+"//fonts";
		skinsDir 		= resRootDir+"//skins";
		calendarDir  	= resRootDir+"//calendar";
		framesDir 		= resRootDir+ "/frames";
		tempDir 			= absoluteResourceRootPathName +"/temp";		
		tempThumbDir   = tempDir + "/thumb";
		snsRootDir = resRootDir + "/sns";
	}
	
	/**
	 * Divides by 1024 at most once, so 1024 bytes or more is shown in whole KB with the remainder
	 * dropped, and smaller sizes get no unit: 1536000 gives "1,500KB", ten MiB gives "10,240KB",
	 * and 512 gives "512".
	 */
	public static String FormatSize(long size){
		String suffix = null;

		if (size >= 1024) {
			suffix = "KB";
			size /= 1024;
		}
		
		StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

		// Commas go in from the right every three digits; for example, "1234567" gets them at
		// offsets 4 and then 1, giving "1,234,567".
		int commaOffset = resultBuffer.length() - 3;
		while (commaOffset > 0) {
			resultBuffer.insert(commaOffset, ',');
			commaOffset -= 3;
		}

		if (suffix != null) resultBuffer.append(suffix);
		return resultBuffer.toString();
	}
	/**
	 * return Absolute Path
	 * @return
	 */
	public String getAbsolute_dir_backgrounds() {
		return backgroundsDir;
	}
	
	/**
	 * return Absolute Path
	 * @return
	 */
	public String getAbsolute_dir_calendar() {
		return calendarDir;
	}
	
	/**
	 * return Absolute Path
	 * @return
	 */
	public String getAbsolute_dir_font() {
		return fontDir;
	}
	
	/**
	 * return Absolute Path
	 * @return
	 */
	public String getAbsolute_dir_frames() {
		return framesDir;
	}

	/**
	 * return Absolute Path
	 * @return
	 */
	public String getAbsolute_dir_icons() {
		return iconsDir;
	}

	/**
	 * return Absolute Path
	 * @return
	 */
	public String getAbsolute_dir_layouts() {
		return layoutsDir;
	}
	
	/**
	 * return Absolute Path
	 * @return
	 */
	public String getAbsolute_dir_logos() {
		return logosDir;
	}
	
	/**
	 * return Absolute Path
	 * @return
	 */
	public String getAbsolute_dir_masks() {
		return masksDir;
	}
	
	/**
	 * return Absolute Path
	 * @return
	 */
	public String getAbsolute_dir_resRoot() {
		return resRootDir;
	}
	
	/**
	 * return Absolute Path
	 * @return
	 */
	public String getAbsolute_dir_skins() {
		return skinsDir;
	}
	
	/**
	 * return Absolute Path
	 * @return
	 */
	public String getAbsolute_dir_sns_root() {
		return snsRootDir;
	}
	
	/**
	 * 네트워크로 부터 다운로드 받은 파일을 저장하는 디렉토리
	 * @return
	 */
	public String getAbsolute_dir_temp()
	{
		return tempDir;
	}
	
	/**
	 * 네트워크로 부터 다운로드 받은 파일을 저장하는 디렉토리
	 * @return
	 */
	public String getAbsolute_dir_temp_thumb()
	{
		return tempThumbDir;
	}

	/**
	 * return Absolute Path
	 * @return
	 */
	public String getAbsolute_dir_themes() {
		return themesDir;
	}
	
	/**
	 * 외부에 저장된 파일명을 얻는다.
	 * @param imageElement2
	 * @return
	 */
	public String getDownloadUserImgLocalFileName(ImageElement2 imageElement2)
	{
		String result = "";
		if(imageElement2 == null)
			return result ;
		
		String url = imageElement2.getPreview();
		if(url == null)
		{
			return "";
		}
		
		// The name comes only from the preview URL, through UrlUtils.getFileName; a null element
		// or a null preview gives an empty string.
		return UrlUtils.getFileName(url);
	}
	
	/**
	 * preview에 지정된 url기반으로 외부경로를 가져온다. 
	 * @param imageElement2
	 * @return 주의::파일명 미포함 
	 */
	public String getDownloadUserImgLocalPath(ImageElement2 imageElement2)
	{
		String result ="";
		if(imageElement2 == null)
			return result ;
				
		String location = imageElement2.getLocation();
		// equalsIgnoreCase is also false for a null location, so any element not marked link, even
		// one without a location, gets the temp thumb folder and its preview is never read.
		if(!"link".equalsIgnoreCase(location))
		{
			result =  getAbsolute_dir_temp_thumb();
			return result;
		}
		
		String url = imageElement2.getPreview();
		if(url == null)
		{
			return "";
		}
		
		// Linked images live under sns/<host>/<path>, and the returned folder never includes the
		// file name.
		return getLocalSNSImagePath(url);
	}
	
	/**
	 * 이미지 엘레멘트의 정보를 얻은 후 실제 이미지가 있는 경로 및 이름을 리턴한다. 
	 * @param imageElement2
	 * @return  [ /sns/~~ or /resource/icon/filename.jpg]
	 */
	public String getLocalResFilePath(ImageElement2 imageElement2)
	{
		String result ="";
		if(imageElement2 == null)
			return "";
		
		String src =  imageElement2.getSrc();
		String fileName = imageElement2.getFileName();
		String type = imageElement2.getType();
		
		//==================
		//로컬(썸네일) 일 경우
		//==================
		if(XmlSchemaNames.ATTR_VALUE__RES_LOCAL.equalsIgnoreCase(src))
		{
			// res:local is tested first and beats any type: the thumbnail name is used as the
			// whole path, with no folder prepended.
			String fullName = imageElement2.getThumbnailName();
			result = fullName;
			return result.replace("//", "/");
		}
		
		//==================
		//유저 이미지 일 경우  => location 이 link일 경우와 아닌 경우 나누어 처리 
		//==================
		boolean isUserImage = false;
		
		// The user and picture types count alike and are tested before the src categories, so a
		// user image with src res:skin still goes through the download helpers.
		if(XmlSchemaNames.ATTR_TYPE__USER.equalsIgnoreCase(type) ||
			   XmlSchemaNames.ATTR_TYPE__PICTURE.equalsIgnoreCase(type)) 	
			isUserImage = true;
		
		if(isUserImage)
		{
			// If a linked image's preview yields the folder <sns>/host/a/b/ and the name pic.jpg,
			// this builds <sns>/host/a/b//pic.jpg, which is collapsed to a single slash; a linked
			// image with no preview gives "/".
			result = getDownloadUserImgLocalPath(imageElement2) + "/" +
					getDownloadUserImgLocalFileName(imageElement2);
			return result.replace("//", "/");
		}
		
		//==================
		//공통리소스 일 경우 
		//==================
		if(src !=null)
		{
			// Starts empty, not null, so the check below always passes; a src that matches none of
			// the five categories keeps it empty, and the method then returns "/" plus the file
			// name.
			String imageDirectoryPath = "";
			if(src.equalsIgnoreCase(XmlSchemaNames.ATTR_VALUE__RES_BACKGROUND))
			{
				imageDirectoryPath  = getAbsolute_dir_backgrounds();
			}
			else if(src.equalsIgnoreCase(XmlSchemaNames.ATTR_VALUE__RES_SKIN))	
			{
				imageDirectoryPath  = getAbsolute_dir_skins();
			}
			else if(src.equalsIgnoreCase(XmlSchemaNames.ATTR_VALUE__RES_ICON))	
			{
				imageDirectoryPath  = getAbsolute_dir_icons();
			}
			else if(src.equalsIgnoreCase(XmlSchemaNames.ATTR_VALUE__RES_LOGO))	
			{
				imageDirectoryPath  = getAbsolute_dir_logos();
			}
			else if(src.equalsIgnoreCase(XmlSchemaNames.ATTR_VALUE__RES_FRAME))	
			{
				// res:frame resolves to the masks folder, not the frames folder.
				imageDirectoryPath  = getAbsolute_dir_masks();
			}
			
			if(imageDirectoryPath != null)
			{
				// A null file name or a null src falls through to the empty string returned at the
				// end.
				if(fileName != null)
				{
					String fullName = imageDirectoryPath + "/" + fileName;
					result = fullName;
					return result.replace("//", "/");
				}
			}
		}
		
		result = result.replace("//", "/");
		return result;
	}
	
	/**
	 * 외부에서 다운로드 리소스가 저장 될 절대경로 : 파라미터 주소 
	 * @param url
	 * @return
	 */
	public String getLocalSNSImagePath(String url)
	{
		String result ="";
		if(url == null)
			return result ;
	
		// StringUtils.getUrlLastString supplies the file name; replace then removes every
		// occurrence of that text from the whole URL, not only from its tail, before the URL is
		// parsed.
		String fileName = StringUtils.getUrlLastString(url);
		
		url = url.replace(fileName, "");
		
		// URI.create throws IllegalArgumentException for text that is not a valid URI, and nothing
		// here catches it.
		URI uri = URI.create(url);
		
		String host = uri.getHost();
		String path = uri.getPath();
		
		//만약 다운로드 받은 이미지중 중간경로와 파일명이 겹치면 암것도 없는 경우가
		//생기므로 반드시 파일명을 제거하고 루트를 만든다.
		path = path.replace(fileName, "");
		
		result = getAbsolute_dir_sns_root() +"/" +host +path;
		
		result = result.replace("//", "/");
		
		return result;
	}
	
	private static boolean isExternalStorageMounted() {//외부 저장소 마운트 확인
		String state = Environment.getExternalStorageState();
		
		// Only MEDIA_MOUNTED counts; a read-only mount or any other state makes the external size
		// methods return -1.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 내부 저장소 전체 용량이 limitedSize보다 크면 true를 반환한다.
	 * @param limitedSize
	 * @return
	 */
	public static boolean checkAvailableStorageSize(long limitedSize) {
		long totalInternalMemSize = getTotalInternalMemorySize();
		
		// Compares total capacity, not free space, and a size exactly equal to limitedSize gives
		// false.
		if(totalInternalMemSize > limitedSize){
			return true;
		}
		
		return false;
	}
	
	public static long getAvailableExternalMemorySize() {
		if (isExternalStorageMounted()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			// StatFs returns int here; holding both values in long variables makes the product a
			// long multiplication, so large volumes do not overflow.
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();

			return availableBlocks * blockSize;
		} else {
			return -1;
		}
	}
	
	/**
	 * 남은 용량 측정
	 * @return
	 */
	public static long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
		
	}
	
	/**
	 * 싱글톤
	 * @return 
	 */
	public static ResourceStorage getInstance(Context context)
	{
		// The Context is used only on the first call; later calls return the same instance and
		// ignore their argument.
		if(ResourceStorage.sharedInstance== null)
		{
			ResourceStorage.sharedInstance =  new ResourceStorage(context);
		}
		
		return ResourceStorage.sharedInstance;
	}
	
	public static long getTotalExternalMemorySize() {
		if (isExternalStorageMounted()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();

			return totalBlocks * blockSize;
		} else {
			return -1;
		}
	}
	
	/**
	 * 전체 용량
	 * @return
	 */
	public static long getTotalInternalMemorySize(){
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}
	
	/**
	 * 해당 디렉토리의 모든 파일 삭제
	 * @param target
	 */
	public static void removeFiles(String target) {
		if (target == null) {
			return;
		}

		File curDir = new File(target);

		if (curDir.exists()) {
			// listFiles gives null for a path that is not a directory or cannot be read, and that
			// ends the method without deleting anything.
			File[] removingFiles = curDir.listFiles();
			if (removingFiles == null) {
				return;
			}
			for (File file : removingFiles) {
				// Only plain files at the top level are removed; subfolders and their contents
				// remain, and a failed delete is ignored.
				if (file != null && file.isFile()) {
					file.delete();
				}
			}
		}
	}
}
