/*
 * Screen that fetches other apps from API_URL + getAppList behind a progress dialog and shows them
 * in a three-column grid. Gson parses the response into ADModel. Its apps, plus placeholder items
 * from addNativeAds, go into one shared list, and the adapter reads that list by position. If the
 * request fails, the status is not success, the JSON is bad or no apps come back, a native ad
 * fills the adView strip instead. btnYes closes the task with finishAffinity; btnNo and Back open
 * MainActivity first.
 */
package com.nortalia.friendsearch.ads;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nortalia.friendsearch.ADHelper;
import com.nortalia.friendsearch.R;
import com.nortalia.friendsearch.activity.MainActivity;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreAppActivity extends AppCompatActivity {
    /**
     * Bottom strip that receives a native ad whenever the app grid is not built.
     */
    LinearLayout adView;
    private TextView txtNote;
    /**
     * Placeholder spacing: addNativeAds inserts items at this stride and getItemViewType
     * recognises them by the same stride, so both depend on this one value.
     */
    private int ITEMS_PER_AD = 700;
    /**
     * Holds ADModel.Content apps and LinearLayout placeholders; the adapter keeps a reference to
     * this same list.
     */
    private List<Object> recyclerViewItems = new ArrayList<>();
    private ADModel adsItem = new ADModel();
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_app);
        adView = findViewById(R.id.adView);
        adView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        txtNote = findViewById(R.id.txtNote);
        txtNote.setVisibility(View.GONE);
        txtNote.bringToFront();
        txtNote.beginBatchEdit();
        txtNote.setText("There is no ads for you...!");
        AppCompatButton btnExit = findViewById(R.id.btnYes);
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishAffinity();
            }
        });
        AppCompatButton btnStart = findViewById(R.id.btnNo);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MoreAppActivity.this, MainActivity.class);
                startActivity(intent);
                finishAffinity();
            }
        });

        // Called last in onCreate, after adView and txtNote, which the response handlers use, are
        // bound.
        getAppList();
    }

    // Inserts a placeholder item every ITEMS_PER_AD positions, starting at the top
    private void addNativeAds() {
        // The bound is read again after each insert. With 5 apps: insert at 0 (size 6), then 700 >
        // 6 ends the loop, giving one placeholder. With 700 apps: inserts at 0 (size 701) and 700
        // (size 702), then 1400 stops. An empty list still gets one at 0.
        for (int i = 0; i <= recyclerViewItems.size(); i += ITEMS_PER_AD) {
            LinearLayout adView = new LinearLayout(this);
            // Each insert lands on a multiple of ITEMS_PER_AD, which is the position rule
            // getItemViewType relies on.
            recyclerViewItems.add(i, adView);
        }
    }

    @Override
    protected void onDestroy() {
        // A cancelled request delivers nothing, so no listener touches this screen or its dialog.
        requestQueue.cancelAll(request -> true);
        // stop after cancelling shuts down the queue's dispatcher threads.
        requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back opens MainActivity and clears this task's activities, the same as btnNo.
        startActivity(new Intent(this, MainActivity.class));
        finishAffinity();
    }

    /**
     * Opens the link with ACTION_VIEW; if nothing can handle it the exception is only logged and
     * the screen stays.
     */
    private void openApp(String app_link) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app_link)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getAppList() {
        // Translucent, non-cancelable progress dialog; every response and error path dismisses it
        // before doing anything else.
        final Dialog progressDialog = new Dialog(this, android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        progressDialog.setCancelable(false);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ADHelper.API_URL + "getAppList",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            final JSONObject jsonObject = new JSONObject(response);
                            // Lowercased before comparing, so the status matches in any letter
                            // case.
                            if ("success".equals(jsonObject.getString("status").toLowerCase())) {
                                Gson gson = new Gson();
                                adsItem = gson.fromJson(response, ADModel.class);
                                // The grid is built only for a non-empty app list; a null result
                                // or empty content falls through to the native ad.
                                if (adsItem != null && adsItem.content.size() > 0) {
                                    txtNote.setVisibility(View.GONE);
                                    recyclerViewItems.addAll(adsItem.content);
                                    addNativeAds();
                                    RecyclerView recyclerView = findViewById(R.id.recycler_view);
                                    recyclerView.setHasFixedSize(true);
                                    // The adapter receives recyclerViewItems after the
                                    // placeholders are in it.
                                    RecyclerViewAdapter adapter = new RecyclerViewAdapter(recyclerViewItems);
                                    GridLayoutManager layoutManager = new GridLayoutManager(
                                            MoreAppActivity.this, 3);
                                    layoutManager.setSpanSizeLookup(
                                            new GridLayoutManager.SpanSizeLookup() {
                                                @Override
                                                public int getSpanSize(int position) {
                                                    // A span of 3 gives each placeholder a full row,
                                                    // while apps take one column each, three to a row.
                                                    switch (adapter.getItemViewType(position)) {
                                                        case RecyclerViewAdapter.MENU_ITEM_VIEW_TYPE:
                                                            //each app 1 column
                                                            return 1;
                                                        case RecyclerViewAdapter.BANNER_AD_VIEW_TYPE:
                                                        case RecyclerViewAdapter.NO_AD_VIEW_TYPE:
                                                            //ad 3 columns
                                                            return 3;
                                                        default:
                                                            return -1;
                                                    }
                                                }
                                            });
                                    recyclerView.setLayoutManager(layoutManager);
                                    recyclerView.setAdapter(adapter);
                                } else {
                                    // Reserves one eleventh of the screen height before the native
                                    // ad loads into it; for example 2200 px gives 200 px.
                                    adView.setMinimumHeight(getResources().getDisplayMetrics().heightPixels / 11);
                                    ADHelper.showAdMobNative(0, MoreAppActivity.this, adView);
                                }
                            } else {
                                adView.setMinimumHeight(getResources().getDisplayMetrics().heightPixels / 11);
                                ADHelper.showAdMobNative(0, MoreAppActivity.this, adView);
                            }
                        } catch (JSONException e) {
                            adView.setMinimumHeight(getResources().getDisplayMetrics().heightPixels / 11);
                            ADHelper.showAdMobNative(0, MoreAppActivity.this, adView);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                adView.setMinimumHeight(getResources().getDisplayMetrics().heightPixels / 11);
                ADHelper.showAdMobNative(0, MoreAppActivity.this, adView);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Only the app name and package name are sent, as form fields.
                Map<String, String> parm = new HashMap<>();
                parm.put("app_name", getString(R.string.app_name));
                parm.put("package_name", getPackageName());
                return parm;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        // One retry with Volley's 2500 ms default timeout. The retry waits 2500 + 2500×1 = 5000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    /**
     * Chooses view types purely by index, not by the item's class, so it depends on addNativeAds'
     * placement; binding an app row casts the item to ADModel.Content.
     */
    public class RecyclerViewAdapter
            extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int MENU_ITEM_VIEW_TYPE = 0;
        private static final int BANNER_AD_VIEW_TYPE = 1;
        private static final int NO_AD_VIEW_TYPE = 2;

        private final List<Object> recyclerViewItems;

        private RecyclerViewAdapter(List<Object> recyclerViewItems) {
            this.recyclerViewItems = recyclerViewItems;
        }

        @Override
        public int getItemCount() {
            return recyclerViewItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is the top placeholder and gets no ad; later multiples such as 700 and
            // 1400 get a banner; every other position is an app.
            if (position == 0) {
                return NO_AD_VIEW_TYPE;
            } else if (position % ITEMS_PER_AD == 0) {
                return BANNER_AD_VIEW_TYPE;
            } else {
                return MENU_ITEM_VIEW_TYPE;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            View view;
            switch (viewType) {
                case NO_AD_VIEW_TYPE:
                case BANNER_AD_VIEW_TYPE:
                    // Both placeholder types use one container layout; they differ only in how
                    // they are bound.
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_ad_container, parent, false);
                    viewHolder = new AdViewHolder(view);
                    break;
                case MENU_ITEM_VIEW_TYPE:
                default:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_app, parent, false);
                    viewHolder = new MenuItemViewHolder(view);
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            int viewType = getItemViewType(position);
            switch (viewType) {
                case MENU_ITEM_VIEW_TYPE:
                    MenuItemViewHolder menuItemViewHolder = (MenuItemViewHolder) holder;
                    final ADModel.Content adsItem = (ADModel.Content) recyclerViewItems.get(position);
                    // Every app row shows a fixed rating of 4.
                    menuItemViewHolder.ratingBar.setRating(4);
                    menuItemViewHolder.txtAppName.setText(adsItem.app_name);
                    menuItemViewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openApp(adsItem.app_link);
                        }
                    });
                    try {
                        // Spaces are encoded as %20 before loading. Load failures show the logo. A
                        // null or empty icon throws, and the row shows the logo, so one bad entry
                        // cannot break the list.
                        Picasso.get()
                                .load(adsItem.app_icon.replace(" ", "%20"))
                                .placeholder(R.drawable.logo)
                                .error(R.drawable.logo)
                                .into(menuItemViewHolder.imageViewIcon);
                    } catch (Exception e) {
                        Picasso.get().cancelRequest(menuItemViewHolder.imageViewIcon);
                        menuItemViewHolder.imageViewIcon.setImageResource(R.drawable.logo);
                    }
                    break;
                case BANNER_AD_VIEW_TYPE:
                    AdViewHolder bannerAdViewHolder = (AdViewHolder) holder;
                    // Loads a banner only into an empty container, so a recycled holder that
                    // already has one keeps it rather than gaining a second.
                    if (bannerAdViewHolder.adViewLayout.getChildAt(0) == null) {
                        ADHelper.showAdMobBanner(0, MoreAppActivity.this, bannerAdViewHolder.adViewLayout);
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Wraps the adViewLayout that banners are loaded into.
         */
        private class AdViewHolder extends RecyclerView.ViewHolder {

            private LinearLayout adViewLayout;

            AdViewHolder(View view) {
                super(view);
                adViewLayout = view.findViewById(R.id.adViewLayout);
            }
        }

        private class MenuItemViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout linearLayout;
            private TextView btnDownload, txtAppName;
            private ImageView imageViewPlaystore;
            private AppCompatImageView imageViewIcon;
            private RatingBar ratingBar;

            MenuItemViewHolder(View view) {
                super(view);
                linearLayout = view.findViewById(R.id.linearLayout);
                btnDownload = view.findViewById(R.id.btnDownload);
                ratingBar = view.findViewById(R.id.ratingBar);
                txtAppName = view.findViewById(R.id.txtAppName);
                // Single line, selection and marquee together let long names scroll instead of
                // wrapping; the marquee runs only while the view is selected.
                txtAppName.setSingleLine(true);
                txtAppName.setSelected(true);
                txtAppName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                imageViewIcon = view.findViewById(R.id.imageViewIcon);
                // Icon is a square one fifth of the screen width, for example 216 px on a 1080 px
                // screen; the store badge below is one twentieth, 54 px.
                imageViewIcon.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels / 5;
                imageViewIcon.getLayoutParams().height = getResources().getDisplayMetrics().widthPixels / 5;
                imageViewPlaystore = view.findViewById(R.id.imageViewPlaystore);
                imageViewPlaystore.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels / 20;
                imageViewPlaystore.getLayoutParams().height = getResources().getDisplayMetrics().widthPixels / 20;
            }
        }
    }
}
