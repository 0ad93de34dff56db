/*
 * Gives every test the same world: a fresh apps backend on a system-chosen loopback port with the
 * default data, ADHelper.API_URL pointed at it, and Picasso's provider registered. The backend is
 * stopped after each test. The static helpers act as a device and user would: they launch the
 * splash with its permissions held, answer a permission dialog and run the main looper until a
 * condition holds. They then read results back through Robolectric's shadows.
 */
package com.nortalia.friendsearch;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.LinearLayout;

import com.nortalia.friendsearch.activity.SplashActivity;
import com.squareup.picasso.PicassoProvider;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import backend.AppsBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The host's part: the backend stand-in on 127.0.0.1, Picasso's provider, the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    private AppsBackend backend;

    @Before
    public void startHost() throws IOException {
        startBackend(AppsBackend.DEFAULT_DATA);
        // Registered by hand under the app's package followed by Picasso's, so that Picasso has a
        // context when screens load icons.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.nortalia.friendsearch.com.squareup.picasso");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Restarts the backend with these apps (the data file's JSON) instead. */
    protected void useBackendData(String json) throws IOException {
        backend.stop();
        // The JSON goes into a new temp file because the backend reads its data from a path.
        startBackend(Files.writeString(Files.createTempFile("apps", ".json"), json));
    }

    private void startBackend(Path data) throws IOException {
        // Port 0 lets the system pick a free port. API_URL is static, so every later request in
        // the test goes to this backend.
        backend = AppsBackend.start(0, data);
        ADHelper.API_URL = backend.apiUrl();
    }

    /** Runs the main looper, its delays included, until done holds or ten seconds have passed. */
    protected static void loopUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // Each round moves the looper's clock 100 ms ahead and runs what falls due. It then
            // sleeps 10 ms of real time so replies from the backend's threads can arrive. The ten
            // seconds are real time, so the loop makes at most about 1000 rounds, up to 100 s of
            // looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** Grants the splash's permissions as a user would, then starts it from the launcher. */
    protected static SplashActivity launch(ActivityController<SplashActivity> splash) {
        // Granted before setup, so a check for them at creation finds them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        return splash.setup().get();
    }

    protected static SplashActivity launchSplash() {
        return launch(Robolectric.buildActivity(SplashActivity.class));
    }

    /** Answers the permission dialog that the activity opened, as a user does, for all it asked. */
    protected static void answerPermissionDialog(Activity activity, int result, boolean askAgain) {
        // Taking the dialog's intent off the queue keeps nextScreen from mistaking it for the next
        // screen.
        shadowOf(activity).getNextStartedActivity(); // the system's permission dialog
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        // askAgain becomes the rationale flag that ActivityManagePermission reads; false turns a
        // denial into denied for good.
        for (String permission : request.requestedPermissions) {
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, askAgain);
        }
        // Only a grant changes what checkSelfPermission reports later; a denial leaves the
        // permissions as they were.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** The class of the screen that the activity started last, or null. */
    protected static String nextScreen(Activity activity) {
        Intent next = shadowOf(activity).peekNextStartedActivity();
        // Peeking leaves the intent queued, so repeated calls inside loopUntil keep seeing the
        // same screen. An intent without a component also gives null.
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    /** Whether ADHelper has a banner ad unit id, as getData last read it. */
    protected static boolean bannerShows(Activity activity) {
        LinearLayout layout = new LinearLayout(activity);
        ADHelper.showAdMobBanner(0, activity, layout);
        // showAdMobBanner adds its view synchronously and only when it finds an id, so any child
        // means an id exists, whether or not the ad has loaded.
        return layout.getChildCount() > 0;
    }
}
