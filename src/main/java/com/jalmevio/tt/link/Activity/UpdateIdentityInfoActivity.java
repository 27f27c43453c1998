/*
 * Shows the signed-in user's profile and lets the user edit it. onCreate fills the rows from
 * Intent extras plus the id and token stored in SharedUtil, and the row listeners open dialogs,
 * other screens or the WeChat login. Gender and avatar changes stay on this screen, in the sex
 * label and the images list, until the confirm row calls UpdateInfo. UpdateInfo posts the
 * nickname, signature, gender, id and an optional Base64 image. Binding WeChat runs through
 * UmengLogin, then authListener, then WechatInfo. Both network replies are parsed into a
 * DefaultBean field and passed to handler as a numbered message, which shows the result; a
 * successful update also closes the screen.
 */
package com.jalmevio.tt.link.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoActivity;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.jalmevio.tt.link.Bean.DefaultBean;
import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.Utils.HelperUtils;
import com.jalmevio.tt.link.Utils.PhoneFormatCheckUtils;
import com.jalmevio.tt.link.Utils.SharedUtil;
import com.jalmevio.tt.link.Utils.TakePhotoUtils;
import com.jalmevio.tt.link.Utils.ToastUtil;
import com.jalmevio.tt.link.Utils.Xutils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Extends TakePhotoActivity so that requests made through takePhoto come back in takeSuccess,
 * takeFail or takeCancel. It is also the click listener for the views of both bottom dialogs.
 */
public class UpdateIdentityInfoActivity extends TakePhotoActivity implements View.OnClickListener {
    private RelativeLayout setting_sex_update_info;//性别
    private RelativeLayout setting_nickname_update_info;//设置名字
    private RelativeLayout setting_head_update_info;//设置头像
    private RelativeLayout setting_link_update_info;// Link账号
    private RelativeLayout setting_area_update_info;// 地区
    private RelativeLayout setting_qr_update_info;// 二维码
    private RelativeLayout setting_sign_update_info;// 个性签名
    private RelativeLayout sure_update_identity_info;// 确定
    private RelativeLayout back_update_identity_info;// 返回
    private RelativeLayout wechat_update_info;//微信绑定
    private RelativeLayout passward_update_info;//设置密码
    private LinearLayout bar_height_identity_info;//状态栏占位

    public TextView link_update_info;
    public TextView sex_update_info;
    public TextView nickname_update_info;
    public TextView sign_update_info;
    public TextView area_update_info;
    public TextView wechat_txt_update_info;
    public TextView passward_txt_update_info;

    /**
     * Assigned in onCreate to the most recently created instance and cleared when that one is destroyed.
     */
    public static UpdateIdentityInfoActivity instance = null;

    /**
     * id is the user id stored in SharedUtil and is sent as userId; token is only used inside the
     * MD5 request sign.
     */
    private String id;
    private String token;

    private View inflate;
    private TextView choosePhoto;
    private TextView takePhotoo;
    private TextView cancel;
    private Dialog dialog;

    private RelativeLayout woman_select;
    private RelativeLayout man_select;
    private View inflate2;
    private Dialog dialog2;
    private CheckBox checkbox_woman;
    private CheckBox checkbox_man;

    private ImageView head_update_info;
    private TakePhoto takePhoto;

    /**
     * Holds the images from the last successful pick. UpdateInfo uploads only the first entry, and
     * it sends no image while the list is still empty, as it is until takeSuccess runs.
     */
    private ArrayList<TImage> images = new ArrayList<>();
    /**
     * defaultBean holds the reply to the profile update and defaultBean2 the reply to the binding.
     * Each is set in its network callback before the message that reads it is posted.
     */
    private DefaultBean defaultBean;
    private DefaultBean defaultBean2;
    private String openId;
    private Map<String, String> authData;
    /**
     * Set to "1" or "0" by the gender dialog but only logged on confirm; UpdateInfo works out the
     * value it sends from the sex label's text instead.
     */
    private String sex = null;

    /**
     * currentid is sent as the id field and passed on to QrCodeActivity. These strings are read
     * once from the Intent in onCreate and are null for any extra the caller did not put.
     */
    private String currentid;
    private String HeadUrl;
    private String NickName;
    private String link;
    private String sexstr;
    private String password;
    private LinearLayout activity_update_identity_info;

    /**
     * Handles the numbered messages posted by the network callbacks. Messages 1 and 2 show the
     * update result, and 1 also finishes the activity. Messages 3 and 4 show the binding result,
     * and 3 also updates the WeChat label, avatar and nickname. Any other what value does nothing,
     * and returning false lets the Handler's own handleMessage run as well.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    ToastUtil.showShort(UpdateIdentityInfoActivity.this,defaultBean.getResult());
                    finish();
                    break;
                case 2:
                    ToastUtil.showShort(UpdateIdentityInfoActivity.this,defaultBean.getResult());
                    break;
                case 3:
                    ToastUtil.showShort(UpdateIdentityInfoActivity.this,defaultBean2.getResult());
                    wechat_txt_update_info.setText("已绑定");
                    // Reads the authorization data that onComplete stored in authData before it called
                    // WechatInfo.
                    Glide.with(UpdateIdentityInfoActivity.this).load(authData.get("profile_image_url")).into(head_update_info);
                    nickname_update_info.setText(authData.get("name"));
                    break;
                case 4:
                    ToastUtil.showShort(UpdateIdentityInfoActivity.this,defaultBean2.getResult());
                    break;
            }
            return false;
        }
    });

    /**
     * Obtained in onCreate; UmengLogin uses it to clear the old authorization and then request a
     * new one.
     */
    private UMShareAPI mShareAPI = null;
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_update_identity_info);

        // On API 21 and later the status bar is drawn by the app in a transparent colour. On API
        // 19 and 20 the translucent-status window flag is used instead. Both branches lay the
        // content out under the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Log.e("AAA","我走的上面");
                Window window = getWindow();
                View decorView = window.getDecorView();
                    //两个 flag 要结合使用，表示让应用的主体内容占用系统状态栏的空间
                int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                    decorView.setSystemUiVisibility(option);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    //设置状态栏颜色
                  window.setStatusBarColor( Color.TRANSPARENT);
            }else {
                Log.e("AAA","我走的下面");
                View decorView = getWindow().getDecorView();
                int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                decorView.setSystemUiVisibility(option);
                //根据上面设置是否对状态栏单独设置颜色
                    Window window = getWindow();
                    WindowManager.LayoutParams winParams = window.getAttributes();
                    winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                    window.setAttributes(winParams);
            }
        }

        activity_update_identity_info = findViewById(R.id.activity_update_identity_info);
        HelperUtils.getStatusHeight(this, activity_update_identity_info);


        instance = this;
        // id and token come from SharedUtil; every other value below is an Intent extra.
        id = SharedUtil.getString("id");
        currentid = getIntent().getStringExtra("currentid");
        HeadUrl = getIntent().getStringExtra("HeadUrl");
        NickName = getIntent().getStringExtra("NickName");
        token = SharedUtil.getString("myToken");
        link = getIntent().getStringExtra("link");
        sexstr = getIntent().getStringExtra("sex");
        openId = getIntent().getStringExtra("openId");
        password = getIntent().getStringExtra("password");
        //用来拿照片的
        takePhoto = getTakePhoto();
        // Must run before any of the view fields are used below, because it is what assigns them.
        initView();
        HelperUtils.setsetLayoutParams(this,bar_height_identity_info);

        Glide.with(this).load(HeadUrl).into(head_update_info);

        Log.e("AAAA","头像： "+LinkAppUrl.LinkHostUrl + "/" + HeadUrl);

        nickname_update_info.setText(NickName);


        link_update_info.setText(link);
        // "0" shows 女 and "1" shows 男. Any other value leaves the label as it is in the layout,
        // and UpdateInfo then sends no sex field unless the gender dialog is used first.
        if(sexstr.equals("0")) {
            sex_update_info.setText("女");
        }
        if(sexstr.equals("1")) {
            sex_update_info.setText("男");
        }

        // Null, empty and "0" (MineFragment's "no WeChat") openId mean unbound. The WeChat row's
        // click listener uses the same test.
        if (openId == null||openId.equals("")||openId.equals("0")){
            wechat_txt_update_info.setText("未绑定");
        }else {
            wechat_txt_update_info.setText("已绑定");
        }

        // A null or empty password extra counts as unset. The password row's click listener
        // applies the same test to decide whether to open MineSettingPwdActivity or only show a
        // toast.
        if (TextUtils.isEmpty(password)){
            passward_txt_update_info.setText("未设置");
        }else {
            passward_txt_update_info.setText("已设置");
        }

        /**
         * 获取UMShareAPI对象
         */
        mShareAPI = UMShareAPI.get(this);


        // Listeners are attached last, after the views, the extras and mShareAPI that they read
        // have been set.
        Linstener();
    }

    private void initView() {
        back_update_identity_info = findViewById(R.id.back_update_identity_info);
        setting_head_update_info = findViewById(R.id.setting_head_update_info);
        setting_link_update_info = findViewById(R.id.setting_link_update_info);
        setting_nickname_update_info = findViewById(R.id.setting_nickname_update_info);
        setting_sex_update_info = findViewById(R.id.setting_sex_update_info);
        setting_area_update_info = findViewById(R.id.setting_area_update_info);
        setting_qr_update_info = findViewById(R.id.setting_qr_update_info);
        setting_sign_update_info = findViewById(R.id.setting_sign_update_info);
        sure_update_identity_info = findViewById(R.id.sure_update_identity_info);

        link_update_info = findViewById(R.id.link_update_info);

        head_update_info = findViewById(R.id.head_update_info);
        nickname_update_info = findViewById(R.id.nickname_update_info);
        sex_update_info = findViewById(R.id.sex_update_info);
        area_update_info = findViewById(R.id.area_update_info);
        sign_update_info = findViewById(R.id.sign_update_info);
        bar_height_identity_info = findViewById(R.id.bar_height_identity_info);
        wechat_update_info = findViewById(R.id.wechat_update_info);
        wechat_txt_update_info = findViewById(R.id.wechat_txt_update_info);
        passward_update_info = findViewById(R.id.passward_update_info);
        passward_txt_update_info = findViewById(R.id.passward_txt_update_info);
    }

    /**
     * Nickname and signature rows open UpdateIdentityActivity through setLinstener, and the
     * account row only shows a toast. Gender and avatar rows open bottom dialogs, the confirm row
     * submits, and the QR, WeChat and password rows open screens or start binding.
     */
    private void Linstener() {
        setLinstener(setting_nickname_update_info, "设置名字", "nickname","2");
        setLinstener(setting_sign_update_info, "设置签名", "sign","2");
        back_update_identity_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        setting_link_update_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastUtil.showShort(UpdateIdentityInfoActivity.this,"账号不可更改");
            }
        });
        //修改性别的监听事件
        setting_sex_update_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showSexDialog();

            }
        });

      //修改头像的监听事件
        setting_head_update_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();

            }
        });

      //确定
        sure_update_identity_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Values are read from the labels at click time, so a gender chosen in the dialog
                // is included. currentid is passed as the record id.
                String nickname =  nickname_update_info.getText().toString().trim();
                String sign = sign_update_info.getText().toString().trim();
                String sexStr = sex_update_info.getText().toString().trim();
                Log.e("AAAA","性别"+sex);
                UpdateInfo(nickname,sign,currentid,sexStr);

            }
        });

  //我的二维码
        setting_qr_update_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UpdateIdentityInfoActivity.this, QrCodeActivity.class);
                intent.putExtra("currentid",currentid);
                intent.putExtra("type","P");
                intent.putExtra("groupname","");

                startActivity(intent);

            }
        });

//微信绑定
        wechat_update_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same unbound test as onCreate. Binding starts only for a null, empty or
                // "0" openId; otherwise the row only shows a toast.
                if (openId==null||openId.equals("")||openId.equals("0")) {
                    UmengLogin(SHARE_MEDIA.WEIXIN);
                }else{
                    ToastUtil.showShort(UpdateIdentityInfoActivity.this,"您已绑定了微信");
                }
            }
        });

        //设置密码
        passward_update_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(password)){
                    Intent intent = new Intent(UpdateIdentityInfoActivity.this, MineSettingPwdActivity.class);
                    startActivity(intent);
                }else {
                    ToastUtil.showShort(UpdateIdentityInfoActivity.this,"您已设置过了登录密码");
                }
            }
        });

    }

    /**
     * Starts UpdateIdentityActivity with title, type and activity as extras. Both callers pass "2"
     * for activity and differ only in title and type.
     */
    private void setLinstener(View view, final String title, final String type, final String activity) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UpdateIdentityInfoActivity.this, UpdateIdentityActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("type", type);
                intent.putExtra("activity",activity);
                startActivity(intent);
            }
        });
    }

    /**
     * Builds a new bottom dialog on each call and stores it in dialog, which the cancel option and
     * takeSuccess later dismiss. Its three options are routed to this activity's onClick.
     */
    public void showDialog() {
        dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        //填充对话框的布局
        inflate = LayoutInflater.from(this).inflate(R.layout.dialog_register_detail, null);
        //初始化控件
        choosePhoto = inflate.findViewById(R.id.choosePhoto_detail);
        takePhotoo = inflate.findViewById(R.id.takePhoto_detail);
        cancel = inflate.findViewById(R.id.cancel_detail);

        choosePhoto.setOnClickListener(this);
        takePhotoo.setOnClickListener(this);
        cancel.setOnClickListener(this);
        //将布局设置给dialog
        dialog.setContentView(inflate);
        //获取当前Activity所在的窗体
        Window dialogWindow = dialog.getWindow();
        //设置Dialog从窗体底部弹出
        dialogWindow.setGravity(Gravity.BOTTOM);
        //获得窗体的属性
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.y = 20;//设置Dialog距离底部的距离
        //将属性设置给窗体
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    /**
     * Builds a new gender dialog on each call. Neither check box is preset from the current
     * gender; a choice in onClick checks its box and dismisses dialog2.
     */
    public void showSexDialog() {
        dialog2 = new Dialog(this, R.style.ActionSheetDialogStyle);
        //填充对话框的布局
        inflate2 = LayoutInflater.from(this).inflate(R.layout.dialog_select_sex, null);
        //初始化控件
        man_select = inflate2.findViewById(R.id.man_select_sex);
        woman_select = inflate2.findViewById(R.id.woman_select_sex);
        checkbox_man = inflate2.findViewById(R.id.checkbox_man);
        checkbox_woman = inflate2.findViewById(R.id.checkbox_woman);

        man_select.setOnClickListener(this);
        woman_select.setOnClickListener(this);
        //将布局设置给dialog
        dialog2.setContentView(inflate2);
        dialog2.show();
    }


    @Override
    public void onClick(View view) {
        // Dispatches clicks from both dialogs by view id. Gallery and camera requests go through
        // takePhoto, and the outcome arrives in takeSuccess, takeFail or takeCancel.
        switch (view.getId()) {
            case R.id.choosePhoto_detail:
                TakePhotoUtils.selectImageFromGallery(takePhoto);
                break;

            case R.id.takePhoto_detail:
                TakePhotoUtils.selectImageFrommCapture(takePhoto);
                break;

            case R.id.cancel_detail:
                dialog.dismiss();
                break;

            // A choice updates both the sex field and the visible label. UpdateInfo reads the
            // label, so the label's text is what gets sent.
            case R.id.man_select_sex:
                checkbox_man.setChecked(true);
                sex = "1";
                sex_update_info.setText("男");
                dialog2.dismiss();
                break;
            case R.id.woman_select_sex:
                sex = "0";
                sex_update_info.setText("女");
                checkbox_woman.setChecked(true);
                dialog2.dismiss();
                break;
        }
    }

    /**
     * takeCancel and takeFail only call the base class, so the photo dialog is not dismissed after
     * a cancel or a failure.
     */
    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // Replaces any earlier pick. The first image's compressed path is shown now and later
        // Base64-encoded by UpdateInfo. dialog was set by showDialog, since a pick can only start
        // from that dialog's options.
        images = result.getImages();
        dialog.dismiss();
        Glide.with(this).load(images.get(0).getCompressPath()).into(head_update_info);

    }

    /**
     * 修改用户信息
     */
        private void UpdateInfo(String nickname,String sign,String id,String sex) {
            // userId is the stored id (this.id), while the id parameter, which is currentid,
            // becomes the id field. The sign is the MD5 of Appkey, Secret and token joined in that
            // order, so it changes only when the token changes.
            Map<String, String> map = new HashMap<>();
            map.put("userId", this.id);
            map.put("nickName",nickname);
            map.put("signature",sign);
            // Label 男 sends "1" and label 女 sends "0"; any other label text sends no sex field at
            // all.
            if (sex.equals("男")){
                map.put("sex","1");
            }
            if (sex.equals("女")){
                map.put("sex","0");
            }
            map.put("id",id);
            map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token));
            // If encoding the image throws an IOException, the trace is printed and the request is
            // still sent, just without the image field.
            try {
                if (images.size() > 0) {
                    map.put("image", RegisterDetailActivity.encodeBase64File(images.get(0).getCompressPath()));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            Xutils.getInstance().post(LinkAppUrl.UserModifyUrl, map, new Xutils.XCallBack() {
                @Override
                public void onResponse(String result) {
                    Gson gson = new Gson();
                    Log.e("单个",result);
                    // Stored in a field so the handler can read the reply when it handles message
                    // 1 or 2.
                    defaultBean = gson.fromJson(result, DefaultBean.class);
                    // 成功
                    if (defaultBean.getCode() > 0) {
                        handler.sendEmptyMessageDelayed(1, 5);
                    }
                    // 失败
                    if (defaultBean.getCode() < 0) {
                        handler.sendEmptyMessageDelayed(2, 5);
                    }
                }
            });
        }


    /**
     * 授权。如果授权成功，则获取用户信息
     *
     * @param type
     */
    public void UmengLogin(SHARE_MEDIA type) {
        //删除授权
        mShareAPI.deleteOauth(UpdateIdentityInfoActivity.this, type, null);

        // Deleting the cached authorization first makes getPlatformInfo ask again. The result
        // arrives in authListener once onActivityResult passes the login screen's result on to
        // UMShareAPI.
        mShareAPI.getPlatformInfo(this, type, authListener);
    }

    /**
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param data        返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super runs first so TakePhotoActivity still gets its results. The UMShareAPI call is
        // what lets authListener be called after the login screen returns.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 授权回调接口
     */
    public UMAuthListener authListener = new UMAuthListener() {

        /**
         * @desc 授权开始的回调
         * @param platform 平台名称
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        /**
         * @desc 授权成功的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         * @param data 用户资料返回
         */
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            Log.e("哈哈", "成功了");
            //判断用户信息是否为空
            if (data != null) {
                // Kept so that message 3 can later show the avatar and name. A null map ends the
                // flow without any feedback to the user.
                authData = data;
                //判断当前网络是否连接
                boolean networkAvailable = HelperUtils.isNetworkAvailable(UpdateIdentityInfoActivity.this);
                //调用
                if (networkAvailable) {
                    // The map's openid, profile_image_url and name entries are sent as openId,
                    // headImgUrl and wxNickName.
                    WechatInfo(authData.get("openid"), authData.get("profile_image_url"), authData.get("name"));
                } else {
                    ToastUtil.showShort(UpdateIdentityInfoActivity.this, "网络连接失败！请检查网络设置");
                }


            }
        }

        /**
         * @desc 授权失败的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Authorization failures and cancellations are only logged; nothing is shown to the
            // user.
            Log.e("哈哈", "失败：" + t.getMessage());
        }

        /**
         * @desc 授权取消的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         */
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Log.e("哈哈", "取消了");
        }
    };

    /**
     * 微信绑定
     */

    private void WechatInfo(String openId, String headImgUrl, String wxNickName) {
        // Uses the same sign scheme as UpdateInfo, and userId is the id saved in SharedUtil.
        Map<String, String> map = new HashMap<>();
        map.put("userId", id);
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token));
        map.put("openId", openId);
        map.put("headImgUrl", headImgUrl);
        map.put("wxNickName", wxNickName);
        // The reply is parsed into defaultBean2. A positive code posts 3 and a negative code posts
        // 4; zero posts nothing.
        Xutils.getInstance().post(LinkAppUrl.BindingWeChatUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("我的资料",result);
                Gson gson = new Gson();
                defaultBean2 = gson.fromJson(result, DefaultBean.class);
                // 成功
                if (defaultBean2.getCode() > 0) {
                    handler.sendEmptyMessageDelayed(3, 5);
                }
                // 失败
                if (defaultBean2.getCode() < 0) {
                    handler.sendEmptyMessageDelayed(4, 5);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        /** attention to this below ,must add this**/
        UMShareAPI.get(this).release();
        // Comparing with this means that when an older instance is destroyed after a newer one was
        // created, the newer one stays registered.
        if (instance == this) instance = null;
    }
}
