/*
 * Copies print settings between configuration objects. loadConfig fills a PrintSpec from a spec
 * group and a product spec, keeping size and date-stamp measurements both as raw strings and as
 * pixel values for the device DPI. loadOption copies user choices from PrintOptions into a
 * PrintSpec, and its Context overload may then switch that PrintSpec to another product spec found
 * through the application's editor. The loaders return -1 when a required argument is null and 0
 * otherwise, and the rest are small helpers for a creator string and scale arithmetic.
 */
package app.layout;

import android.content.Context;

import com.zentalin.ilark.common.editor.GlobalConfig;

import app.model3.PrintSpec;
import app.model3.PrintOptions;

import app.print.DisplayUtils;
import app.print.UnitConverter;
import app.print.ColorUtils;

import app.config.PrintSpecGroup;
import app.config.ProductSpec;

import app.book.PrintEditor;

public class PrintConfigLoader {
	
	public static String getCreator(Context context)
	{		
		// Joins package name, app version, build code, OS version and phone model, with semicolons
		// between the app, OS and phone parts.
		return context.getPackageName() + " v" + DisplayUtils.getAppVersion(context) + " build." + DisplayUtils.getAppVersionCode(context) + ";Android OS v" + DisplayUtils.getOSVersion() + ";Phone Model : " + DisplayUtils.getPhoneModel();
	}
	
	/**
	 * Ratio of the new size to the old, for example next 300 and before 200 give 1.5; before 0
	 * yields infinity or NaN by float division.
	 */
	public static float calcScalePercent(float next, float before){
		return next / before;
	}
	
	public static float scale(float value, float scale){
		return value * scale;
	}

	/**
	 * printOption is checked only after the group and spec getters and the device DPI lookup have
	 * run, so a null printOption still returns -1, just later.
	 */
	public static int loadConfig(PrintSpecGroup printConfig, ProductSpec printSpec, Context context, PrintSpec printOption){
		if(printSpec == null || printConfig == null) return -1;

		// group options
		String crop  = printConfig.getCrop();
		String trim_directon = printConfig.getTrimDirection();

		String size = printSpec.getSize(); // like 6x8
		printSpec.getMinDpi();
		String dpi = printSpec.getMaxDpi();
		String price = printSpec.getPrice();
		String discount = printSpec.getDiscount();
		String id = printSpec.getId();
		String title = printSpec.getType();
		String date_fontsize = printSpec.getDate_fontsize();
		String date_margin_right = printSpec.getDate_margin_right();
		String date_margin_bottom = printSpec.getDate_margin_bottom();
		String date_font_color = printSpec.getDate_fontcolor();
		printSpec.getValue();
				
		int deviceDpi = UnitConverter.getDeviceDPI(context);
		
		if(printOption == null) return -1;
		
		if(size != null){
			// The size is lowercased before splitting, so "6X8" gives width "6" and height "8"; a
			// size without an x leaves the size fields unchanged.
			String[] array_size = size.toLowerCase().split("x");				
			
			if(array_size.length > 1){
				printOption.setSizeWidth_Real(array_size[0]);
				printOption.setSizeHeight_Real(array_size[1]);
				
				float width_display = UnitConverter.toPx(array_size[0], deviceDpi);
				float height_display = UnitConverter.toPx(array_size[1], deviceDpi);
				printOption.setSizeWidth_Copy(width_display);
				printOption.setSizeHeight_Copy(height_display);
			}
		}
		// Each of dpi, price and discount is parsed on its own; a null or non-integer string
		// throws NumberFormatException, which is printed and leaves only that field unchanged.
		try{
			int iDpi = Integer.parseInt(dpi);
			printOption.setDpi(iDpi);
		}catch (NumberFormatException e) {
			e.printStackTrace();
		}

		try{
			int iPrice = Integer.parseInt(price);
			printOption.setPrice(iPrice);
		}catch (NumberFormatException e) {
			e.printStackTrace();
		}

		try{
			int iDiscount = Integer.parseInt(discount);
			printOption.setDiscount(iDiscount);
		}catch (NumberFormatException e) {
			e.printStackTrace();
			
		}

		printOption.setId(id);
		printOption.setType(title);
		printOption.setCopy_title(title);
		// Only the first three entries of the parsed colour array are passed to setDateFontColor,
		// and an empty or null colour string skips the call.
		if(date_font_color != null && date_font_color.length() > 0){
			int[] font_date_color_array = ColorUtils.stringToRGB(date_font_color);
			printOption.setDateFontColor(font_date_color_array[0], font_date_color_array[1], font_date_color_array[2]);
		}
		
		// Crop is on unless the group's value is "false" in any letter case, so a missing value
		// turns crop on.
		if(crop == null || crop.equalsIgnoreCase("false") == false){
			printOption.setCrop(true);
		}else{
			printOption.setCrop(false);
		}
		
		printOption.setTrim_direction(trim_directon);
		// Each date-stamp measurement is stored both as its raw string and as a device-pixel copy;
		// a null value leaves both untouched.
		if(date_fontsize != null){
			printOption.setDateFontSizeCopy(UnitConverter.toPx(date_fontsize, deviceDpi));
			printOption.setDateFontSize(date_fontsize);			
		}


		if(date_margin_right != null){
			printOption.setDateMarginRightCopy(UnitConverter.toPx(date_margin_right, deviceDpi));
			printOption.setDateMarginRight(date_margin_right);	
		}

		if(date_margin_bottom != null){
			printOption.setDateMarginBottomCopy(UnitConverter.toPx(date_margin_bottom, deviceDpi));
			printOption.setDateMarginBottom(date_margin_bottom);	
		}

		
		
		return 0;
	}

	
	public static int loadOption(PrintOptions printOptions, PrintSpec printSpec){
		if(printOptions == null || printSpec == null) return -1;
		String fitting      = printOptions.getFitting();
		boolean gloss       = printOptions.isGloss();
		boolean border      = printOptions.isBorder();
		boolean retouch     = printOptions.isRetouch();
		boolean datePrint   = printOptions.isPrintDate();
		int     count       = printOptions.getCount();

		printSpec.setFitting(fitting);
		printSpec.setGloss(gloss);
		printSpec.setBorder(border);
		printSpec.setRetouch(retouch);
		printSpec.setDatePrint(datePrint);
		printSpec.setCount(count);
		return 0;
	}
	

	/**
	 * The application context must be a GlobalConfig, otherwise the cast throws
	 * ClassCastException.
	 */
	public static int loadOption(PrintOptions printOptions, PrintSpec printSpec, Context context){


		int ret_value = loadOption(printOptions, printSpec);
		if(ret_value < 0) return ret_value;

		PrintEditor editor = ((GlobalConfig)context.getApplicationContext()).getPrintEditorControl();
		if(editor != null){
			String change_print_spec_name = printOptions.getPrintSpec();
			String change_print_spec_id = printOptions.getPrintSpecId();


			// A switch is considered only when both a spec name and an id are given and the name
			// differs, ignoring case, from the current type.
			if(change_print_spec_name != null && change_print_spec_id != null){
				if(change_print_spec_name.equalsIgnoreCase(printSpec.getType()) == false){

					ProductSpec product_spec = editor.getPrintSpecItem(change_print_spec_name);
					if(product_spec != null){
						PrintOptions.ChangeOption option = printOptions.getChangePrintSpecOption();
						boolean do_print_spec_change = false;
						// ALL_CHANGE switches unconditionally, CHAGE switches only when
						// checkImageQuality returns a positive value for the current width, height
						// and image-full flag against the new spec, and any other option never
						// switches.
						if(option == PrintOptions.ChangeOption.ALL_CHANGE){
							do_print_spec_change = true;
						}else if(option == PrintOptions.ChangeOption.CHAGE){

							if(editor.checkImageQuality(printSpec.getWidth(), printSpec.getHeight(), printSpec.isImageFull(), product_spec) > 0){
								do_print_spec_change = true;
							}
						}

						if(do_print_spec_change == true){

							// The editor's default item id is updated only when changePrintSpec
							// reports success.
							if(printSpec.changePrintSpec(product_spec, context, null) == true){

								editor.setPrintDefaultItemId(change_print_spec_id);
							}
						}

					}				
				}

			}


		}


		return 0; // always return success
	}


	

}
