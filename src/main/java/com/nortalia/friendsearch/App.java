/*
 * Makes PowerPreference's default file usable for ADHelper and the screens by initialising it when
 * the application object is created.
 */
package com.nortalia.friendsearch;

import android.app.Application;

import com.preference.PowerPreference;

/** Initialises PowerPreference before any screen reads it. */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        PowerPreference.init(this);
    }
}
