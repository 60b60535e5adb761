/*
 * Shows a fixed list of ten animals and, when one is tapped, opens SettingActivity with the chosen
 * position and display parameters read from SPUtils storage. Unless the REMOVE_ADS flag is set, an
 * AdMob interstitial can appear before that step and before leaving the screen. onCreate writes
 * defaults for missing SPUtils keys before reading them into fields, and SettingsScreen passes
 * those fields on in an Intent bundle. onResume runs the consent check that decides whether LoadAd
 * builds the banner and interstitial requests. The action_name field records whether the pending
 * step is going back or opening settings, and both ShowInterstitialAd and the interstitial's close
 * callback read it to choose BackScreen or SettingsScreen.
 */
package com.jalmevan.animalonscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.appizona.yehiahd.fastsave.FastSave;
import com.blankj.utilcode.util.SPUtils;
import com.jalmevan.animalonscreen.adpater.SubCatAdapter;
import com.jalmevan.animalonscreen.service.ScreenBackgroundService;
import com.jalmevan.animalonscreen.utils.SFUtils;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class CategoryActivity extends AppCompatActivity {
    /**
     * Static handle to the current instance: it is set in onCreate, passed to
     * FbdClass.DoConsentProcess, and cleared in onDestroy.
     */
    public static Activity category_activity;
    ListView animal_list_view;
    private int gif_rotation;
    /**
     * Pending step once an interstitial is shown or skipped; it holds BACK or SETTINGS, is
     * compared case-insensitively, and starts as BACK.
     */
    String action_name = "back";
    String BACK = "back";
    String SETTINGS = "settings";
    RelativeLayout rel_ad_layout;
    AdView ad_mob_banner_view;
    InterstitialAd ad_mob_interstitial;
    AdRequest banner_adRequest, interstitial_adRequest;
    int gif_position;
    private int start_time;
    private float gif_size;

    int size_int;
    private int view_width = 512;
    private int view_height = 512;
    boolean isServiceRunning;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        category_activity=this;
        isServiceRunning = SFUtils.isMyServiceRunning(this, ScreenBackgroundService.class);
        animal_list_view = findViewById(R.id.sub_cate);
        // Both lists are filled in matching order before the adapter is built from them, so row i
        // shows icon i with name i.
        addAnimalIconIds();
        addAnimalNames();
        SubCatAdapter subCatAdapter = new SubCatAdapter(getApplicationContext(),0,animalIconIds,animalNames);
        animal_list_view.setAdapter(subCatAdapter);

        // Must run before the reads below: it writes a default for each key that reads as -1, so
        // the fields below get a stored value rather than -1 on first launch.
        setDefaultParameters();

        gif_position = SPUtils.getInstance().getInt("PARAM_POSITION");
        start_time = SPUtils.getInstance().getInt("PARAM_START_TIME");
        // PARAM_SIZE is stored as an int and widened to float here; on first run it is
        // SettingActivity.gif_sizes.length - 1, for example 4 if that array has five entries.
        gif_size = SPUtils.getInstance().getInt("PARAM_SIZE");
        view_width = SPUtils.getInstance().getInt("PARAM_VIEW_WIDTH");
        view_height = SPUtils.getInstance().getInt("PARAM_VIEW_HEIGHT");
        gif_rotation = SPUtils.getInstance().getInt("PARAM_ROTATION");

        animal_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes both animalIconIds and animalNames, so those lists must stay
                // in the same order and length.
                gif_position = position;

                // Truncates the float size, so 3.0f becomes 3.
                size_int = (int)gif_size;
                action_name = SETTINGS;

                // With ads, a loaded interstitial is shown, or SettingsScreen runs at once if
                // there is none; LoadAd then prepares a new interstitial for the next tap. With
                // ads removed, settings open directly.
                if (!FastSave.getInstance().getBoolean("REMOVE_ADS",false))
                {
                    ShowInterstitialAd();
                    LoadAd();
                }else {
                    SettingsScreen();
                }
            }
        });
    }

    List<Integer> animalIconIds = new ArrayList<>();
    List<String> animalNames = new ArrayList<>();
    /**
     * Each key is written only when getInt with default -1 returns -1, so a choice stored earlier
     * survives, while a value actually stored as -1 is reset too.
     */
    private void setDefaultParameters() {

        if (SPUtils.getInstance().getInt("PARAM_POSITION",-1) == -1)
        {
            SPUtils.getInstance().put("PARAM_POSITION",0);
        }

        if (SPUtils.getInstance().getInt("PARAM_VIEW_WIDTH",-1) == -1)
        {
            SPUtils.getInstance().put("PARAM_VIEW_WIDTH",512);
        }

        if (SPUtils.getInstance().getInt("PARAM_VIEW_HEIGHT",-1) == -1)
        {
            SPUtils.getInstance().put("PARAM_VIEW_HEIGHT",512);
        }

        if (SPUtils.getInstance().getInt("PARAM_SIZE",-1) == -1)
        {
            SPUtils.getInstance().put("PARAM_SIZE",SettingActivity.gif_sizes.length-1);
        }

        if (SPUtils.getInstance().getInt("PARAM_START_TIME",-1) == -1)
        {
            SPUtils.getInstance().put("PARAM_START_TIME",0);
        }

        if (SPUtils.getInstance().getInt("PARAM_ROTATION",-1) == -1)
        {
            SPUtils.getInstance().put("PARAM_ROTATION",0);
        }

    }

    private void addAnimalIconIds() {

        animalIconIds.add(R.drawable.ic_tiger);
        animalIconIds.add(R.drawable.ic_rabbit);
        animalIconIds.add(R.drawable.ic_parrot);
        animalIconIds.add(R.drawable.ic_fish);
        animalIconIds.add(R.drawable.ic_elephant);
        animalIconIds.add(R.drawable.ic_cheetah);
        animalIconIds.add(R.drawable.ic_cat);
        animalIconIds.add(R.drawable.ic_bird);
        animalIconIds.add(R.drawable.ic_bear);
        animalIconIds.add(R.drawable.ic_shark);
    }

    private void addAnimalNames() {

        animalNames.add("Tiger");
        animalNames.add("Rabbit");
        animalNames.add("Parrot");
        animalNames.add("Fish");
        animalNames.add("Elephant");
        animalNames.add("Cheetah");
        animalNames.add("Cat");
        animalNames.add("Birds");
        animalNames.add("Bear");
        animalNames.add("Shark");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so each return to this screen rebuilds both ad requests when ads
        // are allowed.
        AdMobConsent();

    }

    /**
     * Hides the ad layout when ads are removed or the device is offline. EEA users with no consent
     * recorded go to FbdClass.DoConsentProcess instead of loading ads, and everyone else loads ads
     * at once.
     */
    private void AdMobConsent() {

        if (!FastSave.getInstance().getBoolean("REMOVE_ADS",false))
        {
            if (FbdClass.isOnline(CategoryActivity.this))
            {

                if (FastSave.getInstance().getBoolean("EEA_USER",false))
                {

                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET",false))
                    {
                        LoadAd();
                    }else {
                        FbdClass.DoConsentProcess(CategoryActivity.this,category_activity);
                    }

                }else {
                    LoadAd();
                }

            }else {

                rel_ad_layout = findViewById(R.id.ad_layout);
                rel_ad_layout.setVisibility(View.GONE);
            }

        }else {

            rel_ad_layout = findViewById(R.id.ad_layout);
            rel_ad_layout.setVisibility(View.GONE);
        }

    }

    private void LoadAd() {
        // Any exception while building or loading ads is printed and swallowed; if no interstitial
        // was created, ShowInterstitialAd later finds null and navigates directly.
        try {

            Bundle extras = new Bundle();
            extras.putString("npa", "1");


            // request non-personalized ads when that option is set
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS",false))
            {
                banner_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
                interstitial_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            }else
            {
                banner_adRequest = new AdRequest.Builder().build();
                interstitial_adRequest = new AdRequest.Builder().build();
            }

            ad_mob_banner_view = findViewById(R.id.banner_ad);
            ad_mob_banner_view.loadAd(banner_adRequest);


            /*##################################
             Add AdMob Interstitial Ad
        #################################### */
            ad_mob_interstitial = new InterstitialAd(CategoryActivity.this);
            // Each call replaces the previous interstitial object with a new one bound to this
            // activity and the configured unit id.
            ad_mob_interstitial.setAdUnitId(FbdHelper.ad_mob_interstitial_id);
            ad_mob_interstitial.loadAd(interstitial_adRequest);

            ad_mob_interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(int i) {
                }

                // Navigation after a shown ad waits for this callback, so the screen changes only
                // once the user dismisses the interstitial. onAdFailedToLoad does nothing, which
                // leaves an unloaded ad to the fallback in ShowInterstitialAd.
                @Override
                public void onAdClosed() {
                    super.onAdClosed();

                    if (action_name.equalsIgnoreCase(BACK)) {
                        BackScreen();
                    } else if (action_name.equalsIgnoreCase(SETTINGS)) {
                        SettingsScreen();
                    }

                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();

                }
            });


        }catch (Exception e){e.printStackTrace();}

    }

    @Override
    public void onBackPressed() {
        // BackScreen finishes the screen, at once or once the interstitial is closed.
        action_name = BACK;

        if (!FastSave.getInstance().getBoolean("REMOVE_ADS",false)){

            ShowInterstitialAd();
        }else {

            BackScreen();
        }
    }

    /**
     * Shows the interstitial only when one exists and has finished loading; in the other two cases
     * it performs the pending action from action_name at once, so a tap or back press still leads
     * somewhere.
     */
    private void ShowInterstitialAd() {

        if (ad_mob_interstitial != null) {
            if (ad_mob_interstitial.isLoaded()) {

                ad_mob_interstitial.show();
            } else {
                if (action_name.equalsIgnoreCase(BACK)) {
                    BackScreen();
                } else if (action_name.equalsIgnoreCase(SETTINGS)) {
                    SettingsScreen();
                }

            }

        }else {
            if (action_name.equalsIgnoreCase(BACK)) {
                BackScreen();
            } else if (action_name.equalsIgnoreCase(SETTINGS)) {
                SettingsScreen();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference only if it still points at this instance, so a newer
        // CategoryActivity that has already replaced it keeps its handle.
        if (category_activity == this)
            category_activity = null;
    }

    /**
     * Finishes first, then sets the exit slide animation, which runs in the opposite direction to
     * the one used by SettingsScreen.
     */
    private void BackScreen() {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Stores the tapped position so that the next onCreate reads it back, then passes it to
     * SettingActivity together with the loaded parameters.
     */
    private void SettingsScreen() {

        //to get last applied parameters
        SPUtils.getInstance().put("PARAM_POSITION",gif_position);

        Intent intent = new Intent(CategoryActivity.this, SettingActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putInt("PARAM_POSITION",gif_position);
        mBundle.putInt("PARAM_ROTATION",gif_rotation);
        mBundle.putInt("PARAM_START_TIME",start_time);
        // Only the size is sent as a float, passed through SFUtils.round with 1 as its second
        // argument; the other values are sent as ints.
        mBundle.putFloat("PARAM_SIZE",SFUtils.round(gif_size,1));
        mBundle.putInt("PARAM_VIEW_WIDTH",view_width);
        mBundle.putInt("PARAM_VIEW_HEIGHT",view_height);
        intent.putExtras(mBundle);

        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

}
