/*
 * Backs the theme-picking screen: loadData fetches themes off the main thread, and the screen
 * observes LiveData for the list, error messages, back presses, the tapped theme and the confirmed
 * result. A tap goes through onThemeItemClick, which rejects the theme being edited with an alert
 * (only in change mode) and otherwise publishes it as newThemeId. The screen then confirms with
 * onThemeSelectConfirmClick, which publishes result.
 */
package app.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.zentalin.ilark.common.editor.GlobalConfig;

import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;

import app.book.BookEditor;
import app.model3.ApiResponse;
import app.resources.Strings;
import app.themechange.ThemeChangeController;
import theme.ThemeListProvider;

/**
 * 테마 고르기 화면. option 이 true 면 편집 중 테마 바꾸기(지금 테마는 다시 고를 수 없다), false 면 새 작업의 첫 테마 고르기로,
 * 뒤로 가면 편집을 끝낼지 묻는다.
 */
public class ThemeSelectorViewModel extends AndroidViewModel implements ThemeChangeController {
	private final ThemeListProvider provider;
	/**
	 * Fixed at construction; true means changing the theme of an open book.
	 */
	private final boolean option;
	/**
	 * Starts at 0 so onBackPressClick can add to it without a null check, and each press yields a
	 * new value.
	 */
	private final MutableLiveData<Integer> backPressKeyInput = new MutableLiveData<>(0);
	private final MutableLiveData<String> newThemeId = new MutableLiveData<>();
	private final MutableLiveData<String> result = new MutableLiveData<>();
	private final MutableLiveData<String> alertMessage = new MutableLiveData<>();
	private final MutableLiveData<ArrayList> themeList = new MutableLiveData<>();

	public ThemeSelectorViewModel(ThemeListProvider provider, Application application, boolean option) {
		super(application);
		this.provider = provider;
		this.option = option;
	}

	public LiveData<Integer> onBackPressKeyInput() { return backPressKeyInput; }
	public LiveData<String> selectedNewThemeId() { return newThemeId; }
	public LiveData<String> onResult() { return result; }
	public LiveData<String> onAlertMessage() { return alertMessage; }
	public LiveData<ArrayList> themeListVOs() { return themeList; }

	public void loadData() {
		// supplyAsync runs getThemeList on the common ForkJoinPool, so results go out with
		// postValue; if getThemeList throws, the future fails and neither LiveData changes.
		CompletableFuture.supplyAsync(provider::getThemeList).thenAccept(response -> {
			// Result code 0 counts as success; any other code posts the response message instead.
			if (response.getResultCode() == 0) themeList.postValue((ArrayList) response.getData());
			else alertMessage.postValue(response.getMsg());
		});
	}

	public void onBackPressClick() {
		// setValue means this must run on the main thread; three presses make the value 1, 2, then
		// 3.
		backPressKeyInput.setValue(backPressKeyInput.getValue() + 1);
	}

	public boolean finishAlertAvailable() {
		return !option;
	}

	public String getThemeChangeAlertMessage() {
		return getApplication().getString(Strings.sbook2_themeselectactivity_themeSelectQuestion);
	}

	@Override
	public boolean equalsCurrentTheme(String themeId) {
		BookEditor book = ((GlobalConfig) getApplication()).getBookControl();
		// False in first-pick mode, when no book is open, or for a null id, so then every theme is
		// selectable.
		return option && book != null && themeId != null && themeId.equals(book.getThemeSetId());
	}

	@Override
	public void onThemeItemClick(String themeId) {
		// A match shows the alert and leaves newThemeId unchanged.
		if (equalsCurrentTheme(themeId)) {
			alertMessage.setValue(getApplication().getString(Strings.theme_select_alert));
			return;
		}
		newThemeId.setValue(themeId);
	}

	public void onThemeSelectConfirmClick(String themeId) {
		result.setValue(themeId);
	}
}
