// Stand-in for the pull-to-refresh library's RefreshLayout interface (implemented by SmartRefreshLayout).
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * The library's RefreshLayout declares many more members, such as finishRefresh with no delay and
 * switches to enable refresh and load-more.
 */
public interface RefreshLayout {
    RefreshLayout setRefreshHeader(RefreshHeader header);

    RefreshLayout setRefreshFooter(RefreshFooter footer);

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

    /** Ends the refresh delayMs milliseconds from now. */
    RefreshLayout finishRefresh(int delayMs);

    /** Ends the load-more delayMs milliseconds from now. */
    RefreshLayout finishLoadMore(int delayMs);

    /** Starts a refresh as if the user had pulled down (calls the OnRefreshListener). */
    RefreshLayout autoRefresh();

    /** Starts a load-more as if the user had pulled up (calls the OnLoadMoreListener). */
    RefreshLayout autoLoadMore();
}
