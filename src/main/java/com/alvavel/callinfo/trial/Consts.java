/*
 * Holds the names and codes that the billing classes and the market's billing service share: the
 * bind action and package used to reach the service, the request method names, and the bundle keys
 * of requests and replies. Replies carry their answers as integers, and both enums decode them by
 * position, so the order of their constants must match the service's numbering.
 */
package com.alvavel.callinfo.trial;

/**
 * Names and codes of the market's billing protocol, shared by the billing classes and the screens
 * that hear their answers.
 */
public class Consts {

	public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	public static final String MARKET_PACKAGE = "com.android.vending";

	/* Request methods */
	public static final String METHOD_CHECK_BILLING_SUPPORTED = "CHECK_BILLING_SUPPORTED";
	public static final String METHOD_REQUEST_PURCHASE = "REQUEST_PURCHASE";
	public static final String METHOD_RESTORE_TRANSACTIONS = "RESTORE_TRANSACTIONS";

	/* Keys of the request and reply bundles */
	public static final String BILLING_REQUEST_METHOD = "BILLING_REQUEST";
	public static final String BILLING_REQUEST_ID = "REQUEST_ID";
	public static final String BILLING_REQUEST_ITEM_ID = "ITEM_ID";
	public static final String BILLING_REQUEST_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
	public static final String BILLING_RESPONSE_CODE = "RESPONSE_CODE";
	public static final String BILLING_PURCHASE_STATE = "PURCHASE_STATE";
	public static final String BILLING_PURCHASE_TIME = "PURCHASE_TIME";

	/** The market's answer to a request; it travels as the index in this list. */
	public enum ResponseCode {
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_SERVICE_UNAVAILABLE,
		RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE,
		RESULT_DEVELOPER_ERROR,
		RESULT_ERROR;

		/**
		 * Decodes a reply's integer by position: 0 gives RESULT_OK and 4 gives
		 * RESULT_ITEM_UNAVAILABLE. An index below 0 or above 6, such as -1 or 7, becomes
		 * RESULT_ERROR instead of failing.
		 */
		public static ResponseCode valueOf(int index) {
			ResponseCode[] values = ResponseCode.values();
			if (index < 0 || index >= values.length) {
				return RESULT_ERROR;
			}
			return values[index];
		}
	}

	/** The state of an item the market reports on; it travels as the index in this list. */
	public enum PurchaseState {
		/**
		 * BillingService.handleReply indexes values() with the reply's integer, so 0 means
		 * PURCHASED and 2 means REFUNDED; reordering these changes what stored replies mean.
		 */
		PURCHASED,
		CANCELED,
		REFUNDED
	}
}
