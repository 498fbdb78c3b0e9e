/*
 * Runs the shared start-up checks with the JP initialization line, then checks that the region is
 * JP.
 */
package com.ralnevan.android;

import static org.junit.Assert.assertEquals;

import com.ralnevan.android.cn.GlobalVAR;

import org.junit.Test;

public class StartUpJpTest extends StartUpCase {

	@Test
	public void initialisesJp() throws Exception {
		initialisesWithTheSplash(INIT_JP);
		assertEquals(Ralnevan.Region.JP, GlobalVAR.REGION);
	}
}
