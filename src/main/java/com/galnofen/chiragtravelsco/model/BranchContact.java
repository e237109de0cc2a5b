/*
 * Carries one branch contact as plain public strings; nothing here parses, checks or converts
 * them, so the status, active flag and dates stay strings.
 */
package com.galnofen.chiragtravelsco.model;

/**
 * One branch contact of the GetContactDetails reply. Every field is the element's text as received
 * and may be null.
 */
public class BranchContact {
    public String id;
    public String orderBy;
    public String status;
    public String cityName;
    public String cityAreaName;
    public String address;
    public String stateName;
    public String contactNumber;
    public String emailId;
    public String isActive;
    public String createDate;
    public String modifyDate;
}
