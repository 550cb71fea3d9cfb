/*
 * Shows the files in the shared PrintContents.lstPrintFiles list as thumbnails, decoding each file
 * off the UI thread with one ShowImageProcess task per bound row. getView reuses rows through a
 * ViewHolder, builds a task for the row's ImageView and passes it to AddNewImageProcess.
 * mListImageProcess is the registry of tasks in flight that both methods share, and onPostExecute
 * takes finished tasks out of it. A recycled row therefore never receives a bitmap from an older
 * file.
 */
package com.cyrinix.lguplusprint.edit.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.contents.PrintContents;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;

public class PackImageAdapter extends BaseAdapter 
{
    int selPos = -1;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    int layoutResource=0;
	private Context c;
	DisplayImageOptions options;
		
	/**
	 * Tasks still in flight, each tied to one ImageView. Only getView and onPostExecute touch it,
	 * and both run on the UI thread, so it needs no locking.
	 */
	ArrayList<ShowImageProcess> mListImageProcess = new ArrayList<ShowImageProcess>();
	public PackImageAdapter(Context c, int layoutResource) {
		this.c = c;
		selPos = -1;		
		this.layoutResource = layoutResource;

    	options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc (true)
		.resetViewBeforeLoading(true)		    	
		.build();
	}

    public void setSelectPos(int selPos) {
        this.selPos = selPos;
    }
	

	//---returns the number of images---
	public int getCount() {
		// The count follows the static list directly, so adding or removing print files changes
		// what the list shows on its next layout.
		return PrintContents.lstPrintFiles.size();
	}

	public Object getItem(int position) {
		// Returns the position itself, not the PrintFile at that position.
		return position;
	}

	// Cancels any pending load for the same ImageView before starting the new one
	private void AddNewImageProcess(ShowImageProcess newProcess)
	{
		for(Iterator<ShowImageProcess> it = mListImageProcess.iterator(); it.hasNext(); )
		{							
			ShowImageProcess item = it.next();
			if(item.curImageView.equals(newProcess.curImageView))
			{
				// Setting the flag as well as cancelling means a task that has already decoded its
				// bitmap still won't draw it; cancel(true) may also interrupt the decoding thread.
				item.isFinished = true;
				item.cancel(true);
				// Removing through the iterator avoids a ConcurrentModificationException while the
				// loop walks the list.
				it.remove();
			}
		}
		newProcess.execute();
		mListImageProcess.add(newProcess);		
	}
	
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
		if (convertView == null) 
		{
			holder = new ViewHolder();

			convertView = View.inflate(c, layoutResource, null);

			holder.img_thumb = (ImageView) convertView.findViewById(R.id.image);

			convertView.setTag(holder);
		} 
		else 
		{
			holder = (ViewHolder)convertView.getTag();
		}
		PrintContents.PrintFile printFile = PrintContents.lstPrintFiles.get(position); 
		try {
			// A new task starts on every bind, even when the same position is bound again, so each
			// bind decodes the file afresh.
			ShowImageProcess taskProcess = new ShowImageProcess();
			taskProcess.curImageView = holder.img_thumb;
			taskProcess.printFile = printFile;
			AddNewImageProcess(taskProcess);						
		} catch (Exception ex) {
			ex.printStackTrace();
		}		
		return convertView;
	}
	
	class ViewHolder {
		ImageView img_thumb;
	}	
	
	@Override
	public long getItemId(int position) 
	{
		return position;
	}	
	
    private class ShowImageProcess extends AsyncTask<Void, Void, Void>
    {
    	public ImageView curImageView;
    	public PrintContents.PrintFile printFile;    	
    	/**
    	 * Set only by AddNewImageProcess when a newer task takes over the same view.
    	 */
    	public Boolean isFinished = false;
    	
    	Bitmap bitmap;
        @Override
        protected Void doInBackground(Void... params)
        {	        	 
        	try 
        	{
        		// If decoding throws, bitmap stays null and onPostExecute then clears the view's
        		// image.
        		bitmap = Utils.getSafeDecodeBitmap(printFile.m_strCompletePath, 256);
			} catch (Exception e) {				
				e.printStackTrace();
			}
        	return null;
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override protected void onPostExecute(Void result) 
        {
            super.onPostExecute(result);
            if(isCancelled())
        	{
            	return;
        	}
            
            try 
            {
            	if(isFinished == false)
            	{
            		curImageView.setImageBitmap(bitmap);  
            	}            	
            	// Tasks cancelled for a reused view already left the list in AddNewImageProcess;
            	// the rest leave it here.
            	mListImageProcess.remove(this);
			} catch (Exception e) {				
			}            
        }
    }
}
