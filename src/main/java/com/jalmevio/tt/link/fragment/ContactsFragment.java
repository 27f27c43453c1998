/*
 * Contacts screen with two tabs, friends and groups, shown as pages of a ViewPager over child
 * fragments. It also has shortcut buttons to create a group, search for friends, scan a QR code
 * and go back. onCreateView inflates the layout and binds the views first, because every later
 * step reads those fields. It then builds the fragment list before setting the adapter, since the
 * adapter serves pages from that list. The two tab labels and the pager are kept in step from both
 * sides: tapping a label moves the pager, and a swipe restyles the labels in onPageSelected.
 */
package com.jalmevio.tt.link.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.jalmevio.tt.link.Activity.CreateGroupActivity;
import com.jalmevio.tt.link.Activity.ScanActivity;
import com.jalmevio.tt.link.Activity.SearchFriendActivity;
import com.jalmevio.tt.link.Activity.ToHumanActivity;
import com.jalmevio.tt.link.R;

import java.util.ArrayList;

public class ContactsFragment extends Fragment {
    private TextView change_friend;
    private TextView change_group;
    private ViewPager viewPager_contacts;
    private FragmentManager fragmentManager;
    /**
     * The list order fixes the page indexes: 0 is FriendFragment and 1 is GroupFragment. Both the
     * tab-click codes and onPageSelected depend on this order.
     */
    private ArrayList<Fragment> fragments;
    private LinearLayout create_group_contacts, add_friend_contacts, scanning_qr_contacts, receivables_contacts;
    private LinearLayout back_contacts;
    private View view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept in a field because initView and the listeners look up their views through it.
        view = inflater.inflate(R.layout.fragment_contacts, container, false);
        initView();
        // Codes 1 and 2 map to pages 0 and 1 inside OnClickListener.
        OnClickListener(change_friend, 1);
        OnClickListener(change_group, 2);
        fragments = new ArrayList<>();
        fragments.add(new FriendFragment());
        fragments.add(new GroupFragment());
        // The child fragment manager makes the pages children of this fragment, so they are
        // managed along with it rather than by the host activity.
        fragmentManager = getChildFragmentManager();
        viewPager_contacts.setAdapter(new MyFragmentPagerAdapter(fragmentManager));
        viewPager_contacts.setCurrentItem(0);
        Listener();
        return view;
    }
    private void initView() {
        create_group_contacts = view.findViewById(R.id.create_group_contacts);
        add_friend_contacts = view.findViewById(R.id.add_friend_contacts);
        scanning_qr_contacts = view.findViewById(R.id.scanning_qr_contacts);
        receivables_contacts = view.findViewById(R.id.receivables_contacts);
        change_friend = view.findViewById(R.id.change_friend_contacts);
        change_group = view.findViewById(R.id.change_group_contacts);
        viewPager_contacts = view.findViewById(R.id.viewPager_contacts);
        back_contacts = view.findViewById(R.id.back_contacts);
    }
    /**
     * Must run after initView, because every listener is attached to a field that initView fills.
     */
    private void Listener() {
        back_contacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back closes the activity held in ToHumanActivity's static instance field, not
                // through this fragment's own host reference.
                ToHumanActivity.instance.finish();
            }
        });
        //创建群聊
        create_group_contacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CreateGroupActivity.class);
                // CreateGroupActivity receives a type of "1" and the title text under "nametxt".
                intent.putExtra("type", "1");
                intent.putExtra("nametxt", "创建群聊");
                getActivity().startActivity(intent);
            }
        });
        add_friend_contacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchFriendActivity.class);
                getActivity().startActivity(intent);
            }
        });
        scanning_qr_contacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Saomiao();
            }
        });
        receivables_contacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        viewPager_contacts.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                viewPager_contacts.setCurrentItem(position);
                switch (position) {
                    case 0:
                        change_friend.setTextColor(getResources().getColor(R.color.colorblack));
                        change_friend.setBackgroundColor(getResources().getColor(R.color.color_yellow_f5));
                        change_group.setTextColor(getResources().getColor(R.color.colorblack));
                        change_group.setBackgroundResource(R.drawable.contacts_textview_border);
                        break;
                    case 1:
                        change_friend.setTextColor(getResources().getColor(R.color.colorblack));
                        change_friend.setBackgroundResource(R.drawable.contacts_textview_border);
                        change_group.setTextColor(getResources().getColor(R.color.colorblack));
                        change_group.setBackgroundColor(getResources().getColor(R.color.color_yellow_f5));
                        break;
                    default:
                        break;
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
    /**
     * i is a 1-based tab code captured as final by the listener; any value other than 1 or 2 does
     * nothing. For example, i=2 jumps to page 1 without animation and highlights the group label.
     * When the page actually changes, onPageSelected applies the same styles again, so both paths
     * agree.
     */
    private void OnClickListener(View view, final int i) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (i) {
                    case 1:
                        viewPager_contacts.setCurrentItem(0, false);
                        change_friend.setTextColor(getResources().getColor(R.color.colorblack));
                        change_friend.setBackgroundColor(getResources().getColor(R.color.color_yellow_f5));
                        change_group.setTextColor(getResources().getColor(R.color.colorblack));
                        change_group.setBackgroundResource(R.drawable.contacts_textview_border);
                        break;
                    case 2:
                        viewPager_contacts.setCurrentItem(1, false);
                        change_friend.setTextColor(getResources().getColor(R.color.colorblack));
                        change_friend.setBackgroundResource(R.drawable.contacts_textview_border);
                        change_group.setTextColor(getResources().getColor(R.color.colorblack));
                        change_group.setBackgroundColor(getResources().getColor(R.color.color_yellow_f5));
                        break;
                    default:
                        break;
                }
            }
        });
    }
    /**
     * Configures ZXing for QR codes only, camera 0, a beep on success and ScanActivity as the
     * capture screen. Because the integrator is built with the activity, initiateScan starts the
     * scan for a result on the host activity, so the result arrives in the activity's
     * onActivityResult, not in this fragment.
     */
    public void Saomiao() {
        IntentIntegrator integrator = new IntentIntegrator(getActivity());
        integrator.setDesiredBarcodeFormats("QR_CODE");
        integrator.setPrompt("请扫描");
        integrator.setCameraId(0);// 前置或者后置摄像头
        integrator.setBeepEnabled(true);// 扫描成功的「哔哔」声
        integrator.setCaptureActivity(ScanActivity.class);
        integrator.initiateScan();
    }
    /**
     * Serves pages straight from the fragments list, so getCount is 2. FragmentPagerAdapter keeps
     * each created page in the child manager.
     */
    class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
