/*
 * Shows a community feed: a swipeable pager of label grids above a list of posts that can be
 * sorted by heat, time or distance, refreshed and paged. onCreateView reads the user id, token and
 * stored coordinates, wires the click and refresh listeners, and starts the first load. Each
 * request builds a signed parameter map and posts it. Its callback parses the JSON and passes the
 * bean to the handler, tagged with the reload count from when the request was sent. The handler
 * alone changes the shared list and adapter, and drops replies whose count no longer matches.
 * Sorting and pull-to-refresh restart the list at pageNo 1; load-more asks for the next page and
 * then advances it.
 */
package com.jalmevio.tt.link.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.jalmevio.tt.link.Activity.CenterHumanActivity;
import com.jalmevio.tt.link.Activity.HumanWebCommentActivity;
import com.jalmevio.tt.link.Activity.PictureAndTextActivity;
import com.jalmevio.tt.link.Activity.SearchHumanActivity;
import com.jalmevio.tt.link.Adapter.GridViewAdapter;
import com.jalmevio.tt.link.Adapter.HumanHotRvAdapter;
import com.jalmevio.tt.link.Adapter.MyViewPagerAdapter;
import com.jalmevio.tt.link.Bean.SomeHumanBean;
import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.Utils.PhoneFormatCheckUtils;
import com.jalmevio.tt.link.Utils.SharedUtil;
import com.jalmevio.tt.link.Utils.Xutils;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SomeHumanFragment extends Fragment implements ViewPager.OnPageChangeListener {
    private LayoutInflater inflaters;
    private View view;
    private ViewPager viewPager;
    private List<View> viewPagerList;
    private int currentPage; // 当前页面
    private int totalPage; // 可以显示的总页数
    /**
     * Label grids are cut into pages of this size: with 17 labels, the handler builds ceil(17 / 8)
     * = 3 GridViews, and the last one holds a single label.
     */
    private int mPageSize = 8; // 每页显示8个项
    private ImageView[] ivPoints;// 小圆点图片的集合
    private ViewGroup points;// 图片的集合

    private RecyclerView rv_some_human;
    private HumanHotRvAdapter adapter;
    /**
     * Read once in onCreateView; id is sent as userId, and token is folded into the sign of every
     * request.
     */
    private String id;
    private String token;
    private SomeHumanBean someHumanBean;

    private RefreshLayout refreshLayout_some_human;
    /**
     * Backing list shared with the adapter. Sorts and refresh clear it, only the handler appends
     * to it, and item clicks index into it by position.
     */
    private List<SomeHumanBean.CommunitiesBean> list = new ArrayList<>();
    /**
     * Next pageNo that load-more will ask for. Page 1 comes from the first or sort request, so the
     * count starts at 2 and is reset to 2 after each sort or refresh.
     */
    private int page = 2;
    private TextView search_some_human;
    private RelativeLayout center_some_human;
    private RelativeLayout release_some_human;
    private LinearLayout ranking_some_human;
    private TextView hot_some_human;
    private TextView time_some_human;
    private TextView distance_some_human;
    /**
     * Current sort, matching the hot (1), time (2) and distance (3) tabs. It picks the URL in
     * GetMoreData and GetOtherData, and refresh reuses it.
     */
    private int type = 1;
    /** Counts the sorts and refreshes; a reply to a request sent before the latest one is dropped. */
    private int reload;
    private String nickname;
    /**
     * Stored coordinates, read as strings once at creation; only the distance sort (type 3) sends
     * them.
     */
    private String latitude;
    private String longitude;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_some_human, container, false);
        id = SharedUtil.getString("id");
        nickname = SharedUtil.getString("nickname");
        token = SharedUtil.getString("myToken");
        latitude = SharedUtil.getString("latitude");
        longitude = SharedUtil.getString("longitude");
        // Kept so the handler can inflate grid pages later, outside this method.
        inflaters = LayoutInflater.from(getActivity());
        initView();
        Listener();
        // GetData runs before the adapter exists. Its reply reaches the list only through a
        // message queued on the handler, which is handled after this method returns, so adapter is
        // set by then.
        GetData();
        LinearLayoutManager layoutmanager = new LinearLayoutManager(getActivity());
        rv_some_human.setLayoutManager(layoutmanager);
        adapter = new HumanHotRvAdapter(getActivity(), list);
        rv_some_human.setAdapter(adapter);
        // The fragment itself is the page listener, so onPageSelected can record currentPage.
        viewPager.addOnPageChangeListener(this);

        setSmartRefresh();

        return view;
    }

    private void initView() {
        viewPager = view.findViewById(R.id.viewPager_some_human);
        points = view.findViewById(R.id.points_some_human);
        rv_some_human = view.findViewById(R.id.rv_some_human);
        search_some_human = view.findViewById(R.id.search_some_human);
        center_some_human = view.findViewById(R.id.center_some_human);
        release_some_human = view.findViewById(R.id.release_some_human);
        refreshLayout_some_human = view.findViewById(R.id.refreshLayout_some_human);
        ranking_some_human = view.findViewById(R.id.ranking_some_human);
        hot_some_human = view.findViewById(R.id.hot_some_human);
        time_some_human = view.findViewById(R.id.time_some_human);
        distance_some_human = view.findViewById(R.id.distance_some_human);
    }

    private void Listener() {
        //点击搜索
        search_some_human.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SearchHumanActivity.class);
                startActivity(intent);
            }
        });
//        点击个人中心
        center_some_human.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CenterHumanActivity.class);
                startActivity(intent);
            }
        });
        //点击发布
        release_some_human.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), PictureAndTextActivity.class);
                startActivity(intent);
            }
        });
//        点击排行
        ranking_some_human.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
//        点击最热
        hot_some_human.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hot_some_human.setTextColor(getResources().getColor(R.color.color_human_yellow));
                time_some_human.setTextColor(getResources().getColor(R.color.colorblack));
                distance_some_human.setTextColor(getResources().getColor(R.color.colorblack));
                // The list is cleared before the new sort is requested, so results from the old
                // sort are not mixed in, and paging restarts at 2. The rows go at once.
                list.clear();
                adapter.notifyDataSetChanged();
                // type is set before the request, so later load-more and refresh calls use the new
                // sort.
                type = 1;
                GetOtherData(type);
                page = 2;
            }
        });
//        点击时间
        time_some_human.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hot_some_human.setTextColor(getResources().getColor(R.color.colorblack));
                time_some_human.setTextColor(getResources().getColor(R.color.color_human_yellow));
                distance_some_human.setTextColor(getResources().getColor(R.color.colorblack));
                list.clear();
                adapter.notifyDataSetChanged();
                type = 2;
                GetOtherData(type);
                page = 2;
            }
        });
//        点击距离
        distance_some_human.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hot_some_human.setTextColor(getResources().getColor(R.color.colorblack));
                time_some_human.setTextColor(getResources().getColor(R.color.colorblack));
                distance_some_human.setTextColor(getResources().getColor(R.color.color_human_yellow));
                list.clear();
                adapter.notifyDataSetChanged();
                type = 3;
                GetOtherData(type);
                page = 2;
            }
        });
    }

    /**
     * Network callbacks hand their results to this handler, which is the only place that appends
     * to the list and notifies the adapter. Each message carries its own response (obj) and the
     * count of sorts and refreshes when it was asked for (arg1).
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Result of the first load. This message rebuilds the label pager and appends the
                // first batch of communities, if any.
                case 1:
                    someHumanBean = (SomeHumanBean) msg.obj;
                    // Multiplying by 1.0 forces floating-point division, so a partial last page
                    // rounds up: 16 labels give 2 pages, 17 give 3, and 0 give none.
                    totalPage = (int) Math.ceil(someHumanBean.getLabels().size() * 1.0 / mPageSize);
                    viewPagerList = new ArrayList<View>();
                    for (int i = 0; i < totalPage; ++i) {
                        GridView gridView = (GridView) inflaters.inflate(R.layout.gridview_layout, viewPager, false);
                        // Each grid adapter receives the whole label list plus its page index i
                        // and the page size.
                        gridView.setAdapter(new GridViewAdapter(getActivity(), someHumanBean.getLabels(), i, mPageSize));
                        viewPagerList.add(gridView);
                    }
                    viewPager.setAdapter(new MyViewPagerAdapter(viewPagerList));
                    // a sort or refresh since then has its own first page
                    if (msg.arg1 == reload && someHumanBean.getCommunities().size() > 0) {
                        list.addAll(someHumanBean.getCommunities());
                        adapter.notifyDataSetChanged();
                        // The listener is replaced with each batch. It reads list at click time,
                        // so a position maps to the row now in the list, not to the batch that set
                        // it.
                        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                                Intent intent = new Intent(getActivity(), HumanWebCommentActivity.class);
                                // The id is turned into a string by concatenation before being
                                // passed as an extra.
                                intent.putExtra("communityId", "" + list.get(position).getId());
                                intent.putExtra("title", list.get(position).getTitle());
                                startActivity(intent);
                            }

                            @Override
                            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                                return false;
                            }
                        });
                    }
                    break;
                // This case handles both first pages from GetOtherData and later pages from
                // GetMoreData. For example, load-more is sent with reload 4, then the user taps
                // time and reload becomes 5. The old reply arrives with arg1 4 and is skipped,
                // while the time reply, tagged 5, is appended.
                case 3:
                    // a page asked for before the latest sort or refresh belongs to the old list
                    if (msg.arg1 != reload) {
                        break;
                    }
                    someHumanBean = (SomeHumanBean) msg.obj;
                    if (someHumanBean.getCommunities().size() > 0) {
                        list.addAll(someHumanBean.getCommunities());
                        adapter.notifyDataSetChanged();
                        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                                Intent intent = new Intent(getActivity(), HumanWebCommentActivity.class);
                                intent.putExtra("communityId", "" + list.get(position).getId());
                                intent.putExtra("title", list.get(position).getTitle());
                                startActivity(intent);
                            }

                            @Override
                            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                                return false;
                            }
                        });
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well; this plain Handler
            // does not override it, so nothing more happens.
            return false;
        }
    });

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void setSmartRefresh() {
        //设置 Header 为 经典 样式
        refreshLayout_some_human.setRefreshHeader(new ClassicsHeader(getActivity()));
        //设置 Footer 为 球脉冲 样式footer
        refreshLayout_some_human.setRefreshFooter(new BallPulseFooter(getActivity()).setSpinnerStyle(SpinnerStyle.Scale));
        refreshLayout_some_human.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                list.clear();
                adapter.notifyDataSetChanged();
                GetOtherData(type);
                page = 2;
                // The header closes after a fixed second whether or not the reply has come back;
                // the list refills when case 3 handles the reply.
                refreshlayout.finishRefresh(1000);
            }
        });
        refreshLayout_some_human.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // The current page is requested first and then page advances, so successive pulls
                // ask for 2, 3, 4 and so on until a sort or refresh resets it. It advances even if
                // the request fails.
                GetMoreData("" + page, type);
                page++;
                // The footer closes after 500 ms, the same delay GetMoreData puts on its result
                // message.
                refreshlayout.finishLoadMore(500);
            }
        });
    }

    private void GetData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", id);
        // The sign is an MD5 of the app key, the secret and the user token joined together; every
        // request here builds it the same way.
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token));
        // reload is read without being incremented, so this load's communities are shown only if
        // no sort or refresh has started since. The label pager is rebuilt either way.
        final int sent = reload;
        Xutils.getInstance().post(LinkAppUrl.FriendHomeIndexUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                Log.e("AAAA", "result" + result);
                someHumanBean = gson.fromJson(result, SomeHumanBean.class);
                // A positive code sends message 1 with the bean, a negative code sends message 2,
                // and a code of 0 sends nothing.
                if (someHumanBean.getCode() > 0) {
                    handler.sendMessage(handler.obtainMessage(1, sent, 0, someHumanBean));
                } else if (someHumanBean.getCode() < 0) {
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }

    private void GetMoreData(String pageNo, int type) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", id);
        map.put("pageNo", "" + pageNo);
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token));
        String url = null;
        // The sort picks the endpoint; only the distance endpoint also gets the stored longitude
        // and latitude.
        if (type == 1) {
            url = LinkAppUrl.GetCommunityListUrl;
        } else if (type == 2) {
            url = LinkAppUrl.GetCommunityListByTimeUrl;
        } else if (type == 3) {
            map.put("longitude", longitude);
            map.put("latitude", latitude);
            url = LinkAppUrl.GetCommunityListByDistanceUrl;
        }
        // Load-more does not bump reload. Its reply carries the current count, so any sort or
        // refresh that starts before the reply is handled makes it stale.
        final int sent = reload;
        Xutils.getInstance().post(url, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                Log.e("AAAA", "加载更多的结果：" + result);
                someHumanBean = gson.fromJson(result, SomeHumanBean.class);
                // an empty body parses to null
                if (someHumanBean == null) {
                    return;
                }
                if (someHumanBean.getCode() > 0) {
                    // Delayed by 500 ms, matching the finishLoadMore(500) call in onLoadMore.
                    handler.sendMessageDelayed(handler.obtainMessage(3, sent, 0, someHumanBean), 500);
                } else if (someHumanBean.getCode() < 0) {
                    handler.sendEmptyMessageDelayed(4, 500);
                }
            }
        });
    }

    private void GetOtherData(final int type) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", id);
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token));
        // A sort or refresh always asks for the first page, which is why the caller resets page to
        // 2.
        map.put("pageNo", "1");
        String url = null;
        if (type == 1) {
            url = LinkAppUrl.GetCommunityListUrl;
        } else if (type == 2) {
            url = LinkAppUrl.GetCommunityListByTimeUrl;
        } else if (type == 3) {
            map.put("longitude", longitude);
            map.put("latitude", latitude);
            url = LinkAppUrl.GetCommunityListByDistanceUrl;
        }
        // The pre-increment makes this the newest request. Its own reply matches reload, while any
        // earlier first-load or load-more reply now carries a smaller count and its communities
        // are skipped.
        final int sent = ++reload;
        Xutils.getInstance().post(url, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                // The tag carries the sort type, so log lines for the three sorts can be told
                // apart.
                Log.e("AAAA" + type, "result" + result);
                someHumanBean = gson.fromJson(result, SomeHumanBean.class);
                // an empty body parses to null
                if (someHumanBean == null) {
                    return;
                }
                if (someHumanBean.getCode() > 0) {
                    // Unlike load-more, this result is sent at once; case 3 appends it to the list
                    // that the click or refresh has just cleared.
                    handler.sendMessage(handler.obtainMessage(3, sent, 0, someHumanBean));
                } else if (someHumanBean.getCode() < 0) {
                    handler.sendEmptyMessage(4);
                }
            }
        });
    }
}
