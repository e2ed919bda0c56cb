/*
 * Receives the WeChat SDK's payment result and hands it back to the activity that started this
 * one, through setResult extras. While onCreate, or onNewIntent on a repeat delivery, passes the
 * intent to the SDK, the bg drawable is shown full screen. The SDK then calls onResp, which stores
 * the error code and finishes. onStop also sets a result and finishes, so the activity never
 * lingers after it is hidden.
 */
package com.dravonex.kymh.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravonex.kymh.KYMH;
import com.dravonex.kymh.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付完成后，从微信跳到app之后。需要重写回调函数onResp
 * 微信设置App_package/wxapi/WXPayEntryActivity时，微信支付回调才会执行这里的代码
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;
    /**
     * Cleared by the first onResume, so any later resume opens KYMH instead of staying here.
     */
    private boolean isFirst = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ImageView img = new ImageView(this);
		img.setImageResource(R.drawable.bg);
		img.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setContentView(img);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Intent intent = new Intent();
		intent.putExtra("pay_result", "wxpay");
		// The code is stored as text, so an errCode of -2 arrives as "-2" and the reader must
		// parse it.
		intent.putExtra("pay_result_status", Integer.toString(resp.errCode));
		// The result code is RESULT_CANCELED, so the payment outcome is carried only by the extras.
		this.setResult(Activity.RESULT_CANCELED, intent);
		finish();

	}
	
	@Override
	protected void onResume() {
		if (!isFirst) {// 再次回到前台时返回主界面
			Intent intent = new Intent(this, KYMH.class);
			startActivity(intent);
		}
		isFirst = false;
		super.onResume();
	}
	
	@Override
	public void onStop() {
		Intent intent = new Intent();
		intent.putExtra("pay_result", "wxpay");
		// If onResp has not run, the caller gets pay_result with no pay_result_status extra.
		this.setResult(Activity.RESULT_CANCELED, intent);
		System.out.println("home2");
		finish();
		super.onStop();
	}
}
