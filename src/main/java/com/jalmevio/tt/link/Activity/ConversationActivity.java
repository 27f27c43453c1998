/*
 * Hosts a RongIM chat and hides it behind a password cover when a password is set. The target id,
 * title and conversation type come from the intent's data URI. The password is read from the same
 * "Pwd" + id + type + targetId key that the settings screens write. Typing the correct password
 * lifts the cover, and the details button routes to group or private settings by type. The static
 * instance lets ChatInformationActivity close this screen after a friend is deleted.
 */
package com.jalmevio.tt.link.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.Utils.SharedUtil;

import io.rong.imlib.model.Conversation;

import java.util.Locale;

public class ConversationActivity extends AppCompatActivity{
        /**
         * Set in onCreate and never cleared, so it points at the most recently created chat
         * screen.
         */
        public static ConversationActivity instance = null;
        private LinearLayout back_conversation;
        public TextView name_conversation;
        private LinearLayout detail_conversation;
        private LinearLayout cover_conversation;
        private EditText pwd_encry_ption;
        public TextView newpwd_encry_ption;
        public String id;
        public String targetId;
        public String title;
        private Conversation.ConversationType mConversationType;
        public String type;
        public String friendEncryption;
        private LinearLayout conversationly;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.conversation);
            instance = this;
            initView();
            OnClickListener();
            id = SharedUtil.getString("id");
            // The activity expects a data URI; targetId and title are query parameters, and the
            // last path segment names the conversation type.
            targetId = getIntent().getData().getQueryParameter("targetId");
            title = getIntent().getData().getQueryParameter("title");
            // Locale.ROOT keeps upper-casing independent of the device locale, so "private" always
            // becomes "PRIVATE"; a segment that names no enum constant makes valueOf throw
            // IllegalArgumentException.
            mConversationType = Conversation.ConversationType.valueOf(getIntent().getData()
                    .getLastPathSegment().toUpperCase(Locale.ROOT));
            // Concatenation yields the enum constant name, such as "PRIVATE" or "GROUP". That name
            // is the type part of the preference keys and the value compared in the details
            // listener.
            type =""+mConversationType;
            friendEncryption = SharedUtil.getString("Pwd" + id + type + targetId);
            if (!TextUtils.isEmpty(title)) {
                name_conversation.setText(title);
            }
            if(friendEncryption != null){
                if(!friendEncryption.equals("")){
                    // INVISIBLE rather than GONE keeps the details view's space in the layout
                    // while it cannot be tapped.
                    cover_conversation.setVisibility(View.VISIBLE);
                    detail_conversation.setVisibility(View.INVISIBLE);
                }else {
                    cover_conversation.setVisibility(View.GONE);
                    detail_conversation.setVisibility(View.VISIBLE);
                }
            }else {
                cover_conversation.setVisibility(View.GONE);
                detail_conversation.setVisibility(View.VISIBLE);
            }

            pwd_encry_ption.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    String pwd = pwd_encry_ption.getText().toString().trim();
                    // Checked on every keystroke against the full trimmed text. Once it matches,
                    // the cover stays hidden for the rest of this screen; a null password never
                    // matches.
                    if(pwd.equals(friendEncryption)){
                        cover_conversation.setVisibility(View.GONE);
                        detail_conversation.setVisibility(View.VISIBLE);
                    }
                }
                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }

        private void OnClickListener() {
            back_conversation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            detail_conversation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Log.e("AAAA", "" + mConversationType);
                    // Only GROUP and PRIVATE lead anywhere; for any other conversation type the
                    // button does nothing.
                    if(type.equals("GROUP")){
                        Intent intent = new Intent(ConversationActivity.this,GroupInfoActivity.class);
                        intent.putExtra("targetId",targetId + "");
                        intent.putExtra("title",title);
                        intent.putExtra("type",type);
                        startActivity(intent);
                    }else if(type.equals("PRIVATE")){
                            Intent intent = new Intent(ConversationActivity.this,ChatInformationActivity.class);
                            intent.putExtra("targetId",targetId);
                            intent.putExtra("type",type);
                            startActivity(intent);
                    }


                }
            });
            newpwd_encry_ption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ConversationActivity.this,EncryPtionActivity.class);
                    intent.putExtra("targetId",targetId);
                    intent.putExtra("type",type);
                    // difference "reset" distinguishes this entry from the settings screen, which
                    // passes "setting".
                    intent.putExtra("difference","reset");
                    startActivity(intent);
                }
            });
        }

        private void initView() {
            back_conversation = findViewById(R.id.back_conversation);
            name_conversation = findViewById(R.id.name_conversation);
            detail_conversation = findViewById(R.id.detail_conversation);
            cover_conversation = findViewById(R.id.cover_conversation);
            pwd_encry_ption = findViewById(R.id.pwd_encry_ption);
            newpwd_encry_ption = findViewById(R.id.newpwd_encry_ption);
        }

        @Override
        protected void onResume() {
            super.onResume();
        }

        @Override
        protected void onRestart() {
            super.onRestart();
        }
    }
