/*
 * Sends the given name/value pairs as a UTF-8 form-encoded POST to url, reads the whole response
 * body as UTF-8 text and passes it to parseHandler.parseRet, keeping the parsed value for getRet.
 * getRet returns null until invoke succeeds. Any exception along the way is printed and leaves ret
 * unchanged.
 */
package cn.com.zalvono.dev.sdk;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

public class ApiInvoker {
	
	private ApiDataParseHandler parseHandler;
	
	private String url;
	
	private List params;
	
	private Object ret;

	public ApiInvoker(Configuration config, ApiDataParseHandler parseHandler, String url, List params) {
		this.parseHandler = parseHandler;
		this.url = url;
		this.params = params;
	}

	public void invoke() {
		try {
			StringBuilder form = new StringBuilder();
			// Each element must be a NameValuePair or the cast throws into the catch; pairs are
			// joined as a=1&b=2.
			for(Object o : params) {
				NameValuePair pair = (NameValuePair) o;
				if(form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Both timeouts are 10 seconds, so a silent server ends the call in the catch with no
			// result.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while((n = in.read(buf)) != -1) {
				answer.write(buf, 0, n);
			}
			in.close();
			conn.disconnect();
			ret = parseHandler.parseRet(answer.toString("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Object getRet() {
		return ret;
	}
	
}
