package com.jalmevio.tt.link.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.jalmevio.tt.link.Utils.SharedUtil;

/**
 * 启动页：首次安装进引导页，已登录进广告页，否则进登录选择页
 */
public class EntranceActivity extends BaseActivity {

    public static EntranceActivity instance = null;
    /**
     * 设备标识，作推送别名
     */
    public String imei;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Intent intent;
        if (TextUtils.isEmpty(SharedUtil.getString("Frist"))) {
            intent = new Intent(this, SplashActivity.class);
        } else if (!TextUtils.isEmpty(SharedUtil.getString("myToken"))) {
            intent = new Intent(this, AdvertiSementActivity.class);
        } else {
            intent = new Intent(this, LoginSelectActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
