/*
 * Shows the conditions layout and waits for its accept button. A click writes the privacy flag to
 * PowerPreference, opens MainActivity and finishes this screen, so pressing back from MainActivity
 * does not return to the conditions and later launches can skip them.
 */
package com.nortalia.friendsearch.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.nortalia.friendsearch.ADHelper;
import com.nortalia.friendsearch.R;
import com.preference.PowerPreference;

/**
 * Shows the conditions. Accepting them stores PREF_PRIVACY_POLICY, so later starts go straight to
 * MainActivity, and opens MainActivity.
 */
public class ConditionActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_condition);
        findViewById(R.id.btnAccept).setOnClickListener(view -> {
            PowerPreference.getDefaultFile().setBoolean(ADHelper.PREF_PRIVACY_POLICY, true);
            startActivity(new Intent(ConditionActivity.this, MainActivity.class));
            finish();
        });
    }
}
