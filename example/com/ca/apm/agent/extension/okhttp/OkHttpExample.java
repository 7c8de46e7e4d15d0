/*
 * Runs a local HTTP server that answers each request with the CorID header it received, then, for
 * each path argument, lets the correlation tracer's startTrace work on a Request.Builder before
 * the request is built and executed. An interceptor wraps each call's chain (as parameter 0) and
 * response (as return value) in InvocationData and prints the URI, method and status the resolver
 * reads from them. The agent's configuration is the system properties, so setting header insertion
 * enabled to false makes the server echo "null".
 */
package com.ca.apm.agent.extension.okhttp;

import com.sun.net.httpserver.HttpServer;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.StubAgent;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.ProbeIdentification;
import com.wily.introscope.agent.trace.backend.http.dataresolver.HttpDataResolver;
import com.wily.util.properties.AttributeListing;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Plays the agent's part: traces a Request.Builder with the correlation tracer, and hands each
 * call's chain and response to the data resolver. The agent's configuration is the system
 * properties.
 */
public class OkHttpExample {

	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.out.println("Usage: mvn -q test-compile exec:java -Dexec.args=\"/path?query [/path?query ...]\"");
			return;
		}
		// With false, StubAgent prints no debug lines, but warnings and errors still reach the
		// console.
		final IAgent agent = new StubAgent(System.getProperties(), false);
		OkHttpDataResolver.init(agent);
		final HttpDataResolver resolver = OkHttpDataResolver.getInstance();
		OkHttpClientCorrelationTracer tracer = new OkHttpClientCorrelationTracer(agent, new AttributeListing(),
				new ProbeIdentification(), null);

		// Answers each request with the CorID header it received.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// String.valueOf turns a missing header into the text "null" instead of failing.
			byte[] body = String.valueOf(exchange.getRequestHeaders().getFirst("CorID"))
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// The interceptor hands the resolver the same chain-and-response shape the resolver test
		// builds in its call helper.
		OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
			Response response = chain.proceed(chain.request());
			InvocationData data = new InvocationData(null, new Object[] { chain }, response);
			System.out.println("URI: " + resolver.getUri(agent, data));
			System.out.println("Method: " + resolver.getHttpMethod(agent, data));
			System.out.println("Status: " + resolver.getHttpStatusCode(agent, data) + " "
					+ resolver.getHttpStatusMessage(agent, data));
			return response;
		}).build();
		try {
			for (String path : args) {
				// The server was bound to port 0, so the port the OS chose is read back here. Each
				// path is appended as given, so it should start with "/".
				Request.Builder builder = new Request.Builder()
						.url("http://127.0.0.1:" + server.getAddress().getPort() + path);
				// Runs before build() because the Request is a snapshot of the builder, and only a
				// header set on the builder goes out with the call.
				tracer.ITracer_startTrace(0, new InvocationData(builder, new Object[0], null));
				try (Response response = client.newCall(builder.build()).execute()) {
					System.out.println("CorID seen by the server: " + response.body().string());
				}
			}
		} finally {
			// Stops the server at once, even when a call throws.
			server.stop(0);
		}
	}
}
