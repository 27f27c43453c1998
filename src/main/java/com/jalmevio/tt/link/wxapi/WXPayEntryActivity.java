/*
 * Receives WeChat Pay results from the Open SDK and routes the user by outcome. onCreate and
 * onNewIntent both hand the incoming intent to the SDK, which calls back onResp with an error
 * code. A success code opens PaySuccessActivity with order details read from the static
 * ShareMemberFragment instance, and other codes show a toast.
 */
package com.jalmevio.tt.link.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.jalmevio.tt.link.Activity.PaySuccessActivity;
import com.jalmevio.tt.link.LinkAppUrl;
import com.jalmevio.tt.link.R;
import com.jalmevio.tt.link.Utils.ToastUtil;
import com.jalmevio.tt.link.fragment.ShareMemberFragment;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI api;
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		
    	// The API has to exist before onNewIntent runs, because that method uses it without a null
    	// check.
    	api = WXAPIFactory.createWXAPI(this,LinkAppUrl.WeChat_Appid);
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent in step with the result just delivered.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.e("AAAA", "onPayFinish,errCode=" + resp.errCode);
		if(resp.errCode==0){
			Intent intent=new Intent(WXPayEntryActivity.this,PaySuccessActivity.class);
			// This line needs ShareMemberFragment.instance to be set, or it throws a
			// NullPointerException.
			intent.putExtra("trade_no", ShareMemberFragment.instance.out_trade_no);
			intent.putExtra("timestamp", ShareMemberFragment.instance.create_at);
			intent.putExtra("total_amount", ShareMemberFragment.instance.total_amount);
			intent.putExtra("type", "微信");
			if(ShareMemberFragment.instance.isWeiChat==0){
				intent.putExtra("difference", "支付");
			}else{
				intent.putExtra("difference", "充值");
			}
			startActivity(intent);
			finish();
			ToastUtil.showShort(WXPayEntryActivity.this, "支付成功");
		}else if(resp.errCode==-1){
			ToastUtil.showShort(WXPayEntryActivity.this, "支付出错");
			finish();
		}else if(resp.errCode==-2){
			ToastUtil.showShort(WXPayEntryActivity.this, "订单已取消");
			finish();
		}
		// This runs after every branch, so unlisted codes also close the activity.
		finish();
	}

}
