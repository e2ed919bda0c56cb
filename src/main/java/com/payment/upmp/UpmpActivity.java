/*
 * Starts a UnionPay payment for the trade number in the "out_trade_no" extra on creation, then
 * hands the returned "pay_result" string back to its launcher and finishes.
 */
package com.payment.upmp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unionpay.UPPayAssistEx;

public class UpmpActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String out_trade_no = getIntent().getStringExtra("out_trade_no");
		UPPayAssistEx.startPay(this, null, null, out_trade_no, "01");
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null ) {
			Bundle bundle=data.getExtras(); 
			String pay_result=bundle.getString("pay_result");
			Intent intent = new Intent();
			intent.putExtra("pay_result", pay_result);
			// The code is always RESULT_CANCELED, so callers must read the pay_result extra to
			// learn the outcome; null data leaves the activity open.
			setResult(Activity.RESULT_CANCELED, intent);
			finish();
		}
	}
	

}
