/*
 * Shares the app to Qzone as an image-and-text post built from the app name, tip and publish-URL
 * string resources. Tencent's outcome goes to the CallbackContext given at construction.
 * Completion reports success, an SDK error reports its message, and a user cancel reports the
 * error "cancel".
 */
package com.dravonex.kymh.share.qq;

import android.app.Activity;
import android.os.Bundle;

import com.dravonex.kymh.R;
import com.dravonex.kymh.plugin.share.SharePlugin;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.apache.cordova.CallbackContext;

/**
 * QQ空间分享：分享本应用（名称、简介、发布地址），QQ 的结果经监听器告知页面。
 */
public class Qzoneshare {

	/** QQ 互联的 AppID */
	public static final String APP_ID = "YOUR_QQ_APP_ID";

	private final SharePlugin plugin;
	private final CallbackContext callbackContext;

	public Qzoneshare(SharePlugin plugin, CallbackContext callbackContext) {
		this.plugin = plugin;
		this.callbackContext = callbackContext;
	}

	public void start() {
		Activity activity = plugin.cordova.getActivity();
		// The Tencent instance gets the application context, while the share itself is launched
		// from the Cordova activity.
		Tencent tencent = Tencent.createInstance(APP_ID, activity.getApplicationContext());

		Bundle params = new Bundle();
		params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
		params.putString(QzoneShare.SHARE_TO_QQ_TITLE, activity.getString(R.string.app_name));
		params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, activity.getString(R.string.app_tip));
		params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, activity.getString(R.string.publish_url));

		// The listener answers this object's callbackContext, so each Qzoneshare reports to the
		// page call that created it.
		tencent.shareToQzone(activity, params, new IUiListener() {
			@Override
			public void onComplete(Object response) {//分享成功
				callbackContext.success();
			}

			@Override
			public void onError(UiError error) {//分享失败
				callbackContext.error(error.errorMessage);
			}

			@Override
			public void onCancel() {//用户取消
				callbackContext.error("cancel");
			}
		});
	}
}
