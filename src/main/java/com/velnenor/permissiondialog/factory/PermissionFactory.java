package com.velnenor.permissiondialog.factory;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import com.velnenor.permissiondialog.model.Permission;

/**
 * Makes {@link Permission}s from permission names, with the labels the system gives them.
 */
public class PermissionFactory {

    private final Context mContext;

    public PermissionFactory(Context context) {
        mContext = context;
    }

    /**
     * The group is the label of the permission's group, or of the permission when it has no
     * group. A permission the system does not know is shown by its name alone.
     */
    public Permission[] makePermissionArray(String... permissionNames) {
        PackageManager pm = mContext.getPackageManager();
        Permission[] permissions = new Permission[permissionNames.length];
        for (int i = 0; i < permissionNames.length; i++) {
            String name = permissionNames[i];
            String group = name;
            String description = "";
            try {
                PermissionInfo info = pm.getPermissionInfo(name, 0);
                group = info.group != null
                        ? pm.getPermissionGroupInfo(info.group, 0).loadLabel(pm).toString()
                        : info.loadLabel(pm).toString();
                CharSequence text = info.loadDescription(pm);
                description = text != null ? text.toString() : "";
            } catch (PackageManager.NameNotFoundException e) {
                // Keeps the name as the group and an empty description.
            }
            permissions[i] = new Permission(name, group, description);
        }
        return permissions;
    }
}
