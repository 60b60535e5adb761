package com.jalmevan.animalonscreen;

public class FbdHelper {
    // AdMob's published sample interstitial unit, to be replaced by the app's own unit id.
    public static String ad_mob_interstitial_id = "ca-app-pub-3940256099942544/1033173712";
}
