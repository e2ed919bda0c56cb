/*
 * Activity that sends a Weibo text post on creation and then waits for the Weibo app to return
 * with its answer. handleWeiboResponse turns that returning intent into an onResponse call.
 * onResponse answers the page through the static SharePlugin.callbackContext and finishes the
 * activity either way.
 */
package com.dravonex.kymh.share.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dravonex.kymh.R;
import com.dravonex.kymh.plugin.share.SharePlugin;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;

/**
 * 微博分享：打开时把本应用（名称、简介、发布地址）发给微博；微博处理完后带着结果回到这里
 * （onNewIntent），结果经 SharePlugin.callbackContext 告知页面，然后关闭。
 */
public class WbResActivity extends Activity implements IWeiboHandler.Response {

	/** 微博开放平台的 App Key */
	public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";

	private IWeiboShareAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WeiboShareSDK.createWeiboAPI(this, APP_KEY);
		api.registerApp();

		TextObject text = new TextObject();
		// The post is a single text: name, a full-width colon, the tip, a space and the publish
		// URL.
		text.text = getString(R.string.app_name) + "：" + getString(R.string.app_tip) + " "
				+ getString(R.string.publish_url);
		WeiboMultiMessage message = new WeiboMultiMessage();
		message.textObject = text;
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// The current time in milliseconds tags this request as its transaction id.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = message;
		api.sendRequest(this, request);
	}

	// 微博处理完成后带着结果回到本界面
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent pointing at the returning intent rather than the launching
		// one.
		setIntent(intent);
		api.handleWeiboResponse(intent, this);
	}

	@Override
	public void onResponse(BaseResponse resp) {
		if (resp.errCode == WBConstants.ErrorCode.ERR_OK) {//分享成功
			SharePlugin.callbackContext.success();
		} else {//用户取消或分享失败
			// Every code other than ERR_OK, cancellation included, reaches the page as the numeric
			// error code.
			SharePlugin.callbackContext.error(resp.errCode);
		}
		finish();
	}
}
