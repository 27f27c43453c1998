// Stand-in for the pull-to-refresh library's spinner style: how a header/footer is shown (kept, not used for layout).
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    /**
     * The library's enum also has FixedBehind, FixedFront and MatchLayout.
     */
    Translate, Scale
}
