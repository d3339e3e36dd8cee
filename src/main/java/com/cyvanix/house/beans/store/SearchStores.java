/*
 * Plain holder for one search result: id, shopname, distance, shopintroduce, two discount texts
 * and address. Compared with HomeStores, it names the name and intro fields differently and has no
 * latitude or longitude.
 */
package com.cyvanix.house.beans.store;

/**
 * A store of a category or keyword search.
 */
public class SearchStores {

    private String id;
    private String shopname;
    /**
     * A double, 0.0 when never set.
     */
    private double distance;
    private String shopintroduce;
    /**
     * Same two discount names as HomeStores, including the disount_boss spelling.
     */
    private String discount_members;
    private String disount_boss;
    /**
     * Address only; without coordinates, this bean alone can't fill the drive-route screen's
     * latitude and longintude extras.
     */
    private String shopaddress;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShopname() {
        return shopname;
    }

    public void setShopname(String shopname) {
        this.shopname = shopname;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getShopintroduce() {
        return shopintroduce;
    }

    public void setShopintroduce(String shopintroduce) {
        this.shopintroduce = shopintroduce;
    }

    public String getDiscount_members() {
        return discount_members;
    }

    public void setDiscount_members(String discount_members) {
        this.discount_members = discount_members;
    }

    public String getDisount_boss() {
        return disount_boss;
    }

    public void setDisount_boss(String disount_boss) {
        this.disount_boss = disount_boss;
    }

    public String getShopaddress() {
        return shopaddress;
    }

    public void setShopaddress(String shopaddress) {
        this.shopaddress = shopaddress;
    }
}
