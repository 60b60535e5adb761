/*
 * Settings screen for an animated animal overlay. The user picks a start delay, a size step and a
 * screen side; each choice is written to SPUtils preferences as it changes, and size and side are
 * previewed on rotatable layouts. onCreate restores the stored values, wires listeners that write
 * them back, then sizes the preview. The action button toggles ScreenBackgroundService, passing
 * the current field values in a Bundle once the overlay permission is available. onResume uses
 * FastSave flags to decide whether a banner ad is loaded, consent is requested, or the ad area is
 * hidden.
 */
package com.jalmevan.animalonscreen;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.appizona.yehiahd.fastsave.FastSave;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.jalmevan.animalonscreen.service.ScreenBackgroundService;
import com.jalmevan.animalonscreen.utils.SFUtils;
import com.github.rongi.rotate_layout.layout.RotateLayout;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class SettingActivity extends AppCompatActivity {

    RadioButton radioButton_immediately, radioButton_5_sec, radioButton_10_sec, radioButton_15_sec,
            radioButton_20_sec, radioButton_25_sec;
    /**
     * Size divisors indexed by the seek bar progress, which is stored as PARAM_SIZE. The preview
     * height is the screen width divided by the chosen entry, so index 0 gives the smallest
     * preview. For a 1080 px wide screen, index 0 gives about 1080 / 3.0 = 360 px and index 8
     * gives 1080 px.
     */
    public static final Float[] gif_sizes = new Float[]{
            3.0f, 2.4f, 2.2f, 2.0f, 1.8f, 1.6f, 1.4f, 1.2f, 1.0f};
    ImageView gif;
    RotateLayout layout_rotate, toolbarMain;
    /**
     * gif_width and gif_height are read from preferences and only forwarded to the service.
     * gif_rotation is one of 0, 90, 180 or 270.
     */
    private int gif_height = 0, gif_position = 0, gif_rotation = 0;
    private float gif_size = 1f;
    /**
     * view_height and view_width are fixed at 512 and serve only as the preview's aspect ratio, so
     * their quotient is 1.
     */
    private int gif_width = 0, view_height = 512, view_width = 512;
    SeekBar seekBar;
    TextView textView_side, button_text;
    int screen_height, screen_width;
    /**
     * Static handle to the live screen, set in onCreate and passed to the consent process. It is
     * cleared in onDestroy.
     */
    public static Activity settings_activity;
    int size_int;
    AdView ad_mob_banner_view;
    AdRequest banner_adRequest;
    private int start_time;
    WindowManager mWindowManager;
    RelativeLayout.LayoutParams layout_params;
    RelativeLayout rel_ad_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        settings_activity = this;
        screen_width = ScreenUtils.getScreenWidth();
        screen_height = ScreenUtils.getScreenHeight();
        mWindowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);

        radioButton_immediately = findViewById(R.id.immediately);
        radioButton_5_sec = findViewById(R.id.sec_5);
        radioButton_10_sec = findViewById(R.id.sec_10);
        radioButton_15_sec = findViewById(R.id.sec_15);
        radioButton_20_sec = findViewById(R.id.sec_20);
        radioButton_25_sec = findViewById(R.id.sec_25);

        seekBar = findViewById(R.id.seekBar);

        textView_side = findViewById(R.id.textView_side);

        button_text = findViewById(R.id.button_text);

        // Sets the label from the service's actual state, so reopening this screen while the
        // overlay runs offers STOP rather than PREVIEW.
        if (SFUtils.isMyServiceRunning(SettingActivity.this, ScreenBackgroundService.class)) {
            button_text.setText(getString(R.string.stop).toUpperCase());
        } else {
            button_text.setText(getString(R.string.preview).toUpperCase());
        }

        gif = findViewById(R.id.progressBar);
        layout_rotate = findViewById(R.id.layout_rotate);

        toolbarMain = findViewById(R.id.toolbarMain);
        toolbarMain.setAngle(gif_rotation);

        layout_rotate.setAngle(gif_rotation);

        gif_position = SPUtils.getInstance().getInt("PARAM_POSITION");
        start_time = SPUtils.getInstance().getInt("PARAM_START_TIME");
        // The stored index goes straight into gif_sizes, so it must be within 0..8 or this lookup
        // throws.
        gif_size = gif_sizes[SPUtils.getInstance().getInt("PARAM_SIZE")];
        gif_width = SPUtils.getInstance().getInt("PARAM_VIEW_WIDTH");
        gif_height = SPUtils.getInstance().getInt("PARAM_VIEW_HEIGHT");
        gif_rotation = SPUtils.getInstance().getInt("PARAM_ROTATION");

        setCheckedRadioButtons();

        // Maps the stored angle to the side label: 0 bottom, 90 right, 180 top, 270 left. Any
        // other value leaves the label as the layout defines it.
        switch (gif_rotation) {
            case 0:
                textView_side.setText(getString(R.string.bottom).toUpperCase());
                break;
            case 90:
                textView_side.setText(getString(R.string.right).toUpperCase());
                break;
            case 180:
                textView_side.setText(getString(R.string.top).toUpperCase());
                break;
            case 270:
                textView_side.setText(getString(R.string.left).toUpperCase());
                break;
        }

        // Each delay button follows the same pattern: set start_time, persist it, then re-sync all
        // six buttons so only the one matching the new value stays checked.
        radioButton_immediately.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start_time = 0;
                SPUtils.getInstance().put("PARAM_START_TIME", start_time);
                setCheckedRadioButtons();
            }
        });
        radioButton_5_sec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start_time = 5;
                SPUtils.getInstance().put("PARAM_START_TIME", start_time);
                setCheckedRadioButtons();
            }
        });
        radioButton_10_sec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start_time = 10;
                SPUtils.getInstance().put("PARAM_START_TIME", start_time);
                setCheckedRadioButtons();
            }
        });
        radioButton_15_sec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start_time = 15;
                SPUtils.getInstance().put("PARAM_START_TIME", start_time);
                setCheckedRadioButtons();
            }
        });
        radioButton_20_sec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start_time = 20;
                SPUtils.getInstance().put("PARAM_START_TIME", start_time);
                setCheckedRadioButtons();
            }
        });
        radioButton_25_sec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start_time = 25;
                SPUtils.getInstance().put("PARAM_START_TIME", start_time);
                setCheckedRadioButtons();
            }
        });

        // Progress is set before the listener is attached, so restoring it triggers no save or
        // resize. The initial sizing is done at the end of onCreate instead. setMax then limits
        // the bar to the last gif_sizes index.
        seekBar.setProgress(SPUtils.getInstance().getInt("PARAM_SIZE"));
        seekBar.setMax(gif_sizes.length - 1);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every change persists the index and recomputes the preview height with the same
                // formula used in onCreate. The width is always the full screen width. At progress
                // 4 (size 2.0) on a 1080 px screen the height becomes 540.
                SPUtils.getInstance().put("PARAM_SIZE", progress);
                gif_size = gif_sizes[progress];
                layout_params = (RelativeLayout.LayoutParams) toolbarMain.getLayoutParams();
                layout_params.width = screen_width;
                layout_params.height = (int) (screen_width * view_height / view_width / SFUtils.round(gif_size, 1));
                toolbarMain.setLayoutParams(layout_params);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        textView_side.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] arrSide = new String[]{
                        getString(R.string.bottom).toUpperCase(),
                        getString(R.string.right).toUpperCase(),
                        getString(R.string.top).toUpperCase(),
                        getString(R.string.left).toUpperCase()
                };
                // Preselects the dialog row from the stored angle rather than the field. An angle
                // outside the four known values falls back to row 0 (bottom).
                int side = SPUtils.getInstance().getInt("PARAM_ROTATION");
                int side_index = 0;
                switch (side) {
                    case 0:
                        side_index = 0;
                        break;
                    case 90:
                        side_index = 1;
                        break;
                    case 180:
                        side_index = 2;
                        break;
                    case 270:
                        side_index = 3;
                        break;
                }

                new MaterialDialog.Builder(SettingActivity.this)
                        .items(arrSide)
                        .itemsCallbackSingleChoice(side_index, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                // A which of -1 means no row is selected, so nothing changes. Row
                                // indexes follow the order of arrSide and map to 0, 90, 180 and
                                // 270 degrees.
                                if (which != -1) {
                                    switch (which) {
                                        case 0:
                                            gif_rotation = 0;
                                            textView_side.setText(getString(R.string.bottom).toUpperCase());
                                            break;
                                        case 1:
                                            gif_rotation = 90;
                                            textView_side.setText(getString(R.string.right).toUpperCase());
                                            break;
                                        case 2:
                                            gif_rotation = 180;
                                            textView_side.setText(getString(R.string.top).toUpperCase());
                                            break;
                                        case 3:
                                            gif_rotation = 270;
                                            textView_side.setText(getString(R.string.left).toUpperCase());
                                            break;
                                    }
                                    // The angle is persisted and applied to the preview
                                    // immediately. A running service is not notified; it gets the
                                    // angle only when started again through startService.
                                    SPUtils.getInstance().put("PARAM_ROTATION", gif_rotation);

                                    layout_rotate.setAngle(gif_rotation);
                                }
                                return true;
                            }
                        })
                        .positiveText(getString(R.string.ok))
                        .negativeText(getString(R.string.cancel))
                        .show();
            }
        });

        button_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonClick();
            }
        });

        setGif();

        // The cast truncates, so a size of 2.4 gives 2.
        size_int = (int) gif_size;
        layout_params = (RelativeLayout.LayoutParams) toolbarMain.getLayoutParams();

        // Reapplies the stored angle now that gif_rotation holds it. The height below uses the
        // same formula as the seek bar listener, so the preview matches the restored size step.
        layout_rotate.setAngle(gif_rotation);
        layout_params.width = screen_width;
        layout_params.height = (int) (screen_width * (view_height) / (view_width) / SFUtils.round(gif_size, 1));//View Height
        toolbarMain.setLayoutParams(layout_params);
    }

    /**
     * Picks the preview drawable from the stored animal index, 0 to 9. Any other value falls back
     * to the tiger, the same as index 0.
     */
    private void setGif() {
        if (gif_position == 0) {
            Glide.with(this).load(R.drawable.tiger).into(gif);
        } else if (gif_position == 1) {
            Glide.with(this).load(R.drawable.rabbit).into(gif);

        } else if (gif_position == 2) {
            Glide.with(this).load(R.drawable.parrot).into(gif);

        } else if (gif_position == 3) {
            Glide.with(this).load(R.drawable.fish).into(gif);

        } else if (gif_position == 4) {
            Glide.with(this).load(R.drawable.elephant).into(gif);

        } else if (gif_position == 5) {
            Glide.with(this).load(R.drawable.cheetah).into(gif);

        } else if (gif_position == 6) {
            Glide.with(this).load(R.drawable.cat).into(gif);

        } else if (gif_position == 7) {
            Glide.with(this).load(R.drawable.birds).into(gif);

        } else if (gif_position == 8) {
            Glide.with(this).load(R.drawable.bear).into(gif);

        } else if (gif_position == 9) {
            Glide.with(this).load(R.drawable.shark).into(gif);

        } else
            Glide.with(this).load(R.drawable.tiger).into(gif);

    }

    /**
     * Clears all six buttons before checking one, so a stale check cannot remain. A start_time
     * other than 0, 5, 10, 15, 20 or 25 leaves none checked.
     */
    private void setCheckedRadioButtons() {
        radioButton_immediately.setChecked(false);
        radioButton_5_sec.setChecked(false);
        radioButton_10_sec.setChecked(false);
        radioButton_15_sec.setChecked(false);
        radioButton_20_sec.setChecked(false);
        radioButton_25_sec.setChecked(false);

        switch (start_time) {
            case 0:
                radioButton_immediately.setChecked(true);
                break;
            case 5:
                radioButton_5_sec.setChecked(true);
                break;
            case 10:
                radioButton_10_sec.setChecked(true);
                break;
            case 15:
                radioButton_15_sec.setChecked(true);
                break;
            case 20:
                radioButton_20_sec.setChecked(true);
                break;
            case 25:
                radioButton_25_sec.setChecked(true);
                break;
        }
    }

    /**
     * On API 23 and above without overlay permission, opens the system overlay settings for this
     * package instead of starting the service. buttonClick has already set the label to STOP, but
     * the service is not running, so the next tap re-checks and starts it once permission is
     * granted.
     */
    private void checkService() {
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + this.getPackageName()));
            startActivity(intent);
        } else {
            startService();
        }
    }

    /**
     * Copies the current field values into the start intent. Only the size is transformed: it is
     * rounded to one decimal place and sent as a float. Later changes on this screen reach the
     * service only through a new start.
     */
    private void startService() {
        Intent intent = new Intent(this, ScreenBackgroundService.class);
        Bundle bun = new Bundle();
        bun.putInt("PARAM_POSITION", gif_position);
        bun.putInt("PARAM_ROTATION", gif_rotation);
        bun.putInt("PARAM_VIEW_WIDTH", gif_width);
        bun.putInt("PARAM_VIEW_HEIGHT", gif_height);
        bun.putInt("PARAM_START_TIME", start_time);
        bun.putFloat("PARAM_SIZE", SFUtils.round(gif_size, 1));
        intent.putExtras(bun);
        startService(intent);
    }

    /**
     * The call inside takes an Intent, so it resolves to Context.stopService, not this no-argument
     * method.
     */
    private void stopService() {
        Intent intent = new Intent(this, ScreenBackgroundService.class);
        stopService(intent);
        button_text.setText(getString(R.string.preview).toUpperCase());
    }

    /**
     * Toggles the overlay based on whether the service is running at the moment of the tap, not on
     * the button text.
     */
    public void buttonClick() {
        if (SFUtils.isMyServiceRunning(SettingActivity.this, ScreenBackgroundService.class)) {
            stopService();
        } else {
            button_text.setText(getString(R.string.stop).toUpperCase());
            checkService();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the permission or consent screens re-evaluates
        // the ad state.
        AdMobConsent();
    }

    /***********************
     * AdMob Consent Code *
     ***********************/
    private void AdMobConsent() {
        // The ad area is hidden when ads are removed or the device is offline. EEA users without
        // stored consent go through the consent process instead of getting an ad; all other cases
        // load the banner.
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (FbdClass.isOnline(SettingActivity.this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        /* Ads Request Normal */
                        LoadAd();
                    } else {
                        FbdClass.DoConsentProcess(SettingActivity.this, settings_activity);
                    }
                } else {
                    /* Ads Request Normal */
                    LoadAd();
                }
            } else {
                rel_ad_layout = findViewById(R.id.ad_layout);
                rel_ad_layout.setVisibility(View.GONE);
            }
        } else {
            rel_ad_layout = findViewById(R.id.ad_layout);
            rel_ad_layout.setVisibility(View.GONE);
        }
    }

    /**************************
     * Load Ads Function Code *
     **************************/
    private void LoadAd() {
        Bundle extras = new Bundle();
        // An npa value of "1" asks AdMob for non-personalized ads. These extras are attached only
        // when SHOW_NON_PERSONALIZE_ADS is true.
        extras.putString("npa", "1");
        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
            banner_adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            banner_adRequest = new AdRequest.Builder()
                    .build();
        }
        // The banner view is looked up on each load, and a fresh request is built every time
        // onResume reaches this method.
        ad_mob_banner_view = findViewById(R.id.banner_ad);
        ad_mob_banner_view.loadAd(banner_adRequest);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Adds the slide-out transition after the default back handling.
        BackScreen();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static handle only if it still points at this instance, so a newer instance
        // that has already replaced it is left in place.
        if (settings_activity == this)
            settings_activity = null;
    }

    /**
     * Closes the screen with a slide-in-left, slide-out-right animation.
     */
    protected void BackScreen() {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
