/*
 * Drives a countdown on a TextView that acts as a send-code button: each tick disables clicks and
 * shows the resend label with the seconds left, and finishing re-enables clicks with a label and
 * color chosen by type. Counting begins only when the caller invokes CountDownTimer.start().
 */
package com.jalmevio.tt.link.Utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.jalmevio.tt.link.R;

public class CountDownTimerUtils extends CountDownTimer {
    private TextView mTextView;
    /**
     * A value of 1 restores the original send label in black on finish; any other value shows the
     * resend label in yellow.
     */
    private int type;

    private Context context;


    public CountDownTimerUtils(TextView textView, long millisInFuture, long countDownInterval, Context context, int type) {
        super(millisInFuture, countDownInterval);
        mTextView = textView;
        this.context = context;
        this.type = type;
    }

    /**
     * 计时完毕时触发
     */

    @Override
    public void onFinish() {
        mTextView.setClickable(true);
        if (type == 1) {
            mTextView.setText("发送验证码");
            mTextView.setTextColor(context.getResources().getColor(R.color.colorblack));
        } else {
            mTextView.setText("重新发送");
            mTextView.setTextColor(context.getResources().getColor(R.color.color_yellow_f9));
        }

    }

    /**
     * 计时过程显示
     */

    @Override
    public void onTick(long millisUntilFinished) {
        mTextView.setClickable(false);
        // Integer division truncates the seconds, so 59,800 ms left shows (59).
        mTextView.setText("重新发送" + "(" + millisUntilFinished / 1000 + ")");
        if (type == 1) {
            mTextView.setTextColor(context.getResources().getColor(R.color.color_black_84));
        } else {
            mTextView.setTextColor(context.getResources().getColor(R.color.color_black_84));
        }
    }
}
