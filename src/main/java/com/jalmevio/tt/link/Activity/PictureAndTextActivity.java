/*
 * Lets the user compose a titled post that mixes text and gallery images, uploads it as one form
 * request and, on success, asks the server for a gold reward. The editor view collects text
 * entries and image entries. The finish tap flattens them into a content string with numbered
 * placeholders and gathers the image paths, and PostRelease turns each path into a Base64 form
 * field. Network callbacks store the parsed reply in a field and post a message code to the
 * handler, which closes the waiting dialog, shows toasts and calls postGold after a successful
 * publish.
 */
package com.jalmevio.tt.link.Activity;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoActivity;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.jalmevio.tt.link.Bean.DefaultBean;
import com.jalmevio.tt.link.Bean.SignInBean;
import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.Utils.PhoneFormatCheckUtils;
import com.jalmevio.tt.link.Utils.SharedUtil;
import com.jalmevio.tt.link.Utils.TakePhotoUtils;
import com.jalmevio.tt.link.Utils.ToastUtil;
import com.jalmevio.tt.link.Utils.Xutils;
import com.jalmevio.tt.link.custem.PictureAndTextEditorView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PictureAndTextActivity extends TakePhotoActivity {

    private PictureAndTextEditorView mEditText;
    private TextView mButton;
    private TextView wancheng;
    private RelativeLayout back_picture_txt;
    private LinearLayout activity_picture_and_text;
    /**
     * Holds the picker's latest result: it is cleared before each new pick and replaced wholesale
     * in takeSuccess.
     */
    private ArrayList<TImage> images = new ArrayList<>();
    private Dialog dialog;
    private View inflate;
    private ImageView imageviewkkk;
    private DefaultBean defaultBean;
    private SignInBean signInBean;
    private String token;
    private String id;
    private String nickname;
    private EditText title_picture_txt;
    private int imageIndex = 1;
    private TakePhoto takePhoto;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_and_text);
        // The dialog and its inflated layout are built before initView, because initView looks up
        // the spinner image inside inflate. Back press can't dismiss the dialog, so only handler
        // messages 1, 2 and 5 or onDestroy close it.
        dialog = new Dialog(this, R.style.MyDialog);
        inflate = LayoutInflater.from(this).inflate(R.layout.dialog_login_waiting, null);
        dialog.setContentView(inflate);
        dialog.setCancelable(false);
        // Read once here; id and token fill the userId and sign fields of both requests.
        id = SharedUtil.getString("id");
        nickname = SharedUtil.getString("nickname");
        token = SharedUtil.getString("myToken");
        takePhoto = getTakePhoto();
        initView();
        Listener();
    }

    private void initView() {
        mEditText = findViewById(R.id.edittext_picture_txt);
        mButton = findViewById(R.id.button__picture_txt);
        wancheng = findViewById(R.id.wancheng_picture_txt);
        back_picture_txt = findViewById(R.id.back_picture_txt);
        title_picture_txt = findViewById(R.id.title_picture_txt);
        imageviewkkk = inflate.findViewById(R.id.imageviewkkk);
    }

    private void Listener() {
        back_picture_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (images.size() > 0) {
                    images.clear();
                }
                TakePhotoUtils.selectImageFromXC(takePhoto);

            }
        });
        wancheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String titleStr = title_picture_txt.getText().toString().trim();
                StringBuffer stringBuffer = new StringBuffer();
                List<String> imageList = new ArrayList<>();
                List<String> strings = mEditText.getmContentList();
                Log.e("AAAA", "str是" + strings.size());
                // placeholders must line up with the image1..imageN keys of this request
                imageIndex = 1;
                // A non-blank title and at least one editor entry are both required; otherwise
                // only a toast is shown and nothing is sent.
                if (!TextUtils.isEmpty(titleStr) && strings.size() > 0) {
                    for (int i = 0; i < strings.size(); i++) {
                        // An entry whose last character is ☆ is treated as an image: it becomes a
                        // ☆imageN☆ placeholder, and its first and last characters are stripped to
                        // get the file path. Example: entries "Hi", "☆/a.jpg☆", "end" give the
                        // content "Hi☆image1☆end" and the imageList ["/a.jpg"].
                        if (!strings.get(i).substring(strings.get(i).length() - 1, strings.get(i).length()).equals("☆")) {
                            stringBuffer.append(strings.get(i));
                        } else {
                            stringBuffer.append("☆" + "image" + imageIndex + "☆");
                            String imageListstr = strings.get(i).substring(1, strings.get(i).length() - 1);
                            imageList.add(imageListstr);
                            imageIndex++;
                        }
                    }
                    Log.e("AAAA", "数据集合是：\n" + stringBuffer);
                    PostRelease(stringBuffer.toString(), imageList, titleStr);
                } else {
                    ToastUtil.showShort(PictureAndTextActivity.this, "输入内容不能为空");
                }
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
        images = result.getImages();
        // Only the first image of the result is inserted, using the path of its compressed copy.
        mEditText.insertBitmap(images.get(0).getCompressPath());

    }

    /**
     * Builds the publish form from a fixed type 1, the title, the placeholder content, the image
     * count and one Base64 field per image, keyed image1..imageN in imageList order. The sign is
     * the MD5 of the app key, the secret and the token, joined in that order. If any image file
     * can't be read, the post is dropped with a toast before the dialog opens, so no request is
     * sent.
     */
    private void PostRelease(String content, List<String> imageList, String titelStr) {

        Map<String, String> map = new HashMap<>();
        map.put("userId", id);
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token));
        map.put("type", "1");
        map.put("title", titelStr);
        map.put("content", content);
        map.put("contentImageNumber", "" + imageList.size());
        try {
            for (int i = 0; i < imageList.size(); i++) {
                map.put("image" + (i + 1), encodeBase64File(imageList.get(i)));
            }
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.showShort(PictureAndTextActivity.this, "图片读取失败");
            return;
        }
        dialog.show();

        Xutils.getInstance().mypost(LinkAppUrl.IssueUserNewsUrl, map, new Xutils.MXCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("发布内容", result);
                Gson gson = new Gson();
                defaultBean = gson.fromJson(result, DefaultBean.class);
                // Only the sign of the code matters. A positive code posts message 1 and any
                // other (negative or zero) posts message 2.
                if (defaultBean.getCode() > 0) {
                    // The UI work is left to the handler, which reads defaultBean back, so the
                    // field has to be set before the message is posted.
                    handler.sendEmptyMessageDelayed(1, 500);
                } else {
                    handler.sendEmptyMessageDelayed(2, 500);
                }
            }

            @Override
            public void onErrorponse(String result) {
                Log.e("", "失败的 链接 " + result);
                // A transport failure goes to message 5, which closes the dialog.
                handler.sendEmptyMessageDelayed(5, 5);
            }
        });
    }

    /**
     * Called only from handler case 1. A positive code posts message 3 and a negative one posts
     * message 4; a zero code posts nothing.
     */
    private void postGold() {
        Map<String, String> map = new HashMap<>();
        map.put("userId", id);
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token));
        Xutils.getInstance().post(LinkAppUrl.PostGoldUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("金币", result);
                Gson gson = new Gson();
                signInBean = gson.fromJson(result, SignInBean.class);
                if (signInBean.getCode() > 0) {
                    handler.sendEmptyMessageDelayed(3, 5);
                } else if (signInBean.getCode() < 0) {
                    handler.sendEmptyMessageDelayed(4, 5);
                }
            }
        });
    }

    //一个图片转64位编码的工具
    public static String encodeBase64File(String path) throws IOException {
        // Reads the file with one read call into a buffer sized to the file, then encodes it with
        // NO_WRAP so the value has no line breaks. A missing file raises FileNotFoundException, an
        // IOException that PostRelease catches.
        File file = new File(path);
        FileInputStream inputFile = new FileInputStream(file);
        // 一定要设置byte的大小 否则数据不正确
        byte[] buffer = new byte[(int) file.length()];
        inputFile.read(buffer);
        inputFile.close();
        return Base64.encodeToString(buffer, Base64.NO_WRAP); // 返回Base64-encoded字符串
    }

    /**
     * Created during field initialisation with the no-argument Handler constructor, so it binds to
     * the looper of the thread that builds the activity, and every case runs there.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

                case 1:
                    dialog.cancel();
                    ToastUtil.showShort(PictureAndTextActivity.this, defaultBean.getResult());
                    // The reward request is sent before finish, so its reply and the message 3
                    // toast can arrive after this screen has closed.
                    postGold();
                    finish();
                    break;
                case 2:
                    dialog.cancel();
                    ToastUtil.showShort(PictureAndTextActivity.this, defaultBean.getResult());
                    break;
                case 3:
                    ToastUtil.showShort(PictureAndTextActivity.this, "恭喜你获得" + signInBean.getGold() + "金币");
                    break;
                case 4:
                    // A negative gold reply produces no message for the user.
                    break;
                case 5:
                    dialog.cancel();
                    ToastUtil.showShort(PictureAndTextActivity.this, "无法链接服务器");
                    break;
            }
            return false;
        }
    });


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change, each time resetting and restarting the dialog's animation.
        // The cast needs flower_rotation to be an AnimationDrawable.
        imageviewkkk.setImageResource(R.drawable.flower_rotation);
        AnimationDrawable animationDrawable = (AnimationDrawable) imageviewkkk.getDrawable();
        animationDrawable.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the waiting dialog so it is not left showing over the destroyed activity.
        dialog.cancel();
    }
}
