/*
 * Tests the exit screen that lists the backend's other apps. Before each test, banner and native
 * ad unit ids are kept and read, so the ad slots have ids. The tests cover the list rows, icons
 * and links; the native ad shown when the list is empty, the request fails or the server never
 * answers; the yes, no and back buttons; and the grid spans of a long list.
 */
package com.nortalia.friendsearch.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.nortalia.friendsearch.ADHelper;
import com.nortalia.friendsearch.AppTestCase;
import com.nortalia.friendsearch.R;
import com.nortalia.friendsearch.activity.MainActivity;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MoreAppActivityTest extends AppTestCase {
    @Before
    public void keepAdUnitIds() {
        ADHelper.saveData(RuntimeEnvironment.getApplication(),
                "{\"status\":\"success\",\"am_banner\":[\"banner-1\"],\"am_native\":[\"native-1\"]}");
        // getData must follow saveData, because the show methods read only the static lists that
        // getData fills.
        ADHelper.getData(RuntimeEnvironment.getApplication());
    }

    private static MoreAppActivity open() {
        return Robolectric.buildActivity(MoreAppActivity.class).setup().get();
    }

    private static RecyclerView loadedList(MoreAppActivity screen) throws InterruptedException {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Waits for both an adapter and a laid-out row, since the list fills only after the
        // backend answers.
        loopUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    @Test
    public void listsTheOtherAppsWithIconsAndATapOpensTheLink() throws Exception {
        MoreAppActivity screen = open();
        RecyclerView list = loadedList(screen);
        assertEquals(3, list.getAdapter().getItemCount());
        View app = list.getLayoutManager().findViewByPosition(1);
        assertEquals("Quick Notes", ((TextView) app.findViewById(R.id.txtAppName)).getText().toString());
        app.findViewById(R.id.linearLayout).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.quicknotes",
                shadowOf(screen).getNextStartedActivity().getDataString());

        ImageView icon = app.findViewById(R.id.imageViewIcon);
        // The icon loads off the main thread. A drawable of the icon file's 48-pixel width means
        // the image has replaced any placeholder, and its centre pixel at (24, 24) is compared
        // with a fixed colour.
        loopUntil(() -> icon.getDrawable().getIntrinsicWidth() == 48);
        assertEquals(0xFFFB8C00, ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(24, 24));
    }

    @Test
    public void anEmptyListAFailureOrASilentServerShowsANativeAd() throws Exception {
        useBackendData("[]");
        assertNativeAdShows();
        // Nothing normally listens on loopback port 1, so the connection is refused.
        ADHelper.API_URL = "http://127.0.0.1:1/android/api/";
        assertNativeAdShows();
        // With a backlog of 1 and no accept call, the connection opens but no reply ever comes, so
        // the native ad must still appear within loopUntil's ten seconds.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ADHelper.API_URL = "http://127.0.0.1:" + silent.getLocalPort() + "/android/api/";
            assertNativeAdShows();
        }
    }

    private static void assertNativeAdShows() throws InterruptedException {
        LinearLayout ad = open().findViewById(R.id.adView);
        loopUntil(() -> ad.getChildCount() > 0);
        assertTrue(ad.getChildAt(0) instanceof NativeAdView);
    }

    @Test
    public void exitClosesTheAppWhileStartAndBackOpenMain() {
        MoreAppActivity exit = open();
        exit.findViewById(R.id.btnYes).performClick();
        assertTrue(exit.isFinishing());
        assertNull(nextScreen(exit));

        MoreAppActivity start = open();
        start.findViewById(R.id.btnNo).performClick();
        assertTrue(start.isFinishing());
        assertEquals(MainActivity.class.getName(), nextScreen(start));

        MoreAppActivity back = open();
        back.onBackPressed();
        assertEquals(MainActivity.class.getName(), nextScreen(back));
    }

    @Test
    public void rowZeroIsFullWidthAndEachOtherSevenHundredthABannerBoundOnce() throws Exception {
        StringBuilder apps = new StringBuilder("[");
        // 699 apps become 701 items. Row 0 and row 700 take all three spans, and the 699 rows
        // between them take one span each.
        for (int i = 0; i < 699; i++) {
            apps.append(i == 0 ? "" : ",").append("{\"package_name\":\"app").append(i)
                    .append("\",\"app_name\":\"App ").append(i).append("\",\"icon\":\"red.png\",\"link\":\"x\"}");
        }
        useBackendData(apps.append("]").toString());
        RecyclerView list = loadedList(open());
        assertEquals(701, list.getAdapter().getItemCount());
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) list.getLayoutManager()).getSpanSizeLookup();
        assertEquals(3, spans.getSpanSize(0));
        assertEquals(1, spans.getSpanSize(1));
        assertEquals(1, spans.getSpanSize(699));
        assertEquals(3, spans.getSpanSize(700));

        // Scrolling there makes the RecyclerView create and bind row 700 during layout.
        list.scrollToPosition(700);
        loopUntil(() -> list.findViewHolderForAdapterPosition(700) != null);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(700);
        ((MoreAppActivity.RecyclerViewAdapter) list.getAdapter()).onBindViewHolder(row, 700);
        LinearLayout banner = row.itemView.findViewById(R.id.adViewLayout);
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }
}
