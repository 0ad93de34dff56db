/*
 * Checks the banner id against the kept answer in three states: nothing kept, a success answer
 * holding am_banner, and a non-JSON answer, which must clear the id read before.
 */
package com.nortalia.friendsearch;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ADHelperTest extends AppTestCase {
    @Test
    public void getDataReadsAdUnitIdsFromTheKeptAnswerOnly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ADHelper.getData(activity);
        assertFalse(bannerShows(activity));

        ADHelper.saveData(activity, "{\"status\":\"success\",\"am_banner\":[\"banner-1\"]}");
        ADHelper.getData(activity);
        assertTrue(bannerShows(activity));

        ADHelper.saveData(activity, "<html>bad gateway</html>");
        ADHelper.getData(activity);
        assertFalse(bannerShows(activity));
    }
}
