/*
 * Covers SplashActivity's branches by the backend's answer and the user's permission choices. A
 * success answer is kept and leads to the conditions screen with isStart set. A higher
 * version_code shows an update dialog. Any other answer, or no network, still leads on without
 * keeping anything. Denied, denied for good and granted permissions end in a toast, the settings
 * page or navigation. A loaded interstitial holds navigation back until it is dismissed.
 */
package com.nortalia.friendsearch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.TextView;

import com.nortalia.friendsearch.ADHelper;
import com.nortalia.friendsearch.AppTestCase;
import com.nortalia.friendsearch.R;

import java.nio.file.Files;
import java.time.Duration;

import backend.AppsBackend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class SplashActivityTest extends AppTestCase {
    private static final String CONDITIONS = ConditionActivity.class.getName();

    @Test
    public void successKeepsTheAnswerAndOpensTheConditions() throws Exception {
        SplashActivity splash = launchSplash();
        loopUntil(() -> nextScreen(splash) != null);
        assertEquals(CONDITIONS, nextScreen(splash));
        assertTrue(shadowOf(splash).peekNextStartedActivity().getBooleanExtra("isStart", false));
        assertTrue(splash.isFinishing());
        // Reads back what the splash stored; a banner id then proves the answer was kept.
        ADHelper.getData(splash);
        assertTrue(bannerShows(splash));
    }

    @Test
    public void updateShowsTheDialogWhoseButtonOpensTheLink() throws Exception {
        // Only version_code changes, from 4 to 5, so the dialog is the effect of that single
        // field.
        useBackendData(Files.readString(AppsBackend.DEFAULT_DATA).replace("\"version_code\": 4", "\"version_code\": 5"));
        SplashActivity splash = launchSplash();
        loopUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Please update the app", ((TextView) dialog.findViewById(R.id.txtTitle)).getText().toString());
        // btnExit opens the store link and leaves the splash open behind it.
        dialog.findViewById(R.id.btnExit).performClick();
        Intent link = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.nortalia.friendsearch", link.getDataString());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void otherAnswersAndNoNetworkNavigateWithoutKeeping() throws Exception {
        // An array instead of an object is an answer that must not be kept, yet navigation still
        // goes on.
        useBackendData("[]");
        SplashActivity failed = launchSplash();
        loopUntil(() -> nextScreen(failed) != null);
        assertEquals(CONDITIONS, nextScreen(failed));
        assertFalse(bannerShows(failed));

        ConnectivityManager connectivity = (ConnectivityManager) failed.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what isNetworkAvailable reads as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashActivity offline = launchSplash();
        loopUntil(() -> nextScreen(offline) != null);
        assertEquals(CONDITIONS, nextScreen(offline));
    }

    @Test
    public void permissionAnswersDecideWhetherTheSplashGoesOn() throws Exception {
        // Denied with the rationale flag true is an ordinary denial: a toast appears, the splash
        // finishes and no screen opens.
        SplashActivity denied = answerPermissions(PackageManager.PERMISSION_DENIED, true);
        assertEquals("App could not work without Contact Permission!", ShadowToast.getTextOfLatestToast());
        assertTrue(denied.isFinishing());
        assertNull(shadowOf(denied).peekNextStartedActivity());

        // With the rationale flag false, the same denial counts as denied for good and opens this
        // app's settings page.
        SplashActivity forever = answerPermissions(PackageManager.PERMISSION_DENIED, false);
        assertTrue(forever.isFinishing());
        Intent settings = shadowOf(forever).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.nortalia.friendsearch", settings.getDataString());

        SplashActivity granted = answerPermissions(PackageManager.PERMISSION_GRANTED, false);
        loopUntil(() -> nextScreen(granted) != null);
        assertEquals(CONDITIONS, nextScreen(granted));
    }

    private SplashActivity answerPermissions(int result, boolean askAgain) {
        // Built without launch(), so no permission is held beforehand and the splash opens the
        // permission dialog.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        answerPermissionDialog(splash, result, askAgain);
        return splash;
    }

    @Test
    public void theNextScreenWaitsForALoadedInterstitialToBeDismissed() throws Exception {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        SplashActivity withAd = launchSplash();
        // With the default data an ad loads, so running the navigation task starts no screen;
        // idling the rest of the queue then reaches the conditions screen.
        runUntilNavigationIsDue(main);
        assertNull(nextScreen(withAd));
        main.idle();
        assertEquals(CONDITIONS, nextScreen(withAd));

        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class);
        // Set before setup, so an empty interstitial id means no ad loads and the navigation task
        // opens the next screen itself.
        controller.get().AMInterstitial = "";
        SplashActivity noAd = launch(controller);
        runUntilNavigationIsDue(main);
        assertEquals(CONDITIONS, nextScreen(noAd));
    }

    /** Runs the pause, waits for the backend's answer, then runs the task due after 3 s alone. */
    private static void runUntilNavigationIsDue(ShadowLooper main) throws InterruptedException {
        // idle() runs only tasks already due and does not move the clock. The loop therefore spins
        // on real time until the backend's reply has been handled and the earliest task left lies
        // in the future. runOneTask then moves the clock to that task and runs it alone. The
        // ten-second deadline bounds the wait if no reply comes.
        main.idleFor(Duration.ofMillis(500));
        long deadline = System.currentTimeMillis() + 10_000;
        while (main.getNextScheduledTaskTime().toMillis() <= SystemClock.uptimeMillis()
                && System.currentTimeMillis() < deadline) {
            main.idle();
            Thread.sleep(10);
        }
        main.runOneTask();
    }
}
