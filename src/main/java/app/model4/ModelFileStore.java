package app.model4;

import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

import java.io.File;

/**
 * The move result may be null, so callers must check it before using the destination.
 */
public interface ModelFileStore {

    /**
     * Returns the final destination file for a model.
     */
    @RecentlyNonNull
    public File getModelFileDestination();


    /**
     * Moves all files from the private temp location to the private destination.
     */
    @RecentlyNullable
    public File moveAllFilesFromPrivateTempToPrivateDestination(
            @RecentlyNonNull File tempModelDir
    );

}
