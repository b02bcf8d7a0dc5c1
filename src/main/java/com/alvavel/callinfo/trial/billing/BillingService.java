/*
 * Sends the app's billing requests to the market's billing service and routes its replies. A
 * public method builds a BillingRequest. Its runRequest sends the request at once when connected;
 * otherwise it binds if needed and queues the request until onServiceConnected drains the queue.
 * Each sent request is remembered by id until the reply on mReplyTo names that id, and then its
 * subclass hands the decoded code to ResponseHandler. Replies that carry a purchase state bypass
 * the id lookup and go straight to ResponseHandler.purchaseResponse.
 */
package com.alvavel.callinfo.trial.billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.alvavel.callinfo.trial.Consts;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Talks to the market's billing service. Each request travels as a Message over the binder the
 * market returns when bound; requests made before it is connected wait until it is. The market
 * answers on mReplyTo: a response code for each request, and a purchase state for each item it
 * reports. Both are handed to ResponseHandler.
 */
public class BillingService implements ServiceConnection {

	private static final String TAG = "BillingService";

	/**
	 * Static, so ids stay unique across every BillingService instance; the first request gets 1
	 * and each new request takes the next value.
	 */
	private static long sNextRequestId = 1;

	private Context mContext;
	private Messenger mService;
	private boolean mBound = false;

	/**
	 * Requests made while bound but not yet connected, kept in order and sent first-in first-out
	 * when the connection arrives.
	 */
	private final LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();
	/**
	 * Requests sent and still awaiting a response code, keyed by the id put in their bundle.
	 */
	private final HashMap<Long, BillingRequest> mSentRequests = new HashMap<Long, BillingRequest>();

	/**
	 * The no-argument Handler uses the current thread's Looper, so BillingService must be built on
	 * a thread that has one, and replies are handled on that thread.
	 */
	private final Messenger mReplyTo = new Messenger(new Handler() {
		@Override
		public void handleMessage(Message msg) {
			handleReply(msg.getData());
		}
	});

	abstract class BillingRequest {

		private final String mMethod;
		private final long mRequestId = sNextRequestId++;

		BillingRequest(String method) {
			mMethod = method;
		}

		/**
		 * Sends the request now, or once the service is connected. Returns false when the service
		 * can't be bound or the request can't be sent.
		 */
		boolean runRequest() {
			// Three cases: when connected, send now; when not bound, try to bind and fail if that
			// fails; otherwise queue. Queuing returns true even though nothing has been sent yet.
			if (mService != null) {
				return send();
			}
			// mBound stays true after onServiceDisconnected, so requests made then are queued for
			// the reconnection rather than binding again.
			if (!mBound && !bindToMarketBillingService()) {
				return false;
			}
			mPendingRequests.add(this);
			return true;
		}

		boolean send() {
			Bundle request = new Bundle();
			request.putString(Consts.BILLING_REQUEST_METHOD, mMethod);
			request.putLong(Consts.BILLING_REQUEST_ID, mRequestId);
			addParams(request);

			Message msg = Message.obtain();
			msg.setData(request);
			// The service answers through this Messenger, which routes every reply to handleReply.
			msg.replyTo = mReplyTo;
			try {
				mService.send(msg);
				// Recorded only after a successful send, so a failed send leaves no entry waiting
				// for a reply.
				mSentRequests.put(mRequestId, this);
				return true;
			} catch (RemoteException e) {
				Log.e(TAG, "Cannot send " + mMethod + ": " + e);
				return false;
			}
		}

		void addParams(Bundle request) {
		}

		abstract void responseCodeReceived(Consts.ResponseCode responseCode);
	}

	class CheckBillingSupported extends BillingRequest {

		CheckBillingSupported() {
			super(Consts.METHOD_CHECK_BILLING_SUPPORTED);
		}

		@Override
		void responseCodeReceived(Consts.ResponseCode responseCode) {
			// Any code except RESULT_OK, including RESULT_ERROR from an unknown index, reports
			// billing as unsupported.
			ResponseHandler.checkBillingSupportedResponse(responseCode == Consts.ResponseCode.RESULT_OK);
		}
	}

	public class RequestPurchase extends BillingRequest {

		private final String mProductId;
		private final String mDeveloperPayload;

		RequestPurchase(String productId, String developerPayload) {
			super(Consts.METHOD_REQUEST_PURCHASE);
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}

		@Override
		void addParams(Bundle request) {
			request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
			request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
		}

		@Override
		void responseCodeReceived(Consts.ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	public class RestoreTransactions extends BillingRequest {

		RestoreTransactions() {
			super(Consts.METHOD_RESTORE_TRANSACTIONS);
		}

		@Override
		void responseCodeReceived(Consts.ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	/**
	 * Must be set before any request or unbind, since binding and unbinding both go through this
	 * context.
	 */
	public void setContext(Context context) {
		mContext = context;
	}

	public boolean checkBillingSupported() {
		return new CheckBillingSupported().runRequest();
	}

	public boolean requestPurchase(String productId, String developerPayload) {
		return new RequestPurchase(productId, developerPayload).runRequest();
	}

	public boolean restoreTransactions() {
		return new RestoreTransactions().runRequest();
	}

	public void unbind() {
		if (mBound) {
			mContext.unbindService(this);
			mBound = false;
		}
		// Cleared even when not bound, so the next request binds or queues instead of sending on a
		// stale Messenger.
		mService = null;
	}

	private boolean bindToMarketBillingService() {
		Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION);
		// Limits the bind to the market's package so only its service can answer the action.
		intent.setPackage(Consts.MARKET_PACKAGE);
		try {
			// A SecurityException skips this assignment, so mBound keeps its previous value and
			// the method reports the bind as failed.
			mBound = mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
		} catch (SecurityException e) {
			Log.e(TAG, "Cannot bind to the market: " + e);
		}
		return mBound;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		mService = new Messenger(service);
		// Drains the queue in arrival order; a request whose send fails is dropped here and gets
		// no response code.
		while (!mPendingRequests.isEmpty()) {
			mPendingRequests.removeFirst().send();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// mBound is left unchanged, so the binding stays registered and new requests wait in the
		// queue.
		mService = null;
	}

	private void handleReply(Bundle reply) {
		// A purchase-state reply reports an item and is not tied to a request id, so it never
		// touches mSentRequests.
		if (reply.containsKey(Consts.BILLING_PURCHASE_STATE)) {
			Consts.PurchaseState purchaseState = Consts.PurchaseState.values()[reply.getInt(Consts.BILLING_PURCHASE_STATE)];
			ResponseHandler.purchaseResponse(mContext, purchaseState, reply.getString(Consts.BILLING_REQUEST_ITEM_ID),
					reply.getLong(Consts.BILLING_PURCHASE_TIME), reply.getString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD));
			return;
		}
		// remove makes each request receive at most one response code; an unknown or already
		// answered id yields null and is ignored.
		BillingRequest request = mSentRequests.remove(reply.getLong(Consts.BILLING_REQUEST_ID));
		if (request != null) {
			request.responseCodeReceived(Consts.ResponseCode.valueOf(reply.getInt(Consts.BILLING_RESPONSE_CODE)));
		}
	}

}
