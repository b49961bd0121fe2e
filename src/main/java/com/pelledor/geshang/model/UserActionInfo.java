/*
 * A mutable record of one action count. The constructor sets every field, and each setter replaces
 * one field with no checks. Nothing here keeps the day, the operation or the count consistent with
 * one another; that is left to whoever fills the object.
 */
package com.pelledor.geshang.model;

/**
 * Entity of table USER_ACTIONS_INFO: how often one type of action was used on one day.
 */
public class UserActionInfo {
    /**
     * Boxed, so it can hold null; every other number field is a primitive int and defaults to 0.
     */
    private Long id;
    private String deviceId;
    private int eventId;
    private String operation;
    private String service;
    /**
     * setClickNum replaces the value rather than adding to it, so counting one more use means
     * reading the count, adding one and writing it back.
     */
    private int clickNum;
    /**
     * The day is kept as text, and nothing in this class parses or checks its format.
     */
    private String dateTime;
    private String location;

    /**
     * Argument order is id, deviceId, eventId, operation, service, clickNum, dateTime, location;
     * the four String parameters can be swapped without a compile error.
     */
    public UserActionInfo(Long id, String deviceId, int eventId, String operation, String service,
                          int clickNum, String dateTime, String location) {
        this.id = id;
        this.deviceId = deviceId;
        this.eventId = eventId;
        this.operation = operation;
        this.service = service;
        this.clickNum = clickNum;
        this.dateTime = dateTime;
        this.location = location;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public int getClickNum() {
        return clickNum;
    }

    public void setClickNum(int clickNum) {
        this.clickNum = clickNum;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
