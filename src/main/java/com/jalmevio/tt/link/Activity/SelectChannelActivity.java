/*
 * Builds a four-column grid for editing the user's channels: a full-width title row, the selected
 * channels from the "list" extra, a full-width tab row, then the recommended channels from the
 * "recommend" extra. ChannelAdapter receives the combined list together with the recommendation
 * and city groups, and an ItemTouchHelper lets the user drag cells around. On confirm, the names
 * the adapter reports as selected are joined into a comma-separated string and posted to the label
 * endpoint. A positive response code closes the screen through the handler; a negative one shows
 * the server's text as a toast.
 */
package com.jalmevio.tt.link.Activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.jalmevio.tt.link.Bean.DefaultBean;
import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.Utils.CommonUtils;
import com.jalmevio.tt.link.Utils.HelperUtils;
import com.jalmevio.tt.link.Utils.PhoneFormatCheckUtils;
import com.jalmevio.tt.link.Utils.SharedUtil;
import com.jalmevio.tt.link.Utils.ToastUtil;
import com.jalmevio.tt.link.Utils.Xutils;
import com.jalmevio.tt.link.channel.ChannelAdapter;
import com.jalmevio.tt.link.channel.ChannelBean;
import com.jalmevio.tt.link.channel.GridSpacingItemDecoration;
import com.jalmevio.tt.link.channel.ItemDragCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers as the adapter's range-change listener so that spacing is recomputed after cells move
 * between groups.
 */
public class SelectChannelActivity extends BaseActivity implements ChannelAdapter.onItemRangeChangeListener {

    private RelativeLayout back_select_channel;
    private RecyclerView mRecyclerView;
    private ChannelAdapter mAdapter;
    /**
     * Backing list shared with the adapter, in display order; its position 0 is always the title
     * row.
     */
    private List<ChannelBean> mList;
    private ItemTouchHelper helper;
    private ArrayList<String> selectList = new ArrayList<>();
    private ArrayList<String> recomList = new ArrayList<>();
    /**
     * Starts as an empty array and is never refilled here, so cityList ends up holding only the
     * "more" row.
     */
    private String[] city = new String[0];
    private RelativeLayout complete_select_channel;
    private String token, id, nickname;
    /**
     * Reused buffer for the joined channel names; it is cleared before each confirm builds it
     * again.
     */
    private StringBuffer string = new StringBuffer();
    private LinearLayout activity_select_channel;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_channel);
        initView();
        id = SharedUtil.getString("id");
        nickname = SharedUtil.getString("nickname");
        token = SharedUtil.getString("myToken");
        // Both extras must be present, because getStringArrayListExtra returns null for a missing
        // key and the for-each loops below would then throw.
        selectList = getIntent().getStringArrayListExtra("list");
        recomList = getIntent().getStringArrayListExtra("recommend");
        activity_select_channel = findViewById(R.id.activity_select_channel);
        HelperUtils.getStatusHeight(this, activity_select_channel);
        mList = new ArrayList<>();
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        // Header rows use span 4 and channel cells use span 1, so each header fills a row and
        // channels sit four to a row; the lookup reads mList, so the list and the adapter must
        // stay in step.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mList.get(position).getSpanSize();
            }
        });
        mRecyclerView.setLayoutManager(manager);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setMoveDuration(300);
        // A zero remove duration drops removed cells at once, while moves still animate over 300
        // ms.
        animator.setRemoveDuration(0);
        mRecyclerView.setItemAnimator(animator);
        ChannelBean title = new ChannelBean();
        title.setLayoutId(R.layout.adapter_title);
        title.setSpanSize(4);
        mList.add(title);
        for (String bean : selectList) {
            // Each selected channel becomes a one-span cell, which places all of them between the
            // title and the tab row.
            mList.add(new ChannelBean(bean, 1, R.layout.adapter_channel, true));
        }
        ChannelBean tabBean = new ChannelBean();
        tabBean.setLayoutId(R.layout.adapter_tab);
        tabBean.setSpanSize(4);
        mList.add(tabBean);


        List<ChannelBean> recommendList = new ArrayList<>();
        for (String bean : recomList) {
            recommendList.add(new ChannelBean(bean, 1, R.layout.adapter_channel, true));
        }
        List<ChannelBean> cityList = new ArrayList<>();
        for (String bean : city) {
            cityList.add(new ChannelBean(bean, 1, R.layout.adapter_channel, false));
        }
        ChannelBean moreBean = new ChannelBean();
        moreBean.setLayoutId(R.layout.adapter_more_channel);
        moreBean.setSpanSize(4);
        cityList.add(moreBean);
        // Only the recommended cells go into the visible list; the city group is handed to the
        // adapter separately.
        mList.addAll(recommendList);
        mAdapter = new ChannelAdapter(this, mList, recommendList, cityList);
        mAdapter.setFixSize(1);
        // Passes the number of selected cells, which the confirm handler later uses as the upper
        // bound when it reads names back.
        mAdapter.setSelectedSize(selectList.size());
        mAdapter.setRecommend(true);
        mAdapter.setOnItemRangeChangeListener(this);
        mRecyclerView.setAdapter(mAdapter);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // Spreads the leftover width across five gaps around four fixed-width cells; if dip2px(70)
        // returns 210 on a 1080-pixel-wide screen, (1080 - 840) / 5 = 48 pixels.
        int margis = (width - CommonUtils.dip2px(SelectChannelActivity.this, 70) * 4) / 5;
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(4, margis, true));
        // The helper is attached now and detached or reattached whenever the edit mode flips.
        ItemDragCallback callback = new ItemDragCallback(mAdapter, 2);
        helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(mRecyclerView);
        Listener();
    }

    private void initView() {
        back_select_channel = findViewById(R.id.back_select_channel);
        mRecyclerView = findViewById(R.id.recyclerView);
        complete_select_channel = findViewById(R.id.complete_select_channel);
    }

    private void Listener() {
        string.setLength(0);
        back_select_channel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the edit mode and the drag helper before finishing; notifyDataSetChanged
                // redraws the cells for the new mode.
                if (mAdapter.isEdit()) {
                    mAdapter.setEdit(false);
                    helper.attachToRecyclerView(null);
                } else {
                    mAdapter.setEdit(true);
                    helper.attachToRecyclerView(mRecyclerView);
                }
                mAdapter.notifyDataSetChanged();
                finish();
            }
        });
        complete_select_channel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                string.setLength(0);
                // Reads positions 1 through selectedSize from the static adapter instance, which
                // skips the title row at 0; with three selected names A, B and C the result is
                // "A,B,C," with a trailing comma.
                for (int i = 1; i <= ChannelAdapter.instance.selectedSize; i++) {
                    string.append(ChannelAdapter.instance.mList.get(i).getName());
                    string.append(",");
                }
                Log.e("AAAA", "选择的集合是:   " + string);
                if (mAdapter.isEdit()) {
                    mAdapter.setEdit(false);
                    helper.attachToRecyclerView(null);
                } else {
                    mAdapter.setEdit(true);
                    helper.attachToRecyclerView(mRecyclerView);
                }
                mAdapter.notifyDataSetChanged();
                // The edit mode is toggled before the request is sent, so the screen stays open in
                // its new mode until a response arrives.
                setLabel(string.toString());
            }
        });
    }

    @Override
    public void refreshItemDecoration() {
        mRecyclerView.invalidateItemDecorations();
    }

    // 设置选择的标签
    private void setLabel(final String labelNames) {
        final Map<String, String> map = new HashMap<>();
        map.put("userId", id);
        // The signature is the MD5 of the app key, the secret and the user's token concatenated in
        // that order.
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token));
        map.put("labelNames", labelNames);
        Xutils.getInstance().post(LinkAppUrl.SetLabelUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("设置频道", result);
                Gson gson = new Gson();
                final DefaultBean defaultBean = gson.fromJson(result, DefaultBean.class);
                // A code of zero sends no message, so the screen stays open without any feedback.
                if (defaultBean.getCode() > 0) {
                    handler.sendEmptyMessageDelayed(1,5);
                }
                if (defaultBean.getCode() < 0) {
                    handler.sendMessageDelayed(handler.obtainMessage(2, defaultBean.getResult()),5);
                }
            }
        });
    }

    /**
     * The handler is built while the activity is constructed, on the main thread, so both finish
     * and the toast run on that thread whatever thread the network callback arrived on.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    finish();
                    break;
                case 2:
                    ToastUtil.showShort(SelectChannelActivity.this, (String) msg.obj);
                    break;
            }
            return false;
        }
    });

}
