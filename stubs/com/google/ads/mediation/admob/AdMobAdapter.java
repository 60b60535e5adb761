// Stand-in for AdMob's adapter class, which the app names when it adds extras to an AdRequest.
// The ad service is not rebuilt.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
