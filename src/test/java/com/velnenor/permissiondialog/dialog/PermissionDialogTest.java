/*
 * Checks that the framework PermissionDialog and the support CompatPermissionDialog each show the
 * permission's name and rationale and report the user's choice to the InteractionListener. The
 * listener checks that the only permission passed is the location one and records "ok", "continue"
 * or "cancel" in mReported, so the final assertion proves both which callbacks ran and their
 * order. shown idles the main looper, takes the latest AlertDialog and checks its texts, and click
 * presses a button and idles again so the callback has run.
 */
package com.velnenor.permissiondialog.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.velnenor.permissiondialog.model.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import permissiondialog.sonymobile.com.permissiondialog.R;

@RunWith(RobolectricTestRunner.class)
public class PermissionDialogTest {

    /**
     * Name, label and rationale of the one permission every dialog here shows; shown checks the
     * label and rationale texts.
     */
    private static final Permission LOCATION = new Permission(
            "android.permission.ACCESS_FINE_LOCATION", "Location", "Access precise location");

    /**
     * Callbacks in the order they ran, compared whole at the end of each test.
     */
    private final List<String> mReported = new ArrayList<>();

    private final InteractionListener mListener = new InteractionListener() {
        @Override
        public void onPermissionOkClicked(String... permissions) {
            // Both button callbacks must receive exactly the location permission name, nothing
            // more.
            assertArrayEquals(new String[] {LOCATION.getName()}, permissions);
            mReported.add("ok");
        }

        @Override
        public void onContinueToAppInfo(String... permissions) {
            assertArrayEquals(new String[] {LOCATION.getName()}, permissions);
            mReported.add("continue");
        }

        @Override
        public void onCancelled() {
            mReported.add("cancel");
        }
    };

    private static AlertDialog shown() {
        shadowOf(Looper.getMainLooper()).idle();
        // Gets the most recently shown AlertDialog, so each shown call refers to the dialog just
        // opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View view = dialog.getWindow().getDecorView();
        assertEquals("Location", ((TextView) view.findViewById(R.id.permission_name)).getText());
        assertEquals("Access precise location",
                ((TextView) view.findViewById(R.id.permission_rationale)).getText());
        return dialog;
    }

    private static void click(AlertDialog dialog, int button) {
        // Idling after the click lets a callback posted to the main looper run before the test
        // reads mReported.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void frameworkDialogsShowThePermissionsAndReportTheChoice() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        PermissionDialog.newInstance(PermissionDialog.Type.ASK_PERMISSION, mListener, LOCATION)
                .show(activity.getFragmentManager(), "ask");
        AlertDialog ask = shown();
        // The ask dialog hides dialog_body_2, and its positive button reports "ok".
        assertEquals(View.GONE, ask.findViewById(R.id.dialog_body_2).getVisibility());
        click(ask, DialogInterface.BUTTON_POSITIVE);

        PermissionDialog.newInstance(PermissionDialog.Type.CONTINUE, mListener, LOCATION)
                .show(activity.getFragmentManager(), "continue");
        AlertDialog next = shown();
        // The continue dialog shows dialog_body_2, and its positive button reports "continue".
        assertEquals(View.VISIBLE, next.findViewById(R.id.dialog_body_2).getVisibility());
        click(next, DialogInterface.BUTTON_POSITIVE);

        PermissionDialog.newInstance(PermissionDialog.Type.CONTINUE, mListener, LOCATION)
                .show(activity.getFragmentManager(), "cancel");
        // Cancelling the dialog itself, not a button, reports "cancel".
        shown().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("ok", "continue", "cancel"), mReported);
    }

    @Test
    public void supportDialogsShowThePermissionsAndReportTheChoice() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        CompatPermissionDialog.newInstance(PermissionDialog.Type.ASK_PERMISSION, mListener,
                LOCATION).show(activity.getSupportFragmentManager(), "ask");
        AlertDialog ask = shown();
        // The compat ask dialog must have text in dialog_body_1; its negative button reports
        // "cancel".
        assertTrue(((TextView) ask.findViewById(R.id.dialog_body_1)).getText().length() > 0);
        click(ask, DialogInterface.BUTTON_NEGATIVE);

        CompatPermissionDialog.newInstance(PermissionDialog.Type.CONTINUE, mListener, LOCATION)
                .show(activity.getSupportFragmentManager(), "continue");
        click(shown(), DialogInterface.BUTTON_POSITIVE);
        // Negative on ask then positive on continue give "cancel" then "continue".
        assertEquals(List.of("cancel", "continue"), mReported);
    }
}
