/*
 * Routes the app's first screen: onCreate records the device's ANDROID_ID, stores the last known
 * location, then picks exactly one next activity from two stored strings and finishes itself. An
 * empty "Frist" value leads to SplashActivity, then a non-empty "myToken" leads to
 * AdvertiSementActivity, and anything else leads to LoginSelectActivity. saveLocation runs to
 * completion on the same thread before the next screen is started.
 */
package com.jalmevio.tt.link.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.jalmevio.tt.link.Utils.SharedUtil;

import java.io.IOException;
import java.util.List;

/**
 * 启动页：首次安装进引导页，已登录进广告页，否则进登录选择页
 */
public class EntranceActivity extends BaseActivity {

    /**
     * Assigned in onCreate, so it points at the most recently created EntranceActivity.
     */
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
        // Called before routing, so the location values are already stored when the next screen
        // starts.
        saveLocation();
        Intent intent;
        // The "Frist" check comes first, so a stored token is ignored until that value is set.
        if (TextUtils.isEmpty(SharedUtil.getString("Frist"))) {
            intent = new Intent(this, SplashActivity.class);
        } else if (!TextUtils.isEmpty(SharedUtil.getString("myToken"))) {
            intent = new Intent(this, AdvertiSementActivity.class);
        } else {
            intent = new Intent(this, LoginSelectActivity.class);
        }
        startActivity(intent);
        // Finishing takes this screen off the back stack, so Back from the next screen doesn't
        // return here.
        finish();
    }

    /**
     * 保存设备最近的定位（GPS，否则网络）及其地址、城市（无地址时存空）；没有定位时不写
     */
    private void saveLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location == null) {
            return;
        }
        SharedUtil.putString("latitude", location.getLatitude() + "");
        SharedUtil.putString("longitude", location.getLongitude() + "");
        // Cleared before geocoding so that a failed or empty lookup never leaves the previous
        // fix's address beside the new coordinates.
        SharedUtil.putString("address", "");
        SharedUtil.putString("city", "");
        try {
            List<Address> addresses = new Geocoder(this).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                SharedUtil.putString("address", addresses.get(0).getAddressLine(0));
                SharedUtil.putString("city", addresses.get(0).getLocality());
            }
        } catch (IOException e) {
            Log.e("EntranceActivity", "geocoder: " + e.getMessage());
        }
    }
}
