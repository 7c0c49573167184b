// Stand-in for the Facebook SDK's ShareDialog (a sharing service is not rebuilt here). As the native mode
// does, it hands the content to the Facebook app by an intent (the first photo's bitmap as extra "photo"),
// then reports success to the registered callback.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhotoContent;

public final class ShareDialog {
    public enum Mode { NATIVE }

    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager manager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(SharePhotoContent content, Mode mode) {
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage("com.facebook.katana").setType("image/png");
        if (!content.getPhotos().isEmpty()) intent.putExtra("photo", content.getPhotos().get(0).getBitmap());
        activity.startActivity(intent);
        if (callback != null) callback.onSuccess(new Sharer.Result());
    }
}
