/*
 * Checks which server mode GetServerModeFromConfig reports and where it comes from. With only the
 * init XML the answer is 2, which is stored as RESERVED0 in client_preferences and held by
 * CNSlideDialog. A development config in the app's files directory can switch the answer to 0 with
 * SANDBOX or 1 with PRODUCTION, while the same file on external storage is ignored.
 */
package com.ralnevan.android;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Environment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralnevan.android.cn.widget.CNSlideDialog;
import com.ralnevan.example.HostCase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class ServerModeTest extends HostCase {

	private String serverMode() throws Exception {
		host.run("GetServerModeFromConfig");
		// The answer is the last line the host printed, in the form "GetServerModeFromConfig ->
		// n".
		return host.out.get(host.out.size() - 1);
	}

	/** Sets platformEnv in the development config, which overrides res/xml/ralnevan_init.xml. */
	private void platformEnv(String env) throws Exception {
		// The file is read and rewritten rather than replaced, so its other settings are kept; it
		// must already exist once start has run, or readAllBytes throws.
		File file = new File(host.activity().getFilesDir(), ".ralnevan.debug.internal.json");
		JsonObject config = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		config.addProperty("platformEnv", env);
		Files.write(file.toPath(), config.toString().getBytes(StandardCharsets.UTF_8));
	}

	private String storedEnv() {
		return host.activity().getSharedPreferences("client_preferences", Context.MODE_PRIVATE).getString("XMP_ENV", null);
	}

	@Test
	public void answersTheInitXmlsMode() throws Exception {
		start(INIT_CN);
		assertEquals("GetServerModeFromConfig -> 2", serverMode());
		assertEquals("RESERVED0", storedEnv());
		assertEquals(Ralnevan.ServerMode.RESERVED0, CNSlideDialog.serverMode);

		// a config on shared storage, which any app may write, is not read
		File shared = new File(Environment.getExternalStorageDirectory(), ".ralnevan.debug.internal.json");
		shared.getParentFile().mkdirs();
		Files.write(shared.toPath(), "{\"platformEnv\":\"PRODUCTION\"}".getBytes(StandardCharsets.UTF_8));
		// Still 2 after the shared file is written, so only the private copy changes the mode.
		assertEquals("GetServerModeFromConfig -> 2", serverMode());
	}

	@Test
	public void answersSandboxAndProductionFromTheDevelopmentConfig() throws Exception {
		start(INIT_CN);
		platformEnv("SANDBOX");
		assertEquals("GetServerModeFromConfig -> 0", serverMode());
		assertEquals("SANDBOX", storedEnv());
		platformEnv("PRODUCTION");
		assertEquals("GetServerModeFromConfig -> 1", serverMode());
		assertEquals(Ralnevan.ServerMode.PRODUCTION, CNSlideDialog.serverMode);
	}
}
