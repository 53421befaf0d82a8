/*
 * Controls AdMob ads: banners are added to a caller's container, and two interstitial slots are
 * loaded in advance and shown later. Every path depends on BuildFlags.installedFromStore and on
 * switches and caps in the "com.exam.myvids.ads" preferences. A slot must be loaded through its
 * load method first, because its show method acts only on a non-null, already loaded ad. Both show
 * methods record the show time through AppPrefs, so one cooldown covers both slots. The show
 * counts sit in static fields for the life of the process.
 */
package com.exam.myvids.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import com.exam.myvids.general.BuildFlags;
import com.example.sdkgeneral.util.DateUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.Random;

public final class AdManager {

    private static InterstitialAd interstitialTwo;

    /**
     * Adds a new smart banner on each call, so repeated calls on one container stack banners. It
     * does nothing off the store build or when shouldShow is false.
     */
    public static void showBanner(Context context, ViewGroup adContainer, String adLocation,
                                  boolean shouldShow) {
        if (!BuildFlags.installedFromStore) return;
        if (shouldShow) {
            AdView adView = new AdView(context);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(adLocation);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adContainer.addView(adView);
        }
    }

    private static InterstitialAd interstitialOne;
    /**
     * Compared with pref_key_admob_inter_1_max, which defaults to 1, so by default only one
     * first-slot show can be loaded per process.
     */
    private static int interstitialOneShown = 0;
    public static int interstitialTwoShown = 0;
    private static int spareCounterA = 1;
    private static int spareCounterB = 1;

    public static void initMobileAds(Context context) {
        if (!BuildFlags.installedFromStore) return;
        SharedPreferences prefAd = context.getSharedPreferences("com.exam.myvids.ads", Context.MODE_PRIVATE);
        if (!prefAd.getBoolean("pref_key_admob", true)) return;
        MobileAds.initialize(context, "ca-app-pub-0000000000000000~0000000000");
    }

    public static boolean loadInterstitialTwo(Context context) {
        boolean ret = true;
        if (BuildFlags.installedFromStore
                && context.getSharedPreferences("com.exam.myvids.ads", Context.MODE_PRIVATE)
                        .getBoolean("pref_key_admob_inter_2", true)) {
            // Replaces any earlier second-slot ad. Loading finishes asynchronously, so a true
            // result means a load was started, not that an ad is ready.
            interstitialTwo = new InterstitialAd(context);
            interstitialTwo.setAdUnitId("ca-app-pub-0000000000000000/2222222222");
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .build();
            interstitialTwo.loadAd(adRequest);
        } else {
            interstitialTwo = null;
            ret = false;
        }
        return ret;
    }

    public static boolean loadInterstitialOne(Context context) {
        boolean ret = false;
        if (!BuildFlags.installedFromStore) return false;
        SharedPreferences prefAd = context.getSharedPreferences("com.exam.myvids.ads", Context.MODE_PRIVATE);
        if (prefAd.getBoolean("pref_key_admob_inter_1", true)) {
            Random rand = new Random();
            // nextInt(101) gives 0 to 100, so 70 of 101 draws pass, about 69 percent. The cap then
            // also needs fewer shows than the stored maximum.
            if (rand.nextInt(101) < 70 && interstitialOneShown < prefAd.getInt("pref_key_admob_inter_1_max", 1)) {
                interstitialOne = new InterstitialAd(context);
                interstitialOne.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                        .build();
                interstitialOne.loadAd(adRequest);
                ret = true;
            } else {
                // Dropping the ad makes showInterstitialOne return false. When the switch is off
                // this branch is skipped and any earlier ad stays in place.
                interstitialOne = null;
            }
        }
        return ret;
    }

    public static boolean showInterstitialOne(Context context, AdListener adListener) {
        boolean ret = false;
        if (interstitialOne != null && interstitialOne.isLoaded() && isInterstitialCooldownOver(context)) {
            interstitialOne.setAdListener(adListener);
            interstitialOne.show();
            interstitialOneShown++;
            AppPrefs.setInterstitialLastShownTime(context, DateUtil.now().getTime());
            ret = true;
        }
        return ret;
    }

    private static boolean isInterstitialCooldownOver(Context context) {
        // Passes when now minus the last show time exceeds pref_key_inter_interval seconds
        // converted to milliseconds. With the default 30 and a show at t, the next may come after
        // t+30000. With no stored time the last show counts as 0.
        return DateUtil.now().getTime() - context.getSharedPreferences("com.exam.myvids", Context.MODE_PRIVATE)
                .getLong("pref_key_ad_interstitial_last_time_shown", 0L)
                > context.getSharedPreferences("com.exam.myvids.ads", Context.MODE_PRIVATE)
                        .getLong("pref_key_inter_interval", 30L) * 1000L;
    }

    public static boolean showInterstitialTwoRandomly(Context context, AdListener adListener, int number) {
        boolean ret = false;
        Random rand = new Random();
        int randomRate = rand.nextInt(101);
        SharedPreferences prefAd = context.getSharedPreferences("com.exam.myvids.ads", Context.MODE_PRIVATE);
        int interOneMax = prefAd.getInt("pref_key_admob_inter_2_max", 3);
        // number acts as a percentage against 0 to 100: 50 passes 50 of 101 draws, 0 never passes,
        // and 101 or more always does. The cap defaults to 3.
        if (randomRate < number
                && interstitialTwoShown < interOneMax
                && isInterstitialCooldownOver(context)
                && interstitialTwo != null && interstitialTwo.isLoaded()) {
            interstitialTwo.setAdListener(adListener);
            interstitialTwo.show();
            interstitialTwoShown++;
            AppPrefs.setInterstitialLastShownTime(context, DateUtil.now().getTime());
            ret = true;
        }
        return ret;
    }
}
