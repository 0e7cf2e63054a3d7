/*
 * Carries one location fix (coordinates, heading and address parts) as a plain bean that JSON
 * tools fill and read through its getters and setters.
 */
package com.valsato.live.bean;

/**
 * A location fix sent over the socket as JSON, so every field has a getter and a setter.
 */
public class BDLocationInfo {
    /**
     * Unset coordinates stay 0, which cannot be told apart from a real fix at latitude 0 and
     * longitude 0.
     */
    private double latitude;
    private double longitude;
    private float direction;
    /**
     * Unset address parts stay null.
     */
    private String province;
    private String city;
    private String district;
    private String street;
    /**
     * The full address text, kept alongside its separate province, city, district and street
     * parts.
     */
    private String address;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getDirection() {
        return direction;
    }

    public void setDirection(float direction) {
        this.direction = direction;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
