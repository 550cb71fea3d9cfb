/*
 * Maps each registered model class to the provider of its backing manager, and is obtained as a
 * shared instance from the component registry. The map is filled once by the constructor from a
 * set of registrations, each pairing a model class with a ModelProvider. getDownloadedModels looks
 * up the provider for the given class, requires it to exist, takes the app.model4 manager it
 * supplies and delegates to it. The other public operations first require non-null arguments.
 */
package app.model2;

import androidx.annotation.RecentlyNonNull;

import app.availability.ModelProvider;
import app.concurrent.ComponentRegistry;
import app.heartbeat.HeartBeatsHeader;
import app.util.ImageFrame;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ModelManager {
    public static class ModelRegistration {
        private final Class modelClass;
        private final ModelProvider provider;

        public <RemoteT extends ModelNames> ModelRegistration(@RecentlyNonNull Class<RemoteT> modelClassArg, @RecentlyNonNull ModelProvider providerArg) {
            modelClass = modelClassArg;
            provider= providerArg;
        }

        final Class getModelClass() {
            return modelClass;
        }

        final ModelProvider getProvider() {
            return provider;
        }
    }

    /**
     * Keyed by model Class with the ModelProvider as value; when two registrations share a class,
     * the one iterated last replaces the earlier entry.
     */
    private final Map registrations = new HashMap();

    public ModelManager(@RecentlyNonNull Set<ModelRegistration> registrationSet) {
        for(ModelRegistration registration : registrationSet) {
            registrations.put(registration.getModelClass(), registration.getProvider());
        }

    }

    /**
     * Static and synchronized, so concurrent callers are serialized while the instance is fetched
     * from ComponentRegistry.
     */
    public static synchronized ModelManager getInstance() {
        return ComponentRegistry.getInstance().get(ModelManager.class);
    }

    public HeartBeatsHeader deleteDownloadedModel(@RecentlyNonNull ModelNames modelName) {
        ImageFrame.checkNotNull(modelName, "RemoteModel cannot be null");
        throw null;
    }


    public HeartBeatsHeader download(
            @RecentlyNonNull ModelNames modelName,
            @RecentlyNonNull DownloadConditions downloadConditions)
    {
        ImageFrame.checkNotNull(modelName, "RemoteModel cannot be null");
        ImageFrame.checkNotNull(downloadConditions, "DownloadConditions cannot be null");
        throw null;
    }

    public <T extends ModelNames> HeartBeatsHeader getDownloadedModels(@RecentlyNonNull Class<T> modelClass) {
        // An unregistered class gives a null lookup, which checkNotNull rejects; the provider's
        // object must be an app.model4.ModelManager or the cast fails.
        app.model4.ModelManager manager = (app.model4.ModelManager) ImageFrame.checkNotNull((ModelProvider) registrations.get(modelClass)).get();
        return manager.getDownloadedModels();
    }

    public HeartBeatsHeader isModelDownloaded(@RecentlyNonNull ModelNames modelName) {
        ImageFrame.checkNotNull(modelName, "RemoteModel cannot be null");
        throw null;
    }
}
