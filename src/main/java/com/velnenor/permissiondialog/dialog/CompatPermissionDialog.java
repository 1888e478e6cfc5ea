package com.velnenor.permissiondialog.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.velnenor.permissiondialog.model.Permission;

/**
 * Permission dialog based on the support library DialogFragment.
 */
public class CompatPermissionDialog extends DialogFragment {

    /** ARGUMENTS - permissions (Bundle) */
    public static final String ARGS_PERMISSIONS = "permissions";

    /** ARGUMENTS - dialog_type (int) value of Type */
    public static final String ARGS_DIALOG_TYPE = "dialog_type";

    private InteractionListener mListener;

    private Permission[] mPermissions;

    private PermissionDialog.Type mType;

    /**
     * Create a new instance of the permission dialog initialized
     * to display the permissions in permissions along with an
     * explanation of the request.
     * The listener must not be null.
     *
     * @param type The type of the dialog
     * @param listener An interaction listener
     * @param permissions All permissions which should be displayed
     * @return Returns a new instance of CompatPermissionDialog already initialized
     * and ready to use
     **/
    public static CompatPermissionDialog newInstance(PermissionDialog.Type type, InteractionListener listener, Permission... permissions) {
        // The listener is set on the instance, not in the arguments, so it is not restored if the
        // fragment is recreated.
        Bundle b = new Bundle();
        CompatPermissionDialog newDialog = new CompatPermissionDialog();

        newDialog.setInteractionListener(listener);
        b.putParcelableArray(ARGS_PERMISSIONS, permissions);
        // Stored as an ordinal, so reordering PermissionDialog.Type changes what stored arguments
        // mean.
        b.putInt(ARGS_DIALOG_TYPE, type.ordinal());
        newDialog.setArguments(b);

        return newDialog;
    }

    public void setInteractionListener(InteractionListener listener) {
        if (listener == null) {
            throw new RuntimeException("Listener can't be null.");
        }
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads only the arguments, not savedInstanceState; the framework keeps arguments across
        // recreation.
        Bundle arguments = getArguments();
        if (null == arguments) {
            throw new RuntimeException("ARGUMENTS can't be null");
        }

        Parcelable[] parcels = arguments.getParcelableArray(ARGS_PERMISSIONS);
        mPermissions = new Permission[parcels.length];
        for (int i = 0; i < parcels.length; i++) {
            mPermissions[i] = (Permission) parcels[i];
        }

        // Falls back to ASK_PERMISSION when no type is stored.
        mType = PermissionDialog.Type.values()[arguments.getInt(ARGS_DIALOG_TYPE, PermissionDialog.Type.ASK_PERMISSION.ordinal())];

        if (mPermissions == null) {
            throw new RuntimeException("ARGS_PERMISSIONS can't be null");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();

        Dialog dialog;
        // Any type other than ASK_PERMISSION builds the continue dialog.
        if (PermissionDialog.Type.ASK_PERMISSION.equals(mType)) {
            dialog = new PermissionDialogFactory(context).buildAskPermissionDialog(mListener, mPermissions);
        } else {
            dialog = new PermissionDialogFactory(context).buildContinueDialog(mListener, mPermissions);
        }
        return dialog;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so no callbacks reach the old host; a later cancel is then not
        // reported.
        mListener = null;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // The listener is null after onDetach, or if the dialog was built without newInstance.
        if (null != mListener) {
            mListener.onCancelled();
        }
    }

}
