/*
 * Turns JSON responses into the app's model objects: single objects become LoginModel or
 * LoginModelProvider, and arrays become lists of NearByMapModel or UserServiceListModel. Every
 * method is static, keeps no state and builds a fresh model for each call. Fields are read with
 * org.json's opt* getters, so an absent key gives a default rather than an exception: an empty
 * string for optString, NaN for optDouble, 0 for optInt and false for optBoolean. List methods
 * walk the array by index, so output order matches input order, and an empty array gives an empty
 * list.
 */
package com.minovan.android.eculaw.util;

import com.minovan.android.eculaw.model.LoginModel;
import com.minovan.android.eculaw.model.LoginModelProvider;
import com.minovan.android.eculaw.model.NearByMapModel;
import com.minovan.android.eculaw.model.UserServiceListModel;
import com.minovan.android.eculaw.model.UserServiceTypeModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has no fields, so its methods can be called from any thread and in any order.
 */
public class Perser {

    /**
     * Copies 25 keys one-to-one into a new LoginModel, including Password, Registered_By and
     * User_AStatus. Key lookup is case-sensitive, so a key spelled differently by the server reads
     * as an empty string.
     */
    public static LoginModel getLoginCradential(JSONObject joData) {
        LoginModel registrationModel = new LoginModel();

        registrationModel.setAddress(joData.optString("Address"));
        registrationModel.setCity(joData.optString("City"));
        registrationModel.setCompany_Name(joData.optString("Company_Name"));
        registrationModel.setCountry(joData.optString("Country"));
        // This key is lowercase, unlike the capitalised keys around it, and must match the
        // response exactly.
        registrationModel.setCreate_date(joData.optString("create_date"));
        registrationModel.setDetail(joData.optString("Detail"));
        registrationModel.setDOB(joData.optString("DOB"));
        registrationModel.setEmailId(joData.optString("EmailId"));
        registrationModel.setFirstName(joData.optString("FirstName"));
        registrationModel.setGender(joData.optString("Gender"));
        registrationModel.setLastName(joData.optString("LastName"));
        // optDouble coerces numeric strings, so "Lat":"12.5" gives 12.5; a missing or non-numeric
        // value gives NaN, not 0.
        registrationModel.setLat(joData.optDouble("Lat"));
        registrationModel.setLng(joData.optDouble("Lng"));
        registrationModel.setModify_Date(joData.optString("Modify_Date"));
        registrationModel.setPassword(joData.optString("Password"));
        registrationModel.setPhone(joData.optString("Phone"));
        registrationModel.setPostCode(joData.optString("PostCode"));
        registrationModel.setProfileImage(joData.optString("ProfileImage"));
        registrationModel.setRegistered_By(joData.optString("Registered_By"));
        registrationModel.setState(joData.optString("State"));
        registrationModel.setType(joData.optString("Type"));
        registrationModel.setUserId(joData.optString("UserId"));
        registrationModel.setUserName(joData.optString("UserName"));
        registrationModel.setUserType(joData.optString("UserType"));
        registrationModel.setUser_AStatus(joData.optString("User_AStatus"));
        return registrationModel;
    }

    /**
     * Same 25-key mapping as getLoginCradential, written into a LoginModelProvider; a key added to
     * one method has to be added to the other to keep the two models alike.
     */
    public static LoginModelProvider getLoginCradentialProvider(JSONObject joData) {
        LoginModelProvider registrationModel = new LoginModelProvider();

        registrationModel.setAddress(joData.optString("Address"));
        registrationModel.setCity(joData.optString("City"));
        registrationModel.setCompany_Name(joData.optString("Company_Name"));
        registrationModel.setCountry(joData.optString("Country"));
        registrationModel.setCreate_date(joData.optString("create_date"));
        registrationModel.setDetail(joData.optString("Detail"));
        registrationModel.setDOB(joData.optString("DOB"));
        registrationModel.setEmailId(joData.optString("EmailId"));
        registrationModel.setFirstName(joData.optString("FirstName"));
        registrationModel.setGender(joData.optString("Gender"));
        registrationModel.setLastName(joData.optString("LastName"));
        registrationModel.setLat(joData.optDouble("Lat"));
        registrationModel.setLng(joData.optDouble("Lng"));
        registrationModel.setModify_Date(joData.optString("Modify_Date"));
        registrationModel.setPassword(joData.optString("Password"));
        registrationModel.setPhone(joData.optString("Phone"));
        registrationModel.setPostCode(joData.optString("PostCode"));
        registrationModel.setProfileImage(joData.optString("ProfileImage"));
        registrationModel.setRegistered_By(joData.optString("Registered_By"));
        registrationModel.setState(joData.optString("State"));
        registrationModel.setType(joData.optString("Type"));
        registrationModel.setUserId(joData.optString("UserId"));
        registrationModel.setUserName(joData.optString("UserName"));
        registrationModel.setUserType(joData.optString("UserType"));
        registrationModel.setUser_AStatus(joData.optString("User_AStatus"));
        return registrationModel;
    }


    /**
     * Each array element gives one NearByMapModel, built from nested objects: coordinates come
     * from geometry.location and the open flag from opening_hours.open_now.
     */
    public static List<NearByMapModel> getNearByData(JSONArray jArr) {
        List<NearByMapModel> modelList = new ArrayList<>();
        for (int i = 0; i < jArr.length(); i++) {
            JSONObject jsonObject = jArr.optJSONObject(i);
            NearByMapModel nearByModelClass = new NearByMapModel();
            nearByModelClass.setId(jsonObject.optString("id"));
            nearByModelClass.setName(jsonObject.optString("name"));
            nearByModelClass.setPlace_id(jsonObject.optString("place_id"));
            nearByModelClass.setVicinity(jsonObject.optString("vicinity"));
            // optInt truncates a fractional number, so a rating of 4.5 is stored as 4.
            nearByModelClass.setRating(jsonObject.optInt("rating"));
            // Walks geometry, then location; lat and lng each repeat the same two lookups.
            nearByModelClass.setLat(jsonObject.optJSONObject("geometry").optJSONObject("location").optDouble("lat"));
            nearByModelClass.setLng(jsonObject.optJSONObject("geometry").optJSONObject("location").optDouble("lng"));
            // The has() check gives places that report no opening hours an explicit false.
            if (jsonObject.has("opening_hours")) {
                nearByModelClass.setIsopen(jsonObject.optJSONObject("opening_hours").optBoolean("open_now"));
            } else {
                nearByModelClass.setIsopen(false);
            }
            modelList.add(nearByModelClass);
        }

        return modelList;
    }

    /**
     * Maps user records into the same NearByMapModel shape that getNearByData fills, so both kinds
     * of result can go through the same list code.
     */
    public static List<NearByMapModel> getNearByUserData(JSONArray jArr) {
        List<NearByMapModel> modelList = new ArrayList<>();
        for (int i = 0; i < jArr.length(); i++) {
            JSONObject jsonObject = jArr.optJSONObject(i);
            NearByMapModel nearByModelClass = new NearByMapModel();
            nearByModelClass.setId(jsonObject.optString("UserId"));
            nearByModelClass.setName(jsonObject.optString("UserName"));
            // Address fills both place_id and vicinity, and Phone fills both phone fields, because
            // user records have no separate values for them.
            nearByModelClass.setPlace_id(jsonObject.optString("Address"));
            nearByModelClass.setVicinity(jsonObject.optString("Address"));
            // Rating and open state are fixed at 5 and true rather than read from the record.
            nearByModelClass.setRating(5);
            nearByModelClass.setLat(jsonObject.optDouble("Lat"));
            nearByModelClass.setLng(jsonObject.optDouble("Lng"));
            nearByModelClass.setFormatted_phone_number(jsonObject.optString("Phone"));
            nearByModelClass.setInternational_phone_number(jsonObject.optString("Phone"));
            nearByModelClass.setIsopen(true);
            modelList.add(nearByModelClass);
        }

        return modelList;
    }


    /**
     * Same mapping as getNearByUserData, key for key, including the fixed rating of 5 and the open
     * flag of true.
     */
    public static List<NearByMapModel> getNearByProviderData(JSONArray jArr) {
        List<NearByMapModel> modelList = new ArrayList<>();
        for (int i = 0; i < jArr.length(); i++) {
            JSONObject jsonObject = jArr.optJSONObject(i);
            NearByMapModel nearByModelClass = new NearByMapModel();
            nearByModelClass.setId(jsonObject.optString("UserId"));
            nearByModelClass.setName(jsonObject.optString("UserName"));
            nearByModelClass.setPlace_id(jsonObject.optString("Address"));
            nearByModelClass.setVicinity(jsonObject.optString("Address"));
            nearByModelClass.setRating(5);
            nearByModelClass.setLat(jsonObject.optDouble("Lat"));
            nearByModelClass.setLng(jsonObject.optDouble("Lng"));
            nearByModelClass.setFormatted_phone_number(jsonObject.optString("Phone"));
            nearByModelClass.setInternational_phone_number(jsonObject.optString("Phone"));
            nearByModelClass.setIsopen(true);
            modelList.add(nearByModelClass);
        }

        return modelList;
    }

    /**
     * Fills a LoginModel like getLoginCradential, but skips Password, Registered_By and
     * User_AStatus; those fields keep whatever value a new LoginModel starts with.
     */
    public static LoginModel getEditDeatils(JSONObject jsonObject) {
        LoginModel model = new LoginModel();

        model.setAddress(jsonObject.optString("Address"));
        model.setCity(jsonObject.optString("City"));
        model.setCompany_Name(jsonObject.optString("Company_Name"));
        model.setCountry(jsonObject.optString("Country"));
        model.setCreate_date(jsonObject.optString("create_date"));
        model.setDetail(jsonObject.optString("Detail"));
        model.setDOB(jsonObject.optString("DOB"));
        model.setEmailId(jsonObject.optString("EmailId"));
        model.setFirstName(jsonObject.optString("FirstName"));
        model.setGender(jsonObject.optString("Gender"));
        model.setLastName(jsonObject.optString("LastName"));
        model.setLat(jsonObject.optDouble("Lat"));
        model.setLng(jsonObject.optDouble("Lng"));
        model.setModify_Date(jsonObject.optString("Modify_Date"));
        model.setPhone(jsonObject.optString("Phone"));
        model.setPostCode(jsonObject.optString("PostCode"));
        model.setProfileImage(jsonObject.optString("ProfileImage"));
        model.setState(jsonObject.optString("State"));
        model.setType(jsonObject.optString("Type"));
        model.setUserId(jsonObject.optString("UserId"));
        model.setUserName(jsonObject.optString("UserName"));
        model.setUserType(jsonObject.optString("UserType"));
        return model;
    }

    /**
     * Provider version of getEditDeatils, with the same 22 keys and the same three fields left
     * unset.
     */
    public static LoginModelProvider getEditDeatilsPro(JSONObject jsonObject) {
        LoginModelProvider model = new LoginModelProvider();

        model.setAddress(jsonObject.optString("Address"));
        model.setCity(jsonObject.optString("City"));
        model.setCompany_Name(jsonObject.optString("Company_Name"));
        model.setCountry(jsonObject.optString("Country"));
        model.setCreate_date(jsonObject.optString("create_date"));
        model.setDetail(jsonObject.optString("Detail"));
        model.setDOB(jsonObject.optString("DOB"));
        model.setEmailId(jsonObject.optString("EmailId"));
        model.setFirstName(jsonObject.optString("FirstName"));
        model.setGender(jsonObject.optString("Gender"));
        model.setLastName(jsonObject.optString("LastName"));
        model.setLat(jsonObject.optDouble("Lat"));
        model.setLng(jsonObject.optDouble("Lng"));
        model.setModify_Date(jsonObject.optString("Modify_Date"));
        model.setPhone(jsonObject.optString("Phone"));
        model.setPostCode(jsonObject.optString("PostCode"));
        model.setProfileImage(jsonObject.optString("ProfileImage"));
        model.setState(jsonObject.optString("State"));
        model.setType(jsonObject.optString("Type"));
        model.setUserId(jsonObject.optString("UserId"));
        model.setUserName(jsonObject.optString("UserName"));
        model.setUserType(jsonObject.optString("UserType"));
        return model;
    }

    /**
     * Builds one UserServiceListModel per service and nests a list of UserServiceTypeModel built
     * from that service's ServiceType array.
     */
    public static List<UserServiceListModel> getUSerCategoryData(JSONArray jArr) {
        List<UserServiceListModel> modelList = new ArrayList<>();
        for (int i = 0; i < jArr.length(); i++) {
            JSONObject jsonObject = jArr.optJSONObject(i);
            UserServiceListModel serviceListModel = new UserServiceListModel();
            serviceListModel.setService_Id(jsonObject.optString("Service_Id"));
            serviceListModel.setService_Image(jsonObject.optString("Service_Image"));
            serviceListModel.setService_Name(jsonObject.optString("Service_Name"));
            serviceListModel.setService_Short_Desc(jsonObject.optString("Service_Short_Desc"));
            ArrayList<UserServiceTypeModel> serviceTypeModels = new ArrayList<>();
            // The null test runs before length() on every pass, so a service with no ServiceType
            // array takes zero passes. With two entries, j goes 0 and 1 and two type models are
            // added.
            for (int j = 0; jArr.optJSONObject(i).optJSONArray("ServiceType") != null && j < jArr.optJSONObject(i).optJSONArray("ServiceType").length(); j++) {
                UserServiceTypeModel typeModel = new UserServiceTypeModel();
                typeModel.setService_Type_Id(jArr.optJSONObject(i).optJSONArray("ServiceType").optJSONObject(j).optString("Service_Type_Id"));
                typeModel.setService_Type_Name(jArr.optJSONObject(i).optJSONArray("ServiceType").optJSONObject(j).optString("Service_Type_Name"));
                typeModel.setService_Type_Short_Desc(jArr.optJSONObject(i).optJSONArray("ServiceType").optJSONObject(j).optString("Service_Type_Short_Desc"));
                serviceTypeModels.add(typeModel);
            }
            // Every service gets a list, which is empty rather than null when there are no types.
            serviceListModel.setUserServiceTypeModelList(serviceTypeModels);
            modelList.add(serviceListModel);
        }
        return modelList;
    }


}
