/*
 * Builds the body of a permission dialog: it inflates a layout into this RelativeLayout, writes
 * the app name into the top text, and for CONTINUE into the bottom text as well, then lists one
 * row per permission. The constructor runs initialize, which finds the child views that
 * setDisplayedPermissions later fills, so rows can be added only after construction. Each call to
 * setDisplayedPermissions clears the earlier rows first.
 */
package com.velnenor.permissiondialog.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnenor.permissiondialog.model.Permission;
import com.velnenor.permissiondialog.util.AppUtils;

import permissiondialog.sonymobile.com.permissiondialog.R;

/**
 * View showing the requested permissions and their rationale.
 */
class PermissionDialogView extends RelativeLayout {

    private LinearLayout mPermissionContainer;

    /**
     * This default is kept when the constructor gets a null type.
     */
    private PermissionDialog.Type mType = PermissionDialog.Type.ASK_PERMISSION;

    private TextView mTopText;

    private TextView mBottomText;

    public PermissionDialogView(Context context, PermissionDialog.Type type) {
        super(context);
        if (type != null) {
            mType = type;
        }
        initialize();
    }

    private void initialize() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.permission_dialog, this);
        // Converts 10 dp to pixels: at density 2.0 this gives 20 px, and a fraction is cut off by
        // the int cast.
        int pad = (int) (getResources().getDisplayMetrics().density * 10);
        rootView.setPadding(pad, pad, pad, pad);
        mPermissionContainer = (LinearLayout) rootView.findViewById(R.id.permission_container);
        mTopText = (TextView) rootView.findViewById(R.id.dialog_body_1);
        mBottomText = (TextView) rootView.findViewById(R.id.dialog_body_2);
        setupDialogInfo();
    }

    private void setupDialogInfo() {
        String appName = AppUtils.getApplicationName(getContext());
        // The format string is picked by type, and the app name goes into its placeholder through
        // String.format.
        String s = getContext().getString(mType.equals(PermissionDialog.Type.ASK_PERMISSION) ?
                R.string.runtimepermission_strings_somc_dialog1_body1_txt : R.string.runtimepermission_strings_somc_dialog2_body1_txt);
        mTopText.setText(String.format(s, appName));
        // Only CONTINUE shows the bottom text; for other types its visibility stays as the layout
        // sets it.
        if (mType.equals(PermissionDialog.Type.CONTINUE)) {
            s = getContext().getString(R.string.runtimepermission_strings_somc_dialog2_body2_txt);
            mBottomText.setText(String.format(s, appName));
            mBottomText.setVisibility(VISIBLE);
        }
    }

    public void setDisplayedPermissions(Permission... permissions) {
        // Clearing the old rows first means repeated calls replace the list instead of adding to
        // it.
        mPermissionContainer.removeAllViews();

        for (Permission permission : permissions) {
            // The item is inflated into this wrapper, which is what gets added to the container.
            LinearLayout root = new LinearLayout(getContext());
            View item = View.inflate(getContext(), R.layout.permission_list_item, root);
            PermissionViewHolder holder = new PermissionViewHolder(item);
            holder.mPermissionName.setText(permission.getPermissionGroup());
            holder.mRationaleText.setText(permission.getDescription());
            mPermissionContainer.addView(item);
        }
    }

    /**
     * Looks up the name and rationale text views of one inflated row.
     */
    static class PermissionViewHolder {
        TextView mPermissionName;

        TextView mRationaleText;

        public PermissionViewHolder(View root) {
            mPermissionName = (TextView) root.findViewById(R.id.permission_name);
            mRationaleText = (TextView) root.findViewById(R.id.permission_rationale);
        }
    }
}
