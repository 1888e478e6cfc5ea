package com.velnenor.permissiondialog.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.velnenor.permissiondialog.model.Permission;

/**
 * A simple dialog fragment which informs the user why permission(s) are
 * required and then allows the user to grant (or deny) the permission(s).
 * To use the dialog call {@link #newInstance(com.velnenor.permissiondialog.dialog.PermissionDialog.Type, com.velnenor.permissiondialog.dialog.InteractionListener, com.velnenor.permissiondialog.model.Permission...)}
 * with the required permission(s).
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PermissionDialog extends DialogFragment {

    /** ARGUMENTS - permissions (Bundle) */
    public static final String ARGS_PERMISSIONS = "permissions";

    /** ARGUMENTS - dialog_type (int) value of Type */
    public static final String ARGS_DIALOG_TYPE = "dialog_type";

    private InteractionListener mListener;

    private Permission[] mPermissions;

    private Type mType;

    /**
     * Create a new instance of the permission dialog initialized
     * to display the permissions in permissions along with an
     * explanation of the request.
     * The listener must not be null.
     *
     * @param type The type of the dialog
     * @param listener An interaction listener
     * @param permissions All permissions which should be displayed
     * @return Returns a new instance of PermissionDialog already initialized
     * and ready to use
     **/
    public static PermissionDialog newInstance(Type type, InteractionListener listener, Permission... permissions) {
        // The listener lives only on this instance; after recreation it is null until
        // setInteractionListener is called again.
        Bundle b = new Bundle();
        PermissionDialog newDialog = new PermissionDialog();

        newDialog.setInteractionListener(listener);
        b.putParcelableArray(ARGS_PERMISSIONS, permissions);
        // Stored as an ordinal; reordering Type changes the meaning of stored arguments and saved
        // state.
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
    public void onSaveInstanceState(Bundle outState) {
        // Writes the same keys as the arguments so onCreate can read either bundle the same way;
        // mType must be set by then.
        outState.putParcelableArray(ARGS_PERMISSIONS, mPermissions);
        outState.putInt(ARGS_DIALOG_TYPE, mType.ordinal());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle savedData = savedInstanceState;
        // Saved state takes precedence over the original arguments.
        if (null == savedInstanceState) {
            savedData = getArguments();
        }

        Parcelable[] parcels = savedData.getParcelableArray(ARGS_PERMISSIONS);
        mPermissions = new Permission[parcels.length];
        for (int i = 0; i < parcels.length; i++) {
            mPermissions[i] = (Permission) parcels[i];
        }

        // A missing type falls back to ASK_PERMISSION.
        mType = Type.values()[savedData.getInt(ARGS_DIALOG_TYPE, Type.ASK_PERMISSION.ordinal())];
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
        if (Type.ASK_PERMISSION.equals(mType)) {
            dialog = new PermissionDialogFactory(context).buildAskPermissionDialog(mListener, mPermissions);
        } else {
            dialog = new PermissionDialogFactory(context).buildContinueDialog(mListener, mPermissions);
        }
        return dialog;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so no callbacks reach the old host.
        mListener = null;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // Null after onDetach, so a cancel then goes unreported.
        if (null != mListener) {
            mListener.onCancelled();
        }
    }

    /**
     * Constants are persisted by ordinal: append new ones, don't reorder.
     */
    public enum Type {
        ASK_PERMISSION,
        CONTINUE
    }

    /**
     * The framework Fragment only has getContext from API 23; returning the host activity makes it
     * work on older releases.
     */
    @Override
    public Context getContext() {
        return getActivity();
    }
}
