package app.permission;

import java.util.List;

/** The outcome of a runtime-permission request. */
public interface PermissionListener {
	void onPermissionGranted();

	void onPermissionDenied(List<String> deniedPermissions);
}
