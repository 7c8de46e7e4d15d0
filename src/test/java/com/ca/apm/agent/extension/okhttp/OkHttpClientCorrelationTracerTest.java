/*
 * Checks the correlation tracer on OkHttp Request.Builders: startTrace adds a non-empty CorID
 * header, and with header insertion disabled it adds none and warns only once over two traces. It
 * also checks that a traced object that is not a builder goes through without an exception. Each
 * test builds its own tracer over a StubAgent whose configuration is the given Properties.
 */
package com.ca.apm.agent.extension.okhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.wily.introscope.agent.StubAgent;
import com.wily.introscope.agent.trace.InvocationData;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Properties;

import okhttp3.Request;

import org.junit.Test;

public class OkHttpClientCorrelationTracerTest {

	/**
	 * Builds only after startTrace, so the returned Request shows exactly what the tracer set on
	 * the builder.
	 */
	private static Request trace(OkHttpClientCorrelationTracer tracer) {
		Request.Builder builder = new Request.Builder().url("http://localhost/orders");
		tracer.ITracer_startTrace(0, new InvocationData(builder, new Object[0], null));
		return builder.build();
	}

	private static OkHttpClientCorrelationTracer tracer(Properties configuration) {
		return new OkHttpClientCorrelationTracer(new StubAgent(configuration, false), null, null, null);
	}

	@Test
	public void startTraceAddsCorrelationHeader() {
		String id = trace(tracer(new Properties())).header("CorID");
		assertFalse(id == null || id.isEmpty());
	}

	@Test
	public void headerInsertionOffSendsNoHeaderAndWarnsOnce() {
		Properties configuration = new Properties();
		configuration.setProperty("com.wily.introscope.agent.httpheaderinsertion.enabled", "false");
		OkHttpClientCorrelationTracer tracer = tracer(configuration);
		PrintStream out = System.out;
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		// StubAgent's warn prints to System.out, so the console is captured here and restored in
		// finally.
		System.setOut(new PrintStream(console, true));
		try {
			assertNull(trace(tracer).header("CorID"));
			assertNull(trace(tracer).header("CorID"));
		} finally {
			System.setOut(out);
		}
		// With limit -1 trailing empty pieces are kept, so pieces minus one is the number of
		// occurrences: one warning gives two pieces, which counts as 1.
		assertEquals(1, console.toString().split("no correlation id will be sent", -1).length - 1);
	}

	@Test
	public void tracedObjectWithoutHeaderMethodIsLeftAlone() {
		Object notABuilder = new Object();
		// The test has no assertion and passes as long as no exception is thrown.
		tracer(new Properties()).ITracer_startTrace(0, new InvocationData(notABuilder, new Object[0], null));
	}
}
