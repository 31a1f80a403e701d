/*
 * Starts UnityPlayerActivity with a copy of this intent's extras, if there are any, then finishes
 * at once so it does not stay on the back stack.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened by notification taps: passes its extras (deep_link) on to the game and finishes.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent game = new Intent(this, UnityPlayerActivity.class);
        if (getIntent().getExtras() != null) {
            game.putExtras(getIntent().getExtras());
        }
        startActivity(game);
        finish();
    }
}
