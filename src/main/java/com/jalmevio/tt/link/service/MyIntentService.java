/*
 * Downloads an APK in the background and shows its progress as a system notification, ending with
 * a notification that opens the package installer. onHandleIntent reads the URL and expected size,
 * gets the notification manager and, on API 26+, registers a low-importance channel. downloadFile
 * then streams the response into mFile and calls inProgress after each chunk. inProgress converts
 * bytes to a percent and, at multiples of 5, calls notifyDownloadProgress, which builds a new
 * notification each time and posts it under id 0 so it replaces the previous one. A failure
 * deletes the partial file and posts a failure message.
 */
package com.jalmevio.tt.link.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.jalmevio.tt.link.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 服务
 */
public class MyIntentService extends IntentService {

    /**
     * 下载地址
     */
    private String mDownloadUrl;
    /**
     * 下载app总大小
     */
    private int mApp_size;
    /**
     * 下载file
     */
    private File mFile;

    public MyIntentService() {
        super("MyIntentService");
    }

    /**
     * Both NotificationManager fields are set here before downloadFile runs, because
     * notifyDownloadProgress uses notificationManager on API 26+ and mNotificationManager below
     * it.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    protected void onHandleIntent(Intent intent) {
        //传进来的地址
        mDownloadUrl = intent.getStringExtra("apkUrl");
        //app大小
        mApp_size = intent.getIntExtra("app_size", 0);
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Log.e("text", "下载" + mDownloadUrl);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // channelId is also given to every builder through setChannelId in
            // notifyDownloadProgress, which ties each notification to this channel on API 26+.
            mChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            //注册通道，注册后除非卸载再安装否则不改变
            notificationManager.createNotificationChannel(mChannel);
        }


        //下载
        downloadFile();
    }

    /**
     * 根据url下载apk文件并写入本应用的目录
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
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
            Log.e("text", "下载222222222");

            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // 取得inputstrean，写入本应用自己的目录（6.0以下安装器读不到私有目录，用应用专属的外部目录）
                Log.e("text", "下载33333fff");
                mFile = new File(Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? getExternalFilesDir(null) : getCacheDir(), "new.apk");
                fos = new FileOutputStream(mFile);
                Log.e("text", "下载ldgexgsdgc");
                is = con.getInputStream();
                Log.e("text", "下载3333333333");
                // Reads up to 10240 bytes per pass; sum is the running total passed to inProgress
                // after every chunk.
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
                // Non-200 responses are raised as an exception so the catch block deletes the file
                // and shows the failure notification.
                throw new IOException("HTTP " + con.getResponseCode());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 下载失败：删掉不完整的apk，通知栏显示失败
            if (mFile != null) {
                mFile.delete();
            }
            // A percent of 0 takes the branches that clear the progress bar and use content as the
            // text, so the failure message appears with no bar.
            notifyDownloadProgress("", "共享会员app下载失败", 0);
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
     * 根据 currentSize和totalSize，每到5%更新下载进度条
     */
    public void inProgress(int currentSize, int totalSize) {
        Log.e("text", "下载444444444444");

        // 用来计算下载进度
        int i = (int) (((double) currentSize / totalSize) * 100);

        // Because of truncation, several chunks can map to the same multiple of 5, so the
        // notification can be rebuilt more than once per step.
        if (i % 5 == 0) {
            notifyDownloadProgress("", "正在下载共享会员..", i);
        }

    }

    /**
     * service
     */
    private Notification mNotification;
    /**
     * mNotificationManager and mBuilder serve the pre-API-26 branch, while notificationManager,
     * mChannel and builder serve the API 26+ branch. Both builders are replaced on every update
     * rather than reused.
     */
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;
    private NotificationManager notificationManager;
    private NotificationChannel mChannel;
    private Notification.Builder builder;

    /**
     * service
     */
    String channelId = "my_channel_01";
    /**
     * channelName is the label the system shows for the channel registered in onHandleIntent.
     */
    String channelName = "我是渠道名字";

    /**
     * @param title           title
     * @param content         显示文字
     * @param numberOfPercent 进度
     */
    private void notifyDownloadProgress(String title, String content, int numberOfPercent) {
        // title is applied only in the pre-26 branch; on API 26+ the title is the percent while
        // the download is in progress.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        //设置channel id

            builder = new Notification.Builder(this);
            builder.setSmallIcon(R.mipmap.icon)
                    .setLargeIcon(BitmapFactory.decodeResource(
                            this.getResources(), R.mipmap.icon));//设置应用icon

            builder.setChannelId(channelId);

            // Only 1 to 99 gets a determinate bar, for example 45 gives the title "45%" and a bar
            // at 45 of 100. Both 0 and 100 clear the bar with setProgress(0, 0, false).
            if (numberOfPercent > 0 && numberOfPercent < 100) {
                builder.setContentTitle(numberOfPercent + "%");
                // 显示在notification上的进度条
                // max=100 当前进度 false （ 是否ture use an indeterminate progress bar.不确定的进度条）
                builder.setProgress(100, numberOfPercent, false);
            } else {
                builder.setProgress(0, 0, false);
            }
            builder.setAutoCancel(true);//点击后自动取消
            builder.setWhen(System.currentTimeMillis());

            //跳转

            if (numberOfPercent == 100) {

                //FileProvider 在 AndroidManifest 中配置
                Uri uri = FileProvider.getUriForFile(this, "com.jalmevio.tt.link.fileprovider", mFile);
                // The FileProvider content URI plus FLAG_GRANT_READ_URI_PERMISSION lets the
                // installer read a file kept in the app's cache dir; the authority string must
                // match the provider's declared authority.
                Intent intentInstall = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive");
                intentInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // Request code 0 with FLAG_UPDATE_CURRENT means a repeated completion notification
                // reuses one PendingIntent, updated to the newest intent.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intentInstall, PendingIntent.FLAG_UPDATE_CURRENT);

                builder.setContentIntent(pendingIntent);//跳转pendingIntent

                builder.setContentText("共享会员app下载完成点击安装");
            } else {
                builder.setContentText(content);
            }

            // The same id 0 is used for every call, so the single download notification is
            // replaced instead of new ones stacking up.
            notificationManager.notify(0, builder.build());


        } else {
            mBuilder = new NotificationCompat.Builder(this);
            mBuilder.setSmallIcon(R.mipmap.icon)//参数：图标
                    //参数：largeIcon图标 setLargeIcon控制显示在右边的图标，setSmallIcon 控制显示在左边的图标
                    .setLargeIcon(BitmapFactory.decodeResource(
                            this.getResources(), R.mipmap.icon))
                    .setContentTitle(title);//参数：标题

            //如果进度在0~100之间
            if (numberOfPercent > 0 && numberOfPercent < 100) {
                // 显示在notification上的进度条
                // max=100 当前进度 false （ 是否ture use an indeterminate progress bar.不确定的进度条）
                mBuilder.setProgress(100, numberOfPercent, false);
            } else {
                // 直接展示
                mBuilder.setProgress(0, 0, false);

            }
            //点击之后notification自动清除
            mBuilder.setAutoCancel(true);

            //设置下拉列表里的时间，一般为系统获取到的时间
            mBuilder.setWhen(System.currentTimeMillis());

            // In this branch any value of 100 or more counts as finished.
            if (numberOfPercent >= 100) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//6.0以下安装
                    mBuilder.setContentIntent(getInstallIntent());
                    mBuilder.setContentText("共享会员app下载完成点击安装");
                } else {//6.0及以上通过FileProvider安装
                    Uri uri = FileProvider.getUriForFile(this, "com.jalmevio.tt.link.fileprovider", mFile);
                    Intent intentInstall = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive");
                    intentInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intentInstall, PendingIntent.FLAG_UPDATE_CURRENT);

                    mBuilder.setContentIntent(pendingIntent);//跳转pendingIntent
                    mBuilder.setContentText("共享会员app下载完成点击安装");
                }
            } else {
                mBuilder.setContentText(content);
            }
            //创建通知
            mNotification = mBuilder.build();
            // Posted under id 0, like the API 26+ branch, so each update replaces the previous
            // notification.
            mNotificationManager.notify(0, mNotification);
        }
    }

    /**
     * 安卓系统安装文件
     */
    private PendingIntent getInstallIntent() {
        // Used only on the pre-API-23 path after the download reaches 100%, when mFile already
        // points at the finished file.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse("file://" + mFile.getAbsolutePath()), "application/vnd.android.package-archive");
        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
