// Stand-in for Google Mobile Ads' in-app purchase listener: no purchase ever completes here.
package com.google.android.gms.ads.purchase;

public interface PlayStorePurchaseListener {
    boolean isValidPurchase(String sku);

    void onInAppPurchaseFinished(InAppPurchaseResult result);
}
