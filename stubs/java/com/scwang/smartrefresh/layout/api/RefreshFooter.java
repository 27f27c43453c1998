// Stand-in for the pull-to-refresh library's footer interface: a view shown below the content while loading more.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshFooter {
    /**
     * The library's interface also declares animation and finish callbacks, not only getView.
     */
    View getView();
}
