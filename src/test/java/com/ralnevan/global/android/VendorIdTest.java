package com.ralnevan.global.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralnevan.android.utils.PreferencesUtils;
import com.ralnevan.example.HostCase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class VendorIdTest extends HostCase {

	@Test
	public void makesOneIdAndKeepsIt() throws Exception {
		start(INIT_CN, "getRalnevanVendorId", "getRalnevanVendorId");
		List<String> ids = new ArrayList<String>();
		for (String line : host.out) {
			if (line.startsWith("UnitySendMessage RalnevanCallback OnGetRalnevanVendorIdComplete ")) {
				ids.add(line.substring(line.lastIndexOf(' ') + 1));
			}
		}
		assertEquals(2, ids.size());
		assertTrue(ids.get(0).length() > 0);
		assertEquals(ids.get(0), ids.get(1));
		assertEquals(ids.get(0), new PreferencesUtils(host.activity()).getCommonString("RALNEVAN_VENDOR_ID"));
	}
}
