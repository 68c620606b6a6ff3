/*
 * Builds each endpoint URL once, at class load, by appending a path name to BASE_URL, whose
 * trailing slash means the names need none of their own. All fields are compile-time constants, so
 * Java inlines them into the classes that use them, and changing one requires recompiling those
 * classes.
 */
package com.minovan.android.eculaw.util;

/**
 * Server addresses. BASE_URL is the one setting: it points at the server on this machine.
 * Every request is a multipart/form-data POST.
 */
public class Constants {

    public static final String BASE_URL = "http://localhost:8089/api/";

    /**
     * Account endpoints: registration, login, profile edits for users and providers, password
     * change and player id storage.
     */
    public static final String URL_REGISTRATION = BASE_URL + "registration";
    public static final String URL_LOGIN = BASE_URL + "login";
    public static final String URL_Edit_Profile = BASE_URL + "edit_profile";
    public static final String URL_ProEdit_Profile = BASE_URL + "provider_edit_profile";
    public static final String URL_CHNAGE_PASS = BASE_URL + "change_password";
    public static final String SAVE_PLAERID_URL = BASE_URL + "player_id";
    public static final String URL_USER_CATEGORY = BASE_URL + "services";
    /**
     * Emergency endpoints: raising one, listing and deleting, the provider's list, and accept or
     * reject.
     */
    public static final String URL_PANIC = BASE_URL + "emergency";
    public static final String URL_NOTIFICATION = BASE_URL + "emergency_list";
    public static final String URL_NOTIFICATION_DELETE = BASE_URL + "emergency_delete";
    public static final String URL_NOTIFICATION_PROVIDER = BASE_URL + "provider_emergency_list";
    public static final String URL_ACCEPT_NOTIFICATION = BASE_URL + "emergency_accept";
    public static final String URL_REJECT_NOTIFICATION_PROVIDER = BASE_URL + "emergency_reject";
    /**
     * Family contact endpoints: add, delete and list.
     */
    public static final String URL_ADD_FAMILY = BASE_URL + "family_add";
    public static final String URL_DELETE_FAMILY = BASE_URL + "family_delete";
    public static final String URL_FAMILY_LIST = BASE_URL + "family_list";
    public static final String URL_HELPLINE = BASE_URL + "helpline";
    public static final String URL_NEARBY_USER = BASE_URL + "nearby_users";
    public static final String URL_NEARBY_PROVIDER = BASE_URL + "nearby_providers";
    public static final String URL_PLACES = BASE_URL + "places";
}
