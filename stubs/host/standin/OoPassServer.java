/*
 * STAND-IN for the OoPass licence server, which cannot be had here. A small HTTP server on this
 * machine, at the server root the app's setting (manifest meta-data "oopass.server") names,
 * answering ProductWebService/Product/<method>. Like any licence-server stand-in it always
 * refuses: no licence is valid, no key, no attribute, no activation date, no newer version.
 * It prints one line per request it answers.
 */
package standin;

import android.content.Context;
import android.content.pm.PackageManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class OoPassServer {

	private static final String PATH = "/ProductWebService/Product/";

	/** "Method key=value&..." for each request answered, oldest first. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	private final HttpServer server;

	/** Listens on the loopback port of the app's server setting. */
	public OoPassServer(Context context) throws IOException, PackageManager.NameNotFoundException {
		String root = context.getPackageManager().getApplicationInfo(context.getPackageName(),
				PackageManager.GET_META_DATA).metaData.getString("oopass.server");
		int port = URI.create(root).getPort();
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext(PATH, this::answer);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestURI().getPath().substring(PATH.length());
		String query = exchange.getRequestURI().getRawQuery();
		String line = method + " " + (query == null ? "" : URLDecoder.decode(query, StandardCharsets.UTF_8));
		requests.add(line);
		System.out.println("[OoPass stand-in] " + line);
		String body;
		switch (method) {
		case "ValidateLicence": body = "{\"result\":false}"; break;
		case "GetLicenceKey": body = "{\"LicenceKey\":null}"; break;
		case "GetLicenceAttribute": body = "{\"LicenceAttr\":null}"; break;
		case "GetProductActivateDateByMacAddrAndLicence": body = "{\"activeDate\":null}"; break;
		case "GetActivateDateByDeviceInfo": body = "{\"activateDate\":null}"; break;
		case "RetrieveNewVersion": body = "{\"upToDate\":true}"; break;
		default: body = null;
		}
		byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
