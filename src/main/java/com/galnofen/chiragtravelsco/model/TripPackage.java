/*
 * Mutable Parcelable value object holding trip values (names, counts, price, location) alongside
 * per-seat values (seat number, grid position, fares, gender). Setters and getters read and write
 * the package-private fields directly, with no validation or derived values. writeToParcel
 * flattens all 36 fields in one fixed order, and the Parcel constructor, reached through CREATOR,
 * reads them back in that same order, so the two lists must change together. An instance from the
 * no-arg constructor starts with null strings and zero numbers until its setters run.
 */
package com.galnofen.chiragtravelsco.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TripPackage implements Parcelable {
    /**
     * Fields are package-private, so classes in the same package can read and write them without
     * the accessors.
     */
    String name;
    String category;
    String destination;
    /**
     * These are separate ints declared together; seats is the only one of the four with a getter,
     * and none is checked against the others.
     */
    int days, nights, rating, seats;
    double price;
    String description;
    String imageUrl;
    double latitude;
    double longitude;
    double discount;
    int duration;

    /**
     * capacity is its own field: setCapacity never changes seats, and getSeats reads seats only.
     */
    int capacity;
    int adults;
    int children;
    int infants;

    // Setter for capacity
    public void setCapacity(int capacity) {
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

    /**
     * discount has no getter here; it leaves this object only through writeToParcel, and getPrice
     * never subtracts it.
     */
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

    /**
     * duration is stored apart from days and nights; nothing here keeps them consistent.
     */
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
     * Zero tells Android the parcel carries no file descriptors; every field is a string or a
     * number.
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

    /**
     * Package fields are written first, then seat fields. Strings may be null, since
     * Parcel.writeString accepts null and readString returns it. Each write type must match its
     * read: writing seatId with writeInt but reading it with readString would misalign every value
     * after it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(category);
        dest.writeString(destination);
        dest.writeInt(days);
        dest.writeInt(nights);
        dest.writeInt(rating);
        dest.writeInt(seats);
        dest.writeDouble(price);
        dest.writeString(description);
        dest.writeString(imageUrl);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeDouble(discount);
        dest.writeInt(duration);
        dest.writeInt(capacity);
        dest.writeInt(adults);
        dest.writeInt(children);
        dest.writeInt(infants);
        // Seat values start here, after the package values; a new field must be added at the same
        // position in both this list and the Parcel constructor.
        dest.writeString(seatNo);
        dest.writeInt(seatId);
        dest.writeString(ladiesSeat);
        dest.writeInt(seatType);
        dest.writeInt(seatCategory);
        dest.writeInt(seatRate);
        dest.writeDouble(totalFare);
        dest.writeInt(row);
        dest.writeInt(column);
        dest.writeInt(rowSpan);
        dest.writeInt(columnSpan);
        dest.writeInt(blockType);
        dest.writeInt(lowPrice);
        dest.writeString(upLowBerth);
        dest.writeString(available);
        dest.writeDouble(baseFare);
        dest.writeDouble(serviceTax);
        dest.writeString(gender);
    }

    /**
     * Needed alongside the Parcel constructor so callers can build an instance and fill it through
     * setters.
     */
    public TripPackage() {
    }

    /**
     * Reads the fields back in the order writeToParcel wrote them.
     */
    protected TripPackage(Parcel in) {
        // Reads must keep writeToParcel's order and types exactly: dropping the readInt for days
        // would put the stored days value into nights and the nights value into rating, and so on
        // to the end.
        name = in.readString();
        category = in.readString();
        destination = in.readString();
        days = in.readInt();
        nights = in.readInt();
        rating = in.readInt();
        seats = in.readInt();
        price = in.readDouble();
        description = in.readString();
        imageUrl = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        discount = in.readDouble();
        duration = in.readInt();
        capacity = in.readInt();
        adults = in.readInt();
        children = in.readInt();
        infants = in.readInt();
        seatNo = in.readString();
        seatId = in.readInt();
        ladiesSeat = in.readString();
        seatType = in.readInt();
        seatCategory = in.readInt();
        seatRate = in.readInt();
        totalFare = in.readDouble();
        row = in.readInt();
        column = in.readInt();
        rowSpan = in.readInt();
        columnSpan = in.readInt();
        blockType = in.readInt();
        lowPrice = in.readInt();
        upLowBerth = in.readString();
        available = in.readString();
        baseFare = in.readDouble();
        serviceTax = in.readDouble();
        gender = in.readString();
    }

    /**
     * Android finds this public static CREATOR field when unparcelling; createFromParcel delegates
     * to the Parcel constructor, and newArray builds typed arrays of nulls.
     */
    public static final Creator<TripPackage> CREATOR = new Creator<TripPackage>() {
        @Override
        public TripPackage createFromParcel(Parcel in) {
            return new TripPackage(in);
        }

        @Override
        public TripPackage[] newArray(int size) {
            return new TripPackage[size];
        }
    };

    public String getName() {
        return name;
    }

    /**
     * Per-seat values for the seat map's selection list; getFare() returns the total fare.
     */
    String seatNo;
    int seatId;
    String ladiesSeat;
    int seatType;
    int seatCategory;
    int seatRate;
    double totalFare;
    /**
     * Six ints in one declaration; in the parcel they go out and come back in this order, row
     * through lowPrice, between totalFare and upLowBerth.
     */
    int row, column, rowSpan, columnSpan, blockType, lowPrice;
    String upLowBerth;
    String available;
    double baseFare;
    double serviceTax;
    String gender;

    public String getSeatNo() {
        return seatNo;
    }

    public void setSeatNo(String seatNo) {
        this.seatNo = seatNo;
    }

    public void setSeatId(int seatId) {
        this.seatId = seatId;
    }

    public void setLadiesSeat(String ladiesSeat) {
        this.ladiesSeat = ladiesSeat;
    }

    public void setSeatType(int seatType) {
        this.seatType = seatType;
    }

    public int getSeatCategory() {
        return seatCategory;
    }

    public void setSeatCategory(int seatCategory) {
        this.seatCategory = seatCategory;
    }

    public void setSeatRate(int seatRate) {
        this.seatRate = seatRate;
    }

    /**
     * Nothing here derives this from baseFare plus serviceTax, so it stays 0.0 until setTotalFare
     * or unparcelling sets it.
     */
    public double getFare() {
        return totalFare;
    }

    public void setTotalFare(double totalFare) {
        this.totalFare = totalFare;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }

    public void setColumnSpan(int columnSpan) {
        this.columnSpan = columnSpan;
    }

    public void setBlockType(int blockType) {
        this.blockType = blockType;
    }

    public String getUpLowBerth() {
        return upLowBerth;
    }

    public void setUpLowBerth(String upLowBerth) {
        this.upLowBerth = upLowBerth;
    }

    public void setAvailable(String available) {
        this.available = available;
    }

    public void setLowPrice(int lowPrice) {
        this.lowPrice = lowPrice;
    }

    public double getBaseFare() {
        return baseFare;
    }

    public void setBaseFare(double baseFare) {
        this.baseFare = baseFare;
    }

    public double getServiceTax() {
        return serviceTax;
    }

    public void setServiceTax(double serviceTax) {
        this.serviceTax = serviceTax;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
