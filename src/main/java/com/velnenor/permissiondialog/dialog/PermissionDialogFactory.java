/*
 * Builds, without showing, the two permission dialogs: one asks the user to allow permissions and
 * the other sends the user on to the app's settings. Both go through build, which puts a
 * PermissionDialogView listing the permissions into an AlertDialog. The positive button differs
 * per dialog, while the Cancel button always calls onCancelled. The positive buttons turn the
 * Permission objects into plain name strings with getNames before calling the listener.
 */
package com.velnenor.permissiondialog.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.velnenor.permissiondialog.model.Permission;

import permissiondialog.sonymobile.com.permissiondialog.R;

/**
 * Builds the ask and continue dialogs around a {@link PermissionDialogView}.
 */
class PermissionDialogFactory {

    private final Context mContext;

    PermissionDialogFactory(Context context) {
        mContext = context;
    }

    /**
     * OK reports the permissions to request, Cancel reports a cancel.
     */
    Dialog buildAskPermissionDialog(final InteractionListener listener,
                                    final Permission... permissions) {
        return build(PermissionDialog.Type.ASK_PERMISSION, android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPermissionOkClicked(getNames(permissions));
                    }
                }, listener, permissions);
    }

    /**
     * Continue reports that the app's settings should open, Cancel reports a cancel.
     */
    Dialog buildContinueDialog(final InteractionListener listener,
                               final Permission... permissions) {
        return build(PermissionDialog.Type.CONTINUE, R.string.permission_continue,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onContinueToAppInfo(getNames(permissions));
                    }
                }, listener, permissions);
    }

    /**
     * The dialog is only created, so the caller must show it. Only the Cancel button reports
     * onCancelled; no cancel listener is set, so closing the dialog another way calls nothing.
     */
    private Dialog build(PermissionDialog.Type type, int positiveText,
                         DialogInterface.OnClickListener positive,
                         final InteractionListener listener, Permission... permissions) {
        PermissionDialogView view = new PermissionDialogView(mContext, type);
        // The view lists the same permissions whose names the positive button later reports.
        view.setDisplayedPermissions(permissions);
        return new AlertDialog.Builder(mContext)
                .setView(view)
                .setPositiveButton(positiveText, positive)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancelled();
                    }
                })
                .create();
    }

    /**
     * Keeps the input order, and an empty input gives an empty array. For example, a single
     * fine-location Permission gives a one-element array holding that permission's name.
     */
    private static String[] getNames(Permission... permissions) {
        String[] names = new String[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            names[i] = permissions[i].getName();
        }
        return names;
    }
}
