/*
 * Keeps app-wide photo lists in a singleton created lazily on first call. It holds an in-memory
 * list of ImageUriInfo entries, plus selected Uris mirrored to a private preferences file as a
 * count and one string per position. Reading the selected list reloads it from preferences
 * whenever it is empty, so selections outlive the process, and each mutating method here writes
 * the preferences back. At most JIGSAW_MAX_NUM_OF_PHOTO_SELECTED Uris are accepted, and a Uri
 * joins only if its image decodes.
 */
package cn.garrilix.motu.jigsaw;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import cn.garrilix.lib.ImageFile;
import cn.garrilix.lib.exception.OtherException;

import com.cyrinix.lguplusprint.R;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class JigsawPhotoManager {
	public static final int JIGSAW_MAX_NUM_OF_PHOTO_SELECTED = 9;
	private static final String SETTING = "setting";
	private static final String SETTING_SELECT_NUMEBR = "select_number";
	private static final String SETTING_SELECT_LIST = "select_list_";
	private static JigsawPhotoManager mSingleton = null;
	private String dirTitle;
	
	private List<ImageUriInfo> photoList = new ArrayList<ImageUriInfo>();
	private List<Uri> photoSelectedList;

	public Uri mRefreshAlbumUri;
    private boolean isRefreshAlbum;
	
	public static JigsawPhotoManager getSingleton() {
		if (mSingleton == null) {
			mSingleton = new JigsawPhotoManager();
		}
		return mSingleton;
	};

	private JigsawPhotoManager() {
		setPhotoSelectedList(new ArrayList<Uri>());
        isRefreshAlbum = false;
	}
	
	public int getCount() {
		return photoList.size();
	}
	
	public void clear(Context context) {
		removeAll();
		removeAllSelected(context);
	}
	
	public boolean contains(ImageUriInfo uri) {
		// Matches by object identity, so a new instance with the same path is not found.
		if(photoList.contains(uri)) {
			return true;
		} else {
			return false;
		}
	}
	
	public void add(ImageUriInfo uri) {
		photoList.add(uri);
	}
	
	public boolean remove(ImageUriInfo uri) {
		return photoList.remove(uri);
	}
	
	public void removeAll() {
		photoList.clear();
	}
	
	public ImageUriInfo getPosition(int pos) {
		return photoList.get(pos);
	}

	/*
	 * ------------------------------------------------------------------------------------------------
	 * Selected
	 */
	public int getCountSelected(Context context) {
		return getPhotoSelectedList(context).size();
	}
	
	public Uri getPositionSelected(Context context, int pos) {
		// An index out of range gives null rather than an exception, so callers must check for
		// null.
		try {
			return getPhotoSelectedList(context).get(pos);
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
			return null;
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
			return null;
		}
	}

	public boolean addSelected(Context context, Uri uri) {
		
		if(getCountSelected(context)>=JIGSAW_MAX_NUM_OF_PHOTO_SELECTED) {
			return false;
		} else {
			try {
				int reqWidthHeight = (int)context.getResources().getDimension(R.dimen.jigsawSelectedImageWidth);
				// Decoding at the thumbnail size checks that the Uri is readable, and the bitmap
				// is then discarded; a null bitmap or any caught failure returns false with
				// nothing stored.
				Bitmap bitmap = ImageFile.openImage(context, uri, reqWidthHeight, reqWidthHeight);
				if(bitmap == null) {
					return false;
				}
				getPhotoSelectedList(context).add(uri);
				SharedPreferences.Editor editor = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE).edit();
				// The key index is the new last position: with three saved, this writes
				// select_list_3, and the count then becomes 4.
				editor.putString(SETTING_SELECT_LIST + (getPhotoSelectedListSize(context) - 1), uri.toString());
				editor.commit();
				saveSelectNunber(context);
				return true;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				return false;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;
			} catch (OtherException e) {
				e.printStackTrace();
				return false;
			}
			
		}
	}
	
	public void replaceSelected(Context context, int index, Uri uri) {
		// The count is unchanged, so only this one key is rewritten; an out-of-range index throws
		// from List.set.
		getPhotoSelectedList(context).set(index, uri);
		SharedPreferences.Editor editor = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE).edit();
		editor.putString(SETTING_SELECT_LIST + index, uri.toString());
		editor.commit();
	}
	
	public void removeSelected(Context context, Uri uri) {
		List<Uri> list = getPhotoSelectedList(context);
		list.remove(uri);
		SharedPreferences.Editor editor = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE).edit();
		// Remaining entries are rewritten from 0, so keys shift down; removing the middle of three
		// rewrites keys 0 and 1, and the stale key 2 goes unread once the count drops to 2.
		for (int i = 0; i < list.size(); i++) {
			editor.putString(SETTING_SELECT_LIST + i, list.get(i).toString());
		}
		editor.commit();
		saveSelectNunber(context);
	}

	public void removeAllSelected(Context context) {
		// Only the count is reset to 0; the old per-position keys stay, but reloading stops at a
		// zero count.
		getPhotoSelectedList(context).clear();
		saveSelectNunber(context);
	}
	
	public static BitmapFactory.Options getBitmapOp(String imagePath){
	    double THUMBNAIL_MAXSIZE = 120;
	    BitmapFactory.Options opt = new BitmapFactory.Options();
	    
	    //only read the source data, not create the bitmap
	          opt.inJustDecodeBounds = true;
	          BitmapFactory.decodeFile(imagePath, opt);
	          
	          if (opt.outHeight > THUMBNAIL_MAXSIZE || opt.outWidth > THUMBNAIL_MAXSIZE) {
	              // Picks a power-of-two sample near max side/120: for 1000x800,
	              // log2(1000/120)≈3.06 rounds to 3, so inSampleSize 8 decodes about 125x100.
	              opt.inSampleSize = (int)Math.pow(2.0d,(int)Math.round(Math.log(THUMBNAIL_MAXSIZE / (double) Math.max(opt.outHeight, opt.outWidth)) / Math.log(0.5d)));
	          }
	          
	          opt.inJustDecodeBounds = false;
	          
	          // Images within 120 pixels leave inSampleSize at its default of 0; setting it to 1
	          // decodes at full size.
	          if(opt.inSampleSize==0){ opt.inSampleSize=1;}
	    return opt;
	    }


	private void setPhotoSelectedList(List<Uri> photoSelectedList) {
		this.photoSelectedList = photoSelectedList;
	}

	public List<Uri> getPhotoSelectedList(Context context) {
		// An empty list is taken as not yet loaded and rebuilt from preferences, so an empty
		// selection costs a preferences read on each call.
		if (photoSelectedList.size() == 0) {
			generateListBySetting(context);
		}
		return photoSelectedList;
	}

	public int getPhotoSelectedListSize(Context context) {
		return getPhotoSelectedList(context).size();
	}
	
	public Uri getPhotoSelectedByIndex(Context context, int index) {
		return getPhotoSelectedList(context).get(index);
	}

	public void setDirTitle(String title) {
		dirTitle = title;
	}
	
	public String getDirTitle() {
		return dirTitle;
	}

    public boolean isRefreshAlbum() {
        return isRefreshAlbum;
    }

    public void setRefreshAlbum(boolean isRefreshAlbum) {
        this.isRefreshAlbum = isRefreshAlbum;
    }
	
	private void saveSelectNunber(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE).edit();
		// Reads the field, not the getter, so saving the count never triggers a reload.
		editor.putInt(SETTING_SELECT_NUMEBR, photoSelectedList.size());
		editor.commit();
	}
	
	private void generateListBySetting(Context context) {
		String uriString;
		List<Uri> photoSelectedList = new ArrayList<Uri>();
		SharedPreferences spf = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
		int number = spf.getInt(SETTING_SELECT_NUMEBR, 0);
		if (number == 0) {
			return;
		}
		for (int i = 0; i < number; i++) {
			uriString = spf.getString(SETTING_SELECT_LIST + i, "");
			// Missing keys come back empty and are skipped, so the list can be shorter than the
			// saved count.
			if (!uriString.equals("")) {
				photoSelectedList.add(Uri.parse(uriString));
			}
		}
		setPhotoSelectedList(photoSelectedList);
	}

    public int getOneType(){
        int type = 0;
        try {
            // Gives the first entry's source type, or 0 for an empty list.
            if (photoList != null && photoList.size() > 0){
                type = photoList.get(0).type;
            }
        } catch(Exception ex){
            type = 0;
            ex.printStackTrace();
        }
        return type;
    }
}
