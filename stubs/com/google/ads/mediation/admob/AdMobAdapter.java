// Stand-in for AdMob's adapter class, the key under which AdRequest keeps its extras. The ad
// service is not rebuilt.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
