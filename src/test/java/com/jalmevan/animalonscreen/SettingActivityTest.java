/*
 * Robolectric tests of SettingActivity, opened with the exact intent CategoryActivity builds for
 * its third row (position 2) so the extras match what the app passes. They cover the start-delay
 * radio buttons, the size seek bar, the side chooser, and the preview button, which asks for
 * overlay permission and then toggles ScreenBackgroundService. They also cover the ad-consent
 * dialog for EEA users. Settings are read and written through SPUtils and FastSave.
 */
package com.jalmevan.animalonscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.appizona.yehiahd.fastsave.FastSave;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.jalmevan.animalonscreen.service.ScreenBackgroundService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Captured once per test in openFromTheList; every open() builds a new activity from this same
     * intent.
     */
    private Intent fromList;

    /** The list screen stores the defaults and opens this screen for its third animal. */
    @Before
    public void openFromTheList() {
        // Clearing first makes CategoryActivity write its defaults, such as start time 0 and size
        // index gif_sizes.length - 1, before the intent is captured.
        SPUtils.getInstance().clear();
        CategoryActivity list = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        ((ListView) list.findViewById(R.id.sub_cate)).performItemClick(null, 2, 2);
        fromList = shadowOf(list).getNextStartedActivity();
    }

    /**
     * Each call creates and sets up a new activity, so it reads whatever SPUtils holds at that
     * moment.
     */
    private SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class, fromList).setup().get();
    }

    @Test
    public void startDelayIsStoredAndOnlyItsButtonStaysChecked() {
        SettingActivity activity = open();

        // Clicking sec_10 stores 10 seconds. The loop then checks that the six buttons behave as
        // one exclusive group.
        activity.findViewById(R.id.sec_10).performClick();

        assertEquals(10, SPUtils.getInstance().getInt("PARAM_START_TIME"));
        int[] buttons = {R.id.immediately, R.id.sec_5, R.id.sec_10, R.id.sec_15, R.id.sec_20, R.id.sec_25};
        for (int id : buttons) {
            assertEquals(id == R.id.sec_10, ((RadioButton) activity.findViewById(id)).isChecked());
        }
    }

    @Test
    public void seekBarStoresTheSizeAndResizesThePreview() {
        SettingActivity activity = open();

        ((SeekBar) activity.findViewById(R.id.seekBar)).setProgress(1);

        assertEquals(1, SPUtils.getInstance().getInt("PARAM_SIZE"));
        // Progress 1 sets the preview bar height to screen width / 2.4. For example, a 1080 px
        // wide screen gives (int) 450.0 = 450 px.
        assertEquals((int) (ScreenUtils.getScreenWidth() / 2.4f),
                activity.findViewById(R.id.toolbarMain).getLayoutParams().height);
    }

    @Test
    public void choosingRightStoresShowsAndTurnsThePreview() {
        SettingActivity activity = open();
        TextView side = activity.findViewById(R.id.textView_side);
        // The stored default rotation of 0 is shown as BOTTOM.
        assertEquals("BOTTOM", side.getText().toString());

        side.performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Index 1 of the side list is RIGHT, which is stored as 90 degrees and turns the preview
        // image by the same angle.
        dialog.setSelectedIndex(1);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        assertEquals(90, SPUtils.getInstance().getInt("PARAM_ROTATION"));
        assertEquals("RIGHT", side.getText().toString());
        assertEquals(90f, activity.findViewById(R.id.progressBar).getRotation(), 0f);
    }

    @Test
    public void previewAsksForOverlaysThenStartsTheServiceAndStopsItWhileRunning() {
        Context context = RuntimeEnvironment.getApplication();
        SettingActivity activity = open();
        TextView button = activity.findViewById(R.id.button_text);
        assertEquals("PREVIEW", button.getText().toString());

        // Without overlay permission, the click opens the system permission screen and starts no
        // service.
        ShadowSettings.setCanDrawOverlays(false);
        button.performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedService());

        ShadowSettings.setCanDrawOverlays(true);
        // Stored before open() so the new activity reads a 5-second delay and forwards it as
        // PARAM_START_TIME.
        SPUtils.getInstance().put("PARAM_START_TIME", 5);
        // A new activity is built now that overlays are allowed and the delay is stored.
        activity = open();
        button = activity.findViewById(R.id.button_text);
        button.performClick();
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(ScreenBackgroundService.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra(ScreenBackgroundService.PARAM_POSITION, -1));
        assertEquals(0, started.getIntExtra(ScreenBackgroundService.PARAM_ROTATION, -1));
        assertEquals(5, started.getIntExtra(ScreenBackgroundService.PARAM_START_TIME, -1));
        // The service receives 1.0f as its size, not the last size index that the list screen sent
        // as PARAM_SIZE.
        assertEquals(1.0f, started.getFloatExtra(ScreenBackgroundService.PARAM_SIZE, -1), 0f);
        assertEquals(512, started.getIntExtra(ScreenBackgroundService.PARAM_VIEW_WIDTH, -1));
        assertEquals(512, started.getIntExtra(ScreenBackgroundService.PARAM_VIEW_HEIGHT, -1));
        assertEquals("STOP", button.getText().toString());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(context, ScreenBackgroundService.class);
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Listing the service as running makes SFUtils.isMyServiceRunning find it by class name,
        // so the next click stops the service instead of starting it.
        shadowOf(activityManager).setServices(Collections.singletonList(running));
        button.performClick();
        assertEquals(ScreenBackgroundService.class.getName(),
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        assertEquals("PREVIEW", button.getText().toString());
    }

    @Test
    public void eeaUserWithoutConsentIsAskedAndTheChoiceIsStored() {
        // Marks the user as EEA while ADS_CONSENT_SET is still unset, so opening the screen shows
        // the consent dialog.
        FastSave.getInstance().saveBoolean("EEA_USER", true);
        open();

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // NEGATIVE is the non-personalized choice, so FbdClass.DoConsentProcess stores true for
        // SHOW_NON_PERSONALIZE_ADS and marks consent as set.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();

        assertTrue(FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false));
        assertTrue(FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false));
        assertFalse(dialog.isShowing());
    }
}
