/*
 * Completes a second sign-up step. It collects a nickname, password and optional avatar for the
 * userId passed in the launching Intent and posts them to the register-next endpoint. The avatar
 * comes from the gallery or camera through TakePhoto, offered in a bottom sheet. takeSuccess
 * stores the picked images, and Register base64-encodes the first one's compressed file into the
 * request. The network callbacks parse into registerNextBean and post numbered messages to
 * handler, which cancels the waiting dialog. It then either saves the session in SharedUtil and
 * opens MainActivity while closing RegisterActivity and LoginActivity, or shows the server's
 * result text. Both the on-screen back button and the hardware back key open the confirm dialog
 * dialog3 instead of leaving directly.
 */
package com.jalmevio.tt.link.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoActivity;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.jalmevio.tt.link.Bean.RegisterNextBean;
import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.LoginActivity;
import com.jalmevio.tt.link.MainActivity;
import com.jalmevio.tt.link.Myapp;
import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.RongHelper.RongCloudUtils;
import com.jalmevio.tt.link.Utils.HelperUtils;
import com.jalmevio.tt.link.Utils.PhoneFormatCheckUtils;
import com.jalmevio.tt.link.Utils.SharedUtil;
import com.jalmevio.tt.link.Utils.TakePhotoUtils;
import com.jalmevio.tt.link.Utils.ToastUtil;
import com.jalmevio.tt.link.Utils.Xutils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RegisterDetailActivity extends TakePhotoActivity implements View.OnClickListener {

    private LinearLayout back_register_detail;
    private EditText nickName;
    private EditText pwd;
    private ImageView look_register;
    private TextView register_txt;
    /**
     * Starts empty so Register's size check works before any photo is chosen. takeSuccess replaces
     * the whole list.
     */
    private ArrayList<TImage> images = new ArrayList<>();
    private TakePhoto takePhoto;
    /**
     * Holds the photo-source bottom sheet. show() creates a new one on each call, and it stays
     * null until the first call.
     */
    private Dialog dialog;
    private View inflate;
    private TextView choosePhoto;
    private TextView takePhotoo;
    private TextView cancel;
    private ImageView headicon;
    private Dialog dialog2;
    private View inflate2;
    private ImageView imageviewkkk;
    private RegisterNextBean registerNextBean;
    private String userId;
    /**
     * Message codes: 1 is success, 2 is any response whose code is not positive (0 included), and
     * 3 is a failed connection. Every case first cancels the waiting dialog dialog2.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    dialog2.cancel();
                    if (registerNextBean.getUser() != null) {
                        SharedUtil.putString("id", registerNextBean.getUser().getId() + "");
                        SharedUtil.putString("token", registerNextBean.getUser().getToken());
                        SharedUtil.putString("nickname", registerNextBean.getUser().getNickName());
                        SharedUtil.putString("myToken", registerNextBean.getToken());
                        SharedUtil.putString("HeadUrl", registerNextBean.getUser().getHeadUrl());
                        SharedUtil.putString("Mobile", registerNextBean.getMobile());
                        startActivity(new Intent(RegisterDetailActivity.this, MainActivity.class));
                        finish();
                        // Also closes the earlier sign-up and login screens, so MainActivity is
                        // not left above them in the back stack.
                        RegisterActivity.instance.finish();
                        LoginActivity.instance.finish();
                    }
                    break;
                case 2:
                    dialog2.cancel();
                    ToastUtil.showShort(RegisterDetailActivity.this,registerNextBean.getResult());
                    break;

                case 3:
                    dialog2.cancel();
                    ToastUtil.showShort(RegisterDetailActivity.this, "无法链接服务器");
                    break;
            }
            return false;
        }
    });
    /**
     * These are the buttons of dialog3, the leave-confirmation dialog. miss_dialog3 only dismisses
     * it, while sure_dialog3 finishes the activity.
     */
    private TextView miss_dialog3;
    private TextView sure_dialog3;
    private Dialog dialog3;
    private View inflate3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_detail);

        // The dialogs are built before initView because initView looks up views inside inflate2
        // and inflate3.
        dialog2 = new Dialog(RegisterDetailActivity.this, R.style.MyDialog);
        inflate2 = LayoutInflater.from(RegisterDetailActivity.this).inflate(R.layout.dialog_login_waiting, null);
        dialog2.setContentView(inflate2);
        dialog2.setCancelable(false);

        dialog3 = new Dialog(RegisterDetailActivity.this, R.style.MyDialog);
        inflate3 = LayoutInflater.from(RegisterDetailActivity.this).inflate(R.layout.dialog_not_complete, null);
        dialog3.setContentView(inflate3);
        dialog3.setCancelable(false);

        // Gets the TakePhoto instance from TakePhotoActivity. Its results come back through
        // takeSuccess, takeFail and takeCancel.
        takePhoto = getTakePhoto();
        initView();
        Listener();
    }

    private void initView() {
        nickName = findViewById(R.id.nickName_register_detail);
        pwd = findViewById(R.id.pwd_register_detail);
        register_txt = findViewById(R.id.register_txt);
        back_register_detail = findViewById(R.id.back_register_detail);
        look_register = findViewById(R.id.look_register_detail);
        headicon = findViewById(R.id.headicon_register_del);
        imageviewkkk = inflate2.findViewById(R.id.imageviewkkk);
        miss_dialog3 = inflate3.findViewById(R.id.cnacel_dialog);
        sure_dialog3 = inflate3.findViewById(R.id.sure_dialog);
    }

    private void Listener() {
        back_register_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog3.show();
            }
        });
        register_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HelperUtils.isFastClick()) {
                    String pwd_Str = pwd.getText().toString().trim();
                    String nickName_str = nickName.getText().toString().trim();
                    if ((!TextUtils.isEmpty(pwd_Str)) && (!TextUtils.isEmpty(nickName_str))) {
                        // The userId is read from the launching Intent at click time. If the extra
                        // is absent, null is placed in the form.
                        Intent intent = getIntent();
                        String userId = intent.getStringExtra("userId");

                        Register(pwd_Str, nickName_str, userId);
                    } else {
                        ToastUtil.showShort(RegisterDetailActivity.this, R.string.input_no_empty);
                    }
                }
            }
        });
        headicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show();
            }
        });

        miss_dialog3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog3.dismiss();
            }
        });
        sure_dialog3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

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
        // Loads the first picked image's compressed path into headicon. Register later sends the
        // same path's file.
        images = result.getImages();

        dialog.dismiss();
        Glide.with(this).load(images.get(0).getCompressPath()).into(headicon);
    }

    /**
     * Builds a new bottom sheet on each call. The three option views use this activity as their
     * listener, so taps arrive in onClick. Gravity.BOTTOM with lp.y = 20 lifts the sheet 20 pixels
     * from the bottom edge.
     */
    public void show() {
        dialog = new Dialog(RegisterDetailActivity.this, R.style.ActionSheetDialogStyle);
        inflate = LayoutInflater.from(RegisterDetailActivity.this).inflate(R.layout.dialog_register_detail, null);
        choosePhoto = inflate.findViewById(R.id.choosePhoto_detail);
        takePhotoo = inflate.findViewById(R.id.takePhoto_detail);
        cancel = inflate.findViewById(R.id.cancel_detail);
        choosePhoto.setOnClickListener(this);
        takePhotoo.setOnClickListener(this);
        cancel.setOnClickListener(this);
        dialog.setContentView(inflate);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.y = 20;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    private void Register(String pwd_str, String nickName, String userId) {
        Map<String, String> map = new HashMap<>();
        Log.e("AAA", "userId是:" + userId);
        map.put("userId", userId);
        map.put("nickName", nickName);
        map.put("password", pwd_str);
        map.put("repassword", pwd_str);
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret));
        map.put("alias", EntranceActivity.instance.imei);
        map.put("mobileHeight", (Myapp.instance.statusBarHeight / 2.8) + "");
        try {
            // The image is attached only when one was picked. An IOException while reading is
            // caught, and the request then goes out without the image.
            if (images.size() > 0) {
                map.put("image", encodeBase64File(images.get(0).getCompressPath()));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        dialog2.show();
        Xutils.getInstance().mypost(LinkAppUrl.RegisterNextUrl, map, new Xutils.MXCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                registerNextBean = gson.fromJson(result, RegisterNextBean.class);
                // Unlike the phone sign-up screen, a code of 0 falls into the else and shows the
                // server's result text.
                if (registerNextBean.getCode() > 0) {
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onErrorponse(String result) {
                Log.e("", "失败的 链接 " + result);
                handler.sendEmptyMessageDelayed(3, 5);
            }
        });

    }

    @Override
    public void onClick(View view) {
        // Dispatches the bottom-sheet taps by view id. Gallery and camera hand off to
        // TakePhotoUtils with the shared takePhoto instance, while cancel just dismisses the
        // sheet.
        switch (view.getId()) {
            case R.id.cancel_detail:
                dialog.dismiss();
                break;
            case R.id.choosePhoto_detail:
                TakePhotoUtils.selectImageFromGallery(takePhoto);
                break;
            case R.id.takePhoto_detail:
                TakePhotoUtils.selectImageFrommCapture(takePhoto);
                break;
        }
    }

    /**
     * Passes the token to RongCloudUtils and only logs the user id handed back on success.
     */
    private void connect(String token) {
        RongCloudUtils.getInstance().ConnectRongCloud(RegisterDetailActivity.this, token, new RongCloudUtils.CallBack() {
            @Override
            public void onResponse(String userid) {
                Log.e("登录", "--onSuccess" + userid);
            }
        });
    }

    /**
     * Sizes the buffer from file.length() and fills it with one read before closing the stream.
     * NO_WRAP yields a single line with no newlines; for example, 3 bytes encode to 4 characters.
     */
    public static String encodeBase64File(String path) throws IOException {
        File file = new File(path);
        FileInputStream inputFile = new FileInputStream(file);
        byte[] buffer = new byte[(int) file.length()];
        inputFile.read(buffer);
        inputFile.close();
        return Base64.encodeToString(buffer, Base64.NO_WRAP);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change, including when dialog2 takes focus. Reassigning the resource
        // gives a fresh AnimationDrawable, which is started so the waiting spinner animates.
        imageviewkkk.setImageResource(R.drawable.flower_rotation);
        AnimationDrawable animationDrawable = (AnimationDrawable) imageviewkkk.getDrawable();
        animationDrawable.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both dialogs are cancelled here, so neither window outlives the activity, including on
        // the success path that finishes while dialog2 may still be open.
        dialog2.cancel();
        dialog3.cancel();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back asks for confirmation instead of leaving
            dialog3.show();
            // Super is skipped for the back key, so the default back handling does not run for
            // this press.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
