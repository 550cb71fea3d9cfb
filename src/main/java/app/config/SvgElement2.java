/*
 * Turns an SVG file into a square bitmap and a clip path sized for a target element.
 * toBitmapResource loads the file named by getLocalPath and renders it at SVG_RENDER_SIZE on each
 * side. It then takes the clip path of the node with id xInput and rescales it from the SVG's own
 * size to the target's width and height.
 */
package app.config;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;

import app.belrarel.ResourceStorage;
import app.print.NumberUtils;
import bitmapcache.BitmapConverter;
import bitmapcache.BitmapResource;
import bitmapcache.BitmapPool;
import svgcore.AspectMode;
import svgcore.SvgException;
import svg.SvgParser;
import svg.SvgDocument;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class SvgElement2 extends ImageElement implements BitmapConverter{

	/**
	 * SVGレンダリングサイズ。
	 */
	public static final int SVG_RENDER_SIZE=300;
	
	
	@Override
	public String getTagName(){
		return "svg";
	}
	
	
	
	//////////////////////////////////////////////////
	// Object Method
	//////////////////////////////////////////////////
	
	/**
	 * <p>Returns the address of the file pointed to by this ImageElement.</p>
	 * 
	 * <p>Returns this object's filename variable appended to
	 * the absolute_dir_masks variable of the given storage.</p>
	 * 
	 * @param se Information about the file system.
	 * @return The address of the file pointed to by this ImageElement.
	 */
	public String getLocalPath(ResourceStorage se){
	
		// Returns null when the storage or the file name is missing, instead of building a partial
		// path.
		String fileName=getFileName();
		if(se != null && fileName != null){
			return se.getAbsolute_dir_masks()+"/"+fileName;

		}
		return null;
		
		
		
	}
	@Override
	public BitmapResource toBitmapResource(SvgElement se,ResourceStorage store) {
		
		if(store!= null){
			
			String path=getLocalPath(store);
			
			if(path != null){
				
				
				File file = new File(path);

		
				
			try (FileInputStream fis = new FileInputStream(file)) {
					
				SvgDocument svg = (SvgDocument)SvgParser.getFromInputStream(fis);
				
	            // The SVG's own size is read before the fixed render size replaces it, because the
	            // clip path is scaled from it later.
	            float fixedWidth =  svg.getDocumentWidth();
	            float fixedHeight =  svg.getDocumentHeight();
				
	            svg.setDocumentWidth(SVG_RENDER_SIZE);
	            svg.setDocumentHeight(SVG_RENDER_SIZE);
	            
	            

				svg.setDocumentPreserveAspectRatio(AspectMode.STRETCH);
	            svg.renderToPicture(false);
	            
	            
	            SvgParser.SvgNode xInput = svg.getElement("xInput");
	            // Without an xInput node no resource is made; try-with-resources still closes the
	            // stream.
	            if (xInput == null) {
	            	return null;
	            }
	            Path p = xInput.getClipPath();

	            
	            try {
					fis.close();
					
				} catch (IOException e) {
					e.printStackTrace();
				}
	            
	            
	            Bitmap b= BitmapPool.getBitmap(SVG_RENDER_SIZE, SVG_RENDER_SIZE, Bitmap.Config.ARGB_8888);
	        	Canvas canvas=new Canvas(b);
	        	
	            svg.setDrawXSkinOnly(true);
	            svg.renderToCanvas(canvas);
	            
				// Scales the path from SVG units to the target size, taken from se when given,
				// else from this element: an SVG of 200 by 100 with a target of "400" by "300"
				// gives scale factors 2 and 3.
				if (b!= null && p != null) {
					String documentWidth;
					String documentHeight;
					
					if (se != null) {
						documentWidth = se.getWidth();
						documentHeight = se.getHeight();
					} else {
						documentWidth = this.getWidth();
						documentHeight = this.getHeight();
					}
					
					float widthVal = NumberUtils.stringToFloat(documentWidth);
					float heightVal = NumberUtils.stringToFloat(documentHeight);					
					
			        Matrix m1 = new Matrix();
					m1.setScale(widthVal / fixedWidth, heightVal / fixedHeight);
					p.transform(m1);
				}
	            
	            // Drops the image data from the parsed tree and detaches the path from its node,
	            // while p itself still goes into the returned resource with the bitmap and file
	            // path.
	            svg.getRootElement().removeImageData();
	            xInput.setClipPath(null);
	            
	            return new BitmapResource(getElementId(), b, p,path);
					
					
				} catch (IOException e) {
					e.printStackTrace();
				}catch (SvgException e) {
					e.printStackTrace();
				}
				
				
		}
		}
				
		// Reached when the store or path is missing or when an exception was printed above.
		return null;
		
	}
	
	
	
}
