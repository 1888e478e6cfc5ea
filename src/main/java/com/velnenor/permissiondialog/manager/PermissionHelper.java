package com.velnenor.permissiondialog.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

/**
 * Checks and requests runtime permissions.
 */
public class PermissionHelper {

    private final Context mContext;

    public PermissionHelper(Context context) {
        mContext = context;
    }

    public boolean isPermissionGranted(String permission) {
        return mContext.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @return True when the system advises to explain the permission before asking again.
     */
    public boolean showPermissionRationale(Activity activity, String permission) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && activity.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * The result arrives in the activity's onRequestPermissionsResult with the request code.
     */
    public void requestPermissions(Activity activity, int requestCode, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        }
    }

    /**
     * @return An intent that opens the system's app-info screen of the package.
     */
    public Intent createSettingAppInfoViewIntent(String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
