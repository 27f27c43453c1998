/*
 * Shows the sub-conversation list layout with a back button that finishes the screen. It also
 * publishes itself through the static instance field so other classes can reach the running
 * screen.
 */
package com.jalmevio.tt.link.Activity;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.LinearLayout;

import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.Utils.HelperUtils;

public class SubConversationListActivtiy extends BaseActivity {

    private LinearLayout subconversationlistjj;
    /**
     * Set to the newest instance in onCreate. Nothing in this class clears it.
     */
    public static SubConversationListActivtiy instance=null;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subconversationlist);
        subconversationlistjj= findViewById(R.id.subconversationlistjj);
        HelperUtils.getStatusHeight(this,subconversationlistjj);
        instance=this;
        findViewById(R.id.back_subconversation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
