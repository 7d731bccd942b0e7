/*
 * Shows an interstitial ad on demand: only when the ads_type string resource equals "admob" does
 * it build a new interstitial with the configured unit id, request an ad and call show in one
 * pass.
 */
package com.zalvavik.ringtones;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdsController {

    public AdsController() {

    }

    public void showInterstitial(Context context){
        if(context.getString(R.string.ads_type).equals("admob")){
            InterstitialAd mInterstitialAd = new InterstitialAd(context);
            mInterstitialAd.setAdUnitId(context.getString(R.string.admob_interstitial));
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
            mInterstitialAd.show();
        }
    }

}
