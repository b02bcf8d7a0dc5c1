/*
 * Keeps the single registered PurchaseObserver and forwards BillingService's decoded answers to
 * it. Every method is static and synchronized on the class, so registering, unregistering and
 * dispatching never interleave. When no observer is registered, answers are dropped, except that
 * purchase state changes are still written to PurchaseDatabase.
 */
package com.alvavel.callinfo.trial.billing;

import android.content.Context;

import com.alvavel.callinfo.trial.Consts;

/**
 * Hands the market's answers, as BillingService receives them, to the registered observer. A
 * purchase state change is recorded in PurchaseDatabase before the observer hears of it.
 */
public class ResponseHandler {

	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer) {
		// Replaces any earlier observer; only one screen hears answers at a time.
		sPurchaseObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		// Clears only when the same observer asks, so a screen that unregisters late cannot remove
		// a newer screen's observer.
		if (sPurchaseObserver == observer) {
			sPurchaseObserver = null;
		}
	}

	static synchronized void checkBillingSupportedResponse(boolean supported) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postBillingSupported(supported);
		}
	}

	static synchronized void responseCodeReceived(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postRequestPurchaseResponse(request, responseCode);
		}
	}

	static synchronized void responseCodeReceived(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postRestoreTransactionsResponse(request, responseCode);
		}
	}

	static synchronized void purchaseResponse(Context context, Consts.PurchaseState purchaseState, String itemId,
			long purchaseTime, String developerPayload) {
		// The database is opened and closed on each call and updated before the observer check, so
		// ownership is recorded even when no screen is listening.
		PurchaseDatabase db = new PurchaseDatabase(context);
		db.updatePurchase(itemId, purchaseState);
		db.close();

		if (sPurchaseObserver != null) {
			sPurchaseObserver.postPurchaseStateChange(purchaseState, itemId, 1, purchaseTime, developerPayload);
		}
	}

}
