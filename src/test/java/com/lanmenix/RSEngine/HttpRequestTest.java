/*
 * Tests NativeInterface's HTTP data and file requests against an in-process HttpServer, then reads
 * what came back through nativeHttpRequestHandler in NativeEngine. The server handler records each
 * request's method, header A, header B and body in seen. It answers /empty with 204 and no body,
 * /ok with 200, and any other path with 404, each with the body "got " plus the request body.
 * Requests finish in any order, so both the results and seen are compared as sorted sets.
 */
package com.lanmenix.RSEngine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import rsengine.host.NativeEngine;

/** Jobs 10-11: HTTP file and data requests against a local server, results back to the engine. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
	/**
	 * Synchronized because the server's thread adds to it while the test thread later reads it.
	 */
	private final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
	/** An /ok reply waits up to 2 s for this, counted down once the call has returned: a caller that waits gets 404. */
	private final CountDownLatch called = new CountDownLatch(1);
	private HttpServer server;
	private String url;

	@Before
	public void setUp() throws IOException {
		NativeEngine.reset();
		NativeInterface.onResume(Robolectric.buildActivity(Activity.class).setup().get());
		// Port 0 lets the system pick a free port, and backlog 0 takes the system default; the
		// real port is read back into url.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes());
			seen.add(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("A") + " "
					+ ex.getRequestHeaders().getFirst("B") + " " + body);
			String path = ex.getRequestURI().getPath();
			boolean ok = false;
			try {
				ok = path.equals("/ok") && called.await(2, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			byte[] out = path.equals("/empty") ? new byte[0] : ("got " + body).getBytes();
			// A length of -1 sends no body, which a 204 reply needs; every other path sends at
			// least the 4 bytes of "got ".
			ex.sendResponseHeaders(path.equals("/empty") ? 204 : ok ? 200 : 404, out.length > 0 ? out.length : -1);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * Waits for n handler calls and sorts their strings so completion order does not matter; each
	 * request has its own id, so the set drops none of them.
	 */
	private static String results(int n) {
		TreeSet<String> s = new TreeSet<String>();
		for (NativeEngine.Call c : NativeEngine.await("nativeHttpRequestHandler", n))
			s.add(c.toString());
		return s.toString();
	}

	@Test
	public void dataRequestSendsHeadersAndBodyAndReturnsBytesOrFailure() {
		// "post" is recorded as "POST", and "B:x:2" arrives as B = "x:2", split at its first colon
		// only; the latch is released after the call, so the reply can still be 200.
		NativeInterface.performHttpDataRequest("post", url + "/ok", "A:1\r\nB:x:2", "hello".getBytes(), "d1");
		called.countDown();
		NativeInterface.performHttpDataRequest("GET", url + "/none", null, null, "d2");
		// The header line "bad" has no colon, and seen holds no entry for this request, so d3
		// fails before anything is sent.
		NativeInterface.performHttpDataRequest("GET", url + "/ok", "A:1\r\nbad", null, "d3");
		NativeInterface.performHttpDataRequest("DELETE", url + "/empty", null, null, "d4");
		assertEquals("[nativeHttpRequestHandler(false, d2, null, null), nativeHttpRequestHandler(false, d3, null, null), "
				+ "nativeHttpRequestHandler(false, d4, null, null), nativeHttpRequestHandler(true, d1, null, got hello)]", results(4));
		assertEquals(new TreeSet<String>(List.of("POST 1 x:2 hello", "GET null null ", "DELETE null null ")), new TreeSet<String>(seen));
	}

	@Test
	public void fileRequestSavesBodyUnderTempPath() throws IOException {
		NativeInterface.performHttpFileRequest("GET", url + "/ok", "f1");
		called.countDown();
		NativeInterface.performHttpFileRequest("GET", url + "/none", "f2");
		NativeInterface.performHttpFileRequest("DELETE", url + "/empty", "f3");
		String r = results(3);
		// Pulls the saved file's path out of the f1 result, which is the only successful one.
		String path = r.replaceAll(".*\\(true, f1, ([^,]*), null\\).*", "$1");
		// Failed results sort first ("false" before "true"), so only the f1 entry, with its
		// varying path, comes last.
		assertTrue(r.startsWith("[nativeHttpRequestHandler(false, f2, null, null), nativeHttpRequestHandler(false, f3, null, null), "));
		assertTrue(path.startsWith(NativeInterface.GetTempPath() + "/"));
		// The GET had no body, so the saved reply is just "got ".
		assertEquals("got ", Files.readString(Paths.get(path)));
	}
}
