/*
 * Backs the shopping web screen: it picks the URL to open, turns a back press into a warning, a
 * page-back event or a finish dialog, records in private preferences whether the notification and
 * camera prompts were already shown, and reports app and device details. Observers read the
 * LiveData getters, and the on…/call… methods change them. Because setValue is used throughout,
 * every method that touches LiveData must run on the main thread.
 */
package app.browser;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.data.WebRepository;
import app.print.DisplayUtils;
import app.push.PushTokenHelper;

/** 쇼핑 웹 화면: 열 주소, 뒤로 가기 규칙, 권한 안내를 한 번만 묻기, JS 에 주는 앱 정보. */
public class BrowserViewModel extends AndroidViewModel {
	/**
	 * Preference file name. Both "asked" flags live here, so they survive restarts until app data
	 * is cleared.
	 */
	private static final String PREFS = "web_browser";
	private final WebRepository repository;
	private final MutableLiveData<String> url = new MutableLiveData<>();
	private final MutableLiveData<Integer> refreshEvent = new MutableLiveData<>();
	private final MutableLiveData<Boolean> backBlockWarning = new MutableLiveData<>(false);
	private final MutableLiveData<Boolean> finishDialog = new MutableLiveData<>(false);
	/**
	 * One-shot events carry the value 1; LiveData notifies observers on every setValue, even when
	 * the value is unchanged.
	 */
	private final MutableLiveData<Integer> goBackPageEvent = new MutableLiveData<>();
	private final MutableLiveData<Integer> finishAppEvent = new MutableLiveData<>();

	public BrowserViewModel(WebRepository repository, Application application) {
		super(application);
		this.repository = repository;
	}

	private SharedPreferences prefs() {
		return getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public LiveData<String> url() { return url; }
	public LiveData<Integer> refreshEvent() { return refreshEvent; }
	public LiveData<Boolean> showsBackBlockWarning() { return backBlockWarning; }
	public LiveData<Boolean> showsFinishDialog() { return finishDialog; }
	public LiveData<Integer> goBackPageEvent() { return goBackPageEvent; }
	public LiveData<Integer> finishAppEvent() { return finishAppEvent; }

	/**
	 * Setting url makes observers load the repository's home address; callGoCartPageEvent does the
	 * same with the cart address.
	 */
	public void callGoHomePageEvent() { url.setValue(repository.getHomeUrl()); }
	public void callGoCartPageEvent() { url.setValue(repository.getCartUrl()); }

	/**
	 * A null intent or a missing "loadpage" extra gives false, because equalsIgnoreCase(null) is
	 * false; "CART" matches as well as "cart".
	 */
	public boolean needToGoCartPage(Intent intent) {
		return intent != null && "cart".equalsIgnoreCase(intent.getStringExtra("loadpage"));
	}

	public void onBackPressed(String currentUrl, boolean canGoBack) {
		// The blocked-URL check comes first, so a blocked page shows the warning even when the
		// WebView could go back.
		if (repository.isBackBlockedUrl(currentUrl)) backBlockWarning.setValue(true);
		else if (canGoBack) goBackPageEvent.setValue(1);
		else finishDialog.setValue(true);
	}

	public void onBackBlockedWarningConfirmClick() { backBlockWarning.setValue(false); }
	public void showsBackBlockedWarningHandled() { backBlockWarning.setValue(false); }
	/**
	 * Closes the dialog before firing the finish event, so the dialog is not shown again if the
	 * screen is restored.
	 */
	public void onFinishDialogOkButtonClick() { finishDialog.setValue(false); finishAppEvent.setValue(1); }
	public void onFinishDialogCancelButtonClick() { finishDialog.setValue(false); }

	/**
	 * The flag defaults to false, so the popup is offered until onNotificationPopupHandled stores
	 * true; apply writes to disk asynchronously.
	 */
	public boolean showsNotificationPopup() { return !prefs().getBoolean("notificationAsked", false); }
	public void onNotificationPopupHandled() { prefs().edit().putBoolean("notificationAsked", true).apply(); }
	public boolean hasRequestedCameraPermission() { return prefs().getBoolean("cameraAsked", false); }
	public void onHasRequestedCameraPermissionHandled() { prefs().edit().putBoolean("cameraAsked", true).apply(); }

	public int getAppVersionCode() { return DisplayUtils.getAppVersionCode(getApplication()); }
	public int getAndroidOSVersion() { return Build.VERSION.SDK_INT; }
	public String getAppVersion() { return DisplayUtils.getAppVersion(getApplication()); }
	/**
	 * Reads a static field, so this returns whatever PushTokenHelper last stored there, which may
	 * be null before a token arrives.
	 */
	public String getPushToken() { return PushTokenHelper.PUSH_TOKEN; }
	public String getDeviceId() { return DisplayUtils.getDeviceId(getApplication()); }
}
