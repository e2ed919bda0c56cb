/*
 * Starts a payment through UmsActivity for a Cordova call. start() moves to a background thread
 * that sends the order fields in data_dict to the server with transType=01. It takes the content
 * string from the JSON reply and opens UmsActivity with it and the trade number, and the result
 * goes to the plugin. An empty reply, success=false or any exception sends an ERROR through
 * callbackContext instead.
 */
package com.dravonex.kymh.payment.umspay;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;

import com.hxcr.umspay.util.Utils;
import com.dravonex.kymh.R;
import com.dravonex.kymh.update.UpdateConfig;
import com.dravonex.kymh.utils.NetworkTool;

import java.net.URLEncoder;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;

public class UmsPayment {
	private CordovaPlugin plugin;
	private CallbackContext callbackContext;
	private Map<String, String> data_dict;
	private String msg;
	private ProgressDialog loadingDialog;

	public UmsPayment(CordovaPlugin plugin, Map<String, String> data_dict,
			CallbackContext callbackContext) {
		this.plugin = plugin;
		this.data_dict = data_dict;
		this.callbackContext = callbackContext;
		// Utils gets the host package name when this object is built, before any payment screen
		// opens.
		Utils.setPackageName(plugin.cordova.getActivity().getPackageName());
	}

	public void start() {
		newTast2Payment();
	}

	private void newTast2Payment() {
		new Thread() {
			@Override
			public void run() {
				getOrderNoFromService();
			}
		}.start();
	}

	private void getOrderNoFromService() {
		try {
			// Only SUBJECT and BODY are URL-encoded; a null value for either throws inside encode
			// and ends in the catch.
			String url = plugin.cordova.getActivity().getString(
					R.string.ServerUrl)
					+ "payment/action/PaymentActionC.jspx?op=usmpayPayment&loc=c&out_trade_no="
					+ data_dict.get("out_trade_no")
					+ "&hospitalID="
					+ data_dict.get("hospitalID")
					+ "&USER_ID="
					+ data_dict.get("user_id")
					+ "&SUBJECT="
					+ URLEncoder.encode(data_dict.get("subject"),
							"UTF-8")
					+ "&BODY="
					+ URLEncoder.encode(data_dict.get("body"), "UTF-8")
					+ "&AMOUNT="
					+ data_dict.get("total_fee")
					+ "&payment_type="
					+ data_dict.get("payment_type")
					+ "&transType=01&opVersion="
					+ UpdateConfig.getVersionName(plugin.cordova.getActivity());
			System.out.println(url);
			String paymentInfo = NetworkTool.getContent(url);
			if (paymentInfo == null || paymentInfo.length() == 0) {
				msg = "连接服务器异常！";
				return;
			}

			JSONObject json = new JSONObject(paymentInfo);
			boolean status = json.getBoolean("success");
			if (!status) {
				msg = "连接服务器异常！";
				return;
			}
			// content is also saved in the caller's map; it is the value UmsActivity passes on to
			// the payment screen as xml.
			data_dict.put("content", json.getString("content"));
			String content = json.getString("content");
			System.out.println(content);

			Intent intent = new Intent(plugin.cordova.getActivity(),
					UmsActivity.class);
			intent.putExtra("content", content);
			intent.putExtra("out_trade_no", data_dict.get("out_trade_no"));
			plugin.cordova.startActivityForResult(plugin,
					intent, 0);
		} catch (Exception e) {
			e.printStackTrace();
			msg = "连接服务器异常！";
		} finally {
			if (loadingDialog != null) {
				loadingDialog.cancel();
			}
			if (msg != null) {
				callbackContext.sendPluginResult(new PluginResult(
						PluginResult.Status.ERROR, msg));
			}
		}
	}

	/**
	 * A spinner the user cannot dismiss; the finally block cancels it if it was set.
	 */
	private void showLoadingDialog() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			loadingDialog = new ProgressDialog(plugin.cordova.getActivity());
		} else {
			loadingDialog = new ProgressDialog(plugin.cordova.getActivity(),
					ProgressDialog.THEME_HOLO_LIGHT);
		}
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingDialog.setMessage("正在加载...");
		loadingDialog.setCancelable(false);
		loadingDialog.show();
	}

}
