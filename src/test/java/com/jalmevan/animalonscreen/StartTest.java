/*
 * Tests the launch path: the package's launcher intent goes through SplashActivity to
 * StartActivity and then to CategoryActivity. A second test checks that a splash intent carrying
 * the close extra stops ScreenBackgroundService.
 */
package com.jalmevan.animalonscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.jalmevan.animalonscreen.service.ScreenBackgroundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensStartAndItsButtonOpensTheList() {
        Application application = RuntimeEnvironment.getApplication();
        // A launcher intent carries no close extra, so the splash only forwards and stops nothing.
        Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();

        // The splash finishes straight after forwarding, so StartActivity is the next started
        // activity.
        assertTrue(splash.isFinishing());
        Intent start = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());

        // StartActivity is built from the intent the splash sent, so the test follows the real
        // hand-off.
        StartActivity startActivity = Robolectric.buildActivity(StartActivity.class, start).setup().get();
        startActivity.findViewById(R.id.button_start).performClick();
        assertEquals(CategoryActivity.class.getName(),
                shadowOf(startActivity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(R.anim.slide_in_right, shadowOf(startActivity).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void closeExtraStopsTheOverlay() {
        // This matches the tap intent of the service's foreground notification, which puts "Close"
        // under PARAM_CLOSE_SERVICE.
        Intent close = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra(ScreenBackgroundService.PARAM_CLOSE_SERVICE, "Close");
        Robolectric.buildActivity(SplashActivity.class, close).setup();

        // Only the stop is checked here; forwarding to StartActivity is covered by the launcher
        // test.
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(ScreenBackgroundService.class.getName(), stopped.getComponent().getClassName());
    }
}
