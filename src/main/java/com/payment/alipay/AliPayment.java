/*
 * Runs an Alipay payment on a background thread. It fetches merchant parameters and the
 * server-side amount for the order and merges them into the shared map. It then checks that amount
 * against the one passed in, builds and signs the order string, and calls the Alipay SDK. The
 * callback reports success only when the result code is "9000"; otherwise it reports an error with
 * the result memo. An exception thrown anywhere in the fetch or in pay is reported as a generic
 * server error.
 */
package com.payment.alipay;

import android.os.Handler;
import android.util.Log;

import com.alipay.android.app.sdk.AliPay;
import com.dravonex.kymh.R;
import com.dravonex.kymh.payment.alipay.SignUtils;
import com.dravonex.kymh.utils.NetworkTool;

import java.net.URLEncoder;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;

public class AliPayment {
	private Map<String, String> data_dict; // 所有数据存储在这里
	private Handler mHandler = new Handler();
	private CordovaPlugin plugin;
	public static final String TAG = "alipay-plugin";
	private CallbackContext callbackContext;
	
	public AliPayment( CordovaPlugin plugin, Map<String, String> data_dict, CallbackContext callbackContext ) {
		this.plugin = plugin;
		this.data_dict = data_dict;
		this.callbackContext = callbackContext;
	}
	
	public void start() {
		newTast2Payment();
	}

	private void newTast2Payment() {
		// Both the HTTP request and the blocking AliPay.pay call run on this thread, off the
		// caller's thread.
		new Thread() {
			public void run() {
				/** 从服务器获取必要的信息支持，比如商户ID等 */
				getPaymentParamsFromService();
			}
		}.start();
	}

	private void pay() {
		// Relies on getPaymentParamsFromService having already filled TOTAL_FEE, the keys and the
		// merchant fields.
		if (!checkAmountIsAble()) {
	    	callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "金额与实际不符！"));
		} else {
			String info = getPayInfo();
			String sign = SignUtils.sign(info, data_dict.get("private_key"));
			sign = URLEncoder.encode(sign);
			// The signature covers the unsigned string; the result is
			// info&sign="<encoded>"&sign_type="<type>".
			info += "&sign=\"" + sign + "\"&" + "sign_type=\""
					+ data_dict.get("sign_type") + "\"";

			AliPay alipay = new AliPay(plugin.cordova.getActivity(), mHandler);

			String result = alipay.pay(info);

			Log.i(TAG, "result = " + result);
			Result resultObj = new Result(result, data_dict.get("public_key"));
			resultObj.parseResult();
			// The signature check only affects logging; the callback depends on resultCode alone.
			if (resultObj.isSignOk) {
				Log.i(TAG, " sign is ok！ ");
			}

			if ("9000".equals(resultObj.resultCode)) {
			   callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, "交易处理成功！"));
			} else {
			   callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, resultObj.memo));
			}
		}
	}

	private String getPayInfo() {
		// Builds key="value" pairs joined by & in a fixed order. Only notify_url is URL-encoded.
		StringBuilder sb = new StringBuilder();

		sb.append("partner=\"");
		// 合作伙伴ID
		sb.append(data_dict.get("partner"));
		sb.append("\"&out_trade_no=\"");
		// 交易流水号:订单流水号
		sb.append(data_dict.get("out_trade_no"));
		sb.append("\"&subject=\"");
		// 交易标题
		sb.append(data_dict.get("subject"));
		sb.append("\"&body=\"");
		// 交易内容
		sb.append(data_dict.get("body"));
		sb.append("\"&total_fee=\"");
		// 交易金额
		sb.append(data_dict.get("total_fee"));
		sb.append("\"&notify_url=\"");
		// 网站的支付宝异步通知页面路径
		sb.append(URLEncoder.encode(data_dict.get("notify_url")));
		sb.append("\"&service=\"");
		// 交易类型
		sb.append(data_dict.get("service"));
		sb.append("\"&_input_charset=\"");
		// 参数的字符集编码格式
		sb.append(data_dict.get("_input_charset"));
		sb.append("\"&payment_type=\"");
		sb.append(data_dict.get("payment_type"));
		sb.append("\"&seller_id=\"");
		// 收款支付宝帐号
		sb.append(data_dict.get("seller_id"));
		sb.append("\"&it_b_pay=\"");
		sb.append(data_dict.get("it_b_pay"));
		sb.append("\"");
		return sb.toString();
	}

	private void getPaymentParamsFromService() {
		try {
			String urlPath = plugin.cordova.getActivity().getString(R.string.ServerUrl);
			System.out.println(urlPath);
			String url = urlPath + "payment/action/PaymentActionC.jspx?op=queryAlipayParams&loc=c&hospitalID=" + data_dict.get("hospitalID") + "&"
					+ "out_trade_no=" + data_dict.get("out_trade_no")+"&payment_type="+data_dict.get("payment_type");
			String result = NetworkTool.getContent(url);
			// A null or empty response and a success flag of false both send the same error.
			if (result != null && result.length() != 0) {
				JSONObject json = new JSONObject(result);
				boolean success = json.getBoolean("success");
				if (!success) {
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "连接服务器异常！"));
				} else {
					JSONObject params_info = new JSONObject(json
							.getString("params_info"));
					data_dict.put("partner", params_info.getString("PARTNER"));
					data_dict.put("seller_id", params_info
							.getString("SELLER_ID"));
					data_dict.put("public_key", params_info
							.getString("PUBLIC_KEY"));
					data_dict.put("sign_type", params_info
							.getString("SIGN_TYPE"));
					data_dict.put("service", params_info.getString("SERVICE"));
					data_dict.put("_input_charset", params_info
							.getString("INPUT_CHARSET"));
					data_dict.put("it_b_pay", params_info.getString("IT_B_PAY"));
					data_dict.put("notify_url", params_info.getString("NOTIFY_URL"));
					data_dict.put("private_key", params_info.getString("PRIVATE_KEY"));
					JSONObject record_info = new JSONObject(json.getString("record_info"));
					// The upper-case keys copy the caller's values, except TOTAL_FEE, which comes
					// from record_info. checkAmountIsAble therefore compares the server amount
					// with the passed-in total_fee.
					data_dict.put("OUT_TRADE_NO",data_dict.get("out_trade_no"));
					data_dict.put("HOSPITAL_ID",data_dict.get("hospitalID"));
					data_dict.put("SUBJECT",data_dict.get("subject"));
					data_dict.put("TOTAL_FEE", record_info.getString("TOTAL_FEE"));
					data_dict.put("BODY",data_dict.get("body"));	
					pay();
				}
			} else {
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "连接服务器异常！"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "连接服务器异常！"));
		}
	}

	private boolean checkAmountIsAble() {
		// Both amounts are compared as doubles, so "10.00" matches "10" but "10.01" does not. An
		// unparseable amount throws NumberFormatException, which the caller reports as a server
		// error.
		double realAmount = Double.parseDouble(data_dict.get("TOTAL_FEE"));
		double inputAmount = Double.parseDouble(data_dict.get("total_fee"));
		return realAmount == inputAmount;
	}
}
