/*
 * Hands a server-issued trade number and mode to the UnionPay assistant and passes its outcome
 * back to whoever started this activity. Every path finishes with RESULT_CANCELED, so callers must
 * read the pay_result extra, not the result code, to learn the outcome.
 */
package com.dravonex.kymh.payment.quyipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unionpay.UPPayAssistEx;

public class QYPayActivity extends Activity {
	private static final int PLUGIN_NOT_INSTALLED = -1;
	private static final int PLUGIN_NEED_UPGRADE = 2;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String out_trade_no = intent.getStringExtra("out_trade_no");
		String modeType = intent.getStringExtra("modeType");
		Log.i("log", out_trade_no);
		int ret = UPPayAssistEx.startPay(this, null, null, out_trade_no,
				modeType);
		// Either of these two return codes means the UnionPay plugin cannot run, so the activity
		// ends at once with isNotInstall instead of waiting in onActivityResult.
		if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {		
			Intent mIntent = new Intent();
			mIntent.putExtra("pay_result", "isNotInstall");
			this.setResult(Activity.RESULT_CANCELED, mIntent);
			this.finish();
			return;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			// The pay_result string from the payment screen is copied through unchanged.
			String payResult = data.getExtras().getString("pay_result");
			Intent mIntent = new Intent();
			mIntent.putExtra("pay_result", payResult);
			this.setResult(Activity.RESULT_CANCELED, mIntent);
			this.finish();
		} else {
			// 用户未完成支付即返回
			Intent mIntent = new Intent();
			mIntent.putExtra("pay_result", "cancel");
			this.setResult(Activity.RESULT_CANCELED, mIntent);
			this.finish();
		}
	}
}
