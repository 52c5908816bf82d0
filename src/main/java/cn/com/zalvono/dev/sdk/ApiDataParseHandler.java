/*
 * Turns a raw response string into a result object: one abstract handler parses the string as a
 * JSON object, the other wraps its UTF-8 bytes in a stream, and each passes the result to a
 * subclass hook. Any parse failure makes parseRet return null, so callers must check for null.
 * UPDATE_CLIENT is a shared handler for version-check responses.
 */
package cn.com.zalvono.dev.sdk;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.json.JSONObject;

public interface ApiDataParseHandler {
	
	public static final ApiDataParseHandler UPDATE_CLIENT = new CheckClientVersionParser();
	
	public Object parseRet(String data);
	
	public static abstract class JSONApiDataParseHandler implements ApiDataParseHandler {
		
		abstract Object parseJson(JSONObject jsonObject);
		
		@Override
		public Object parseRet(String data) {
			Object ret = null;
			try {
				// A malformed or null string throws here, and the catch turns that into a null
				// return after printing the stack trace.
				JSONObject dataJson = new JSONObject(data);
				ret = parseJson(dataJson);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
		}
		
	}
	
	public static abstract class SAXApiDataParseHandler implements ApiDataParseHandler {
		
		abstract Object parseStream(InputStream inputStream);
		
		@Override
		public Object parseRet(String data) {
			Object ret = null;
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(data.getBytes("UTF-8"));
				ret = parseStream(bais);
			} catch (Exception e) {
			} 
			// Errors in encoding or in parseStream are caught without logging, so ret is still
			// null when it is returned.
			return ret;
		}
		
	}
	
}
