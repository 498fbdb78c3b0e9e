package com.ralnevan.example;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A job run through the example host on the example seed. Each test class runs in a JVM of its own. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostCase {
	public static final String INIT_CN = "initialization {\"region\":2,\"serverMode\":2,\"consumerKey\":\"k\",\"consumerSecret\":\"s\",\"appId\":\"12000001\"}";
	public static final String INIT_TW = INIT_CN.replace("\"region\":2", "\"region\":3");
	public static final String INIT_JP = INIT_CN.replace("\"region\":2", "\"region\":1");

	protected Host host;

	/** The example seed, for a test to change before start(). */
	protected static JsonObject seed() throws Exception {
		return JsonParser.parseString(new String(Files.readAllBytes(new File("example/seed.json").toPath()),
				StandardCharsets.UTF_8)).getAsJsonObject();
	}

	protected Host start(JsonObject seed, String... lines) throws Exception {
		host = new Host(seed.toString());
		return host.run(lines);
	}

	protected Host start(String... lines) throws Exception {
		return start(seed(), lines);
	}

	@After
	public void stopServer() {
		if (host != null) {
			host.server.stop();
		}
	}
}
