package com.sonyericsson.extras.liveware.extension.weather;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;

import com.velnenor.permissiondialog.dialog.PermissionDialog;
import com.velnenor.permissiondialog.dialog.PermissionDialog.Type;
import com.velnenor.permissiondialog.dialog.SimpleInteractionListener;
import com.velnenor.permissiondialog.factory.PermissionFactory;
import com.velnenor.permissiondialog.manager.PermissionHelper;
import com.velnenor.permissiondialog.model.Permission;
import com.velnenor.permissiondialog.util.QueuableHandler;

import java.lang.ref.WeakReference;

/**
 * This class handles message between the UI thread and worker thread. It
 * currently supports showing a permission rationale dialog and show a dialog
 * which asks the user to go to app settings.
 */
public class DialogHandler extends QueuableHandler {

    /** A weak reference to the owner activity. */
    private WeakReference<SearchLocationActivity> mActivity;

    /** Listens to requests from the dialog. */
    private SimpleInteractionListener mGenericInteractionListener;

    /** A helper class for handling permissions. */
    private PermissionHelper mPermissionHelper;


    /**
     * Constructor
     *
     * @param activity The owner activity.
     * @param permissionHelper The helper to use.
     */
    public DialogHandler(SearchLocationActivity activity,
                         PermissionHelper permissionHelper) {

        // The handler may still hold queued messages after the activity is destroyed, so it keeps
        // only a weak reference and every use below checks for null first.
        mActivity = new WeakReference<SearchLocationActivity>(activity);
        // This listener reads mPermissionHelper only when the callback fires, so the field being
        // assigned after this block is fine.
        mGenericInteractionListener = new SimpleInteractionListener() {

            @Override
            public void onContinueToAppInfo(String... permissions) {
                SearchLocationActivity activity = mActivity.get();
                if (activity != null) {
                    Intent intent = mPermissionHelper.createSettingAppInfoViewIntent(
                            activity.getPackageName());
                    activity.startActivity(intent);
                }
            }

        };
        this.mPermissionHelper = permissionHelper;
    }

    @Override
    protected boolean storeMessage(Message message) {
        // Returns true for every message, whatever its what value.
        return true;
    }

    @Override
    protected void processMessage(Message msg) {
        SearchLocationActivity activity = mActivity.get();
        if (activity != null) {
            // MESSAGE_ASK_PERMISSION expects arg1 as the request code and obj as one permission
            // name. MESSAGE_CONTINUE_SETTINGS expects obj as a String array or a single String.
            // Any other value is ignored.
            // Messages that arrive after the activity is gone are dropped.
            switch (msg.what) {
                case WeatherConstants.MESSAGE_ASK_PERMISSION:
                    // Show the permission rationale dialog
                    String permissionName = String.valueOf(msg.obj);
                    int requestCode = msg.arg1;
                    showPermissionRationaleDialog(requestCode, permissionName);
                    break;
                case WeatherConstants.MESSAGE_CONTINUE_SETTINGS:
                    // Direct the user to the app settings
                    String[] perms;
                    // A single name is wrapped so the dialog always receives an array.
                    if (msg.obj instanceof String[]) {
                        perms = (String[]) msg.obj;
                    } else {
                        perms = new String[] {
                                (String) msg.obj
                        };
                    }
                    showContinueToSettingsDialog(perms);
                    break;
                default:
            }
        }
    }

    /**
     * Shows a permission rationale dialog. The dialog will be intercepted if
     * this is the first time we're here for the permission. Then there will be
     * a different dialog with some more information.
     *
     * @param requestCode The request code forwarded in the permission request.
     * @param permission The permission to request.
     */
    private void showPermissionRationaleDialog(final int requestCode, String permission) {
        final SearchLocationActivity activity = mActivity.get();
        if (activity != null) {
            boolean showRationale = mPermissionHelper.showPermissionRationale(activity,
                    permission);

            PermissionFactory permFactory = new PermissionFactory(activity);
            Permission[] perms = permFactory.makePermissionArray(permission);

            PermissionDialog dialog;
            // A false rationale result alone does not lead to the settings dialog. On first run
            // the ask dialog is shown instead.
            if (!showRationale && !WeatherExtensionUtils.isFirstRun()) {
                dialog = PermissionDialog.newInstance(Type.CONTINUE,
                        mGenericInteractionListener,
                        perms);
            } else {
                // Clear and reset
                SharedPreferences.Editor editor = WeatherExtensionUtils.initializeEditor(null);
                // This is written with apply(), which stores it asynchronously. It is written on
                // every pass through this branch, not only the first.
                editor.putBoolean(WeatherConstants.KEY_FIRST_RUN, false);
                editor.apply();

                dialog = PermissionDialog.newInstance(Type.ASK_PERMISSION,
                        new SimpleInteractionListener() {

                    @Override
                    public void onPermissionOkClicked(String... permissions) {
                        // The request code is passed through unchanged, so the activity's
                        // permission result can be matched to this request.
                        mPermissionHelper.requestPermissions(activity, requestCode, permissions);
                    }

                }, perms);
            }
            // Both dialog types use the same class-name tag.
            dialog.show(activity.getFragmentManager(), dialog.getClass().getName());
        }
    }

    /**
     * Shows a dialog which gives the user the option to go to the settings
     * activity manually. This is useful when the user has denied a permission
     * request and is unlikely to turn on the permission via an in app request,
     * thus we direct the user to the settings activity.
     *
     * @param permissionNames The permissions to redirect about.
     */
    private void showContinueToSettingsDialog(String... permissionNames) {
        SearchLocationActivity activity = mActivity.get();
        if (activity != null) {
            PermissionFactory permFactory = new PermissionFactory(activity);
            Permission[] permissions = permFactory.makePermissionArray(permissionNames);
            PermissionDialog dialog = PermissionDialog.newInstance(Type.CONTINUE,
                    mGenericInteractionListener, permissions);
            dialog.show(activity.getFragmentManager(), dialog.getClass().getName());
        }
    }
}
