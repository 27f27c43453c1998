/*
 * Settings screen for switching between user and business mode, clearing the cache and logging
 * out. Listener wires the buttons. The network calls in GetData (the shop check) and LogOut only
 * parse the reply and post a numbered message. The handler applies each result: 1 stores business
 * mode and rebuilds MainActivity's mine tab, 2 and 6 show a message, 3 closes the waiting dialog,
 * and 5 wipes the login data through DeleteData. The stored "verion" value decides both the label
 * set in onCreate and which branch the switch button takes.
 */
package com.jalmevio.tt.link.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalmevio.tt.link.Bean.DefaultBean;
import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.LoginActivity;
import com.jalmevio.tt.link.MainActivity;
import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.Utils.DataCleanManager;
import com.jalmevio.tt.link.Utils.HelperUtils;
import com.jalmevio.tt.link.Utils.PhoneFormatCheckUtils;
import com.jalmevio.tt.link.Utils.SharedUtil;
import com.jalmevio.tt.link.Utils.ToastUtil;
import com.jalmevio.tt.link.Utils.Xutils;

import java.util.HashMap;
import java.util.Map;

public class MineSettingActivity extends BaseActivity {


    /**
     * Static reference to the live screen, set in onCreate. onDestroy clears it only if it still
     * points here, so destroying an older instance does not clear a newer one.
     */
    public static MineSettingActivity instance = null;
    private String id;
    private String nickname;
    private String token;
    private LinearLayout activity_mine_setting;
    private RelativeLayout back_mine_setting;
    private LinearLayout signout_mine_setting;
    private LinearLayout change_mine_setting;
    private RelativeLayout clear_mine_setting;
    private Dialog dialog;
    private View inflate;
    private TextView cnacel_dialog;
    private TextView sure_dialog;
    private TextView dataclean_mine_setting;
    /**
     * Stays null if the cache size lookup throws; setText then shows empty text.
     */
    private String cleanString;
    private TextView change_mine_setting_txt;
    private LinearLayout bar_height_setting;
    /**
     * Only the exact string "business" counts as business mode; any other stored value is treated
     * as user mode.
     */
    private String verion;
    private Dialog dialog2;
    private View inflate2;
    private ImageView imageviewkkk;

    //根据请求结果切换版本、提示或退出登录
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // The server confirmed a shop: store business mode, have MainActivity rebuild its
                // mine tab for it, and close settings.
                case 1:
                    SharedUtil.putString("verion", "business");
                    MainActivity.instance.addFragmentOnMine();
                    finish();
                    break;
                case 2:
                    ToastUtil.showShort(MineSettingActivity.this,"您还不是商家，请联系我们！");
                    break;
                case 3:
                    // Closes the waiting dialog one second after the switch button opens it,
                    // whatever the request returns.
                    dialog2.cancel();
                    break;
                case 5:
                    // The server accepted the logout; local login data is cleared only after this
                    // confirmation.
                    DeleteData();
                    break;
                case 6:
                    ToastUtil.showShort(MineSettingActivity.this, "未知错误");
                    break;
            }
            return false;
        }
    });

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_setting);
        activity_mine_setting = findViewById(R.id.activity_mine_setting);
        HelperUtils.getStatusHeight(this, activity_mine_setting);
        instance = MineSettingActivity.this;
        id = SharedUtil.getString("id");
        nickname = SharedUtil.getString("nickname");
        token = SharedUtil.getString("myToken");
        verion = SharedUtil.getString("verion");
        // Both dialogs must exist before initView, which sets their content views.
        dialog = new Dialog(this, R.style.MyDialog);
        dialog2 = new Dialog(this, R.style.MyDialog);
        initView();
        HelperUtils.setsetLayoutParams(this, bar_height_setting);
        //获取缓存
        try {
            // The size text is measured once here. After clearing, the label is set directly
            // instead of being measured again.
            cleanString = DataCleanManager.getTotalCacheSize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dataclean_mine_setting.setText(cleanString);

        //根据当前版本显示切换文字
        if (!verion.equals("business")) {
            change_mine_setting_txt.setText("切换为商家版");
        } else {
            change_mine_setting_txt.setText("切换为用户版");
        }

        Listener();
    }


    private void initView() {
        back_mine_setting = findViewById(R.id.back_mine_setting);
        signout_mine_setting = findViewById(R.id.signout_mine_setting);
        change_mine_setting = findViewById(R.id.change_mine_setting);
        clear_mine_setting = findViewById(R.id.clear_mine_setting);
        dataclean_mine_setting = findViewById(R.id.dataclean_mine_setting);
        change_mine_setting_txt = findViewById(R.id.change_mine_setting_txt);
        bar_height_setting = findViewById(R.id.bar_height_setting);

        inflate = LayoutInflater.from(this).inflate(R.layout.dialog_clean_setting, null);
        dialog.setContentView(inflate);
        inflate2 = LayoutInflater.from(this).inflate(R.layout.dialog_login_waiting, null);
        dialog2.setContentView(inflate2);
        // Only the clear-cache dialog ignores back, so it closes only through its two buttons; the
        // waiting dialog can still be dismissed.
        dialog.setCancelable(false);

        //初始加载图片动画
        imageviewkkk = inflate2.findViewById(R.id.imageviewkkk);


        cnacel_dialog = inflate.findViewById(R.id.cnacel_dialog);
        sure_dialog = inflate.findViewById(R.id.sure_dialog);



    }


    private void Listener() {
        back_mine_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        signout_mine_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogOut();
            }
        });
        change_mine_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching to business mode needs the server check in GetData. Switching back to
                // user mode is done locally at once, with no request.
                if (!verion.equals("business")) {
                    dialog2.show();
                    handler.sendEmptyMessageDelayed(3, 1000);
                    GetData();

                } else {
                    dialog2.show();
                    handler.sendEmptyMessageDelayed(3, 1000);
                    // Stores the new mode before MainActivity rebuilds its mine tab, then closes
                    // settings straight away.
                    SharedUtil.putString("verion", "user");
                    MainActivity.instance.addFragmentOnMine();
                    finish();

                }
            }
        });
        clear_mine_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.show();

            }

        });
        sure_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the cache and shows "0K" without measuring again.
                DataCleanManager.clearAllCache(MineSettingActivity.this);
                dataclean_mine_setting.setText("0K");
                dialog.cancel();
            }
        });
        cnacel_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();

            }
        });
    }

    /**
     * Blanks the stored id, both tokens and the nickname, and resets "Alias" to a fixed value. It
     * then opens the login screen and finishes both MainActivity and this screen, so back cannot
     * return to logged-in pages.
     */
    public void DeleteData() {
        SharedUtil.putString("id", "");
        SharedUtil.putString("token", "");
        SharedUtil.putString("nickname", "");
        SharedUtil.putString("myToken", "");
        SharedUtil.putString("Alias", "6002");
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        MainActivity.instance.finish();
        finish();

    }

    //查询当前用户是否为商家
    private void GetData() {
        Map<String, String> map = new HashMap<>();
        map.put("userId", id);
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token));
        Xutils.getInstance().post(LinkAppUrl.GetShopByUserIdUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("版本切换",result);
                Gson gson = new Gson();
                DefaultBean defaultBean = gson.fromJson(result, DefaultBean.class);
                // A zero code matches neither test, so nothing happens and only message 3 closes
                // the waiting dialog.
                if (defaultBean.getCode() > 0) {
                    handler.sendEmptyMessageDelayed(1, 5);
                }
                if (defaultBean.getCode() < 0) {
                    handler.sendEmptyMessageDelayed(2, 5);
                }
            }
        });
    }

    //退出登陆
    private void LogOut() {
        Map<String, String> map = new HashMap<>();
        map.put("userId", id);
        // Uses the same signature as GetData: MD5 of Appkey, Secret and token.
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token));
        Xutils.getInstance().post(LinkAppUrl.LogOutUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                DefaultBean defaultBean = gson.fromJson(result, DefaultBean.class);
                // Only the sign of the code matters: positive leads to DeleteData through message
                // 5, negative to a generic error message, and zero to nothing.
                if (defaultBean.getCode() > 0) {
                    handler.sendEmptyMessageDelayed(5, 5);

                }
                if (defaultBean.getCode() < 0) {
                    handler.sendEmptyMessageDelayed(6, 5);
                }
            }
        });

    }

    /**
     * Runs on every focus change. Showing dialog2 takes focus from this window and calls it too,
     * so the waiting dialog's animation is reset and restarted each time.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        //启动加载动画
        imageviewkkk.setImageResource(R.drawable.flower_rotation);
        AnimationDrawable animationDrawable = (AnimationDrawable) imageviewkkk.getDrawable();
        animationDrawable.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the waiting dialog here so it does not outlive the activity when finish runs
        // before message 3 arrives.
        dialog2.dismiss();
        if (instance == this) instance = null;
    }


}
