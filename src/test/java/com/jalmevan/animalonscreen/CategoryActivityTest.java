/*
 * Robolectric tests of CategoryActivity. On first creation it writes six default settings to
 * SPUtils and lists ten animals. Tapping a row records the position and starts SettingActivity
 * with every setting as an extra. Back finishes the screen with a slide, and the ad area follows
 * the connectivity state. Each test starts from cleared SPUtils preferences so that the defaults
 * are written fresh.
 */
package com.jalmevan.animalonscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

    @Before
    public void clearSettings() {
        // Without clearing, values left by an earlier test would remain, and the defaults check
        // would read those instead.
        SPUtils.getInstance().clear();
    }

    @Test
    public void firstOpeningStoresDefaultsAndListsTenAnimals() {
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class).setup().get();

        SPUtils settings = SPUtils.getInstance();
        // The default size is the last index of SettingActivity.gif_sizes, not a size value.
        assertEquals(SettingActivity.gif_sizes.length - 1, settings.getInt("PARAM_SIZE"));
        assertEquals(0, settings.getInt("PARAM_POSITION"));
        assertEquals(0, settings.getInt("PARAM_START_TIME"));
        assertEquals(0, settings.getInt("PARAM_ROTATION"));
        assertEquals(512, settings.getInt("PARAM_VIEW_WIDTH"));
        assertEquals(512, settings.getInt("PARAM_VIEW_HEIGHT"));

        ListView list = activity.findViewById(R.id.sub_cate);
        ListAdapter adapter = list.getAdapter();
        // Order matters because row i must show names[i]. For example, position 3 is Fish, which
        // ScreenBackgroundServiceTest also relies on as the fourth animal.
        String[] names = {"Tiger", "Rabbit", "Parrot", "Fish", "Elephant", "Cheetah", "Cat", "Birds", "Bear", "Shark"};
        assertEquals(names.length, adapter.getCount());
        for (int i = 0; i < names.length; i++) {
            View row = adapter.getView(i, null, list);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.txt_description)).getText().toString());
        }
    }

    @Test
    public void tappingARowStoresItAndOpensSettingsWithTheParameters() {
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.sub_cate);

        // A null view still reaches the list's item-click listener; position and id are both 3.
        list.performItemClick(null, 3, 3);

        assertEquals(3, SPUtils.getInstance().getInt("PARAM_POSITION"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("PARAM_POSITION", -1));
        // The size index goes out as a float extra, so a float compare with zero tolerance is
        // used.
        assertEquals(SettingActivity.gif_sizes.length - 1, next.getFloatExtra("PARAM_SIZE", -1), 0f);
        assertEquals(0, next.getIntExtra("PARAM_ROTATION", -1));
        assertEquals(0, next.getIntExtra("PARAM_START_TIME", -1));
        assertEquals(512, next.getIntExtra("PARAM_VIEW_WIDTH", -1));
        assertEquals(512, next.getIntExtra("PARAM_VIEW_HEIGHT", -1));
    }

    @Test
    public void backFinishesWithItsSlide() {
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class).setup().get();

        activity.onBackPressed();

        assertTrue(activity.isFinishing());
        // Only the exit half of the pending transition is asserted; the enter animation is not
        // checked.
        assertEquals(R.anim.slide_out_right, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void adAreaHidesOfflineAndShowsOnline() {
        // Robolectric reports a connected active network by default, so the first activity shows
        // the ad area.
        assertEquals(View.VISIBLE, Robolectric.buildActivity(CategoryActivity.class).setup().get()
                .findViewById(R.id.ad_layout).getVisibility());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, FbdClass.isOnline returns false. A new activity is built so its
        // setup runs under the changed state.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(View.GONE, Robolectric.buildActivity(CategoryActivity.class).setup().get()
                .findViewById(R.id.ad_layout).getVisibility());
    }
}
