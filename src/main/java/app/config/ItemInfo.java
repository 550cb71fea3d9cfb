/*
 * Holds an item's id, name and type, an autoRotate flag that starts false, and a list of TypedItem
 * properties, in a serializable bean.
 */
package app.config;

import java.io.Serializable;
import java.util.ArrayList;

public class ItemInfo implements Serializable {
    private String id;
    private String name;
    private String type;
    private boolean autoRotate = false;
    private ArrayList<TypedItem> properties = new ArrayList<TypedItem>();

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The list has no setter, so callers change properties by mutating the list returned here,
     * which starts empty.
     */
    public ArrayList<TypedItem> getProperties() {
        return properties;
    }

    public String getType() {
        return type;
    }

    public boolean isAutoRotate() {
        return autoRotate;
    }

    public void setAutoRotate(boolean autoRotate) {
        this.autoRotate = autoRotate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

}
