/*
 * Sits between the caller and the UPPayAssistEx payment control. It takes a trade number and a
 * mode from the launching intent and starts the control. It then passes the control's answer back
 * to whoever started it, in the "pay_result" extra. If the control is missing or outdated, it
 * finishes at once with "isNotInstall". Every path finishes with RESULT_CANCELED, so callers must
 * read the extra, not the result code.
 */
package com.dravonex.kymh.payment.upmp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unionpay.UPPayAssistEx;

public class UpmpActivity extends Activity {
    /**
     * These are the codes startPay returns when it cannot take over. Any other return leaves this
     * activity open, and the answer then comes through onActivityResult.
     */
    private static final int PLUGIN_NOT_INSTALLED = -1;// 支付控件未安装
    private static final int PLUGIN_NEED_UPGRADE = 2;// 支付控件需要升级
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent=getIntent();
        // UpmpPayment fills these extras from the server's reply. An absent extra reaches startPay
        // as null.
        String out_trade_no = intent.getStringExtra("out_trade_no");
        String modeType = intent.getStringExtra("modeType");
        
        // 调起银联支付控件：交易流水号与渠道模式由服务端返回
        int ret = UPPayAssistEx.startPay(this, null, null, out_trade_no, modeType);
        // 当插件没安装（PLUGIN_NOT_INSTALLED）或需要升级（PLUGIN_NEED_UPGRADE）时   
        if (ret  == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
            // Only these two codes end the activity here.
            Intent resultIntent = new Intent();
            resultIntent.putExtra("pay_result", "isNotInstall");
            setResult(Activity.RESULT_CANCELED, resultIntent);
            finish();
        }
    }
    
    /**
     * 接收支付控件返回的支付结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if(data!=null){
	        // The control's pay_result string is forwarded unchanged, so its values reach the
	        // caller as they are.
	        String pay_result = data.getExtras().getString("pay_result");
	        Intent intent = new Intent();
	        intent.putExtra("pay_result", pay_result);
	        // RESULT_CANCELED is sent even after a payment completes, so the outcome is carried
	        // only by pay_result.
	        setResult(Activity.RESULT_CANCELED, intent);
	        finish();
    	} else {
	        // 用户未完成支付即返回
	        Intent intent = new Intent();
	        intent.putExtra("pay_result", "cancel");
	        setResult(Activity.RESULT_CANCELED, intent);
	        finish();
    	}
    }
}
