// Stand-in for Google Mobile Ads' InterstitialAd (an ad service is not rebuilt here): loading reports
// loaded at once, showing reports closed. Its purchase flow never completes: the app stays unpaid.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.purchase.PlayStorePurchaseListener;

public final class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void setPlayStorePurchaseParams(PlayStorePurchaseListener purchaseListener, String publicKey) {
    }

    public boolean isLoading() {
        return false;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        if (listener != null) listener.onAdLoaded();
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        if (listener != null) listener.onAdClosed();
    }
}
