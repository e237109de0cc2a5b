/*
 * Serializable record of seven public String fields, including an image URL, with no behaviour of
 * its own.
 */
package com.galnofen.chiragtravelsco.model;

import java.io.Serializable;

public class ContactDetails  implements Serializable {
    public String id;
    public String type;
    public String details;
    public String startDate;
    public String endDate;
    public String duration;
    public String imageUrl;
}
