/*
 * Extracts resultStatus from a payment result string of key={value} fields joined by semicolons.
 * Other fields are skipped, and a null input leaves the status null.
 */
package com.dravonex.kymh.payment.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝支付结果：解析 PayTask.pay 返回的 resultStatus={..};memo={..};result={..}
 */
public class PayResult {

	/**
	 * A value ends at the first } followed by ; or the end of text, so memo={a}b};x={} gives the
	 * memo a}b.
	 */
	private static final Pattern FIELD = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;|$)", Pattern.DOTALL);

	private String resultStatus;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		Matcher m = FIELD.matcher(rawResult);
		while (m.find()) {
			if ("resultStatus".equals(m.group(1))) {
				resultStatus = m.group(2);
			}
		}
	}

	/** 结果码，如 9000 成功、6001 用户取消；结果中没有时为 null */
	public String getResultStatus() {
		return resultStatus;
	}
}
