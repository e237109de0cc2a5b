/*
 * Serializable record of nine public String fields with no logic; callers set and read them
 * directly.
 */
package com.galnofen.chiragtravelsco.model;

import java.io.Serializable;

public class BookingDetails implements Serializable {
    public String title;
    public String passengerName;
    public String travelDate;
    public String pickupPlace;
    public String dropPlace;
    public String remarks;
    public String fromCity;
    public String toCity;
    public String journeyDate;
}
