// Stand-in for the in-app billing service (Google Play billing, which no registry here serves):
// it takes no payment, so every purchase is answered unpaid; a test may call setPaid(true) to
// have purchases answered paid, each with an order id of its own.
package com.android.vending.billing;

public class Billing {

	private static boolean paid;
	private static int orders;

	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/** Buys the product: the order id of the paid purchase, or null when it is unpaid. */
	public static synchronized String purchase(String productId) {
		return paid ? "order-" + (++orders) + "-" + productId : null;
	}
}
