/*
 * Keeps a print order as two linked lists: one ImageItem3 per source image and one PrintSpec per
 * printed copy. add() turns a key picked in ImageSelector into an entry. remove() undoes that, and
 * refreshEditData() brings the lists back in line with the current selection. buildPrintXML()
 * writes the lists into a ProjectDocument, and loadEditDataStructure() rebuilds them from one.
 * editorStructures, childEditorStructures, existingKeys and fileNameKeys are shared by every add
 * and remove path and are changed together, so a change to one path must keep all four in step.
 */
package app.book;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;

import com.zentalin.ilark.common.editor.GlobalConfig;

import app.model3.XmlElement;
import app.model3.SelectedImage;
import app.model3.ItemLabel;
import app.model3.ProjectDocument;
import app.model3.ImageItem3;
import app.model3.PrintOptions;
import app.model3.ApiResponse;
import app.model3.PrintSpec;
import app.model3.ImageFile;

import app.print.UrlUtils;
import app.print.ImageUtils;
import app.print.UnitConverter;
import app.print.ColorUtils;
import app.print.DateFormatter;
import app.print.PrintScaleHelper;
import app.print.DateUtil;
import app.print.QualityChecker;
import app.print.RotateUtil;

import app.config.PrintSpecGroup;
import app.config.ProductSpec;
import app.config.AppConfig;

import app.layout.PrintConfigLoader;

import app.belrarel.ResourceStorage;
import app.belrarel.FileSource;

import app.editor.ImageSelector;
import app.editor.TaskListener;
import app.editor.ImageFrameManager;

import app.sns.SnsImageManager;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the ImageSelectionHost for the image picker: limits and counts come from here. Add,
 * remove and order calls go to the ImageSelector and ImageFrameManager built in the constructor.
 */
public class PrintEditor implements Serializable , ImageSelectionHost
{	
	@Override
	public int maxImageSelectCount() {
		// Same value the constructor passes to selectedImageManager.setMaxCount, so the host limit
		// and the selector limit agree.
		return LIMIT_IMAGE_SELECT_CONUT;
	}

	@Override
	public int minImageSelectCount() {
		// Zero lets the selection be empty; an order with no images is still valid at selection
		// time.
		return 0;
	}

	/**
	 * Document metadata: these strings are written as CDATA by buildPrintXML and filled back from
	 * the document by loadEditDataStructure.
	 */
	private String title = "";
	private String lastUpdate = "";
	/**
	 * Only a default; buildPrintXML replaces it with PrintConfigLoader.getCreator before writing.
	 */
	private String creator = "android.";
	private String configUrl = "";
	private String description = "";
	private String tags = "";
	private String json = "";
	/**
	 * One ImageItem3 per source image; each item also holds its own PrintSpec in
	 * getChildElement().
	 */
	private ArrayList<app.model3.ImageItem3> editorStructures = new ArrayList<app.model3.ImageItem3>();
	/**
	 * Used as a set of file names (values are always ""). add() and loadEditDataStructure() refuse
	 * a second entry with a name already here, and both remove methods take the name out again.
	 */
	private HashMap fileNameKeys = new HashMap();
	/**
	 * Flat list of PrintSpec objects, kept in the same order as editorStructures by add().
	 * Index-based methods (getFilename, remove(int)) address this list.
	 */
	private ArrayList<app.model3.PrintSpec> childEditorStructures = new ArrayList<app.model3.PrintSpec>();
	/**
	 * Maps a selection key to true once add() has registered it; exist() reads it so
	 * refreshEditData can skip keys already built.
	 */
	private HashMap existingKeys = new HashMap();
	private AppConfig configXml;
	private PrintSpecGroup printTag;
	/**
	 * Chosen in the constructor from def_sel_id; stays null when no item id matches.
	 */
	private ProductSpec selectedItem;
	/**
	 * Spec type ids in the order used by printSpecItemIndex.
	 */
	private ArrayList<String> allPrintSpect;
	
	private Context context;

	private ImageSelector selectedImageManager;
	private ImageFrameManager imgAddRemoveControl;
	private QualityChecker qualityChecker;
	private SnsImageManager snsImageManager ;
	
	
	
	public static final int LIMIT_IMAGE_SELECT_CONUT = 1000;
	/**
	 * A number format, not a date format: "#.####" with US symbols gives up to four decimals and
	 * always a dot separator. For example 1.234567 becomes "1.2346" and 2.5 stays "2.5", whatever
	 * the device locale.
	 */
	DecimalFormat dateFormat;
	
	/**
	 * The context must be an Activity, because it is cast for SnsImageManager. It is also kept for
	 * quality checks, which read the application context.
	 */
	public PrintEditor(AppConfig appConfig, Context context) {

		
		snsImageManager = new SnsImageManager((Activity)context, FileSource.LOCAL);
		snsImageManager.setExceptPNG(true);
		
		// Fixed to Locale.US so the mm values written by buildPrintXML parse with Float.parseFloat
		// when loaded back.
		dateFormat = new DecimalFormat("#.####", new DecimalFormatSymbols(Locale.US));
		
		this.configXml = appConfig;
		this.printTag = configXml.getPrint();
		String def_sel_id = printTag.getDef_sel_id();
		List<ProductSpec> items = this.printTag.getItems();
		ProductSpec selectItem = null;
		// Finds the product whose id equals def_sel_id, ignoring case. There is no break, so if
		// several match, the last one wins; null entries are skipped.
		for(ProductSpec item : items){
			if(item != null){
				
			}else
				continue;
			String id = item.getId();
			if(id != null && id.equalsIgnoreCase(def_sel_id)){
				selectItem = item;
			}
		}
		this.allPrintSpect = printTag.allPrintSpecTypes();
		
		
		// Without a match selectedItem keeps its null default, and add() then passes null to
		// PrintConfigLoader.loadConfig.
		if(selectItem != null){
			this.selectedItem = selectItem;
		}
		

		this.context = context;
		
		selectedImageManager = new ImageSelector(context);
		// The frame manager gets this editor as its host, so its selection queries come back into
		// the methods above.
		imgAddRemoveControl = new ImageFrameManager(this, selectedImageManager, 1.0F);
		qualityChecker = new QualityChecker(context);
		
		// Keeps the selector's cap equal to maxImageSelectCount().
		selectedImageManager.setMaxCount(LIMIT_IMAGE_SELECT_CONUT);
		
	}

	
	@Override
	public PrintScaleHelper getQualityLowChecker() {
		return null;
	}


	@Override
	public boolean addImage(String key,boolean multiSel , String sortKey) {
		
		
		// sortKey is not forwarded; null goes to the selector in its place. The selector's result
		// is returned unchanged.
		return this.selectedImageManager.add(key, multiSel , null);
		
		
	}
	@Override
	public void removeImage(String key) {
		
		this.selectedImageManager.remove(key);
	}


	@Override
	public int getImageSelectCount() {
		
		// Reports zero rather than failing when no selector exists.
		if(this.selectedImageManager != null){
			return this.selectedImageManager.getCount();
		}else
			return 0;
		
	}




	public ArrayList<ItemLabel> allPrintSpectListItemObj(){
		if(printTag != null){
			// Delegates to the print group; callers must handle null when the config had no print
			// section.
			return printTag.allPrintSpectListItemObj();
		}else
			return null;
		
	}
	
	public ProjectDocument buildPrintXML(Context callerCtx, String configUrl){


		// Stamps the current time in the form yyyy-MM-dd HH:mm:ss; building the document also
		// changes this editor's own fields.
		this.lastUpdate =  DateUtil.Time("yyyy-MM-dd HH:mm:ss");

        this.creator = PrintConfigLoader.getCreator(callerCtx);
        this.configUrl = configUrl;
    	int deviceDPI = UnitConverter.getDeviceDPI(callerCtx);
        
				ProjectDocument projectDoc = new ProjectDocument();
	 			projectDoc.setAttr_Ver("4.0");
	 			// Counts every list entry, including nulls, while the loop below skips null
	 			// entries; with nulls present the attribute exceeds the number of image elements.
	 			projectDoc.setAttr_ImageCount(this.editorStructures.size());
	 			
	 			XmlElement xmlTitle = new XmlElement("title");
        		XmlElement xmlLastUpdate = new XmlElement("lastupdate");
        		XmlElement xmlCreator = new XmlElement("creator");
        		XmlElement xmlConfig = new XmlElement("config");
        		XmlElement xmlDescription = new XmlElement("description");
        		XmlElement xmlTags = new XmlElement("tags");
        		XmlElement xmlJson = new XmlElement("json");

        		xmlTitle.setCdata(this.title);
        		xmlLastUpdate.setCdata(this.lastUpdate);
        		xmlCreator.setCdata(this.creator);
        		xmlConfig.setCdata(this.configUrl);
        		xmlDescription.setCdata(this.description);
        		xmlTags.setCdata(this.tags);
        		xmlJson.setCdata(this.json);

        		projectDoc.setTitle(xmlTitle);
        		projectDoc.setLastUpdate(xmlLastUpdate);
        		projectDoc.setConfig(xmlConfig);
        		projectDoc.setCreator(xmlCreator);
        		projectDoc.setDescription(xmlDescription);
        		projectDoc.setTags(xmlTags);
        		projectDoc.setJson(xmlJson);

        		ArrayList<XmlElement> xmlImageList = new ArrayList<XmlElement>(); 
        		projectDoc.setImages(xmlImageList);
        
        
        // Only the local copy is defaulted; this.configUrl was already assigned the raw argument
        // above and may still be null.
        if(configUrl == null)
        		configUrl = "";

        xmlConfig.setCdata(configUrl);

        
 		for(app.model3.ImageItem3 imageItem3 : this.editorStructures){

 			if(imageItem3 == null)
 				continue;
 			// One image element per non-null ImageItem3, with child tags in the fixed order
 			// filename, thumbnail, source, copies; loadEditDataStructure finds them by tag name,
 			// not by position.
 			XmlElement imageXml = new XmlElement("image");
 			HashMap<String,String> imgXmlAttrs = imageXml.getAttrs();
 			imgXmlAttrs.put("date", imageItem3.getDate());
 			imgXmlAttrs.put("orientation", String.valueOf(imageItem3.getOrientation()));
 			ArrayList<app.model3.PrintSpec> printSpects = imageItem3.getChildElement();
 			XmlElement xmlFileName = new XmlElement("filename");
 			xmlFileName.setCdata(imageItem3.getFileName());
 	        XmlElement xmlThumbnail = new XmlElement("thumbnail");
 	        xmlThumbnail.setCdata(imageItem3.getThumbnail());
 	        XmlElement xmlSource = new XmlElement("source");
 	        XmlElement xmlCopies = new XmlElement("copies");
 	        xmlSource.setCdata(imageItem3.getSource());
 	       String source_location = imageItem3.getSource_location();
 	       // local sources are written with the "sid" location
 	       if("local".equalsIgnoreCase(source_location)){
 	   		source_location = "sid";
 	       }
 	        // "local" is stored as "sid"; "link" and any other location pass through unchanged.
 	        xmlSource.getAttrs().put("location", source_location );
 	        // Uses the original dimensions, not the possibly swapped working ones, so a reload
 	        // swaps again from the same unrotated values.
 	        xmlSource.getAttrs().put("width", String.valueOf(imageItem3.getSourceOriginal_width()));
 	        xmlSource.getAttrs().put("height", String.valueOf(imageItem3.getSourceOriginal_Height()));
 	        
 	        // copycount is the size of the item's PrintSpec list, matching the number of copy
 	        // elements added below.
 	        xmlCopies.getAttrs().put("copycount", String.valueOf(imageItem3.getChildElement().size()));

 			xmlImageList.add(imageXml);
 			imageXml.getChildTags().add(xmlFileName);
 			imageXml.getChildTags().add(xmlThumbnail);
 			imageXml.getChildTags().add(xmlSource);
 			imageXml.getChildTags().add(xmlCopies);
            

 			// Each PrintSpec of the image becomes one copy element under copies, carrying all of
 			// its settings as attributes plus preview and title children.
 			for(PrintSpec spect : printSpects){
		
			    XmlElement xmlCopy = new XmlElement("copy");
				xmlCopies.getChildTags().add(xmlCopy);
				
				String id;
				String type;
				boolean gloss;
				boolean border;
				boolean coatting;
				boolean imagic = false;
				boolean datePrint;
				boolean retouch;
				boolean trim;
				String fittingString;
				int glossType = 0;
				int recommended;
				int imageQuality;
				int cnt = 0;
				boolean datePrintItalic;
				boolean datePrintBold;
				int dpi = 0;
				int discount = 0;
				int datePrintFontColor[];
				String borderColorString;
				String paper_width_height;
				String date;
				String dateUserString ;
				final int x;
				final int y;
				int width;
				int height;
				String centerTrimStr;
				String rotateFlip , datePrintFontName;
				int exifOrientation ;
				int retouchType = 1;
				int price = 0;
		

				float datePrintFontSize;
				float datePrintMarginRight , datePrintMarginBottom;


				id = spect.getId();
				type = spect.getType();
				gloss = spect.isGloss();
				border = spect.isBorder();
				coatting = spect.isCoating();
				datePrint =  spect.isDatePrint();
				retouch = spect.isRetouch();
				trim = spect.isTrim();
				fittingString = spect.getFitting();
				glossType = spect.getGlossType();
	
				cnt = spect.getCount();
				dpi = spect.getDpi();
				discount = spect.getDiscount();
	
				// The spec's frame is turned back into a Rect. For Rect(10,20,110,220) this gives
				// x=10, y=20, width=100, height=200, and centertrim "10,20,100,200".
				Rect tf = spect.deTransform();
				x = tf.left;
				y = tf.top;
				width = tf.width();
				height = tf.height();


				rotateFlip = spect.getRotateFlip();
				exifOrientation = spect.getExifOrientation();
				retouchType = spect.getRetouchType();
				price = spect.getPrice();
				datePrintFontName = "";
				datePrintItalic = spect.isDateFontItalic();
				datePrintBold = spect.isDateFontBold();
				datePrintFontColor = spect.getDateFontColor();
				dateUserString = spect.getDateUserString();
				date = spect.getDateString();
				datePrintFontName = spect.getDateFontName();
				datePrintFontSize = spect.getDateFontSizeCopy();
				datePrintMarginRight = spect.getDateMarginRightCopy();
				datePrintMarginBottom = spect.getDateMarginBottomCopy();
				
				float width_copy = spect.getSizeWidth_Copy();
				float height_copy = spect.getSizeHeight_Copy();
				
				// Date font size and margins are held in device pixels and stored in millimetres
				// at the device DPI; loading appends "mm" and converts back with
				// UnitConverter.toPx.
				datePrintFontSize  = UnitConverter.pxToMm(datePrintFontSize, deviceDPI);
				datePrintMarginRight = UnitConverter.pxToMm(datePrintMarginRight, deviceDPI);
				datePrintMarginBottom = UnitConverter.pxToMm(datePrintMarginBottom, deviceDPI);
				
				String fontSizeStr = dateFormat.format(datePrintFontSize);
				String marginRight = dateFormat.format(datePrintMarginRight);
				String marginBottom = dateFormat.format(datePrintMarginBottom);
				
				// Paper size is stored in inches joined by Float's toString, such as "4.0,6.0";
				// loading reads it with "inch" unless the document is in backward-compatible mm
				// mode.
				float width_str = UnitConverter.pxToInch(width_copy, deviceDPI);
				float height_str = UnitConverter.pxToInch(height_copy, deviceDPI);
				paper_width_height = width_str + "," + height_str;
	
	          	centerTrimStr = x+","+y+","+width+","+height;
				int[] borders = spect.getBorderColor();
				// Takes the first three entries of the border colour array as "r,g,b"; the loader
				// requires at least three parts.
				borderColorString = borders[0] +","+borders[1] + "," + borders[2];
	
				
				
				// Nulls become "" or a zero colour array so every attribute below has a string
				// value.
				if(id == null)
						id = "";
				if(type == null)
						type = "";
				if(fittingString == null)
						fittingString = "";
				if(rotateFlip == null)
						rotateFlip = "";
				
				if(datePrintFontColor == null){
					datePrintFontColor = new int[3];
				}
				if(dateUserString == null){
					dateUserString = "";
				}
				if(date == null){
					date = "";
				}
				if(datePrintFontName == null){
					datePrintFontName = "";
				}
				
				
				if(paper_width_height == null){
					paper_width_height = "";
					
				}
				if(centerTrimStr == null){
					centerTrimStr = "";
				}
				
				
				// recommended always equals printquality; both come from the spec's stored
				// quality.
				recommended = imageQuality = spect.getPrintQuality();
				
				xmlCopy.getAttrs().put("printquality", String.valueOf(imageQuality));
				xmlCopy.getAttrs().put("recommended", String.valueOf(recommended));
				xmlCopy.getAttrs().put("type", type);
				xmlCopy.getAttrs().put("border", String.valueOf(border));
				xmlCopy.getAttrs().put("gloss", String.valueOf(gloss));
				xmlCopy.getAttrs().put("retouch", String.valueOf(retouch));
				// imagic is never read from the spec; it is written as false for every copy.
				xmlCopy.getAttrs().put("imagic", String.valueOf(imagic));
				xmlCopy.getAttrs().put("fitting", fittingString);
				xmlCopy.getAttrs().put("dpi", String.valueOf(dpi));
				xmlCopy.getAttrs().put("glosstype", String.valueOf(glossType));
				xmlCopy.getAttrs().put("retouchtype", String.valueOf(retouchType));
				xmlCopy.getAttrs().put("bordercolor", String.valueOf(borderColorString));
				xmlCopy.getAttrs().put("paper", paper_width_height);
				xmlCopy.getAttrs().put("coating", String.valueOf(coatting));
				xmlCopy.getAttrs().put("exif_orientation", String.valueOf(exifOrientation));
				xmlCopy.getAttrs().put("rotateflip", rotateFlip);
				xmlCopy.getAttrs().put("trim", String.valueOf(trim));
				xmlCopy.getAttrs().put("x", String.valueOf(x));
				xmlCopy.getAttrs().put("y", String.valueOf(y));
				xmlCopy.getAttrs().put("width", String.valueOf(width));
				xmlCopy.getAttrs().put("height", String.valueOf(height));
				xmlCopy.getAttrs().put("centertrim", centerTrimStr);
				xmlCopy.getAttrs().put("price", String.valueOf(price));
				xmlCopy.getAttrs().put("discount", String.valueOf(discount));
				xmlCopy.getAttrs().put("count", String.valueOf(cnt));
				xmlCopy.getAttrs().put("datemarginright", String.valueOf(marginRight));
				xmlCopy.getAttrs().put("datemarginbottom", String.valueOf(marginBottom));
				xmlCopy.getAttrs().put("datefontsize", String.valueOf(fontSizeStr));
				xmlCopy.getAttrs().put("datefontname", datePrintFontName);
				xmlCopy.getAttrs().put("datestring",String.valueOf(date));
				xmlCopy.getAttrs().put("dateuserstring",String.valueOf(dateUserString));
				// Encoded with ColorUtils.toString; the loader decodes it with
				// ColorUtils.stringToRGB.
				String fontColor =  ColorUtils.toString(datePrintFontColor);
				xmlCopy.getAttrs().put("datefontcolor", fontColor);
				xmlCopy.getAttrs().put("datefontitalic", String.valueOf(datePrintItalic));
				xmlCopy.getAttrs().put("datefontbold", String.valueOf(datePrintBold));
				xmlCopy.getAttrs().put("dateprint", String.valueOf(datePrint));
				xmlCopy.getAttrs().put("id", id);
	
				
				XmlElement xmlPreview = new XmlElement("preview");
				XmlElement xmlTitle2 = new XmlElement("title");
				xmlPreview.setCdata(spect.getPreview());
				// A null copy title is written as an empty title element, so every copy has both a
				// preview and a title child.
				String title = spect.getCopy_title();
				if(title == null)
					title = "";
				xmlTitle2.setCdata(title);
				xmlCopy.getChildTags().add(xmlPreview);
				xmlCopy.getChildTags().add(xmlTitle2);
	
			}
		}
        
		return projectDoc;
	}

	/**
	 * Returns true as soon as any non-null PrintSpec of any image has date printing on; null
	 * items, null child lists and null specs are skipped, and an empty editor gives false.
	 */
	public boolean existPrintDate(){
		if(editorStructures != null){
			for(app.model3.ImageItem3 item : editorStructures){
				if(item == null)
					continue;
				if(item.getChildElement() == null)
					continue;
				
				ArrayList<PrintSpec> printSpecs = item.getChildElement();
				for(PrintSpec reObj : printSpecs){
					
					if(reObj == null)
						continue;
					
					if(reObj.isDatePrint()){
						return true;
					}else
						continue;
				}
				
			}
		}
		
		return false;
	}
	
	
	
	

	public ArrayList<ImageItem3> getEditorStructures(){
		// Returns the live list, not a copy; changes made through it bypass fileNameKeys and
		// existingKeys.
		return editorStructures;
	}

	public void setEditorStructures(ArrayList<ImageItem3> image){
		// Replaces only the image list; childEditorStructures and the key maps are left as they
		// were.
		this.editorStructures = image;
	}

	public boolean exist(String key) {
		boolean flag = false;
		if(key == null)
			return flag;
			
		// Reads the stored Boolean. A null key or a key never registered by add() gives false.
		if(existingKeys.containsKey(key)){
			return (Boolean)(existingKeys.get(key));
		}else
			return flag;
	}

	public ArrayList<PrintSpec> getChildEditorStructures(){
		return this.childEditorStructures;
	}

	public int getChildEditDataCount(){
		return this.childEditorStructures.size();
	}

	public ArrayList<String> getAllPrintSpect(){

		return allPrintSpect;
		
	}

	public void setChildEditorStructures(ArrayList<PrintSpec> childEditorStructures) {
		this.childEditorStructures = childEditorStructures;
	}

	public ProductSpec getDefaultItem(){
		if(printTag != null)
			return printTag.getDefaultItem();
		else 
			return null;
	}
	/**
	 * Reads the print group from configXml on each call instead of using the printTag cached by
	 * the constructor.
	 */
	public ProductSpec getPrintSpecItem(String id){
		if(configXml != null){
			PrintSpecGroup printTag = configXml.getPrint();
			if(printTag != null){
				return printTag.getPrintSpecItem(id);
			}else 
				return null;
		}else
			return null;
	}
	/**
	 * Returns the position of id in allPrintSpect, ignoring case, or -1 if id is null, the list is
	 * missing or nothing matches. Example: for ["A", null, "b"] and id "B" the result is 2.
	 */
	public int printSpecItemIndex(String id){
		if(id != null){
			
		}else
			return -1;
		
		if(allPrintSpect != null){
			
			int index = 0;
			
			// null entries still take up an index
			for(String item : allPrintSpect){
				if(item != null && item.equalsIgnoreCase(id)){
					return index;
				}
				index++;
			}
			
		}
		
		return -1;
	}

	/**
	 * Null or empty ids are ignored. The id is written only into configXml; selectedItem, chosen
	 * once in the constructor, is not recomputed.
	 */
	public void setPrintDefaultItemId(String defaultId){
		if(defaultId != null){
			
		}else
			return ;
		if(configXml != null){
			
			if(defaultId.length() < 1)
				return ;
			configXml.setDef_sel_id( defaultId );
		}else{
			return ;
		}
	}

	/**
	 * Returns null when index is past the end of childEditorStructures. The same happens when the
	 * spec or its ImageItem3 is null, since the NullPointerException is caught and printed.
	 */
	public String getFileNameMatchKey(int index) {
		String matchKey = null;
		if(index < this.childEditorStructures.size()){
			PrintSpec printSpect = this.childEditorStructures.get(index);
			ImageItem3 imgObj = null;
			try{
				imgObj = printSpect.getPrintsEditorStructure();
				matchKey = imgObj.getFileNameMatchKey();
			}catch(NullPointerException e){
				e.printStackTrace();
			}
			
			return matchKey;
		}else
			return matchKey;
		
	}


	/**
	 * Same lookup as getFileNameMatchKey, returning the ImageItem3's file name instead.
	 */
	public String getFilename(int index) {
		String filename = null;
		if(index < this.childEditorStructures.size()){
			PrintSpec printSpect = this.childEditorStructures.get(index);
			ImageItem3 imgObj = null;
			try{
				imgObj = printSpect.getPrintsEditorStructure();
				filename = imgObj.getFileName();
			}catch(NullPointerException e){
				e.printStackTrace();
			}
			
			return filename;
		}else
			return filename;
	}

	/**
	 * Sums the count of every PrintSpec. For example, copies with counts 2, 1 and 3 give 6.
	 */
	public int getTotalCount(){
		int cnt  = 0;

		for(PrintSpec item : this.childEditorStructures){
			cnt += item.getCount();
		}
		
		return cnt;
	}

	@Override
	public ArrayList<SelectedImage> getImageOrderList() {
		
		// Returns null, not an empty list, when no selector exists.
		if(selectedImageManager != null){
			return selectedImageManager.orderList();
		}else
			return null;
		
	}

	@Override
	public int getSelectImageCount(String key) {
		// Number of times the image with this key is selected, as reported by the frame manager.
		return imgAddRemoveControl.getMultipleSelectionCount(key);
		
	}

	@Override
	public boolean isMaxSelect() {
		// No frame manager means no cap has been reached.
		if(imgAddRemoveControl == null)
			return false;
		return imgAddRemoveControl.isMaxSelect();
	}

	@Override
	public ImageFrameManager getImgAddRemoveControl() {
		return imgAddRemoveControl;
	}
	
	@Override
	public SnsImageManager getSnsImageManager() {
		return snsImageManager;
	}

	@Override
	public Context getContext() {
		return context;
	}
	
	@Override
	public ApiResponse init() {

		// Prepares the quality checker from the app config. The response is returned only when its
		// code is negative, so a null return means setup succeeded.
		ApiResponse result = qualityChecker.initQualityLow(
			this.configXml);
		
		if(result.getResultCode() < 0){
			return result;
		}else
			return null;
	}
	
	/**
	 * Returns -1 when no ProductSpec is given; otherwise returns the checker's rating for these
	 * pixel dimensions and fitting mode against that product.
	 */
	public int checkImageQuality(int imageWidth, int imageHeight,boolean imageFull, ProductSpec selectedItem){

		if(selectedItem != null){
			
		}else
			return -1;

		int result = qualityChecker
			.checkQualityLow(imageFull, imageWidth, imageHeight, selectedItem);
		return result;
	}

	@Override
	public int checkQualityLow(int width, int height) {
		if(context != null)
		{
			// The application context must be a GlobalConfig. Fitting counts as image-full only
			// when the global option equals "imagefull", ignoring case.
			GlobalConfig appConfig = (GlobalConfig)context.getApplicationContext();
			boolean fitting = appConfig.getAllPrintOption().getFitting().equalsIgnoreCase("imagefull");
			// Passes the size as a Rect at the origin, so only width and height matter. Without a
			// context the result is 0.
			return qualityChecker.checkQualityLow(fitting,new Rect(0, 0, width, height));	
		}else
			return 0;
	}
	/**
	 * Same check, but the caller chooses the fitting mode instead of reading the global print
	 * option.
	 */
	public int checkqualityLow(int width, int height, boolean imageFull) {
		if(context != null)
		{
			return qualityChecker.checkQualityLow(imageFull,new Rect(0, 0, width, height));	
		}else
			return 0;
	}

	public void checkLowQualityImage(TaskListener listener, ProductSpec item) {
		// Runs the scan on a background thread; the listener's start and completion callbacks come
		// through onPreExecute and onPostExecute on the main thread.
		new CheckLowQualityTask(listener, item).execute();
		
	}
	
	/**
	 * Inner task that reads the enclosing editor's childEditorStructures and checkImageQuality,
	 * comparing every copy against one ProductSpec.
	 */
	class CheckLowQualityTask extends AsyncTask<Void, Void, Boolean>{

		TaskListener listener;
		ProductSpec item;
		public CheckLowQualityTask(TaskListener listener, ProductSpec item) {
			super();
			this.listener = listener;
			this.item = item;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Runs on the worker thread; params is empty because the task is started with
			// execute() and no arguments.
			return checkAllImages(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			notifyResult(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(listener != null)
				listener.onTaskStart();
			
		}
		
		// true as soon as one image is below the quality threshold
		protected Boolean checkAllImages(Void... voids){
			
			// Stays false when every non-null copy rates 1 or higher, or when there are no copies.
			boolean success = false;
			
			if(childEditorStructures != null){
				for(PrintSpec spec : childEditorStructures){
					if(spec == null)
						continue;
					int width = spec.getWidth();
					int height = spec.getHeight();
					boolean imageFull = spec.isImageFull();
					// A rating below 1 counts as low. This includes the -1 returned when item is
					// null, so a null product reports true at the first non-null copy.
					int quality = checkImageQuality(width, height, imageFull,item);
					
					if(quality < 1){
						success = true;
						break;
					}else
						continue;
					
				}
			}
			return success;
		}
		
		protected void notifyResult(Boolean result){
			if(listener != null){
				listener.onTaskComplete(result);
			}else
				return;
		}
	}



	
	public void newWork_buildEditorStructure(
			GlobalConfig appConfig,
			ResourceStorage storage,	Context context
			)
	{
		// Records the config URL from the app config before building entries.
		this.setmConfig(appConfig.getConfigXMLUrl());

		HashMap<String,SelectedImage> hashMap = this.selectedImageManager.getSelectLists();

		// Iterates a copy of the selection, so any selectedImageManager.remove call made by add()
		// on a failed key cannot change the key set being walked.
		HashMap map = new HashMap();

		if(hashMap.size() > 0){
			
			for (String index : hashMap.keySet()) {

				map.put(index, hashMap.get(index));
	        }

			Iterator it = map.keySet().iterator();

			
			if(map.size() > 0){


				
				while(it.hasNext()){
					String index = (String)it.next();
				
						if(index != null){
							// Unlike refreshEditData, this does not consult exist(); a key whose
							// file name is already registered is rejected inside add(), which also
							// deselects that key.
							this.add(index ,appConfig, storage, context,false);
					
						}else
							continue;
					
				}
				
				map.clear();


			}
		}
	}

	public void refreshEditData(
			final GlobalConfig appConfig,
			final ResourceStorage storage,
			final Context context,
			final TaskListener listener){
		
		// Called at once on the caller's thread, before the background work is queued.
		listener.onTaskStart();
		
		new AsyncTask<Void, Void, Void>() {
			
			@Override
			protected Void doInBackground(Void... params) {
				
				
				// Runs on the worker thread and changes the shared lists there. First it adds
				// every selected key not yet registered, then it drops entries whose key left the
				// selection.
				HashMap<String,SelectedImage> hashMap = selectedImageManager.getSelectLists();
				
				if(hashMap != null){
					HashMap map = new HashMap();
					for (String index : hashMap.keySet()) {

						map.put(index, hashMap.get(index));
			        }

					
					Iterator it = map.keySet().iterator();


					if(map.size() > 0){



						while(it.hasNext()){
							final String index = (String)it.next();

							if(index != null){
								// Skips keys that add() already registered, so a refresh only
								// builds entries for newly selected images.
								if(exist(index)){
									continue;
								}
								add(index ,appConfig, storage, context,false);

							}else
								continue;

						}

						map.clear();
					}
					
				}
				
				// drop entries whose image is no longer selected
				ArrayList<String> removeKeys = new ArrayList<String>();
				
				for(ImageItem3 item : editorStructures){
					
					String key = item.getFileNameMatchKey();

					if(!selectedImageManager.exist(key)){
						removeKeys.add(key);
					}
				}
				
				for(String item : removeKeys){
					remove(item, appConfig);
				}
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				// Runs on the main thread; the listener always receives null as the result.
				onRefreshComplete(result);
						}
			
			protected void onRefreshComplete(
					Void result
					) {
				listener.onTaskComplete(null);

			}
		}.execute();
		
		
	}
	
	@Override
	public void setSnsImageManager(SnsImageManager snsImage){
		this.snsImageManager = snsImage;
	}
	
	public boolean isEmpty(){
		// A missing list counts as empty.
		if(this.childEditorStructures != null){
			return this.childEditorStructures.isEmpty();
		}else
			return true;
	}
	
	public boolean add(String key, GlobalConfig appConfig, ResourceStorage storage, Context context ,boolean appendAtBegin) {



		
		boolean result = false;
		appConfig.getConfigXMLObj();
		// Local images are looked up by key in the app's upload list; SNS images are resolved
		// through snsImageManager instead.
		HashMap<String, ImageFile> uploadFiles = appConfig.getUploadImageList();
		

		if(key == null)
			return result;




		
		// The new item carries the selection key as its match key; remove(String) and
		// refreshEditData later find it by that key.
		app.model3.ImageItem3 imageItem = new app.model3.ImageItem3();
		
		imageItem.setFileNameMatchKey(key);
		app.model3.PrintSpec printSpec;
		ArrayList<app.model3.PrintSpec> array;
		array = imageItem.getChildElement();

		
		String fileName 	 = null;
		String thumbNail 	 = null;
		int iSource_width		 = 0;
		int iSource_height	 = 0;
		String rotateFilp   = null;
		int exifOrientation = 0;
		String date = "";
        String source_location;

        
		String filePath;
		
		

		// Keys known to snsImageManager are remote images: the name comes from the link's file
		// name, the thumbnail and size from the service, and the location is "link".
		if(this.snsImageManager.isSNSFile(key)){

			fileName = UrlUtils.getFileName(snsImageManager.getLink(key));
			fileName = ImageUtils.generateFileName(fileName);
			thumbNail = snsImageManager.getThumnnailLink(key);
			
			
			iSource_width = snsImageManager.getOriginalImageWidth(key);
			iSource_height = snsImageManager.getOriginalImageHeight(key);
			date = snsImageManager.getDate(key);
			
			// the service only gives a date, so append a midnight time in exif form
			if(date != null){
				// Turns a date of the form YYYY-MM-DD into YYYY:MM:DD 00:00:00, the same shape as
				// an EXIF date, so DateFormatter.exifDateToUserString can handle both sources.
				date = date.replace("-", ":") + " 00:00:00";
			}
			
			imageItem.setSource(snsImageManager.getLink(key));
			source_location = "link";
		}else{
			// A local key with no upload entry fails at once, and the key stays selected.
			ImageFile file = uploadFiles.get(key);
			if(file == null)
					return result;
			fileName = file.getCopyFileName();
			thumbNail = file.getThumbNailName();
			

			
			// The copied file must exist in the storage temp directory. Its size, EXIF orientation
			// and EXIF date are read from there; if it is missing, add() returns false without
			// deselecting the key.
			filePath = storage.getAbsolute_dir_temp() + "/" + fileName;
			
			if(new File(filePath).exists())
			{
				iSource_width = ImageUtils.getBitmapOfWidth(filePath);
				iSource_height = ImageUtils.getBitmapOfHeight(filePath);

				exifOrientation = ImageUtils.exifOrientation(filePath);

				date = ImageUtils.getExif_date(filePath);
			}else
				return result;

			source_location = "local";
		}

		// A missing name or thumbnail rejects the key, and the selection is not changed.
		if(fileName == null || thumbNail == null)
		{	
			return result;
		}
		
		
		imageItem.setFileName(fileName);
		imageItem.setThumbnail(thumbNail);

        // Both dimensions must be at least 1. An unreadable size such as 0x480 deselects the key
        // and returns false.
        if(iSource_width >= 1 && iSource_height >= 1){

        }else{
			if(selectedImageManager != null)
				this.selectedImageManager.remove(key);
        	return result;
        }
        
        // A second image with an already registered file name is also deselected and rejected, so
        // one file never gets two entries.
        if(this.fileNameKeys.containsKey(fileName)){
			if(selectedImageManager != null)
				this.selectedImageManager.remove(key);
        	return result;
        }
		imageItem.setSource_location(source_location);
        imageItem.setSource_width(iSource_width);
        imageItem.setSource_height(iSource_height);
        // Original sizes stay unswapped for buildPrintXML; only the working width and height below
        // may be swapped.
        imageItem.setSourceOriginal_width(iSource_width);
        imageItem.setSourceOriginal_Height(iSource_height);


		// With auto-rotate on and an EXIF orientation that rotates, the working size is swapped,
		// for example 4000x3000 becomes 3000x4000. This happens before the PrintSpec is built and
		// before quality is rated.
		rotateFilp = ImageUtils.exifOrientationToRotateFlip(exifOrientation);
        if(appConfig.isAutoRotate()){
        	if(RotateUtil.isRotate(rotateFilp)){
        		imageItem.swapSourceWidthHeight();
        	}
		}

        printSpec = new PrintSpec(
        		imageItem,appConfig.isAutoRotate()
        		);

        // Quality is rated on the working, possibly swapped, size using the global fitting option.
        int qualityLow = checkQualityLow(
        		imageItem.getSource_width(), 
        		imageItem.getSource_height());
		printSpec.setPrintQuality(qualityLow);
        // appendAtBegin inserts at index 0 in all three lists, otherwise at the end; either way
        // editorStructures and childEditorStructures stay in the same order.
        if(appendAtBegin){
        	this.getEditorStructures().add(0,imageItem);
    		this.getChildEditorStructures().add(0,printSpec);
			array.add(0,printSpec);
        }else{
        	this.getEditorStructures().add(imageItem);
    		this.getChildEditorStructures().add(printSpec);
			array.add(printSpec);

        }

		// Orientation is always recorded, but the rotate/flip value is applied to the copy only
		// when auto-rotate is on.
		printSpec.setExifOrientation(exifOrientation);
		imageItem.setOrientation(exifOrientation);
		if(appConfig.isAutoRotate()){
			printSpec.setRotateFlip(rotateFilp);
		}
        
		
		imageItem.setDate(date);
		// The same readable date is used as both the print date and the user-editable date string.
		String printDate = 
				DateFormatter.exifDateToUserString(date)
				;
		printSpec.setDateString(printDate);
        printSpec.setDateUserString(printDate);
        
       PrintSpecGroup printTag = this.getmPrintTagObj();
       ProductSpec mSelectedItemTag = this.getmSelectedItemTag();
       
       PrintOptions option = appConfig.getAllPrintOption();
      
       
   	// Product config is applied first and the user's print options second.
   	PrintConfigLoader.loadConfig(printTag, mSelectedItemTag, context, printSpec);
	PrintConfigLoader.loadOption(option, printSpec);
        
        
		
		
		
        // Keys are registered only after every check has passed, so a failed add() leaves no trace
        // in existingKeys or fileNameKeys.
        this.existingKeys.put(key, true);
        this.fileNameKeys.put(fileName, "");
        
        
		return true;
	}


	public void remove(int position, GlobalConfig appConfig) {
		// Positions at or past the end are ignored.
		if(position < this.childEditorStructures.size()){
			PrintSpec copy = this.childEditorStructures.get(position);
			

			
			ImageItem3 reObj = copy.getPrintsEditorStructure();
			
			// The matching ImageItem3 is found by identity (==), not by equals, and its file name
			// is freed so the same file can be added again.
			synchronized (this.editorStructures) {
				
				for(int i = 0 ; i < this.editorStructures.size() ; i ++){
					
					if(reObj == this.editorStructures.get(i)){
						
						String fileName = this.editorStructures.get(i).getFileName();
						this.editorStructures.remove(i);
						if(fileName != null)
							this.fileNameKeys.remove(fileName);
					}else
						continue;
					
					
				}
			}
			
			
			// The copy is removed by position after its image. Then the key is cleared from
			// existingKeys, the app's upload list and the selector; if the image has no match key,
			// that cleanup is skipped.
			this.childEditorStructures.remove(position);
			
			String edtObjKey = reObj.getFileNameMatchKey();
			
			if(edtObjKey != null){
				this.existingKeys.remove(edtObjKey);
				if(appConfig != null){
					appConfig.removeUploadFile(edtObjKey);
				}
				
				this.removeImage(edtObjKey);
			}else
				return ;
			
		}
	}
	
	public void remove(String key ,GlobalConfig appConfig) {



		// Copies are matched by getFileId and images by their match key, both ignoring case.
		// Matches are collected first and removed afterwards to avoid changing the lists during
		// iteration.
		ArrayList<PrintSpec> shouldRemoveChilds = new ArrayList();
		for (PrintSpec childEditor : this.childEditorStructures) {

			if(childEditor != null){
				String idMatch = childEditor.getFileId();
					if(idMatch != null){
						if(idMatch.equalsIgnoreCase(key)){
							shouldRemoveChilds.add(childEditor);
						}else
							continue;
					}
			}
			
		}



		ArrayList<ImageItem3> shouldRemoveItem = new ArrayList();
		for (app.model3.ImageItem3 item : this.editorStructures) {
			String idMatch = item.getFileNameMatchKey();
			if(idMatch != null){
				if(idMatch.equalsIgnoreCase(key)){
					shouldRemoveItem.add(item);
				}else
					continue;
			}
		}


		for(PrintSpec item : shouldRemoveChilds){
			this.childEditorStructures.remove(item);
		}
		
		for(app.model3.ImageItem3 item : shouldRemoveItem){
			this.editorStructures.remove(item);
			String fileName = item.getFileName();
			if(fileName != null){
				this.fileNameKeys.remove(fileName);
			}
		}

		// The key is removed from the selector, existingKeys and the upload list even when no
		// entry matched it.
		this.removeImage(key);
		this.existingKeys.remove(key);
		if(appConfig != null){
			appConfig.removeUploadFile(key);
		}
		
		
		
	}

	public void loadEditDataStructure(
			ProjectDocument projdoc,
			GlobalConfig appConfig,
			Context context
			)
	{


    	// Pixel values are recomputed from stored mm/inch values at this device's DPI, so a
    	// document saved on another device still lays out in local pixels.
    	int deviceDPI = UnitConverter.getDeviceDPI(context);
		

		this.setmConfig(appConfig.getConfigXMLUrl());
		AppConfig configXML = appConfig.getConfigXMLObj();

        XmlElement xmlTitle 				= projdoc.getTitle();
        XmlElement xmlLastUpdate 			= projdoc.getLastUpdate();
        XmlElement xmlCreator 				= projdoc.getCreator();
        XmlElement xmlConfig 				= projdoc.getConfig();
        XmlElement xmlDescription 			= projdoc.getDescription();
        XmlElement xmlTags 					= projdoc.getTags();
        XmlElement xmlJson 					= projdoc.getJson();
        
        if(xmlTitle != null)
        this.title = xmlTitle.getCdata();
        if(xmlLastUpdate != null)	this.lastUpdate = xmlLastUpdate.getCdata();
        if(xmlCreator != null)	this.creator = xmlCreator.getCdata();
        if(xmlConfig != null)	this.configUrl = xmlConfig.getCdata();
        if(xmlDescription != null)	this.description = xmlDescription.getCdata();
        if(xmlTags != null)	this.tags = xmlTags.getCdata();
        if(xmlJson != null)	this.json = xmlJson.getCdata();

        ArrayList<XmlElement> images = projdoc.getImages();

        // The unit is appended to the stored paper numbers before conversion, so "4.0" becomes
        // "4.0inch" or, in backward-compatible documents, "4.0mm".
        String unit = null;
        
        // older documents store paper sizes in millimetres
        if(projdoc.paperSizeBackwardCompatibleMode()){
        	unit = "mm";
        }else
        	unit = "inch";

		ImageItem3 item3 ;
		PrintSpec printSpec ;

		// Crop is on only when the print group's crop value equals "true", ignoring case. Trim
		// direction stays "horz" unless a value other than "horz" is given, in which case it is
		// "vert". Both apply to every loaded copy.
		boolean crop = false;
		String trimDir = "horz";
		PrintSpecGroup printTag;
		if(configXML != null && 
				(printTag = configXML.getPrint()) != null
				){
			String cropStr = printTag.getCrop();
			String trimDirection = printTag.getTrimDirection();

			if(cropStr != null && cropStr.equalsIgnoreCase("true")){
				crop = true;
			}else
				crop = false;

			if(trimDirection != null){
				if(trimDirection.equalsIgnoreCase("horz")){

				}else{
					trimDir = "vert";
				}
			}
		}
        
        if(images.size() > 0){
        	for (XmlElement imageXml : images) {
        		if(imageXml == null)
        			continue;
        		// Each image element yields one ImageItem3 and one PrintSpec.
        		item3 = new ImageItem3();
        		HashMap<String, String> attrs = imageXml.getAttrs();
        		String date = attrs.get("date");
        		String orientFlag = attrs.get("orientation");
        		item3.setDate(date);
        		// A missing or unparsable orientation leaves the item's default orientation in
        		// place.
        		try{
        			item3.setOrientation(Integer.parseInt(orientFlag));
        		}catch(Exception e){
        		}
        		
        		printSpec = new PrintSpec(
        				item3
        				,
        				appConfig.isAutoRotate()
        				); 

        		printSpec.setTrim_direction(trimDir);
        		printSpec.setCrop(crop);
        		ArrayList<XmlElement> childs = imageXml.getChildTags();
        		if(childs.size() > 0){
        			for (XmlElement xmlElement : childs) {

        				if(xmlElement == null)
        					continue;
        				
        				String cdata = xmlElement.getCdata();
        				HashMap<String,String> childAttrs = xmlElement.getAttrs();

        				// Child elements are dispatched by tag name, ignoring case, so their order
        				// in the document does not matter.
        				if(xmlElement.getTagName().equalsIgnoreCase("filename")){
        					item3.setFileName(cdata);
        				}
        				else if(xmlElement.getTagName().equalsIgnoreCase("thumbnail")){
        					item3.setThumbnail(cdata);
        				}
        				else if(xmlElement.getTagName().equalsIgnoreCase("source")){


        					String sourceFileName = cdata;
        					String widthStr = childAttrs.get("width");
        					String heightStr = childAttrs.get("height");
        					String locationStr = childAttrs.get("location");
        					item3.setSource(sourceFileName);
        					if(widthStr != null)
        						{
        						// Stored sizes set both the working and the original dimensions; a
        						// rotate flag later in the copy swaps only the working ones.
        						item3.setSource_width(Integer.parseInt(widthStr));
        						item3.setSourceOriginal_width(Integer.parseInt(widthStr));
        						}

        					if(heightStr != null)
        						{
        						item3.setSource_height(Integer.parseInt(heightStr));
        						item3.setSourceOriginal_Height(Integer.parseInt(heightStr));
        						}
        					if(locationStr != null)
        						item3.setSource_location(locationStr);

        				}
        				else if(xmlElement.getTagName().equalsIgnoreCase("copies")){

        					String copycount = childAttrs.get("copycount");
        					if(copycount != null)
        						item3.setCopies_copyCount(Integer.parseInt(copycount));
        					// Every copy element writes into the single printSpec made for this
        					// image. When several copies are present, each attribute a later copy
        					// carries replaces the earlier value.
        					ArrayList<XmlElement> copies = (xmlElement.getChildTags());

        					if(copies.size() > 0){
        						for (XmlElement copy : copies) {
        							if(copy == null)
        								continue;
        							ArrayList<XmlElement> copyChilds = copy.getChildTags();
        							if(copyChilds.size() > 0){
        								for (XmlElement xmlElement2 : copyChilds) {
        									// Each preview or title child sets the copy's preview
        									// or title.
        									cdata = xmlElement2.getCdata();
        									if(xmlElement2.getTagName().equalsIgnoreCase("preview")){
        										printSpec.setPreview(cdata);
        									}else if(xmlElement2.getTagName().equalsIgnoreCase("title")){
        										printSpec.setCopy_title(cdata);
        									}
        								}
        							}

        							HashMap<String, String> copyAttrs = copy.getAttrs();
        							
        							String datamgr;

        							datamgr = copyAttrs.get("printquality");
        							if(datamgr != null)
        									printSpec.setPrintQuality(Integer.parseInt(datamgr));
        							
        							datamgr = copyAttrs.get("type");
        							if(datamgr != null)
        									printSpec.setType(datamgr);
        							
        							datamgr = copyAttrs.get("border");
        							if(datamgr != null)
        									printSpec.setBorder(datamgr.equalsIgnoreCase("true"));
        							
        							datamgr = copyAttrs.get("gloss");
        							if(datamgr != null)
        									printSpec.setGloss(datamgr.equalsIgnoreCase("true"));
        							
                                    datamgr = copyAttrs.get("retouch");
                                    if(datamgr != null)
                                    		printSpec.setRetouch(datamgr.equalsIgnoreCase("true"));
            	
        									
        									datamgr = copyAttrs.get("dateprint");
        									if(datamgr != null)
        											printSpec.setDatePrint(datamgr.equalsIgnoreCase("true"));
        									
        									datamgr = copyAttrs.get("trim");
        									if(datamgr != null)
        											printSpec.setTrim(datamgr.equalsIgnoreCase("true"));

        									datamgr = copyAttrs.get("datefontitalic");
        									if(datamgr != null)
        											printSpec.setDateFontItalic(datamgr.equalsIgnoreCase("true"));
        									
        									datamgr = copyAttrs.get("datefontbold");
        									if(datamgr != null)
        											printSpec.setDateFontBold(datamgr.equalsIgnoreCase("true"));
        									
        									datamgr = copyAttrs.get("coating");
        									if(datamgr != null)
        											printSpec.setCoating(datamgr.equalsIgnoreCase("true"));
        									
        									datamgr = copyAttrs.get("fitting");
        									if(datamgr != null)
        										printSpec.setFitting(datamgr);
        									
        									// The id is saved in its own variable because datamgr
        									// is reused for the font name on the next step.
        									datamgr = copyAttrs.get("id");
            								String idValue  = datamgr;


        							
        							datamgr = copyAttrs.get("datefontname");
        							
        							String datestring = copyAttrs.get("datestring");

        									
        							String dateUserString = copyAttrs.get("dateuserstring");
        							String fontColorStr = copyAttrs.get("datefontcolor");
        							
        							
        							if(idValue != null)
        									printSpec.setId(idValue);
        							if(datamgr != null)
        								printSpec.setDateFontName(datamgr);
        							if(datestring != null)
        								printSpec.setDateString(datestring);
        							if(dateUserString != null)
        								printSpec.setDateUserString(dateUserString);
        							if(fontColorStr != null && fontColorStr.length() > 0){
        								// Decodes the colour written by ColorUtils.toString in
        								// buildPrintXML.
        								int[] rgb = ColorUtils.stringToRGB(fontColorStr);
        								printSpec.setDateFontColor(rgb[0], rgb[1], rgb[2]);
        							}
        							
        							// dpi may have been stored as a decimal value
        							datamgr = copyAttrs.get("dpi");
        							// Accepts decimal text: "300" parses directly, while "299.9"
        							// fails as an int and is truncated to 299.
        							if(datamgr != null){
        								int iDpi ; 
        								try{
        									iDpi 
        									= Integer.parseInt(datamgr);
        								}catch(NumberFormatException e){
        									iDpi = (int)Float.parseFloat(datamgr);
        								}
        								
        									printSpec.setDpi(iDpi);
        							}
        							
        							
        							datamgr = copyAttrs.get("glosstype");
        							if(datamgr != null)
            									printSpec.setGlossType(Integer.parseInt(datamgr));
        		
        							datamgr = copyAttrs.get("x");
        							if(datamgr != null)
            									printSpec.setX(Integer.parseInt(datamgr));

        							datamgr = copyAttrs.get("y");
        							if(datamgr != null)
            									printSpec.setY(Integer.parseInt(datamgr));

        							datamgr = copyAttrs.get("width");
        							if(datamgr != null)
            									printSpec.setWidth(Integer.parseInt(datamgr));

        							datamgr = copyAttrs.get("height");
        							if(datamgr != null)
            									printSpec.setHeight(Integer.parseInt(datamgr));


        							datamgr = copyAttrs.get("exif_orientation");
        							if(datamgr != null)
            									printSpec.setExifOrientation(Integer.parseInt(datamgr));
        							
        							
        							datamgr = copyAttrs.get("rotateflip");
        							// A rotating flag swaps the item's working width and height,
        							// as add() does with auto-rotate, so the loaded size matches
        							// the printed orientation.
        							if(datamgr != null){
        							printSpec.setRotateFlip(
        																datamgr
        									)
        									;
        									if(RotateUtil.isRotate(datamgr)){
        										item3.swapSourceWidthHeight();
															}
															}
                									
        									datamgr = copyAttrs.get("retouchtype");
        									if(datamgr != null)
        										printSpec.setRetouchType(Integer.parseInt(datamgr));
        									
        									datamgr = copyAttrs.get("price");
        									if(datamgr != null)
        										printSpec.setPrice(Integer.parseInt(datamgr));

        									
        									datamgr = copyAttrs.get("discount");
        									if(datamgr != null)
        										printSpec.setDiscount(Integer.parseInt(datamgr));
        									
        									datamgr = copyAttrs.get("count");
        									if(datamgr != null)
        										printSpec.setCount(Integer.parseInt(datamgr));
        									
        									
        									datamgr = copyAttrs.get("bordercolor");
        									if(datamgr != null){
        									// Needs at least three comma-separated parts, read as
        									// red, green and blue.
        									String[] split = datamgr.split(",");
        									if(split.length > 2){
        										int[] colors = new int[3];
        										for(int i = 0 ; i < split.length ; i ++){
        											colors[i] = Integer.parseInt(split[i]);
        										}
        										printSpec.setBorderColor(colors);
        									}
        									}
        									
        									datamgr = copyAttrs.get("centertrim");
        									if(datamgr != null){
        									// Needs four parts, read as x, y, width and height.
        									// For example "10,20,100,200" gives x 10, y 20, width
        									// 100 and height 200.
        									String[] split = datamgr.split(",");
        									if(split.length > 3){
        										int[] colors = new int[4];
        										for(int i = 0 ; i < split.length ; i ++){
        											colors[i] = Integer.parseInt(split[i]);
        										}
        										printSpec.setCenterTrim_X(colors[0]);
        										printSpec.setCenterTrim_Y(colors[1]);
        										printSpec.setCenterTrim_Width(colors[2]);
        										printSpec.setCenterTrim_Height(colors[3]);
        									}
        									}


        									datamgr = copyAttrs.get("paper");
        									if(datamgr != null){
        										// The stored numbers are kept with their unit as the
        										// real size, such as "4.0inch", and converted to
        										// device pixels for the working copy size.
        										String[] split = datamgr.split(",");
        										if(split.length > 0){
        											float width = (Float.parseFloat(split[0]) );
        											float height = (Float.parseFloat(split[1])  );

        											float widthPx;
        											float heightPx;
        											widthPx = UnitConverter.toPx(split[0]+unit, deviceDPI);
        											heightPx = UnitConverter.toPx(split[1]+unit, deviceDPI);
        											printSpec.setSizeWidth_Real(width + unit);
        											printSpec.setSizeHeight_Real(height + unit);
        											printSpec.setSizeWidth_Copy(widthPx );
        											printSpec.setSizeHeight_Copy(heightPx );
        										}
        									}
        									
        									
        									
        									
        									datamgr = copyAttrs.get("datemarginright");
        									if(datamgr != null){

        										// Millimetres from buildPrintXML: the text value
        										// with "mm" becomes the real margin, and its pixel
        										// value at this device's DPI becomes the working
        										// margin.
        										float marginRight;
        										float marginRightPx = 0;
        										marginRight = Float.parseFloat(datamgr);
        										marginRightPx = ( UnitConverter.toPx(datamgr + "mm", deviceDPI));
        										printSpec.setDateMarginRight(
        												marginRight+"mm"
        												);
        										printSpec.setDateMarginRightCopy(marginRightPx);
        									}

        									datamgr = copyAttrs.get("datemarginbottom");
        									if(datamgr != null){
        										String param = datamgr + "mm";
        										float marginBottomPx = UnitConverter.toPx(param, deviceDPI);
        										printSpec.setDateMarginBottom(param);
        										printSpec.setDateMarginBottomCopy(marginBottomPx);
        									}

        									datamgr = copyAttrs.get("datefontsize");
        									if(datamgr != null){
                    // Same mm-to-pixel handling as the margins: the stored size in mm is kept as
                    // text and converted to device pixels.
                    float fontSizePx ;
        										String param = datamgr + "mm";
        										fontSizePx = UnitConverter.toPx(param, deviceDPI);
        										printSpec.setDateFontSize(param);
        										printSpec.setDateFontSizeCopy(fontSizePx);
        									}
        							
        						}
        					}
        		}
        			}
        		}
        		
                String fileName = item3.getFileName();
                // Images without a file name, or with a name already registered, are dropped
                // together with the PrintSpec built for them.
                if(fileName == null || fileName.isEmpty())
                	continue;

                if(this.fileNameKeys.containsKey(fileName)){
                	continue;
                }

                // Loaded entries join both lists and fileNameKeys; they get no match key and are
                // not put in existingKeys.
                item3.getChildElement().add(printSpec);
                editorStructures.add(item3);
                
                this.childEditorStructures.add(printSpec);
                this.fileNameKeys.put(fileName, "");
                
                // Runs once all copy attributes have been applied, so it works from the loaded
                // position, size and rotate values.
                printSpec.transform();
        }
        }
		}


		/**
		 * Applies the same print options to every non-null copy already in the editor.
		 */
		public void loadOptionAll(app.model3.PrintOptions options) {
			if(this.childEditorStructures.size() > 0){
				for(PrintSpec printSpec : childEditorStructures){

					if(printSpec != null){
						PrintConfigLoader.loadOption(options, printSpec);
					}
				}
			}
		}


		/**
		 * Same as the overload above, but also passes a Context to PrintConfigLoader.loadOption.
		 */
		public void loadOptionAll(app.model3.PrintOptions options,Context context) {
			if(this.childEditorStructures.size() > 0){
				for(PrintSpec printSpec : childEditorStructures){

					if(printSpec != null){
						PrintConfigLoader.loadOption(options, printSpec,context);
					}
				}
			}
		}

	public AppConfig getmConfigXMLObj(){
		return configXml;
	}
	public PrintSpecGroup getmPrintTagObj(){
		return printTag;
	}
	public ProductSpec getmSelectedItemTag(){
		return selectedItem;
	}
	/**
	 * Updates only the field; buildPrintXML later replaces it with its own configUrl argument.
	 */
	public void setmConfig(String configUrl){
		this.configUrl = configUrl;
	}
	public void setmDescription(String description){
		this.description = description;
	}
	public void setmTags(String tags){
		this.tags = tags;
	}
	public void setmJson(String json){
		this.json = json;
	}
	/**
	 * Sets the product that add() passes to PrintConfigLoader.loadConfig for new entries; existing
	 * copies are not reconfigured.
	 */
	public void setmSelectedItemTag(ProductSpec selectedItem){
		this.selectedItem = selectedItem;
	}
	public String getmDescription(){
		return description;
	}
	public String getmTags(){
		return tags;
	}
	public String getmJson(){
		return json;
	}




	public ImageSelector getSelectedImageManager(){
		// Exposes the selector directly, so selection changes made through it reach the lists only
		// through add(), remove() or refreshEditData.
		return this.selectedImageManager;
	}
}
