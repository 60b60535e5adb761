/*
 * Sends every launch on to StartActivity and then finishes. Before that, it stops the overlay
 * service if the intent asks for it.
 */
package com.jalmevan.animalonscreen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.jalmevan.animalonscreen.service.ScreenBackgroundService;

public class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The overlay's notification opens this screen with PARAM_CLOSE_SERVICE set to "Close".
        if ("Close".equals(getIntent().getStringExtra(ScreenBackgroundService.PARAM_CLOSE_SERVICE))) {
            ScreenBackgroundService.stop(this);
        }
        startActivity(new Intent(this, StartActivity.class));
        // Finishing keeps this screen out of the back stack, so Back from StartActivity does not
        // land here.
        finish();
    }
}
