// Stand-in for the Facebook SDK (a sign-in and sharing service is not rebuilt here).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
