package com.ralnevan.android.bank;

import com.ralnevan.android.Error;

/**
 * Callback with a result value or an error.
 */
public interface ResultListener<T> {
	void onSuccess(T value);

	void onError(Error error);
}
