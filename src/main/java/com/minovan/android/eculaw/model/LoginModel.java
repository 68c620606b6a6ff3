/*
 * Holds one account record as twenty-four strings and two doubles, filled one setter at a time. No
 * setter checks or converts its value, so any string may be null or empty. Some fields have both a
 * setter and a getter and others only a setter, so the accessors below fix which values can be
 * read back.
 */
package com.minovan.android.eculaw.model;

public class LoginModel {

    private String Address;
    private String City;
    private String Company_Name;
    private String Country;
    /**
     * create_date and Modify_Date are plain strings too, so comparing or sorting them depends on
     * the format the caller supplies.
     */
    private String create_date;
    private String Detail;
    /**
     * The date of birth stays a string in whatever form the caller passes; nothing here parses or
     * checks it.
     */
    private String DOB;
    private String EmailId;
    private String FirstName;
    /**
     * Gender is free text; no fixed set of values is enforced here.
     */
    private String Gender;
    private String LastName;
    private String Modify_Date;
    private String Password;
    private String Phone;
    /**
     * Kept as a string, so leading zeros survive: 01234 stays 01234 rather than becoming 1234.
     */
    private String PostCode;
    private String ProfileImage;
    private String Registered_By;
    private String State;
    /**
     * Type and UserType are independent fields; setting one leaves the other unchanged.
     */
    private String Type;
    private String UserId;
    private String UserName;
    private String UserType;
    private String User_AStatus;
    /**
     * lat and lng are primitives, so they read 0.0 until set, and an unset coordinate cannot be
     * told apart from a real 0.0.
     */
    private double lat;
    private double lng;
    // Set as setPlayerID, read as getPlayer_id: one field.
    private String player_id;

    public String getAddress() {
        return Address;
    }

    public void setAddress(String Address) {
        this.Address = Address;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String City) {
        this.City = City;
    }

    public void setCompany_Name(String Company_Name) {
        this.Company_Name = Company_Name;
    }

    public String getCountry() {
        return Country;
    }

    public void setCountry(String Country) {
        this.Country = Country;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public String getDetail() {
        return Detail;
    }

    public void setDetail(String Detail) {
        this.Detail = Detail;
    }

    public String getDOB() {
        return DOB;
    }

    public void setDOB(String DOB) {
        this.DOB = DOB;
    }

    public String getEmailId() {
        return EmailId;
    }

    public void setEmailId(String EmailId) {
        this.EmailId = EmailId;
    }

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String FirstName) {
        this.FirstName = FirstName;
    }

    public String getGender() {
        return Gender;
    }

    public void setGender(String Gender) {
        this.Gender = Gender;
    }

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String LastName) {
        this.LastName = LastName;
    }

    public void setModify_Date(String Modify_Date) {
        this.Modify_Date = Modify_Date;
    }

    public void setPassword(String Password) {
        this.Password = Password;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String Phone) {
        this.Phone = Phone;
    }

    public String getPostCode() {
        return PostCode;
    }

    public void setPostCode(String PostCode) {
        this.PostCode = PostCode;
    }

    public String getProfileImage() {
        return ProfileImage;
    }

    public void setProfileImage(String ProfileImage) {
        this.ProfileImage = ProfileImage;
    }

    public void setRegistered_By(String Registered_By) {
        this.Registered_By = Registered_By;
    }

    public String getState() {
        return State;
    }

    public void setState(String State) {
        this.State = State;
    }

    public String getType() {
        return Type;
    }

    public void setType(String Type) {
        this.Type = Type;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String UserId) {
        this.UserId = UserId;
    }

    public void setUserName(String UserName) {
        this.UserName = UserName;
    }

    public String getUserType() {
        return UserType;
    }

    public void setUserType(String UserType) {
        this.UserType = UserType;
    }

    public void setUser_AStatus(String User_AStatus) {
        this.User_AStatus = User_AStatus;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    /**
     * Returns null until setPlayerID has been called.
     */
    public String getPlayer_id() {
        return player_id;
    }

    public void setPlayerID(String player_id) {
        this.player_id = player_id;
    }
}
