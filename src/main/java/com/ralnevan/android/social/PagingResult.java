package com.ralnevan.android.social;

import org.json.JSONObject;

/**
 * The page a list reply holds: its first index, its number of entries and the total.
 */
public class PagingResult {
	public int start;
	public int count;
	public int total;

	/**
	 * Reads "startIndex", "itemsPerPage" and "totalResults" of a paged reply.
	 */
	public static PagingResult createFromJson(JSONObject json) {
		PagingResult result = new PagingResult();
		result.start = json.optInt("startIndex");
		result.count = json.optInt("itemsPerPage");
		result.total = json.optInt("totalResults");
		return result;
	}
}
