/*
 * A plain carrier of four colour strings, with no defaults and no validation.
 */
package com.galnofen.chiragtravelsco.util;

/**
 * Seat legend colours as stored by DatabaseHelper; each is a string for Color.parseColor.
 */
public class SeatColorScheme {
    public String availableColor;
    public String bookedColor;
    public String ladiesColor;
    public String selectedColor;
}
