/*
 * Tracks the bitmaps of one page. The page model supplies the SVG elements to draw and their
 * parent elements, and loaded BitmapResources are kept in a map by draw element id. load refreshes
 * those lists through loadComplete, then builds a resource for each element not yet in the map. It
 * asks the element either as a BitmapResourceSource, with storage and sampling, or as a
 * BitmapConverter, with its parent and storage. remove and removeAllBitmap hand bitmaps to
 * BitmapPool.
 */
package bitmapcache;

import android.graphics.Bitmap;
import android.graphics.Path;

import app.config.SvgElement;
import app.model3.PageModel;
import app.belrarel.ResourceStorage;

import bitmapcache.BitmapPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ItemBitmapCache {
    /**
     * Elements of the page, replaced from the source on every loadComplete call.
     */
    private ArrayList items;
    /**
     * Maps a draw element id to its BitmapResource; an element counts as loaded when its id is a
     * key here.
     */
    private HashMap bitmaps;
    /**
     * Maps an element id to its parent SvgElement, which is passed to BitmapConverter elements.
     */
    private HashMap svgParents;

    private ResourceStorage storage;
    private int sampling;

    private PageModel source;


    public ItemBitmapCache(PageModel source, int sampling, ResourceStorage storage){
        items = new ArrayList();
        bitmaps = new HashMap();
        svgParents = new HashMap();
        this.source = source;
        this.sampling = sampling;
        this.storage = storage;
    }

    public void destroy(){
        if(items != null){
            items.clear();
        }

        removeAllBitmap();

        if(svgParents != null){
            svgParents.clear();
        }
    }

    public Bitmap getBitmap(String drawElementId){
        if(drawElementId != null && bitmaps.containsKey(drawElementId)){
            BitmapResource ret = (BitmapResource) bitmaps.get(drawElementId);
            if(ret != null){
                return ret.getBitmap();
            }
        }
        return null;
    }

    public Path getClipPath(String drawElementId) {
        if(drawElementId != null && bitmaps.containsKey(drawElementId)){
            BitmapResource ret = (BitmapResource) bitmaps.get(drawElementId);
            if(ret != null){
                return ret.getClipPath();
            }
        }
        return null;
    }

    /**
     * Returns true only when at least one new resource was stored; returns false when everything
     * is already loaded or the list is missing.
     */
    public boolean load(){
        if (loadComplete()) {
            return false;
        }

        if(items == null){
            return false;
        }

        if(items.size() < 1){
            return true;
        }

        // Iterates over an array copy, so replacing the list during the loop does not affect it.
        Object[] objArray = items.toArray();

        boolean ret = false;

        for(Object obj:objArray){
            if(obj == null || !(obj instanceof SvgElement)){
                continue;
            }
            SvgElement element = (SvgElement) obj;
            String elementId = element.getElementId();

            if(elementId != null && bitmaps.containsKey(elementId)){
                continue;
            }

            SvgElement parent = (SvgElement) svgParents.get(element.getElementId());

            BitmapResource resource = null;
            // An element that implements both interfaces is built as a BitmapResourceSource.
            if(obj instanceof BitmapResourceSource){
                resource = ((BitmapResourceSource) obj).toBitmapResource(storage, sampling);
            }
            else if(obj  instanceof BitmapConverter){
                resource = ((BitmapConverter) obj).toBitmapResource(parent, storage);
            }

            if(resource != null){
                // The resource is stored under its own id, but loadComplete looks up the element's
                // id; when the two differ, the element is rebuilt on every load.
                put(resource.getDrawElementId(), resource);
                ret = true;
            }
        }
        return  ret;
    }

    /**
     * Refreshes the element list first, so the answer reflects the page's current elements; an
     * empty page counts as complete.
     */
    public boolean loadComplete(){
        refreshResList();
        // Takes a local reference so the loop keeps iterating the list it started with, even if
        // another call replaces the field.
        ArrayList items = this.items;
        synchronized(this){
            if(items.size() > 0){
                for(SvgElement element : (ArrayList<SvgElement>) items){
                    if(!bitmaps.containsKey(element.getElementId())){
                        return false;
                    }
                }
            }
            return true;
        }
    }

    public void put(String drawElementId, BitmapResource bitmap){
        bitmaps.put(drawElementId, bitmap);
    }

    /**
     * Clears the current lists before taking the source's; with a null source, both stay empty.
     */
    public void refreshResList(){
        if(items != null){
            items.clear();
        }

        if(svgParents != null) {
            svgParents.clear();
        }

        if(source != null){
            items = source.getResourceList();
            svgParents = source.getSVGParentList();
        }
    }

    /**
     * Returns the element's bitmap to BitmapPool and removes the entry; an unknown id does
     * nothing.
     */
    public void remove(String drawElementId){
        synchronized(bitmaps){
            if(bitmaps == null || !bitmaps.containsKey(drawElementId)){
                return;
            }

            Bitmap bitmap = ((BitmapResource)bitmaps.get(drawElementId)).getBitmap();
            if(bitmap != null){
                BitmapPool.putBitmap(bitmap);
            }
            bitmaps.remove(drawElementId);
        }
    }

    /**
     * Collects the keys first, then returns each bitmap to BitmapPool and destroys its resource.
     * If one entry throws, the map is still cleared, and the entries after the failure are dropped
     * without being pooled.
     */
    public void removeAllBitmap() {
        Set entries = null;
        try {
            entries = bitmaps.entrySet();
            ArrayList<String> list = new ArrayList<String>();
            Iterator iter = entries.iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                list.add((String) entry.getKey());

            }

            for (String key : list) {
                if (key == null || !bitmaps.containsKey(key)) {
                    continue;
                }

                Bitmap bitmap = ((BitmapResource) bitmaps.get(key)).getBitmap();
                if (bitmap != null) {
                    BitmapPool.putBitmap(bitmap);
                }


                ((BitmapResource) bitmaps.get(key)).destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            bitmaps.clear();
        } catch (NullPointerException e) {

        }
    }

    /**
     * Like removeAllBitmap, but it does not return bitmaps to BitmapPool, and it also clears the
     * parent map.
     */
    public void removeResource(){
        try {
            if(bitmaps != null){
                ArrayList<String> list = new ArrayList<>();
                Set entries = bitmaps.entrySet();
                Iterator iter = entries.iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    list.add((String) entry.getKey());
                }

                for(String key:list) {
                    if (key == null || !bitmaps.containsKey(key)) {
                        continue;
                    }
                    ((BitmapResource) bitmaps.get(key)).destroy();
                }
            }
        }catch(Exception e){
        }

        bitmaps.clear();
        svgParents.clear();
    }
}
