/*
 * Checks that back on MainActivity starts MoreAppActivity rather than closing the app.
 */
package com.nortalia.friendsearch.activity;

import static org.junit.Assert.assertEquals;

import com.nortalia.friendsearch.AppTestCase;
import com.nortalia.friendsearch.ads.MoreAppActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestCase {
    @Test
    public void backOpensTheExitScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Called directly rather than through a key event.
        main.onBackPressed();
        assertEquals(MoreAppActivity.class.getName(), nextScreen(main));
    }
}
