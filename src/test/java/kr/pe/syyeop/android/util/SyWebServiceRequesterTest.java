/*
 * Checks SyWebServiceRequester against a JDK HttpServer on a free local port. The server returns
 * the request's query string as the body, with 200 at /echo and 404 elsewhere. One request shows
 * that the parameters were sent, and another shows how a failure status is reported.
 */
package kr.pe.syyeop.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Requests to a local server that answers with the query string it got, at /echo, or 404. */
@RunWith(RobolectricTestRunner.class)
public class SyWebServiceRequesterTest {
	@Test
	public void getSendsItsParametersAndAnErrorStatusKeepsItsCodeAndBody() throws Exception {
		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// String.valueOf turns a missing query into the text "null", so a request sent without
			// parameters would show that body.
			final byte[] body = String.valueOf(exchange.getRequestURI().getQuery()).getBytes();
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/echo") ? 200 : 404, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			final String base = "http://127.0.0.1:" + server.getAddress().getPort();
			final SyWebServiceRequester get = new SyWebServiceRequester(base + "/echo", SyWebServiceRequester.HTTP_METHOD.GET, "a=1&b=2", null, null);
			assertTrue(get.request());
			assertEquals("a=1&b=2", get.getResponseString());

			final SyWebServiceRequester missing = new SyWebServiceRequester(base + "/missing", SyWebServiceRequester.HTTP_METHOD.GET, "c=3", null, null);
			// A 404 makes request return false with CONNECTION_FAIL, yet the HTTP code and the
			// echoed body are still kept.
			assertFalse(missing.request());
			assertEquals(SyWebServiceRequester.RESULT_CODE.CONNECTION_FAIL, missing.getResultCode());
			assertEquals(404, missing.getResponseCode());
			assertEquals("c=3", missing.getResponseString());
		} finally {
			server.stop(0);
		}
	}
}
