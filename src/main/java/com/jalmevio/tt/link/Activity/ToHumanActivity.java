/*
 * Hosts ContactsFragment in the tianchong container and handles the result of a ZXing barcode
 * scan. A scanned "P_" code opens UsersDetailActivity and a "G_" code opens
 * ScannJoinGroupActivity, each passing the text after the first underscore as targetId. Any other
 * text is shown as a toast. The static instance field exposes the running screen.
 */
package com.jalmevio.tt.link.Activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.LinearLayout;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.Utils.HelperUtils;
import com.jalmevio.tt.link.Utils.ToastUtil;
import com.jalmevio.tt.link.fragment.ContactsFragment;

public class ToHumanActivity extends BaseActivity {

    /**
     * Assigned in onCreate so other classes can reach this screen.
     */
    public static ToHumanActivity instance=null;
    private LinearLayout activity_to_human;


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_human);
        instance=this;
        activity_to_human = findViewById(R.id.activity_to_human);
        HelperUtils.getStatusHeight(this,activity_to_human);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // replace swaps out any fragment already in the container, so only one ContactsFragment is
        // attached.
        transaction.replace(R.id.tianchong,new ContactsFragment());
        transaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns null when the request code is not the scanner's, which sends the call on to
        // super instead.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            // The ZXing result has null contents when the scan was cancelled or nothing was read.
            if(result.getContents() == null) {
               ToastUtil.showShort(this,"无法识别的结果");
            } else {
                String str = result.getContents();
                final String firstLetter = str.substring(0,1);
                // scanned codes look like "P_<userId>" or "G_<groupId>"
                String[] temp = str.split("_");
                // Example: "P_123" splits to ["P","123"] and opens UsersDetailActivity with
                // targetId "123". "P_1_2" passes only "1". "Px_5" passes this check, but temp[0]
                // is "Px", so neither branch below runs and nothing opens.
                if((firstLetter.equals("G") || firstLetter.equals("P")) && temp.length > 1){
                    Log.e("AAA","字母是"+temp[0]);
                    Log.e("AAA","数字是"+temp[1]);
                    if(temp[0].equals("P")){
                        final Intent intent = new Intent(this, UsersDetailActivity.class);
                        intent.putExtra("targetId",temp[1]);
                        startActivity(intent);
                    }
                    if(temp[0].equals("G")){
                        final Intent intent = new Intent(this, ScannJoinGroupActivity.class);
                        intent.putExtra("targetId",temp[1]);
                        startActivity(intent);
                    }
                }else {
                    // Text without the letter prefix or without an underscore part is shown raw.
                    ToastUtil.showShort(this,str);
                }
            }
        } else {
              super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
