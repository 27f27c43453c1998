/*
 * Loads the child labels of a parent label and shows each as a tappable tag in a FlowView. Tapping
 * a tag adds its text to SelectLabelActivity's selection unless it is already there. onCreateView
 * publishes the fragment through the static instance, reads the user id and token, and requests
 * the labels for the "key" argument, so an arguments bundle must be set. GetThirdLabel can be
 * called again through instance to switch parents: it clears the tags and raises request, so a
 * slower answer for an earlier parent is skipped.
 */
package com.jalmevio.tt.link.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalmevio.tt.link.Activity.SelectLabelActivity;
import com.jalmevio.tt.link.Bean.ThirdLabelBean;
import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.Utils.PhoneFormatCheckUtils;
import com.jalmevio.tt.link.Utils.SharedUtil;
import com.jalmevio.tt.link.Utils.ToastUtil;
import com.jalmevio.tt.link.Utils.Xutils;
import com.jalmevio.tt.link.custem.FlowView;

import java.util.HashMap;
import java.util.Map;

public class LabelFragment extends Fragment {

    /**
     * Set on each view creation and never cleared here, so callers reach the fragment created
     * last.
     */
    public  static LabelFragment instance = null;

    private View view;
    private FlowView flowview_fragment_tabel;
    private String id;
    private String nickname;
    /**
     * Inflater for the tag views, taken from the activity once the view exists.
     */
    private LayoutInflater inflater1;
    private ThirdLabelBean thirdLabelBean;
    private String token;
    /** Counts the requests; only the answer to the latest one is shown. */
    private int request;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_labelragment, container, false);
        instance = this;
        id = SharedUtil.getString ("id");
        nickname = SharedUtil.getString ("nickname");
        token = SharedUtil.getString ("myToken");
        initView();
        Listener();
        inflater1 = LayoutInflater.from(getActivity());
        String labelId = getArguments().getString ("key");
        GetThirdLabel(labelId);
        return view;
    }

    private void Listener() {

    }

    private void initView() {
        flowview_fragment_tabel = view.findViewById(R.id.flowview_fragment_tabel);
    }

    public void GetThirdLabel(String labelId) {
        final int sent = ++request;
        // Cleared first so the old tags and parse result are gone while the new answer is pending.
        thirdLabelBean = null;
        flowview_fragment_tabel.removeAllViews ();
        Map<String,String> map = new HashMap<>();
        map.put("userId",id);
        map.put("labelId",labelId);
        map.put("sign",PhoneFormatCheckUtils.MD5(LinkAppUrl.Appkey+LinkAppUrl.Secret + token));
        Log.e("AAA","labelId 是 :" + labelId);
        Xutils.getInstance().post (LinkAppUrl.ChildrenLabelsByParentIdUrl, map, new Xutils.XCallBack () {
            @Override
            public void onResponse(String result) {
                Gson gson = new Gson ();
                Log.e("AAA","result 是 :" + result);
                thirdLabelBean = gson.fromJson (result,ThirdLabelBean.class);
                // A positive code renders the labels and a negative one shows the reason. A code
                // of exactly zero posts nothing, so the area stays empty.
                if (thirdLabelBean.getCode() > 0) {
                    // The request number travels in arg1 so the handler can tell this answer from
                    // a later one.
                    handler.sendMessageDelayed (handler.obtainMessage(1, sent, 0, thirdLabelBean), 5);
                }else if(thirdLabelBean.getCode() < 0){
                    // Error answers carry no number, so each one shows its toast whichever parent
                    // is current.
                    handler.sendMessageDelayed (handler.obtainMessage(2, thirdLabelBean), 5);
                }
            }
        });
    }

    private Handler handler = new Handler (new Handler.Callback () {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // an earlier label's answer: the latest request shows its own
                    if (msg.arg1 != request) {
                        break;
                    }
                    thirdLabelBean = (ThirdLabelBean) msg.obj;
                    // Each label inflates one textview_select_tabel with the flow view as parent,
                    // for its layout params, but unattached, and is then added. Three labels give
                    // three tags in reply order.
                    if (thirdLabelBean.getLabels().size () > 0) {
                        for (int i = 0;i < thirdLabelBean.getLabels().size(); i++) {
                            View textview = inflater1.inflate(R.layout.textview_select_tabel, flowview_fragment_tabel, false);
                            final TextView textView = textview.findViewById(R.id.gridview_layout);
                            textView.setText(thirdLabelBean.getLabels().get(i).getName());
                            Log.e("AAA","size 是 :" + thirdLabelBean.getLabels().size());
                            textView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Duplicates are matched on the shown text after trimming, so
                                    // a label with the same name picked under another parent
                                    // counts as present.
                                    String tabelText = textView.getText().toString().trim();

                                    // SelectLabelActivity.instance must be set while these tags
                                    // are tapped; its selectList decides what counts as already
                                    // chosen.
                                    if (!SelectLabelActivity.instance.selectList.contains(tabelText)) {
                                        SelectLabelActivity.instance.AddFlowView(tabelText);
                                    }else {
                                        ToastUtil.showShort(getActivity(),"标签已在选择列表");
                                    }

                                }
                            });
                            flowview_fragment_tabel.addView(textview);
                        }
                    }

                    break;
                case 2:
                    // Shows the server's result text for a negative code.
                    ToastUtil.showShort(getActivity(), ((ThirdLabelBean) msg.obj).getResult());
                    break;
            }
            return false;
        }
    });
}
