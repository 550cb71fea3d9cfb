/*
 * Keeps the app's shared in-memory catalog of photo directories, every discovered image file, and
 * the subset queued for printing, all as static collections that callers read and change directly.
 * Files are collected into lstAllFiles, marked through m_bSelected, then appended to
 * lstPrintFiles. Per-directory selected counts are recomputed from that queue. PrintFile carries
 * each image's edit, print and upload state, reads image bounds lazily from the file header, and
 * prefers a generated print image over the source when one exists on disk.
 */
package com.cyrinix.lguplusprint.contents;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.UtilsMe;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class PrintContents
{
	/**
	 * Looked up by linear scan on path or id. Ids are not checked for uniqueness, so the first
	 * match wins.
	 */
	public static Vector<PrintDir> printDirs = new Vector<PrintDir>();
	public static List<PrintFile> lstAllFiles = new ArrayList<PrintFile>();
	/**
	 * Holds the same PrintFile objects as lstAllFiles rather than copies, so a change made through
	 * either list shows in both.
	 */
	public static List<PrintFile> lstPrintFiles = new ArrayList<PrintFile>();

	/**
	 * Besides returning the id, each successful match increments that directory's m_nFileCnt, so
	 * calling this twice for one path counts two files. Matching is exact string equality, so
	 * "/a/b" and "/a/b/" differ. Returns -1 when nothing matches.
	 */
	public static int getPrintDirId( final String path )
	{
        int count = printDirs.size();
        for( int i = 0; i < count; i++ )
        {
            PrintDir dir = printDirs.elementAt( i );
            if( dir.m_strFullPath.equals( path ) )
            {
            	dir.m_nFileCnt++;
                return dir.m_nId;
            }
        }
        return -1;
	}

	public static int nWorkDirId = -1;

	public static PrintDir getPrintDirById( final int id )
	{
        int count = printDirs.size();
        for( int i = 0; i < count; i++ )
        {
            PrintDir dir = printDirs.elementAt( i );
            if( dir.m_nId == id )
            {
                return dir;
            }
        }
        return null;
	}

	/**
	 * Because m_lThumbnailId defaults to 0, searching for 0 can return the first file whose id was
	 * never assigned.
	 */
	public static PrintFile getPrintFileByThumbId( final long nThumbId )
	{
        int count = lstAllFiles.size();
        for( int i = 0; i < count; i++ )
        {
            PrintFile file = lstAllFiles.get( i );
            if( file.m_lThumbnailId == nThumbId )
            {
                return file;
            }
        }
        return null;
	}
	
	/**
	 * Zeroes every directory first, then adds one per queued file. A file queued twice is counted
	 * twice, and files whose m_nDirId matches no directory are skipped. Each file triggers a full
	 * directory scan.
	 */
	public static void calSelectedFilesByAllDirs()
	{
        int dirCount = printDirs.size();
		for( int i = 0; i < dirCount; i++ )
        {
			PrintDir dir = printDirs.elementAt( i );
			dir.m_nSelFileCnt = 0;
        }
		int count = lstPrintFiles.size();
        for( int i = 0; i < count; i++ )
        {
        	PrintFile file = lstPrintFiles.get( i );
        	PrintDir dir = getPrintDirById( file.m_nDirId );
        	if( dir != null )
        	{
        		dir.m_nSelFileCnt++;
        	}
        }
	}
	
	/**
	 * Counts from lstAllFiles on each call, independent of the m_nFileCnt tally kept by
	 * getPrintDirId.
	 */
	public static int getFileCntInDir( final int dirId )
	{
		int fileCnt = 0;
        int count = lstAllFiles.size();
        for( int i = 0; i < count; i++ )
        {
        	PrintFile file = lstAllFiles.get( i );
        	if( file.m_nDirId == dirId )
        	{
        		fileCnt++;
        	}
        }
        return fileCnt;
	}
	
	public static void setSelectedOffAll()
	{
        int count = lstAllFiles.size();
        for( int i = 0; i < count; i++ )
        {
        	PrintFile file = lstAllFiles.get( i );
        	file.m_bSelected = false;
        }
	}
	
	/**
	 * Returns the earliest selected file in list order, or null if none is selected.
	 */
	public static PrintFile getSelectedFirstLocalFile()
	{
        int count = lstAllFiles.size();
        for( int i = 0; i < count; i++ )
        {
        	PrintFile file = lstAllFiles.get( i );
        	if( file.m_bSelected )
        	{
        		return file;
        	}
        }
        return null;
	}
	
	/**
	 * Appends without clearing m_bSelected or checking for files already queued, so repeated calls
	 * add the same objects again. Returns only the number appended by this call.
	 */
	public static int addSelectedLocalFileIntoPrintFileList()
	{
		int count = 0;
        int fcount = lstAllFiles.size();
        for( int i = 0; i < fcount; i++ )
        {
        	PrintFile file = lstAllFiles.get( i );
        	if( file.m_bSelected )
        	{
        		lstPrintFiles.add( file );
        		count++;
        	}
        }
        return count;
	}

	// For frame prints, re-read the size of the generated print image file
	public static void refreshRealUploadFileSizeForFramePrint()
	{
        // Only files still to be printed that have a generated print image are refreshed. If that
        // image is missing, File.length gives 0.
        int count = lstPrintFiles.size();
        for( int i = 0; i < count; i++ )
        {
        	PrintFile file = lstPrintFiles.get( i );
        	if( file.m_nPrintCount > 0 && file.m_bMakedPrintFile )
        	{
        		file.m_lSize = new File( UtilsMe.getRealPrintImagePath( file.m_lThumbnailId, file.m_strExtId ) ).length();
        		file.m_strFomartedSize = Utils.formatSize( file.m_lSize );
        	}
        }
	}

	/**
	 * Unlike the frame variant, the size comes from getRealPrintFilePath, which falls back to the
	 * source image when no generated file exists.
	 */
	public static void refreshRealUploadFileSize()
	{
        int count = lstPrintFiles.size();
        for( int i = 0; i < count; i++ )
        {
        	PrintFile file = lstPrintFiles.get( i );
        	if( file.m_nPrintCount > 0 )
        	{
        		file.m_lSize = new File( file.getRealPrintFilePath() ).length();
        		file.m_strFomartedSize = Utils.formatSize( file.m_lSize );
        	}
        }
	}

	public static class PrintDir
	{
		public String m_strName;
		public String m_strFullPath;
		public int m_nId = -1;
		public int m_nFileCnt = 0;
		public int m_nSelFileCnt = 0;
		public long m_lMainThumbnailId;
		public String m_strMainFullPath;
	}

	/**
	 * clone is shallow, so a copy shares its sticker list and bitmap with the original.
	 */
	public static class PrintFile implements Serializable, Cloneable
	{
		private static final long serialVersionUID = 350227680894841101L;

		public String folderid = "";

		public String m_strFullPath;
		public String m_strName;
		public String m_strFolderName;

		public float m_nCropLeft;
		public float m_nCropTop;
		public float m_nCropRight;
		public float m_nCropBottom;

		public int m_nRotation;
		public int m_nInitRotation;

		public boolean m_bSelected = false;
		public int m_nUploadStatus = 0; // 0 = normal, 1 = uploading, 2 =
										// finished, -1 = error, -2 = cancel
		public int m_nUpPercent;
		public long m_lUpSize;

		public int m_nUboxUploadStatus = 0; // ucloud ubox

		public int m_nUboxUpPercent;
		public long m_lUboxUpSize;

		/**
		 * Values used for both m_nUploadStatus and m_nUboxUploadStatus.
		 */
		public static final int UPLOAD_ERROR = -1;
		public static final int UPLOAD_CANCEL = -2;
		public static final int UPLOAD_READY = 0;
		public static final int UPLOAD_START = 1;
		public static final int UPLOAD_FINISH = 2;

		public int m_nPrintSizeIndex = 0; // 0: default image size ( same size in
										// original picture )
		public int m_nPrintCount = 1; // 0: not selected for uploading
		public int m_nLightIndex = 0;
		public int m_nRetouchIndex = 0;
		public int m_nPrintOption = 0; // same as gallery layout ( 0: top to bottom, 1: left to right, 2: top to bottom 3: left to right )

		public String m_strOrderNo = ""; // order no in popb ( when order was completed, write )
		public String m_strUploadUrl = ""; // real upload url of uploaded image file

		public int m_nOptIdx = 0;	// 0 : normal, 1 : frame 2 : retouch 3 : collage 4 : logo 
		public String m_strOption = ""; // option string, set from optIdx and printSizeIdx
		public String m_strOptionName = "";
		public boolean m_bMakedPrintFile = false; // if user made special file, set true
		// normal photo retouch effect index
		public int m_nEffectIdx = 0; // 0 : normal, 1: vivid, 2: warm, 3, 흑백 4, 세피아
		
		public boolean m_bChanged = false; // frame change setting
		public boolean m_bMustRotated = false; // has modified by user ( crop, rotate, and others occured )
		public long mDatabaseMainId;
		public long mDatabaseId;
		public long m_lSize;
		public String m_strFomartedSize;

		public long m_lThumbnailId = 0;
		public String m_strExtId = "";
		public int m_nDirId = -1;
		
		//파일이 카카오에서 다운받은것인지?
		boolean m_bisKakaoFile = false;
		
		public Bitmap m_bitmapCompleted = null;
		public String m_strFramePath = "";
		public String m_strCompletePath = "";
		
		public Boolean m_bCroped = false;
		public ArrayList<View> m_listStickers = null;
		public int m_nIndexFrame = -1;
		
		public int m_nWidth = 0;
		public int m_nHeight = 0;
		
		public int m_nSizeId = -1;
		
		/**
		 * Splits on "/": "/sdcard/DCIM/a.jpg" gives name "a.jpg" and folder "DCIM". A bare "a.jpg"
		 * yields one part and returns false, but m_strFullPath has already been set. A null path
		 * throws inside the try and also returns false.
		 */
		public boolean setImagePathInfo( String path )
		{
			try
			{
				m_strFullPath = path;

				String[] parts = path.split( "\\/" );
				if( parts.length < 2 )
				{
					return false;
				}
				m_strName = parts[parts.length - 1];
				m_strFolderName = parts[parts.length - 2];
			}
			catch( Exception e )
			{
				return false;
			}

			return true;
		}
		
		/**
		 * Sets m_nPrintOption to 2, overriding the field initializer of 0. The other assignments
		 * repeat the field defaults.
		 */
		public PrintFile()
		{
			m_bSelected = false;
			m_nUploadStatus = UPLOAD_READY;
			m_nUpPercent = 0;
			m_lUpSize = 0;
			m_nUboxUploadStatus = UPLOAD_READY;
			m_nUboxUpPercent = 0;
			m_lUboxUpSize = 0;
			m_nPrintSizeIndex = 0;
			m_nPrintCount = 1;
			m_nLightIndex = 0;
			m_nRetouchIndex = 0;
			m_nPrintOption = 2;
			m_strOrderNo = "";
			m_strUploadUrl = "";
			m_nOptIdx = 0;
			m_bMakedPrintFile = false;
			m_nEffectIdx = 0;
			m_bChanged = false;
			m_bMustRotated = false;
			m_lThumbnailId = 0L;
			m_strExtId = "";
			m_bisKakaoFile = false;
		}

		/**
		 * Takes over the other file's identity and path and clears the edited and generated flags.
		 * Crop, rotation, cached width and height, and print settings stay as they were.
		 */
		public void replaceFile( PrintFile file )
		{
			m_bSelected = file.m_bSelected;
			m_bMustRotated = false;
			m_bMakedPrintFile = false;
			m_lThumbnailId = file.m_lThumbnailId;
			m_strExtId = file.m_strExtId;
			m_strName = file.m_strName;
			m_strFolderName = file.m_strFolderName;
			m_strFullPath = file.m_strFullPath;
		}
		
		/**
		 * Example: 2500 of 10000 bytes gives 25. If m_lSize is 0, dividing by 0.0 yields infinity
		 * or NaN, which the int cast turns into Integer.MAX_VALUE or 0.
		 */
		public void setUploadSize( final long size )
		{
			m_lUpSize = size;
			m_nUpPercent = (int)( m_lUpSize / (double)m_lSize * 100 );
		}

		public void setUboxUploadSize( final long size )
		{
			m_lUboxUpSize = size;
			m_nUboxUpPercent = (int)( m_lUboxUpSize / (double)m_lSize * 100 );
		}
		
		/**
		 * Restores the print and upload fields to the constructor's values, but leaves the ubox
		 * upload state and the edit fields untouched.
		 */
		public void resetSelection()
		{
			m_bSelected = false;
			m_nUploadStatus = UPLOAD_READY;
			m_nUpPercent = 0;
			m_lUpSize = 0;
			m_nPrintSizeIndex = 0;
			m_nPrintCount = 1;
			m_nLightIndex = 0;
			m_nRetouchIndex = 0;
			m_nPrintOption = 2;
			if( m_bisKakaoFile )
			{
			}
		}

		/**
		 * inJustDecodeBounds reads only the header, so no pixel memory is allocated. On a decode
		 * failure outWidth and outHeight become -1. Unlike setImageSizeFromFile, this leaves
		 * m_nInitRotation unchanged, and getRWidth and getRHeight depend on that field.
		 */
		public void setInitRotationAndImageSize()
		{
			m_nRotation = Utils.GetExifOrientation( m_strFullPath ); // whole rotation
			try
			{
				BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
				bitmapOptions.inJustDecodeBounds = true;
				BitmapFactory.decodeFile( m_strFullPath, bitmapOptions );
				m_nWidth = bitmapOptions.outWidth;
				m_nHeight = bitmapOptions.outHeight;
			}
			catch( Exception e )
			{

			}
		}
		
		public void setImageSizeFromFile()
		{
			try
			{
				m_nRotation = Utils.GetExifOrientation( m_strFullPath ); // whole rotation
				m_nInitRotation = Utils.GetExifOrientation( m_strFullPath ); // whole rotation
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile( m_strFullPath, options );
				m_nWidth = options.outWidth;
				m_nHeight = options.outHeight;
			}
			catch( Exception e )
			{

			}
		}

		/**
		 * Counts below 1 return a fixed label instead of a number.
		 */
		public String getPrintCountString()
		{
			if( m_nPrintCount < 1 )
			{
				return "없음";
			}
			return String.format("%d", m_nPrintCount);
		}

		/**
		 * The sent-byte figure is capped at the total, so the display never shows more uploaded
		 * than the file size.
		 */
		public String getUploadByteString()
		{
			return m_strFomartedSize + " / " + Utils.formatSize( Math.min( m_lSize, m_lUpSize ) );
		}

		/**
		 * 0 means "not yet read". A failed decode stores -1, which is not retried. Width and
		 * height are both cached together, so a later getHeight call skips the file read.
		 */
		public int getWidth()
		{
			if( m_nWidth == 0 )
			{
				try
				{
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile( m_strFullPath, options );
					m_nWidth = options.outWidth;
					m_nHeight = options.outHeight;
				}
				catch( Exception e )
				{
				}
			}
			return m_nWidth;
		}

		public int getHeight()
		{
			if( m_nHeight == 0 )
			{
				try
				{
					BitmapFactory.Options mBitmapOptions = new BitmapFactory.Options();
					mBitmapOptions.inJustDecodeBounds = true;
					BitmapFactory.decodeFile( m_strFullPath, mBitmapOptions );
					m_nWidth = mBitmapOptions.outWidth;
					m_nHeight = mBitmapOptions.outHeight;
				}
				catch( Exception e )
				{
				}
			}
			return m_nHeight;
		}
		
		/**
		 * Swaps axes for EXIF rotations of 90 or 270. For example, a 4000x3000 image stored with
		 * 90 reports a width of 3000.
		 */
		public int getRWidth()
		{
			if( m_nInitRotation == 90 || m_nInitRotation == 270 )
			{
				return getHeight();
			}
			return getWidth();
		}

		public int getRHeight()
		{
			if( m_nInitRotation == 90 || m_nInitRotation == 270 )
			{
				return getWidth();
			}
			return getHeight();
		}
		
		@Override
		public PrintFile clone()
		{
			try
			{
				return (PrintFile)super.clone();
			}
			catch( CloneNotSupportedException e )
			{
				return null;
			}
		}
		
		/**
		 * Prefers the generated print image, named from the thumbnail and external ids, when it
		 * exists on disk. Otherwise it returns the original path.
		 */
		public String getRealPrintFilePath()
		{
			String path = UtilsMe.getRealPrintImagePath( m_lThumbnailId, m_strExtId );
			File file = new File( path );
			if( file.exists() )
			{
				return path;
			}
			return this.m_strFullPath;
		}

		/**
		 * orderSize is "WxH". Example "1500x1000" with a 1000x1600 image: the direct fit fails
		 * because 1000 < 1500, but the rotated check passes since 1000 >= 1000 and 1600 >= 1500.
		 * The check reads m_nWidth and m_nHeight directly, so unread bounds (0) or failed ones
		 * (-1) fail both tests.
		 */
		public boolean isPrintableSize( final String orderSize )
		{
			try
			{
				String[] size = orderSize.split( "x" );
				int ervalWidth = Integer.valueOf( size[0] );
				int ervalHeight = Integer.valueOf( size[1] );
				
				boolean bIsIn = true;
				if( m_nWidth >= ervalWidth && m_nHeight >= ervalHeight )
				{
					bIsIn = true;
				}
				else
				{
					bIsIn = false;
				}
	
				if( !bIsIn )
				{
					if( m_nWidth >= ervalHeight && m_nHeight >= ervalWidth )
					{
						bIsIn = true;
					}
					else
					{
						bIsIn = false;
					}
				}
	
				return bIsIn;
			}
			catch( Exception e )
			{
				return true;
			}
		}
	}

}
