package com.ralnevan.android.cn.autoupdate;

import android.os.Environment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralnevan.example.Host;
import com.ralnevan.example.HostCase;

import java.io.File;

/** The login check on a seed that announces version 2.0; the stand-in adds the file's URL and MD5. */
public abstract class UpdateCase extends HostCase {
	/** MD5 of the seed's update file, "ralnevan update 2.0". */
	static final String FILE_MD5 = "cdab95c80ddaa470810f76baeadbfb1a";

	protected Host startUpdate(int forceFlag, int marketFlag, String... lines) throws Exception {
		JsonObject seed = seed();
		seed.add("announcement", JsonParser.parseString("{\"update\":\"1\",\"update_infor\":{\"update\":1,\"force_flag\":"
				+ forceFlag + ",\"market_flag\":" + marketFlag + ",\"version\":\"2.0\",\"release_note\":\"Version 2.0: new castles\"}}"));
		return start(seed, lines);
	}

	/** Where the file of version 2.0 is saved. */
	protected File updateFile() {
		return new File(Environment.getExternalStorageDirectory(), ".ralnevan-cn/" + host.activity().getPackageName() + "/2.0/file");
	}

	protected int count(String text) {
		int n = 0;
		for (String line : host.out) {
			n += line.contains(text) ? 1 : 0;
		}
		return n;
	}
}
