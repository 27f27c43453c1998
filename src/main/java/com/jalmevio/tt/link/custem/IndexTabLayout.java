/*
 * Builds a tab strip bound to a ViewPager. setupWithViewPager creates one TextView per page title
 * inside a horizontal scroll view. Tab clicks and page changes both go through setOnItemClick,
 * which notifies the listener, scrolls the strip, moves the pager and restyles the tabs. While the
 * pager is dragged, onPageScrolled blends color and scale between the two neighboring tabs, and
 * setTextState snaps them back once the pager settles. inPage is the shared selected index, and
 * selection calls do nothing until setupWithViewPager has built the tabs.
 */
package com.jalmevio.tt.link.custem;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.Utils.CommonUtils;
import com.jalmevio.tt.link.Utils.GradientColorUtils;

import java.util.ArrayList;
import java.util.List;

public class IndexTabLayout extends RelativeLayout implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    private HorizontalScrollView horizontalScrollView;
    private LinearLayout linearLayout;

    //普通字体颜色、选中字体颜色和字体大小
    private int textColor = 0XFF000000;
    private int selectedTextColor = 0XFFFF4B41;
    private int selectedTextSize = 17;
    //内置viewpager的当前位置
    private int inPage = 0;

    /**
     * Unselected tabs are drawn at 1 - zoom, i.e. 90% size, and scrolling moves scale between 0.9
     * and 1.0.
     */
    private float zoom = 0.1f;//变化范围

    //textView之间的间距
    private int textPadding = 10;

    private OnItemClickListener onItemClickListener;

    private List<TextView> textViewList;

    /**
     * Pixel threshold past which a selected tab's left edge makes the strip scroll; set in init.
     */
    private int maxScrollWidth; //最大滚动点,超出后开始滚动
    private Context mContext;

    public IndexTabLayout(Context context) {
        super(context);
        init(context);
    }

    public IndexTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public IndexTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Converts the 10 dp default to pixels; each constructor calls init exactly once, so the
        // conversion is not repeated.
        textPadding = CommonUtils.dip2px(mContext, textPadding);
        // Half the screen width plus 20 dp; e.g. a 1080 px screen at density 3 gives 540 + 60 =
        // 600 px.
        maxScrollWidth = CommonUtils.getScreenSize(mContext)[0] / 2 + CommonUtils.dip2px(mContext, 20);
    }

    public void setupWithViewPager(ViewPager viewPager) {
        // With no pager, adapter or pages, it returns without touching any existing tabs.
        if (viewPager == null || viewPager.getAdapter() == null || viewPager.getAdapter().getCount() == 0) return;
        mViewPager = viewPager;
        // Clearing and re-inflating lets a later call rebuild the strip instead of stacking a
        // second layout.
        removeAllViews();
        if (textViewList != null && textViewList.size() > 0) {
            textViewList.clear();
        }
        textViewList = new ArrayList<>();
        inflate(mContext, R.layout.my_tab_layout, this);
        horizontalScrollView = findViewById(R.id.scrollView);
        linearLayout = findViewById(R.id.ll_content);


        int size = viewPager.getAdapter().getCount();
        for (int i = 0; i < size; i++) { //循环增加

            CharSequence charSequence = viewPager.getAdapter().getPageTitle(i);
            if (charSequence == null) charSequence = "";
            // Width is measured at the full selected size, so a tab's layout width stays fixed and
            // only its drawn scale shrinks when unselected.
            int itemW = (int) (getTextWidth(charSequence.toString(), selectedTextSize) + textPadding * 2);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemW, ViewGroup.LayoutParams.MATCH_PARENT);

            TextView textView = new TextView(mContext);
            textView.setText(charSequence);
            textView.setTextSize(selectedTextSize);
            textView.setPadding(textPadding, 0, textPadding, 0);
            textView.setLayoutParams(layoutParams);
            textView.setGravity(Gravity.CENTER);
            // The tag carries the page index that onClick reads back.
            textView.setTag(i);
            textView.setOnClickListener(this);
            textViewList.add(textView);
            linearLayout.addView(textView);
        }
        // Selects the first tab; the pager is moved only if inPage is not already 0.
        setOnItemClick(0);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof Integer) {
            int position = (int) v.getTag();
            setOnItemClick(position);
        }
    }

    public void setOnItemClick(int p) {
        if (textViewList == null || textViewList.size() == 0 || p >= textViewList.size()) return;
        if (onItemClickListener != null) onItemClickListener.onItem(p);
        // Before the first layout pass getLeft() is 0, so the initial selection scrolls to 0.
        int moveX = textViewList.get(p).getLeft();
        // E.g. a tab at left 900 with a 600 threshold scrolls the strip by 300.
        if (moveX > maxScrollWidth) {
            horizontalScrollView.setScrollX(moveX - maxScrollWidth);
        } else {
            horizontalScrollView.setScrollX(0);
        }
        if (mViewPager != null && mViewPager.getAdapter().getCount() > p) {
            // Skipping equal indices keeps a pager-driven selection from calling setCurrentItem
            // again on the page already shown.
            if (inPage != p) {
                mViewPager.setCurrentItem(p);
                inPage = p;
            }

        }
        setTextState(p);
    }


    //重设默认字体状态
    private void setTextState(int p) {
        for (int i = 0; i < textViewList.size(); i++) {
            if (i == p) {
                textViewList.get(i).setScaleY(1.0f);
                textViewList.get(i).setScaleX(1.0f);
                textViewList.get(i).setTextColor(selectedTextColor);
            } else {
                textViewList.get(i).setScaleY(1.0f - zoom);
                textViewList.get(i).setScaleX(1.0f - zoom);
                textViewList.get(i).setTextColor(textColor);
            }
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    //获取指定索引TextView
    private TextView getTextView(int index) {
        // Out-of-range indices yield null, so onPageScrolled skips the right tab when scrolling
        // the last page.
        return textViewList != null && textViewList.size() > index ? textViewList.get(index) : null;
    }

    private float beforeOffset;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        TextView leftTab = getTextView(position);
        TextView rightTab = getTextView(position + 1);
        if (leftTab != null) {
            // The left tab gets fraction 1 - positionOffset and the right tab gets positionOffset,
            // so the two fractions always sum to 1.
            leftTab.setTextColor(GradientColorUtils.getColor(1 - positionOffset, textColor, selectedTextColor));
            // Halfway through a swipe (offset 0.5) both tabs are scaled to 0.95.
            float sc = 1 - zoom * positionOffset;
            leftTab.setScaleY(sc);
            leftTab.setScaleX(sc);
        }
        if (rightTab != null) {
            rightTab.setTextColor(GradientColorUtils.getColor(positionOffset, textColor, selectedTextColor));
            float sc = (1 - zoom * (1 - positionOffset));
            rightTab.setScaleY(sc);
            rightTab.setScaleX(sc);
        }
        beforeOffset = positionOffset;
        //偏移为0时重置字体状态
        if (positionOffsetPixels == 0) setTextState(inPage);
    }

    @Override
    public void onPageSelected(int position) {
        // Setting inPage first makes setOnItemClick's inequality check fail, so the pager is not
        // told to move to the page it just selected.
        inPage = position;
        setOnItemClick(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    public interface OnItemClickListener {
        void onItem(int index);

        void onDoubleClick(int index);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Scales the size by scaledDensity because the caller passes sp values, the same unit
     * TextView.setTextSize(float) uses.
     */
    public float getTextWidth(String str, float fontSize) {
        TextPaint paint = new TextPaint();
        float scale = getResources().getDisplayMetrics().scaledDensity;
        paint.setTextSize(fontSize * scale);
        return paint.measureText(str);
    }
}
