/*
 * Splits Alipay's raw result string into its three fields once, in the constructor. The getters
 * only return what was found, or null for a key that is absent.
 */
package com.calraria.yndj.alipay;

/**
 * 支付宝同步返回的结果串：resultStatus={..};memo={..};result={..}
 */
public class PayResult {
	private String resultStatus;
	private String memo;
	private String result;

	public PayResult(String rawResult) {
		resultStatus = getValue(rawResult, "resultStatus");
		memo = getValue(rawResult, "memo");
		result = getValue(rawResult, "result");
	}

	/**
	 * The text between "key={" and its closing "}" (the one before the next ";", or the last "}"
	 * for the final field); null if the key is absent.
	 */
	private static String getValue(String raw, String key) {
		String prefix = key + "={";
		int start = raw.indexOf(prefix);
		if (start < 0) {
			return null;
		}
		start += prefix.length();
		// Example: in resultStatus={9000};memo={done};result={ok}, resultStatus ends at the first
		// "};" and gives 9000. result has no "};" after it, so end falls back to the last "}" and
		// gives ok.
		int end = raw.indexOf("};", start);
		if (end < 0) {
			end = raw.lastIndexOf("}");
		}
		return raw.substring(start, end);
	}

	/** "9000" 成功，"8000" 确认中，其他为失败。 */
	public String getResultStatus() {
		return resultStatus;
	}

	public String getMemo() {
		return memo;
	}

	/** 支付结果及签名，建议拿支付宝公钥验签。 */
	public String getResult() {
		return result;
	}
}
