/*
 * Offers a cloud of hot labels and a text search, then shows results in two tabbed fragments.
 * onCreate loads the saved id, nickname and token. It builds a ViewPager of
 * SearchHumanLabelFragment and SearchFriendFragment with matching titles and requests hot labels
 * through GetHot, whose reply fills flowview_search_human with clickable tags. Submitting typed
 * text or tapping a tag calls Search, which stores the reply in the public searchHumanBean.
 * Through handler, Search then swaps the hot-label panel for the results panel. searchCount
 * decides whether the two fragments are told to reload through their static instance fields.
 */
package com.jalmevio.tt.link.Activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalmevio.tt.link.Bean.HotSearchBean;
import com.jalmevio.tt.link.Bean.SearchHumanBean;
import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.Utils.HelperUtils;
import com.jalmevio.tt.link.Utils.PhoneFormatCheckUtils;
import com.jalmevio.tt.link.Utils.SharedUtil;
import com.jalmevio.tt.link.Utils.ToastUtil;
import com.jalmevio.tt.link.Utils.Xutils;
import com.jalmevio.tt.link.custem.FlowView;
import com.jalmevio.tt.link.fragment.SearchFriendFragment;
import com.jalmevio.tt.link.fragment.SearchHumanLabelFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchHumanActivity extends BaseActivity{
    /**
     * Assigned in onCreate to the latest created instance; nothing here clears it.
     */
    public static SearchHumanActivity instance = null;
    /**
     * id and token are sent with every request made here.
     */
    private String id, nickname, token;
    public RelativeLayout back_search_human, sear_search_human;
    private FlowView flowview_search_human;
    private LayoutInflater inflater;
    public EditText edittext_search_human;
    private LinearLayout  activity_search_human;
    public LinearLayout hot_search_human, result_search_human;
    private ImageView delete_search_human;
    private HotSearchBean hotSearchBean;
    /**
     * Public and replaced on each search reply; handler cases 3 and 4 read it.
     */
    public SearchHumanBean searchHumanBean;
    private ViewPager viewpager_search_human;
    private TabLayout tab_search_human;
    /**
     * mTitle and mFragment are parallel: the title at index i labels the fragment at index i, and
     * MyAdapter reads both by the same position.
     */
    private List<String> mTitle = new ArrayList<>();
    private List<Fragment> mFragment = new ArrayList<>();
    /**
     * Bound to the UI thread's looper; codes 1 and 2 answer GetHot, and codes 3 and 4 answer
     * Search.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    // An empty hot-label list adds no tags, leaving the flow view empty.
                    if (hotSearchBean.getHotLabels().size() > 0) {
                        AddFlowView();
                    }
                    break;
                case 2:
                    ToastUtil.showShort(SearchHumanActivity.this, hotSearchBean.getResult());
                    break;
                case 3:
                    // Example: the first successful search shows the results panel with
                    // searchCount 0, so the fragments are not called, and the count becomes 1; the
                    // second sees 1, calls Get on both fragments' instance, and the count becomes
                    // 2.
                    if (searchHumanBean != null) {
                        Log.e("AAA", "我点击了搜索哈哈" + searchCount);
                        hot_search_human.setVisibility(View.GONE);
                        result_search_human.setVisibility(View.VISIBLE);
                        if (searchCount > 0) {
                            SearchHumanLabelFragment.instance.Get();
                            SearchFriendFragment.instance.Get();
                        }
                        searchCount++;
                    }
                    break;
                case 4:
                    // A negative search code shows the server's result text and leaves the panels
                    // as they were.
                    ToastUtil.showShort(SearchHumanActivity.this, searchHumanBean.getResult());
                    break;
            }
            return false;
        }
    });

    /**
     * Counts the search replies that reached case 3; nothing here resets it, so after clearing the
     * text a new search still tells the fragments to reload.
     */
    private int searchCount = 0;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_human);
        id = SharedUtil.getString("id");
        nickname = SharedUtil.getString("nickname");
        token = SharedUtil.getString("myToken");
        initView();
        activity_search_human = findViewById(R.id.activity_search_human);
        HelperUtils.getStatusHeight(this, activity_search_human);
        instance = this;
        inflater = LayoutInflater.from(this);
        // The order of these titles must match the order of the fragments added below, since tabs
        // pair them by position.
        mTitle.add("综合");
        mTitle.add("用户");
        mFragment.add(new SearchHumanLabelFragment());
        mFragment.add(new SearchFriendFragment());
        // The adapter keeps references to these same lists, so later changes to them would be seen
        // by the pager.
        MyAdapter adapter = new MyAdapter(getSupportFragmentManager(), mTitle, mFragment);
        viewpager_search_human.setAdapter(adapter);
        // The tabs take their labels from the adapter's getPageTitle.
        tab_search_human.setupWithViewPager(viewpager_search_human);
        tab_search_human.setTabsFromPagerAdapter(adapter);
        // GetHot only sends the request; its reply comes back later through handler, after
        // Listener has run and the views are bound.
        GetHot();
        Listener();
    }

    private void initView() {
        back_search_human= findViewById(R.id.back_search_human);
        flowview_search_human= findViewById(R.id.flowview_search_human);
        edittext_search_human= findViewById(R.id.edittext_search_human);
        sear_search_human= findViewById(R.id.sear_search_human);
        hot_search_human= findViewById(R.id.hot_search_human);
        result_search_human= findViewById(R.id.result_search_human);
        delete_search_human= findViewById(R.id.delete_search_human);
        viewpager_search_human= findViewById(R.id.viewpager_search_human);
        tab_search_human= findViewById(R.id.tab_search_human);
    }
    private void Listener() {
        back_search_human.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchHumanActivity.this.finish();
            }
        });
        sear_search_human.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String txtStr = edittext_search_human.getText().toString().trim();
                // Empty or whitespace-only input does nothing, with no toast; otherwise the
                // keyboard is hidden through the focused view's window token before searching.
                if (!TextUtils.isEmpty(txtStr)) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(getApplication().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                    Search(txtStr);
                }
            }
        });
        delete_search_human.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to the hot-label panel and clears the text; the clearing also fires
                // onTextChanged, which makes the same panel switch.
                hot_search_human.setVisibility(View.VISIBLE);
                result_search_human.setVisibility(View.GONE);
                edittext_search_human.setText("");
            }
        });
        edittext_search_human.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Whenever the text becomes empty or only spaces, the hot panel comes back; the
                // results panel only returns after the next successful search.
                if (edittext_search_human.getText().toString().trim().equals("")) {
                    hot_search_human.setVisibility(View.VISIBLE);
                    result_search_human.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Pager adapter that hands out the prebuilt fragments by position; getCount comes from the
     * fragment list, so the title list needs at least as many entries.
     */
    public class MyAdapter extends FragmentPagerAdapter {
        private List<String> title;
        private List<Fragment> views;

        public MyAdapter(FragmentManager fm, List<String> title, List<Fragment> views) {
            super(fm);
            this.title = title;
            this.views = views;
        }

        @Override
        public Fragment getItem(int position) {
            return views.get(position);
        }
        @Override
        public int getCount() {
            return views.size();
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return title.get(position);
        }
    }
    /**
     * Adds one inflated tag per hot label to the flow view; it runs once per positive GetHot
     * reply, and GetHot is only called from onCreate.
     */
    private void AddFlowView() {
        for (int i = 0; i < hotSearchBean.getHotLabels().size(); i++) {
            // Inflated with attachToRoot false, so it gets the flow view's layout params but is
            // attached only by the addView call below.
            View view = inflater.inflate(R.layout.textview_select_tabel, flowview_search_human, false);
            final TextView textView = view.findViewById(R.id.gridview_layout);
            textView.setText(hotSearchBean.getHotLabels().get(i).getName());
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap puts the label into the edit text, and because it is not empty
                    // onTextChanged leaves the panels alone; the same label text is then searched.
                    String str = textView.getText().toString();
                    InputMethodManager imm = (InputMethodManager) getSystemService(getApplication().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                    edittext_search_human.setText(str);
                    Search(str);
                }
            });
            flowview_search_human.addView(view);
        }
    }

    private void GetHot() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", id);
        // The sign is PhoneFormatCheckUtils.MD5 over app key, secret and token, concatenated in
        // that order, the same as in Search.
        params.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey+LinkAppUrl.Secret+token));
        Xutils.getInstance().post(LinkAppUrl.GetHotLabelUrl, params, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("设置频道", result);
                Gson gson = new Gson();
                hotSearchBean = gson.fromJson(result, HotSearchBean.class);
                // Positive code posts message 1 (build tags), negative posts message 2 (toast),
                // and 0 posts nothing.
                if (hotSearchBean.getCode() > 0) {
                    handler.sendEmptyMessageDelayed(1, 5);
                }
                if (hotSearchBean.getCode() < 0) {
                    handler.sendEmptyMessageDelayed(2, 5);
                }
            }
        });
    }

    /**
     * labelName is final so the reply callback can log it; it is sent under "labelName" whether it
     * came from typed text or a tag.
     */
    private void Search(final String labelName) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", id);
        params.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey+LinkAppUrl.Secret+token));
        params.put("labelName", labelName);
        Xutils.getInstance().post(LinkAppUrl.HumanSearchUrl, params, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("搜索结果", labelName + "的搜索结果是： " + result);
                Gson gson = new Gson();
                searchHumanBean = gson.fromJson(result, SearchHumanBean.class);
                // Positive code posts message 3 (show results), negative posts message 4 (toast),
                // and 0 leaves the screen unchanged.
                if (searchHumanBean.getCode() > 0) {
                    handler.sendEmptyMessageDelayed(3, 5);
                }
                if (searchHumanBean.getCode() < 0) {
                    handler.sendEmptyMessageDelayed(4, 5);
                }
            }
        });
    }
}
