/*
 * Takes a payment request from JavaScript as seven string arguments, stores them in one shared map
 * and starts the payment class that matches the action name, passing it the plugin, the map and
 * the callback. The outcome comes back through onActivityResult, which reads the "pay_result" and
 * "pay_result_status" extras, turns them into a message and sends OK only for success and ERROR
 * for everything else. The "bocom" and "wxpay" results are instead handed back to the payment
 * object kept from an earlier execute. So execute must run first: it sets the callback and the
 * fields that onActivityResult reuses.
 */
package com.dravonex.kymh.plugin.payment;

import android.content.Intent;
import android.util.Log;

import com.dravonex.kymh.payment.alipay.AliPayment;
import com.dravonex.kymh.payment.allinpay.AllinPayment;
import com.dravonex.kymh.payment.bocom.BocomPayment;
import com.dravonex.kymh.payment.quyipay.QYPayment;
import com.dravonex.kymh.payment.umspay.UmsPayment;
import com.dravonex.kymh.payment.upmp.UpmpPayment;
import com.dravonex.kymh.payment.wxpay.WxPayment;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class PaymentPlugin extends CordovaPlugin {

    /**
     * Each action name is compared with equals against the action string from JavaScript; an
     * action matching none of them makes execute return false without sending any result.
     */
    private static final String ACTION_BOCOM = "bocom";
    
    private static final String ACTION_ALIPAY = "alipay";
    
    private static final String ACTION_UPMP = "uppay";
    
    private static final String ACTION_WXPAY = "wxpay";

    private static final String ACTION_QYPAY = "qypay";

    private static final String ACTION_ALLIN = "allinpay";

    private static final String ACTION_UMSPAY = "umspay";

    /**
     * One map per plugin instance: each valid execute overwrites the same seven keys instead of
     * building a new map, and onActivityResult passes this same map to any payment object it has
     * to create.
     */
    private Map<String, String> data_dict = new HashMap<String, String>();

    /**
     * Holds the context of the latest execute only, so a result that arrives after a newer call is
     * reported to the newer call.
     */
    private CallbackContext callbackContext;

    /**
     * These flows are kept in fields because onActivityResult may need the same object again; the
     * alipay and umspay objects are only local.
     */
    private UpmpPayment upmpPayment;
    private BocomPayment bocomPayment;
    private WxPayment wxpayment;
    private QYPayment qyPayment;
    private AllinPayment allinPayment;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        boolean ret = false;

        // Exactly seven arguments are required, in the order out_trade_no, subject, body,
        // total_fee, payment_type, hospitalID, user_id; any other count sends ERROR and returns
        // false.
        if (args.length() != 7) {
            this.callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "参数错误"));
        } else {
            Log.d("LOG", action);

            data_dict.put("out_trade_no", args.getString(0));
            data_dict.put("subject", args.getString(1));
            data_dict.put("body", args.getString(2));
            data_dict.put("total_fee", args.getString(3));

            data_dict.put("payment_type", args.getString(4));

            this.data_dict.put("hospitalID", args.getString(5));
            this.data_dict.put("user_id", args.getString(6));
            // Example: action "wxpay" with seven arguments creates a WxPayment, stores it in
            // wxpayment, calls start() and returns true.
            if (ACTION_ALIPAY.equals(action)) {
                AliPayment alipayment = new AliPayment(this, data_dict, callbackContext);
                alipayment.start();
                ret = true;

            } else if (ACTION_UPMP.equals(action)) {
                upmpPayment = new UpmpPayment(this, data_dict, callbackContext);
                upmpPayment.start();
                ret = true;
            } else if (ACTION_UMSPAY.equals(action)) {

                UmsPayment umspayment = new UmsPayment(this, data_dict, callbackContext);
                umspayment.start();
                ret = true;
            }else if(ACTION_BOCOM.equals(action)){
                bocomPayment = new BocomPayment(this, data_dict, callbackContext);
                bocomPayment.start();
                ret = true;
            }else if(ACTION_WXPAY.equals(action)){
                wxpayment = new WxPayment(this, data_dict, callbackContext);
                wxpayment.start();
                ret = true;
            }else if(ACTION_QYPAY.equals(action)){
                qyPayment = new QYPayment(this, data_dict, callbackContext);
                qyPayment.start();
                ret = true;
            } else if (ACTION_ALLIN.equals(action)) {
                allinPayment = new AllinPayment(this, data_dict, callbackContext);
                allinPayment.start();
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String payResult = "";
        String status = "";
        // A null Intent sends nothing, so the JavaScript call gets no answer from this method.
        if (data != null) {
            payResult = data.getStringExtra("pay_result");
            status = data.getStringExtra("pay_result_status");
            // A result without pay_result is not a confirmed payment.
            if (payResult == null) {
                payResult = "fail";
            }

            String msg = "";
            /*************************************************
             * 处理支付控件返回的支付结果
             ************************************************/
            if (payResult.equalsIgnoreCase("success")) {

                msg = "支付成功！";

            } else if (payResult.equalsIgnoreCase("fail")) {

                msg = "支付失败！";

            } else if (payResult.equalsIgnoreCase("cancel")) {

                msg = "用户取消了支付";

            }else if(payResult.equalsIgnoreCase("isNotInstall")){

                // If this instance never ran an uppay action, an UpmpPayment is built from the
                // current map and callback only to show its dialog.
                if(this.upmpPayment==null){
                    this.upmpPayment = new UpmpPayment(this, data_dict, callbackContext); 
                }
                this.upmpPayment.createAlertDialog();
                msg = "下载银联插件";
            }else if(payResult.equalsIgnoreCase("isNotInstallAllin")){
                if (this.allinPayment==null){
                    this.allinPayment = new AllinPayment(this, data_dict, callbackContext);
                }
                 this.allinPayment.createAlertDialog();
                 msg = "下载通联移动支付插件";

            }else if(payResult.equals("bocom")){
                System.out.println("-----------");
                bocomPayment.newTast3Payment();
                return;
            }else if(payResult.equals("wxpay")){
                System.out.println("-----------");
                // status is the "pay_result_status" extra and is null when the Intent lacks it.
                wxpayment.newTast3Payment(status);
                return;
            }else{
                // Any other value becomes the error message as it stands, e.g. "timeout" is sent
                // as ERROR "timeout".
                msg = payResult;
            }
            // Only "success" gives OK; fail, cancel and both plugin-download cases all send ERROR.
            if (payResult.equalsIgnoreCase("success")) {
                System.out.println("success");
                this.callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, msg));
            } else {
                this.callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, msg));
            }
        }
    }

}
