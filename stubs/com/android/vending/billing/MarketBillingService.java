/*
 * Every request arrives on the main looper through one Messenger and goes to answer(). For each
 * request, answer() may first send purchase-state bundles, and it always ends with a bundle that
 * echoes the request id and gives the response code as an enum ordinal. All replies go to the
 * request's replyTo.
 */
package com.android.vending.billing;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.alvavel.callinfo.trial.Consts;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the market's billing service, which can't be had here; it is not the market. It
 * answers the app's requests over a Messenger and keeps what it has sold in memory. Billing is
 * supported; a purchase is answered "user canceled", nothing owned, unless a test has called
 * sellPurchases(); a restore answers RESULT_OK after reporting each item sold, which is none
 * unless a test made it sell.
 */
public class MarketBillingService {

	private final Map<String, String> mOwned = new LinkedHashMap<String, String>();
	private boolean mSells = false;

	private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			answer(msg);
		}
	});

	/** Makes the app's bindService for the market's billing action connect to this stand-in. */
	public void bind(Application application) {
		Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE);
		ComponentName name = new ComponentName(Consts.MARKET_PACKAGE, getClass().getName());
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent, name, mMessenger.getBinder());
	}

	/** For tests only: from now on a purchase request sells the item. */
	public void sellPurchases() {
		mSells = true;
	}

	private void answer(Message request) {
		Bundle data = request.getData();
		String method = data.getString(Consts.BILLING_REQUEST_METHOD);
		Consts.ResponseCode code = Consts.ResponseCode.RESULT_OK;
		if (Consts.METHOD_REQUEST_PURCHASE.equals(method)) {
			if (mSells) {
				mOwned.put(data.getString(Consts.BILLING_REQUEST_ITEM_ID), data.getString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD));
				reportPurchased(request, data.getString(Consts.BILLING_REQUEST_ITEM_ID));
			} else {
				code = Consts.ResponseCode.RESULT_USER_CANCELED;
			}
		} else if (Consts.METHOD_RESTORE_TRANSACTIONS.equals(method)) {
			for (String itemId : mOwned.keySet()) {
				reportPurchased(request, itemId);
			}
		}
		Bundle response = new Bundle();
		response.putLong(Consts.BILLING_REQUEST_ID, data.getLong(Consts.BILLING_REQUEST_ID));
		response.putInt(Consts.BILLING_RESPONSE_CODE, code.ordinal());
		reply(request, response);
	}

	private void reportPurchased(Message request, String itemId) {
		Bundle state = new Bundle();
		state.putInt(Consts.BILLING_PURCHASE_STATE, Consts.PurchaseState.PURCHASED.ordinal());
		state.putString(Consts.BILLING_REQUEST_ITEM_ID, itemId);
		state.putLong(Consts.BILLING_PURCHASE_TIME, System.currentTimeMillis());
		state.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mOwned.get(itemId));
		reply(request, state);
	}

	private void reply(Message request, Bundle data) {
		Message msg = Message.obtain();
		msg.setData(data);
		try {
			request.replyTo.send(msg);
		} catch (RemoteException e) {
			// the app has gone: nobody to answer
		}
	}
}
