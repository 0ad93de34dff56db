/*
 * Shows the main layout and nothing more, except that back opens the exit screen instead of
 * closing.
 */
package com.nortalia.friendsearch.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.nortalia.friendsearch.R;
import com.nortalia.friendsearch.ads.MoreAppActivity;

/** The screen the app lands on. Back opens the exit screen. */
public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so this screen stays open beneath MoreAppActivity.
        startActivity(new Intent(this, MoreAppActivity.class));
    }
}
