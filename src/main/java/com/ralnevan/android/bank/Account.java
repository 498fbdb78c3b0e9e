package com.ralnevan.android.bank;

import com.ralnevan.android.social.common.Balance;

/**
 * The logged-in user's bank account.
 */
public final class Account {
	public static void getBalance(Balance.OnGetBalanceComplete onComplete) {
		Balance.getBalance(onComplete);
	}
}
