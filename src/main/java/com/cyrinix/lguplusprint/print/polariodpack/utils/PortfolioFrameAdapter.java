/*
 * Shows a list of PackInfo thumbnails: each row is inflated once, its ImageView is cached in a
 * ViewHolder stored as the view's tag, and the image is fetched asynchronously by the shared
 * Universal Image Loader using the options built in the constructor.
 */
package com.cyrinix.lguplusprint.print.polariodpack.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class PortfolioFrameAdapter extends BaseAdapter
{
    /**
     * Kept by reference, so getCount and getItem always read the caller's current list.
     */
    List<GlobalStat.PackInfo> mListData;
    
    private Context context;
    
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;      
    
    int paddingLeft = 0;
    int paddingRight = 0;
    
    public PortfolioFrameAdapter(Context context, List<GlobalStat.PackInfo> mListData)
    {
       this.context = context;
       this.mListData = mListData;

        // Converts 12 dp to pixels for the current screen density; at density 2.0 that is 24,
        // truncated by the int cast.
        paddingLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        paddingRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, this.context.getResources().getDisplayMetrics());
        
        // Caching in memory and on disc lets a row that scrolls back into view get its thumbnail
        // again without another download.
        options = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .build();
        
        
    }  
    
    @Override
    public int getCount()
    {
        return mListData.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        return mListData.get(position);
    }   
    
    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids follow list order and shift when items are
        // inserted or removed.
        return position;
    } 

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder=null;
        // A null convertView means no row is available for reuse, so a new one is inflated and its
        // holder attached; a reused row brings its holder back through the tag.
        if(convertView == null)
        {
            holder=new ViewHolder();
           
            convertView = View.inflate(context, R.layout.line_portfolioframe, null);
            
            holder.img_thumb = (ImageView)convertView.findViewById(R.id.img_thumb);
            
            convertView.setTag(holder);
        }
        else
        {
            holder=(ViewHolder)convertView.getTag();
        }
        

        GlobalStat.PackInfo info = mListData.get(position);
        // Clearing first stops a recycled row from showing the previous item's thumbnail while the
        // new one loads.
        holder.img_thumb.setImageBitmap(null);
        imageLoader.displayImage(info.getLstimg(), holder.img_thumb, options,new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) 
            {
            		
    		}
            
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) 
            {
            		
    		}
            
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) 
            {
            	// Only completion does anything: the bitmap is set and faded in over 500 ms, so a
            	// failed or cancelled load leaves the row blank.
            	if(loadedImage != null) 
            	{
                    ImageView imageView = (ImageView) view;                    
                    imageView.setImageBitmap(loadedImage);
                    FadeInBitmapDisplayer.animate(imageView, 500);
                }		
    		}
            
            @Override
            public void onLoadingCancelled(String imageUri, View view) 
            {
            		
    		}
        });
        
        return convertView;
    }
    
    class ViewHolder
    {
        ImageView img_thumb;
    }  
}
