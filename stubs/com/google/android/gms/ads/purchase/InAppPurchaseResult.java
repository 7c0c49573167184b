// Stand-in for Google Mobile Ads' InAppPurchaseResult: the app takes it and reads nothing of it.
package com.google.android.gms.ads.purchase;

public interface InAppPurchaseResult {
}
