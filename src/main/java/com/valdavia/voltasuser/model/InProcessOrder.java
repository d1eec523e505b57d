/*
 * Holds, as strings, the five values that every order row shows; CompletedOrder extends it, which
 * lets MyRidesActivity's fill set these fields on either type.
 */
package com.valdavia.voltasuser.model;

/**
 * An order that is still in progress, as one row of the rides list.
 */
public class InProcessOrder {

    /**
     * Filled from the response keys OrderUniqueCode, PickUpLocationName, DropLocationName,
     * OrderTime and OrderStatus; no value is checked.
     */
    private String orderUniqueCode;
    private String pickupLocation;
    private String dropLocation;
    private String orderTime;
    private String orderStatus;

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
}
