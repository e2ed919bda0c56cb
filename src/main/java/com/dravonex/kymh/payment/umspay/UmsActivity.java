/*
 * Passes a server-built XML order to the Initialize payment activity, then turns the XML result
 * held by Utils into a pay_result extra for its caller. onCreate launches the payment screen. Each
 * onResume checks Utils.getPayResult; when a result is present, it parses it, confirms the success
 * and timeout codes with the server through checkResultOffMainThread, sets the result and
 * finishes. Utils.initPayResult is called on every resume.
 */
package com.dravonex.kymh.payment.umspay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.hxcr.umspay.activity.Initialize;
import com.hxcr.umspay.util.Utils;
import com.dravonex.kymh.R;
import com.dravonex.kymh.utils.NetworkTool;

import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.dom4j.DocumentException;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.json.JSONObject;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class UmsActivity extends Activity {

	/**
	 * Kept for the status query, which looks the trade up by this number.
	 */
	private String out_trade_no;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String content = getIntent().getStringExtra("content");
		out_trade_no = getIntent().getStringExtra("out_trade_no");
		Intent intent = new Intent(UmsActivity.this, Initialize.class);
		intent.putExtra("xml", content);
		// Started without a result request; the outcome is picked up in onResume when this
		// activity returns to the foreground.
		intent.putExtra("istest", "0");
		startActivity(intent);
	}

	protected void onResume() {
		// Also runs right after onCreate; when no result is present, only the reset below runs.
		if (Utils.getPayResult() != null) {
			System.out.println(Utils.getPayResult());
			Map<String, String> result = null;
			try {
				result = parse(Utils.getPayResult());
			} catch (DocumentException e) {
				e.printStackTrace();
			}
			// When parsing fails, result stays null and the activity finishes without setResult,
			// so the caller gets RESULT_CANCELED with no data.
			if (result != null) {
				Intent intent = new Intent();
				String status;
				// For 0000 and 1018 the server's answer wins, and when the query gives nothing the
				// default for that code is used: success or timeOut. 2222 maps to cancel, and any
				// other code passes respDesc through.
				if ("0000".equals(result.get("respCode"))) {
					status = checkResultOffMainThread();
					if (status != null && status.length() > 0) {
						intent.putExtra("pay_result", status);
					} else {
						intent.putExtra("pay_result", "success");
					}
				} else if ("2222".equals(result.get("respCode"))) {
					intent.putExtra("pay_result", "cancel");
				} else if ("1018".equals(result.get("respCode"))) {
					// 超时，需要查询
					status = checkResultOffMainThread();
					if (status != null && status.length() > 0) {
						intent.putExtra("pay_result", status);
					} else {
						intent.putExtra("pay_result", "timeOut");
					}
				} else {
					intent.putExtra("pay_result", result.get("respDesc"));
				}
				// Every outcome uses RESULT_CANCELED, so the caller must read pay_result.
				this.setResult(Activity.RESULT_CANCELED, intent);
			}
			Utils.initPayResult();
			finish();
		}
		Utils.initPayResult();
		super.onResume();
	}

	/**
	 * Maps element name to text for each child of any umspay element, e.g.
	 * <umspay><respCode>2222</respCode></umspay> gives {respCode=2222}. A repeated name keeps the
	 * last text, and malformed XML throws DocumentException.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, String> parse(String xml)
			throws DocumentException {
		SAXReader reader = new SAXReader();
		// Never resolve external entities
		reader.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		List<Node> nodeList = reader.read(new StringReader(xml))
				.selectNodes("//umspay/*");

		Map<String, String> result = new HashMap<String, String>();
		for (Node node : nodeList) {
			result.put(node.getName(), node.getText());
		}
		return result;
	}

	/** Android refuses network on the main thread: the query runs on a thread of its own, which onResume waits for. */
	private String checkResultOffMainThread() {
		FutureTask<String> query = new FutureTask<String>(new Callable<String>() {
			public String call() {
				return checkResultFromService();
			}
		});
		new Thread(query).start();
		try {
			// get blocks onResume until the query thread finishes; any failure, including an
			// interrupted wait, returns null so the caller falls back to its default.
			return query.get();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns success when TRADE_STATUS is 1 and fail for any other value. It returns null when
	 * the reply is empty, success is false or anything throws.
	 */
	private String checkResultFromService() {
		String pay_status = null;
		try {
			String url = getString(R.string.ServerUrl)
					+ "payment/action/PaymentActionC.jspx?op=singleTradeQuery&loc=c&out_trade_no="
					+ out_trade_no;
			System.out.println(url);
			String paymentInfo = NetworkTool.getContent(url);
			if (paymentInfo == null || paymentInfo.length() == 0) {
				return pay_status;
			}

			JSONObject json = new JSONObject(paymentInfo);
			boolean status = json.getBoolean("success");
			if (status) {
				// Reading data as a string and parsing it again accepts either a nested object or
				// a string that holds JSON.
				JSONObject data = new JSONObject(json.getString("data"));
				String trade_status = data.getString("TRADE_STATUS");
				if ("1".equals(trade_status)) {
					pay_status = "success";
				} else {
					pay_status = "fail";
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pay_status;
	}

}
