/*
 * Downloads an APK from the URL in the starting intent into an app-specific directory on the
 * service's worker thread, and reports progress to the screen that started it. onHandleIntent
 * stores the URL, expected size and type in fields, then downloadFile streams the response into
 * mFile and calls inProgress after every chunk. inProgress turns the running byte count into a
 * percent and passes it, with mFile, to the static instance of the screen picked by type. A failed
 * download deletes the partial file and reports -100.
 */
package com.jalmevio.tt.link.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.jalmevio.tt.link.Activity.LoginSelectActivity;
import com.jalmevio.tt.link.Activity.MineAboutUsActivity;
import com.jalmevio.tt.link.LoginActivity;
import com.jalmevio.tt.link.fragment.ShareMemberFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 服务
 */
public class MyIntentDialogService extends IntentService {

    /**
     * 下载地址
     */
    private String mDownloadUrl;
    /**
     * 下载file
     */
    private File mFile;
    /**
     * 下载app总大小
     */
    private int mApp_size;
    /**
     * 判断是关于我们、共享会员还是登录
     */
    private String type;

    public MyIntentDialogService() {
        super("MyIntentDialogService");
    }

    /**
     * type picks the receiver in inProgress ("1", "0", "2" or "3"), so any other value means no
     * progress is delivered; mApp_size is 0 when the extra is absent.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        //传进来的地址
        mDownloadUrl = intent.getStringExtra("apkUrl");
        //app大小
        mApp_size = intent.getIntExtra("app_size", 0);
        //type 1===关于我们的  0===共享会员的  2===登录的  3===登录选择的
        type=intent.getStringExtra("type");

        Log.e("text", "下载" + mDownloadUrl);

        downloadFile();
    }

    /**
     * 根据url下载apk文件并写入本应用的目录
     */
    private void downloadFile() {
        InputStream is = null;
        FileOutputStream fos = null;

        try {
            URL url = new URL(mDownloadUrl);
            Log.e("text", "下载111111111111111");
            HttpURLConnection con = null;
            con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(8000);
            con.setReadTimeout(8000);
            con.connect();

            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // 取得inputstrean，写入本应用自己的目录（6.0以下安装器读不到私有目录，用应用专属的外部目录）

                mFile = new File(Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? getExternalFilesDir(null) : getCacheDir(), "new.apk");
                // The name is always new.apk, so each download overwrites the last one; below API
                // 23 it goes to the external files dir, otherwise to the cache dir.
                fos = new FileOutputStream(mFile);
                is = con.getInputStream();

                // Reads up to 10240 bytes per pass, and sum keeps the running total, so progress
                // is reported once per chunk rather than once per percent.
                byte[] buf = new byte[10240];
                int len = 0;
                int sum = 0;
                while ((len = is.read(buf)) > 0) {
                    fos.write(buf, 0, len);
                    sum += len;
                    Log.e("text", sum + "下载  " + mApp_size);
                    // notification显示下载进度
                    inProgress(sum, mApp_size);
                }
            } else {
                // A non-200 status is turned into an exception so the catch block handles it the
                // same way as a network error.
                throw new IOException("HTTP " + con.getResponseCode());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 下载失败：删掉不完整的apk，并以 -100% 告诉界面
            if (mFile != null) {
                mFile.delete();
            }
            // -1 of 1 gives i = -100, and -100 % 5 is 0, so the failure passes the 5% filter in
            // inProgress and reaches the screen as -100.
            inProgress(-1, 1);
        } finally {

            // 关闭资源
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }


    /**
     * 根据 currentSize和totalSize，每到5%更新下载进度条；负的进度表示下载失败
     */
    public void inProgress(int currentSize, int totalSize) {
        Log.e("text", "下载444444444444");

        // 用来计算下载进度
        int i = (int) (((double) currentSize / totalSize) * 100);

        if (i % 5 == 0 && type.equals("1") && MineAboutUsActivity.instance != null) {
            MineAboutUsActivity.instance.notifyDownloadProgress(i, mFile);
        }else   if (i % 5 == 0 &&type.equals("0")) {
            ShareMemberFragment.instance.notifyDownloadProgress(i, mFile);
        }else   if (i % 5 == 0 &&type.equals("2")) {
            LoginActivity.instance.notifyDownloadProgress(i,mFile);
        }else   if (i % 5 == 0 &&type.equals("3")) {
            LoginSelectActivity.instance.notifyDownloadProgress(i,mFile);
        }

    }
}
