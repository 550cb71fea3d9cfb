/*
 * Callable wrapper that lets the instance-id lookup run as a scheduled task; each call asks the
 * source again, with no caching.
 */
package telemetry;

import app.concurrent.MlSdkInstanceIdSource;
import java.util.concurrent.Callable;

final class MlSdkInstanceIdCallable implements Callable {
    private final MlSdkInstanceIdSource instanceIdSource;

    private MlSdkInstanceIdCallable(final MlSdkInstanceIdSource instanceIdSource) {
        this.instanceIdSource = instanceIdSource;
    }

    /**
     * Factory used by MlLogger's constructor.
     */
    static Callable of(final MlSdkInstanceIdSource mlSdkInstanceIdSource) {
        return new MlSdkInstanceIdCallable(mlSdkInstanceIdSource);
    }

    @Override
    public final Object call() {
        return this.instanceIdSource.getMlSdkInstanceId();
    }
}
