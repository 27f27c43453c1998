/*
 * Looks up one user by account text and shows a tappable result row that leads to that user's
 * details. Listener wires the search button to Search only when the trimmed input is not empty.
 * Search posts the keyword with the user id and sign, parses the reply into searchFriendBean and
 * signals handler. On the UI thread, handler either fills the row or toasts the server's result.
 * onCreate stores the activity in the static intance, and searchFriendBean is public, so other
 * code can reach the screen and its latest result.
 */
package com.jalmevio.tt.link.Activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jalmevio.tt.link.Bean.SearchFriendBean;
import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.Utils.HelperUtils;
import com.jalmevio.tt.link.Utils.PhoneFormatCheckUtils;
import com.jalmevio.tt.link.Utils.SharedUtil;
import com.jalmevio.tt.link.Utils.ToastUtil;
import com.jalmevio.tt.link.Utils.Xutils;

import java.util.HashMap;
import java.util.Map;

public class SearchFriendActivity extends BaseActivity {
    /**
     * Assigned in onCreate to the most recently created instance; nothing here clears it.
     */
    public static SearchFriendActivity intance = null;
    private RelativeLayout back_search;
    private EditText search_et;
    private TextView search_btn, name, id;
    private ImageView headicon;
    private RelativeLayout user;
    private String id_str, token;
    private LinearLayout activity_search;
    /**
     * Overwritten on every search reply; both handler cases and the row's click listener read
     * whatever it holds at that moment.
     */
    public SearchFriendBean searchFriendBean;
    /**
     * Bound to the UI thread's looper at construction; code 1 fills the result row, code 2 toasts
     * the server message.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    // The row is only shown and filled when a user is present; a positive code
                    // without a user leaves the row exactly as the previous search left it.
                    if (searchFriendBean.getUser() != null) {
                        user.setVisibility(View.VISIBLE);
                        name.setText(searchFriendBean.getUser().getNickName());
                        if (!isDestroyed()) Glide.with(SearchFriendActivity.this).load(LinkAppUrl.LinkHostUrl + "/" + searchFriendBean.getUser().getHeadUrl()).into(headicon);
                        // The listener reads searchFriendBean at tap time, so it opens whichever
                        // user the latest reply holds; the id is passed as a String extra
                        // "targetId" via ""+.
                        user.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(SearchFriendActivity.this, UsersDetailActivity.class);
                                Log.e("AAA","发送-"+searchFriendBean.getUser().getId());
                                intent.putExtra("targetId", ""+searchFriendBean.getUser().getId());
                                startActivity(intent);
                            }
                        });
                    }
                    break;
                case 2:
                    ToastUtil.showShort(SearchFriendActivity.this, searchFriendBean.getResult());
                    break;
                default:
                    break;
            }
            // Returning false lets Handler's own handleMessage run too, which adds nothing here.
            return false;
        }
    });

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        activity_search = findViewById(R.id.activity_search);
        HelperUtils.getStatusHeight(this, activity_search);
        initView();
        // Published after the views are bound, so anything reaching the activity through intance
        // finds them set.
        intance = this;
        id_str = SharedUtil.getString("id");
        token = SharedUtil.getString("myToken");
        Listener();
    }

    private void initView() {
        search_et = findViewById(R.id.search_friend);
        search_btn = findViewById(R.id.search_btn);
        name = findViewById(R.id.name_search);
        user = findViewById(R.id.user_search);
        headicon = findViewById(R.id.headicon_search);
        id = findViewById(R.id.id_search);
        back_search = findViewById(R.id.back_search);
    }

    private void Listener() {
        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String search_Str = search_et.getText().toString().trim();
                // Trimming means whitespace-only input counts as empty: no request is sent and the
                // input_no_empty toast appears instead.
                if (!TextUtils.isEmpty(search_Str)) {
                    Search(search_Str);
                } else {
                    ToastUtil.showShort(SearchFriendActivity.this, R.string.input_no_empty);
                }
            }
        });
        back_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void Search(String keyword) {
        Map<String, String> params = new HashMap<>();
        params.put("account", keyword);
        params.put("userId", id_str);
        // The sign is PhoneFormatCheckUtils.MD5 over app key, secret and stored token,
        // concatenated in that order.
        params.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token));
        Xutils.getInstance().post(LinkAppUrl.SearchFriendUrl, params, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("搜索", result);
                Gson gson = new Gson();
                searchFriendBean = gson.fromJson(result, SearchFriendBean.class);
                // Positive code posts message 1, negative posts message 2, and 0 posts nothing;
                // unlike the other search screens, these are sent without a delay.
                if (searchFriendBean.getCode() > 0) {
                    handler.sendEmptyMessage(1);
                } else if (searchFriendBean.getCode() < 0) {
                    handler.sendEmptyMessage(2);
                }

            }
        });
    }
}
