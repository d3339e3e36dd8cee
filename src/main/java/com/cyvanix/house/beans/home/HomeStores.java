/*
 * Plain holder for one recommended store: name, intro text, two discount texts, address, distance
 * and map position, each read and written through a getter and setter.
 */
package com.cyvanix.house.beans.home;

/**
 * A recommended store of /store/recommen; distance in the unit StringUtils.formatDistance takes.
 */
public class HomeStores {

    private String id;
    /**
     * Spelled naem; the getter and setter repeat that spelling, so any bean-based mapping sees the
     * property under that name.
     */
    private String naem;
    /**
     * A double, so a store whose distance is never set reads 0.0.
     */
    private double distance;
    private String introduce;
    /**
     * Discounts stay text, passed on as given rather than parsed.
     */
    private String discount_members;
    /**
     * Spelled disount_boss, kept that way in the getter and setter too.
     */
    private String disount_boss;
    private String shopaddress;
    private double latitude;
    /**
     * Spelled longintude; MapDriveRouteActivity reads the store position from intent extras named
     * latitude and longintude.
     */
    private double longintude;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNaem() {
        return naem;
    }

    public void setNaem(String naem) {
        this.naem = naem;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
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

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongintude() {
        return longintude;
    }

    public void setLongintude(double longintude) {
        this.longintude = longintude;
    }
}
