package androidx.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for the marker annotation that Google's API stubs carry (no registry serves it); used by
 * the decompiled ML Kit interfaces in app.model2 / app.model4.
 */
@Retention(RetentionPolicy.CLASS)
public @interface RecentlyNonNull {
}
