/*
 * Turns telemetry events into log records and hands them to a LogSink. logThrottled drops repeats
 * of an event key within 30 seconds and builds the event on the caller's thread. It then queues a
 * LogEventTask on the worker executor, which calls back into logEvent. logEvent fills a details
 * record from the package, app version, cached system languages, model version and instance id,
 * then writes the record. Model version and instance id come from background tasks started in the
 * constructor when those have succeeded, and from direct lookups otherwise.
 */
package telemetry;

import android.content.Context;
import android.content.res.Resources;
import android.os.SystemClock;
import app.concurrent.AppUtils;
import app.concurrent.MlSdkInstanceIdSource;
import app.concurrent.TaskScheduler;
import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;
import g3.ModelVersionProvider;
import h4.HeartBeatsHeader;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class MlLogger {
    /**
     * Built once per process on first use and shared by every MlLogger, so later locale changes
     * are not picked up.
     */
    private static Languages cachedLanguages;
    /**
     * Maps each event key to the elapsedRealtime millisecond value of its last accepted log.
     */
    private final Map lastLogTimes;
    private final Map pendingMap;
    private final String appVersion;
    private final MlSdkInstanceIdSource instanceIdProvider;
    private final LogSink logSink;
    private final HeartBeatsHeader versionTask;
    private final HeartBeatsHeader instanceIdTask;
    private final String modelName;
    private final String packageName;

    public MlLogger(final Context context, final MlSdkInstanceIdSource mlSdkInstanceIdSource, final LogSink logSink, final String s, final byte[] array) {
        this.lastLogTimes = new HashMap();
        this.pendingMap = new HashMap();
        this.packageName = context.getPackageName();
        this.appVersion = AppUtils.getAppVersion(context);
        this.instanceIdProvider = mlSdkInstanceIdSource;
        this.logSink = logSink;
        this.modelName = s;
        // Both lookups start here on the scheduler, so their results are usually ready by the
        // first logEvent.
        this.versionTask = TaskScheduler.getInstance().scheduleCallable(new VersionCallable(s));
        this.instanceIdTask = TaskScheduler.getInstance().scheduleCallable(MlSdkInstanceIdCallable.of(mlSdkInstanceIdSource));
    }

    private static synchronized Languages getLanguages() {
        if (MlLogger.cachedLanguages != null) {
            return MlLogger.cachedLanguages;
        }
        final LocaleListCompat locales = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
        final LanguagesBuilder languagesBuilder = new LanguagesBuilder();
        for (int i = 0; i < locales.size(); ++i) {
            languagesBuilder.addLanguage(AppUtils.languageTagFromLocale(locales.get(i)));
        }
        MlLogger.cachedLanguages = languagesBuilder.build();
        return MlLogger.cachedLanguages;
    }

    final void logEvent(final LogRecord logRecord, final EventKey eventKey) {
        logRecord.setEventKey(eventKey);
        final String modelName = logRecord.getModelName();
        final LogRecordBuilder logRecordBuilder = new LogRecordBuilder();
        logRecordBuilder.setPackageName(this.packageName);
        logRecordBuilder.setAppVersion(this.appVersion);
        logRecordBuilder.setLanguages(getLanguages());
        logRecordBuilder.setIsTrusted(true);
        logRecordBuilder.setModelName(modelName);
        final HeartBeatsHeader versionTask = this.versionTask;
        String s;
        // A task that is still running or has failed falls back to a direct call. The version
        // lookup uses the constructor's model name, not the record's.
        if (versionTask.isSuccessful()) {
            s = (String)versionTask.getResult();
        }
        else {
            s = ModelVersionProvider.getInstance().getVersion(this.modelName);
        }
        logRecordBuilder.setModelVersion(s);
        final HeartBeatsHeader instanceIdTask = this.instanceIdTask;
        String s2;
        if (instanceIdTask.isSuccessful()) {
            s2 = (String)instanceIdTask.getResult();
        }
        else {
            s2 = this.instanceIdProvider.getMlSdkInstanceId();
        }
        logRecordBuilder.setInstanceId(s2);
        logRecordBuilder.setIsDebug(true);
        logRecordBuilder.setSourceType(10);
        logRecord.setDetails(logRecordBuilder.build());
        logSink.write(logRecord);
    }

    public final void logThrottled(final LogEventSupplier logEventSupplier, final EventKey eventKey) {
        final long elapsedRealtime = SystemClock.elapsedRealtime();
        // Log each event key at most once every 30 seconds
        if (this.lastLogTimes.get(eventKey) != null) {
            // Example: a key accepted at 1000 ms is dropped at 31000 ms (the difference of 30000
            // is not above the limit) and accepted again at 31001 ms.
            if (elapsedRealtime - (long)this.lastLogTimes.get(eventKey) <= TimeUnit.SECONDS.toMillis(30L)) {
                return;
            }
        }
        // The time is recorded before the event is built, and dropped calls never refresh it.
        this.lastLogTimes.put(eventKey, elapsedRealtime);
        final LogRecord event = logEventSupplier.getEvent();
        TaskScheduler.workerThreadExecutor().execute(new LogEventTask(this, event, eventKey, null));
    }
}
