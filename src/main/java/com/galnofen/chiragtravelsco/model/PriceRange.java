package com.galnofen.chiragtravelsco.model;

import java.io.Serializable;

/**
 * Serializable holder of one city of the cities reply: its id and name. minValue is not used.
 */
public class PriceRange implements Serializable {
    public String name;
    public int minValue;
    public int id;
}
