/*
 * Drives the skip-button label of the ad screen from a platform CountDownTimer. The caller builds
 * it with the total time and the tick interval, then must call start(). The timer reaches the ad
 * activity through that class's static instance field rather than through a held reference, so
 * finishing depends on that field being set when the countdown ends.
 */
package com.jalmevio.tt.link.Utils;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.jalmevio.tt.link.Activity.AdvertiSementActivity;

/**
 * Countdown of the splash ad. Each tick shows the seconds left on the skip button ("跳过 3s");
 * the button stays clickable. On finish the ad screen moves on through
 * AdvertiSementActivity.action().
 */
public class CountDownTimer2Utils extends CountDownTimer {
    private TextView mTextView;


    public CountDownTimer2Utils(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        mTextView = textView;
    }

    /**
     * 计时完毕时触发
     */

    @Override
    public void onFinish() {
        if (mTextView != null) {
            // The platform does not deliver a tick at zero remaining, so finishing sets the final
            // label itself.
            mTextView.setText("跳过 0s");
        }
        // The activity is read at finish time, and action() runs only while it exists and is not
        // finishing.
        AdvertiSementActivity activity = AdvertiSementActivity.instance;
        if (activity != null && !activity.isFinishing()) {
            activity.action();
        }
    }

    /**
     * 计时过程显示
     */

    @Override
    public void onTick(long millisUntilFinished) {
        // Rounded up, so a 4 s countdown shows 4, 3, 2, 1.
        long seconds = (millisUntilFinished + 999) / 1000;
        if (mTextView != null) {
            mTextView.setText("跳过 " + seconds + "s");
        }
    }
}
