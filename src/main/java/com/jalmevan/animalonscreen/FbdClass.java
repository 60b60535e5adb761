/*
 * Two static helpers used by the screens: a network check, and an ad-consent dialog. The dialog
 * stores the user's choice in FastSave under two boolean keys and then recreates the calling
 * activity, so that the new instance reads the stored choice.
 */
package com.jalmevan.animalonscreen;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.appizona.yehiahd.fastsave.FastSave;

public class FbdClass {

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // A null result means no network is active. A network that exists but is not connected yet
        // also returns false, so a connecting device counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Asks an EEA user for personalized or non-personalized ads, stores the answer and reloads the
     * screen, whose AdMobConsent then loads ads with that choice.
     */
    public static void DoConsentProcess(Context context, final Activity activity) {
        new MaterialDialog.Builder(activity)
                .title(context.getString(R.string.consent_title))
                .content(context.getString(R.string.consent_message))
                .positiveText(context.getString(R.string.consent_personalized))
                .negativeText(context.getString(R.string.consent_non_personalized))
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Only the NEGATIVE (non-personalized) button stores true here. Any other
                        // action stores false, which means personalized ads.
                        FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", which == DialogAction.NEGATIVE);
                        // This key is written whichever button was pressed, so it records that the
                        // question was answered, not what the answer was.
                        FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
                        // Recreating runs the activity's onCreate again, so code there that reads
                        // these keys picks up the new choice.
                        activity.recreate();
                    }
                })
                .show();
    }
}
