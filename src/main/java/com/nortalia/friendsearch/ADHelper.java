/*
 * Keeps the backend's last answer as a JSON string in PowerPreference's default file and turns it
 * into the banner and native ad unit id lists that the two show methods read. saveData only stores
 * the answer, so getData must run afterwards to refresh the static lists. Until getData runs, the
 * lists are empty and both show methods return without adding anything. A caller picks an ad unit
 * id by list index, and a missing or empty id means no ad is shown.
 */
package com.nortalia.friendsearch;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.preference.PowerPreference;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared helper: network check, the backend's kept answer and the ad unit ids read from it, and
 * the banner and native ads.
 */
public class ADHelper {
    public static final String PREF_UNIQUE_ID = "unique_id";
    /**
     * Set to true by ConditionActivity when the conditions are accepted.
     */
    public static final String PREF_PRIVACY_POLICY = "privacy_policy";
    private static final String PREF_DATA = "backend_data";
    /** Base of the backend's api; getTikoID and getAppList are appended to it. */
    public static String API_URL = "https://apps-backend.example/android/api/";
    /**
     * Replaced, not appended to, on each getData; index i holds the ad unit id for a show call
     * that passes index i.
     */
    private static List<String> bannerIds = new ArrayList<>();
    private static List<String> nativeIds = new ArrayList<>();

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as no network rather than throwing.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void saveData(Context context, String response) {
        PowerPreference.getDefaultFile().setString(PREF_DATA, response);
    }

    public static void getData(Context context) {
        try {
            // When nothing is kept yet, the string reads as {}, which gives two empty lists. A key
            // absent from the answer also gives an empty list, because optJSONArray returns null.
            JSONObject data = new JSONObject(PowerPreference.getDefaultFile().getString(PREF_DATA, "{}"));
            bannerIds = readIds(data.optJSONArray("am_banner"));
            nativeIds = readIds(data.optJSONArray("am_native"));
        } catch (JSONException e) {
            bannerIds = new ArrayList<>();
            nativeIds = new ArrayList<>();
        }
    }

    private static List<String> readIds(JSONArray ids) throws JSONException {
        List<String> list = new ArrayList<>();
        // A null array gives an empty list.
        for (int i = 0; ids != null && i < ids.length(); i++) {
            list.add(ids.getString(i));
        }
        return list;
    }

    private static String idAt(List<String> ids, int index) {
        // For example, with ["banner-1"], index 0 gives banner-1 and index 1 gives null. An empty
        // string also gives null, which callers take as no ad.
        return index < ids.size() && !ids.get(index).isEmpty() ? ids.get(index) : null;
    }

    public static void showAdMobBanner(int index, Activity activity, LinearLayout layout) {
        String id = idAt(bannerIds, index);
        if (id == null) {
            return;
        }
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(id);
        // The view joins the layout before loading starts, so it holds its place even before an ad
        // arrives.
        layout.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public static void showAdMobNative(int index, Activity activity, LinearLayout layout) {
        String id = idAt(nativeIds, index);
        if (id == null) {
            return;
        }
        // The callback replaces whatever the layout held only once an ad has loaded; if none
        // loads, the layout is left as it was.
        new AdLoader.Builder(activity, id).forNativeAd(nativeAd -> {
            NativeAdView adView = new NativeAdView(activity);
            TextView headline = new TextView(activity);
            headline.setText(nativeAd.getHeadline());
            adView.addView(headline);
            adView.setNativeAd(nativeAd);
            layout.removeAllViews();
            layout.addView(adView);
        }).build().loadAd(new AdRequest.Builder().build());
    }
}
