/*
 * Plugs into the JSON handler so that a parsed version-check response becomes a
 * CheckClientVersionRet; parseJson only narrows the return to that type.
 */
package cn.com.zalvono.dev.sdk;

import org.json.JSONObject;

class CheckClientVersionParser extends ApiDataParseHandler.JSONApiDataParseHandler {

	@Override
	public Object parseJson(JSONObject jsonObject) {
		return parseCheckClientVersion(jsonObject);
	}
	
	public CheckClientVersionRet parseCheckClientVersion(JSONObject jsonObject) {
		return new CheckClientVersionRet(jsonObject);
	}
	
}
