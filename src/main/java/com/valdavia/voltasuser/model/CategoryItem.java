/*
 * Plain holder for one ride category. Every value, fares and flags included, is kept as a string;
 * nothing here checks or converts them, so callers must parse numbers before doing arithmetic.
 */
package com.valdavia.voltasuser.model;

/**
 * One ride category as listed in the category sheet, with its fares and fare estimate.
 */
public class CategoryItem {

    private String categoryId;
    private String categoryName;
    private String categoryImage;
    private String categoryDescription;
    /**
     * The three rates are text as well; e.g. a rate of "12.5" must be parsed before it can be
     * multiplied by a distance.
     */
    private String baseFare;
    private String perKm;
    private String perMinute;
    /**
     * canOrderLater is text rather than a boolean, so callers compare its value themselves.
     */
    private String canOrderLater;
    /**
     * Set on its own; nothing here derives it from the rates above.
     */
    private String fareEstimate;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryImage() {
        return categoryImage;
    }

    public void setCategoryImage(String categoryImage) {
        this.categoryImage = categoryImage;
    }

    public String getCategoryDescription() {
        return categoryDescription;
    }

    public void setCategoryDescription(String categoryDescription) {
        this.categoryDescription = categoryDescription;
    }

    public String getBaseFare() {
        return baseFare;
    }

    public void setBaseFare(String baseFare) {
        this.baseFare = baseFare;
    }

    public String getPerKm() {
        return perKm;
    }

    public void setPerKm(String perKm) {
        this.perKm = perKm;
    }

    public String getPerMinute() {
        return perMinute;
    }

    public void setPerMinute(String perMinute) {
        this.perMinute = perMinute;
    }

    public String getCanOrderLater() {
        return canOrderLater;
    }

    public void setCanOrderLater(String canOrderLater) {
        this.canOrderLater = canOrderLater;
    }

    public String getFareEstimate() {
        return fareEstimate;
    }

    public void setFareEstimate(String fareEstimate) {
        this.fareEstimate = fareEstimate;
    }
}
