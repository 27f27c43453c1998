/*
 * Shows a tabbed pager of community pages under one root node, whose id arrives as the "id" extra
 * and whose title arrives as "name". GetDatas posts the user id and root node id to the label
 * endpoint. Its callback stores the parsed CommunityLabelBean and signals the handler, which
 * builds one HumanCommunityFragment per label and links the ViewPager to the tab strip. The
 * confirm button opens the release screen for the same root node.
 */
package com.jalmevio.tt.link.Activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalmevio.tt.link.Bean.CommunityLabelBean;
import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.Utils.PhoneFormatCheckUtils;
import com.jalmevio.tt.link.Utils.SharedUtil;
import com.jalmevio.tt.link.Utils.ToastUtil;
import com.jalmevio.tt.link.Utils.Xutils;
import com.jalmevio.tt.link.custem.IndexTabLayout;
import com.jalmevio.tt.link.fragment.HumanCommunityFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HumanCommunityActivity extends AppCompatActivity {
    private RelativeLayout back_human_community;
    private RelativeLayout select_human_community;
    private IndexTabLayout tab;
    private RelativeLayout sure_human_community;
    private TextView title_human_community;
    private String name;
    private List<Fragment> mNewsFragmentList;
    private ViewPager viewPager;
    private String id;
    private String token;
    private String nickname;
    private String rootNodeId;
    private CommunityLabelBean communityLabelBean;
    private LinearLayout activity_human_community;
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_human_community);
        id = SharedUtil.getString("id");
        nickname = SharedUtil.getString("nickname");
        token = SharedUtil.getString("myToken");
        // rootNodeId must be set before GetDatas runs, because the request, the fragment arguments
        // and the release screen all use it.
        rootNodeId = getIntent().getStringExtra("id");
        initView();
        name = getIntent().getStringExtra("name");

        title_human_community.setText(name);
        Listener();

        GetDatas();
    }

    /**
     * 初始化布局文件
     */
    private void initView(){
        back_human_community = findViewById(R.id.back_human_community);
        select_human_community = findViewById(R.id.select_human_community);
        tab = findViewById(R.id.tablayout_human_community);
        viewPager = findViewById(R.id.viewPager_human_community);
        sure_human_community = findViewById(R.id.sure_human_community);
        title_human_community = findViewById(R.id.title_human_community);
    }

    private void Listener(){
        back_human_community.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sure_human_community.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HumanCommunityActivity.this,HumanReleaseActivity.class);
                intent.putExtra("id",rootNodeId);
                startActivity(intent);
            }
        });

    }
    /**
     * The ids and token come from SharedUtil values loaded in onCreate; the sign is the MD5 of
     * Appkey, Secret and token concatenated.
     */
    private void GetDatas(){

        Map<String, String> map = new HashMap<>();
        map.put("userId",id);
        map.put("rootNodeId",rootNodeId);
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey+LinkAppUrl.Secret+token));
        Xutils.getInstance().post(LinkAppUrl.GetHoppyUserLabelUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("获取新闻频道",result);
                Gson gson = new Gson();
                communityLabelBean = gson.fromJson(result,CommunityLabelBean.class);
                // A positive code schedules message 1 and a negative code schedules message 2,
                // each after 5 ms; a code of zero schedules nothing, so the pager stays empty.
                if (communityLabelBean.getCode()>0){
                    handler.sendEmptyMessageDelayed(1,5);
                }
                if (communityLabelBean.getCode()<0){
                    handler.sendEmptyMessageDelayed(2,5);
                }
            }
        });

    }

    /**
     * Bound to the looper of the thread that constructs the activity, so the pager setup and the
     * toast run on it.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    if (communityLabelBean!=null){
                        // An empty label list skips setup, which leaves the pager without an
                        // adapter and the tab strip empty.
                        if (communityLabelBean.getUserLabels().size()>0){
                            mNewsFragmentList = new ArrayList<>();
                            for (int i =0;i<communityLabelBean.getUserLabels().size();i++){

                                HumanCommunityFragment fragment = new HumanCommunityFragment();

                                Bundle bundle = new Bundle();
                                // Each fragment gets its label name as "key" plus the shared root
                                // node id, so the pages differ only by label.
                                bundle.putString("key", communityLabelBean.getUserLabels().get(i).getLabelName());
                                bundle.putString("rootNodeId",rootNodeId);

                                fragment.setArguments(bundle);

                                mNewsFragmentList.add(fragment);

                            }
                            viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
                                @Override
                                public Fragment getItem(int position) {
                                    return mNewsFragmentList.get(position);
                                }

                                @Override
                                public int getCount() {
                                    // Counts from the same label list the fragment list was built
                                    // from, which keeps getItem in range: 3 labels give 3
                                    // fragments at positions 0 to 2.
                                    return communityLabelBean.getUserLabels().size();
                                }

                                @Override
                                public CharSequence getPageTitle(int position) {
                                    // Label names serve as the page titles, which the tab strip
                                    // receives through setupWithViewPager below.
                                    return communityLabelBean.getUserLabels().get(position).getLabelName();
                                }
                            });
                            tab.setupWithViewPager(viewPager);
                        }
                    }
                    break;
                case 2:
                    // Shows the server's result text from the same bean whose negative code
                    // triggered message 2.
                    ToastUtil.showShort(HumanCommunityActivity.this, communityLabelBean.getResult());
                    break;
            }
            return false;
        }
    });

}
