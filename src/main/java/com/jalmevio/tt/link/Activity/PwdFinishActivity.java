/*
 * Shows two follow-up actions, changing or closing an encryption password, for the target passed
 * in by intent. onCreate reads the targetId and type extras once. Each button forwards both extras
 * unchanged to ChangeEncryPwdActivity or CloseEncryPwdActivity, without finishing this screen.
 */
package com.jalmevio.tt.link.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmevio.tt.link.R;

public class PwdFinishActivity extends BaseActivity {
    private TextView update_pwd_finish;
    private TextView close_pwd_finish;
    private RelativeLayout back_pwd_finish;
    private String friendEncryption;
    private String targetId;
    private String type;
    /**
     * Set to the newest instance in onCreate and never cleared here, so it keeps pointing at the
     * last created screen even after that screen finishes.
     */
    public static PwdFinishActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwd_finish);
        instance = this;
        // When an extra is absent, null is stored and passed on as it is to the next screen.
        targetId = getIntent().getStringExtra("targetId");
        type = getIntent().getStringExtra("type");
        initView();
        Listener();

    }

    private void initView() {
        update_pwd_finish = findViewById(R.id.update_pwd_finish);
        close_pwd_finish = findViewById(R.id.close_pwd_finish);
        back_pwd_finish = findViewById(R.id.back_pwd_finish);
    }

    private void Listener() {
        back_pwd_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        update_pwd_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen stays on the back stack, so returning from the next screen lands
                // here again.
                Intent intent = new Intent(PwdFinishActivity.this, ChangeEncryPwdActivity.class);
                intent.putExtra("targetId", targetId);
                intent.putExtra("type", type);
                startActivity(intent);
            }
        });
        close_pwd_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PwdFinishActivity.this, CloseEncryPwdActivity.class);
                intent.putExtra("targetId", targetId);
                intent.putExtra("type", type);
                startActivity(intent);
            }
        });
    }
}
