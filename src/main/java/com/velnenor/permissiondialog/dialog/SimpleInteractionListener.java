package com.velnenor.permissiondialog.dialog;

/**
 * An {@link InteractionListener} that does nothing; override the callbacks that are needed.
 */
public class SimpleInteractionListener implements InteractionListener {

    @Override
    public void onPermissionOkClicked(String... permissions) {
    }

    @Override
    public void onContinueToAppInfo(String... permissions) {
    }

    @Override
    public void onCancelled() {
    }
}
