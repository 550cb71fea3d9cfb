/*
 * Stores a named rectangle twice, once as x, y, width and height and once as real x, y, width and
 * height, all as unparsed strings in a serializable bean. Nothing links the two sets: each setter
 * changes only its own field, and no getter converts, checks or defaults a value. Callers must
 * therefore parse the text and handle null themselves.
 */
package app.config;

import java.io.Serializable;

public class ElementBounds implements Serializable {
    private String x;
    private String y;
    private String width;
    private String height;
    private String name;
    /**
     * The real values are set on their own; this class never derives them from x, y, width or
     * height, or the reverse.
     */
    private String realX;
    private String realY;
    private String realWidth;
    private String realHeight;

    public String getHeight()
    {
        return this.height;
    }

    public String getName()
    {
        return this.name;
    }

    public String getRealHeight()
    {
        return this.realHeight;
    }

    public String getRealWidth()
    {
        return this.realWidth;
    }

    public String getRealX()
    {
        return this.realX;
    }

    public String getRealY()
    {
        return this.realY;
    }

    public String getWidth()
    {
        return this.width;
    }

    public String getX()
    {
        return this.x;
    }

    public String getY()
    {
        return this.y;
    }

    public void setHeight(String value)
    {
        this.height = value;
    }

    public void setName(String value)
    {
        this.name = value;
    }

    public void setRealHeight(String value)
    {
        this.realHeight = value;
    }

    public void setRealWidth(String value)
    {
        this.realWidth = value;
    }

    public void setRealX(String value)
    {
        this.realX = value;
    }

    public void setRealY(String value)
    {
        this.realY = value;
    }

    public void setWidth(String value)
    {
        this.width = value;
    }

    public void setX(String value)
    {
        this.x = value;
    }

    public void setY(String value)
    {
        this.y = value;
    }
}
