/*
 * Tests the dashboard's profile tab and the two screens it opens against the test portal from
 * PortalTest. account switches the bottom bar to the profile tab and waits until the name from
 * userdata is on screen, so each test starts from a loaded profile. The edit and password screens
 * are built from the intent the profile tab started. Each save is judged by the text toastAfter
 * returns and by whether the screen finishes.
 */
package com.global.skillindia.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 8, 9 and 10: the account screen, edit profile and change password. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends PortalTest {

    /** The dashboard on its profile tab, once userdata has filled in the name. */
    static ActivityController<MainActivity> account(String name) throws InterruptedException {
        ActivityController<MainActivity> main = DashboardTest.dashboard();
        ((BottomNavigationView) main.get().findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.profile);
        // The null check comes first because the name view may not exist yet right after the tab
        // switch.
        await(() -> main.get().findViewById(R.id.userName) != null
                && name.equals(((TextView) main.get().findViewById(R.id.userName)).getText().toString()));
        return main;
    }

    @Test
    public void showsTheNameAndLogsOut() throws InterruptedException {
        MainActivity main = account("Asha Verma").get();
        main.findViewById(R.id.logOutRelativeLayout).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the dialog so the logout has finished before the preferences are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs().contains("userToken"));
        assertEquals(Access.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingBeforeTheProfileRequestFailsIsNoCrash() throws Exception {
        ActivityController<MainActivity> main = DashboardTest.dashboard();
        portal.signal("STOP");
        ((BottomNavigationView) main.get().findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.profile);
        shadowOf(Looper.getMainLooper()).idle();
        // The screen goes through its whole teardown before the profile answer, and the test
        // passes as long as nothing throws.
        main.pause().stop().destroy();
        releasePortal("KILL");
    }

    @Test
    public void editedLastNameIsSavedAndShown() throws InterruptedException {
        ActivityController<MainActivity> main = account("Asha Verma");
        main.get().findViewById(R.id.editProfileRelativeLayout).performClick();
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        EditText lastName = edit.findViewById(R.id.lastName);
        // Editing before the load ends could be overwritten when the answer fills the fields.
        await(() -> lastName.getText().toString().equals("Verma"));
        lastName.setText("Sharma");
        // The edit screen toasts the bare status, so a saved profile reads "success".
        assertEquals("success", toastAfter(() -> edit.findViewById(R.id.saveButton).performClick()));
        assertTrue(edit.isFinishing());
        // After a pause and resume the dashboard must show the saved last name.
        main.pause().resume();
        await(() -> ((TextView) main.get().findViewById(R.id.userName)).getText().toString().equals("Asha Sharma"));
    }

    @Test
    public void passwordChangesOnlyWithTheCurrentOne() throws Exception {
        MainActivity main = account("Asha Verma").get();
        main.findViewById(R.id.changePasswordRelativeLayout).performClick();
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) change.findViewById(R.id.newPassword)).setText("newSecret1");
        ((EditText) change.findViewById(R.id.confirmPassword)).setText("newSecret1");

        ((EditText) change.findViewById(R.id.currentPassword)).setText("wrong");
        assertEquals("Current password is wrong", toastAfter(() -> change.findViewById(R.id.changePasswordButton).performClick()));
        // A refused current password keeps the screen open for another try.
        assertFalse(change.isFinishing());

        ((EditText) change.findViewById(R.id.currentPassword)).setText("secret1");
        assertEquals("Password changed", toastAfter(() -> change.findViewById(R.id.changePasswordButton).performClick()));
        assertTrue(change.isFinishing());
        // A fresh login with the new password must be approved, which shows the server really
        // stored it.
        assertEquals(Integer.valueOf(1), LoginTest.loginAnswer("asha@delhi-skill.example", "newSecret1").getValidity());
    }
}
