/*
 * Shows the signed-in user's "mine" screen: it reads the stored user id, token and app mode, asks
 * the server for the member record and fills one of two header layouts from it. The request runs
 * in getMyInfo, whose callback parses the JSON into userMemberMineBean and posts message 1 to
 * handler; handleMessage then picks labels, badge images, avatar and name from that shared field.
 * Click listeners either open native screens or open ShareMemberWebActivity with a relative server
 * path in the "url" extra. The personal-data entries also read userMemberMineBean, so they do
 * nothing until a response has arrived.
 */
package com.jalmevio.tt.link.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.google.gson.Gson;
import com.jalmevio.tt.link.Activity.MineAboutUsActivity;
import com.jalmevio.tt.link.Activity.MineJoinUsActivity;
import com.jalmevio.tt.link.Activity.MineSettingActivity;
import com.jalmevio.tt.link.Activity.ShareMemberWebActivity;
import com.jalmevio.tt.link.Activity.UpdateIdentityInfoActivity;
import com.jalmevio.tt.link.Bean.UserMemberMineBean;
import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.Utils.PhoneFormatCheckUtils;
import com.jalmevio.tt.link.Utils.SharedUtil;
import com.jalmevio.tt.link.Utils.Xutils;
import com.jalmevio.tt.link.custem.GlideRoundTransform;

import java.util.HashMap;
import java.util.Map;

/**
 * Fragment for the personal page; several declared view fields are never assigned in this class,
 * so only those bound in initView may be used.
 */
public class MineFragment extends Fragment {
    private View view;
    private RelativeLayout setting_mine, promote_money_mine, about_we_mine, personal_data_mine, join_us_mine, user_feedback_mine,detail_member_mine,get_money_mine,bacigroud_mine,account_mine,
            coin_exchange_mine,recharge_mine,person_account_mine,order_mine,change_version_mine,change_user_mine;
    private TextView name_mine, name_mine_bus,member_type_txt_mine,member_save_mine,cash_mine,integral_mine,voucher_mine,money_mine_bus,noplay_mine_bus;
    private LinearLayout bg_mine_person, bg_mine_bus, personal_data_bus, about_we_mine_bus, setting_mine_bus,payment_mine,comment_mine,refund_mine;
    /**
     * Copied from SharedUtil when the view is created and reused by every later request and by
     * handleMessage; they are not re-read in onStart, so a changed login only shows after the view
     * is rebuilt.
     */
    private String id, nickname, verion, token;
    private ImageView headicon_mine, headicon_mine_bus,hat_member_mine,member_icon_mine,member_type_image_mine,imageviewkkk;
    /**
     * Set to the newest instance in onCreateView so other classes can call reloadMyInfo; this
     * class never clears it.
     */
    public static MineFragment instance = null;

    /**
     * Latest parsed server response, replaced on every getMyInfo callback; null until the first
     * one arrives.
     */
    private UserMemberMineBean userMemberMineBean;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mine, container, false);
        // Fields must be read before getMyInfo runs, because the request body uses id and token
        // and handleMessage later compares verion.
        instance = this;
        id = SharedUtil.getString("id");
        nickname = SharedUtil.getString("nickname");
        token = SharedUtil.getString("myToken");
        verion = SharedUtil.getString("verion");

        // initView must come first: listener and handleMessage dereference the view fields it
        // assigns.
        initView();
        listener();
        getMyInfo();
        return view;
    }

    /**
     * Created with the fragment, so it delivers messages on the looper of the thread that
     * constructed it. Returning false lets Handler.handleMessage run as well, which does nothing
     * for a plain Handler.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only what == 1 is used; getMyInfo posts it after each response, and any other code
            // falls through to return false.
            switch (msg.what) {
                case 1:
                    // the screen closed before the answer arrived
                    if (getActivity() == null) {
                        break;
                    }
                    // A null bean or null user leaves whatever the views showed before.
                    if (userMemberMineBean != null) {
                        if (userMemberMineBean.getUser() != null) {
                            // The member type picks the label and three images: 0, 1, 2 to 4, 5
                            // and 6 each have a branch, and any other value changes none of them.
                            // Only the type-0 branch changes the visibility of the hat and icon
                            // views; the other branches only swap drawables.
                            if (userMemberMineBean.getUser().getMemberType() == 0) {
                                member_type_txt_mine.setText("普通用户");
                                hat_member_mine.setVisibility(View.GONE);
                                member_icon_mine.setVisibility(View.GONE);
                                member_type_image_mine.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.mipmap.card_putong_card));
                            }
                            if (userMemberMineBean.getUser().getMemberType() == 1){
                                member_type_txt_mine.setText("终身黑金会员");
                                hat_member_mine.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.mipmap.crown_jin_image));
                                member_icon_mine.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.mipmap.yongjiu_hei_image));
                                member_type_image_mine.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.mipmap.card_hei_image));
                            }
                            // Example: a type of 3 passes both bounds (3 > 1 and 3 < 5), so it
                            // gets the same label and card as type 1 but the member_hei_image icon
                            // instead of yongjiu_hei_image.
                            if (userMemberMineBean.getUser().getMemberType() > 1 && userMemberMineBean.getUser().getMemberType() < 5){
                                member_type_txt_mine.setText("黑金会员");
                                hat_member_mine.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.mipmap.crown_jin_image));
                                member_icon_mine.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.mipmap.member_hei_image));
                                member_type_image_mine.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.mipmap.card_hei_image));
                            }
                            if (userMemberMineBean.getUser().getMemberType() == 5){
                                member_type_txt_mine.setText("白金会员");
                                hat_member_mine.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.mipmap.crown_bai_image));
                                member_icon_mine.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.mipmap.member_bai_image));
                                member_type_image_mine.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.mipmap.card_bai_image));
                            }
                            if (userMemberMineBean.getUser().getMemberType() == 6){
                                member_type_txt_mine.setText("终身白金会员");
                                hat_member_mine.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.mipmap.crown_bai_image));
                                member_icon_mine.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.mipmap.yongjiu_bai_image));
                                member_type_image_mine.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.mipmap.card_bai_image));
                            }
                            // The stored mode string decides which header is visible; only the
                            // exact value "business" shows bg_mine_bus, and anything else shows
                            // the personal layout.
                            if (verion.equals("business")) {
                                bg_mine_person.setVisibility(View.GONE);
                                bg_mine_bus.setVisibility(View.VISIBLE);
                                // When openId is "0" the avatar is getHeadUrl joined to
                                // LinkHostUrl with a slash and the name comes from getNickName;
                                // otherwise getHeadImgUrl is loaded as given and getWxNickName is
                                // shown. The personal branch and both click listeners repeat this
                                // rule.
                                if (userMemberMineBean.getUser().getOpenId().equals("0")) {
                                    // CenterCrop is listed before GlideRoundTransform, so Glide
                                    // first crops the image to the view's shape and then rounds
                                    // the cropped result.
                                    Glide.with(getActivity()).load(LinkAppUrl.LinkHostUrl + "/" + userMemberMineBean.getUser().getHeadUrl()).transform(new CenterCrop(getActivity()), new GlideRoundTransform(getActivity(), 90)).into(headicon_mine_bus);
                                    name_mine_bus.setText(userMemberMineBean.getUser().getNickName());
                                } else {
                                    Glide.with(getActivity()).load(userMemberMineBean.getUser().getHeadImgUrl()).transform(new CenterCrop(getActivity()), new GlideRoundTransform(getActivity(), 90)).into(headicon_mine_bus);
                                    name_mine_bus.setText(userMemberMineBean.getUser().getWxNickName());
                                }
                            } else {
                                bg_mine_person.setVisibility(View.VISIBLE);
                                bg_mine_bus.setVisibility(View.GONE);
                                // Only the personal layout shows the voucher text and the saved
                                // amount; in business mode these fields are not touched.
                                cash_mine.setText("抵用金："+userMemberMineBean.getUser().getVoucherStr());
                                member_save_mine.setText("累计节省"+userMemberMineBean.getUser().getSaveAmount()+"元");
                                if (userMemberMineBean.getUser().getOpenId().equals("0")) {
                                    Glide.with(getActivity()).load(LinkAppUrl.LinkHostUrl + "/" + userMemberMineBean.getUser().getHeadUrl()).transform(new CenterCrop(getActivity()), new GlideRoundTransform(getActivity(), 90)).into(headicon_mine);
                                    name_mine.setText(userMemberMineBean.getUser().getNickName());
                                } else {
                                    Glide.with(getActivity()).load(userMemberMineBean.getUser().getHeadImgUrl()).transform(new CenterCrop(getActivity()), new GlideRoundTransform(getActivity(), 90)).into(headicon_mine);
                                    name_mine.setText(userMemberMineBean.getUser().getWxNickName());
                                }
                            }
                        }

                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Binds the views of fragment_mine by id; any of these ids missing from the layout leaves a
     * null field, and the later setOnClickListener or setText on it throws.
     */
    private void initView() {
        setting_mine = view.findViewById(R.id.setting_mine);
        promote_money_mine = view.findViewById(R.id.promote_money_mine);
        about_we_mine = view.findViewById(R.id.about_we_mine);
        personal_data_mine = view.findViewById(R.id.personal_data_mine);
        join_us_mine = view.findViewById(R.id.join_us_mine);
        headicon_mine = view.findViewById(R.id.headicon_mine);
        name_mine = view.findViewById(R.id.name_mine);

        bg_mine_person = view.findViewById(R.id.bg_mine_person);
        bg_mine_bus = view.findViewById(R.id.bg_mine_bus);
        personal_data_bus = view.findViewById(R.id.personal_data_bus);
        about_we_mine_bus = view.findViewById(R.id.about_we_mine_bus);
        setting_mine_bus = view.findViewById(R.id.setting_mine_bus);
        headicon_mine_bus = view.findViewById(R.id.headicon_mine_bus);
        name_mine_bus = view.findViewById(R.id.name_mine_bus);
        user_feedback_mine = view.findViewById(R.id.user_feedback_mine);
        hat_member_mine = view.findViewById(R.id.hat_member_mine);
        member_icon_mine = view.findViewById(R.id.member_icon_mine);
        member_type_image_mine = view.findViewById(R.id.member_type_image_mine);
        member_type_txt_mine = view.findViewById(R.id.member_type_txt_mine);
        member_save_mine = view.findViewById(R.id.member_save_mine);
        cash_mine = view.findViewById(R.id.cash_mine);
        detail_member_mine = view.findViewById(R.id.detail_member_mine);
        order_mine = view.findViewById(R.id.order_mine);
        payment_mine = view.findViewById(R.id.payment_mine);
        comment_mine = view.findViewById(R.id.comment_mine);
        refund_mine = view.findViewById(R.id.refund_mine);
    }

    /**
     * Each row gets its own anonymous listener. The setting and about rows exist twice, once per
     * header layout, and both copies open the same activity.
     */
    private void listener() {
        setting_mine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MineSettingActivity.class);
                startActivity(intent);
            }
        });
        setting_mine_bus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MineSettingActivity.class);
                startActivity(intent);
            }
        });
        promote_money_mine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ShareMemberWebActivity.class);
                // ShareMemberWebActivity receives only a relative path; how it becomes a full
                // address is decided in that activity.
                intent.putExtra("url","/s/user/enterAgencyInfo?1=1");
                startActivity(intent);
            }
        });
        about_we_mine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MineAboutUsActivity.class);
                startActivity(intent);
            }
        });
        about_we_mine_bus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MineAboutUsActivity.class);
                startActivity(intent);
            }
        });
        personal_data_mine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // user info not loaded yet
                if (userMemberMineBean == null || userMemberMineBean.getUser() == null) {
                    return;
                }
                // Id and sex are turned into strings with "" +, so the receiving screen reads
                // every extra as a String, including the password and openId.
                Intent intent = new Intent(getActivity(), UpdateIdentityInfoActivity.class);
                intent.putExtra("currentid", "" + userMemberMineBean.getUser().getId());
                intent.putExtra("link", userMemberMineBean.getUser().getAccount());
                intent.putExtra("sex", "" + userMemberMineBean.getUser().getSex());
                intent.putExtra("openId", userMemberMineBean.getUser().getOpenId());
                intent.putExtra("password", userMemberMineBean.getUser().getPassword());
                // Same openId "0" rule as the header, so the edit screen starts with the avatar
                // and name the user currently sees.
                if (userMemberMineBean.getUser().getOpenId().equals("0")) {
                    intent.putExtra("HeadUrl", LinkAppUrl.LinkHostUrl + "/" + userMemberMineBean.getUser().getHeadUrl());
                    intent.putExtra("NickName", userMemberMineBean.getUser().getNickName());
                } else {
                    intent.putExtra("HeadUrl", userMemberMineBean.getUser().getHeadImgUrl());
                    intent.putExtra("NickName", userMemberMineBean.getUser().getWxNickName());
                }
                startActivity(intent);
            }
        });
        // Business-mode copy of the personal-data listener with identical extras; a change to one
        // must be made to the other.
        personal_data_bus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // user info not loaded yet
                if (userMemberMineBean == null || userMemberMineBean.getUser() == null) {
                    return;
                }
                Intent intent = new Intent(getActivity(), UpdateIdentityInfoActivity.class);
                intent.putExtra("currentid", "" + userMemberMineBean.getUser().getId());
                intent.putExtra("link", userMemberMineBean.getUser().getAccount());
                intent.putExtra("sex", "" + userMemberMineBean.getUser().getSex());
                intent.putExtra("openId", userMemberMineBean.getUser().getOpenId());
                intent.putExtra("password", userMemberMineBean.getUser().getPassword());
                if (userMemberMineBean.getUser().getOpenId().equals("0")) {
                    intent.putExtra("HeadUrl", LinkAppUrl.LinkHostUrl + "/" + userMemberMineBean.getUser().getHeadUrl());
                    intent.putExtra("NickName", userMemberMineBean.getUser().getNickName());
                } else {
                    intent.putExtra("HeadUrl", userMemberMineBean.getUser().getHeadImgUrl());
                    intent.putExtra("NickName", userMemberMineBean.getUser().getWxNickName());
                }
                startActivity(intent);
            }
        });
        join_us_mine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MineJoinUsActivity.class);
                startActivity(intent);
            }
        });
        user_feedback_mine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ShareMemberWebActivity.class);
                intent.putExtra("url", "/s/user/getUserFeedback?1=1");
                startActivity(intent);
            }
        });
        detail_member_mine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ShareMemberWebActivity.class);
                intent.putExtra("url", "/s/usermember/getMyMember?1=1");
                startActivity(intent);
            }
        });
        order_mine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ShareMemberWebActivity.class);
                // The four order rows share one endpoint and differ only in searchFlag: order 1,
                // payment 0, comment 2, refund 3.
                intent.putExtra("url", "/s/buypayhistory/getPayHistoryList?1=1&searchFlag=1");
                startActivity(intent);
            }
        });
        payment_mine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ShareMemberWebActivity.class);
                intent.putExtra("url", "/s/buypayhistory/getPayHistoryList?1=1&searchFlag=0");
                startActivity(intent);
            }
        });
        comment_mine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ShareMemberWebActivity.class);
                intent.putExtra("url", "/s/buypayhistory/getPayHistoryList?1=1&searchFlag=2");
                startActivity(intent);
            }
        });
        refund_mine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ShareMemberWebActivity.class);
                intent.putExtra("url", "/s/buypayhistory/getPayHistoryList?1=1&searchFlag=3");
                startActivity(intent);
            }
        });
    }

    /**
     * Posts userId and a signature to UserMemberUrl through Xutils; nothing is updated when no
     * response callback comes, since only onResponse is handled.
     */
    private void getMyInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("userId", id);
        // The signature is the MD5 of Appkey, Secret and token concatenated in that order;
        // changing the order or a part changes the sign the server gets.
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token));
        Xutils.getInstance().post(LinkAppUrl.UserMemberUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("我的资料",result);
                Gson gson = new Gson();
                // A new Gson parses the whole response each time and replaces the previous bean,
                // so the latest response always wins.
                userMemberMineBean = gson.fromJson(result, UserMemberMineBean.class);
                // The UI update is not done here but posted as message 1, five milliseconds later,
                // so it runs in handleMessage on the handler's looper.
                handler.sendEmptyMessageDelayed(1, 5);
            }
        });
    }

    @Override
    public void onStart() {

        // onCreateView and onStart both call getMyInfo, so a first display sends two requests, and
        // every later return to the screen sends one more to refresh the data.
        getMyInfo();
        super.onStart();
    }

    @Override
    public void onStop() {
        // Adds nothing to the base class; no request is cancelled here, so a reply that arrives
        // later is still posted to handler.
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Public refresh entry point, normally reached through instance, that repeats the same request
     * and the same message-1 update.
     */
    public void reloadMyInfo() {
        Log.e("AAAA", "我被走了");
        getMyInfo();
    }
}
