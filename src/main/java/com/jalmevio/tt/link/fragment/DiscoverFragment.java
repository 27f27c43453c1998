/*
 * Discover screen that builds one news tab per label the user has chosen on the server.
 * onCreateView reads the saved id, nickname and token, then calls GetNews. GetNews posts the
 * userId and an MD5 sign to the label-list endpoint and parses the reply into getLabelListBean. On
 * a positive code, a message to the handler rebuilds the pager on the main thread with one
 * InfoFlowFragment per user label, and the tab layout is linked to it. The channel button passes
 * the selected and recommended label names to SelectChannelActivity and sets a flag so that labels
 * reload in onStart on return.
 */
package com.jalmevio.tt.link.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.jalmevio.tt.link.Activity.PictureAndTextActivity;
import com.jalmevio.tt.link.Activity.ReleaseHistoryActivity;
import com.jalmevio.tt.link.Activity.SelectChannelActivity;
import com.jalmevio.tt.link.Bean.GetLabelListBean;
import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.Utils.PhoneFormatCheckUtils;
import com.jalmevio.tt.link.Utils.SharedUtil;
import com.jalmevio.tt.link.Utils.Xutils;
import com.jalmevio.tt.link.custem.IndexTabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiscoverFragment extends Fragment {
    private View view;
    private IndexTabLayout tab;
    private ViewPager viewPager;
    private List<Fragment> mNewsFragmentList;
    private RelativeLayout select_know, release_diccover, center_know;

    private String id;
    private String nickname;
    private String token;
    /**
     * Empty until the channel picker has been opened once, then "label". Nothing here resets it,
     * so every later onStart reloads the labels.
     */
    private String identification = "";

    /**
     * Last parsed server reply, shared by the network callback, the handler and the channel click
     * listener; it is null until the first reply arrives.
     */
    private GetLabelListBean getLabelListBean;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_discover, container, false);
        initView();
        // Read before GetNews because the request uses id and token.
        id = SharedUtil.getString("id");
        nickname = SharedUtil.getString("nickname");
        token = SharedUtil.getString("myToken");
        GetNews();
        Listener();
        return view;
    }

    private void initView() {
        tab = view.findViewById(R.id.tablayout_know);
        viewPager = view.findViewById(R.id.viewPager_know);
        select_know = view.findViewById(R.id.select_know);
        release_diccover = view.findViewById(R.id.release_diccover);
        center_know = view.findViewById(R.id.center_know);
    }

    private void Listener() {
        //频道选择
        select_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // labels not loaded yet
                if (getLabelListBean == null) {
                    return;
                }
                ArrayList<String> select = new ArrayList<>();
                ArrayList<String> recommend = new ArrayList<>();
                // select holds the user's label names in order; recommend holds every name from
                // getLables.
                for (int i = 0; i < getLabelListBean.getUserLabels().size(); i++) {
                    select.add(getLabelListBean.getUserLabels().get(i).getLabelName());
                }
                for (int i = 0; i < getLabelListBean.getLables().size(); i++) {
                    recommend.add(getLabelListBean.getLables().get(i).getName());
                }
                // Set before starting the picker so that onStart, when the user returns, fetches
                // the labels again.
                identification = "label";
                Intent intent = new Intent(getActivity(), SelectChannelActivity.class);
                intent.putStringArrayListExtra("list", select);
                intent.putStringArrayListExtra("recommend", recommend);
                startActivity(intent);
            }
        });
        //发布图文
        release_diccover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), PictureAndTextActivity.class);
                startActivity(intent);
            }
        });
        //发布历史
        center_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ReleaseHistoryActivity.class);
                startActivity(intent);
            }
        });
    }


    private void GetNews() {
        Map map = new HashMap<>();
        map.put("userId", id);
        // The sign is the MD5 of Appkey + Secret + token concatenated, recomputed on each call so
        // that the current token is used.
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token));
        Xutils.getInstance().post(LinkAppUrl.GetLabelListUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("获取新闻频道", result);
                Gson gson = new Gson();
                // The field is replaced by every reply, even one with a non-positive code, and the
                // click listener then reads that reply.
                getLabelListBean = gson.fromJson(result, GetLabelListBean.class);
                if (getLabelListBean.getCode() > 0) {
                    // A positive code sends message 1 after a 5 ms delay and a negative code sends
                    // message 2; code 0 sends nothing. Only message 1 changes the screen.
                    handler.sendEmptyMessageDelayed(1, 5);
                }
                if (getLabelListBean.getCode() < 0) {
                    handler.sendEmptyMessageDelayed(2, 5);
                }
            }
        });
    }

    /**
     * Built without a Looper argument, the handler binds to the thread that creates the fragment,
     * so handleMessage runs there and can touch the views.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (getLabelListBean != null) {
                        // With zero user labels nothing is rebuilt, and any earlier adapter stays
                        // on screen.
                        if (getLabelListBean.getUserLabels().size() > 0) {
                            mNewsFragmentList = new ArrayList<>();
                            for (int i = 0; i < getLabelListBean.getUserLabels().size(); i++) {
                                InfoFlowFragment infoFlowFragment = new InfoFlowFragment();
                                Bundle bundle = new Bundle();
                                // Each page receives its label name under "key".
                                bundle.putString("key", getLabelListBean.getUserLabels().get(i).getLabelName());
                                infoFlowFragment.setArguments(bundle);
                                mNewsFragmentList.add(infoFlowFragment);
                            }
                            // Each successful load sets a fresh adapter so the tabs follow the
                            // latest labels. getCount and the titles read the labels of this load,
                            // which have the same length as mNewsFragmentList; a later load does
                            // not change them under the adapter shown until then.
                            final GetLabelListBean labels = getLabelListBean;
                            viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
                                @Override
                                public Fragment getItem(int position) {
                                    return mNewsFragmentList.get(position);
                                }

                                @Override
                                public int getCount() {
                                    return labels.getUserLabels().size();
                                }

                                @Override
                                public CharSequence getPageTitle(int position) {
                                    return labels.getUserLabels().get(position).getLabelName();
                                }

                                // a page is kept by its label, so a reload never shows a page of
                                // another label that once stood at the same position
                                @Override
                                public long getItemId(int position) {
                                    return labels.getUserLabels().get(position).getLabelName().hashCode();
                                }
                            });
                            // One tab is made per adapter page, each titled by getPageTitle, so
                            // the tabs match the user labels one-to-one.
                            tab.setupWithViewPager(viewPager);
                        }
                    }
                    break;
            }
            return false;
        }
    });

    @Override
    public void onStart() {
        // The first start skips this because identification is still empty and onCreateView has
        // already loaded; later starts reload only after the picker has been used.
        if (identification.equals("label")) {
            GetNews();
        }
        super.onStart();
    }
}
