/*
 * Accepts the conditions once, then starts a fresh splash and checks that it goes straight to
 * MainActivity. This shows that the flag written by the click carries over to later launches.
 */
package com.nortalia.friendsearch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nortalia.friendsearch.AppTestCase;
import com.nortalia.friendsearch.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ConditionActivityTest extends AppTestCase {
    @Test
    public void acceptingOpensMainAndLaterLaunchesSkipTheConditions() throws Exception {
        ConditionActivity conditions = Robolectric.buildActivity(ConditionActivity.class).setup().get();
        conditions.findViewById(R.id.btnAccept).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen(conditions));
        assertTrue(conditions.isFinishing());

        // launchSplash grants the permissions first, so this splash runs straight to its
        // navigation.
        SplashActivity splash = launchSplash();
        loopUntil(() -> nextScreen(splash) != null);
        assertEquals(MainActivity.class.getName(), nextScreen(splash));
    }
}
