/*
 * Parses an Alipay result string of key={value};… fields into resultCode and memo. It verifies the
 * signature in the result field against the Base64 X.509 RSA public key given at construction. The
 * public fields stay null, and isSignOk stays false, until parseResult runs.
 */
package com.payment.alipay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝返回结果：resultStatus={..};memo={..};result={..}，
 * result 中 sign 用支付宝公钥验签
 */
public class Result {

	private static final Pattern FIELD = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;|$)", Pattern.DOTALL);

	private String rawResult;
	private String publicKey;

	public String resultCode;
	public String memo;
	public boolean isSignOk = false;

	public Result(String rawResult, String publicKey) {
		this.rawResult = rawResult;
		this.publicKey = publicKey;
	}

	public void parseResult() {
		if (rawResult == null) {
			return;
		}
		String result = null;
		Matcher m = FIELD.matcher(rawResult);
		while (m.find()) {
			if ("resultStatus".equals(m.group(1))) {
				resultCode = m.group(2);
			} else if ("memo".equals(m.group(1))) {
				memo = m.group(2);
			} else if ("result".equals(m.group(1))) {
				result = m.group(2);
			}
		}
		// A missing result field, or any failed check, leaves isSignOk false.
		isSignOk = result != null && checkSign(result);
	}

	/** 验签：sign_type 之前的内容与 sign="..." 的签名 */
	private boolean checkSign(String result) {
		// The signed text is everything before &sign_type=; for a&b&sign_type="RSA"&sign="xyz",
		// the bytes of "a&b" are checked against Base64-decoded xyz.
		int signTypeIndex = result.indexOf("&sign_type=");
		Matcher sign = Pattern.compile("&sign=\"([^\"]*)\"").matcher(result);
		// A missing sign_type, sign or key fails without attempting verification.
		if (signTypeIndex < 0 || !sign.find() || publicKey == null) {
			return false;
		}
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initVerify(key);
			signature.update(result.substring(0, signTypeIndex).getBytes("UTF-8"));
			return signature.verify(Base64.decode(sign.group(1), Base64.DEFAULT));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
