/*
 * Shows a splash advert image loaded from the server and moves on to MainActivity, either when the
 * skip label is tapped or when action() is called. A CountDownTimer2Utils bound to the skip label
 * starts on create. The shared "CountDown" flag is "on" while this screen is up and is set back to
 * "off" on every exit path.
 */
package com.jalmevio.tt.link.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.MainActivity;
import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.Utils.CountDownTimer2Utils;
import com.jalmevio.tt.link.Utils.HelperUtils;
import com.jalmevio.tt.link.Utils.SharedUtil;

public class AdvertiSementActivity extends BaseActivity {

    private ImageView ad_iamge;
    private TextView skip_ad;
    public static AdvertiSementActivity instance = null;
    public CountDownTimer2Utils mCountDownTimer;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adverti_sement);
        instance = this;
        initView();
        Listener();
        Glide.with(this).load(LinkAppUrl.LinkHostUrl + "/public/images/ad.png").into(ad_iamge);
        // The timer gets the skip label, 4000 and 1000; it is cancelled both on skip and in
        // onDestroy.
        mCountDownTimer = new CountDownTimer2Utils(skip_ad, 4000, 1000);
        mCountDownTimer.start();
        SharedUtil.putString("CountDown","on");
    }

    private void initView() {
        ad_iamge = findViewById(R.id.imageview_ad);
        skip_ad = findViewById(R.id.skip_ad);
    }

    public void action() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
        SharedUtil.putString("CountDown","off");
    }


    private void Listener() {
        skip_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on skip acts only when HelperUtils.isFastClick() returns true.
                if (HelperUtils.isFastClick()) {
                    startActivity(new Intent(AdvertiSementActivity.this, MainActivity.class));
                    mCountDownTimer.cancel();
                    SharedUtil.putString("CountDown","off");
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCountDownTimer.cancel();
        SharedUtil.putString("CountDown","off");
    }
}
