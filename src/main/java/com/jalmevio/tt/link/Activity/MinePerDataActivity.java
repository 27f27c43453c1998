/*
 * A static personal-data screen: it only loads its layout, passes its root view to
 * HelperUtils.getStatusHeight and closes itself when the back button is tapped.
 */
package com.jalmevio.tt.link.Activity;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.Utils.HelperUtils;

public class MinePerDataActivity extends BaseActivity {

    private RelativeLayout back_per_data;
    private LinearLayout activity_mine_per_data;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_per_data);

        initView();
        Listener();

        // The root layout is looked up after initView; the order does not matter here, because
        // both steps only look up views from the layout already set.
        activity_mine_per_data = findViewById(R.id.activity_mine_per_data);
        HelperUtils.getStatusHeight(MinePerDataActivity.this, activity_mine_per_data);

    }

    private void initView(){
        back_per_data = findViewById(R.id.back_per_data);
    }

    private void Listener() {
        back_per_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
