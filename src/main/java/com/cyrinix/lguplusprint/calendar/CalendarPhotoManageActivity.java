/*
 * Lets the user reorder the photos of a calendar and swap single photos, and hands both the photo
 * list and the crop list back to the caller. onCreate puts every entry of the "photos" extra
 * except index 1 into a draggable grid and into two parallel lists, and loads each cell's
 * thumbnail with ImageDownloaderTask. The rearrange listener and the gallery result keep both
 * lists in step with the grid positions. The finish button puts the index 1 entry back at position
 * 1 and returns both arrays only when the count matches the original.
 */
package com.cyrinix.lguplusprint.calendar;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.ui.DraggableGridView;
import com.cyrinix.lguplusprint.ui.OnRearrangeListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CalendarPhotoManageActivity extends BaseActivity{	
	public static final int REQ_CODE_TAKE_GALLERY = 23; 
	
	DraggableGridView m_draggableGrid;
	ArrayList<String> m_arrLstArrangedPhotos = new ArrayList<String>();
	ArrayList<String> m_arrLstCropPhotos = new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_photo_manage);
		SMLog.e("DEBUG", "CalendarPhotoManageActivity");
		m_arrPhotos = getIntent().getStringArrayExtra("photos");
		m_arrCropPhotos = getIntent().getStringArrayExtra("crop_photos");		
		
		m_draggableGrid = (DraggableGridView) findViewById(R.id.dragableGrid);
	    // The crop_photos array is indexed with the same i, so it must be at least as long as
	    // photos. For example, [p0,p1,p2,p3] gives a grid and lists of [p0,p2,p3].
	    for (int i=0; i<m_arrPhotos.length; i++) {
	    	if(i == 1)
	    		continue;
	    	ImageView item = new ImageView(this);	    	
	    	item.setBackgroundColor(Color.GRAY);	    	
	        m_draggableGrid.addView(item);
	        new ImageDownloaderTask(item).execute(m_arrPhotos[i]);	        
	        m_arrLstArrangedPhotos.add(m_arrPhotos[i]);
	        m_arrLstCropPhotos.add(m_arrCropPhotos[i]);
	    }
	    
	    setListeners();      
	    
	    // The delay lets the view be laid out before selecting it; selection lets a marquee-style
	    // TextView start scrolling.
	    findViewById(R.id.txtBottomNotice).postDelayed(new Runnable() {				
			@Override
			public void run() {
				findViewById(R.id.txtBottomNotice).setSelected(true);				
			}
		}, 100);
	    setGoogleAnalytics("포토달력 사진관리");
	    
	}
	
    /**
     * Set in onCreate; the original arrays are kept so the entry at index 1 can be put back and
     * the final count checked.
     */
    String[] m_arrPhotos = null;
    String[] m_arrCropPhotos = null;
	/**
	 * Grid position of the last clicked cell; -1 until a click, and onActivityResult needs a real
	 * position here.
	 */
	int m_nSelIdx = -1;
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK && requestCode == REQ_CODE_TAKE_GALLERY && data != null) {			
			String strImagePath = data.getStringExtra("select_one_image_path");
			// Replaces the cell in place: the view and both list entries at m_nSelIdx are removed,
			// then the new path is inserted at the same position. The crop list also gets the new
			// uncropped path.
			m_draggableGrid.removeViewAt(m_nSelIdx);
    		m_arrLstArrangedPhotos.remove(m_nSelIdx);
    		m_arrLstCropPhotos.remove(m_nSelIdx);
			ImageView item = new ImageView(this);	    	
	    	item.setBackgroundColor(Color.GRAY);
	    	
    		m_draggableGrid.addView(item, m_nSelIdx);
    		new ImageDownloaderTask(item).execute(strImagePath);
    		
    		m_arrLstArrangedPhotos.add(m_nSelIdx, strImagePath);
    		m_arrLstCropPhotos.add(m_nSelIdx, strImagePath);
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }
	private void setListeners() {
		((TextView)findViewById(R.id.txtTopTitle)).setText("사진&순서 변경");
		
		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {
			   @Override
			   public void onClick(View v) {
				   setResult(RESULT_CANCELED);
				   finish();
			   }
		 });
		
		TextView tvTopRight = (TextView)findViewById(R.id.btnTopRight);
        tvTopRight.setVisibility(View.VISIBLE);
        tvTopRight.setText(R.string.btn_setting_finish);
        tvTopRight.setOnClickListener(new View.OnClickListener() {
        	@Override
 		   	public void onClick(View v) {
        		// Puts the entry left out of the grid back at index 1. For example, a grid of
        		// [p2,p0,p3] becomes [p2,p1,p0,p3].
        		m_arrLstArrangedPhotos.add(1, m_arrPhotos[1]);
        		m_arrLstCropPhotos.add(1, m_arrCropPhotos[1]);
        		
        		// The count must equal the original array length; otherwise nothing is returned
        		// and a toast is shown.
        		if(m_arrPhotos.length == m_arrLstArrangedPhotos.size()) {    			
        			Intent i = new Intent();
        			Bundle b = new Bundle();
        			
        			String[] arr = new String[m_arrLstArrangedPhotos.size()];
        			String[] arrPhotos = m_arrLstArrangedPhotos.toArray(arr);
        			
        			String[] arr2 = new String[m_arrLstCropPhotos.size()];
        			String[] arrCropPhotos = m_arrLstCropPhotos.toArray(arr2);
        			
        			b.putStringArray("photos", arrPhotos);
    				b.putStringArray("cropphotos", arrCropPhotos);
    			
    				i.putExtras(b);
    				
        			setResult(RESULT_OK, i);
        			finish();
        		} else {
        			Toast.makeText(CalendarPhotoManageActivity.this, "사진장수가 잘못되었습니다.", Toast.LENGTH_SHORT).show();        			
        		}        		
   		   	}
       });
        
        m_draggableGrid.setOnRearrangeListener(new OnRearrangeListener() {
            @Override
            public void onRearrange(int oldIndex, int newIndex) {
            	// Remove then insert keeps both lists aligned with the grid. For example, moving 0
            	// to 2 turns [A,B,C] into [B,C] and then into [B,C,A].
            	String strItem = m_arrLstArrangedPhotos.remove(oldIndex);
            	String strCropItem = m_arrLstCropPhotos.remove(oldIndex);
            	if (oldIndex < newIndex) {
            		m_arrLstArrangedPhotos.add(newIndex, strItem);
            		m_arrLstCropPhotos.add(newIndex, strCropItem);
            	} else {
            		m_arrLstArrangedPhotos.add(newIndex, strItem);
            		m_arrLstCropPhotos.add(newIndex, strCropItem);
            	}
            }
        });
        
        m_draggableGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    			// Stored so a later gallery result knows which cell to replace.
    			m_nSelIdx = position;
    			AlertDialog.Builder builder = new AlertDialog.Builder(CalendarPhotoManageActivity.this, AlertDialog.THEME_HOLO_LIGHT);
        		builder.setMessage("선택된 사진을 변경하시겠습니까?").setCancelable(false)
        		.setPositiveButton("네", new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int id) {
        			}
        		})
        		.setNegativeButton("아니요", new DialogInterface.OnClickListener() {
        			
        			@Override
        			public void onClick(DialogInterface dialog, int which) {
        				
        			}
        		});
                		
        		AlertDialog alert = builder.create();
        		alert.show(); 
    		}	
    	});
	}
	
	/**
	 * Looks up the MediaStore row whose DATA column equals the path and returns that image's micro
	 * thumbnail, rotated by its EXIF orientation. A path with no row, or any exception, falls
	 * through to decoding the file directly.
	 */
	public Bitmap getThumbnail(ContentResolver cr, String path) {
	    // A null path returns null, and the task then shows the placeholder drawable.
	    if(path == null) return null;
	    try {
	        Cursor ca = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + " = ?", new String[] {path}, null);
	        Bitmap bitmap = null;
	        if (ca != null && ca.moveToFirst()) {
	            int id = ca.getInt(ca.getColumnIndex(MediaStore.Images.Media._ID));
	            ca.close();

	            bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MICRO_KIND, null );	            
	            bitmap = Utils.GetRotatedBitmap(bitmap, Utils.GetExifOrientation(path));
	            return bitmap;
	        }
	        else{
	            ca.close();
	        }
	    }
	    catch(Exception ex) {
	    }
	    
	    // not in the media store: decode the file directly
	    return Utils.getSafeDecodeBitmapAndCrop(path, 196, 100, 100);
	}
	
	/**
	 * Loads one thumbnail off the UI thread. The ImageView is held weakly so a pending task does
	 * not keep the view alive.
	 */
	class ImageDownloaderTask extends AsyncTask<String, Void, Bitmap> {
	    private final WeakReference<ImageView> imageViewReference;

	    public ImageDownloaderTask(ImageView imageView) {
	        imageViewReference = new WeakReference<ImageView>(imageView);
	    }

	    @Override
	    protected Bitmap doInBackground(String... params) {
	        return getThumbnail(getContentResolver(), params[0]);
	    }

	    @Override
	    protected void onPostExecute(Bitmap bitmap) {
	        // A cancelled task shows the placeholder instead of a bitmap that may be stale.
	        if (isCancelled()) {
	            bitmap = null;
	        }

	        if (imageViewReference != null) {
	            ImageView imageView = imageViewReference.get();	            
	            // If the view was already collected, the result is dropped.
	            if (imageView != null) {
	                if (bitmap != null) {
	                    imageView.setImageBitmap(bitmap);
	                } else {
	                	imageView.setImageDrawable(imageView.getContext().getResources().getDrawable(R.drawable.no_image_camera));
	                }
	            }
	        }
	    }
	}
}
