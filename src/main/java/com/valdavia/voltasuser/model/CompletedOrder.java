package com.valdavia.voltasuser.model;

/**
 * A finished order, as one row of the ride history.
 */
public class CompletedOrder {

    private String orderUniqueCode;
    private String pickupLocation;
    private String dropLocation;
    private String orderTime;
    private String orderStatus;
    private String tripDistance;
    private String totalFare;
    private String cashCollected;
    private String paymentMode;

    public String getOrderUniqueCode() {
        return orderUniqueCode;
    }

    public void setOrderUniqueCode(String orderUniqueCode) {
        this.orderUniqueCode = orderUniqueCode;
    }

    public String getPickupLocation() {
        return pickupLocation;
    }

    public void setPickupLocation(String pickupLocation) {
        this.pickupLocation = pickupLocation;
    }

    public String getDropLocation() {
        return dropLocation;
    }

    public void setDropLocation(String dropLocation) {
        this.dropLocation = dropLocation;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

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
