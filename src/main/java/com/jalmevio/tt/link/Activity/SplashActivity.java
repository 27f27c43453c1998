/*
 * Runs a swipeable intro of three full-screen images and shows a button on the last page that
 * opens the login screen and closes this one. onCreate calls initView, which makes one ImageView
 * per entry in splash_res, attaches MyAdapter to serve them by position, and adds a page listener
 * that shows or hides the button. Afterwards the root layout is passed to
 * HelperUtils.getStatusHeight.
 */
package com.jalmevio.tt.link.Activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmevio.tt.link.LoginActivity;
import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.Utils.HelperUtils;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseActivity {

    private LinearLayout view;
    private ViewPager splash_vp;
    /**
     * The order here is the page order. The array's length sets both how many ImageViews are made
     * and which page index shows the button.
     */
    private int[] splash_res = {R.mipmap.splash_a, R.mipmap.splash_b, R.mipmap.splash_c};
    /**
     * Holds one reusable ImageView per page, at the same index as splash_res. The adapter adds and
     * removes these same instances instead of creating new ones.
     */
    private List<ImageView> mList = new ArrayList<>();
    private TextView splash_btn;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initView();
        view = findViewById(R.id.activity_splash);
        HelperUtils.getStatusHeight(this, view);

    }

    private void initView() {
        splash_vp = findViewById(R.id.viewpager_splash);
        splash_btn = findViewById(R.id.splash_btn);
        // The views start with no image. Each one gets its resource only when the adapter first
        // instantiates its page.
        for (int i = 0; i < splash_res.length; i++) {
            ImageView iv = new ImageView(this);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            mList.add(iv);
        }

        splash_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentlm = new Intent(SplashActivity.this, LoginActivity.class);
                startActivity(intentlm);
                // finish removes the splash from the back stack, so pressing Back on the login
                // screen does not return here.
                finish();

            }
        });

        splash_vp.setAdapter(new MyAdapter());

        splash_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                Log.e("AAAAa", "我是第一次进入的 闪屏" + i);
                // With three images only index 2 shows the button. Swiping back to index 0 or 1
                // hides it again.
                if(i==splash_res.length-1){
                    splash_btn.setVisibility(View.VISIBLE);
                }else {
                    splash_btn.setVisibility(View.GONE);
                }


            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });




    }

    private class MyAdapter extends PagerAdapter {
        @Override
        public int getCount() {

            // This equals splash_res.length because initView adds exactly one view per resource.
            return mList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key is its own ImageView, since instantiateItem returns the view itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            ImageView imageView = mList.get(position);

            //设置各自的资源
            imageView.setImageResource(splash_res[position]);
            // The same ImageView is added again when its page comes back. This relies on
            // destroyItem having removed it first, because an Android view can have only one
            // parent.
            container.addView(imageView);
            //返回中间对象，因为这里使用的是addView，显示的时候就看不见了，所以这里的中间对象==view
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            //由于再次滑回来的时候需要再次显示，这里并没有把所有对象都创建完毕
            //滑动离开时就销毁,只在内存中保留其左右的界面的View
            container.removeView((View) object);
        }
    }
}
