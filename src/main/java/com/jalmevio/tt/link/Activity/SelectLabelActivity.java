/*
 * Edits the user's hobby labels under one root label, whose id comes from the "labelId" extra. On
 * start it fetches the child labels together with the labels the user already has. The children
 * fill a vertical list, and a LabelFragment is shown for the first child. The user's existing
 * labels become tappable chips in a flow view, and the same chips are mirrored in selectList.
 * Typed text can be added as another chip, and tapping a chip removes both the chip and its list
 * entry. Confirming posts selectList as a JSON array under the root id, then shows the server
 * message and closes.
 */
package com.jalmevio.tt.link.Activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalmevio.tt.link.Adapter.SelectLabelAdapter;
import com.jalmevio.tt.link.Bean.DefaultBean;
import com.jalmevio.tt.link.Bean.SecondLabelBean;
import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.Utils.HelperUtils;
import com.jalmevio.tt.link.Utils.PhoneFormatCheckUtils;
import com.jalmevio.tt.link.Utils.SharedUtil;
import com.jalmevio.tt.link.Utils.ToastUtil;
import com.jalmevio.tt.link.Utils.Xutils;
import com.jalmevio.tt.link.custem.FlowView;
import com.jalmevio.tt.link.fragment.LabelFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectLabelActivity extends BaseActivity {
    private RelativeLayout back_select_label, sure_select_label;
    private RecyclerView recycleview_select_label;
    public FlowView flowview_select_tabel;
    private View view_select_label;
    private TextView add_select_label;
    private LayoutInflater inflater;
    /**
     * Holds the chip texts in the order they were added and must match the chips shown in the flow
     * view; AddFlowView and the chip click handler keep both sides in step.
     */
    public List<String> selectList = new ArrayList<>();
    private String token, id, nickname,labelId;
    private EditText input_select_label;
    private SecondLabelBean secondLabelBean;
    private SelectLabelAdapter adapter;
    private LinearLayout activity_select_label;
    private DefaultBean defaultBean;
    /**
     * Set in onCreate, which makes this activity reachable through a static field.
     */
    public static SelectLabelActivity instance = null;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_label);
        activity_select_label = findViewById(R.id.activity_select_label);
        HelperUtils.getStatusHeight(this, activity_select_label);
        instance = this;
        id = SharedUtil.getString("id");
        nickname = SharedUtil.getString("nickname");
        token = SharedUtil.getString("myToken");
        initView();
        Listener();
        // The inflater is set before the label request goes out, and that matters because the
        // response handler calls AddFlowView, which needs it.
        inflater = LayoutInflater.from(this);
        labelId = getIntent().getStringExtra("labelId");
        GetSecondLabel(labelId);
    }

    private void initView() {
        back_select_label = findViewById(R.id.back_select_label);
        recycleview_select_label = findViewById(R.id.recycleview_select_label);
        flowview_select_tabel = findViewById(R.id.flowview_select_tabel);
        view_select_label = findViewById(R.id.view_select_label);
        sure_select_label = findViewById(R.id.sure_select_label);
        add_select_label = findViewById(R.id.add_select_label);
        input_select_label = findViewById(R.id.input_select_label);
    }

    private void Listener() {
        back_select_label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        sure_select_label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 设置我的标签
                SetLabel(labelId,selectList);
            }
        });
        add_select_label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String string = input_select_label.getText().toString().trim();
                // Blank or whitespace-only input is ignored; an exact duplicate of an existing
                // chip is refused with a toast.
                if (string.isEmpty()) return;
                if (!selectList.contains(string)) {
                    AddFlowView(string);
                    input_select_label.setText("");
                } else {
                    ToastUtil.showShort(SelectLabelActivity.this, "标签已在选择列表");
                }
            }
        });
    }

    // 添加Textview
    public void AddFlowView(String string) {
        // Inflates with attachToRoot false so that the view keeps the flow view's layout
        // parameters but is added explicitly on the next lines.
        final View view = inflater.inflate(R.layout.textview_select_tabel, flowview_select_tabel,
                false);
        final TextView textView = view.findViewById(R.id.gridview_layout);
        textView.setText(string);
        flowview_select_tabel.addView(view);
        selectList.add(string);
        // Shows the view below the chips once there is at least one chip; removing chips never
        // hides it again.
        view_select_label.setVisibility(View.VISIBLE);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flowview_select_tabel.removeView(view);
                // Removes only the first entry equal to the chip's trimmed text, so if two chips
                // share a text, one tap drops just one list entry.
                for (int i = 0; i < selectList.size(); i++) {
                    if (selectList.get(i).equals(textView.getText().toString().trim())) {
                        selectList.remove(i);
                        break;
                    }
                }
            }
        });
    }

    // 获取二级标签
    private void GetSecondLabel(final String labelId) {
        Map<String, String> map = new HashMap<>();
        map.put("userId", id);
        map.put("labelId", labelId);
        // Signed with the MD5 of the app key, the secret and the token, like the other requests.
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token));
        Xutils.getInstance().post(LinkAppUrl.LabelByRootNodeIdUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                Log.e("AAA", "我已经设置过的 是 :" + result);
                secondLabelBean = gson.fromJson(result, SecondLabelBean.class);
                // A code of zero sends no message, and the negative branch's message 2 is handled
                // as a no-op.
                if (secondLabelBean.getCode() > 0) {
                    handler.sendEmptyMessageDelayed(1, 5);
                } else if (secondLabelBean.getCode() < 0) {
                    handler.sendEmptyMessageDelayed(2, 5);
                }
            }
        });
    }

    // 设置我的标签
    private void SetLabel(String labelId,List<String>  selectList) {
        // An empty selection is sent as "[]". Otherwise each name becomes an object with labelName
        // and rootNodeId, so two names give a two-element array that shares the same root id.
        String labelJson = "[]";
        JSONArray jsonArray = new JSONArray();
        JSONObject tmpObj = null;
        if (selectList.size()>0){
            for (int i = 0; i < selectList.size(); i++) {
                 tmpObj = new JSONObject();
                try {
                    tmpObj.put("labelName", selectList.get(i));
                    tmpObj.put("rootNodeId", labelId);
                    jsonArray.put(tmpObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Re-serialising after each element means the final pass holds the whole array; a
                // name whose put throws is skipped.
                labelJson = jsonArray.toString();
            }
        }

        Map<String, String> map = new HashMap<>();
        map.put("userId", id);
        map.put("sign", PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey + LinkAppUrl.Secret + token));
        map.put("labelJSONArray", labelJson);
        // The root id is sent both inside every array element and as its own parameter.
        map.put("rootNodeId", labelId);
        Log.e("AAA", "personInfos 是 :" + labelJson);
        Xutils.getInstance().post(LinkAppUrl.SetHobbyLabelUrl, map, new Xutils.XCallBack() {
            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                Log.e("AAA", "result 是 :" + result);
                defaultBean = gson.fromJson(result, DefaultBean.class);
                if (defaultBean.getCode() > 0) {
                    handler.sendEmptyMessageDelayed(3, 5);
                } else if (defaultBean.getCode() < 0) {
                    handler.sendEmptyMessageDelayed(4, 5);
                }
            }
        });
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The list and the fragment are set up only when there are child labels; the
                    // fragment's "key" is the first child's id turned into a string.
                    if (secondLabelBean.getLabels().size() > 0) {
                        LinearLayoutManager layoutmanager = new LinearLayoutManager(SelectLabelActivity.this);
                        recycleview_select_label.setLayoutManager(layoutmanager);
                        adapter = new SelectLabelAdapter(SelectLabelActivity.this, R.layout.item_select_tabel, secondLabelBean.getLabels());
                        recycleview_select_label.setAdapter(adapter);
                        LabelFragment labelFragment = new LabelFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("key", secondLabelBean.getLabels().get(0).getId()+"");
                        labelFragment.setArguments(bundle);
                        FragmentManager fragmentManager = getFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.relative_select_label, labelFragment);
                        // commitAllowingStateLoss lets the swap go through even if the response
                        // arrives after the activity has saved its state.
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                    if (secondLabelBean.getUserLabels().size() > 0) {
                        for (int i = 0; i < secondLabelBean.getUserLabels().size(); i++) {
                            // Existing user labels pass through AddFlowView, so they also go into
                            // selectList and are sent back on confirm unless the user taps them
                            // away.
                            AddFlowView(secondLabelBean.getUserLabels().get(i).getLabelName());
                        }
                    }
                    break;
                case 2:

                    break;
                case 3:
                    // Shows the server's result text and closes only after a positive save code; a
                    // negative code (message 4) does nothing.
                    ToastUtil.showShort(SelectLabelActivity.this,defaultBean.getResult());
                    finish();

                    break;
                case 4:

                    break;
            }
            return false;
        }
    });
}
