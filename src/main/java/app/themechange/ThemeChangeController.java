package app.themechange;

/** What the theme list asks of its screen: which theme is current, and that one was tapped. */
public interface ThemeChangeController {
	boolean equalsCurrentTheme(String themeId);

	void onThemeItemClick(String themeId);
}
