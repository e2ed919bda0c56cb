/*
 * Cordova payment entry point. execute copies seven positional arguments into a shared map and
 * hands that map to an Alipay or UPMP payment object, chosen by the action name. onActivityResult
 * turns a returned pay_result extra into an OK or error callback with a message. The callback
 * context from the latest execute call is kept in a field for that later reply.
 */
package com.payment;

import android.content.Intent;

import com.payment.alipay.AliPayment;
import com.payment.upmp.UpmpPayment;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class PaymentPlugin extends CordovaPlugin {
	
	private static final String ACTION_ALIPAY = "alipay";
	private static final String ACTION_UPMP = "upmp";
	
	private CallbackContext callbackContext;
    /**
     * One map per plugin instance, so each call overwrites the same keys and keeps any extra keys
     * added by earlier payments.
     */
    private Map<String, String> data_dict = new HashMap<String, String>();
    
	/**
	 * 入口识别各支付方式的调用
	 */
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		boolean result = false;
		this.callbackContext = callbackContext;
		// Any argument count other than seven sends an error and returns false. Arguments are read
		// by index: 0 is out_trade_no and 6 is user_id.
		if(args.length() != 7){
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "参数错误"));
		}else{
			data_dict.put("out_trade_no", args.getString(0));
			data_dict.put("subject", args.getString(1));
			data_dict.put("body", args.getString(2));
			data_dict.put("total_fee", args.getString(3));
			data_dict.put("payment_type", args.getString(4));
			data_dict.put("hospitalID", args.getString(5));
			data_dict.put("user_id", args.getString(6));
			// 如果支付宝支付
			if (ACTION_ALIPAY.equals(action)) {
				AliPayment aliPayment = new AliPayment(this, data_dict, callbackContext);
				aliPayment.start();
				result = true;
			}else if(ACTION_UPMP.equals(action)){ // 如果银行卡支付
				UpmpPayment upmpPayment = new UpmpPayment(this, data_dict);
				upmpPayment.start();
				result = true;
			}
		}
    	// With seven arguments and an unknown action, false is returned and no callback is sent.
    	return result;
    }
	
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A null intent produces no callback at all.
		if (intent != null) {
			String payResult = intent.getStringExtra("pay_result");
			// A result without pay_result is not a confirmed payment.
			if (payResult == null) {
				payResult = "fail";
			}
			 String msg = "";
			 if(payResult.equalsIgnoreCase("success")){
			    	msg = "支付成功！";
			 }else if(payResult.equalsIgnoreCase("fail")){
			    	msg = "支付失败！";
			 }else if(payResult.equalsIgnoreCase("cancel")){
			    	msg = "用户取消了支付";
			 }else{
				    // Unrecognised values become the message itself. For example, "abc" is sent
				    // back as an error with the text "abc".
				    msg = payResult;
			}

            if(payResult.equalsIgnoreCase("success")){
            	System.out.println("success");
            	callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, msg));
            }
            else{
            	callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, msg));
            }
		  }
	}
}
