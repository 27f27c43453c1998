/*
 * Lets the user compose a community post that mixes text and gallery images, pick a label, and
 * send it all to the server as one form request. onCreate reads the user id, token, location and
 * parent node id, then wires the clicks. mButton picks an image whose compressed path takeSuccess
 * inserts into the editor, and select_label_relase opens a label screen whose reply arrives in
 * onActivityResult. wancheng turns the editor content into text with numbered image markers plus a
 * list of paths, shows the waiting dialog and calls PostRelease, which Base64-encodes each file
 * and posts the form. The network callback passes a message code to handler, which closes the
 * dialog, shows a toast and may finish the screen.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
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

/**
 * 发布社区
 */
public class HumanReleaseActivity extends TakePhotoActivity {

    private RelativeLayout back_picture_txt;//返回
    private TextView wancheng, slelabel_label_relase;//完成   //选择标签
    private PictureAndTextEditorView mEditText;  //图文混排
    private TakePhoto takePhoto;
    private TextView mButton;
    /**
     * Holds only the result of the latest pick: takeSuccess replaces it, and the pick button
     * clears it before each new pick.
     */
    private ArrayList<TImage> images = new ArrayList<>();
    private LinearLayout select_label_relase;//选择按钮  选择标签
    private String id, token, rootNodeId, nickname,latitude,longitude,street;
    private SignInBean signInBean;
    private EditText title_picture_txt;
    private int j = 1;
    private LinearLayout activity_human_release;
    private DefaultBean defaultBean;
    private Dialog dialog;
    private View inflate;
    private ImageView imageviewkkk;
    /**
     * Counts successful picks and only grows; the pick button refuses new picks once it reaches 3.
     */
    private int count=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_human_release);
        // Built before initView because initView sets its content view. It is not cancelable, so
        // the back key cannot close the waiting dialog while a post is running.
        dialog = new Dialog(this, R.style.MyDialog);
        dialog.setCancelable(false);

        id = SharedUtil.getString("id");
        nickname = SharedUtil.getString("nickname");
        token = SharedUtil.getString("myToken");
        // Parent node id from the launching screen, passed on to the label screen and sent with
        // the post as rootNodeId.
        rootNodeId = getIntent().getStringExtra("id");//二级部分id
        //传递经纬度和地址
        latitude=SharedUtil.getString("latitude");
        longitude=SharedUtil.getString("longitude");
        street=SharedUtil.getString("address");
        takePhoto = getTakePhoto();
        initView();
        Listener();
    }

    private void initView() {
        mEditText = findViewById(R.id.edittext_human_release);
        mButton = findViewById(R.id.button_human_release);
        wancheng = findViewById(R.id.wancheng_human_release);//完成
        back_picture_txt = findViewById(R.id.back_human_release);//返回
        title_picture_txt = findViewById(R.id.title_human_release);
        select_label_relase = findViewById(R.id.select_label_relase);//选择标签布局
        slelabel_label_relase = findViewById(R.id.slelabel_label_relase);//选择标签文字
        // The waiting layout is inflated without a parent and given to the dialog; imageviewkkk
        // inside it is animated in onWindowFocusChanged.
        inflate = LayoutInflater.from(this).inflate(R.layout.dialog_login_waiting, null);
        dialog.setContentView(inflate);
        imageviewkkk= inflate.findViewById(R.id.imageviewkkk);
    }

    private void Listener() {
        back_picture_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        select_label_relase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HumanReleaseActivity.this, RealseSleLabelActivity.class);
                intent.putExtra("rootNodeId", rootNodeId);
                // Request code 200 is not checked when the label screen returns; onActivityResult
                // reacts to result code 30 instead.
                startActivityForResult(intent, 200);
            }
        });
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("AAA","图片的数量"+count);
                // count is 0, 1 or 2 for the first three picks, so at most three images go in; a
                // fourth press shows the limit toast.
                if (count<=2){
                    if (images.size() > 0) {
                        images.clear();
                    }
                    TakePhotoUtils.selectImageFromXC(takePhoto);
                }else {
                    ToastUtil.showShort(HumanReleaseActivity.this, "目前只能传递三张图片");
                }
            }
        });
        wancheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String titleStr = title_picture_txt.getText().toString().trim();
                String labelStr = slelabel_label_relase.getText().toString().trim();//标签
                StringBuffer stringBuffer = new StringBuffer();
                List<String> imageList = new ArrayList<>();
                // Each element is either plain text or an image entry whose path is wrapped in ☆
                // at both ends, which is the shape the loop below expects.
                List<String> strings = mEditText.getmContentList();//所有集合图片
                Log.e("AAAA", "str是" + strings.size());
                Log.e("AAAA", "labelStr" + labelStr);
                //拿出图片并且替换
                if (!TextUtils.isEmpty(labelStr)) {
                    // Reached only when a label is set; a title and at least one editor element
                    // are then required, otherwise the empty-content toast is shown.
                    if (!TextUtils.isEmpty(titleStr) && strings.size() > 0) {
                        // 图片编号每次提交都从1开始，与上传的 image1、image2… 对应
                        j = 1;
                        for (int i = 0; i < strings.size(); i++) {
                            // An element ending in ☆ is treated as an image. For "☆/a.jpg☆" the
                            // marker "☆image1☆" goes into the text and "/a.jpg" (first and last
                            // character cut off) goes into imageList, so markers and paths stay in
                            // the same order.
                            if (strings.get(i).substring(strings.get(i).length() - 1, strings.get(i).length()).equals("☆")) {
                                stringBuffer.append("☆image" + j + "☆");
                                imageList.add(strings.get(i).substring(1, strings.get(i).length() - 1));
                                j++;
                            } else {
                                stringBuffer.append(strings.get(i));
                            }
                        }
                        Log.e("AAAA", "数据集合是：\n" + stringBuffer);
                        // Shown before PostRelease because every exit from PostRelease and from
                        // its callbacks closes it again.
                        dialog.show();
                        PostRelease(stringBuffer.toString(), imageList, titleStr, labelStr);
                    } else {
                        ToastUtil.showShort(HumanReleaseActivity.this, "输入内容不能为空");
                    }
                } else {
                    ToastUtil.showShort(HumanReleaseActivity.this, "请选择您的标签");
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
        // Replaces the list with this pick's images, but only the first one is placed in the
        // editor, by its compressed path.
        images = result.getImages();
        count++;
        mEditText.insertBitmap(images.get(0).getCompressPath());
    }

    //设置发布帖子
    private void PostRelease(String content, List<String> imageList, String titleStr, String labelStr) {
        // Raw map of form fields for Xutils.mypost. sign is the MD5 of Appkey, Secret and the
        // saved token joined together, the same scheme the article screen uses in its URL.
        Map map = new HashMap();
        map.put("userId",id);
        map.put("sign",PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token));
        map.put("type","1");
        map.put("title",titleStr);
        map.put("content",content);
        map.put("rootNodeId",rootNodeId);
        map.put("labelName",labelStr);//标签
        //传递经纬度和地址
        map.put("longitude",longitude);
        map.put("latitude",latitude);
        map.put("address",street);
        Log.e("longitude","longitude"+longitude);
        Log.e("longitude","latitude"+latitude);
        Log.e("longitude","street"+street);
        // Tells the server how many imageN fields follow. For two images it is "2", with image1
        // and image2 matching the ☆image1☆ and ☆image2☆ markers in content.
        map.put("contentImageNumber", imageList.size() + "");
        // If reading a file throws, nothing is posted: the waiting dialog closes and a toast says so.
        try {
            for (int i=0;i<imageList.size();i++){
                map.put("image"+(i+1),encodeBase64File(imageList.get(i)));
            }
        } catch (IOException e) {
            e.printStackTrace();
            dialog.dismiss();
            ToastUtil.showShort(HumanReleaseActivity.this, "图片读取失败");
            return;
        }
        // The callbacks do no UI work themselves; they only post message code 1, 2 or 5 to
        // handler.
        Xutils.getInstance().mypost(LinkAppUrl.AddCommunityAndroidUrl, map, new Xutils.MXCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("发布内容", result);
                Gson gson = new Gson();
                try {
                    defaultBean = gson.fromJson(result, DefaultBean.class);
                } catch (JsonSyntaxException e) {
                    defaultBean = null;
                }
                // A positive code shows the server text and closes the screen after 500 ms. Any
                // other code shows the text but keeps the screen. An empty or non-JSON answer is
                // reported like a failed connection.
                if (defaultBean == null) {
                    handler.sendEmptyMessageDelayed(5, 5);
                } else if (defaultBean.getCode() > 0) {
                    handler.sendEmptyMessageDelayed(1, 500);
                } else {
                    handler.sendEmptyMessageDelayed(2, 500);
                }
            }

            @Override
            public void onErrorponse(String result) {
                Log.e("", "失败的 链接 " + result);
                handler.sendEmptyMessageDelayed(5, 5);
            }
        });

    }

    /**
     * Created on the main thread during field setup, so its messages run there. Code 1 closes the
     * dialog, shows the server text and finishes. Code 2 shows the text and keeps the screen open.
     * Code 5 reports that the server could not be reached. Returning false lets Handler's own
     * handleMessage run as well.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    dialog.cancel();
                    // Reads the defaultBean that was set just before the message was sent; codes 1
                    // and 2 are only sent when parsing produced a non-null bean.
                    ToastUtil.showShort(HumanReleaseActivity.this, defaultBean.getResult());
                    finish();
                    break;
                case 2:
                    dialog.dismiss();
                    ToastUtil.showShort(HumanReleaseActivity.this, defaultBean.getResult());
                    break;
                case 5:
                    dialog.cancel();
                    ToastUtil.showShort(HumanReleaseActivity.this, "无法链接服务器");
                    break;
            }
            return false;
        }
    });

    /**
     * Reads the whole file into a buffer sized by file.length() and returns it as Base64 with
     * NO_WRAP, so the form value contains no line breaks. A missing file makes FileInputStream
     * throw an IOException, which PostRelease catches.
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 30 means the label screen returned a label under the extra "str". It is
        // shown in slelabel_label_relase, which wancheng later reads as the label. super still
        // runs for every result, so other results reach the base activity.
        if (resultCode == 30) {
            String labelName = data.getStringExtra("str");//接收标签名称
            slelabel_label_relase.setVisibility(View.VISIBLE);
            slelabel_label_relase.setText(labelName);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
  //加载进度条
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus gain and loss, resetting the drawable and restarting it. The cast
        // requires flower_rotation to be an animation list.
        imageviewkkk.setImageResource(R.drawable.flower_rotation);
        AnimationDrawable animationDrawable = (AnimationDrawable) imageviewkkk.getDrawable();
        animationDrawable.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
      // Dismisses the waiting dialog so it is not left attached to the window of a finished
      // activity.
      dialog.dismiss();
    }
}
