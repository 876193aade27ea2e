package com.global.skillindia.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 3: the institute step of the sign-up. */
@RunWith(RobolectricTestRunner.class)
public class SchoolSignUpTest extends PortalTest {

    static SchoolSignUpActivity instituteStep(String email) throws InterruptedException {
        Intent form = new Intent(RuntimeEnvironment.getApplication(), SchoolSignUpActivity.class).putExtra("fname", "Kiran")
                .putExtra("lname", "Rao").putExtra("email", email).putExtra("password", "secret9").putExtra("confpass", "secret9");
        SchoolSignUpActivity step = Robolectric.buildActivity(SchoolSignUpActivity.class, form).setup().get();
        pickInstitute(step, "Delhi", "Delhi Skill Institute");
        return step;
    }

    static String signUp(SchoolSignUpActivity step, String otp) throws InterruptedException {
        ((EditText) step.findViewById(R.id.otpForSingUp)).setText(otp);
        return toastAfter(() -> step.findViewById(R.id.signUpButton).performClick());
    }

    @Test
    public void rightOtpCreatesTheInstructorOnce() throws InterruptedException {
        SchoolSignUpActivity step = instituteStep("kiran@delhi-skill.example");
        Spinner institutes = step.findViewById(R.id.instituteForSignup);
        assertEquals(2, institutes.getCount());
        assertEquals("Others", institutes.getItemAtPosition(1));

        EditText otp = step.findViewById(R.id.otpForSingUp);
        otp.setText("0000");
        step.findViewById(R.id.signUpButton).performClick();
        assertEquals("Please enter correct OTP", otp.getError().toString());

        // the portal itself checks the OTP, and the form goes over TLS
        assertEquals("Please wait for admin approval and login after that.", signUp(step, "1234"));
        assertTrue(portal.console.contains("POST https://api-server.example/api/create_instructor"));
        assertEquals(com.global.skillindia.teacher.Activity.Access.class.getName(),
                shadowOf(step).getNextStartedActivity().getComponent().getClassName());

        assertEquals("This e-mail already exists, try using another email", signUp(instituteStep("kiran@delhi-skill.example"), "1234"));
    }

    @Test
    public void refusedSignUpCanBeTriedAgain() throws InterruptedException {
        SchoolSignUpActivity step = instituteStep("kiran.delhi-skill.example");
        assertEquals("Sign up failed, please try again", signUp(step, "1234"));
        assertTrue(step.findViewById(R.id.signUpButton).isEnabled());
    }
}
