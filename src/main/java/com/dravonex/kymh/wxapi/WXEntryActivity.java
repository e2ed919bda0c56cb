/*
 * Receives the result of a share made through the WeChat SDK and reports it to SharePlugin's
 * static Cordova callback. onCreate and onNewIntent pass the incoming intent to the SDK, which
 * calls onResp. onResp then finishes the activity. isFirst lets onResume tell the first resume
 * from a later return, which opens the main KYMH activity instead.
 */
package com.dravonex.kymh.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dravonex.kymh.KYMH;
import com.dravonex.kymh.plugin.share.SharePlugin;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.cordova.CallbackContext;

/**
 * 微信分享完成时，从分享界面跳转到app。需要重写回调函数onResp
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;
	boolean isFirst = true;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.registerApp("YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	// 在微信处理完成的onNewIntent 方法中收到回调
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this intent rather than the one that
		// launched the activity.
		setIntent(intent);
		api.handleIntent(intent, this);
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
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		CallbackContext callbackContext = SharePlugin.callbackContext;
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK://当前分享操作成功
			callbackContext.success();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL://用户取消
		case BaseResp.ErrCode.ERR_AUTH_DENIED://鉴权失败
			// Both cancel and auth-denied send the raw error code to the JavaScript side as the
			// error value.
			callbackContext.error(resp.errCode);
			break;
		default:
			Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
			break;
		}

		finish();
	}
	
	@Override
	public void onStop() {
		// Finishing here keeps the activity from staying in the back stack once it is hidden.
		finish();
		super.onStop();
	}
}
