package com.galnofen.chiragtravelsco.model;

import java.io.Serializable;

/**
 * Serializable holder whose fields are all public Strings that may be null.
 */
public class ContactDetails  implements Serializable {
    public String firstName;
    public String lastName;
    public String phone;
    public String email;
    public String address;
    public String notes;
    public String imageUrl;
}
