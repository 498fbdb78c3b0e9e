/*
 * Fetches the logged-in user's coin balance with the social API method bankbalance.get, sent with
 * empty params, and hands a filled Balance or an Error to OnGetBalanceComplete.
 */
package com.ralnevan.android.social.common;

import com.ralnevan.android.Error;
import com.ralnevan.android.social.utils.SocialErrorListener;
import com.ralnevan.android.social.utils.SocialListener;

import org.json.JSONObject;

/**
 * The logged-in user's coin balance, its limitation and its state ("enabled" or a restriction).
 */
public class Balance {
	public int balance;
	public int limitation;
	public String state;

	public interface OnGetBalanceComplete {
		void onSuccess(Balance balance);

		void onError(Error error);
	}

	public static void getBalance(final OnGetBalanceComplete onComplete) {
		People.send("bankbalance.get", new JSONObject(), new SocialListener<JSONObject>() {
			public void onGetResult(JSONObject result) {
				Balance balance = new Balance();
				// optInt and optString fall back to 0 and the empty string when a key is missing,
				// so an absent field reads as zero or empty rather than failing.
				balance.balance = result.optInt("balance");
				balance.limitation = result.optInt("limitation");
				balance.state = result.optString("state");
				onComplete.onSuccess(balance);
			}

			public void onGetError(JSONObject error) {
				onComplete.onError(Error.createFromJson(error));
			}
		}, new SocialErrorListener() {
			public void onGetError(JSONObject error) {
				onComplete.onError(Error.createFromJson(error));
			}
		});
	}
}
