/*
 * Checks ProductService against a com.sun HttpServer on localhost. setUp reads the "oopass.server"
 * meta-data from the manifest and opens the server on that URL's port. The server records each
 * request under /ProductWebService/Product/ as a map of its method name and decoded query
 * parameters, and answers from the answers map. Each test sets an answer per method, calls the
 * service, and then checks the parsed result and the parameters of the last request.
 */
package com.calnolix.oopass.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.calnolix.oopass.core.OoPassException;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProductServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Keyed by method name. A method with no entry gets "{}", and the body "404" is sent with
	 * status 404.
	 */
	private final Map<String, String> answers = new HashMap<String, String>();
	/**
	 * In order of arrival, so last() gives the newest request.
	 */
	private final List<Map<String, String>> requests = new ArrayList<Map<String, String>>();
	private HttpServer server;
	private ProductService service;

	/** A server on loopback at the setting's port: each method answers its body, or 404 for "404". */
	@Before
	public void setUp() throws Exception {
		String root = app.getPackageManager().getApplicationInfo(app.getPackageName(),
				PackageManager.GET_META_DATA).metaData.getString("oopass.server");
		// Only the port comes from the setting and the host is fixed to localhost; a backlog of 0
		// means the system default.
		server = HttpServer.create(new InetSocketAddress("localhost", URI.create(root).getPort()), 0);
		server.createContext("/ProductWebService/Product/", exchange -> {
			Map<String, String> request = new HashMap<String, String>();
			// The method is the rest of the path, so ".../Product/ValidateLicence" gives
			// "ValidateLicence".
			String method = exchange.getRequestURI().getPath().substring("/ProductWebService/Product/".length());
			request.put("method", method);
			String query = exchange.getRequestURI().getRawQuery();
			// A request with no query adds no parameters.
			for (String pair : query == null ? new String[0] : query.split("&")) {
				// Limit 2 keeps any further '=' inside the value.
				String[] nameValue = pair.split("=", 2);
				request.put(nameValue[0], URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
			}
			requests.add(request);
			String body = answers.getOrDefault(method, "{}");
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			// The length is in bytes, so "{}" is sent as 2 bytes.
			exchange.sendResponseHeaders(body.equals("404") ? 404 : 200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		// Built after the server starts, so every call finds it listening.
		service = new ProductService(app);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * Needs at least one request; an empty list throws IndexOutOfBoundsException.
	 */
	private Map<String, String> last() {
		return requests.get(requests.size() - 1);
	}

	private static String decode(String base64) {
		return new String(Base64.decode(base64, Base64.NO_WRAP), StandardCharsets.UTF_8);
	}

	@Test
	public void eachCallSendsOneRequestWithItsParametersAndReadsItsAnswer() throws Exception {
		answers.put("GetProductActivateDateByMacAddrAndLicence", "{\"activeDate\":1700000000000}");
		assertEquals(1700000000000L, service.getActivateDateByMacAndLicence("LIC-1", "AA:BB"));
		assertEquals("LIC-1", last().get("licence"));
		assertEquals("AA:BB", last().get("macAddr"));

		answers.put("GetActivateDateByDeviceInfo", "{\"activateDate\":42}");
		assertEquals(42L, service.getActivateDateByDeviceInfo("AA:BB", "Brand", "Model"));
		// Limit -1 keeps trailing empty fields, so the count is exactly 8; fields 2 and 3 are
		// Base64 of the model and the brand.
		String[] fields = last().get("deviceInfo").split(":", -1);
		assertEquals(8, fields.length);
		assertEquals("Model", decode(fields[2]));
		assertEquals("Brand", decode(fields[3]));
		assertEquals("AA:BB", last().get("macAddr"));

		answers.put("RetrieveNewVersion", "{\"upToDate\":false,\"versionName\":\"2.0\",\"url\":\"apk/2\",\"desc\":\"New\",\"length\":123}");
		UpdateInfo update = service.checkForUpdate();
		assertEquals("2.0", update.versionName);
		// The relative url is added straight after the product path, with no slash between them.
		assertTrue(update.url.endsWith("ProductWebService/Productapk/2"));
		assertEquals("New", update.description);
		assertEquals(123L, update.length);
		assertEquals(app.getPackageName(), last().get("packageName"));
		assertTrue(last().containsKey("versionCode") && last().containsKey("lang"));

		answers.put("GetLicenceKey", "{\"LicenceKey\":\"KEY-9\"}");
		assertEquals("KEY-9", service.getLicenceKey("AA:BB", "pkg", 77L, "Brand", "Model"));
		// Checks all five parameters at once, in a fixed order.
		assertEquals("pkg AA:BB Brand Model 77", last().get("packageName") + " " + last().get("deviceMacAddr") + " "
				+ last().get("brand") + " " + last().get("model") + " " + last().get("activeDate"));

		answers.put("ValidateLicence", "{\"result\":true}");
		assertTrue(service.validateLicence("AA:BB", "pkg", "LIC-1", "Brand", "Model"));
		// The identifier is sent Base64-encoded, while lid is sent as given.
		assertEquals("AA:BB", decode(last().get("identifier")));
		assertEquals("LIC-1", last().get("lid"));

		answers.put("GetLicenceAttribute", "{\"LicenceAttr\":\"seats:3:\"}");
		assertEquals("seats:3:", service.getLicenceAttribute("AA:BB", "LIC-1"));
		// Six calls made six requests, one each.
		assertEquals(6, requests.size());
	}

	/**
	 * Passes only on an OoPassException with that code. A missing exception fails the test, and
	 * any other exception escapes and fails it too.
	 */
	private static void assertError(int code, Callable<?> call) throws Exception {
		try {
			call.call();
			fail("no OoPassException");
		} catch (OoPassException e) {
			assertEquals(code, e.getErrorCode());
		}
	}

	@Test
	public void missingValuesBadAnswersAndBlankLicences() throws Exception {
		// No answer is set, so the body is "{}" and the missing activeDate reads as 0.
		assertEquals(0L, service.getActivateDateByMacAndLicence("LIC-1", "AA:BB"));
		answers.put("GetActivateDateByDeviceInfo", "{\"activateDate\":null}");
		// A null activateDate also gives 0, and a null brand and model are accepted.
		assertEquals(0L, service.getActivateDateByDeviceInfo("AA:BB", null, null));
		assertNull(service.getLicenceKey("AA:BB", "pkg", 0L, "Brand", "Model"));
		assertNull(service.getLicenceAttribute("AA:BB", "LIC-1"));
		assertNull(service.checkForUpdate());

		answers.put("GetProductActivateDateByMacAddrAndLicence", "{\"activeDate\":\"soon\"}");
		// A text value where a number belongs gives code 300. validateLicence gets "{}" with no
		// result and also gives 300.
		assertError(300, () -> service.getActivateDateByMacAndLicence("LIC-1", "AA:BB"));
		assertError(300, () -> service.validateLicence("AA:BB", "pkg", "LIC-1", "Brand", "Model"));
		answers.put("GetLicenceAttribute", "not json");
		assertError(300, () -> service.getLicenceAttribute("AA:BB", "LIC-1"));
		answers.put("GetLicenceKey", "404");
		// An HTTP error status is passed through as the error code.
		assertError(404, () -> service.getLicenceKey("AA:BB", "pkg", 0L, "Brand", "Model"));

		int sent = requests.size();
		try {
			// A licence of only whitespace is refused before any request is sent, which the
			// request count then confirms.
			service.validateLicence("AA:BB", "pkg", " \t", "Brand", "Model");
			fail("blank licence accepted");
		} catch (IllegalArgumentException expected) {
			assertEquals(sent, requests.size());
		}
		server.stop(0);
		// With the server stopped the connection fails, which gives code -1.
		assertError(-1, () -> service.getLicenceAttribute("AA:BB", "LIC-1"));
	}
}
