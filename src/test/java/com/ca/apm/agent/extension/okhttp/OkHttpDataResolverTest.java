/*
 * Runs a local server that answers every request with 404 and no body, and makes real OkHttp calls
 * through an interceptor that captures the chain and response. The tests check what the resolver
 * reads from them: the URI with query values masked as "???", the method, and the status code and
 * message. They also check the fallbacks when both chain and response are null, and that the
 * masking setting follows its configuration key at runtime. All tests share the server and one
 * agent, and the masking test restores the key in finally so other tests still see masking.
 */
package com.ca.apm.agent.extension.okhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ca.apm.agent.extension.okhttp.util.OkHttpUtil;
import com.sun.net.httpserver.HttpServer;
import com.wily.introscope.agent.StubAgent;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.backend.http.dataresolver.HttpDataResolver;
import com.wily.introscope.agent.trace.backendprotocols.BackendProtocolsConstants;

import java.net.InetSocketAddress;
import java.util.Properties;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class OkHttpDataResolverTest {

	private static final String KEY = OkHttpDataResolver.OKHTTP_PARAMETER_MASK_HOTPROPERTY_KEY;
	// init registers the hot property once per class loader, so all tests share one agent.
	private static final StubAgent agent = new StubAgent(new Properties(), false);
	private static final HttpDataResolver resolver = OkHttpDataResolver.getInstance();
	private static HttpServer server;

	@BeforeClass
	public static void start() throws Exception {
		OkHttpDataResolver.init(agent);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// A length of -1 sends no body; 404 is what gives the "Not Found" message checked
			// below.
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		server.start();
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	/** The chain (parameter 0) and the response (return value) of one real call. */
	private static InvocationData call(String path) throws Exception {
		// A one-element array lets the lambda hand back what the interceptor saw, since it cannot
		// assign a local variable.
		InvocationData[] data = new InvocationData[1];
		OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
			Response response = chain.proceed(chain.request());
			data[0] = new InvocationData(null, new Object[] { chain }, response);
			return response;
		}).build();
		// The response is closed, yet the tests below still read its status code and message from
		// the captured data.
		client.newCall(new Request.Builder().url(base() + path).build()).execute().close();
		return data[0];
	}

	private static String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@Test
	public void resolvesCallData() throws Exception {
		InvocationData data = call("/orders?id=7&token=abc");
		// Every value is replaced while the names, path and host stay: "id=7&token=abc" becomes
		// "id=???&token=???".
		assertEquals(base() + "/orders?id=???&token=???", resolver.getUri(agent, data).toString());
		assertEquals("GET", resolver.getHttpMethod(agent, data));
		assertEquals(404, resolver.getHttpStatusCode(agent, data));
		assertEquals("Not Found", resolver.getHttpStatusMessage(agent, data));
	}

	@Test
	public void noChainAndNoResponse() {
		// The parameter array holds one null so that index 0 exists but gives no chain.
		InvocationData data = new InvocationData(null, new Object[] { null }, null);
		assertEquals(BackendProtocolsConstants.UNKNOWN_URI, resolver.getUri(agent, data));
		assertNull(resolver.getHttpMethod(agent, data));
		assertEquals(-1, resolver.getHttpStatusCode(agent, data));
		assertNull(resolver.getHttpStatusMessage(agent, data));
	}

	@Test
	public void maskSettingFollowsConfiguration() throws Exception {
		// True while the key is unset in the agent's Properties.
		assertTrue(OkHttpDataResolver.getMaskParameterValue());
		try {
			// setProperty hands the new value to the registered hot property, so masking changes
			// without another init.
			agent.IAgent_getConfigurationManager().setProperty(KEY, "false");
			assertFalse(OkHttpDataResolver.getMaskParameterValue());
			assertEquals(base() + "/orders?id=7", resolver.getUri(agent, call("/orders?id=7")).toString());
		} finally {
			agent.IAgent_getConfigurationManager().setProperty(KEY, "true");
		}
		assertTrue(OkHttpDataResolver.getMaskParameterValue());
	}

	@Test
	public void maskQueryParametersRules() {
		assertEquals("http://host/orders", OkHttpUtil.maskQueryParameters("http://host/orders"));
		// A bare trailing "?" is kept unchanged.
		assertEquals("http://host/orders?", OkHttpUtil.maskQueryParameters("http://host/orders?"));
		// A name without a value still gets "=???".
		assertEquals("http://host/orders?flag=???", OkHttpUtil.maskQueryParameters("http://host/orders?flag"));
		// Every parameter is masked, including the last one, which has no value.
		assertEquals("http://host/orders?a=???&b=???&c=???", OkHttpUtil.maskQueryParameters("http://host/orders?a=1&b=2&c"));
	}
}
