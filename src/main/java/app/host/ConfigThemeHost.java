package app.host;

/** A screen that downloads config.xml and the theme. */
public interface ConfigThemeHost {
	void runConfigThemeDownload(String url);
}
