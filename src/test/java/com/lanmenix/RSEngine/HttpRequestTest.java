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
	private final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
	private HttpServer server;
	private String url;

	@Before
	public void setUp() throws IOException {
		NativeEngine.reset();
		NativeInterface.onResume(Robolectric.buildActivity(Activity.class).setup().get());
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes());
			seen.add(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("A") + " "
					+ ex.getRequestHeaders().getFirst("B") + " " + body);
			byte[] out = ("got " + body).getBytes();
			ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/ok") ? 200 : 404, out.length);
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

	private static String results(int n) {
		TreeSet<String> s = new TreeSet<String>();
		for (NativeEngine.Call c : NativeEngine.await("nativeHttpRequestHandler", n))
			s.add(c.toString());
		return s.toString();
	}

	@Test
	public void dataRequestSendsHeadersAndBodyAndReturnsBytesOrFailure() {
		NativeInterface.performHttpDataRequest("post", url + "/ok", "A:1\r\nB:x:2", "hello".getBytes(), "d1");
		NativeInterface.performHttpDataRequest("GET", url + "/none", null, null, "d2");
		NativeInterface.performHttpDataRequest("GET", url + "/ok", "A:1\r\nbad", null, "d3");
		assertEquals("[nativeHttpRequestHandler(false, d2, null, null), nativeHttpRequestHandler(false, d3, null, null), "
				+ "nativeHttpRequestHandler(true, d1, null, got hello)]", results(3));
		assertEquals(new TreeSet<String>(List.of("POST 1 x:2 hello", "GET null null ")), new TreeSet<String>(seen));
	}

	@Test
	public void fileRequestSavesBodyUnderTempPath() throws IOException {
		NativeInterface.performHttpFileRequest("GET", url + "/ok", "f1");
		NativeInterface.performHttpFileRequest("GET", url + "/none", "f2");
		String r = results(2);
		String path = r.replaceAll(".*\\(true, f1, ([^,]*), null\\).*", "$1");
		assertTrue(r.startsWith("[nativeHttpRequestHandler(false, f2, null, null), "));
		assertTrue(path.startsWith(NativeInterface.GetTempPath() + "/"));
		assertEquals("got ", Files.readString(Paths.get(path)));
	}
}
