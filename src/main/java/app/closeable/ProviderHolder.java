/*
 * Holds a process-wide ConfigXml, set once at class load to a BitmapLoader built with null, which
 * get returns.
 */
package app.closeable;

public abstract class ProviderHolder {
    private static final ConfigXml DEFAULT;
    private static volatile ConfigXml current;

    static {
        DEFAULT = new BitmapLoader(null);
        current = DEFAULT;
    }

    public static ConfigXml get() {
        return current;
    }
}
