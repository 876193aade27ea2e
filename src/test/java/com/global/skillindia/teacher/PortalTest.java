package com.global.skillindia.teacher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Spinner;

import com.global.skillindia.teacher.Dto.Helpers;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Base of the tests that run against the portal stand-in, started afresh for each test. */
abstract class PortalTest {
    static final String DELHI = "http://delhi-skill.example/";
    Portal portal;

    @Before
    public void startPortal() throws Exception {
        portal = new Portal();
    }

    @After
    public void stopPortal() throws Exception {
        portal.close();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
    }

    /** The session that a login of the data's approved instructor stores. */
    static void storeSession(String token) {
        prefs().edit().putInt("userValidity", 1).putBoolean("DataLoaded", true)
                .putString("userToken", token).putString("baseUrl", DELHI).commit();
    }

    /** Runs the main looper, where the app's network callbacks land, until done. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Lets the portal, held by a STOP signal, go on with signal (CONT or KILL), then runs the answer that lands on the main looper. */
    void releasePortal(String signal) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idle();
        portal.signal(signal);
        for (int i = 0; i < 500 && looper.isIdle(); i++) Thread.sleep(10);
        assertFalse("no answer", looper.isIdle());
        looper.idle();
    }

    /** The text of the toast that action leads to. */
    static String toastAfter(Runnable action) throws InterruptedException {
        ShadowToast.reset();
        action.run();
        await(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    static void pick(Spinner spinner, String item) throws InterruptedException {
        for (int i = 0; i < spinner.getCount(); i++)
            if (spinner.getItemAtPosition(i).toString().equals(item)) spinner.setSelection(i, false);
        await(() -> spinner.getSelectedItem().toString().equals(item));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Chooses the state, then one of its institutes, as the sign-up, login and forgot-password screens offer them. */
    static void pickInstitute(Activity screen, String state, String institute) throws InterruptedException {
        Spinner institutes = screen.findViewById(R.id.instituteForSignup);
        await(() -> institutes.getAdapter() != null);
        pick(screen.findViewById(R.id.stateForSignup), state);
        await(() -> institutes.getCount() > 1);
        pick(institutes, institute);
    }
}
