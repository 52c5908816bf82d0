/*
 * Version-check response that carries the common status fields and may also carry a "newClient"
 * object with a description and a download URL. newClient stays null when that key is absent or
 * holds JSON null.
 */
package cn.com.zalvono.dev.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public final class CheckClientVersionRet extends BaseRet {
	
	private NewClient newClient;
	
	public static final class NewClient {
		
		private String desc;
		
		private String downloadUrl;
		
		private NewClient() {
			
		}

		public String getDesc() {
			return desc;
		}

		public String getDownloadUrl() {
			return downloadUrl;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

		public void setDownloadUrl(String downloadUrl) {
			this.downloadUrl = downloadUrl;
		}
		
		static final NewClient fromJson(JSONObject jsonObject) {
			if(jsonObject == null) {
				return null;
			}
			NewClient newClient = new NewClient();
			try {
				newClient.downloadUrl = jsonObject.optString("downloadUrl", null);
				// getString throws when "desc" is missing; because downloadUrl was read first, the
				// object keeps its URL and desc stays null.
				newClient.desc = jsonObject.getString("desc");
			} catch (JSONException e) {
			}
			return newClient;
		}
		
	}

	public CheckClientVersionRet(JSONObject jsonObject) {
		super(jsonObject);
		// isNull is true for a missing key as well as for JSON null. A non-object value makes
		// optJSONObject return null, which fromJson also maps to null.
		if(!jsonObject.isNull("newClient")) {
			newClient = NewClient.fromJson(jsonObject.optJSONObject("newClient"));
		}
	}

	public NewClient getNewClient() {
		return newClient;
	}

	

}
