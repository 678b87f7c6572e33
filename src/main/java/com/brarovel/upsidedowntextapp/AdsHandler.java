/*
 * Shows or hides the banner in the activity's adView based on a boolean stored under ON_BANNER_ADS
 * in the private "myPrefsFile" preferences. The Mobile Ads SDK is initialized and an ad requested
 * only when the flag is set; otherwise the view is set to GONE so it takes no layout space.
 */
package com.brarovel.upsidedowntextapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class AdsHandler {
    public static final String ON_BANNER_ADS = "on_banner_ads";

    public static void initAds(Activity activity) {
        SharedPreferences setting = activity.getSharedPreferences("myPrefsFile", Context.MODE_PRIVATE);
        // A missing key reads as false, so ads stay off until true is written.
        boolean on_banner_ads = setting.getBoolean(ON_BANNER_ADS, false);
        // Both branches dereference this view, so the activity's layout must contain R.id.adView.
        AdView mAdView = activity.findViewById(R.id.adView);

        if (on_banner_ads) {
            MobileAds.initialize(activity, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setVisibility(View.VISIBLE);
        }
        else mAdView.setVisibility(View.GONE);
    }
}
