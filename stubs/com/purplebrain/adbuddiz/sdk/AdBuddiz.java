/*
 * Stand-in for the AdBuddiz interstitial ads SDK, which can't be had here: it keeps the publisher
 * key and the activity that ads were cached for, and shows a plain dialog in place of an ad.
 */
package com.purplebrain.adbuddiz.sdk;

import android.app.Activity;
import android.app.AlertDialog;

public class AdBuddiz {

    private static String publisherKey;
    private static Activity cachedFor;

    public static void setPublisherKey(String key) {
        publisherKey = key;
    }

    public static void cacheAds(Activity activity) {
        cachedFor = activity;
    }

    public static boolean isReadyToShowAd(Activity activity) {
        return publisherKey != null && cachedFor != null;
    }

    public static void showAd(Activity activity) {
        new AlertDialog.Builder(activity).setMessage("Ad").setPositiveButton("Close", null).show();
    }

    public static void onDestroy() {
        cachedFor = null;
    }
}
