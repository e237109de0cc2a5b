package com.galnofen.chiragtravelsco.model;

import java.io.Serializable;

/**
 * Serializable range; nothing here keeps minValue at or below maxValue.
 */
public class PriceRange implements Serializable {
    public String label;
    public int minValue;
    public int maxValue;
}
