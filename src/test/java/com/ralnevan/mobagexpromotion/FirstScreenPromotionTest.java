package com.ralnevan.mobagexpromotion;

import static org.junit.Assert.assertTrue;

import com.ralnevan.example.HostCase;

import org.junit.Test;

public class FirstScreenPromotionTest extends HostCase {

	@Test
	public void aFirstScreenThatIsAlsoAMiddleOneShowsTheStartPromotionThenTheResumeOne() throws Exception {
		start(ResumePromotionTest.seedWithAResumePromotion(), InitialisationTest.SET_UP).run(ResumePromotionTest.NO_WAITING);
		host.run("RalnevanXPromotion.onResume true true false", "press close");
		assertTrue(host.saw("DIALOG [Castle] [close]"));
		host.run("RalnevanXPromotion.onResume true true false");
		assertTrue(host.saw("DIALOG [Island] [close]"));
	}
}
