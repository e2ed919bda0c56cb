/*
 * Runs a bank-page payment for a Cordova plugin in two phases. start spawns a thread that requests
 * a bocomPayment order, stores the returned orderNo, merchNo and orderDate in data_dict and
 * launches B2CActivity for result. newTast3Payment later spawns a thread that queries the trade by
 * the stored orderNo and sends OK or ERROR to the CallbackContext. That second phase needs a
 * successful first phase on the same instance. createAlertDialog is a separate way to send the
 * same OK or ERROR results.
 */
package com.dravonex.kymh.payment.bocom;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.dravonex.kymh.R;
import com.dravonex.kymh.update.UpdateConfig;
import com.dravonex.kymh.utils.NetworkTool;

import java.net.URLEncoder;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;

public class BocomPayment {

	private ProgressDialog loadingDialog;
	private String msg;
	/**
	 * Caller-supplied request fields; getOrderNoFromService also writes the server's order fields
	 * into this map, so it must be mutable and is read again by the trade query.
	 */
	private Map<String, String> data_dict = null;
	/**
	 * Kept so that repeated messages replace the text of the toast already shown instead of
	 * stacking new ones.
	 */
	private Toast toast = null;
	private CordovaPlugin plugin;
	private CallbackContext callbackContext;

	public BocomPayment(CordovaPlugin plugin, Map<String, String> data_dict, CallbackContext callbackContext) {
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

	public void newTast3Payment() {
		new Thread() {
			public void run() {
				getOrderInfoFromService();
			}
		}.start();
	}

	/**
	 * On success nothing is sent to the callback here; the result comes later from the trade query
	 * or from the dialog.
	 */
	private void getOrderNoFromService() {
		try {

			String url = plugin.cordova.getActivity().getString(R.string.ServerUrl)
					+ "payment/action/PaymentActionC.jspx?op=bocomPayment&loc=c&out_trade_no="
					+ data_dict.get("out_trade_no") + "&hospitalID=" + data_dict.get("hospitalID")
					+ "&USER_ID=" + data_dict.get("user_id") + "&SUBJECT="
					+ URLEncoder.encode(data_dict.get("subject"), "UTF-8") + "&BODY="
					+ URLEncoder.encode(data_dict.get("body"), "UTF-8") + "&AMOUNT=" + data_dict.get("total_fee")
					+ "&payment_type=" + data_dict.get("payment_type") + "&transType=01&opVersion="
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

			// content arrives as a JSON string inside the reply, so it is parsed a second time; a
			// missing key throws and ends in the catch.
			JSONObject content = new JSONObject(json.getString("content"));
			data_dict.put("orderNo", content.getString("orderNo"));
			data_dict.put("merchNo", content.getString("merchNo"));
			data_dict.put("orderDate", content.getString("orderDate"));

			Intent intent = new Intent(plugin.cordova.getActivity(), B2CActivity.class);
			intent.putExtra("merchNo", data_dict.get("merchNo"));
			intent.putExtra("orderNo", data_dict.get("orderNo"));
			intent.putExtra("orderDate", data_dict.get("orderDate"));

			plugin.cordova.startActivityForResult(plugin, intent, 0);
		} catch (Exception e) {
			e.printStackTrace();
			msg = "连接服务器异常！";
			return;
		} finally {
			if (loadingDialog != null)
				loadingDialog.cancel();
			if (msg != null) {
				callbackContext.sendPluginResult(
						new PluginResult(PluginResult.Status.ERROR, msg));
			}
		}

	}

	private void showLoadingDialog() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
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
	 * 创建dialog
	 * 
	 */

	public void createAlertDialog(String message, final int flag) { // 创建对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(plugin.cordova.getActivity());
		builder.setMessage(message);
		builder.setInverseBackgroundForced(true);
		// Not cancelable, so the dialog closes through its button, which sends a result.
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// flag 1 sends OK with the success text; any other value sends ERROR with the
				// failure text.
				if (1 == flag) {
					callbackContext
							.sendPluginResult(new PluginResult(
									PluginResult.Status.OK, "支付成功"));
				} else {
					callbackContext
							.sendPluginResult(new PluginResult(
									PluginResult.Status.ERROR, "支付失败"));
				}
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void showToast(final String message) {
		// Posted to the UI thread because callers run on background threads, and the toast is
		// created and shown there.
		plugin.cordova.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if (toast == null) {
					toast = Toast.makeText(plugin.cordova.getActivity(), message, Toast.LENGTH_LONG);
				} else {
					toast.setText(message);
				}
				toast.show();
			}
		});
	}

	/**
	 * Looks up the trade by the orderNo stored in the first phase; a TRADE_STATUS of "1" sends OK,
	 * and any other value shows a toast and sends ERROR. An empty reply or success false is thrown
	 * as an exception, so it shares the catch path with parse errors, which also shows a toast and
	 * sends ERROR.
	 */
	public void getOrderInfoFromService() {
		try {
			String url = plugin.cordova.getActivity().getString(R.string.ServerUrl)
					+ "payment/action/PaymentActionC.jspx?op=singleTradeQuery&loc=c&out_trade_no="
					+ data_dict.get("orderNo");

			String paymentInfo = NetworkTool.getContent(url);

			if (paymentInfo == null || paymentInfo.length() == 0) {
				throw new Exception("链接系统异常");
			}

			JSONObject json = new JSONObject(paymentInfo);
			boolean status = json.getBoolean("success");
			if (!status) {
				throw new Exception("链接系统异常");
			}

			JSONObject content = new JSONObject(json.getString("data"));
			if ("1".equals(content.getString("TRADE_STATUS"))) {
				callbackContext
						.sendPluginResult(new PluginResult(
								PluginResult.Status.OK, "支付成功"));
				System.out.println("------支付成功");
			} else {
				showToast("支付失败，请确认是否正确支付！");
				callbackContext
						.sendPluginResult(new PluginResult(
								PluginResult.Status.ERROR, "支付失败"));
				System.out.println("------支付失败" );
			}
		} catch (Exception e) {
			e.printStackTrace();
			showToast("支付异常，请确认是否正确支付！");
			callbackContext.sendPluginResult(new PluginResult(
					PluginResult.Status.ERROR, "支付异常，请确认是否正确支付！"));
			System.out.println("------支付异常" );
		}
	}

}
