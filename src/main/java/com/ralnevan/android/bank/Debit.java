/*
 * Drives debit purchases against the user's coin balance through the server calls bankstatus.get,
 * bankdebit.get, bankdebit.create and bankdebit.update. createTransaction and continueTransaction
 * first send a bankstatus.get request and then fetch the balance. They reject a balance whose
 * state is not enabled and compare the balance with price times quantity. If the balance is
 * enough, they ask the user in a confirm dialog before the create or update request is sent, and
 * results reach the caller only through callbacks. BankDebitInternal keeps the last accepted
 * createTransaction arguments so reCreateTransaction can repeat that purchase once the bank UI
 * reports success, while Transaction and BillingItem convert between these requests' JSON and Java
 * objects.
 */
package com.ralnevan.android.bank;

import android.app.Activity;
import android.widget.Toast;

import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.ConfirmDialogController;
import com.ralnevan.android.Error;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.cn.RalnevanResource;
import com.ralnevan.android.http.VolleyManager;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.social.common.Balance;
import com.ralnevan.android.social.common.Service;
import com.ralnevan.android.social.utils.RalnevanSocialRequest;
import com.ralnevan.android.social.utils.SocialErrorListener;
import com.ralnevan.android.social.utils.SocialListener;
import com.ralnevan.android.utils.MLog;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @hide
 */
public final class Debit {
	/**
	 * Holds the arguments of the last createTransaction call that passed validation, plus a flag
	 * telling that call it is a repeat; all fields are static, so one purchase is remembered for
	 * the whole process and each newer accepted call replaces it.
	 */
	static class BankDebitInternal {
		/**
		 * True only during reCreateTransaction's synchronous call into createTransaction, which
		 * copies it into a local before any request result can arrive.
		 */
		static boolean isRecreateTransaction = false;
		private static ArrayList<BillingItem> items = null;
		private static String comment;
		private static OnProcessTransactionWithDialogComplete onComplete;
		private BankDebitInternal(){};
	}

	private static final String TAG = "Debit";
	/**
	 * Looked up once when the class loads; it starts the not-enough-balance message and follows
	 * each amount in the confirm text.
	 */
	private static final String COIN_CURRENCY_NAME = RalnevanResource
			.getInstance().getString("debit_currency_name");

	/**
	 * Creates and starts a transaction for one type of item.
	 * 
	 * @param items
	 *            BillingItems to buy.
	 * @param comment
	 *            Comment. (For server side)
	 * @param iComplete
	 *            Callback.
	 */
	public static void createTransaction(final ArrayList<BillingItem> items,
			String comment, OnProcessTransactionWithDialogComplete iComplete) {
		// Only a single-entry list is accepted; null, empty or longer lists end with code 400 on
		// the callback, or only a log entry when no callback was given, and the remembered
		// arguments stay as they were.
		if ((null == items) || (items.size() != 1)) {
			Error er = new Error();
			er.setCode(400);
			er.setDescription("Invalid Parameter. size of BillingItems must be 1 for now.");
			if (iComplete != null) {
				iComplete.onError(er);
			} else {
				MLog.d(TAG, "createTransaction onComplete == null");
			}
			return;
		}
		
		// Stored only after validation, so reCreateTransaction replays a list that passed the size
		// check.
		BankDebitInternal.items = items;
		BankDebitInternal.comment = comment;
		BankDebitInternal.onComplete = iComplete;

		final OnProcessTransactionWithDialogComplete onComplete = iComplete;
		// Copied now because reCreateTransaction clears the flag as soon as this method returns,
		// long before the balance callback runs; the callback must see the value this call started
		// with.
		final boolean isRecreateTransaction = BankDebitInternal.isRecreateTransaction;
		// The body is {"params":{"appId":"@app"}}; a JSONException while building it is only
		// logged and the request is still sent.
		JSONObject postBody = new JSONObject();
		JSONObject paramsJo = new JSONObject();
		try {
			paramsJo.put("appId", "@app");
			postBody.put("params", paramsJo);
		} catch (JSONException e) {
			MLog.e(TAG, e.toString());
		}
		RalnevanSocialRequest request = new RalnevanSocialRequest("bankstatus.get",
				postBody, new SocialListener<JSONObject>() {
					// The status response is not read; a successful answer only lets the flow go
					// on to the balance lookup, while its error paths end the flow with the
					// server's error.
					public void onGetResult(JSONObject result) {
						Balance.getBalance(new Balance.OnGetBalanceComplete() {
							public void onSuccess(Balance balance) {
								// Any state other than "enabled", including a missing one, reports
								// code 409 on the callback and then shows an OK-only warning
								// dialog.
								if (false == ("enabled".equals(balance.state))) {
									Error er = new Error();
									er.setCode(409);
									er.setDescription("User's balance is restricted");
									onComplete
											.onError(er);

									showBalanceStateWarning();
									return;
								}
								// Unit price times quantity of the single item; a price of 120 and
								// a quantity of 3 give 360.
								final int totalPrice = items.get(0).getItem()
										.getPrice()
										* items.get(0).getQuantity();
								// A shortfall ends with onCancel, not onError. With 360 due and a
								// balance of 300, a first attempt computes a margin of 60 and
								// opens the bank UI, while a repeat attempt only shows a wait
								// message, so the user is not sent straight back into the bank UI.
								if (balance.balance < totalPrice) {
									if(isRecreateTransaction == true) {
										showWaitForChargedWarning();
									} else {
										final int margin = totalPrice
												- balance.balance;
										showNotEnoughBalanceWarning(margin);
									}
									onComplete.onCancel();
									return;
								}
								// Nothing is charged yet; the create request is sent only if the
								// user confirms this dialog.
								showConfirmBuyDialogForCreateTransaction(items.get(0), comment,
										totalPrice, balance.balance, onComplete);
							}

							public void onError(Error error) {
								onComplete.onError(error);
							}
						});
					}

					public void onGetError(JSONObject error) {
						// Both the listener's own error path and the separate error listener turn
						// the server JSON into an Error for the caller.
						onComplete.onError(Error.createFromJson(error));
					}
				}, new SocialErrorListener() {
					public void onGetError(JSONObject error) {
						onComplete.onError(Error.createFromJson(error));
					}
				});
		// Hands the request to VolleyManager for the current activity; everything after this runs
		// in the listeners, so createTransaction returns before any result arrives.
		VolleyManager.getInstance(Ralnevan.getCurrentActivity()).onRunHttp(
				request);
	}
	
	/**
	 * Continue the pending transaction.
	 * 
	 * @param transactionId
	 *            Target transaction id.
	 * @param iComplete
	 *            Callback.
	 */
	public static void continueTransaction(final String transactionId, OnProcessTransactionWithDialogComplete iComplete) {
		final OnProcessTransactionWithDialogComplete onComplete = iComplete;

		JSONObject postBody = new JSONObject();
		JSONObject paramsJo = new JSONObject();
		try {
			paramsJo.put("appId", "@app");
			postBody.put("params", paramsJo);
		} catch (JSONException e) {
			MLog.e(TAG, e.toString());
		}
		RalnevanSocialRequest request = new RalnevanSocialRequest("bankstatus.get",
				postBody, new SocialListener<JSONObject>() {
					public void onGetResult(JSONObject result) {
						// Unlike createTransaction, the item and price come from the server's copy
						// of the pending transaction, fetched by id after the status call
						// succeeds.
						getTransaction(transactionId, new OnProcessTransactionComplete() {
							@Override
							public void onSuccess(final Transaction t) {
								Balance.getBalance(new Balance.OnGetBalanceComplete() {
									public void onSuccess(Balance balance) {
										if (false == ("enabled".equals(balance.state))) {
											Error er = new Error();
											er.setCode(409);
											er.setDescription("User's balance is restricted");
											onComplete
													.onError(er);

											showBalanceStateWarning();
											return;
										}

										// Only the first item is priced, so the fetched
										// transaction must hold at least one item.
										final BillingItem baseItem = t.getItems().get(0);
										final int totalPrice = baseItem.getItem()
												.getPrice()
												* baseItem.getQuantity();
										// There is no repeat flag on this path, so a shortfall
										// always goes to the bank UI, whose success path replays
										// the last createTransaction arguments rather than this
										// transaction.
										if (balance.balance < totalPrice) {
											final int margin = totalPrice
													- balance.balance;
											showNotEnoughBalanceWarning(margin);
											onComplete.onCancel();
											return;
										}
										showConfirmBuyDialogForContinueTransaction(t.getId(), 
												baseItem, totalPrice, balance.balance, onComplete);
									}

									public void onError(Error error) {
										onComplete.onError(error);
									}
								});
							}

							@Override
							public void onError(Error error) {
								onComplete.onError(error);
							}
						});
					}

					public void onGetError(JSONObject error) {
						onComplete.onError(Error.createFromJson(error));
					}
				}, new SocialErrorListener() {
					public void onGetError(JSONObject error) {
						onComplete.onError(Error.createFromJson(error));
					}
				});
		VolleyManager.getInstance(Ralnevan.getCurrentActivity()).onRunHttp(
				request);
	}
	
	/**
	 * Canceles a pending transaction.
	 * 
	 * @param transactionId
	 *            Target transaction id.
	 * @param onComplete
	 *            Callback.
	 */
	public static void cancelTransaction(final String transactionId,
			final OnProcessTransactionComplete onComplete) {
		// Because toJson leaves out empty fields, the body holds only the id and
		// {"state":"canceled"}; the update response is parsed as the resulting transaction.
		Transaction t = new Transaction();
		t.setState("canceled");
		
		JSONObject postBody = new JSONObject();
		JSONObject paramsJo = new JSONObject();
		try {
			paramsJo.put("transactionId", transactionId);
			paramsJo.put("transaction", t.toJson());
			postBody.put("params", paramsJo);
		} catch (JSONException e) {
			MLog.e(TAG, e.toString());
		}
		RalnevanSocialRequest request = new RalnevanSocialRequest("bankdebit.update",
				postBody, new SocialListener<JSONObject>() {
					public void onGetResult(JSONObject result) {
						onComplete.onSuccess(Transaction.createFromJson(result));
					}
					public void onGetError(JSONObject error) {
						onComplete.onError(Error.createFromJson(error));
					}
				}, new SocialErrorListener() {
					public void onGetError(JSONObject error) {
						onComplete.onError(Error.createFromJson(error));
					}
				});
		VolleyManager.getInstance(Ralnevan.getCurrentActivity()).onRunHttp(
				request);
	}

	/**
	 * Gets a transaction.
	 * 
	 * @param transactionId
	 *            Target transaction id.
	 * @param onComplete
	 *            Callback.
	 */
	public static void getTransaction(final String transactionId,
			final OnProcessTransactionComplete onComplete) {
		// Sends bankdebit.get with the id and a state of "open" in the body; the response is
		// parsed into one Transaction, with missing fields left as empty strings.
		Transaction t = new Transaction();
		t.setState("open");
		
		JSONObject postBody = new JSONObject();
		JSONObject paramsJo = new JSONObject();
		try {
			paramsJo.put("transactionId", transactionId);
			paramsJo.put("transaction", t.toJson());
			postBody.put("params", paramsJo);
		} catch (JSONException e) {
			MLog.e(TAG, e.toString());
		}
		RalnevanSocialRequest request = new RalnevanSocialRequest("bankdebit.get",
				postBody, new SocialListener<JSONObject>() {
					public void onGetResult(JSONObject result) {
						onComplete.onSuccess(Transaction.createFromJson(result));
					}
					public void onGetError(JSONObject error) {
						onComplete.onError(Error.createFromJson(error));
					}
				}, new SocialErrorListener() {
					public void onGetError(JSONObject error) {
						onComplete.onError(Error.createFromJson(error));
					}
				});
		VolleyManager.getInstance(Ralnevan.getCurrentActivity()).onRunHttp(
				request);
	}

	/**
	 * Gets the pending transactions of the current user, those in state "authorized".
	 * onComplete.onSuccess is called once for each.
	 * 
	 * @param onComplete
	 *            Callback.
	 */
	public static void getPendingTransactions(
			final OnProcessTransactionComplete onComplete) {
		// The same bankdebit.get as getTransaction, with no id: the user's transactions in the
		// state given in the body.
		Transaction t = new Transaction();
		// No transactionId is added, so the request names only the state; each element of the
		// response's "entry" array goes to onSuccess in order.
		t.setState("authorized");
		
		JSONObject postBody = new JSONObject();
		JSONObject paramsJo = new JSONObject();
		try {
			paramsJo.put("transaction", t.toJson());
			postBody.put("params", paramsJo);
		} catch (JSONException e) {
			MLog.e(TAG, e.toString());
		}
		RalnevanSocialRequest request = new RalnevanSocialRequest("bankdebit.get",
				postBody, new SocialListener<JSONObject>() {
					public void onGetResult(JSONObject result) {
						// When the "entry" array is missing or empty, neither onSuccess nor
						// onError is called, so a caller waiting for a result gets none when
						// nothing is pending.
						JSONArray entry = result.optJSONArray("entry");
						for (int i = 0; entry != null && i < entry.length(); i++) {
							onComplete.onSuccess(Transaction.createFromJson(entry.optJSONObject(i)));
						}
					}
					public void onGetError(JSONObject error) {
						onComplete.onError(Error.createFromJson(error));
					}
				}, new SocialErrorListener() {
					public void onGetError(JSONObject error) {
						onComplete.onError(Error.createFromJson(error));
					}
				});
		VolleyManager.getInstance(Ralnevan.getCurrentActivity()).onRunHttp(
				request);
	}

	/**
	 * Open a transaction.
	 * 
	 * @param transactionId
	 *            Target transaction id.
	 * @param onComplete
	 *            Callback.
	 */
	public static void openTransaction(final String transactionId,
			final OnProcessTransactionComplete onComplete) {
		// This is the same update call as cancelTransaction and closeTransaction; only the
		// requested state differs.
		Transaction t = new Transaction();
		t.setState("open");
		
		JSONObject postBody = new JSONObject();
		JSONObject paramsJo = new JSONObject();
		try {
			paramsJo.put("transactionId", transactionId);
			paramsJo.put("transaction", t.toJson());
			postBody.put("params", paramsJo);
		} catch (JSONException e) {
			MLog.e(TAG, e.toString());
		}
		RalnevanSocialRequest request = new RalnevanSocialRequest("bankdebit.update",
				postBody, new SocialListener<JSONObject>() {
					public void onGetResult(JSONObject result) {
						onComplete.onSuccess(Transaction.createFromJson(result));
					}
					public void onGetError(JSONObject error) {
						onComplete.onError(Error.createFromJson(error));
					}
				}, new SocialErrorListener() {
					public void onGetError(JSONObject error) {
						onComplete.onError(Error.createFromJson(error));
					}
				});
		VolleyManager.getInstance(Ralnevan.getCurrentActivity()).onRunHttp(
				request);
	}

	
	/**
	 * Close a transaction.
	 * 
	 * @param transactionId
	 *            Target transaction id.
	 * @param onComplete
	 *            Callback.
	 */
	public static void closeTransaction(final String transactionId,
			final OnProcessTransactionComplete onComplete) {
		// Requests the "closed" state; the response is parsed as the updated transaction.
		Transaction t = new Transaction();
		t.setState("closed");
		
		JSONObject postBody = new JSONObject();
		JSONObject paramsJo = new JSONObject();
		try {
			paramsJo.put("transactionId", transactionId);
			paramsJo.put("transaction", t.toJson());
			postBody.put("params", paramsJo);
		} catch (JSONException e) {
			MLog.e(TAG, e.toString());
		}
		RalnevanSocialRequest request = new RalnevanSocialRequest("bankdebit.update",
				postBody, new SocialListener<JSONObject>() {
					public void onGetResult(JSONObject result) {
						onComplete.onSuccess(Transaction.createFromJson(result));
					}
					public void onGetError(JSONObject error) {
						onComplete.onError(Error.createFromJson(error));
					}
				}, new SocialErrorListener() {
					public void onGetError(JSONObject error) {
						onComplete.onError(Error.createFromJson(error));
					}
				});
		VolleyManager.getInstance(Ralnevan.getCurrentActivity()).onRunHttp(
				request);
	}

	/**
	 * Re-create the last 'created' transaction.
	 * 
	 */
	public static void reCreateTransaction() {
		// createTransaction only validates and sends the status request before returning, and it
		// has already copied the flag by the time the flag is cleared. If no call has been
		// accepted yet, the stored list is null, so the call stops at the size check with a null
		// callback and is only logged.
		BankDebitInternal.isRecreateTransaction = true;
		Debit.createTransaction(BankDebitInternal.items, BankDebitInternal.comment, BankDebitInternal.onComplete);
		BankDebitInternal.isRecreateTransaction = false;
	}

	/**
	 * Shows an OK-only dialog whose click does nothing; an SDKException from the dialog controller
	 * is only logged.
	 */
	static void showBalanceStateWarning() {
		final String title = RalnevanResource.getInstance().getString(
				"debit_warning_title");
		final String message = RalnevanResource.getInstance().getString(
				"debit_warning_msg");
		final String okText = RalnevanResource.getInstance().getString(
				"debit_warning_btn");
		try {
			ConfirmDialogController.getInstance().showConfirmOkDialog(title,
					message, okText, new ConfirmDialogController.ConfirmOnClickListener() {
						public void onClick() {
						}
					});
		} catch (SDKException e) {
			MLog.e(TAG, e.toString());
		}
	}

	/**
	 * Does nothing when no current activity is stored. Otherwise, on the UI thread, it shows a
	 * long toast and opens the bank UI. Success replays the last created transaction and the two
	 * listed error codes end quietly. Any other error shows this warning again, so the cycle
	 * repeats until the bank UI succeeds or returns one of those codes.
	 */
	static void showNotEnoughBalanceWarning(final int margin) {
		final String msg = RalnevanResource.getInstance().getString(
				"debit_warning_msg1");
		final String title = COIN_CURRENCY_NAME + msg;
		final Activity activity = ActivityStorage.getInstance().getCurrent();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						Toast.makeText(activity, title, Toast.LENGTH_LONG)
								.show();
						Service.showBankUi(new ResultListener<String>() {
							public void onSuccess(String v) {
								reCreateTransaction();
							}

							@Override
							public void onError(Error error) {
								if (Ralnevan.BANK_UI_NO_CHANGE_ERROR == error
										.getCode()
										|| Ralnevan.BANK_UI_USER_CANCEL_ERROR == error
												.getCode()) {
									return;
								}
								showNotEnoughBalanceWarning(margin);
							}
						});
					} catch (Exception e) {
						// Any exception from the toast or the bank UI is logged, and the purchase
						// callback has already received onCancel.
						MLog.e(TAG, e.toString());
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Shows a long toast on the current activity's UI thread and skips it when no activity is
	 * stored; only repeat attempts that still lack coins reach this.
	 */
	static void showWaitForChargedWarning() {
		final String msg = RalnevanResource.getInstance().getString(
				"debit_warning_wait_for_charged");
		final Activity activity = ActivityStorage.getInstance().getCurrent();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						Toast.makeText(activity, msg, Toast.LENGTH_LONG)
								.show();
					} catch (Exception e) {
						MLog.e(TAG, e.toString());
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * User confirmation before executing a new transaction.
	 */
	static void showConfirmBuyDialogForCreateTransaction(final BillingItem item,
			final String comment, final int totalPrice, final int balance, final OnProcessTransactionWithDialogComplete onComplete) {
		/* @formatter:off */
		final String title = RalnevanResource.getInstance().getString("debit_dialog_title");
		final String itemName = item.getItem().getName();
		final int number = item.getQuantity();
		final StringBuffer sb = new StringBuffer();
		// The message alternates resource fragments with the item name, quantity, total, balance
		// and the total again, and each amount is followed by the currency name; for 3 items
		// costing 360 against a balance of 400, these values appear as 3, 360, 400 and 360.
		sb.append(RalnevanResource.getInstance().getString("debit_dialog_msg1")).append(itemName)
		.append(RalnevanResource.getInstance().getString("debit_dialog_msg2")).append(number)
		.append(RalnevanResource.getInstance().getString("debit_dialog_msg3")).append(totalPrice)
		.append(COIN_CURRENCY_NAME).append(RalnevanResource.getInstance().getString("debit_dialog_msg4")).append(balance)
		.append(COIN_CURRENCY_NAME).append(RalnevanResource.getInstance().getString("debit_dialog_msg5")).append(totalPrice)
		.append(COIN_CURRENCY_NAME).append(RalnevanResource.getInstance().getString("debit_warning_title1")).append(number)
		.append(RalnevanResource.getInstance().getString("debit_dialog_msg6")).append(itemName)
		.append(RalnevanResource.getInstance().getString("debit_dialog_msg7"));
		
		final String[] choices = new String[2];
		choices[0] = RalnevanResource.getInstance().getString("debit_warning_title1");
		choices[1] = RalnevanResource.getInstance().getString("mbga_CNPlatform_Dialog_cancel");
		// onConfirm(true) sends the create request and false ends with onCancel; if the dialog
		// cannot be shown, the SDKException is logged and the callback is never invoked.
		try {
			ConfirmDialogController
					.getInstance()
					.showConfirmDialog(title, sb.toString(), choices, new ConfirmDialogController.ConfirmDialogListener() {
						@Override
						public void onConfirm(boolean i) {
							if(true == i) {
								executeCreateTransaction(item, comment, onComplete);
							} else {
								onComplete.onCancel();
							}
						}
					});
		} catch (SDKException e) {
			MLog.e(TAG, e.toString());
		}
	}

	/**
	 * User confirmation before continuing a pending transaction.
	 */
	static void showConfirmBuyDialogForContinueTransaction(final String transactionId, final BillingItem item, 
			final int totalPrice, final int balance, final OnProcessTransactionWithDialogComplete onComplete) {
		/* @formatter:off */
		final String title = RalnevanResource.getInstance().getString("debit_dialog_title");
		final String itemName = item.getItem().getName();
		final int number = item.getQuantity();
		final StringBuffer sb = new StringBuffer();
		sb.append(RalnevanResource.getInstance().getString("debit_dialog_msg1")).append(itemName)
		.append(RalnevanResource.getInstance().getString("debit_dialog_msg2")).append(number)
		.append(RalnevanResource.getInstance().getString("debit_dialog_msg3")).append(totalPrice)
		.append(COIN_CURRENCY_NAME).append(RalnevanResource.getInstance().getString("debit_dialog_msg4")).append(balance)
		.append(COIN_CURRENCY_NAME).append(RalnevanResource.getInstance().getString("debit_dialog_msg5")).append(totalPrice)
		.append(COIN_CURRENCY_NAME).append(RalnevanResource.getInstance().getString("debit_warning_title1")).append(number)
		.append(RalnevanResource.getInstance().getString("debit_dialog_msg6")).append(itemName)
		.append(RalnevanResource.getInstance().getString("debit_dialog_msg7"));
		
		final String[] choices = new String[2];
		choices[0] = RalnevanResource.getInstance().getString("debit_warning_title1");
		choices[1] = RalnevanResource.getInstance().getString("mbga_CNPlatform_Dialog_cancel");
		// Same text and choices as the create dialog; confirming updates the existing transaction
		// by id instead of creating a new one, and a dialog failure is only logged.
		try {
			ConfirmDialogController
					.getInstance()
					.showConfirmDialog(title, sb.toString(), choices, new ConfirmDialogController.ConfirmDialogListener() {
						@Override
						public void onConfirm(boolean i) {
							if(true == i) {
								executeContinueTransaction(transactionId, onComplete);
							} else {
								onComplete.onCancel();
							}
						}
					});
		} catch (SDKException e) {
			MLog.e(TAG, e.toString());
		}
	}

	private static void executeCreateTransaction(final BillingItem item, 
			final String comment, final OnProcessTransactionWithDialogComplete onComplete) {
		// The transaction carries the comment, the state "authorized" and a new BillingItem
		// holding only the item id and the quantity, so the item's name and price are not sent.
		Transaction t = new Transaction();
		t.setComment(comment);
		t.setState("authorized");
		ArrayList<BillingItem> items = new ArrayList<BillingItem>();
		BillingItem billingItem = new BillingItem();
		billingItem.setQuantity(item.getQuantity());
		ItemData itemData = new ItemData();
		itemData.setId(item.getItem().getId());
		billingItem.setItem(itemData);
		items.add(billingItem);
		t.setItems(items);
		
		JSONObject postBody = new JSONObject();
		JSONObject paramsJo = new JSONObject();
		try {
			paramsJo.put("transaction", t.toJson());
			postBody.put("params", paramsJo);
		} catch (JSONException e) {
			MLog.e(TAG, e.toString());
		}
		RalnevanSocialRequest request = new RalnevanSocialRequest("bankdebit.create",
				postBody, new SocialListener<JSONObject>() {
					public void onGetResult(JSONObject result) {
						// The create response is read for the new id under "result", and that id
						// is fetched with getTransaction so onSuccess gets the full transaction; a
						// missing "result" gives an empty id to that fetch.
						getTransaction(result.optString("result"), new OnProcessTransactionComplete() {
							@Override
							public void onSuccess(Transaction result) {
								onComplete.onSuccess(result);
							}
							@Override
							public void onError(Error error) {
								onComplete.onError(error);
							}
						});
					}
					public void onGetError(JSONObject error) {
						onComplete.onError(Error.createFromJson(error));
					}
				}, new SocialErrorListener() {
					public void onGetError(JSONObject error) {
						onComplete.onError(Error.createFromJson(error));
					}
				});
		VolleyManager.getInstance(Ralnevan.getCurrentActivity()).onRunHttp(
				request);
	}

	private static void executeContinueTransaction(final String transactionId, 
			final OnProcessTransactionWithDialogComplete onComplete) {
		// Moves the pending transaction to "authorized" by id; the update response goes straight
		// to onSuccess, without the extra fetch that creation does.
		Transaction t = new Transaction();
		t.setState("authorized");
		
		JSONObject postBody = new JSONObject();
		JSONObject paramsJo = new JSONObject();
		try {
			paramsJo.put("transactionId", transactionId);
			paramsJo.put("transaction", t.toJson());
			postBody.put("params", paramsJo);
		} catch (JSONException e) {
			MLog.e(TAG, e.toString());
		}
		RalnevanSocialRequest request = new RalnevanSocialRequest("bankdebit.update",
				postBody, new SocialListener<JSONObject>() {
					public void onGetResult(JSONObject result) {
						onComplete.onSuccess(Transaction.createFromJson(result));
					}
					public void onGetError(JSONObject error) {
						onComplete.onError(Error.createFromJson(error));
					}
				}, new SocialErrorListener() {
					public void onGetError(JSONObject error) {
						onComplete.onError(Error.createFromJson(error));
					}
				});
		VolleyManager.getInstance(Ralnevan.getCurrentActivity()).onRunHttp(
				request);
	}

	/**
	 * Callback for transactions that show a confirm dialog.
	 */
	public interface OnProcessTransactionWithDialogComplete {
		public void onSuccess(Transaction transaction);
		public void onError(Error error);
		/**
		 * Called when the user declines the confirm dialog or the balance is too low; server
		 * failures go to onError instead.
		 */
		public void onCancel();
	}

	/**
	 * Result callback for the requests that show no dialog; getPendingTransactions calls onSuccess
	 * once for each returned transaction.
	 */
	public interface OnProcessTransactionComplete {
		void onSuccess(Transaction transaction);

		void onError(Error error);
	}

	/**
	 * An item and its quantity.
	 * @hide
	 */
	public static class BillingItem {
		private static final String KEY_ITEM = "item";
		private static final String KEY_QUANTITY = "quantity";
		private ItemData mItem;
		/**
		 * Defaults to 0, which prices the item at 0 in the balance check.
		 */
		private int mQuantity = 0;

		public ItemData getItem() {
			return mItem;
		}

		public void setItem(ItemData mItem) {
			this.mItem = mItem;
		}

		public int getQuantity() {
			return mQuantity;
		}

		public void setQuantity(int mQuantity) {
			this.mQuantity = mQuantity;
		}

		public static BillingItem createFromJson(JSONObject jsonObject) {
			BillingItem item = new BillingItem();
			item.setFromJson(jsonObject);
			return item;
		}

		public void setFromJson(JSONObject jsonObject) {
			this.setItem(ItemData.createFromJson(jsonObject
					.optJSONObject(KEY_ITEM)));
			// A missing "quantity" key reads as 0 through optInt.
			this.setQuantity(jsonObject.optInt(KEY_QUANTITY));
		}

		/**
		 * The item must be set first because its JSON is taken from it; a JSONException is logged
		 * and the partly filled object is still returned.
		 */
		public JSONObject toJsonObject() {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject
						.put(KEY_ITEM, this.getItem().toJsonObject());
				jsonObject.put(KEY_QUANTITY, this.getQuantity());
			} catch (JSONException e) {
				MLog.e(TAG, e.toString());
			}
			return jsonObject;
		}
	}

	/**
	 * @hide
	 */
	public static class Transaction {
		private static final String KEY_ID = "id";
		private static final String KEY_ITEMS = "items";
		private static final String KEY_COMMENT = "comment";
		private static final String KEY_STATE = "state";
		private static final String KEY_PUBLISHED = "published";
		private static final String KEY_UPDATED = "updated";
		/**
		 * String fields start empty rather than null, and toJson leaves out empty ones, so a new
		 * Transaction with only a state serializes to just that state, such as {"state":"open"}.
		 */
		String mId = "";
		ArrayList<BillingItem> mItems;
		String mComment = "";
		String mState = "";
		String mPublished = "";
		String mUpdated = "";
		
		public String getId() {
			return mId;
		}
		public void setId(String mId) {
			this.mId = mId;
		}
		public ArrayList<BillingItem> getItems() {
			return mItems;
		}
		public void setItems(ArrayList<BillingItem> mItems) {
			this.mItems = mItems;
		}
		public String getComment() {
			return mComment;
		}
		public void setComment(String mComment) {
			this.mComment = mComment;
		}
		public String getState() {
			return mState;
		}
		public void setState(String mState) {
			this.mState = mState;
		}
		public String getPublished() {
			return mPublished;
		}
		public void setPublished(String mPublished) {
			this.mPublished = mPublished;
		}
		/**
		 * getUpdate and setUpdate read and write the same mUpdated field as getUpdated and
		 * setUpdated.
		 */
		public String getUpdate() {
			return mUpdated;
		}
		public void setUpdate(String mUpdate) {
			this.mUpdated = mUpdate;
		}
		public String getUpdated() {
			return mUpdated;
		}
		public void setUpdated(String mUpdated) {
			this.mUpdated = mUpdated;
		}
		public static Transaction createFromJson(JSONObject jsonObject){
			Transaction t = new Transaction();
			t.setFromJson(jsonObject);
			return t;
		}
		public void setFromJson(JSONObject jsonObject){
			// Absent keys become empty strings through optString.
			this.setId(jsonObject.optString(KEY_ID));
			this.setComment(jsonObject.optString(KEY_COMMENT));
			this.setState(jsonObject.optString(KEY_STATE));
			this.setPublished(jsonObject.optString(KEY_PUBLISHED));
			this.setUpdated(jsonObject.optString(KEY_UPDATED));
			// The items list is always non-null, and it is empty when the key is missing or not an
			// array.
			ArrayList<BillingItem> billingItems = new ArrayList<BillingItem>();
			JSONArray jsonArray = jsonObject.optJSONArray(KEY_ITEMS);
			if (jsonArray != null) {
				for(int i = 0; i < jsonArray.length(); i++){
					billingItems.add(BillingItem.createFromJson(jsonArray.optJSONObject(i)));
				}
			}
			this.setItems(billingItems);
		}
		public JSONObject toJson() {
			JSONObject json = new JSONObject();
			try {
				// Null or empty strings are left out, but items is written whenever the list is
				// non-null, so an empty list still appears as an empty array.
				if(mId != null && mId.length() > 0) 
					json.put("id", mId);
				if(mComment != null && mComment.length() > 0) 
					json.put("comment", mComment);
				if(mState != null && mState.length() > 0)
					json.put("state", mState);
				if(mPublished != null && mPublished.length() > 0)
					json.put("published", mPublished);
				if(mUpdated != null && mUpdated.length() > 0)
					json.put("updated", mUpdated);
				if(mItems != null) {
					JSONArray itemsArray = new JSONArray();
					Iterator<BillingItem> iterator = mItems.iterator();
					while(iterator.hasNext()) {
						itemsArray.put(iterator.next().toJsonObject());
					}
					json.put("items", itemsArray);
				}
			} catch (JSONException e) {
				MLog.e(TAG, e.toString());
			}
			return json;
		}
	}
}
