/*
 * Holds one nearby place: two ids, a name, vicinity text, a rating, coordinates, an open flag and
 * two phone strings. Only name, lat and lng have getters.
 */
package com.minovan.android.eculaw.model;

public class NearByMapModel {

    private String id;
    private String name;
    private String place_id;
    private String vicinity;
    /**
     * The rating is an int, so a fractional rating must be cast by the caller before setRating,
     * which truncates it: 4.6 becomes 4.
     */
    private int rating;
    private double lat;
    private double lng;
    /**
     * Defaults to false until setIsopen runs, so an unknown state reads as closed.
     */
    private boolean isopen;
    private String formatted_phone_number;
    private String international_phone_number;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlace_id(String place_id) {
        this.place_id = place_id;
    }

    public void setVicinity(String vicinity) {
        this.vicinity = vicinity;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setIsopen(boolean isopen) {
        this.isopen = isopen;
    }

    public void setFormatted_phone_number(String formatted_phone_number) {
        this.formatted_phone_number = formatted_phone_number;
    }

    public void setInternational_phone_number(String international_phone_number) {
        this.international_phone_number = international_phone_number;
    }
}
