/*
 * Handles runtime permissions: picks the storage permission for the running SDK level, checks it
 * synchronously through ContextCompat, and starts camera, notification or storage requests through
 * a ProbeHolder builder. Each request sets up a listener that passes the granted or denied result
 * straight to the caller's PermissionCallback, so results arrive later rather than as a return
 * value. goAppDetailsSettings opens the system details screen for a package.
 */
package app.print;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.List;

import app.permission.PermissionListener;

import app.probe.ProbeHolder;

import androidx.core.content.ContextCompat;

public class PermissionHelper {

    /**
     * 필수 권한
     * - SDK 33 미만 : 저장소 (READ_EXTERNAL_STORAGE)
     * - SDK 33 이상 : 저장소 (READ_MEDIA_IMAGES)
     */
    static final String[] requiredPermissions = new String[]{
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE
    };

    public static void goAppDetailsSettings(Context context, String packageName) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: scheme URI tells the settings screen which app's details to show.
        intent.setData(Uri.fromParts("package", packageName,null));
        context.startActivity(intent);
    }

    public static boolean isRequiredPermissionAccepted(Context context) {
        for (String permission : requiredPermissions) {
            // Returns false at the first permission not granted, so true means every required
            // permission is held.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestCameraPermission(PermissionCallback callback) {
        ProbeHolder.CheckProbe probe = (ProbeHolder.CheckProbe) ProbeHolder.create().setPermissionListener(new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                callback.onPermissionGranted();
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                callback.onPermissionDenied(deniedPermissions);
            }
        });
        // Each builder result is cast back to ProbeHolder.CheckProbe so check() can start the
        // request.
        probe = (ProbeHolder.CheckProbe) probe.setPermissions(Manifest.permission.CAMERA);
        probe.check();
    }

    public static void requestNotificationPermission(PermissionCallback callback) {
        // Below SDK 33 nothing is requested and the callback is never invoked, so a caller waiting
        // for it gets no answer on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ProbeHolder.CheckProbe probe = (ProbeHolder.CheckProbe) ProbeHolder.create().setPermissionListener(new PermissionListener() {
                @Override
                public void onPermissionGranted() {
                    callback.onPermissionGranted();
                }

                @Override
                public void onPermissionDenied(List<String> deniedPermissions) {
                    callback.onPermissionDenied(deniedPermissions);
                }
            });
            // Adds Korean rationale and denied messages about the notification permission, along
            // with a button that opens settings, before the request runs.
            probe = (ProbeHolder.CheckProbe) (probe).setRationaleMessage("알림 권한을 허용 하시겠습니까? 할인·이벤트 등의 혜택을 받아 보실 수 있습니다.").setDeniedMessage("알림 기능이 비활성화 되었습니다. 알람 기능을 활성화 하시려면 휴대전화의 [설정] > [권한]에서 [알림] 권한을 허용해 주세요.").setGotoSettingButton(true);
            probe = (ProbeHolder.CheckProbe) probe.setPermissions(Manifest.permission.POST_NOTIFICATIONS);
            probe.check();
        }
    }

    /**
     * @param callback 결과 콜백
     */
    public static void requestRequiredPermissions(PermissionCallback callback) {
        ProbeHolder.CheckProbe probe = (ProbeHolder.CheckProbe) ProbeHolder.create().setPermissionListener(new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                callback.onPermissionGranted();
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                callback.onPermissionDenied(deniedPermissions);
            }
        });
        // Passes the SDK-dependent storage permission from requiredPermissions.
        probe = (ProbeHolder.CheckProbe) probe.setPermissions(requiredPermissions);
        probe.check();
    }

}
