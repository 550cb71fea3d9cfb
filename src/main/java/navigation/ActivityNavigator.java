package navigation;

import android.app.Activity;
import android.content.Intent;

import com.zentalin.ilark.presentation.themeselector.views.ThemeSelectorActivity;

public class ActivityNavigator {
	public static final int REQUEST_THEME_SELECTOR = 5600;

	/** option: 편집 중 테마 바꾸기(true) 또는 새 작업의 첫 테마 고르기(false). 결과는 "PAGE_ID". */
	public static void goThemeSelectorActivity(Activity activity, boolean option) {
		Intent intent = new Intent(activity, ThemeSelectorActivity.class);
		intent.putExtra("OPTION", option);
		activity.startActivityForResult(intent, REQUEST_THEME_SELECTOR);
	}
}
