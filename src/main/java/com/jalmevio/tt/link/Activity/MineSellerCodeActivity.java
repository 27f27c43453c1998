/*
 * Shows the current user's shop QR code. onCreate reads the stored id and token, and getData posts
 * them to the shop lookup endpoint. The response callback parses the reply into getShopCodeBean
 * and posts a numbered message to the handler. The handler then does the view work: it loads the
 * image with Glide when the code is positive, or shows the server's result text when the code is
 * negative. getShopCodeBean is the state that the callback and the handler share, so it is
 * assigned before the message is sent.
 */
package com.jalmevio.tt.link.Activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jalmevio.tt.link.Bean.GetShopCodeBean;
import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.Utils.HelperUtils;
import com.jalmevio.tt.link.Utils.PhoneFormatCheckUtils;
import com.jalmevio.tt.link.Utils.SharedUtil;
import com.jalmevio.tt.link.Utils.ToastUtil;
import com.jalmevio.tt.link.Utils.Xutils;

import java.util.HashMap;
import java.util.Map;

public class MineSellerCodeActivity extends BaseActivity {
    private RelativeLayout back_seller_code;
    private ImageView image_seller_code;
    private String id;
    private String nickname;
    private String token;
    /**
     * Written by the network callback and read by the handler; it stays null until the first
     * response is parsed.
     */
    private GetShopCodeBean getShopCodeBean;
    private LinearLayout activity_mine_seller_code;

    //根据请求结果加载二维码图片
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A positive code can still come with no shop, and then the image is left
                    // empty.
                    if (getShopCodeBean.getShop()!=null){
                        // The QR path in the reply is joined to LinkHostUrl with a slash. The
                        // isDestroyed check skips Glide when the activity has already closed, for
                        // example when the user pressed back while the request was running.
                        if (!isDestroyed()) Glide.with(MineSellerCodeActivity.this).load(LinkAppUrl.LinkHostUrl+"/"+getShopCodeBean.getShop().getQrUrl()).into(image_seller_code);
                    }

                    break;
                case 2:
                    ToastUtil.showShort(MineSellerCodeActivity.this, getShopCodeBean.getResult());
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well; a plain Handler
            // does nothing there.
            return false;
        }
    });


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_seller_code);
        activity_mine_seller_code = findViewById(R.id.activity_mine_seller_code);
        HelperUtils.getStatusHeight(this, activity_mine_seller_code);
        id = SharedUtil.getString("id");
        nickname = SharedUtil.getString("nickname");
        token = SharedUtil.getString("myToken");
        initView();
        Listener();
        getData();
    }

    private void initView() {
        image_seller_code = findViewById(R.id.image_seller_code);
        back_seller_code = findViewById(R.id.back_seller_code);
    }

    private void Listener() {
        back_seller_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    //请求二维码地址
    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("userId", id);
        // The sign is the MD5 of Appkey, Secret and the stored token joined in that order, rebuilt
        // for each request from the token read in onCreate.
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token));

        Xutils.getInstance().post(LinkAppUrl.GetShopByUserIdUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("得到二维码",result);
                Gson gson = new Gson();
                getShopCodeBean = gson.fromJson(result, GetShopCodeBean.class);
                // A code of exactly zero matches neither branch, so no message is sent and the
                // screen stays unchanged. Results go through the handler so the view work runs on
                // the thread that created it.
                if (getShopCodeBean.getCode() > 0) {
                    handler.sendEmptyMessageDelayed(1, 5);
                } else if (getShopCodeBean.getCode() < 0) {
                    handler.sendEmptyMessageDelayed(2, 5);
                }
            }
        });


    }
}
