// A stand-in for the update server that cn.com.zalvono.dev.sdk.ZalvonoApiUpdateClient asks; it is not the real server.
// It answers POST /ckapi/api/checkotherappsup/all from a small release list (stubs/update-releases.txt):
// newClient only when the listed release of the request's packageName has a higher version code than its cver.
// Start: java stubs/java/stubs/UpdateServer.java [port [data file]]   (default 8080 stubs/update-releases.txt)
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class UpdateServer {

	private final Map<String, String[]> releases = new HashMap<>();

	private final HttpServer server;

	/** data: one release a line, "packageName versionCode downloadUrl description"; '#' starts a comment line. */
	public UpdateServer(int port, String data) throws IOException {
		for (String line : data.split("\n")) {
			line = line.trim();
			if (line.length() > 0 && !line.startsWith("#")) {
				String[] f = line.split("\\s+", 4);
				releases.put(f[0], f);
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/ckapi/api/checkotherappsup/all", this::handle);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
		}
		String[] release = releases.get(form.get("packageName"));
		String json;
		if (release == null) {
			json = "{\"ret\":\"0002\",\"retMsg\":\"unknown packageName\",\"sysMsg\":\"\"}";
		} else if (Integer.parseInt(release[1]) > Integer.parseInt(form.getOrDefault("cver", "0"))) {
			json = "{\"ret\":\"0001\",\"retMsg\":\"new client\",\"sysMsg\":\"\",\"newClient\":{\"desc\":" + quote(release[3])
					+ ",\"downloadUrl\":" + quote(release[2]) + "}}";
		} else {
			json = "{\"ret\":\"0001\",\"retMsg\":\"up to date\",\"sysMsg\":\"\"}";
		}
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		String file = args.length > 1 ? args[1] : "stubs/update-releases.txt";
		new UpdateServer(port, new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).start();
		System.out.println("update server stand-in on http://127.0.0.1:" + port + "/ckapi/api/checkotherappsup/all (" + file + ")");
	}
}
