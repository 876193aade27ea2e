/*
 * Drives the start screen and the sign-up form through Robolectric, reading where each tap leads
 * from the intents the activity has started. One test stores an approved session in the
 * preferences from PortalTest.prefs. It checks that both start classes go straight to MainActivity
 * exactly once, while System.out is captured to see that the token is never printed. The sign-up
 * test changes one field at a time so each refusal shows before a valid form is passed on.
 */
package com.global.skillindia.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

/** Jobs 1 and 2: the start screen and the sign-up form. */
@RunWith(RobolectricTestRunner.class)
public class AccessTest {

    static String next(Activity activity) {
        // Each call consumes the start it returns, so two taps are checked in turn; with none left
        // it returns null and getComponent throws, failing the test.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void signInAndSignUpOpenTheirScreens() {
        Access access = Robolectric.buildActivity(Access.class).setup().get();
        access.findViewById(R.id.signInButton).performClick();
        assertEquals(LoginActivity.class.getName(), next(access));
        access.findViewById(R.id.signUpButton).performClick();
        assertEquals(ActivitySignup.class.getName(), next(access));
    }

    @Test
    public void storedSessionGoesOnToOneDashboardAndKeepsTheTokenOutOfTheLog() {
        // commit writes before the activity is built, so its onCreate already sees the session.
        PortalTest.prefs().edit().putInt("userValidity", 1).putBoolean("DataLoaded", true).putString("userToken", "token-asha").commit();
        PrintStream console = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            // The two start classes share a name but not a package, and both must forward a stored
            // session.
            for (Class<? extends Activity> start : List.of(Access.class, com.global.skillindia.teacher.Activity.Access.class)) {
                Activity access = Robolectric.buildActivity(start).setup().get();
                assertEquals(MainActivity.class.getName(), next(access));
                // No second start proves MainActivity was opened only once.
                assertNull(shadowOf(access).getNextStartedActivity());
            }
        } finally {
            // Restored in finally so a failing assertion still leaves later output on the console.
            System.setOut(console);
        }
        assertFalse(log.toString().contains("token-asha"));
    }

    @Test
    public void signUpRefusesEachBadFieldThenOpensTheInstituteStep() {
        ActivitySignup form = Robolectric.buildActivity(ActivitySignup.class).setup().get();
        EditText first = form.findViewById(R.id.FirstNameForSignup);
        EditText password = form.findViewById(R.id.passwordForSignup);
        EditText confirm = form.findViewById(R.id.confpasswordForSignup);
        ((EditText) form.findViewById(R.id.LastNameForSignup)).setText("Rao");
        ((EditText) form.findViewById(R.id.emailAddressForSignup)).setText("kiran@delhi-skill.example");

        password.setText("secret9");
        confirm.setText("secret9");
        form.findViewById(R.id.signUpButton).performClick();
        // Only the first name is empty, so its error is the one raised.
        assertEquals("First name is required", first.getError().toString());

        first.setText("Kiran");
        // Now only the confirmation differs from the password.
        confirm.setText("secret8");
        form.findViewById(R.id.signUpButton).performClick();
        assertEquals("Please retype password correctly", confirm.getError().toString());

        // Five matching characters, one short of six, so only the length rule can refuse them.
        password.setText("short");
        confirm.setText("short");
        form.findViewById(R.id.signUpButton).performClick();
        assertEquals("Password should be atleast 6 characters long", password.getError().toString());

        password.setText("secret9");
        confirm.setText("secret9");
        form.findViewById(R.id.signUpButton).performClick();
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(SchoolSignUpActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Kiran Rao kiran@delhi-skill.example secret9 secret9", String.join(" ", next.getStringExtra("fname"),
                next.getStringExtra("lname"), next.getStringExtra("email"), next.getStringExtra("password"), next.getStringExtra("confpass")));
    }
}
