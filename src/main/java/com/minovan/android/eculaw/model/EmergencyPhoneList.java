/*
 * Holds one country name and its phone number as strings, each null until set, with no validation.
 */
package com.minovan.android.eculaw.model;

public class EmergencyPhoneList {

    private String country;
    private String phone;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
