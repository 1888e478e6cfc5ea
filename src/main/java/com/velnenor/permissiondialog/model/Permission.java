/*
 * Immutable value carrying a permission's name, group label and description, which can be written
 * to and rebuilt from a Parcel, so it can travel inside a Bundle or Intent.
 */
package com.velnenor.permissiondialog.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A permission as the dialogs show it: its name, the group it belongs to and what it allows.
 */
public class Permission implements Parcelable {

    private final String mName;

    private final String mPermissionGroup;

    private final String mDescription;

    public Permission(String name, String permissionGroup, String description) {
        mName = name;
        mPermissionGroup = permissionGroup;
        mDescription = description;
    }

    /**
     * Reads the three strings in the order writeToParcel writes them: name, group, description.
     * Changing one order without the other would swap the fields.
     */
    private Permission(Parcel in) {
        this(in.readString(), in.readString(), in.readString());
    }

    public String getName() {
        return mName;
    }

    public String getPermissionGroup() {
        return mPermissionGroup;
    }

    public String getDescription() {
        return mDescription;
    }

    @Override
    public int describeContents() {
        // Zero, because only strings are written and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mPermissionGroup);
        dest.writeString(mDescription);
    }

    /**
     * The Parcelable contract needs this public static field, named CREATOR, to rebuild single
     * instances and arrays.
     */
    public static final Creator<Permission> CREATOR = new Creator<Permission>() {
        @Override
        public Permission createFromParcel(Parcel in) {
            return new Permission(in);
        }

        @Override
        public Permission[] newArray(int size) {
            return new Permission[size];
        }
    };
}
