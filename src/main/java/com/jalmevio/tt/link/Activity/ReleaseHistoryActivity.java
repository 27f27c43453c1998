/*
 * Lists the news entries released by the signed-in user, fetched from GetUserNewsListUrl using the
 * id and myToken stored in SharedUtil. The request starts in onCreate before the views are looked
 * up. Its callback only parses the reply and posts a delayed message. The handler runs on the main
 * thread after onCreate has returned, and fills the RecyclerView or shows the empty placeholder.
 * Tapping an entry opens NewsWebActivity with that entry's url and title.
 */
package com.jalmevio.tt.link.Activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.jalmevio.tt.link.Adapter.ReleaseHistoryAdapter;
import com.jalmevio.tt.link.Bean.GetUserNewsListBean;
import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.Utils.HelperUtils;
import com.jalmevio.tt.link.Utils.PhoneFormatCheckUtils;
import com.jalmevio.tt.link.Utils.SharedUtil;
import com.jalmevio.tt.link.Utils.Xutils;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.HashMap;
import java.util.Map;

public class ReleaseHistoryActivity extends BaseActivity{
    private RelativeLayout back_release_history;
    private String id,nickname,token;
    private LinearLayout activity_release_history;
    private RecyclerView rv_release_history;
    private ReleaseHistoryAdapter adapter;
    private FrameLayout framelayout_release_history;
    private GetUserNewsListBean getUserNewsListBean;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_history);
        // These are values stored through SharedUtil, such as those written after registration;
        // "myToken" is the server token used in the request signature.
        id= SharedUtil.getString("id");
        nickname=SharedUtil.getString("nickname");
        token=SharedUtil.getString("myToken");
        activity_release_history= findViewById(R.id.activity_release_history);
        HelperUtils.getStatusHeight(this, activity_release_history);
        // Called before initView. The views are used only from the handler, whose messages cannot
        // run until onCreate returns on the main thread, so the views are assigned by then.
        GetHistory();
        initView();
        Listener();

    }

    private void initView() {
        back_release_history= findViewById(R.id.back_release_history);
        rv_release_history= findViewById(R.id.rv_release_history);
        framelayout_release_history= findViewById(R.id.framelayout_release_history);
    }

    private void Listener() {
        back_release_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    private void GetHistory(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId",id);
        // Unlike the registration requests, this signature appends the user's token after Appkey
        // and Secret before hashing.
        params.put("sign",PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey+LinkAppUrl.Secret+token));
        Xutils.getInstance().post(LinkAppUrl.GetUserNewsListUrl, params, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("获取新闻频道",result);
                Gson gson=new Gson();
                getUserNewsListBean=gson.fromJson(result,GetUserNewsListBean.class);
                // A code above 0 posts message 1; a code below 0 posts message 2, which the
                // handler has no case for, so nothing changes on screen; a code of 0 posts
                // nothing.
                if (getUserNewsListBean.getCode()>0){
                    handler.sendEmptyMessageDelayed(1,5);
                }
                if (getUserNewsListBean.getCode()<0){
                    handler.sendEmptyMessageDelayed(2,5);
                }
            }
        });
    }
    // Shows the list when there are entries, otherwise the empty placeholder
    private Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    if (getUserNewsListBean.getUsernewes().size()>0){
                        framelayout_release_history.setVisibility(View.GONE);
                        LinearLayoutManager layoutmanager=new LinearLayoutManager(ReleaseHistoryActivity.this);
                        rv_release_history.setLayoutManager(layoutmanager);
                        // A new adapter is built on each message 1 from the bean's list, so the
                        // click positions below index that same list.
                        adapter = new ReleaseHistoryAdapter(ReleaseHistoryActivity.this,R.layout.item_release_history,getUserNewsListBean.getUsernewes());
                        rv_release_history.setAdapter(adapter);
                        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                                Intent intent=new Intent(ReleaseHistoryActivity.this,NewsWebActivity.class);
                                // The url and title are read from the entry at the tapped position
                                // and passed as extras.
                                intent.putExtra("url",getUserNewsListBean.getUsernewes().get(position).getUrl());
                                intent.putExtra("title",getUserNewsListBean.getUsernewes().get(position).getTitle());
                                startActivity(intent);
                            }

                            @Override
                            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                                // Returning false leaves long presses unhandled.
                                return false;
                            }
                        });
                    }else {
                        framelayout_release_history.setVisibility(View.VISIBLE);
                    }

                    break;
            }
            return false;
        }
    });
}
