package com.torriren.geoforecast;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The splash of the first start: the app's name, then it closes itself.
 */
public class PreloaderActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tv = new TextView(this);
        tv.setText(R.string.app_name_s);
        tv.setGravity(Gravity.CENTER);
        setContentView(tv);
        tv.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1500);
    }
}
