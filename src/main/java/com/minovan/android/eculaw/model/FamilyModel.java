/*
 * Holds one family contact as four strings (an id, name, email and phone), with a plain getter and
 * setter for each; nothing is validated, so any of them may be null or empty.
 */
package com.minovan.android.eculaw.model;

public class FamilyModel {

    private String familyId;
    private String name;
    private String email;
    private String phone;

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
