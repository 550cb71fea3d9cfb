package datacollection;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.google.firebase.DataCollectionDefaultChange;

import com.google.firebase.events.Event;
import com.google.firebase.events.Publisher;

/** Represents the settings for automatic data collection configuration. */
public class DataCollectionConfig {

  /**
   * The key in AndroidManifest metadata indicating the default data collection enabled state of the
   * SDK.
   */
  public static final String DATA_COLLECTION_DEFAULT_ENABLED =
      "firebase_data_collection_default_enabled";

  private static final boolean DATA_COLLECTION_DEFAULT_ENABLED_DEFAULT_VALUE = true;

  private final Context appContext;
  private final Publisher publisher;
  private final SharedPreferences prefs;

  private boolean dataCollectionEnabled;

  public DataCollectionConfig(
      Context context, String persistenceKey, Publisher publisher) {
    this.appContext = deviceProtectedContext(context);
    this.prefs = appContext.getSharedPreferences("com.google.firebase.common.prefs:" + persistenceKey, Context.MODE_PRIVATE);
    this.publisher = publisher;

    this.dataCollectionEnabled = readEnabledFlag();
  }

  private static Context deviceProtectedContext(Context appContext) {
    return ContextCompat.createDeviceProtectedStorageContext(appContext);
  }

  /**
   * Uses shared prefs to get the criteria for if data collection is enabled or not. If the flag is
   * not set in shared prefs, the manifest value is used, finally falling back to the default
   * setting of enabled if nothing is found.
   */
  private boolean readEnabledFlag() {
    if (prefs.contains(DATA_COLLECTION_DEFAULT_ENABLED)) {
      return prefs.getBoolean(
          DATA_COLLECTION_DEFAULT_ENABLED, DATA_COLLECTION_DEFAULT_ENABLED_DEFAULT_VALUE);
    } else {
      return readManifestEnabledFlag();
    }
  }

  private boolean readManifestEnabledFlag() {
    try {
      PackageManager packageManager = appContext.getPackageManager();
      if (packageManager != null) {
        ApplicationInfo ai =
            packageManager.getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
        if (ai != null && ai.metaData != null && ai.metaData.containsKey(DATA_COLLECTION_DEFAULT_ENABLED)) {
          return ai.metaData.getBoolean(DATA_COLLECTION_DEFAULT_ENABLED);
        }
      }
    } catch (PackageManager.NameNotFoundException ignored) {
    }
    return DATA_COLLECTION_DEFAULT_ENABLED_DEFAULT_VALUE;
  }

  private synchronized void applyEnabled(boolean enabled) {
    if (dataCollectionEnabled != enabled) {
      dataCollectionEnabled = enabled;
      publisher.publish(new Event<>(DataCollectionDefaultChange.class, new DataCollectionDefaultChange(enabled)));
    }
  }

  /** Returns true if automatic data collection is enabled for this Firebase app instance. */
  public synchronized boolean isEnabled() {
    return dataCollectionEnabled;
  }

  /**
   * Sets a value indicating whether Firebase automatic data collection should be enabled (if {@link
   * Boolean#TRUE true} is passed) or disabled (if {@link Boolean#FALSE false} is passed). If
   * Firebase automatic data collection is enabled and this method is called with a value of {@link
   * Boolean#FALSE false}, data collection will be disabled. A subsequent call with a value of
   * {@link Boolean#TRUE true} will reenable data collection.
   *
   * <p>If a value of {@code null} is passed, the present value will be deleted, ceding control of
   * data collection to the default value determined from the {@code AndroidManifest} for this app.
   */
  public synchronized void setEnabled(Boolean enabled) {
    boolean newEnabled;
    if (enabled == null) {
      prefs.edit().remove(DATA_COLLECTION_DEFAULT_ENABLED).apply();
      newEnabled = readManifestEnabledFlag();
    } else {
      newEnabled = Boolean.TRUE.equals(enabled);
      prefs.edit().putBoolean(DATA_COLLECTION_DEFAULT_ENABLED, newEnabled).apply();
    }

    applyEnabled(newEnabled);
  }
}
