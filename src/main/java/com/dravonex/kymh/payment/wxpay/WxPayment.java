/*
 * Runs a WeChat payment for a Cordova plugin. start() spawns a thread that asks the app server for
 * signed payment fields. It registers the app id with the SDK and checks the supported API level,
 * then opens WXPayEntryActivity for a result and sends a PayReq. Setup failures reach the
 * JavaScript callback as an ERROR with msg in the finally block. The final outcome is sent either
 * by newTast3Payment from a status string or by getOrderInfoFromService after querying the trade's
 * status. api is set during the request and is required by startWX.
 */
package com.dravonex.kymh.payment.wxpay;

import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.dravonex.kymh.R;
import com.dravonex.kymh.update.UpdateConfig;
import com.dravonex.kymh.utils.NetworkTool;
import com.dravonex.kymh.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.URLEncoder;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付
 * 
 */

public class WxPayment {
	private static final String TAG = "WxPayment";
	private ProgressDialog loadingDialog = null;
	private Map<String, String> data_dict = null;
	/**
	 * Made once on the UI thread and then reused with setText, so repeated messages replace each
	 * other.
	 */
	private Toast toast = null;
	private String msg;
	private CordovaPlugin plugin;
	private CallbackContext callbackContext;
	/**
	 * Null until getOrderNoFromService creates it; startWX calls it without a check.
	 */
	private IWXAPI api;
	
	public WxPayment(CordovaPlugin plugin, Map<String, String> data_dict, CallbackContext callbackContext) {
		this.data_dict = data_dict;
		this.plugin = plugin;
		this.callbackContext = callbackContext;
	}
	
	public void start() {
		newTast2Payment();
	}
	
	private void newTast2Payment() {
		new Thread() {
			public void run() {
				getOrderNoFromService();
			}
		}.start();
	}
	
	/** 根据微信支付返回的状态回调支付结果 */
	public void newTast3Payment(String status) {
		// Only the exact string "0" counts as success; null and every other value give ERROR.
		if ("0".equals(status)) {
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, "支付成功"));
			System.out.println("------支付成功");
		} else {
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "支付失败"));
			System.out.println("------支付失败");
		}
	}
	
	/** 从服务端获取初始化信息 */
	private void getOrderNoFromService() {
		try {
			String url;
			boolean isPaySupported = false;
			try {
				// The same query as the UnionPay flow, but with op=wxPayment and transType=02.
				url = plugin.cordova.getActivity().getString(R.string.ServerUrl)
					+ "payment/action/PaymentActionC.jspx?op=wxPayment&loc=c&out_trade_no="
					+ data_dict.get("out_trade_no") + "&hospitalID=" + data_dict.get("hospitalID") + "&USER_ID="
					+ data_dict.get("user_id") + "&SUBJECT=" + URLEncoder.encode(data_dict.get("subject"), "UTF-8")
					+ "&BODY=" + URLEncoder.encode(data_dict.get("body"), "UTF-8") + "&AMOUNT="
					+ data_dict.get("total_fee") + "&payment_type=" + data_dict.get("payment_type")
					+ "&transType=02&opVersion=" + UpdateConfig.getVersionName(plugin.cordova.getActivity());
				System.out.println("url=" + url);
				String paymentInfo = NetworkTool.getContent(url);
				System.out.println("paymentInfo=" + paymentInfo);
				// Returning here still runs the outer finally block, which sends msg as the error.
				if ((paymentInfo == null) || (paymentInfo.length() == 0)) {
					Log.d(TAG, "获取数据异常");
					msg = "获取数据异常";
					return;
				}
				// 解析数据
				JSONObject json = new JSONObject(paymentInfo);
				boolean status = json.getBoolean("success");
				if (!status) {
					Log.d(TAG, "数据处理异常");
					msg = "数据处理异常";
					return;
				}
				// "content" holds JSON as a string, so it is parsed a second time.
				JSONObject content = new JSONObject(json.getString("content"));
				api = WXAPIFactory.createWXAPI(this.plugin.cordova.getActivity(), null);
				// Registers the app id from the server before the SDK is asked for its API level
				// or sent a request.
				api.registerApp(content.getString("appid"));
				// Client API levels below this fixed threshold are treated as unable to pay.
				if (api.getWXAppSupportAPI() >= 0x22000001) {
					isPaySupported = true;
				}
				if (isPaySupported) {
					// 跳转到微信支付
					Intent intent = new Intent(this.plugin.cordova.getActivity(), WXPayEntryActivity.class);
					// The activity starts before the request is sent. With msg still null, the
					// finally block sends no callback on this path.
					this.plugin.cordova.startActivityForResult(plugin, intent, 0);
					startWX(content);
				} else {
					// The message is shown as a toast and is also sent as the ERROR result by the
					// finally block.
					msg = "您需要下载或安装最新的微信";
					showToast(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = "连接服务器异常！";
			}
		} finally {
			if (loadingDialog != null) {
				loadingDialog.cancel();
			}
			if (msg != null) {
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, msg));
			}
		}
	}
	
	/**
	 * Copies seven string fields into the request. A missing field throws JSONException, which
	 * getOrderNoFromService catches and turns into the generic message. A false from sendReq is
	 * only logged.
	 */
	public void startWX(JSONObject content) throws JSONException {
		// 跳转到微信支付
		PayReq req = new PayReq();
		req.appId = content.getString("appid");
		req.partnerId = content.getString("partnerid");// 商户号
		req.prepayId = content.getString("prepayid");// 预支付交易会话ID
		req.nonceStr = content.getString("noncestr");// 随机字符串
		req.timeStamp = content.getString("timestamp");// 时间戳
		req.packageValue = content.getString("package");
		req.sign = content.getString("sign");// 签名
		if (!api.sendReq(req)) {
			Log.d(TAG, "fail");
		}
		
	}
	
	private void showToast(String message) {
		// Posts to the UI thread because the callers run on worker threads.
		plugin.cordova.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// 在UI线程中运行代码
				if (toast == null) {
					toast = Toast.makeText(plugin.cordova.getActivity(), message, Toast.LENGTH_LONG);
				} else {
					toast.setText(message);
				}
				toast.show();
			}
		});
	}
	
	private void showLoadingDialog() {
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			loadingDialog = new ProgressDialog(plugin.cordova.getActivity());
		} else {
			loadingDialog = new ProgressDialog(plugin.cordova.getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
		}
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingDialog.setMessage("正在加载...");
		loadingDialog.setCancelable(false);
		loadingDialog.show();
	}
	
	/**
	 * Asks the server for the trade's status on the calling thread. Only TRADE_STATUS "1" is
	 * reported as success. Any failure to fetch or parse shows a toast and sends an ERROR result.
	 */
	public void getOrderInfoFromService() {
		try {
			String url = plugin.cordova.getActivity().getString(R.string.ServerUrl)
				+ "payment/action/PaymentActionC.jspx?op=singleTradeQuery&loc=c&out_trade_no="
				+ data_dict.get("out_trade_no");
			System.out.println("url2=" + url);
			String paymentInfo = NetworkTool.getContent(url);
			System.out.println("paymentInfo2=" + paymentInfo);
			if ((paymentInfo == null) || (paymentInfo.length() == 0)) {
				throw new Exception("链接系统异常");
			}
			// 解析数据
			JSONObject json = new JSONObject(paymentInfo);
			boolean status = json.getBoolean("success");
			if (!status) {
				throw new Exception("链接系统异常");
			}
			JSONObject data = new JSONObject(json.getString("data"));
			String trade_status = data.getString("TRADE_STATUS"); // 状态码
			if ("1".equals(trade_status)) {
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, "支付成功"));
				System.out.println("------支付成功");
			} else {
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "支付失败"));
				System.out.println("------支付失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			showToast("支付异常，请确认是否正确支付！");
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "支付异常，请确认是否正确支付！"));
			System.out.println("------支付异常");
		}
	}
}
