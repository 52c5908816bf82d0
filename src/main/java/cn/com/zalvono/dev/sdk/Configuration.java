/*
 * Holds the API host, port and root path set through the setters, and joins them into a plain-HTTP
 * base URL.
 */
package cn.com.zalvono.dev.sdk;

public class Configuration {
	
	private String apiHostname;
	
	private int apiHttpPort;
	
	private String apiRootPath;

	public void setApiHostname(String apiHostname) {
		this.apiHostname = apiHostname;
	}

	public void setApiHttpPort(int apiHttpPort) {
		this.apiHttpPort = apiHttpPort;
	}

	public void setApiRootPath(String apiRootPath) {
		this.apiRootPath = apiRootPath;
	}

	public String getApiHttpURL() {
		// The root path follows the port directly, so it needs its own leading slash; an unset
		// port reads as 0.
		return "http://" + apiHostname + ":" + apiHttpPort + apiRootPath;
	}
	
}
