/*
 * Abstract base for model identifiers, holding two static maps from ModelType to a string, each
 * backed by an EnumMap.
 */
package app.model2;

import androidx.annotation.RecentlyNonNull;

import app.model4.ModelType;

import java.util.EnumMap;
import java.util.Map;

public abstract class ModelNames {
    private static final Map<ModelType, String> typeCache = new EnumMap<>(ModelType.class);

    @RecentlyNonNull
    public static final Map<ModelType, String> typeNames = new EnumMap<>(ModelType.class);

}
