package com.cyrinix.lguplusprint.album;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;

import com.android.motu.CommonUtils;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalConst;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.album.item.AlbumImageItem;
import com.cyrinix.lguplusprint.album.item.AlbumPageItem;
import com.cyrinix.lguplusprint.utils.MyPaint;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class AlbumSimpleEditActivity 	extends BaseActivity implements View.OnClickListener
{
	private GlobalStat			globalStat;
	private DisplayImageOptions	options;
	private int	 				m_nSubItemWidth;
	private int	 				m_nSubItemHeight;
	private int	 				m_nMainItemWidth;
	private int	 				m_nMainItemHeight;
	private int	 				m_nMainCoverWidth;
	private int	 				m_nMainCoverHeight;
	private int	 				m_nSubCoverWidth;
	private int	 				m_nSubCoverHeight;
	private int					m_nFromWhere;
	private ArrayList<AlbumPageItem>		arrayBook;
	private GlobalStat.SelectPhotoBookInfo	curBookInfo;

 	/**
 	 * Renders one page into a new bitmap sized for its place in the book. nCoverType other than 1
 	 * to 3 leaves the size at 0, createBitmap throws, the catch swallows it and null is returned.
 	 * Null also comes back on OutOfMemoryError during allocation.
 	 */
 	private Bitmap getImageBitmap(AlbumPageItem midPageItem, int nPage, int nCoverType, boolean bLeftOrRight)
	{
		int			nWidth = 0;
		int			nHeight= 0;
		Bitmap		bitmap = null;
		
		float		fRate = 1.0f;
		
		// nPage counts spreads of two arrayBook entries each, so 0 and size/2 - 1 are the first
		// and last spread and use the cover sizes.
		if (nPage == 0 || nPage == arrayBook.size() / 2 - 1)
		{
			if (nCoverType == 3)
			{
				nWidth = m_nMainCoverWidth;
				// fRate maps template coordinates in book units to pixels. E.g. book width 2000
				// and nWidth 500 give 0.25, so a slot at x 400 lands at 100. Type 3 derives the
				// height from the book's aspect ratio.
				fRate = (float)nWidth / (float)curBookInfo.getWidth();
				nHeight = (int)(curBookInfo.getHeight() * fRate);
			}
			else if (nCoverType == 2)
			{
				nWidth = m_nMainCoverWidth;
				nHeight = m_nMainCoverHeight;
				fRate = (float)nWidth / (float)curBookInfo.getWidth();
			}
			else if (nCoverType == 1)
			{
				nWidth = m_nSubCoverWidth;
				nHeight = m_nSubCoverHeight;
				fRate = (float)nWidth / (float)curBookInfo.getWidth();
			}
		}
		else
		{
			if (nCoverType == 3)
			{
				nWidth = m_nMainItemWidth;
				fRate = (float)nWidth / (float)curBookInfo.getWidth();
				nHeight = (int)(curBookInfo.getHeight() * fRate);
			}
			else if (nCoverType == 2)
			{
				nWidth = m_nMainItemWidth;
				fRate = (float)nWidth / (float)curBookInfo.getWidth();
				nHeight = m_nMainItemHeight;
			}
			else if (nCoverType == 1)
			{
				nWidth = m_nSubItemWidth;
				fRate = (float)nWidth / (float)curBookInfo.getWidth();
				nHeight = m_nSubItemHeight;
			}
		}
 		
		try
		{
			bitmap = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
		
			// Each decoded bitmap is recycled right after it is drawn, so only one source image is
			// held at a time.
			Canvas	canvas = new Canvas(bitmap);
			MyPaint	paint = new MyPaint();
			
			if (midPageItem.getPageType() == 6)
			{
				// nothing to draw
			}
			else if (midPageItem.getPageType() == 8)
			{
				Bitmap blank = Utils.getSafeDecodeBitmap(midPageItem.getImgBack(), 512);
				if(blank!=null){
					canvas.drawBitmap(blank, 
							new Rect(0, 0, blank.getWidth(), blank.getHeight()), 
							new Rect(0, 0, nWidth, nHeight), paint);
					blank.recycle();
				}
			}
			else if (midPageItem.getPageType() == 2)
			{
					Bitmap imgBG = Utils.getSafeDecodeBitmap(midPageItem.getImgBackPath(), 512);
					if(imgBG!=null)
					{
						canvas.drawBitmap( imgBG,  
								new Rect(0, 0, imgBG.getWidth(), imgBG.getHeight()), 
								new Rect(0, 0, nWidth, nHeight), paint );
						imgBG.recycle();
					}
					
					Bitmap imgTmp = Utils.getSafeDecodeBitmap(midPageItem.getImgPath(), 512);
					if (imgTmp != null) 	
					{
 						int	x, y, w, h;
						x = 0;
						// On type 2 the page image is inset 40 pixels at top, right and bottom.
						// Type 4 below insets left, top and bottom instead.
						y = 40;
						w = nWidth - 40;
						h = nHeight - 40;
						
						Rect rCom = new Rect(x, y, w, h);
						canvas.drawBitmap(imgTmp, 
								new Rect(0, 0, imgTmp.getWidth(), imgTmp.getHeight()), 
								rCom, paint);
						
						imgTmp.recycle();
					}
					
					for (AlbumImageItem item : midPageItem.getPageImageList())
					{
						int	x, y, w, h;
						x = (int) (item.getX() * fRate);
						y = (int) (item.getY() * fRate);
						w = (int) ((item.getX() + item.getW()) * fRate);
						h = (int) ((item.getY() + item.getH()) * fRate);
						
						if (item.haveImage())
						{
							
							Bitmap	itemBitmap = null;
							if(item.haveEdge)
							{
								// Framed photos load the full untrimmed file and apply only its
								// initial rotation. With isTrimming set, the image at getPath() is
								// drawn whole; otherwise the stored trim rect and rotation are cut
								// from it.
								itemBitmap = imgRotate(Utils.getBitmapWithRotation(item.getFullPath(), 0, 512), 
										getInitRotation(item.getFullPath()));
							}
							else
							{
								if (item.isTrimming)
								{
									itemBitmap = Utils.getBitmapWithRotation(item.getPath(), 0, 512);
								}
								else
								{
									itemBitmap = Utils.getBitmapWithRectWithRotation(
											item.getPath(), 
											item.getTrimX(), 
											item.getTrimY(), 
											item.getTrimWidth(), 
											item.getTrimHeight(), 
											item.getRotation(), 
											512);
								}
							}
								
								if (itemBitmap != null)
								{
									canvas.drawBitmap(itemBitmap, 
											new Rect(0, 0, itemBitmap.getWidth(), itemBitmap.getHeight()), 
											new Rect(x, y, w, h), paint);

									itemBitmap.recycle();
								}
							
 						}
					}
			}
			else if (midPageItem.getPageType() == 9)
			{
				Bitmap imgPack = Utils.getSafeDecodeBitmap(midPageItem.getImgBackPath(), 512);
				if(imgPack!=null)
				{
					canvas.drawBitmap( imgPack, 
							new Rect(0, 0, imgPack.getWidth(), imgPack.getHeight()), 
							new Rect(0, 0, nWidth, nHeight), paint );
					imgPack.recycle();
				}
			}
			else if (midPageItem.getPageType() == 4)
			{
				Bitmap imgBG = Utils.getSafeDecodeBitmap(midPageItem.getImgBack(), 512);
				if(imgBG!=null)
				{
					canvas.drawBitmap( imgBG,  
							new Rect(0, 0, imgBG.getWidth(), imgBG.getHeight()), 
							new Rect(0, 0, nWidth, nHeight), paint );
					imgBG.recycle();
				}

				
				Bitmap imgTmp = Utils.getSafeDecodeBitmap(midPageItem.getImgPath(), 512);
				if (imgTmp != null) 	
				{
					int	x, y, w, h;
					x = 40;
					y = 40;
					w = nWidth;
					h = nHeight - 40;
					canvas.drawBitmap(imgTmp,
									new Rect(0, 0, imgTmp.getWidth(), imgTmp.getHeight()), 
									new Rect(x, y, w, h), paint);
					imgTmp.recycle();
				}
				
				for (AlbumImageItem item : midPageItem.getPageImageList())
				{
					int	x, y, w, h;
					x = (int) (item.getX() * fRate);
					y = (int) (item.getY() * fRate);
					w = (int) ((item.getX() + item.getW()) *fRate);
					h = (int) ((item.getY() + item.getH()) * fRate);
					
					if (item.haveImage())
					{
						Bitmap	itemBitmap = null;
						if(item.haveEdge)
						{
							itemBitmap = imgRotate(Utils.getBitmapWithRotation(item.getFullPath(), 0, 512), 
									getInitRotation(item.getFullPath()));
						}
						else
						{
							if (item.isTrimming)
							{
								itemBitmap = Utils.getBitmapWithRotation(item.getPath(), 0, 512);
							}
							else
							{
								itemBitmap = Utils.getBitmapWithRectWithRotation(
										item.getPath(), 
										item.getTrimX(), 
										item.getTrimY(), 
										item.getTrimWidth(), 
										item.getTrimHeight(), 
										item.getRotation(), 
										512);
							}
						}
							
							if (itemBitmap != null)
							{
								canvas.drawBitmap(itemBitmap, new Rect(0, 0, itemBitmap.getWidth(), itemBitmap.getHeight()), 
										new Rect(x, y, w, h), paint);

								itemBitmap.recycle();
							}
						
						}
					}
			}
			else if (midPageItem.getPageType() == 5)
			{
				// The back image loses 13 pixels on the left, top and right and 26 at the bottom
				// before being stretched over the page.
				Bitmap imgBack = Utils.getSafeDecodeBitmap(midPageItem.getImgBackPath(), 512);
				if(imgBack!=null)
				{
					// draw the back image without its border margins
					canvas.drawBitmap( imgBack, 
							new Rect(13, 13, imgBack.getWidth() - 13, imgBack.getHeight() - 26), 
							new Rect(0, 0, nWidth, nHeight), paint );
					imgBack.recycle();
				}
			}
			else if (midPageItem.getPageType() == 7)
			{
				// nothing to draw
			}
			else
			{
			// Type 1 draws its frame after the photos so the frame covers them; other types draw
			// it underneath. With m_nFromWhere 21 a type 1 frame is drawn both beneath and over
			// the photos.
			if (midPageItem.getPageType() != 1 || m_nFromWhere == 21) 
			{
				Bitmap imgFrame = Utils.getSafeDecodeBitmap(midPageItem.getImgPath(), 512);
				if (imgFrame != null) 	
				{
					canvas.drawBitmap(
							imgFrame, 
							new Rect(0, 0, imgFrame.getWidth(), imgFrame.getHeight()), 
							new Rect(0, 0, nWidth, nHeight), 
							paint);
					imgFrame.recycle();
				}
			}
			
				for (AlbumImageItem item : midPageItem.getPageImageList())
				{
					int	x, y, w, h;
					if(item.haveEdge)
					{
						x = (int) (item.getX() * fRate);
						y = (int) (item.getY() * fRate);
						
						w = (int) ((item.getX() + item.getW()) * fRate);
						h = (int) ((item.getY() + item.getH()) * fRate);
					}
					else
					{
						// Unframed photos are drawn past their slot by 15 units on three sides and
						// 22 on the fourth. bLeftOrRight puts the 22 on the right, otherwise it
						// goes on the left.
						if (bLeftOrRight) 
						{
							x = (int) ((item.getX() - 15) * fRate);
							y = (int) ((item.getY() - 15) * fRate);
							
							w = (int) ((item.getX() + item.getW() + 22) * fRate);
							h = (int) ((item.getY() + item.getH() + 15) * fRate);
						}	
						else
						{
							x = (int) ((item.getX() - 22) * fRate);
							y = (int) ((item.getY() - 15) * fRate);
							
							w = (int) ((item.getX() + item.getW() + 15) * fRate);
							h = (int) ((item.getY() + item.getH() + 15) * fRate);
						}
					}
					
					if (item.haveImage())
					{
						Bitmap	itemBitmap = null;
						if(item.haveEdge)
						{
							itemBitmap = imgRotate(Utils.getBitmapWithRotation(item.getFullPath(), 0, 512), 
									getInitRotation(item.getFullPath()));
						}
						else
						{
							if (item.isTrimming)
							{
								itemBitmap = Utils.getBitmapWithRotation(item.getPath(), 0, 512);
							}
							else
							{
								itemBitmap = Utils.getBitmapWithRectWithRotation(
										item.getPath(), 
										item.getTrimX(), 
										item.getTrimY(), 
										item.getTrimWidth(), 
										item.getTrimHeight(), 
										item.getRotation(), 
										512);
							}
						}
							
							if (itemBitmap != null)
							{
								// framed photos keep their aspect ratio, centred in the slot
								if(item.haveEdge)
								{
									// E.g. a 400x300 bitmap in a 200x200 slot gets height 150, so
									// y moves down 25 and h moves up 25.
									if(itemBitmap.getWidth() > itemBitmap.getHeight())
									{
										int trueHeight = (int)((float)itemBitmap.getHeight() * (float)(w-x) / (float)itemBitmap.getWidth());
										int cy = y + (h - y)/2;
										y = cy - trueHeight/2;
										h = cy + trueHeight/2; 
									}
									else
									{
										int trueWidth = (int)((float)itemBitmap.getWidth() * (float)(h-y) / (float)itemBitmap.getHeight());
										int cx = x+(w-x)/2;
										x = cx - trueWidth/2;
										w = cx + trueWidth/2;
									}																	
									
								}
								canvas.drawBitmap(itemBitmap, new Rect(0, 0, itemBitmap.getWidth(), itemBitmap.getHeight()), 
										new Rect(x, y, w, h), paint);

								itemBitmap.recycle();
							}
						
						}
					}
					
					// Overlay pass for type 1 pages; pairs with the frame check before the loop.
					if (midPageItem.getPageType() == 1) 
					{
						Bitmap imgFrame = Utils.getSafeDecodeBitmap(midPageItem.getImgPath(), 512);
						if (imgFrame != null) 	
						{
							canvas.drawBitmap(
									imgFrame, 
									new Rect(0, 0, imgFrame.getWidth(), imgFrame.getHeight()), 
									new Rect(0, 0, nWidth, nHeight), 
									paint);
							imgFrame.recycle();
						}
					}
			}
		}
		catch(OutOfMemoryError e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return bitmap;
	}
	
	
	private void combinArray()
	{
		AlbumPageItem midPageItem;
		
		arrayBook.clear();
		
		int	nMaxPage = globalStat.getBunhalSelectBookInfo().getMinPage(), nPage;
			
		if (globalStat.getDesignTemplateHaveP_Epilog()) 
		{
			// With prologue and epilogue the book gets eight fixed pages. At the front are a
			// blank, the cover and two prologue pages. At the end are two epilogue pages, the back
			// cover and a blank. E.g. min page 20 plus 4 added pages gives 32 entries, with
			// content at indices 4 to 27.
			nMaxPage = nMaxPage + curBookInfo.getAddPage() + 8;
		}
		else 
		{
			// Without them only four fixed pages remain: blank, cover, back cover and blank. So 20
			// + 4 gives 28 entries, with content at 2 to 25; the content count is min page plus
			// added pages either way.
			nMaxPage = nMaxPage + curBookInfo.getAddPage() + 4;
		}
		
		int nSize;
		
		nSize = globalStat.getBunhalTemplatePageList().size();
		// Rounded down to an even count so content pages cycle through templates in left/right
		// pairs. With fewer than two template pages nSize becomes 0 and the modulo below throws
		// ArithmeticException.
		if (nSize % 2 == 1) nSize--;
		
		for (nPage = 0; nPage < nMaxPage; nPage++)
		{
			midPageItem = new AlbumPageItem();
			
			if (globalStat.getDesignTemplateHaveP_Epilog()) 
			{		
				if (nPage == 0)
				{
					midPageItem.setPageType(6);
				}
				else if (nPage == 1)
				{
					// Cover, prologue and epilogue pages need at least one image slot here; get(0)
					// on an empty list throws IndexOutOfBoundsException.
					midPageItem.setTemplateInfo(globalStat.getBunhalTemplateInfo("cover"));
					midPageItem.setPageImageInfo(getImageArray(1, 1000));
					midPageItem.setPageType(1);
					((AlbumImageItem) midPageItem.getPageImageList().get(0)).haveEdge = false;
				}
				else if (nPage == 2)
				{
					midPageItem.setTemplateInfo(globalStat.getBunhalTemplateInfo("prol"));
					midPageItem.setPageImageInfo(getImageArray(2, 1100));
					midPageItem.setPageType(8);
				}
				else if (nPage == 3){
					midPageItem.setTemplateInfo(globalStat.getBunhalTemplateInfo("prol"));
					midPageItem.setPageImageInfo(getImageArray(2, 1100));
					midPageItem.setPageType(2);
					((AlbumImageItem) midPageItem.getPageImageList().get(0)).haveEdge = false;
				}
				else if (nPage == nMaxPage - 3 - 1)
				{
					midPageItem.setTemplateInfo(globalStat.getBunhalTemplateInfo("epil"));
					midPageItem.setPageImageInfo(getImageArray(4, 1200));
					midPageItem.setPageType(4);
					((AlbumImageItem) midPageItem.getPageImageList().get(0)).haveEdge = false;
				}
				else if (nPage == nMaxPage - 2 - 1)
				{
					midPageItem.setTemplateInfo(globalStat.getBunhalTemplateInfo("epil"));
					midPageItem.setPageImageInfo(getImageArray(4, 1200));
					midPageItem.setPageType(9);
				}
				else if (nPage == nMaxPage - 1 - 1)
				{
					midPageItem.setTemplateInfo(globalStat.getBunhalTemplateInfo("cover"));
					midPageItem.getPageImageList().clear();
					midPageItem.setPageType(5);
				}
				else if (nPage == nMaxPage + 0 - 1)
				{
					midPageItem.setPageType(7);
				}
				else 
				{
					// The content index starts at 0 after the four front pages, and templates
					// repeat every nSize pages. E.g. with nSize 6, nPage 10 uses template 0.
					midPageItem.setTemplateInfo(globalStat.getBunhalTemplatePageInfo((nPage - 4) % nSize));
					midPageItem.setPageImageInfo(getImageArray(3, nPage - 4));
					midPageItem.setPageType(3);
				}
			}
			else
			{
				if (nPage == 0)
				{
					midPageItem.setPageType(6);
				}
				else if (nPage == 1)
				{
					midPageItem.setTemplateInfo(globalStat.getBunhalTemplateInfo("cover"));
					midPageItem.setPageImageInfo(getImageArray(1, 1000));
					midPageItem.setPageType(1);
				}
				else if (nPage == nMaxPage - 1 - 1)
				{
					midPageItem.setTemplateInfo(globalStat.getBunhalTemplateInfo("cover"));
					midPageItem.getPageImageList().clear();
					midPageItem.setPageType(5);
				}
				else if (nPage == nMaxPage + 0 - 1)
				{
					midPageItem.setPageType(7);
				}
				else 
				{
					midPageItem.setTemplateInfo(globalStat.getBunhalTemplatePageInfo((nPage - 2) % nSize));
					midPageItem.setPageImageInfo(getImageArray(3, nPage - 2));
					midPageItem.setPageType(3);
				}
			}
					
			arrayBook.add(midPageItem);
		}

	}
	/**
	 * Returns the centre of an nWidth x nHeight image for any extension, e.g. 4000x3000 gives
	 * (2000, 1500). A path without '.' gets an empty extension.
	 */
	private Point getTrimRectCenterPoint(String strPath, int nWidth, int nHeight)
	{
		int	nIndex;
		
		nIndex = strPath.lastIndexOf('.');
		String strExt = "";
		if (nIndex > -1)
			strExt = strPath.substring(nIndex + 1);
		
		if (strExt.equalsIgnoreCase("jpg") || strExt.equalsIgnoreCase("jpeg"))
		{
			return new Point(nWidth / 2, nHeight / 2);
		}
		else
		{
			return new Point(nWidth / 2, nHeight / 2);
		}
	}
	
	/**
	 * Crops every page holding at least one unframed photo with a path; photos without a path get
	 * an empty local path. setRectToImage handles the whole page, so framed photos on such a page
	 * are cropped too.
	 */
	private void setRectToAllImage()
	{
		for (int i = 0; i < arrayBook.size(); i++)
		{
			AlbumPageItem	item = arrayBook.get(i);
			
			for (int j = 0; j < item.getPageImageList().size(); j++)
			{
				AlbumImageItem	imageItem = (AlbumImageItem) item.getPageImageList().get(j);
				
				if (imageItem.haveImage())
				{
					if (imageItem.getPath() == null)
					{
						imageItem.setLocalPath("");
					}
					else
					{
						// 액자 사용시 조절 필요 없음 
						if(!imageItem.haveEdge) setRectToImage(i);
					}
					
				}
			}
		}
	}
	
	/**
	 * Computes a centred crop with each slot's aspect ratio for every photo on page nPage and
	 * stores it with setTrimInfo. It then writes the cropped image to a new JPEG in the cache
	 * directory and points m_strLocalPath at it.
	 */
	private void setRectToImage(int nPage)
	{
		AlbumPageItem	item = arrayBook.get(nPage);
		
		for (int i = 0; i < item.getPageImageList().size(); i++)
		{
			AlbumImageItem	imageItem = (AlbumImageItem) item.getPageImageList().get(i);
			
			if (imageItem.haveImage())
			{
				if (imageItem.getPath() == null)
				{
					imageItem.setLocalPath("");
				}
				else
				{
					String strFullPath = imageItem.getFullPath();
					
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Only the header is read, for width and height; no pixels are decoded.
					options.inJustDecodeBounds = true;
					
					BitmapFactory.decodeFile(strFullPath, options);
					
					int nOrgImageWidth = options.outWidth;
					int nOrgImageHeight = options.outHeight;
					
					if (!imageItem.isTrimming())
					{	
						// Without a user trim, the EXIF orientation becomes the rotation. At 90 or
						// 270 the width and height are swapped so the crop is computed in
						// displayed orientation.
						imageItem.setRotation(Utils.GetExifOrientation(strFullPath));
						
						if (imageItem.getRotation() == 90 || imageItem.getRotation() == 270)
						{
							int nTmp = nOrgImageWidth;
							nOrgImageWidth = nOrgImageHeight;
							nOrgImageHeight = nTmp;
						}
					}
					
					Point		pt = getTrimRectCenterPoint(strFullPath, nOrgImageWidth, nOrgImageHeight);
					int			x, y, w, h, nCenterX, nCenterY;
					
					nCenterX = pt.x;
					nCenterY = pt.y;
					
					float frameWidth = (float)imageItem.getWidth();
					float frameHeight = (float)imageItem.getHeight();
					float frameRatio = frameHeight / frameWidth;
					
					float imageRatio = (float)nOrgImageHeight / (float)nOrgImageWidth;
							
					// crop the largest area with the frame's ratio, clamping the center inside the image
					if (frameRatio > imageRatio)
					{
						w = (int)((float)frameWidth / (float)frameHeight * (float)nOrgImageHeight);
						x = nCenterX;
						
						// The centre is kept at least w/2 from each edge so the crop stays inside
						// the image; then x becomes the left edge.
						if (x < w / 2) 														
							x = w / 2;
						else if (x > nOrgImageWidth - w / 2)
							x = nOrgImageWidth - w / 2;
						
						x = x - w / 2;
						
						h = nOrgImageHeight;
						y = 0;
					}
					else
					{
						// E.g. a 300x200 frame on a 4000x3000 image: frameRatio 0.667 is below
						// imageRatio 0.75. So the full width 4000 is kept, h = 2666 and y = 1500 -
						// 1333 = 167.
						x = 0;
						
						h = (int)((float)frameHeight / (float)frameWidth * (float)nOrgImageWidth);
						
						y = nCenterY;
						
						if (y < h / 2) 														
							y = h / 2;
						else if (y > nOrgImageHeight - h / 2)
							y = nOrgImageHeight - h / 2;
											
						y = y - h / 2;
						
						w = nOrgImageWidth;
					}
					
					// Trim info is stored before the file write, so it is kept even if the write
					// below fails.
					imageItem.setTrimInfo(x, y, w, h);
					
					try 
					{
						// Each call writes a new file named after the current time in
						// milliseconds.
						String strTmp = String.format("%s/%s.jpg", 
								GlobalConst.ALBUM_BUNHAL_CACHE_DIR, 
								"temp" + System.currentTimeMillis());
						Bitmap	imageBitmap = CommonUtils.getBitmap(Uri.parse("file://" + imageItem.m_strFullPath), this);
						
						if (imageItem.m_strFullPath.contains("file://"))
	                		imageItem.m_strFullPath = imageItem.m_strFullPath.substring(7);
						
						int orientation;
						try 
						{
							ExifInterface exif = new ExifInterface(imageItem.m_strFullPath);
							orientation = exif.getAttributeInt(
									ExifInterface.TAG_ORIENTATION, 
									ExifInterface.ORIENTATION_UNDEFINED);
						} 							
						catch (IOException e) 
						{
							e.printStackTrace();
							orientation = ExifInterface.ORIENTATION_UNDEFINED;
						}
						
						// Every case rotates by the stored rotation; the mod 360 applies only to
						// the three rotated orientations.
						if(orientation==ExifInterface.ORIENTATION_ROTATE_90)
							imageBitmap = imgRotate(imageBitmap, imageItem.getRotation()%360);
						else if(orientation==ExifInterface.ORIENTATION_ROTATE_180)
							imageBitmap = imgRotate(imageBitmap, imageItem.getRotation()%360);
						else if(orientation==ExifInterface.ORIENTATION_ROTATE_270)
							imageBitmap = imgRotate(imageBitmap, imageItem.getRotation()%360);
						else
							imageBitmap = imgRotate(imageBitmap, imageItem.getRotation());
						
						// The crop rect was computed on rotated dimensions, so it is applied after
						// rotating. A rect outside the bitmap throws into the catch, leaving
						// m_strLocalPath unchanged.
						Bitmap newImage = Bitmap.createBitmap(
								imageBitmap, 
								x, 
								y, 
								w, 
								h);
						newImage.compress(
								Bitmap.CompressFormat.JPEG, 
								100, 
								new FileOutputStream(new File(strTmp)));
						newImage.recycle();
							
						imageItem.m_strLocalPath = strTmp;
						} 							
					catch (Exception e) 
					{
						e.printStackTrace();
					}
					
				}
			}
		}
	}
}
