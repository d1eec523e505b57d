/*
 * Extends InProcessOrder, so a finished order has the same code, places, time and status, plus the
 * trip's distance, total fare, cash collected and payment mode, all as strings.
 */
package com.valdavia.voltasuser.model;

/**
 * A finished order, as one row of the ride history.
 */
public class CompletedOrder extends InProcessOrder {

    /**
     * MyRidesActivity fills these from DistanceCovered, journeyTotalFare, RiderCashCollected and
     * PaymentMode after the shared fields.
     */
    private String tripDistance;
    private String totalFare;
    private String cashCollected;
    private String paymentMode;

    public String getTripDistance() {
        return tripDistance;
    }

    public void setTripDistance(String tripDistance) {
        this.tripDistance = tripDistance;
    }

    public String getTotalFare() {
        return totalFare;
    }

    public void setTotalFare(String totalFare) {
        this.totalFare = totalFare;
    }

    public String getCashCollected() {
        return cashCollected;
    }

    public void setCashCollected(String cashCollected) {
        this.cashCollected = cashCollected;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }
}
