/*
 * Static helpers that read and edit a BookDocument's page tree. They walk the book's PageTag list
 * and each page's draw tags, picking out TextFrameTag and ImageFrame elements to read or set the
 * @title macro, count or group image frames, and get or set a page's templet and type by index.
 * Template lookup works on a SkinManifest: findSkinTagObj and findSkinsetTagObj first try a
 * case-insensitive match on the whole xml path and then fall back to a suffix match on the file
 * name, while getSkinTagObj matches by skin name. imageTagInImageFrame sizes an image element to
 * its frame's box.
 */
package app.print;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashMap;

import app.config.BookDocument;
import app.config.ImageElement2;
import app.config.ImageFrame;
import app.config.PageTag;
import app.config.Skin;
import app.config.SkinManifest;
import app.config.SvgElement;
import app.config.Template;
import app.config.TextFrameTag;
import app.config.TextStyle;
import app.layout.RectUtils;
import app.model3.PageModel;

public class BookTagUtils {

	/**
	 * Searches every template's skins for one whose trimmed xml matches the trimmed argument: type
	 * 0 needs a case-insensitive full match, and any other type needs a case-sensitive suffix
	 * match. The break leaves only the inner loop, so the outer loop keeps going and a match in a
	 * later template replaces an earlier one; the last template holding a match wins. A null xml
	 * gives null, and null skins or skins without xml are skipped.
	 */
	private static Skin findSkinByXml(ArrayList<Template> skinset_list, String xml, int type) {
		Skin result = null;
		if (xml == null)
			return result;
		
		String xml_trimed = xml.trim();
		
		for (Template skinset : skinset_list) {
			
			ArrayList<Skin> skin_list = skinset.getSkins();
			for (Skin skin : skin_list) {
				
				if (skin == null)
					continue;
				
				String srcXml = skin.getXml();
				if (srcXml == null)
					continue;
				
				srcXml = srcXml.trim();
				
				if (type == 0) {
					// equals
					if (srcXml.equalsIgnoreCase(xml_trimed)) {
						result = skin;
						break;
					}
				} else {
					// 파일 이름만 찾기...
					
					if (srcXml.endsWith(xml_trimed)) {
						result = skin;
						break;
					}
				}
			}
		}
		
		return result;
	}

	/**
	 * Same walk as findSkinByXml, but it returns the Template holding the matching skin and
	 * compares against xml as passed, without trimming it. Here too a later template with a match
	 * overrides an earlier one.
	 */
	private static Template findSkinsetByXml(ArrayList<Template> skinset_list, String xml, int type) {
		Template result = null;
		if (xml == null)
			return result;
		
		for (Template skinset : skinset_list) {
			
			ArrayList<Skin> skin_list = skinset.getSkins();
			for (Skin skin : skin_list) {
				
				if (skin == null)
					continue;
				
				String srcXml = skin.getXml();
				if (srcXml == null)
					continue;
				
				srcXml = srcXml.trim();
				
				if (type == 0) {
					// equals
					if (srcXml.equalsIgnoreCase(xml)) {
						result = skinset;
						break;
					}
				} else {
					// 파일 이름만 찾기...
					
					if (srcXml.endsWith(xml)) {
						result = skinset;
						break;
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Macro 값 설정
	 * @return 값이 설정된 Frame이 있으면 true, 없으면 false
	 */
	private static boolean setMacroValue(BookDocument book_document, String macro,
			String value) {
		// Every TextFrameTag whose macro equals the given one, ignoring case, gets the value, not
		// just the first. Frames without a TextStyle are skipped and do not make the result true.
		boolean is_set = false;

		ArrayList<PageTag> pageTags = book_document.getBook().getPageTags();
		for (PageTag pageTag : pageTags) {
			ArrayList<SvgElement> drawTags = pageTag.getDrawTags();
			if (drawTags == null)
				continue;

			for (SvgElement svgElement : drawTags) {
				if (svgElement instanceof TextFrameTag) {
					TextFrameTag text_frame_tag = (TextFrameTag) svgElement;

					String tmpMacro = text_frame_tag.getMacro();
					if (tmpMacro == null)
						continue;

					if (macro.equalsIgnoreCase(tmpMacro) == false)
						continue;

					TextStyle text = text_frame_tag.getText();
					if (text == null)
						continue;

					text.setValue(value);
					is_set = true;
				}
			}
		}

		return is_set;
	}
	
	/**
	 * 그룹 이름(id)이 없는 ImageFrame 이 있는지 확인
	 * 
	 * @return 그룹 이름이 없는 ImageFrame 이 있으면 true
	 */
	public static boolean existNotDefineGroupName(BookDocument book_Document) {
		// getImageFrameGroup files frames with a null id under the empty key, so this is true when
		// at least one frame has a null or empty id.
		HashMap<String, ArrayList<ImageFrame>> map = getImageFrameGroup(book_Document);
		if(map.containsKey("")){
			return true;
		}
		return false;
	}

	/**
	 * 페이지의 ImageFrame 을 모두 찾음
	 * @param pageTag pageTag
	 * @return ImageFrame 목록, ImageFrame 이 하나도 없거나 pageTag 가 null 이면 empty ArrayList
	 */
	public static ArrayList<ImageFrame> findImageFrame(PageTag pageTag) {
		// Frames come back in the page's draw order.
		ArrayList<ImageFrame> result = new ArrayList<ImageFrame>();
		if (pageTag == null)
			return result;

		ArrayList<SvgElement> drawObjList = pageTag.getDrawTags();
		for (SvgElement drawObj : drawObjList) {
			if (drawObj instanceof ImageFrame)
				result.add((ImageFrame) drawObj);
		}

		return result;
	}

	public static Skin findSkinTagObj(SkinManifest manifest, String skinTagSrc) {
		Skin result = null;

		// 디자인 탬플릿 목록 얻기
		ArrayList<Template> skinset_list = manifest.getSkinset();

		// 탬플릿 목록
		if (skinset_list.size() < 1)
			return result;

		// exactly match
		result = findSkinByXml(skinset_list, skinTagSrc, 0);
		// The fallback passes UrlUtils.getFileName(skinTagSrc) as a suffix, so skins stored under
		// different folders but ending with the same name can match here.
		if (result == null) {
			// 파일 이름만 비교

			String fileName = UrlUtils.getFileName(skinTagSrc);
			if (fileName != null) {
				result = findSkinByXml(skinset_list, fileName, 1);
			}
		}

		return result;
	}

	/**
	 * Narrows the manifest's templates to those whose type equals bookSkinsetType (cover, prolog,
	 * epilog or page, ignoring case) before matching by xml. Any other type leaves the list empty
	 * and returns null.
	 */
	public static Template findSkinsetTagObj(SkinManifest manifest, String skinsetTagSrc, String bookSkinsetType) {

		// 디자인 탬플릿 목록 얻기
		ArrayList<Template> skinset_list = manifest.getSkinset();

		// 해당 북에 사용할 수 있는 템플릿
		ArrayList<Template> bookSkinset = new ArrayList<Template>();

		if (bookSkinsetType == null) {
			return null;
		} 
		// 표지
		if (bookSkinsetType.equalsIgnoreCase("cover")) {
			for(Template template : skinset_list){
				if(template.getType().equalsIgnoreCase("cover")){
					bookSkinset.add(template);
				}
			}
		}
		// prolog
		else if (bookSkinsetType.equalsIgnoreCase("prolog")) {
			for(Template template : skinset_list){
				if(template.getType().equalsIgnoreCase("prolog")){
					bookSkinset.add(template);
				}
			}
		}
		// epilog
		else if (bookSkinsetType.equalsIgnoreCase("epilog")) {
			for(Template template : skinset_list){
				if(template.getType().equalsIgnoreCase("epilog")){
					bookSkinset.add(template);
				}
			}
		}
		// page
		else if (bookSkinsetType.equalsIgnoreCase("page")) {
			for(Template template : skinset_list){
				if(template.getType().equalsIgnoreCase("page")){
					bookSkinset.add(template);
				}
			}
		}

		// 탬플릿 목록
		if (bookSkinset.size() < 1)
			return null;

		// exactly match
		Template result = findSkinsetByXml(bookSkinset, skinsetTagSrc, 0);

		// The fallback accepts any template holding a skin whose xml ends with the file name taken
		// from skinsetTagSrc.
		if (result == null) {
			// 파일 이름만 비교

			String fileName = UrlUtils.getFileName(skinsetTagSrc);
			if (fileName != null) {
				result = findSkinsetByXml(bookSkinset, fileName, 1);
			}
		}

		return result;
	}
	
	/**
	 * Counts ImageFrame elements across all pages of all documents, skipping null documents and
	 * null pages.
	 */
	public static int getImageFrameCount(ArrayList<BookDocument> doc_list) {
		int count = 0;
		if(doc_list.size()>0){
			for(BookDocument bookDoc : doc_list){
				if (bookDoc == null) 
					continue;
				
				// A NullPointerException inside one document, such as a page with a null draw-tag
				// list, is caught and printed. Frames counted before it are kept, and counting
				// moves on to the next document.
				try {
					// Page 태그 목록
					ArrayList<PageTag> pageTagList = bookDoc.getBook().getPageTags();
					if(pageTagList!=null){
						for(PageTag pageTag : pageTagList){
							if(pageTag!=null){
								ArrayList<SvgElement> drawTags = pageTag.getDrawTags();
								for (SvgElement svgElement : drawTags) {
									if (svgElement instanceof ImageFrame) 
										count++;
								}
							}
						}
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		}
		return count;
	}
	
	/**
	 * Groups every ImageFrame by its id, keeping page and draw order within each list; a null id
	 * maps to the empty-string key. A missing document, book or page list gives an empty map, and
	 * pages with no draw tags are passed over.
	 */
	public static HashMap<String, ArrayList<ImageFrame>> getImageFrameGroup(BookDocument book_Document) {
		HashMap<String, ArrayList<ImageFrame>> result = new HashMap<String, ArrayList<ImageFrame>>();
		if (book_Document != null && book_Document.getBook() != null) {
			// Page 태그 목록
			if (book_Document.getBook().getPageTags() != null && book_Document.getBook().getPageTags().size() > 0) {
				for (PageTag pageTag : book_Document.getBook().getPageTags()) {
					if (pageTag.getDrawTags() != null && pageTag.getDrawTags().size() > 0) {
						for (SvgElement svgElement : pageTag.getDrawTags()) {
							if (svgElement != null && svgElement instanceof ImageFrame) {
								ImageFrame imageFrame = (ImageFrame) svgElement;
								String groupName = imageFrame.getId();
								if(groupName==null){
									groupName = "";
								}
								
								ArrayList<ImageFrame> imageFrameList = null;
								if(result.containsKey(groupName))
									imageFrameList = result.get(groupName);
								
								// The list for an id is created and stored the first time that id
								// appears; later frames with the same id are appended to it.
								if(imageFrameList==null){
									imageFrameList = new ArrayList<ImageFrame>();
									result.put(groupName, imageFrameList);
								}
								imageFrameList.add(imageFrame);
							} 
						}
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns the file name of the frame's image, or null when either the frame or its image is
	 * null.
	 */
	public static String getImageId(ImageFrame imageFrame) {
		String result = null;

		if (imageFrame == null) {
			return null;
		}

		ImageElement2 imageElement = imageFrame.getImage();
		if (imageElement != null) {
			result = imageElement.getFileName();
		}

		return result;
	}

	/**
	 * Reads the page list through the model's edit structure. An index at or past the end gives
	 * null, and a null link on the way is caught and printed.
	 */
	public static PageTag getPageTag(int index, PageModel pageModel) {
		PageTag result = null;
		try {
			ArrayList<PageTag> pageTags = pageModel.getEditStructure().getBook().getPageTags();
			if (pageTags.size() > index)
				result = pageTags.get(index);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static Skin getSkinTagObj(SkinManifest manifest,String skinsetId, String bookSkinsetType){
		Skin skin = null;
		ArrayList<Template> skinsetList = manifest.getSkinset();
		Template bookSkinset = null;
		// 각 타입마다 목록의 첫 번째 skinset 만 확인
		if (bookSkinsetType == null){
			return null;
		} else if (bookSkinsetType.equalsIgnoreCase("cover")) {
			for(Template skinset : skinsetList){
				if("cover".equals(skinset.getType())){
					bookSkinset = skinset;
				}
				break;
			}
		} else if (bookSkinsetType.equalsIgnoreCase("prolog")) {
			for(Template skinset : skinsetList){
				if("prolog".equals(skinset.getType())){
					bookSkinset = skinset;
				}
				break;
			}
		} else if (bookSkinsetType.equalsIgnoreCase("epilog")) {
			for(Template skinset : skinsetList){
				if("epilog".equals(skinset.getType())){
					bookSkinset = skinset;
				}
				break;
			}
		} else if (bookSkinsetType.equalsIgnoreCase("page")) {
			for(Template skinset : skinsetList){
				if("page".equals(skinset.getType())){
					bookSkinset = skinset;
				}
				break;
			}
		}
		if(bookSkinset == null)
			return null;
		
		// The loop does not break, so the last skin whose trimmed name equals skinsetId (ignoring
		// case) is returned; a null skinsetId never matches.
		for(Skin skinInList : bookSkinset.getSkins()){
			String id = skinInList.getSkinName();
			if(id != null && id.trim().equalsIgnoreCase(skinsetId))
				skin = skinInList;
		}
		return skin;
	}
	
	/**
	 * 특정 페이지의 templet 값 얻기
	 */
	public static String getTemplet(BookDocument bookDoc, int pageNo) {
		String result = null;
		
		if (bookDoc == null)
			return result;
		
		if (pageNo < 0)
			return result;
		
		// A missing book or page list and a pageNo past the end both land in the catches: the
		// stack trace is printed and null is returned.
		try {
			PageTag pageTag = bookDoc.getBook().getPageTags().get(pageNo);
			result = pageTag.getmTemplet();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * 북 타이틀 얻기
	 * @return 북 타이틀
	 */
	public static String getTitle(BookDocument bookDoc) {
		String result = null;
		
		// 북 타이틀
		boolean found = false;
		
		// title 찾기
		ArrayList<PageTag> pageTags = bookDoc.getBook().getPageTags();
		// The found flag stops the outer page loop once the first @title frame has been handled.
		for (PageTag pageTag : pageTags) {
			if (found)
				break;
			
			ArrayList<SvgElement> drawTags = pageTag.getDrawTags();
			if (drawTags == null)
				continue;
			
			for (SvgElement svgElement : drawTags) {
				if (svgElement instanceof TextFrameTag) {
					TextFrameTag text_frame_tag = (TextFrameTag)svgElement;
				
					String macro = text_frame_tag.getMacro();
					if (macro == null)
						continue;
					
					if (macro.equalsIgnoreCase("@title") == false)
						continue;
					
					TextStyle text = text_frame_tag.getText();
					if (text == null)
						continue;
					
					String titleLocal = text.getValue();
					if (titleLocal != null)
						result = titleLocal;
					
					// The flag is set even when the frame's value is null, so a later @title frame
					// with a value is never looked at and the result stays null.
					found = true;
					break;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Counts image frames whose image has a non-empty file name and a type of user or picture,
	 * ignoring case. For example, type "USER" with file name "a.jpg" counts, while an empty file
	 * name does not.
	 */
	public static int getUserImageCount(ArrayList<BookDocument> doc_list) {
		int count = 0;
		if(doc_list.size()>0){
			for(BookDocument bookDoc : doc_list){
				if (bookDoc == null) 
					continue;
				
				// Null handling matches getImageFrameCount: a NullPointerException is printed, the
				// count gathered so far is kept, and the next document is tried.
				try {
					// Page 태그 목록
					ArrayList<PageTag> pageTags = bookDoc.getBook().getPageTags();
					if (pageTags != null) {
						for (PageTag pageTag : pageTags) {
							if (pageTag != null) {
								ArrayList<SvgElement> drawTags = pageTag.getDrawTags();
								for (SvgElement svgElement : drawTags) {
									if (svgElement instanceof ImageFrame) {
										ImageFrame imageFrame = (ImageFrame) svgElement;
										ImageElement2 image2 = imageFrame.getImage();
										if (image2 != null) {
											if (image2.getFileName() != null && image2.getType() != null
													&& image2.getFileName().length() > 0
													&& ((image2.getType().equalsIgnoreCase("user") || image2
															.getType().equalsIgnoreCase("picture")))) {
												count++;
											}
										}
									}
								}
							}
						}
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		}
		return count;
	}

	/**
	 * Scales the image to cover the frame, centres it on the frame, grows it by the density margin
	 * and stores the result as the image's x, y, width and height. It also gives the image the
	 * frame's angle and attaches it to the frame. Missing or unparseable numbers count as 0; an
	 * image whose source width or height is 0 is left as it is.
	 */
	public static void imageTagInImageFrame(ImageElement2 imageObj, ImageFrame frameObj, float inFrameDensity) {

		// 1. width, height, angle, x, y 계산
		// 2. image 에 frame 내부에 맞게 imageTag 값 채우기

		if (imageObj == null)
			return;

		if (frameObj == null)
			return;

		// src width, height
		float srcWidth = 0;
		float srcHeight = 0;
		{
			String srcRawWidth = imageObj.getSrc_width();
			String srcRawHeight = imageObj.getSrc_height();

			if (srcRawWidth != null) {
				try {
					srcWidth = Float.parseFloat(srcRawWidth);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}

			if (srcRawHeight != null) {
				try {
					srcHeight = Float.parseFloat(srcRawHeight);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}

		// A zero source side would make the ratios below infinite or NaN, so the image is left
		// untouched.
		if (srcWidth == 0 || srcHeight == 0)
			return;

		// frame width, frame height, x, y
		float frameWidth = 0;
		float frameHeight = 0;
		float frameX = 0;
		float frameY = 0;

		{
			String rawFrameWidth = frameObj.getWidth();
			String rawFrameHeight = frameObj.getHeight();

			String rawFrameX = frameObj.getX();
			String rawFrameY = frameObj.getY();

			if (rawFrameWidth != null) {
				try {
					frameWidth = Float.parseFloat(rawFrameWidth);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}

			if (rawFrameHeight != null) {
				try {
					frameHeight = Float.parseFloat(rawFrameHeight);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}

			if (rawFrameX != null) {
				try {
					frameX = Float.parseFloat(rawFrameX);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}

			if (rawFrameY != null) {
				try {
					frameY = Float.parseFloat(rawFrameY);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}

		// 높이, 넓이중 maximum 넓이에 맞출지, 높이에 맞출지 결정
		float percent1 = frameWidth / srcWidth;

		float percent2 = frameHeight / srcHeight;

		// Taking the larger ratio makes both scaled sides at least as large as the frame, so one
		// axis spills over. Example: a 200x100 source in a 100x100 frame gives ratios 0.5 and 1.0;
		// 1.0 is used, so the image stays 200x100.
		float percent = 0;
		if (percent1 > percent2)
			percent = percent1;
		else
			percent = percent2;

		float destWidth = srcWidth * percent;
		float destHeight = srcHeight * percent;

		float leftLocal = 0;
		float topLocal = 0;
		{
			// frame 중심에 맞추기
			float centerX = frameWidth / 2;
			float centerY = frameHeight / 2;

			float diffX = centerX - (destWidth / 2);
			float diffY = centerY - (destHeight / 2);

			// The centring offsets are relative to the frame's origin. For that 200x100 image in a
			// 100x100 frame at (10,20), diffX is 50-100 = -50 and diffY is 0, so the image starts
			// at (-40,20).
			leftLocal = frameX + diffX;
			topLocal = frameY + diffY;
		}

		RectF rect = new RectF();
		rect.left = leftLocal;
		rect.top = topLocal;
		rect.right = rect.left + destWidth;
		rect.bottom = rect.top + destHeight;

		// inFrameDensity 만큼 적용
		float imageEdge = inFrameDensity * 2;
		// The rect goes to RectUtils.inflateRect with twice inFrameDensity, and the stored x, y,
		// width and height are read from the rect it returns.
		rect = RectUtils.inflateRect(rect, imageEdge);

		//
		// set
		//

		String leftStr = String.valueOf(rect.left);
		String topStr = String.valueOf(rect.top);
		String widthStr = String.valueOf(rect.width());
		String heightStr = String.valueOf(rect.height());

		imageObj.setX(leftStr);
		imageObj.setY(topStr);
		imageObj.setWidth(widthStr);
		imageObj.setHeight(heightStr);

		frameObj.setImage(imageObj);

		// angle
		String angle = frameObj.getAngle();
		imageObj.setAngle(angle);
	}

	/**
	 * Always returns four floats. Null or unparseable entries stay 0, and when fewer than four
	 * strings are given the remaining slots stay 0.
	 */
	public static float[] parseMargin(String[] margin_str) {
		float[] margins = new float[4];

		if (margin_str != null) {

			for (int i = 0; i < margin_str.length; i++) {
				String element = margin_str[i];
				if (element == null)
					continue;

				try {
					margins[i] = Float.parseFloat(element);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}

		return margins;
	}

	/**
	 * 특정 페이지의 templet 값 변경
	 */
	public static void setTemplet(BookDocument bookDoc, int pageNo,
			String strTemplet) {

		if (bookDoc == null)
			return;

		if (pageNo < 0)
			return;

		// A missing book or page list and a pageNo past the end are caught and printed, leaving
		// the document unchanged.
		try {
			PageTag pageTag = bookDoc.getBook().getPageTags()
					.get(pageNo);
			pageTag.setmTemplet(strTemplet);
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 북 타이틀 변경
	 * @return 타이틀 설정 성공이면 true, 실패면 false
	 */
	public static boolean setTitle(String title, BookDocument bookDoc) {
		// Writes the title into every @title frame. It returns false when no such frame has a
		// TextStyle.
		return setMacroValue(bookDoc, "@title", title);
	}

	/**
	 * Same lookup as setTemplet, but it writes the page's type; a negative or out-of-range pageNo
	 * leaves the document unchanged.
	 */
	public static void setType(BookDocument bookDoc, int pageNo, String type) {
		if (bookDoc == null)
			return;

		if (pageNo < 0)
			return;

		try {
			PageTag pageTag = bookDoc.getBook().getPageTags()
					.get(pageNo);
			pageTag.setType(type);
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}
}
