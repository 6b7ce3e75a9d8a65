package com.calvira.sdk.service;

/**
 * Stand-in for the store's billing. No purchase is ever paid here unless a test's own call to
 * setPaid says so.
 */
public class Billing {
    private static boolean paid = false;

    public static synchronized void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static synchronized boolean purchase(String orderId) {
        return paid;
    }
}
