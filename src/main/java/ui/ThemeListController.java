/*
 * Builds the theme list once in the constructor from the editor's themes directory and passes
 * itself to ThemeListView as the controller for taps. A tap on the current theme only shows a
 * toast; any other theme goes to prevActivity at once, or only after the user confirms when a
 * question message was set with setSelectQuastionMsg.
 */
package ui;

import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.zentalin.ilark.common.editor.GlobalConfig;
import com.zentalin.ilark.presentation.activities.ThemeChangeActivity;

import java.util.ArrayList;

import app.belrarel.ResourceStorage;
import app.book.BookEditor;
import app.dialog.ContentDialog;
import app.editor.ThemeListView;
import app.model3.ApiResponse;
import app.resources.Strings;
import app.themechange.ThemeChangeController;
import theme.ThemeListProvider;

/**
 * The theme list of ThemeChangeActivity and ThemeSelectActivity: shows the editor's themes, marks the screen's current
 * theme, and hands a tapped theme back to the screen (prevActivity), first asking the question when one is set.
 */
public class ThemeListController implements ThemeChangeController {
    private final ThemeChangeActivity activity;
    private String selectQuestionMsg;

    public ThemeListController(ThemeChangeActivity activity, ListView listView) {
        this.activity = activity;
        BookEditor bookControl = ((GlobalConfig) activity.getApplicationContext()).getBookControl();
        // Without a book editor the list stays empty, so no theme can be tapped.
        if (bookControl == null) {
            return;
        }
        String themesDir = ResourceStorage.getInstance(activity.getApplication()).getAbsolute_dir_themes();
        ApiResponse themes = new ThemeListProvider(bookControl, themesDir).getThemeList();
        // Result code 0 is the only case that fills the list; any other code leaves it empty with
        // no message.
        if (themes.getResultCode() == 0) {
            new ThemeListView(listView, this).setAdapter((ArrayList) themes.getData());
        }
    }

    public void setSelectQuastionMsg(String msg) {
        selectQuestionMsg = msg;
    }

    @Override
    public boolean equalsCurrentTheme(String themeId) {
        // A null id never matches, so it is treated as a different theme.
        return themeId != null && themeId.equals(activity.getCurrentThemeId());
    }

    @Override
    public void onThemeItemClick(final String themeId) {
        if (equalsCurrentTheme(themeId)) {
            Toast.makeText(activity, activity.getString(Strings.theme_select_alert), Toast.LENGTH_SHORT).show();
            return;
        }
        if (selectQuestionMsg == null) {
            activity.prevActivity(themeId);
            return;
        }
        // Cancel only closes the dialog; confirm closes it before handing the theme back.
        final ContentDialog dialog = new ContentDialog(activity);
        dialog.setContent(selectQuestionMsg);
        dialog.setLeftButtonClickListener(activity.getString(Strings.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setRightButtonClickListener(activity.getString(Strings.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.prevActivity(themeId);
            }
        });
        dialog.show();
    }
}
