/*
 * Holds one service category (its id, image URL, name and short description) plus the list of its
 * UserServiceTypeModel subtypes. It implements Serializable so that a whole instance, list
 * included, can be put into an Intent, as SchedulesAdapter does.
 */
package com.minovan.android.eculaw.model;

import java.io.Serializable;
import java.util.List;

public class UserServiceListModel implements Serializable {

    private String Service_Id;
    private String Service_Image;
    private String Service_Name;
    private String Service_Short_Desc;
    /**
     * The list is stored as given and may be null; for serialization to succeed, the list object
     * itself must be serializable, as ArrayList is.
     */
    private List<UserServiceTypeModel> userServiceTypeModelList;

    public String getService_Id() {
        return Service_Id;
    }

    public void setService_Id(String Service_Id) {
        this.Service_Id = Service_Id;
    }

    public String getService_Image() {
        return Service_Image;
    }

    public void setService_Image(String Service_Image) {
        this.Service_Image = Service_Image;
    }

    public String getService_Name() {
        return Service_Name;
    }

    public void setService_Name(String Service_Name) {
        this.Service_Name = Service_Name;
    }

    public String getService_Short_Desc() {
        return Service_Short_Desc;
    }

    public void setService_Short_Desc(String Service_Short_Desc) {
        this.Service_Short_Desc = Service_Short_Desc;
    }

    public List<UserServiceTypeModel> getUserServiceTypeModelList() {
        return userServiceTypeModelList;
    }

    public void setUserServiceTypeModelList(List<UserServiceTypeModel> userServiceTypeModelList) {
        this.userServiceTypeModelList = userServiceTypeModelList;
    }
}
