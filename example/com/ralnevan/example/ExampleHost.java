// Runs a script file through the example host: mvn -q test -Dtest=ExampleHost -Dscript=<file> [-Dseed=<file>]
package com.ralnevan.example;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs under Robolectric so the SDK's Android calls work in a plain JVM test.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

	@Test
	public void run() throws Exception {
		// The seed file defaults to example/seed.json, but the script property has no default and
		// must be given on the command line.
		String seed = new String(Files.readAllBytes(new File(System.getProperty("seed", "example/seed.json")).toPath()),
				StandardCharsets.UTF_8);
		Host host = new Host(seed);
		for (String line : Files.readAllLines(new File(System.getProperty("script")).toPath(), StandardCharsets.UTF_8)) {
			host.line(line);
		}
		// The server is stopped only after every script line has run and settled.
		host.server.stop();
	}
}
