/*
 * Drives one cold start end to end and prints what it reaches instead of asserting. The first
 * screen comes from the package manager's launcher intent, so it follows whatever activity the
 * manifest names. The permission dialog is answered only if that screen opened one.
 */
package com.nortalia.friendsearch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README: mvn -q test -Dtest=AppStart). The host's part, as a device does it: the
 * backend stand-in and Picasso's provider come from AppTestCase; this launches the manifest's
 * launcher activity, grants the permissions it asks for as a user does, runs the main looper until
 * the splash hands over, starts that screen and prints its class and the texts it shows.
 */
public class AppStart extends AppTestCase {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity splash = startScreen(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Granting passes askAgain false, which only matters for a denial.
        if (shadowOf(splash).getLastRequestedPermission() != null) {
            answerPermissionDialog(splash, PackageManager.PERMISSION_GRANTED, false);
        }
        // If nothing is started within ten seconds, the next intent is null and startScreen fails
        // with a NullPointerException.
        loopUntil(() -> nextScreen(splash) != null);
        Activity screen = startScreen(shadowOf(splash).getNextStartedActivity());
        System.out.println("Screen: " + screen.getClass().getName());
        printTexts(screen.getWindow().getDecorView());
    }

    private static Activity startScreen(Intent intent) throws ClassNotFoundException {
        // The component's class is loaded by name; if it is not an Activity, asSubclass throws
        // ClassCastException.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void printTexts(View view) {
        // Buttons print too, since they are TextViews; the walk is depth first, in child order.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
