/*
 * Holds the string and numeric constants for XML element names, attribute names and attribute
 * values, plus one check on text style names. The constants hold no state; other code compares
 * against them, as ResourceStorage does, case-insensitively, with the res: source values and the
 * user or picture types. Some strings repeat across groups, such as user and template, so a value
 * from one group also matches its twin in another.
 */
package app.belrarel;

public class XmlSchemaNames {

	//===========================================
	// XML TAG 
	//===========================================
	public static final String TAG__DEFS = "defs";
	/**
	 * Camel-case element names such as textFrame, imageFrame and setId differ from all-lower ones
	 * like globaloptions, so any exact comparison needs that spelling.
	 */
	public static final String TAG__POD = "pod";
	public static final String TAG__PATH = "path";
	public static final String TAG__FONT = "font";
	public static final String TAG__META = "meta";
	public static final String TAG__TEXT = "text";
	public static final String TAG__INFO = "info";
	public static final String TAG__PAGE = "page";
	public static final String TAG__RECT = "rect";
	public static final String TAG__LINE = "line";
	public static final String TAG__TEXTFRAME = "textFrame";
	public static final String TAG__POLYLINE = "polyline";

	public static final String TAG__MASK = "mask";
	public static final String TAG__BOOK = "book";
	public static final String TAG__MARGIN="margin";	
	public static final String TAG__IMAGE = "image";
	public static final String TAG__LAYOUT="layout";	
	public static final String TAG__TEMPLATE="template";
	public static final String TAG__BELRAREL = "belrarel";
	public static final String TAG__ELLIPSE = "ellipse";
	public static final String TAG__IMAGEFRAME = "imageFrame";
	public static final String TAG__IMPO_J = "impo-j";
	public static final String TAG__GLOBALOPTIONS = "globaloptions";
	public static final String TAG__SETID="setId";
	public static final String TAG__VIEW = "view";
	public static final String TAG__SUMMARY = "summary";
	public static final String TAG__OPTION = "option";
	public static final String TAG__PREVIEW="preview";
	public static final String TAG__SVG = "svg";
	//===========================================
	// Image Type
	//===========================================

	public static final int IMAGE_TYPE__REMOTE_CONTENT = 101; 	//SNS에서 다운 받는 이미지 파일
	/**
	 * Image kinds are numbered consecutively from 101 through 108, which keeps them apart from the
	 * 201 to 203 source-location codes.
	 */
	public static final int IMAGE_TYPE__SKIN = 102;
	public static final int IMAGE_TYPE__BACKGROUND = 103;
	public static final int IMAGE_TYPE__ICON = 104;
	public static final int IMAGE_TYPE__LOGO = 105;
	public static final int IMAGE_TYPE__FRAME =106;
	public static final int IMAGE_TYPE__BASE64 =107;
	public static final int IMAGE_TYPE__USER =108;
	

	//===========================================
	// Resource source location
	//===========================================

	public static final int RES_SRC_LOCATION__LOCAL_STORAGE = 201;
	/**
	 * These mark where a resource's bytes come from: local storage, HTTP, or an inline base64
	 * payload.
	 */
	public static final int RES_SRC_LOCATION__HTTP = 202;
	public static final int RES_SRC_LOCATION__BASE64 =203;

	//===========================================
	// ATTR
	//===========================================
	public static final String ATTR_NAME__ANGLE = "angle";
	/**
	 * Several attribute names come in paired spellings: maxlength and max-length, filter and
	 * x-filter, align and x-align, rotate-flip and x-rotate-flip, and template and templet.
	 */
	public static final String ATTR_NAME__HEIGHT = "height";
	public static final String ATTR_NAME__LASTUPDATE="lastupdate";
	public static final String ATTR_NAME__POINTS = "points";
	public static final String ATTR_NAME__MAXLENGTH = "maxlength";	
	public static final String ATTR_NAME__MAXLENGTH2 = "max-length";
	public static final String ATTR_NAME__D = "d";
	public static final String ATTR_NAME__TITLE = "title";
	public static final String ATTR_NAME__TYPE = "type";
	public static final String ATTR_NAME__NAME = "name";
	public static final String ATTR_NAME__RADIUS = "radius";
	public static final String ATTR_NAME__VERSION = "version";
	public static final String ATTR_NAME__WIDTH = "width";
	public static final String ATTR_NAME__FILENAME="filename";
	public static final String ATTR_NAME__X = "x";
	public static final String ATTR_NAME__Y = "y";
	public static final String ATTR_NAME__SRC = "src";
	public static final String ATTR_NAME__FILTER = "filter";
	public static final String ATTR_NAME__X_FILTER = "x-filter";
	public static final String ATTR_NAME__PSFILTER = "psfilter";
	public static final String ATTR_NAME__ALIGN = "align";
	public static final String ATTR_NAME__X_ALIGN = "x-align";
	public static final String ATTR_NAME__TEMPLATE = "template";
	public static final String ATTR_NAME__TEMPLET = "templet";
	public static final String ATTR_NAME__MACRO = "macro";
	public static final String ATTR_NAME__UNIT = "unit";
	public static final String ATTR_NAME__COLOR = "color";
	public static final String ATTR_NAME__COUNT = "count";
	public static final String ATTR_NAME__TEXT_ORIENTATION = "text-orientation";
	public static final String ATTR_NAME__LOCATION ="location";
	public static final String ATTR_NAME__BLEED = "bleed";
	public static final String ATTR_NAME__ROTATE_FLIP = "rotate-flip";
	public static final String ATTR_NAME__X_ROTATE_FLIP = "x-rotate-flip";
	public static final String ATTR_NAME__TARGET="target";
	public static final String ATTR_NAME__EDITOR = "editor";
	public static final String ATTR_NAME__STYLE = "style";
	public static final String ATTR_NAME__CTRL = "ctrl";
	public static final String ATTR_NAME__ID = "id";
	public static final String ATTR_NAME__SNS_TYPE = "_snstype";
	public static final String ATTR_NAME__PREVIEW = "preview";
	public static final String ATTR_NAME__SRC_HEIGHT = "src-height";
	public static final String ATTR_NAME__SRC_WIDTH = "src-width";
	public static final String ATTR_NAME__FLAG = "flag";
	public static final String ATTR_NAME__XGUIDE = "xguide";
	public static final String ATTR_NAME__OC = "oc";
	public static final String ATTR_NAME__SKINID = "skinId";

	//===========================================
	// value
	//===========================================
	public static final String ATTR_EDITOR_VALUE__USER  	  				= "user";
	/**
	 * These are the values for the editor attribute: user, operator and none.
	 */
	public static final String ATTR_EDITOR_VALUE__OPERATOR  				= "operator";
	public static final String ATTR_EDITOR_VALUE__NONE       				= "none";		

	/**
	 * getLocalResFilePath maps res:background, res:skin, res:icon and res:logo to their folders,
	 * res:frame to the masks folder, and res:local to the thumbnail name.
	 */
	public static final String ATTR_VALUE__RES_USER       					= "res:user"; //user image
	public static final String ATTR_VALUE__RES_BASE64       				= "data:image/jpeg;base64";//base64 인코딩 이미지
	public static final String ATTR_VALUE__RES_HTTP          				= "http://"; //http 이미지
	public static final String ATTR_VALUE__RES_LOCAL         				= "res:local"; //로컬 이미지
	public static final String ATTR_VALUE__RES_SKIN          				= "res:skin";
	public static final String ATTR_VALUE__RES_BACKGROUND    			= "res:background";
	public static final String ATTR_VALUE__RES_ICON          			= "res:icon";
	public static final String ATTR_VALUE__RES_LOGO          				= "res:logo";
	public static final String ATTR_VALUE__RES_FRAME          				= "res:frame";

	/**
	 * This has the same text as ATTR_TYPE__USER and ATTR_EDITOR_VALUE__USER, so comparisons
	 * against any of them succeed for the same input.
	 */
	public static final String ATTR_VALUE__USER                				= "user";

	public static final String ATTR_VALUE__VERTICAL_MIXED     		= "vertical-mixed";
	public static final String ATTR_VALUE__VERTICAL     					= "vertical";
	public static final String ATTR_VALUE__HORIZONTAL     				= "horizontal";

	public static final String ATTR_VALUE__MACRO_AUTHOR       	 	= "@author";
	public static final String ATTR_VALUE__MACRO_SENEKA       			= "@seneka";
	public static final String ATTR_VALUE__MACRO_TITLE        			= "@title";

	/**
	 * none is a third flag state, distinct from both on and off.
	 */
	public static final String ATTR_FLAG_VALUE__OFF = "off";
	public static final String ATTR_FLAG_VALUE__ON = "on";
	public static final String ATTR_FLAG_VALUE__NONE = "none";

	/**
	 * ResourceStorage treats user and picture alike as user images, while background, icon and
	 * none fall through to the src-based folder lookup.
	 */
	public static final String ATTR_TYPE__USER              					= "user";
	public static final String ATTR_TYPE__PICTURE           				= "picture";
	public static final String ATTR_TYPE__BACKGROUND        			= "background";
	public static final String ATTR_TYPE__ICON              				= "icon";
	public static final String ATTR_TYPE__NONE              					= "none";

	public static final String ATTR_ALIGN__INNER ="inner";
	public static final String ATTR_ALIGN__OUTER ="outer";
	public static final String ATTR_ALIGN__STRETCH ="stretch";

	public static final String ATTR_SELF__SELF ="self";
	public static final String ATTR_SELF__auto ="auto";
	public static final String ATTR_SELF__sibling ="sibling";

	/**
	 * There are eight rotate-flip values: none; flipx alone; rotation by 90, 180 or 270; and each
	 * of those rotations with flipx appended.
	 */
	public static final String ATTR_ROTATE_FLIP__NONE ="none";
	public static final String ATTR_ROTATE_FLIP__FLIPX ="flipx";
	public static final String ATTR_ROTATE_FLIP__ROTATE90 ="rotate90";
	public static final String ATTR_ROTATE_FLIP__ROTATE180 ="rotate180";
	public static final String ATTR_ROTATE_FLIP__ROTATE270 ="rotate270";
	public static final String ATTR_ROTATE_FLIP__ROTATE90FLIPX ="rotate90flipx";
	public static final String ATTR_ROTATE_FLIP__ROTATE180FLIPX ="rotate180flipx";
	public static final String ATTR_ROTATE_FLIP__ROTATE270FLIPX ="rotate270flipx";


	/**
	 * 텍스트에서 이용할 수 있는 스타일 이름(태그아님)인지 확인한다.
	 */
	public static boolean supportTextStyle(String name, String value) {
		// A null name is rejected before any comparison, so the equalsIgnoreCase calls below never
		// receive null.
		if(name == null)
			return false;
		
		// Names match case-insensitively, so FONT-SIZE and font-size both pass; any name not
		// listed, such as font-weight, returns false.
		if(name.equalsIgnoreCase("font-family")) {
			return true;
		}
		
		if(name.equalsIgnoreCase("font-size")) {
			return true;
		}
		
		if(name.equalsIgnoreCase("font-style")) {
			return true;
		}		
		
		if(name.equalsIgnoreCase("text-align")) {
			return true;
		}		
		
		if(name.equalsIgnoreCase("line-height")) {
			return true;
		}
		
		// color returns true whatever value holds, including null.
		if(name.equalsIgnoreCase("color")) {
			if(value != null)
			{
				value.indexOf("rgb");
			}
				
			
			return true;
		}	
            	
		return false;
	}
}
