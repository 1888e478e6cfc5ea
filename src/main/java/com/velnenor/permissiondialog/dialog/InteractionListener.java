package com.velnenor.permissiondialog.dialog;

/**
 * Receives what the user chose in a permission dialog.
 */
public interface InteractionListener {

    /**
     * OK in the ask dialog: the permissions may be requested.
     */
    void onPermissionOkClicked(String... permissions);

    /**
     * Continue in the continue dialog: the app's settings should be opened.
     */
    void onContinueToAppInfo(String... permissions);

    /**
     * The dialog was cancelled.
     */
    void onCancelled();
}
