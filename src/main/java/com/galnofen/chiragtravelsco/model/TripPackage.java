package com.galnofen.chiragtravelsco.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable package record. Its fields are package-private, so code in the same package can read
 * the ones that have no getter.
 */
public class TripPackage implements Parcelable {
    String name;
    String category;
    String destination;
    int days, nights, rating, seats;
    double price;
    String description;
    String imageUrl;
    double latitude;
    double longitude;
    double discount;
    /**
     * Stored apart from days and nights; no setter keeps them in step.
     */
    int duration;

    /**
     * Capacity and the passenger counts are never checked against seats or against each other.
     */
    int capacity;
    int adults;
    int children;
    int infants;

    // Setter for capacity
    public void setCapacity(int capacity) {
        // Setters store values as given with no range checks, so negative counts or prices pass
        // through.
        this.capacity = capacity;
    }

    // Setter for name
    public void setName(String name) {
        this.name = name;
    }

    public int getSeats() {
        return seats;
    }

    // Setter for price
    public void setPrice(double price) {
        this.price = price;
    }

    // Setter for seats
    public void setSeats(int seats) {
        this.seats = seats;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    // Setter for destination
    public void setDestination(String destination) {
        this.destination = destination;
    }

    public double getPrice() {
        return price;
    }

    // Setter for latitude
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public double getLatitude() {
        return latitude;
    }

    // Setter for longitude
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    // Setter for adults
    public void setAdults(int adults) {
        this.adults = adults;
    }

    // Setter for description
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returning 0 declares that the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public double getLongitude() {
        return longitude;
    }

    // Setter for children
    public void setChildren(int children) {
        this.children = children;
    }

    // Setter for category
    public void setCategory(String category) {
        this.category = category;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    // Setter for infants
    public void setInfants(int infants) {
        this.infants = infants;
    }

    public String getCategory() {
        return category;
    }

    // Setter for days
    public void setDays(int days) {
        this.days = days;
    }

    // Setter for nights
    public void setNights(int nights) {
        this.nights = nights;
    }

    // Setter for rating
    public void setRating(int rating) {
        this.rating = rating;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {


    }

    public String getName() {
        return name;
    }
}
