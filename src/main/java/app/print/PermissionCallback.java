/*
 * Receives a permission request's result: granted, or the denied names.
 */
package app.print;

import java.util.List;

public interface PermissionCallback {
    void onPermissionGranted();

    void onPermissionDenied(List<String> deniedPermissions);

}
