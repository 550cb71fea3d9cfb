/*
 * Two named int identifiers, app_icon and notification_icon, held as mutable static fields.
 */
package app.resources;

public abstract class Mipmap {
    public static int app_icon = 2131623936;
    public static int notification_icon = 2131623937;
}
