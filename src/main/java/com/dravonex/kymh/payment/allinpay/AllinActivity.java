/*
 * Hands a payment request to the APPayAssistEx assistant app and turns its outcome into a
 * pay_result string for the caller. onCreate reads the pay data and server mode from the launching
 * intent and checks that the assistant package is installed. It then either starts the payment or
 * finishes at once with isNotInstallAllin. onActivityResult parses the assistant's JSON reply and
 * finishes with success, fail or cancel. The caller learns the outcome from pay_result, because
 * every path sets the result code to RESULT_CANCELED.
 */
package com.dravonex.kymh.payment.allinpay;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.allinpay.appayassistex.APPayAssistEx;

import org.json.JSONException;
import org.json.JSONObject;

public class AllinActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String server_model = intent.getStringExtra("server_model");
		String pay_data = intent.getStringExtra("pay_data");
		try {
			// getPackageInfo throws NameNotFoundException when the package is absent, so the catch
			// below handles the not-installed case in the same way as the null check.
			PackageInfo packInfo = this.getApplicationContext()
					.getPackageManager()
					.getPackageInfo("com.allinpay.appayassistex", 0);
			if (packInfo == null) {
				Intent resultIntent = new Intent();
				resultIntent.putExtra("pay_result", "isNotInstallAllin");
				setResult(Activity.RESULT_CANCELED, resultIntent);
				finish();
			} else {
				APPayAssistEx.startPay(AllinActivity.this, pay_data,
						server_model);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Intent resultIntent = new Intent();
			resultIntent.putExtra("pay_result", "isNotInstallAllin");
			setResult(Activity.RESULT_CANCELED, resultIntent);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results for the assistant's own request code are handled; any other request code
		// falls through without finishing this activity.
		if (APPayAssistEx.REQUESTCODE == requestCode) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				String result = bundle.getString("result");
				String allinpay_pay_res = null;
				try {
					JSONObject resultJson = new JSONObject(result);
					allinpay_pay_res = resultJson
							.getString("allinpay_pay_res");
					// allinpay_pay_res is already set before these lookups, so a JSONException
					// from a missing amount, time or order id does not change the outcome chosen
					// below.
					resultJson.getString("payAmount");
					resultJson.getString("payTime");
					resultJson.getString("payOrderId");

				} catch (JSONException e) {
					e.printStackTrace();
				}
				Intent intent = new Intent();
				// Only the exact value allinpay_pay_success maps to success; a null left by a
				// parse failure, or any other value, maps to fail.
				if (allinpay_pay_res != null
						&& allinpay_pay_res.equals("allinpay_pay_success")) {
					intent.putExtra("pay_result", "success");
				} else {
					intent.putExtra("pay_result", "fail");
				}
				setResult(Activity.RESULT_CANCELED, intent);
				finish();
			} else {
				// 用户未完成支付即返回
				Intent intent = new Intent();
				intent.putExtra("pay_result", "cancel");
				setResult(Activity.RESULT_CANCELED, intent);
				finish();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
