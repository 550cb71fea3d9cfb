package app.model4;

import androidx.annotation.RecentlyNonNull;

import app.model2.DownloadConditions;
import app.model2.ModelNames;
import h4.HeartBeatsHeader;

/**
 * Manages downloaded models.
 */
public interface ModelManager {

    /**
     * Downloads a model.
     *
     * @param modelName    the model to download
     * @param downloadConditions A set of {@link DownloadConditions} for download
     */
    @RecentlyNonNull
    public HeartBeatsHeader download(
            @RecentlyNonNull ModelNames modelName,
            @RecentlyNonNull DownloadConditions downloadConditions);

    /**
     * Checks whether the specified model is downloaded.
     */
    @RecentlyNonNull
    public HeartBeatsHeader isModelDownloaded(@RecentlyNonNull ModelNames modelName);

    /**
     * Returns the currently downloaded models.
     */
    @RecentlyNonNull
    public HeartBeatsHeader getDownloadedModels();

    /**
     * Deletes a locally downloaded model.
     */
    @RecentlyNonNull
    public HeartBeatsHeader deleteDownloadedModel(@RecentlyNonNull ModelNames modelName);

}
