/*
 * Hosts the app's four tab pages in a ViewPager and, at start-up, asks the user about
 * notifications, location services and the fine-location permission through three non-cancelable
 * dialogs. onCreate reads the stored user id and tokens and connects the chat service when a chat
 * token is stored. It then builds the pages, and it builds the dialogs before initListener,
 * because initListener attaches handlers to the dialogs' buttons. Tab clicks and swipes both move
 * the pager and keep the tab icons' selected states in step. Scan results starting with SURDOT
 * open PayActivity, and onDestroy posts the session's start and end times to a logging endpoint.
 */
package com.jalmevio.tt.link;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.jalmevio.tt.link.Activity.BaseActivity;
import com.jalmevio.tt.link.Activity.PayActivity;
import com.jalmevio.tt.link.RongHelper.RongCloudUtils;
import com.jalmevio.tt.link.Utils.HelperUtils;
import com.jalmevio.tt.link.Utils.PhoneFormatCheckUtils;
import com.jalmevio.tt.link.Utils.SharedUtil;
import com.jalmevio.tt.link.Utils.ToastUtil;
import com.jalmevio.tt.link.Utils.Xutils;
import com.jalmevio.tt.link.custem.ControlScrollViewPager;
import com.jalmevio.tt.link.fragment.KnowFragment;
import com.jalmevio.tt.link.fragment.MineFragment;
import com.jalmevio.tt.link.fragment.MyConversationListFragment;
import com.jalmevio.tt.link.fragment.ShareMemberFragment;

import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity implements View.OnClickListener, IUnReadMessageObserver {
    private LinearLayout activity_main;
    /**
     * Public static handle, assigned to the most recently created instance in onCreate; nothing in
     * this class resets it.
     */
    public static MainActivity instance = null;

    private ControlScrollViewPager viewPager;
    private LinearLayout weixin, contact, self, human;
    private RelativeLayout find;
    private ImageView weixin_img, contact_img, find_img, self_img, human_img;
    private TextView weixin_txt, contact_txt, find_txt, self_txt, human_txt;
    private TextView number_main;
    private ArrayList<Fragment> fragments;
    /**
     * id and token feed the log request in getData. token holds the stored myToken value, which is
     * separate from the chat token kept under the key token.
     */
    private String nickname, token, id;
    /**
     * dialog covers notifications, dialog2 covers turning on location services, and dialog3 covers
     * the fine-location permission. All three are cancelled in onDestroy.
     */
    private Dialog dialog, dialog2, dialog3;
    private View inflate, inflate2, inflate3;
    private TextView miss_dialog, sure_dialog, miss_dialog2, sure_dialog2, miss_dialog3, sure_dialog3;
    final Conversation.ConversationType[] conversationTypes = {Conversation.ConversationType.PRIVATE,
            Conversation.ConversationType.GROUP, Conversation.ConversationType.SYSTEM};

    /**
     * Order matters here: initView must run before addFragment and the selected-state calls, and
     * all three dialogs must exist before initListener. Otherwise those calls reach null fields.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        activity_main = findViewById(R.id.activity_main);
        HelperUtils.getStatusHeight(this, activity_main);
        instance = this;
        initView();
        id = SharedUtil.getString("id");
        nickname = SharedUtil.getString("nickname");
        token = SharedUtil.getString("myToken");
        // Every sign-in and a start with a stored session land here: connect the chat service as this user.
        String chatToken = SharedUtil.getString("token");
        if (!chatToken.isEmpty()) {
            RongCloudUtils.getInstance().ConnectRongCloud(this, chatToken, null);
        }
        SharedUtil.putString("exist", "fff");
        addFragment();
        // With four pages, a limit of 3 keeps every page alive from any position.
        viewPager.setOffscreenPageLimit(3);
        // The page-change listener is only added later in initListener, so the starting tab state
        // for page 0 is set by hand.
        weixin_img.setSelected(true);
        weixin_txt.setSelected(true);
        //开启通知权限
        dialog = new Dialog(this, R.style.MyDialog);
        inflate = LayoutInflater.from(this).inflate(R.layout.dialog_open_notification, null);
        dialog.setContentView(inflate);
        dialog.setCancelable(false);
        miss_dialog = inflate.findViewById(R.id.cnacel_dialog_open);
        sure_dialog = inflate.findViewById(R.id.sure_dialog_open);
        //开启GPS
        dialog2 = new Dialog(this, R.style.MyDialog);
        inflate2 = LayoutInflater.from(this).inflate(R.layout.dialog_open_gps, null);
        dialog2.setContentView(inflate2);
        dialog2.setCancelable(false);
        miss_dialog2 = inflate2.findViewById(R.id.cnacel_dialog_open2);
        sure_dialog2 = inflate2.findViewById(R.id.sure_dialog_open2);
        //GPS权限
        dialog3 = new Dialog(this, R.style.MyDialog);
        inflate3 = LayoutInflater.from(this).inflate(R.layout.dialog_open_gps_quan, null);
        dialog3.setContentView(inflate3);
        dialog3.setCancelable(false);
        miss_dialog3 = inflate3.findViewById(R.id.cnacel_dialog_open3);
        sure_dialog3 = inflate3.findViewById(R.id.sure_dialog_open3);


        // Each check below is independent, so up to three dialogs can be shown in the same
        // onCreate.
        boolean notificationEnabled = HelperUtils.isNotificationEnabled(this);
        if (!notificationEnabled) {
            dialog.show();
        }
        // If HelperUtils.isOPen reports false, dialog2 shows. Its cancel button finishes the
        // activity, so declining location services closes this screen.
        if (!HelperUtils.isOPen(this)) {
            dialog2.show();
        }
        int location_flag = 0;
        // checkPermission returns PERMISSION_GRANTED or PERMISSION_DENIED for the named package,
        // and anything but GRANTED shows dialog3.
        location_flag = getPackageManager().checkPermission("android.permission.ACCESS_FINE_LOCATION", "com.jalmevio.tt.link");
        boolean permission = location_flag == PackageManager.PERMISSION_GRANTED;
        if (!permission) {
            dialog3.show();
        }

        initListener();
    }

    /**
     * Looks up the pager and the tab views. It must run before addFragment and initListener, which
     * dereference them.
     */
    private void initView() {
        viewPager = findViewById(R.id.viewPager);
        weixin = findViewById(R.id.weixin);
        find = findViewById(R.id.find);
        self = findViewById(R.id.self);
        human = findViewById(R.id.human);
        weixin_img = findViewById(R.id.weixin_img);
        find_img = findViewById(R.id.find_img);
        self_img = findViewById(R.id.self_img);
        human_img = findViewById(R.id.human_img);
        weixin_txt = findViewById(R.id.weixin_txt);
        find_txt = findViewById(R.id.find_txt);
        self_txt = findViewById(R.id.self_txt);
        human_txt = findViewById(R.id.human_txt);
        number_main = findViewById(R.id.number_main);
    }

    /**
     * Each call creates fresh fragment instances and a new adapter, then opens page 0.
     */
    public void addFragment() {
        fragments = new ArrayList<Fragment>();
        fragments.add(new ShareMemberFragment());
        fragments.add(new KnowFragment());
        fragments.add(new MyConversationListFragment());
        fragments.add(new MineFragment());
        // List index equals page position: 0 ShareMember, 1 Know, 2 MyConversationList, 3 Mine. FragmentPagerAdapter
        // calls getItem only when the FragmentManager has no fragment for that position.
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.setCurrentItem(0);
    }
    /**
     * Same fresh four-page setup as addFragment, but it lands on position 3, the MineFragment
     * page.
     */
    public void addFragmentOnMine() {
        fragments = new ArrayList<Fragment>();
        fragments.add(new ShareMemberFragment());
        fragments.add(new KnowFragment());
        fragments.add(new MyConversationListFragment());
        fragments.add(new MineFragment());
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.setCurrentItem(3);
    }

    /**
     * Asks for REQUEST_INSTALL_PACKAGES with request code 0. If that is denied,
     * onRequestPermissionsResult opens the unknown-sources settings screen.
     */
    public void IntentToApk() {
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.REQUEST_INSTALL_PACKAGES"}, 0);

    }


    /**
     * Must run after onCreate has inflated all three dialogs, since it reads their button views.
     */
    private void initListener() {
        weixin.setOnClickListener(this);
        human.setOnClickListener(this);
        find.setOnClickListener(this);
        self.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                viewPager.setCurrentItem(i);
                // The weixin (0), human (1) and self (3) icons track swipes; position 2 (find)
                // clears all three icons.
                switch (i) {
                    case 0:
                        weixin_img.setSelected(true);
                        self_img.setSelected(false);
                        human_img.setSelected(false);
                        break;
                    case 1:
                        weixin_img.setSelected(false);
                        human_img.setSelected(true);
                        self_img.setSelected(false);
                        break;
                    case 2:
                        weixin_img.setSelected(false);
                        human_img.setSelected(false);
                        self_img.setSelected(false);
                        break;
                    case 3:
                        weixin_img.setSelected(false);
                        human_img.setSelected(false);
                        self_img.setSelected(true);
                        // Relies on the static MineFragment.instance being set by the time page 3
                        // is selected.
                        MineFragment.instance.reloadMyInfo();
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        miss_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining notifications only closes this dialog, whereas the cancel buttons of
                // the two location dialogs finish the activity.
                dialog.dismiss();
            }
        });
        sure_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Opens this app's system details page so notifications can be changed there. The
                // dialog is cancelled at once, and notification state is not checked again on
                // return.
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                dialog.cancel();
            }
        });
        miss_dialog2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining to turn on location services ends the activity.
                finish();
            }
        });
        sure_dialog2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Request code 0 returns through onActivityResult, which closes dialog2 once a
                // location provider is on.
                startActivityForResult(mIntent, 0);
            }
        });

        miss_dialog3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Like the notification dialog, this opens the app details page and cancels the dialog at
        // once. Because startActivity is used, the permission is not re-checked when the user
        // comes back.
        sure_dialog3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                dialog3.cancel();
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Tab clicks switch pages without animation. When the page actually changes, ViewPager
        // also calls onPageSelected, which sets the same icon states again.
        switch (v.getId()) {
            case R.id.weixin:
                viewPager.setCurrentItem(0, false);
                weixin_img.setSelected(true);
                self_img.setSelected(false);
                human_img.setSelected(false);
                break;
            case R.id.human:
                viewPager.setCurrentItem(1, false);
                weixin_img.setSelected(false);
                human_img.setSelected(true);
                self_img.setSelected(false);

                break;


            // find_img is never marked selected, here or in onPageSelected, so on page 2 all tab
            // icons appear unselected.
            case R.id.find:
                viewPager.setCurrentItem(2, false);
                weixin_img.setSelected(false);
                human_img.setSelected(false);

                self_img.setSelected(false);
                break;
            case R.id.self:
                viewPager.setCurrentItem(3, false);
                weixin_img.setSelected(false);
                human_img.setSelected(false);

                self_img.setSelected(true);
                // A click on this tab from another page reloads twice: once here, and once through
                // onPageSelected for position 3.
                MineFragment.instance.reloadMyInfo();

                break;

            default:
                break;
        }
    }

    /**
     * Serves fragments straight from the list it was given. getCount is the list size, so with
     * four entries positions 0 to 3 are valid.
     */
    class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> views;

        public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> views) {
            super(fm);
            this.views = views;
        }


        @Override
        public Fragment getItem(int position) {
            return views.get(position);
        }

        @Override
        public int getCount() {
            return views.size();
        }
    }

    /**
     * Required by IUnReadMessageObserver. The body is empty, so unread-count changes have no
     * effect in this class.
     */
    @Override
    public void onCountChanged(int i) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ZXing returns null when requestCode is not its scanner request code. Results for the
        // location settings (0) and unknown-sources (2) requests therefore fall through to super;
        // back from the location settings with a provider on, the GPS dialog closes.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanResult != null) {
            String str = scanResult.getContents();
            // A scan with no contents, such as a cancelled scan, gets the unrecognized-result
            // toast.
            if (scanResult.getContents() == null) {
                ToastUtil.showShort(MainActivity.this, "无法识别的结果");
            } else {
                Log.e("AAA", "字母是" + str);
                // Only contents with this prefix reach PayActivity, and the whole string is passed
                // under the extra key str. For example, SURDOT123 opens PayActivity, while
                // 123SURDOT shows the toast.
                if (str.startsWith("SURDOT")) {
                    Intent intent = new Intent(MainActivity.this, PayActivity.class);
                    intent.putExtra("str", str);
                    startActivity(intent);
                } else {
                    ToastUtil.showShort(MainActivity.this, "无法识别的结果");
                    super.onActivityResult(requestCode, resultCode, data);
                }

            }
        } else {
            if (requestCode == 0 && HelperUtils.isOPen(this)) {
                dialog2.dismiss();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly and returns false, so super's default back handling
        // is never reached.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 0, which comes from IntentToApk, is handled. Any other code falls to
        // the empty default.
        switch (requestCode) {
            case 0:
                // An empty grantResults array counts as a denial. A denial opens the
                // unknown-sources settings page with request code 2, and that result returns to
                // onActivityResult, which has no branch of its own for code 2.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                } else {
                    Uri packageURI = Uri.parse("package:" + getPackageName());
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                    startActivityForResult(intent, 2);

                }
                break;
            default:
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps the dialogs from outliving the activity window.
        dialog.cancel();
        dialog2.cancel();
        dialog3.cancel();
        Log.e("CCCCC", " onDestroy   我被退出了");
        // The span sent runs from Myapp.instance.startTime to System.currentTimeMillis() at
        // destruction.
        getData(Myapp.instance.startTime, System.currentTimeMillis());
    }

    /**
     * Posts the span with the user id and a sign value. The sign is the MD5 of Appkey, Secret and
     * token joined in that order. Each long is turned into a decimal string, so 12345 becomes
     * "12345". The server response is only logged.
     */
    private void getData(long startTime, long endTime) {
        Map<String, String> map = new HashMap<>();
        map.put("userId", id);
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token));
        map.put("startTime", startTime + "");
        map.put("endTime", endTime + "");
        Xutils.getInstance().post(LinkAppUrl.RecordLogUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("获取记录", result);
            }
        });
    }

}
