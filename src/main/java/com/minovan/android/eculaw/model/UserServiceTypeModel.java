/*
 * Holds one subtype of a service as an id, a name and a short description, all strings. It
 * implements Serializable because it travels inside UserServiceListModel when that model is passed
 * through an Intent, so any field added here must also be serializable.
 */
package com.minovan.android.eculaw.model;

import java.io.Serializable;

public class UserServiceTypeModel implements Serializable {

    private String Service_Type_Id;
    private String Service_Type_Name;
    private String Service_Type_Short_Desc;

    public String getService_Type_Id() {
        return Service_Type_Id;
    }

    public void setService_Type_Id(String Service_Type_Id) {
        this.Service_Type_Id = Service_Type_Id;
    }

    public String getService_Type_Name() {
        return Service_Type_Name;
    }

    public void setService_Type_Name(String Service_Type_Name) {
        this.Service_Type_Name = Service_Type_Name;
    }

    public String getService_Type_Short_Desc() {
        return Service_Type_Short_Desc;
    }

    public void setService_Type_Short_Desc(String Service_Type_Short_Desc) {
        this.Service_Type_Short_Desc = Service_Type_Short_Desc;
    }
}
