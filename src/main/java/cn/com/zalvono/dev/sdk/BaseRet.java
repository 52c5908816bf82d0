/*
 * Holds the three status fields that every API response shares, read from the "ret", "retMsg" and
 * "sysMsg" keys of a JSON object. Success means the ret code equals "0001". Anything else counts
 * as failure, including a missing key, which optString reads as an empty string.
 */
package cn.com.zalvono.dev.sdk;

import org.json.JSONObject;

public abstract class BaseRet {
	
	private String result;
	
	private String retMsg;
	
	private String sysMsg;

	public BaseRet(JSONObject jsonObject) {
		super();
		result = jsonObject.optString("ret");
		retMsg = jsonObject.optString("retMsg");
		sysMsg = jsonObject.optString("sysMsg");
	}

	/**
	 * 返回服务端执行结果
	 * @return
	 * 
	 * */
	public final String getResult() {
		return result;
	}
	
	public final String getRetMsg() {
		return retMsg;
	}
	
	public final String getSysMsg() {
		return sysMsg;
	}
	
	public final boolean isSuccess() {
		return "0001".equals(result);
	}
	
	public final boolean isFail() {
		return !isSuccess();
	}
	
}
