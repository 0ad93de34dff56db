/*
 * Launch screen that stores the device's ANDROID_ID, asks for internet and contact permissions,
 * then posts app details to the ADHelper API to decide what happens next. An interstitial ad
 * starts loading in onCreate alongside this, so it has the permission prompt, the request and a
 * further 3000 ms to become ready. getID and onExits build the same intent: MainActivity once
 * PREF_PRIVACY_POLICY is set, ConditionActivity otherwise. Both hand it to showAdMobInterstitial,
 * which starts it and finishes this screen, either at once or after the ad closes. An "update"
 * status opens a dialog instead, and no navigation follows.
 */
package com.nortalia.friendsearch.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nortalia.friendsearch.ADHelper;
import com.nortalia.friendsearch.BuildConfig;
import com.nortalia.friendsearch.R;
import com.nortalia.friendsearch.permissionhelper.ActivityManagePermission;
import com.nortalia.friendsearch.permissionhelper.PermissionResult;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.preference.PowerPreference;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends ActivityManagePermission {
    /**
     * Ad unit ID passed to InterstitialAd.load; both navigation paths skip the ad step when it is
     * null or "NA".
     */
    String AMInterstitial = "ca-app-pub-0000000000000000/0000000000";
    /**
     * Null while loading, after a failed load, or before loadAdMobInterstitial runs;
     * showAdMobInterstitial reads null as "no ad" and navigates directly.
     */
    private InterstitialAd adMobInterstitial;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView adds content, or the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        // Reading or storing the ID may fail without notice; getID then sends "NA", the fallback
        // it reads for unique_id.
        try {
            String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            PowerPreference.getDefaultFile().setString(ADHelper.PREF_UNIQUE_ID, android_id);
        } catch (Exception e) {
        }
        askCompactPermissions(new String[]{"android.permission.INTERNET", "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"}, new PermissionResult() {
            @Override
            public void permissionGranted() {
                // Waits 500 ms after the grant before checking the network; with no connection the
                // request is skipped and onExits navigates without contacting the server.
                new Handler().postDelayed(() -> {
                    if (ADHelper.isNetworkAvailable(SplashActivity.this)) {
                        getID();
                    } else {
                        onExits();
                    }
                }, 500);
            }

            @Override
            public void permissionDenied() {
                // Both refusal callbacks finish the splash without going on to any other screen.
                Toast.makeText(SplashActivity.this, "App could not work without Contact Permission!", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void permissionForeverDenied() {
                Toast.makeText(SplashActivity.this, "App could not work without Contact Permission!", Toast.LENGTH_SHORT).show();
                finish();
                // open setting screen if user select "never ask again"
                openSettingsApp(SplashActivity.this);
            }
        });
        // Runs as soon as the permission request is issued, not after the grant, so the ad loads
        // while the prompt and delays pass.
        loadAdMobInterstitial();
    }

    private void getID() {

        // The status field is lowercased before comparing, so "SUCCESS" and "success" both match;
        // a missing status or a non-JSON body throws JSONException and, like a network error, ends
        // in onExits.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ADHelper.API_URL + "getTikoID",
                response -> {
                    try {
                        final JSONObject jsonObject = new JSONObject(response);
                        if ("success".equals(jsonObject.getString("status").toLowerCase())) {
                            // Stores the raw response and then calls getData; onExits makes the
                            // same getData call without storing anything first.
                            ADHelper.saveData(SplashActivity.this, response);
                            ADHelper.getData(SplashActivity.this);
                            Intent intent = new Intent();
                            if (PowerPreference.getDefaultFile().getBoolean(ADHelper.PREF_PRIVACY_POLICY, false)) {
                                intent.setClass(SplashActivity.this, MainActivity.class);
                            } else {
                                intent.setClass(SplashActivity.this, ConditionActivity.class);
                            }
                            intent.putExtra("isStart", true);
                            // Keeps the splash up for 3000 ms before the ad or the next screen,
                            // giving the interstitial loaded in onCreate time to arrive.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (AMInterstitial != null && !AMInterstitial.equals("NA")) {
                                        showAdMobInterstitial(intent);
                                    } else {
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            }, 3000);
                        } else if ("update".equals(jsonObject.getString("status").toLowerCase())) {
                            // Inside this lambda, this is SplashActivity; package_name from the
                            // response becomes the URI the dialog opens.
                            showDialog(this, jsonObject.getString("package_name"));
                        } else {
                            onExits();
                        }
                    } catch (JSONException e) {
                        onExits();
                    }
                }, volleyError -> onExits()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parm = new HashMap<>();
                parm.put("app_name", getString(R.string.app_name));
                parm.put("package_name", getPackageName());
                // The build's version code, not read from the installed package.
                parm.put("version_code", String.valueOf(BuildConfig.VERSION_CODE));
                parm.put("unique_id", PowerPreference.getDefaultFile().getString(ADHelper.PREF_UNIQUE_ID, "NA"));
                return parm;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        // 5000 ms timeout with one retry; with the default backoff multiplier of 1 the retry waits
        // 5000 + 5000×1 = 10000 ms before the error listener calls onExits.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A new queue is created on each call; the field keeps it so onDestroy can stop it.
        requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        // Null when the permissions were refused or the request was not sent yet.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Route for no network, a non-success status, bad JSON or a request error; it uses the same
     * destination rule and 3000 ms wait as the success path but stores no response.
     */
    private void onExits() {
        ADHelper.getData(this);
        Intent intent = new Intent();
        if (PowerPreference.getDefaultFile().getBoolean(ADHelper.PREF_PRIVACY_POLICY, false)) {
            intent.setClass(SplashActivity.this, MainActivity.class);
        } else {
            intent.setClass(SplashActivity.this, ConditionActivity.class);
        }
        intent.putExtra("isStart", true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AMInterstitial != null && !AMInterstitial.equals("NA")) {
                    showAdMobInterstitial(intent);
                } else {
                    startActivity(intent);
                    finish();
                }
            }
        }, 3000);
    }

    /**
     * The dialog can be cancelled, which leaves the splash open with no navigation; the button
     * dismisses it and opens update_url, and a failure to start a viewer is only logged.
     */
    private void showDialog(Context activity, String update_url) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(true);
        TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        txtTitle.setText("Please update the app");

        AppCompatButton btnExit = dialog.findViewById(R.id.btnExit);
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(update_url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show();
    }

    private void loadAdMobInterstitial() {
        // Cleared first so that a failed load leaves null and the show step navigates without an
        // ad.
        adMobInterstitial = null;
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, AMInterstitial, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        adMobInterstitial = null;
                        super.onAdFailedToLoad(loadAdError);
                    }

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        adMobInterstitial = interstitialAd;
                        super.onAdLoaded(interstitialAd);
                    }
                });
    }

    /**
     * With no loaded ad the intent starts at once; otherwise the ad is shown and navigation waits
     * for its dismissal or show failure, so the next screen opens only after the ad is gone. Any
     * exception also navigates directly.
     */
    final void showAdMobInterstitial(final Intent intent) {
        try {
            if (adMobInterstitial != null) {
                adMobInterstitial.show(this);
                adMobInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        intentAfterInterstitial(intent);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        intentAfterInterstitial(intent);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                    }
                });
            } else {
                intentAfterInterstitial(intent);
            }
        } catch (Exception e) {
            intentAfterInterstitial(intent);
            e.printStackTrace();
        }

    }

    /**
     * finish takes the splash off the back stack, so Back from the next screen does not return
     * here.
     */
    private void intentAfterInterstitial(Intent intent) {
        startActivity(intent);
        finish();
    }
}
