package com.unity3d.player;

import android.app.Application;

/**
 * The application: holds the state the ad code shares across the activity's life.
 */
public class App extends Application {

    /**
     * Set by the exit dialog's exit button, so the next return to the foreground shows no ad.
     */
    public static boolean onResumeFlag = false;

    /**
     * Interstitial show attempts in this process.
     */
    public static int pokusaj_prikaza = 0;
}
