/*
 * Shares the app to the WeChat Moments timeline as a web page card. The card links to the publish
 * URL and uses the app name and tip as title and description. start only sends the request; the
 * share outcome reaches the page elsewhere, not through this class.
 */
package com.dravonex.kymh.share.weixin;

import android.app.Activity;

import com.dravonex.kymh.R;
import com.dravonex.kymh.plugin.share.SharePlugin;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信分享：把本应用（名称、简介、发布地址）作为网页分享到朋友圈。
 * 分享结果由微信回调 wxapi.WXEntryActivity，再经 SharePlugin.callbackContext 告知页面。
 */
public class Wxshare {

	/** 微信开放平台的 AppID */
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";

	private final SharePlugin plugin;

	public Wxshare(SharePlugin plugin) {
		this.plugin = plugin;
	}

	public void start() {
		Activity activity = plugin.cordova.getActivity();
		IWXAPI api = WXAPIFactory.createWXAPI(activity, APP_ID);
		api.registerApp(APP_ID);

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = activity.getString(R.string.publish_url);
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = activity.getString(R.string.app_name);
		msg.description = activity.getString(R.string.app_tip);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The "webpage" prefix plus the millisecond time gives this request its own transaction
		// id.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		// WXSceneTimeline sends to Moments instead of a chat.
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
	}
}
