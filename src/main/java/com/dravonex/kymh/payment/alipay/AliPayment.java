/*
 * Runs one payment per start call: a background thread fetches payment parameters and an order
 * record from the app's server, merges them into the caller's map, compares the server amount with
 * the caller's, builds and RSA-signs an order string and hands it to the Alipay PayTask. The
 * outcome returns through the Cordova callback as OK or ERROR. The static isEnter flag is shared
 * by all instances and blocks a second start until the flow resets it to false.
 */
package com.dravonex.kymh.payment.alipay;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alipay.sdk.app.PayTask;
import com.dravonex.kymh.R;
import com.dravonex.kymh.update.UpdateConfig;
import com.dravonex.kymh.utils.NetworkTool;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;

public class AliPayment {
	/**
	 * Static, so it spans instances: while true, start() does nothing.
	 */
	public static Boolean isEnter = false;
	private CordovaPlugin plugin;
	private Map<String ,String> data_dict;
	private CallbackContext callbackContext;
	
	public AliPayment(CordovaPlugin plugin,Map<String ,String> data_dict,CallbackContext callbackContext)
	{
		this.plugin = plugin;
		this.data_dict = data_dict;
		this.callbackContext = callbackContext;
	}
	
	public void start()
	{
		if(!isEnter){
			isEnter = true;
			// The install check result is only printed; payment proceeds either way.
			Boolean isInstalled = isAppInstalled(plugin.cordova.getActivity(),"com.alipay.android.app");
			System.out.println(isInstalled);
			// start() returns at once; the result arrives later through callbackContext.
			newTask2Payment();
		}
	}
	
	private void newTask2Payment() {
		new Thread() {
			@Override
			public void run() {
				getPaymentParamsFromService();
			}
		}.start();
	}
	
	private void getPaymentParamsFromService()
	{
		try {
			// Query values come straight from data_dict; a missing key is concatenated as the text
			// null.
			String url = plugin.cordova.getActivity().getString(R.string.ServerUrl)
					+ "payment/action/PaymentActionC.jspx?op=alipayPayment&loc=c&hospitalID="
					+ data_dict.get("hospitalID")
					+ "&out_trade_no="
					+ data_dict.get("out_trade_no")
					+ "&payment_type="
					+ data_dict.get("payment_type")
					+ "&transType=09&opVersion="
					+ UpdateConfig.getVersionName(plugin.cordova.getActivity());
			String paymentInfo = NetworkTool.getContent(url);
			// A null or empty body, a false success flag and any exception all report the same
			// error text and reset isEnter.
			if (paymentInfo == null
					|| paymentInfo.length() == 0) {
				this.callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,"连接服务器异常！"));
				isEnter = false;
				return;
			}
			JSONObject json = new JSONObject(paymentInfo);
			boolean status = json.getBoolean("success");// 接口调用是否成功
			if (!status) {
				this.callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,"连接服务器异常！"));
				isEnter = false;
				return;
			}
			// 获取params_info并保存数据
			JSONObject params_info = new JSONObject(
					json.getString("params_info"));
			// The caller's map is changed in place: server values are added next to the caller's
			// own keys.
			data_dict.put("partner", params_info.getString("PARTNER"));
			data_dict.put("seller_id", params_info.getString("SELLER_ID"));
			data_dict.put("public_key", params_info.getString("PUBLIC_KEY"));
			data_dict.put("sign_type", params_info.getString("SIGN_TYPE"));
			data_dict.put("service", params_info.getString("SERVICE"));
			data_dict.put("_input_charset",
					params_info.getString("INPUT_CHARSET"));
			data_dict.put("it_b_pay", params_info.getString("IT_B_PAY"));
			data_dict.put("notify_url", params_info.getString("NOTIFY_URL"));
			data_dict
					.put("private_key", params_info.getString("PRIVATE_KEY"));
			// 获取record_info
			JSONObject record_info = new JSONObject(
					json.getString("record_info"));
			// Replaced with the server's record value, so the signed order carries the server's
			// trade number.
			data_dict.put("out_trade_no",
					record_info.getString("OUT_TRADE_NO"));
			// Upper-case keys hold server or encoded values, lower-case ones the caller's;
			// checkAmountIsAble compares TOTAL_FEE with total_fee.
			data_dict.put("HOSPITAL_ID", data_dict.get("hospitalID"));
			data_dict.put("SUBJECT",
					URLEncoder.encode(data_dict.get("subject"), "UTF-8"));
			data_dict.put("TOTAL_FEE", record_info.getString("TOTAL_FEE"));
			data_dict.put("BODY",
					URLEncoder.encode(data_dict.get("body"), "UTF-8"));
			// pay() runs on this worker thread inside this try, so its exceptions also end in the
			// catch below.
			pay();
		} catch (Exception e) {
			e.printStackTrace();
			this.callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,"连接服务器异常！"));
			isEnter = false;
		}
	}
	private void pay() {
		// 检查金额是否一致
		if (!checkAmountIsAble()) {
			this.callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,"金额与实际不符！"));
			isEnter = false;
			return;
		}
		String orderInfo = getOrderInfo(data_dict.get("SUBJECT"),
				data_dict.get("BODY"),
				data_dict.get("TOTAL_FEE"));
		// Signed with the private_key taken from the server response; the raw order string is
		// signed, then the signature is URL-encoded.
		String sign = sign(orderInfo);
		try {
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// On failure the flow continues with the unencoded signature and still resets isEnter
			// at the end.
			isEnter = false;
			e.printStackTrace();
		}
		// Final form: order fields, then &sign="...", then &sign_type="RSA".
		final String payInfo = orderInfo + "&sign=" + "\"" + sign + "\""
				+ "&" + getSignType();
		PayTask alipay = new PayTask(plugin.cordova.getActivity());
		String result = alipay.pay(payInfo);
		PayResult payResult = new PayResult(result);
		String resultStatus = payResult.getResultStatus().toString();
		// Only a result status of "9000" reports OK; every other status reports ERROR with no
		// message.
		if("9000".equals(resultStatus))
		{
			this.callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK,"交易处理成功！"));
		}
		else
		{
			this.callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR));
		}
		isEnter = false;
	}
	
	private boolean checkAmountIsAble() {
		// Compared exactly as doubles: 12.50 and 12.5 match, while a missing key makes parseDouble
		// throw into the caller's catch.
		double real_amount = Double.parseDouble(data_dict.get("TOTAL_FEE"));
		double input_amount = Double.parseDouble(data_dict.get("total_fee"));
		if (real_amount == input_amount) {
			return true;
		} else {
			return false;
		}
	}


	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	private String getOrderInfo(String subject, String body, String price) {
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + data_dict.get("partner")
				+ "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\""
				+ data_dict.get("seller_id") + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\""
				+ data_dict.get("out_trade_no") + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\""
				+ data_dict.get("notify_url") + "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间
		orderInfo += "&it_b_pay=\"" + data_dict.get("it_b_pay")
				+ "\"";

		orderInfo += "&return_url=\"m.alipay.com\"";

		// service, payment_type and _input_charset are fixed literals here, so the map values
		// under those keys are not used.
		return orderInfo;
	}

	

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	public String sign(String content) {
		return SignUtils.sign(content, data_dict.get("private_key"));
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	public String getSignType() {
		return "sign_type=\"RSA\"";
	}
	

	public boolean isAppInstalled(Context context, String packagename) {
		PackageInfo packageInfo;
		try {
			// A missing package throws NameNotFoundException, which becomes false; either outcome
			// is also printed.
			packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
			e.printStackTrace();
		}
		if (packageInfo == null) {
			System.out.println("没有安装");
			return false;
		} else {
			System.out.println("已经安装");
			return true;
		}

	}

}
