/*
 * Robolectric tests of ScreenBackgroundService, which shows an animal image in a window overlay.
 * start() builds the intent, varying position, rotation and delay. The tests check that the
 * service goes foreground with a notification whose tap stops it, and that it adds exactly one
 * overlay whose bar is sized and aligned by side. They also check that it loads the animal after
 * the delay, restarts itself with the same extras when its task is removed, and removes the
 * overlay when destroyed.
 */
package com.jalmevan.animalonscreen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.jalmevan.animalonscreen.R;
import com.jalmevan.animalonscreen.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenBackgroundServiceTest {

    /**
     * Size 2.0f and a 512 by 256 view are fixed so bar dimensions follow known ratios; only
     * position, rotation and delay vary between tests.
     */
    private static Intent start(int position, int rotation, int startTime) {
        return new Intent(RuntimeEnvironment.getApplication(), ScreenBackgroundService.class)
                .putExtra(ScreenBackgroundService.PARAM_POSITION, position)
                .putExtra(ScreenBackgroundService.PARAM_ROTATION, rotation)
                .putExtra(ScreenBackgroundService.PARAM_START_TIME, startTime)
                .putExtra(ScreenBackgroundService.PARAM_SIZE, 2.0f)
                .putExtra(ScreenBackgroundService.PARAM_VIEW_WIDTH, 512)
                .putExtra(ScreenBackgroundService.PARAM_VIEW_HEIGHT, 256);
    }

    /**
     * Reads the views added through the service's WindowManager from Robolectric's shadow, which
     * are the live overlays.
     */
    private static List<View> overlays(ScreenBackgroundService service) {
        WindowManager windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    @Test
    public void startGoesForegroundAndShowsTheAnimalAfterTheDelay() throws Exception {
        ScreenBackgroundService service = Robolectric.buildService(ScreenBackgroundService.class, start(3, 0, 5))
                .create().startCommand(0, 1).get();

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(service.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(service.getString(R.string.tap_here_to_stop_animation), notification.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        // Tapping opens SplashActivity with "Close", which makes the splash stop this service.
        assertEquals("Close", tap.getStringExtra(ScreenBackgroundService.PARAM_CLOSE_SERVICE));

        assertEquals(1, overlays(service).size());
        ImageView gif = overlays(service).get(0).findViewById(R.id.progressBar);
        // At 4 of the 5 seconds no drawable is set yet, which shows the delay is honoured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(gif.getDrawable());
        // After the last second the delayed load begins. Decoding finishes off the main thread, so
        // the loop polls up to 200 times at 50 ms (about 10 s), idling the main looper each time
        // to deliver the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 0; i < 200 && gif.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Bitmap shown = ((GlideBitmapDrawable) gif.getDrawable()).getBitmap();
        // The fish placeholder, the fourth animal, is solid rgb(30, 120, 220).
        assertEquals(Color.rgb(30, 120, 220), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    @Test
    public void barIsSizedAndPlacedBySide() {
        ServiceController<ScreenBackgroundService> controller =
                Robolectric.buildService(ScreenBackgroundService.class, start(0, 0, 0)).create().startCommand(0, 1);
        RelativeLayout.LayoutParams bottom = (RelativeLayout.LayoutParams)
                overlays(controller.get()).get(0).findViewById(R.id.toolbarMain).getLayoutParams();
        assertEquals(ScreenUtils.getScreenWidth(), bottom.width);
        // The bottom bar height is screen width × view height / view width / 2, computed left to
        // right in ints. For a 1080 px screen: 1080 × 256 = 276480, / 512 = 540, / 2 = 270.
        assertEquals(ScreenUtils.getScreenWidth() * 256 / 512 / 2, bottom.height);
        assertEquals(RelativeLayout.TRUE, bottom.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);

        // The same service instance receives a second start with rotation 90, which moves the bar
        // to the right side.
        controller.withIntent(start(0, 90, 0)).startCommand(0, 2);
        // A second start replaces the first overlay instead of adding another.
        assertEquals(1, overlays(controller.get()).size());
        RelativeLayout.LayoutParams right = (RelativeLayout.LayoutParams)
                overlays(controller.get()).get(0).findViewById(R.id.toolbarMain).getLayoutParams();
        // Sideways, the bar spans the full screen height against the right edge, and the image is
        // turned by the same 90 degrees.
        assertEquals(ScreenUtils.getScreenHeight(), right.height);
        assertEquals(RelativeLayout.TRUE, right.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
        assertEquals(90f, overlays(controller.get()).get(0).findViewById(R.id.progressBar).getRotation(), 0f);
    }

    @Test
    public void taskRemovalStartsItAgainAndDestroyRemovesTheOverlay() {
        ServiceController<ScreenBackgroundService> controller =
                Robolectric.buildService(ScreenBackgroundService.class, start(7, 270, 0)).create().startCommand(0, 1);

        // Task removal with a null root intent still starts the service again, carrying the extras
        // of its last start.
        controller.get().onTaskRemoved(null);
        Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ScreenBackgroundService.class.getName(), again.getComponent().getClassName());
        // The restart reuses position 7, rotation 270, size and view dimensions, so the overlay
        // comes back as it was.
        assertEquals(7, again.getIntExtra(ScreenBackgroundService.PARAM_POSITION, -1));
        assertEquals(270, again.getIntExtra(ScreenBackgroundService.PARAM_ROTATION, -1));
        assertEquals(2.0f, again.getFloatExtra(ScreenBackgroundService.PARAM_SIZE, -1), 0f);
        assertEquals(512, again.getIntExtra(ScreenBackgroundService.PARAM_VIEW_WIDTH, -1));
        assertEquals(256, again.getIntExtra(ScreenBackgroundService.PARAM_VIEW_HEIGHT, -1));

        List<View> overlays = overlays(controller.get());
        assertEquals(1, overlays.size());
        // Destroying the service must remove its overlay; otherwise the window would stay on
        // screen without a service behind it.
        controller.destroy();
        assertTrue(overlays(controller.get()).isEmpty());
    }
}
