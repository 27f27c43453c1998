/*
 * Fetches the list of available languages and shows it as a vertical list. For each language it
 * stores the logogram in SharedUtil under the language's name. Tapping a row saves that language's
 * name under the current user id plus "Languages" and closes the screen. Network results reach the
 * UI through the handler, which runs on the main thread.
 */
package com.jalmevio.tt.link.Activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.jalmevio.tt.link.Adapter.SelectLanguagesAdapter;
import com.jalmevio.tt.link.Bean.SelectLanguagesBean;
import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.Utils.HelperUtils;
import com.jalmevio.tt.link.Utils.PhoneFormatCheckUtils;
import com.jalmevio.tt.link.Utils.SharedUtil;
import com.jalmevio.tt.link.Utils.Xutils;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.HashMap;
import java.util.Map;

public class SelectLanguagesActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private RelativeLayout back_select_languages;
    private String id, targetId;
    private SelectLanguagesBean selectLanguagesBean;
    private SelectLanguagesAdapter adapter;
    private LinearLayout activity_select_languages;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_languages);
        activity_select_languages = findViewById(R.id.activity_select_languages);
        HelperUtils.getStatusHeight(this, activity_select_languages);
        targetId = getIntent().getStringExtra("targetId");
        id = SharedUtil.getString("id");
        initView();
        getLanguages();
        Linstener();
    }

    private void initView() {
        back_select_languages = findViewById(R.id.back_select_languages);
        recyclerView = findViewById(R.id.recycleview_select_languages);
    }

    private void Linstener() {
        back_select_languages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    // 获取语言
    private void getLanguages() {
        Map<String, String> map = new HashMap<>();
        // Unlike the user-specific requests, this signature is the MD5 of only the app key and the
        // secret, with no token.
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret));
        Xutils.getInstance().post(LinkAppUrl.GetLanguagesUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("获取好友", result);
                Gson gson = new Gson();
                selectLanguagesBean = gson.fromJson(result, SelectLanguagesBean.class);
                // A negative code sends message 2, which matches no case in the handler, so the
                // list simply stays empty.
                if (selectLanguagesBean.getCode() > 0) {
                    handler.sendEmptyMessageDelayed(1, 5);
                } else if (selectLanguagesBean.getCode() < 0) {
                    handler.sendEmptyMessageDelayed(2, 5);
                }
            }
        });
    }

    /**
     * Message 1 does all the work: it caches the languages, builds the list and wires the row
     * clicks, and it does so only when at least one language came back.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (selectLanguagesBean.getLanguages().size() > 0) {
                        for (int i = 0; i < selectLanguagesBean.getLanguages().size(); i++) {
                            // Writes one preference per language, keyed by its name; a later entry
                            // with the same name overwrites an earlier one.
                            SharedUtil.putString(selectLanguagesBean.getLanguages().get(i).getName(), selectLanguagesBean.getLanguages().get(i).getLogogram());
                        }
                        LinearLayoutManager layoutmanager = new LinearLayoutManager(SelectLanguagesActivity.this);
                        recyclerView.setLayoutManager(layoutmanager);
                        adapter = new SelectLanguagesAdapter(SelectLanguagesActivity.this, R.layout.item_select_languages, selectLanguagesBean.getLanguages());
                        recyclerView.setAdapter(adapter);
                        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                                Log.e("AAA", "我点击了" + selectLanguagesBean.getLanguages().get(position).getName());
                                // The key is the user id followed by "Languages", so each user id
                                // keeps its own choice on the same device.
                                SharedUtil.putString(id+"Languages",selectLanguagesBean.getLanguages().get(position).getName());
                                finish();
                            }
                            @Override
                            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                                return false;
                            }
                        });
                    }
                    break;
            }
            return false;
        }
    });
}
