/*
 * Groups ProductSpec entries with a default selection id, a crop string and a trim direction that
 * starts as "horz". Lookups scan the items list in order and return the first case-insensitive
 * match or null: getDefaultItem matches on id against the default selection id, and
 * getPrintSpecItem matches on type. The all-prefixed methods turn the list into type strings or
 * ItemLabel objects, skipping null entries.
 */
package app.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import app.model3.ItemLabel;

public class PrintSpecGroup implements Serializable {
    public static final String DEFAULT_TRIMDIRECTION = "horz";

    private String defSelId;
    private ArrayList<ProductSpec> items = new ArrayList<ProductSpec>();
    private String crop;
    private String trimDirection = DEFAULT_TRIMDIRECTION;

    /**
     * Lists types in item order, skipping null items and null types and keeping duplicates. A null
     * items list gives an empty result.
     */
    public ArrayList<String> allPrintSpecTypes() {
        ArrayList<String> result = new ArrayList<String>();

        if(this.items == null) {
            return result;
        }

        for(ProductSpec item : this.items) {
            if(item == null) {
                continue;
            }
            String type = item.getType();
            if(type != null) {
                result.add(type);
            }
        }
        return result;
    }

    /**
     * Only specs with both a non-null type and a non-null size become ItemLabel objects, in item
     * order.
     */
    public ArrayList<ItemLabel> allPrintSpectListItemObj() {
        ArrayList<ItemLabel> result = new ArrayList<ItemLabel>();

        for(ProductSpec item : this.items) {
            if(item == null) {
                continue;
            }
            String type = item.getType();
            String size = item.getSize();
            item.getId();

            if((type == null) || (size == null)) {
                continue;
            }

            ItemLabel itemObj = new ItemLabel(item);

            result.add(itemObj);
        }

        return result;
    }

    public String getCrop()
    {
        return this.crop;
    }

    public String getDef_sel_id()
    {
        return this.defSelId;
    }

    /**
     * With a null default id, equalsIgnoreCase never matches, so the result is null. When several
     * specs share the id, the first one wins.
     */
    public ProductSpec getDefaultItem()
    {
        String defid = getDef_sel_id();
        ArrayList<ProductSpec> localArrayList = getItems();
        ProductSpec localProductSpec = null;
        for (ProductSpec localProductSpec2: localArrayList)
        {
            if (localProductSpec2 == null) {
                continue;
            }
            String id = localProductSpec2.getId();
            if (id == null) {
                continue;
            }
            if (!id.equalsIgnoreCase(defid)) {
                continue;
            }
            return localProductSpec2;
        }
        return localProductSpec;
    }

    public ArrayList<ProductSpec> getItems()
    {
        return this.items;
    }

    /**
     * Compares the argument with each spec's type, not its id, ignoring case. For example, "A4"
     * finds a spec whose type is "a4", and a null argument returns null at once.
     */
    public ProductSpec getPrintSpecItem(String printSpecId)
    {
        if (printSpecId == null) {
            return null;
        }

        Iterator localIterator = this.items.iterator();
        while (localIterator.hasNext())
        {
            ProductSpec localProductSpec = (ProductSpec)localIterator.next();
            if (localProductSpec == null) {
                continue;
            }
            if (printSpecId.equalsIgnoreCase(localProductSpec.getType())) {
                return localProductSpec;
            }
        }
        return null;
    }

    public String getTrimDirection() {
        return trimDirection;
    }

    public void setCrop(String paramString)
    {
        this.crop = paramString;
    }

    public void setDef_sel_id(String paramString)
    {
        this.defSelId = paramString;
    }

    public void setTrimDirection(String trim) {
        this.trimDirection = trim;
    }
}
