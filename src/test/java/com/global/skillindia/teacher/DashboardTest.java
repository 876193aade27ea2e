/*
 * Tests MainActivity's dashboard: the WebView page it loads from the server's answer, the bottom
 * bar that moves that page between sections or swaps in the account fragment, and the file chooser
 * the page can open. dashboard stores a session, starts the activity and waits for the page
 * address. It then checks that the address is DELHI plus user/dashboard and reports that page as
 * finished, which the section tests rely on. The chooser's results go through
 * ShadowFileChooserParams, so parseResult gives Uris without a WebView provider.
 */
package com.global.skillindia.teacher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Jobs 6 and 7: the dashboard page, its bottom bar, and a file chosen for the page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DashboardTest.ShadowFileChooserParams.class)
public class DashboardTest extends PortalTest {

    /** How a device's WebView reads a chooser's answer; Robolectric has no WebView provider for it. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        @Implementation
        public static Uri[] parseResult(int resultCode, Intent data) {
            return resultCode == Activity.RESULT_OK && data != null && data.getData() != null ? new Uri[] {data.getData()} : null;
        }
    }

    /** The dashboard with the page that authurl answers finished loading. */
    static ActivityController<MainActivity> dashboard() throws InterruptedException {
        storeSession("token-asha");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        WebView page = main.get().findViewById(R.id.wv_admin);
        // The address arrives through a network request, so the test polls instead of reading it
        // at once.
        await(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals(DELHI + "user/dashboard", shadowOf(page).getLastLoadedUrl());
        // Robolectric's WebView only records addresses, so the finished page has to be reported by
        // hand.
        shadowOf(page).getWebViewClient().onPageFinished(page, DELHI + "user/dashboard");
        return main;
    }

    @Test
    public void pageLoadsAndTheBottomBarOpensItsSections() throws InterruptedException {
        MainActivity main = dashboard().get();
        WebView page = main.findViewById(R.id.wv_admin);
        BottomNavigationView bar = main.findViewById(R.id.bottom_nav);
        bar.setSelectedItemId(R.id.live_classes);
        assertEquals(DELHI + "/user/live_classes", shadowOf(page).getLastLoadedUrl());
        bar.setSelectedItemId(R.id.upload);
        assertEquals(DELHI + "/user/courses", shadowOf(page).getLastLoadedUrl());
        bar.setSelectedItemId(R.id.profile);
        // Lets the fragment transaction for the profile tab run before the frame is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof AccountFragment);

        // from the account screen, live classes brings the dashboard back and opens that section after its first page
        bar.setSelectedItemId(R.id.live_classes);
        shadowOf(Looper.getMainLooper()).idle();
        WebView again = main.findViewById(R.id.wv_admin);
        // The dashboard view is recreated, so the test waits on the new WebView rather than the
        // old one.
        await(() -> shadowOf(again).getLastLoadedUrl() != null);
        shadowOf(again).getWebViewClient().onPageFinished(again, shadowOf(again).getLastLoadedUrl());
        assertEquals(DELHI + "/user/live_classes", shadowOf(again).getLastLoadedUrl());
    }

    @Test
    public void unknownTokenShowsTheServersMessage() throws InterruptedException {
        // A token the portal does not know makes the dashboard show the server's message.
        storeSession("expired");
        Robolectric.buildActivity(MainActivity.class).setup();
        // The toast follows an asynchronous answer, hence the wait.
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Your session has expired, please log in again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingBeforeThePageAddressComesIsNoCrash() throws Exception {
        storeSession("token-asha");
        portal.signal("STOP");
        // The activity is torn down before the page address arrives, and passing means no late
        // callback touched it.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        releasePortal("CONT");
    }

    @Test
    public void chosenFileCancelOrRefusalGoesBackToThePage() throws InterruptedException {
        MainActivity main = dashboard().get();
        WebView page = main.findViewById(R.id.wv_admin);
        List<Uri[]> answers = new ArrayList<>();
        // Records every value handed back, nulls included, so each step's answer is found by
        // index.
        ValueCallback<Uri[]> callback = answers::add;
        // A minimal request accepting any file type in single-file mode.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[] {"*/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
        };
        Uri file = Uri.parse("file:///sdcard/lesson.pdf");

        // true means the dashboard has taken over the callback and must answer it.
        assertTrue(shadowOf(page).getWebChromeClient().onShowFileChooser(page, callback, params));
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // A refused permission must still answer the callback, with null, so the page is not left
        // waiting.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(answers.get(0));

        // With the permission already granted, the chooser is started directly, with no permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, callback, params);
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        // The picked file reaches the page through the shadow parseResult.
        assertArrayEquals(new Uri[] {file}, answers.get(1));

        shadowOf(page).getWebChromeClient().onShowFileChooser(page, callback, params);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A cancel gives null, the same as a refusal.
        assertNull(answers.get(2));
    }
}
