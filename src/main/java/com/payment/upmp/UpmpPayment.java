/*
 * Asks the app's server for a UnionPay trade number on a background thread, then launches
 * UpmpActivity through the Cordova plugin so the plugin's onActivityResult gets the payment result
 * with request code 0. The parameter map is shared state: it supplies the query values, and its
 * "out_trade_no" entry is overwritten with the server's value. Failures surface only through the
 * public msg field.
 */
package com.payment.upmp;

import android.content.Intent;

import com.dravonex.kymh.R;
import com.dravonex.kymh.utils.NetworkTool;

import java.net.URLEncoder;
import java.util.Map;

import org.apache.cordova.CordovaPlugin;
import org.json.JSONObject;

public class UpmpPayment {
	
	private Map<String,String> data_dict = null;
	public String msg;
	private CordovaPlugin plugin;
	
	public UpmpPayment(CordovaPlugin plugin,Map<String,String> paramsMap) {
		this.data_dict = paramsMap;
		this.plugin = plugin;
	}
	
	public void start() {
		
		// Returns at once; msg is written later on the worker thread, so reading it right after
		// start may see nothing.
		newTast2Payment();
		
	}

	private void newTast2Payment() {
		new Thread(){
			@Override
			public void run() {
				getOrderNoFromService();
			}
		}.start();
		
	}
	
	private void getOrderNoFromService() {
		String url;
		String content;
		try {
			// Only subject and body are URL-encoded as UTF-8; if either is missing, encode throws
			// and the catch sets msg.
			url = plugin.cordova.getActivity().getString(R.string.ServerUrl)
					+"payment/action/PaymentActionC.jspx?op=upmpPurchase&loc=c"
					+"&out_trade_no="+data_dict.get("out_trade_no")
					+"&hospitalID="+data_dict.get("hospitalID")
					+"&USER_ID="+data_dict.get("user_id")
					+"&SUBJECT="+URLEncoder.encode(data_dict.get("subject"), "UTF-8")
					+"&BODY="+URLEncoder.encode(data_dict.get("body"), "UTF-8")
					+"&AMOUNT="+data_dict.get("total_fee")
					+"&payment_type="+data_dict.get("payment_type");
			System.out.println(url);
			content = NetworkTool.getContent(url);
			// An empty or null response leaves msg unchanged and launches nothing.
			if(null ==content || content.length() == 0){
			}else
			{
			JSONObject json = new JSONObject(content);
			boolean status = json.getBoolean("success");
			if(!status){
				msg = "连接服务器异常！";
			}
			else{
				String out_trade_no = json.getString("out_trade_no");
				data_dict.put("out_trade_no", out_trade_no);
				Intent intent = new Intent(plugin.cordova.getActivity(), UpmpActivity.class);
				intent.putExtra("out_trade_no", data_dict.get("out_trade_no"));
				plugin.cordova.startActivityForResult(plugin, intent, 0);
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
			msg = "连接服务器异常！";
		}
	}
}
