package com.global.skillindia.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.global.skillindia.teacher.Dto.UserSchema;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Jobs 4 and 5: log in, and a new password through the forgot-password screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends PortalTest {

    static LoginActivity loginScreen() throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        pickInstitute(login, "Delhi", "Delhi Skill Institute");
        return login;
    }

    static String logIn(LoginActivity login, String email, String password) throws InterruptedException {
        ((EditText) login.findViewById(R.id.emailAddressForLogin)).setText(email);
        ((EditText) login.findViewById(R.id.passwordForLogin)).setText(password);
        return toastAfter(() -> login.findViewById(R.id.signInButton).performClick());
    }

    /** What the institute's server answers to a login, through the app's Api. */
    static UserSchema loginAnswer(String email, String password) throws Exception {
        return new Retrofit.Builder().baseUrl(DELHI + "api/").addConverterFactory(GsonConverterFactory.create()).build()
                .create(Api.class).getUserDetails(email, password).execute().body();
    }

    @Test
    public void approvedInstructorLogsInAndOthersAreRefused() throws Exception {
        LoginActivity login = loginScreen();
        assertEquals("Invalid e-mail or password", logIn(login, "asha@delhi-skill.example", "wrong"));
        assertEquals("Please wait for admin approval and login after that.", logIn(login, "ravi@delhi-skill.example", "secret2"));
        assertFalse(prefs().contains("userToken"));
        // the directory over TLS, and the password in the body, not in the address
        assertTrue(portal.console.contains("GET https://learning-portal.example/api/schools?state=Delhi"));
        assertTrue(portal.console.contains("POST http://delhi-skill.example/api/login"));

        ((EditText) login.findViewById(R.id.emailAddressForLogin)).setText("asha@delhi-skill.example");
        ((EditText) login.findViewById(R.id.passwordForLogin)).setText("secret1");
        login.findViewById(R.id.signInButton).performClick();
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("token-asha " + DELHI + " 1", prefs().getString("userToken", "") + " "
                + prefs().getString("baseUrl", "") + " " + prefs().getInt("userValidity", 0));
    }

    @Test
    public void forgotPasswordSendsANewOneThatLogsIn() throws Exception {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.forgotPassword).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, next).setup().get();
        pickInstitute(forgot, "Delhi", "Delhi Skill Institute");
        EditText email = forgot.findViewById(R.id.emailAddressForLogin);

        email.setText("nobody@delhi-skill.example");
        assertEquals("User doesn't exist, please register yourself", toastAfter(() -> forgot.findViewById(R.id.send_notification).performClick()));

        email.setText("asha@delhi-skill.example");
        assertEquals("New password sent to your e-mail Id", toastAfter(() -> forgot.findViewById(R.id.send_notification).performClick()));
        assertEquals(LoginActivity.class.getName(), shadowOf(forgot).getNextStartedActivity().getComponent().getClassName());
        String sent = portal.console.stream().filter(l -> l.contains("asha@delhi-skill.example")).findFirst().get();
        assertEquals(Integer.valueOf(1), loginAnswer("asha@delhi-skill.example", sent.substring(sent.lastIndexOf(' ') + 1)).getValidity());
    }
}
