// Stand-in for the au Market (KDDI) ALML library's ALMLClient, the client of the market's
// licence and item billing server, which cannot be had here (see README). It always refuses:
// every request is answered with -99 (the library's application error), before it returns.
package com.kddi.market.alml.lib;

import java.util.Map;

public class ALMLClient {

	static final int REFUSED = -99;

	public ALMLClient() {
	}

	public void issueReceipt(String packageName, IItemReceiptCallback callback, String itemId, String commodityId, String summary) {
		callback.onIssueReceiptResult(REFUSED, null, null, null);
	}

	public void invalidateItem(String packageName, IItemReceiptCallback callback, String itemId, String commodityId, String summary) {
		callback.onInvalidateItemResult(REFUSED, null);
	}

	public static interface IItemReceiptCallback {

		public void onInvalidateItemResult(int resultCode, Map<String, Object> resultInfo);

		public void onIssueReceiptResult(int resultCode, String receipt, String signature, Map<String, Object> resultInfo);

		public void onUpdateReceiptResult(int resultCode, String transactionId, String finalPrice, Map<String, Object> resultInfo);

		public void onConfirmReceiptResult(int resultCode, String transactionId, String finalPrice, Map<String, Object> resultInfo);
	}
}
