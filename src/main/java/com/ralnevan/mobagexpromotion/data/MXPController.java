package com.ralnevan.mobagexpromotion.data;

/**
 * Switches and state of the cross-promotion. Intervals and the immunity period are in minutes.
 */
public class MXPController {
	public static boolean enabled = false;
	public static boolean isInited = false;
	// true once stored promotions have been loaded into MXPDataContaint
	public static boolean isDataExist = false;

	public static boolean isStartActivity = false;
	public static boolean isMiddleActivity = false;
	public static boolean isLastActivity = false;
	public static boolean isFirstActivityShowed = false;

	// 1 created, 2 resumed, 3 paused, 4 stopped
	public static int activityLiveStatus = 0;

	// no promotion is shown for this many minutes after the first initialisation
	public static int immunity = 0;
	public static int interval_start = 0;
	public static int interval_resume = 0;
	public static int interval_end = 0;
}
