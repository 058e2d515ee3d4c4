// Stand-in for the in-app billing service that sells the coin packages and "virus" items
// (see README): billing is supported, and every purchase answers unpaid. Only a test's own call to
// setAnswerPaidForTest makes it answer paid.
package billing;

public class BillingStandIn {

	private static boolean answerPaid = false;

	public static boolean isBillingSupported() {
		return true;
	}

	public static boolean purchase(String itemId) {
		return answerPaid;
	}

	/** For tests only. */
	public static void setAnswerPaidForTest(boolean paid) {
		answerPaid = paid;
	}
}
