package com.ralnevan.android.social;

/**
 * Which page of a list to ask for: the first index and the number of entries.
 */
public class PagingOption {
	public int start = 0;
	public int count = 10;
}
