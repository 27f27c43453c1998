/*
 * Collects the fields for a new sub-account identity and posts them to the server. Tapping a row
 * does one of three things: it opens UpdateIdentityActivity with a title and field type, shows a
 * bottom sheet for picking an avatar from the gallery or camera, or shows a sex picker. The chosen
 * image and sex are kept in fields until submit. Submitting builds a signed parameter map from the
 * on-screen texts and sends it through Xutils. The reply is parsed into subaccountBean and handed
 * to handler as a message, which toasts the server's result and closes the screen on success.
 */
package com.jalmevio.tt.link.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoActivity;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.jalmevio.tt.link.Bean.SubaccountBean;
import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.Utils.PhoneFormatCheckUtils;
import com.jalmevio.tt.link.Utils.SharedUtil;
import com.jalmevio.tt.link.Utils.TakePhotoUtils;
import com.jalmevio.tt.link.Utils.ToastUtil;
import com.jalmevio.tt.link.Utils.Xutils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Extends TakePhotoActivity so that calls made on takePhoto report their outcome back through the
 * takeSuccess, takeFail and takeCancel overrides below.
 */
public class AddIdentityInfoActivity extends TakePhotoActivity implements View.OnClickListener {

    private RelativeLayout setting_head_add_idfo, setting_link_add_idfo, setting_nickname_add_idfo,
            setting_sex_add_idfo, setting_area_add_idfo, setting_sign_add_idfo, back_add_identity_info;
    private ImageView head_add_idfo;
    /**
     * Public, so these displayed values can be set from outside the class; submit reads the link,
     * nickname and signature text straight from them.
     */
    public TextView link_add_idfo, nickname_add_idfo, sex_add_idfo, area_add_idfo, sign_add_idfo, submit_add_idfo;
    /**
     * sex stays null until the sex dialog sets "1" or "0", so a submit made before any choice puts
     * a null value under "sex" in the request map.
     */
    private String id, token, sex = null, mianid;
    /**
     * Holds the most recently created instance, assigned in onCreate.
     */
    public static AddIdentityInfoActivity instance = null;
    private TextView choosePhoto, takePhotoo, cancel;
    private CheckBox checkbox_man, checkbox_woman;
    private RelativeLayout man_select, woman_select;
    private Dialog dialog, dialog2;
    private View inflate, inflate2;
    private TakePhoto takePhoto;
    /**
     * Starts as an empty list so CreateIdentity can test its size before any photo is taken;
     * takeSuccess replaces it with the result's list.
     */
    private ArrayList<TImage> images = new ArrayList<>();
    private SubaccountBean subaccountBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_identity_info);
        // From Lollipop on, content is laid out under the status and navigation bars, and both
        // bars are made transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        instance = this;
        mianid = getIntent().getStringExtra("mianid");
        token = SharedUtil.getString("myToken");
        id = SharedUtil.getString("id");

        initView();
        // getTakePhoto comes from the TakePhotoActivity base; it must be stored here before the
        // photo sheet's buttons pass it to TakePhotoUtils.
        takePhoto = getTakePhoto();
        Linstener();
    }

    private void initView() {
        setting_head_add_idfo = findViewById(R.id.setting_head_add_idfo);
        setting_link_add_idfo = findViewById(R.id.setting_link_add_idfo);
        setting_nickname_add_idfo = findViewById(R.id.setting_nickname_add_idfo);
        setting_sex_add_idfo = findViewById(R.id.setting_sex_add_idfo);
        setting_area_add_idfo = findViewById(R.id.setting_area_add_idfo);
        setting_sign_add_idfo = findViewById(R.id.setting_sign_add_idfo);


        head_add_idfo = findViewById(R.id.head_add_idfo);
        link_add_idfo = findViewById(R.id.link_add_idfo);
        nickname_add_idfo = findViewById(R.id.nickname_add_idfo);
        sex_add_idfo = findViewById(R.id.sex_add_idfo);
        area_add_idfo = findViewById(R.id.area_add_idfo);
        sign_add_idfo = findViewById(R.id.sign_add_idfo);
        submit_add_idfo = findViewById(R.id.submit_add_idfo);
        back_add_identity_info = findViewById(R.id.back_add_identity_info);
    }

    private void Linstener() {
        // Each of these three rows opens UpdateIdentityActivity with a display title, the field
        // type to edit and "1" as the activity extra.
        setLinstener(setting_link_add_idfo, "设置Link号", "link", "1");
        setLinstener(setting_nickname_add_idfo, "设置名字", "nickname", "1");
        setLinstener(setting_sign_add_idfo, "设置签名", "sign", "1");
        setting_head_add_idfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });
        back_add_identity_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        submit_add_idfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String linkStr = link_add_idfo.getText().toString().trim();
                String nickname = nickname_add_idfo.getText().toString().trim();
                CreateIdentity(linkStr, nickname);
            }
        });
        setting_sex_add_idfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSexDialog();
            }
        });
    }

    private void setLinstener(View view, final String title, final String type, final String activity) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddIdentityInfoActivity.this, UpdateIdentityActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("type", type);
                intent.putExtra("activity", activity);
                startActivity(intent);
            }
        });
    }


    /**
     * Builds a new dialog on every call and keeps it in dialog, which both the cancel button and
     * takeSuccess dismiss; its three buttons report to this activity's onClick.
     */
    public void showDialog() {
        dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        //填充对话框的布局
        inflate = LayoutInflater.from(this).inflate(R.layout.dialog_register_detail, null);
        choosePhoto = inflate.findViewById(R.id.choosePhoto_detail);
        takePhotoo = inflate.findViewById(R.id.takePhoto_detail);
        cancel = inflate.findViewById(R.id.cancel_detail);
        choosePhoto.setOnClickListener(this);
        takePhotoo.setOnClickListener(this);
        cancel.setOnClickListener(this);
        //将布局设置给Dialog
        dialog.setContentView(inflate);
        //获取当前Activity所在的窗体
        Window dialogWindow = dialog.getWindow();
        //设置Dialog从窗体底部弹出
        dialogWindow.setGravity(Gravity.BOTTOM);
        //获得窗体的属性
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        //将属性设置给窗体
        lp.y = 20;
        // With bottom gravity, the y value of 20 set above lifts the sheet 20 pixels off the
        // bottom edge once these attributes are applied.
        dialogWindow.setAttributes(lp);
        dialog.show();//显示对话框
    }

    /**
     * Each call inflates a fresh picker, so its checkboxes start in the layout's default state;
     * the choice is stored in sex and shown in sex_add_idfo by onClick.
     */
    public void showSexDialog() {
        dialog2 = new Dialog(this, R.style.ActionSheetDialogStyle);
        //填充对话框的布局
        inflate2 = LayoutInflater.from(this).inflate(R.layout.dialog_select_sex, null);
        man_select = inflate2.findViewById(R.id.man_select_sex);
        woman_select = inflate2.findViewById(R.id.woman_select_sex);
        checkbox_man = inflate2.findViewById(R.id.checkbox_man);
        checkbox_woman = inflate2.findViewById(R.id.checkbox_woman);
        man_select.setOnClickListener(this);
        woman_select.setOnClickListener(this);
        //将布局设置给Dialog
        dialog2.setContentView(inflate2);
        dialog2.show();//显示对话框

    }

    @Override
    public void onClick(View v) {
        // Shared by both dialogs: the photo sheet's buttons and the sex picker's rows are told
        // apart by view ID, and any other ID does nothing.
        switch (v.getId()) {
            case R.id.choosePhoto_detail:
                TakePhotoUtils.selectImageFromGallery(takePhoto);
                break;
            case R.id.takePhoto_detail:
                TakePhotoUtils.selectImageFrommCapture(takePhoto);
                break;
            case R.id.cancel_detail:
                dialog.dismiss();
                break;
            case R.id.man_select_sex:
                checkbox_man.setChecked(true);
                // Male is sent as "1" and female as "0"; the picker closes right after either
                // choice.
                sex = "1";
                sex_add_idfo.setText("男");
                dialog2.dismiss();
                break;
            case R.id.woman_select_sex:
                sex = "0";
                sex_add_idfo.setText("女");
                checkbox_woman.setChecked(true);
                dialog2.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    //失败走这里
    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // Only the first image's compressed path is used, both for this preview and for the upload
        // in CreateIdentity.
        images = result.getImages();
        dialog.dismiss();
        Glide.with(this).load(images.get(0).getCompressPath()).into(head_add_idfo);
    }

    /**
     * 创建子账号
     *
     * @param linkStr
     * @param nickName
     */
    private void CreateIdentity(String linkStr, String nickName) {
        Map<String, String> map = new HashMap<>();
        map.put("userId", id);
        map.put("account", linkStr);
        map.put("nickName", nickName);
        map.put("sex", sex);
        map.put("signature", sign_add_idfo.getText().toString().trim());
        // The sign parameter is the MD5 of the app key, secret and stored token joined in that
        // order, the same scheme GetFristLabel uses.
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token));
        try {
            // The avatar is optional: with no photo taken, or if encoding the file throws
            // IOException, the request goes out without an "image" entry.
            if (images.size() > 0) {
                map.put("image", RegisterDetailActivity.encodeBase64File(images.get(0).getCompressPath()));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Xutils.getInstance().post(LinkAppUrl.ByPassAccountUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("添加子账号", result);
                Gson gson = new Gson();
                subaccountBean = gson.fromJson(result, SubaccountBean.class);
                // A code above zero posts message 1 and a code below zero posts message 2; a code
                // of zero posts nothing, so the screen stays as it is.
                if (subaccountBean.getCode() > 0) {
                    handler.sendEmptyMessage(1);
                } else if (subaccountBean.getCode() < 0) {
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }

    /**
     * Handles replies on the looper of the thread that built it, the UI thread where the activity
     * is constructed, and reads the subaccountBean the callback stored.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Success closes the screen only when the reply carries a user; without one,
                    // no toast is shown and the screen stays open.
                    if (subaccountBean.getUser() != null) {
                        ToastUtil.showShort(AddIdentityInfoActivity.this, subaccountBean.getResult());
                        finish();
                    }
                    break;
                case 2:
                    ToastUtil.showShort(AddIdentityInfoActivity.this, subaccountBean.getResult());
                    break;
            }
            return false;
        }
    });
}
