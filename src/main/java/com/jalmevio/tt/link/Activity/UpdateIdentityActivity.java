/*
 * A one-field editor. The caller passes a title, a type ("link", "nickname" or "sign") and an
 * "activity" code ("1" or "2"). On confirm, non-empty trimmed text is written straight into a
 * field of the caller's live screen through its static instance, and this screen then finishes.
 * Nothing is saved here, and back closes without changes.
 */
package com.jalmevio.tt.link.Activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.Utils.HelperUtils;

public class UpdateIdentityActivity extends BaseActivity {

    private RelativeLayout back_update_identity;
    private TextView title_update_identity;
    private TextView sure_update_identity;
    private EditText string_update_identity;
    private LinearLayout bar_height_update_identity;
    private   String title;
   private String type;
   /**
    * Read from the "activity" extra and used to pick which caller screen receives the text.
    */
   private  String where;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_identity);
        title=getIntent().getStringExtra("title");
        type=getIntent().getStringExtra("type");
        where=getIntent().getStringExtra("activity");
        initView();
        // Passes the top bar layout to HelperUtils.setsetLayoutParams once initView has found it.
        HelperUtils.setsetLayoutParams(this,bar_height_update_identity);
        title_update_identity.setText(title);
        // For "link" the box shows a hint; an untouched box is empty and submits nothing.
        if(type.equals("link")){
            string_update_identity.setHint("字母和数字组合");
        }
        Linstener();
    }

    private void initView() {
        back_update_identity = findViewById(R.id.back_update_identity);
        title_update_identity = findViewById(R.id.title_update_identity);
        sure_update_identity = findViewById(R.id.sure_update_identity);
        string_update_identity = findViewById(R.id.string_update_identity);
        bar_height_update_identity = findViewById(R.id.bar_height_update_identity);
    }

    private void Linstener() {
        back_update_identity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        sure_update_identity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String str=string_update_identity.getText().toString().trim();
                // Empty or blank input does nothing, and the screen stays open because finish is
                // inside this block.
                if(!TextUtils.isEmpty(str)){
                    // "1": opened from AddIdentityInfoActivity, "2": from UpdateIdentityInfoActivity
                    if(where.equals("1")){
                        if(type.equals("link")){
                            // Requires AddIdentityInfoActivity.instance to point at the screen
                            // that opened this one, since the text is set directly on its field.
                            AddIdentityInfoActivity.instance.link_add_idfo.setText(str);
                        }
                        if(type.equals("nickname")){
                            AddIdentityInfoActivity.instance.nickname_add_idfo.setText(str);
                        }
                        if(type.equals("sign")){
                            AddIdentityInfoActivity.instance.sign_add_idfo.setText(str);
                        }
                    }
                    // From caller "2" only nickname and sign are written, so a "link" edit from
                    // there closes without changing anything.
                    if(where.equals("2")){
                        if(type.equals("nickname")){
                            UpdateIdentityInfoActivity.instance.nickname_update_info.setText(str);
                        }
                        if(type.equals("sign")){
                            UpdateIdentityInfoActivity.instance.sign_update_info.setText(str);
                        }
                    }
                    // Runs after any non-empty input, whether or not a branch above matched the
                    // type.
                    finish();
                }

            }
        });

    }
}
