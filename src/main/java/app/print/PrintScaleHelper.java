/*
 * Converts point sizes to pixels at the DPI held in a product config. checkValidPixels must be
 * called first to load that DPI, since until then dpi is 0 for every conversion. The context and
 * config are kept only weakly, so their getters return null once those objects are gone.
 */
package app.print;

import android.content.Context;

import java.lang.ref.WeakReference;

import app.config.AppConfig;
import app.config.DpiSetting;

public class PrintScaleHelper {

	/** Print resolution. */
	private int dpi = 0;

	// Model settings (xml)
	private WeakReference<AppConfig> configRef;
	/** Reference to access resources from outside */
	private WeakReference<Context> contextRef;

	public PrintScaleHelper(Context context, AppConfig weakXMLObj)
	{
		contextRef = new WeakReference<>(context);
		configRef = new WeakReference<>(weakXMLObj);
	}

	/**
	 * Reads the DPI from the XML settings.
	 * 
	 * @return true if a valid DPI (at least 1) was found.
	 */
	public boolean checkValidPixels(AppConfig configXMLObj)
	{
		int statusFlag = -1;

		if (configXMLObj != null)
		{
			DpiSetting dpiSetting = null;
			try
			{
				// A NullPointerException from a missing product is caught, so dpiSetting stays
				// null and the method returns false.
				dpiSetting = configXMLObj.getProduct().getValidpixels();
			}
			catch (NullPointerException e1)
			{
				e1.printStackTrace();
			}
			if (dpiSetting != null)
			{
				statusFlag = 0;
				// The DPI is stored even when it is below 1, so later conversions use it although
				// the method returns false.
				this.dpi = dpiSetting.getDpi();
				if (dpi < 1)
				{
					statusFlag = -2;
				}
			}
		}
		return (statusFlag < 0) ? false : true;
	}

	public AppConfig getConfigXMLObj()
	{
		if(configRef != null)
			return configRef.get();
		return null;
	}

	public Context getContext()
	{
		if(contextRef != null)
			return contextRef.get();
		return null;
	}

	public int getValidePixel(float ptValue)
	{
		return Math.round(UnitConverter.ptToPx(ptValue, dpi));
	}

	public boolean isQualityLow(float white_imageOffsetWidth,float white_imageOffsetHeight,float imageResolutionLimitWidth,float imageResolutionLimitHeight)
	{
		// Compares pixel areas. For example, converted sides of 300 and 300 give 90,000, which is
		// below a 400 × 300 limit of 120,000, so the method returns false; equal or larger areas
		// return true.
		if (UnitConverter.ptToPx(white_imageOffsetWidth,dpi) * UnitConverter.ptToPx(white_imageOffsetHeight,dpi) < imageResolutionLimitWidth * imageResolutionLimitHeight)
		{
			return false;
		}
		return true;
	}

	public float ptToPx(float ptValue)
	{
		return UnitConverter.ptToPx(ptValue,dpi);
	}
}
