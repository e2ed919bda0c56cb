/*
 * Shows a full-screen image and hands a bank payment page to whatever app handles ACTION_VIEW for
 * an https address built from the merchNo, orderNo and orderDate extras. When the user comes back,
 * the activity finishes with pay_result set to bocom. It never learns the payment outcome itself.
 */
package com.dravonex.kymh.payment.bocom;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravonex.kymh.R;

public class B2CActivity extends Activity {

	/**
	 * True only for the onResume that directly follows onCreate; any later resume means the user
	 * has returned from the viewer.
	 */
	private boolean isFirst = true;
	String merchNo = null;
	String orderNo = null;
	String orderDate = null;
	String msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView img = new ImageView(this);
		img.setImageResource(R.drawable.screen);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		img.setLayoutParams(layoutParams);
		setContentView(img);

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);

		Intent launchIntent = getIntent();
		merchNo = launchIntent.getStringExtra("merchNo");
		orderNo = launchIntent.getStringExtra("orderNo");
		orderDate = launchIntent.getStringExtra("orderDate");

		StringBuffer buf = new StringBuffer();
		buf.append("https://pbanktest.95559.com.cn/mobilebank/B2CPayment");
		buf.append("?merchNo=" + merchNo);
		buf.append("&orderNo=" + orderNo);
		buf.append("&orderDate=" + orderDate);
		buf.append("&ssl=true");
        System.out.println(buf);
		Uri content_url = Uri.parse(buf.toString());
		intent.setData(content_url);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		// The first resume is only the initial launch, so it is skipped; the next one finishes
		// with pay_result bocom, and super.onResume still runs after finish is called.
		if (!isFirst) {
			Intent resultIntent = new Intent();
			resultIntent.putExtra("pay_result", "bocom");
			setResult(Activity.RESULT_CANCELED, resultIntent);
			finish();
		}
		isFirst = false;
		super.onResume();
	}

}
