/*
 * Plain record of one place with type "PLACE", whose constructor starts every field null; the code
 * here offers no getters or setters for its fields.
 */
package com.calnevia.internal.models;

import com.calnevia.internal.encoding.json.EpochTime;

import java.util.List;

public class PurePlace {
    public static final String type = "PLACE";

    @EpochTime
    private Integer epochtimestamp;
    private String timestamp;
    private String id;
    /**
     * List of integer place type codes, null rather than empty until assigned.
     */
    private List<Integer> placeTypes;
    private String address;
    private String name;
    private String websiteUrl;
    private String phoneNumber;
    private Double lat;
    private Double lng;
    private Float likelihood;

    public PurePlace() {
        epochtimestamp = null;
        timestamp = null;
        id = null;
        placeTypes = null;
        address = null;
        name = null;
        websiteUrl = null;
        phoneNumber = null;
        lat = null;
        lng = null;
        likelihood = null;

    }
}
