/*
 * Plain holder for an address split into a country, a street name and a full address string, each
 * readable and replaceable through getters and setters.
 */
package com.norbetra.antiradar.core;

public class MapAddress {
    private String country;
    private String streetName;
    private String fullAddress;

    /**
     * Stores the three strings exactly as passed; null values are kept without checks.
     */
    public MapAddress(String country, String streetName, String fullAddress) {
        this.country = country;
        this.streetName = streetName;
        this.fullAddress = fullAddress;
    }

    public String getCountry() {
        return country;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public String getStreetName() {
        return streetName;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }

    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }
}
