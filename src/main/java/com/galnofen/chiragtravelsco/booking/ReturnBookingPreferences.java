/*
 * Holds the return leg of a booking in the same default SharedPreferences store as the outbound
 * booking, under keys prefixed RETURN_ so the two legs sit side by side without overwriting each
 * other. saveReturnBooking and saveReturnTripDetails take the same arguments, in the same order,
 * as the outbound save methods. They write them as two independent batches through one editor,
 * each ending with a synchronous commit. Getters read single keys back with a default of "" or 0,
 * and one getter reads a key outside the RETURN_ set. Each save replaces the earlier values of its
 * keys, so only one return leg is held at a time.
 */
package com.galnofen.chiragtravelsco.booking;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ReturnBookingPreferences {

    /**
     * Public keys written by saveReturnBooking; each is an outbound key with RETURN_ in front, and
     * that prefix keeps the two legs apart in the shared store. Changing a string here leaves any
     * value already stored under the old name unreachable through this class.
     */
    public static String returnBoardingPoints = "RETURN_BOARDING_POINTS";
    public static String returnDroppingPoints = "RETURN_DROPPING_POINTS";
    public static String returnEmptySeats = "RETURN_EMPTY_SEATS";
    public static String returnReferenceNumber = "RETURN_REFERENCE_NUMBER";
    public static String returnAcSeatServiceTax = "RETURN_AC_SEAT_SERVICE_TAX";
    public static String returnAcSleeperServiceTax = "RETURN_AC_SLP_SERVICE_TAX";
    public static String returnAcSlumberServiceTax = "RETURN_AC_SLMB_SERVICE_TAX";
    public static String returnNonAcSeatServiceTax = "RETURN_NONAC_SEAT_SERVICE_TAX";
    public static String returnNonAcSleeperServiceTax = "RETURN_NONAC_SLP_SERVICE_TAX";
    public static String returnNonAcSlumberServiceTax = "RETURN_NONAC_SLMB_SERVICE_TAX";

    public static String returnBaseAcSeat = "RETURN_BASE_AC_SEAT";
    public static String returnBaseAcSleeper = "RETURN_BASE_AC_SLP";
    public static String returnBaseAcSlumber = "RETURN_BASE_AC_SLMB";
    public static String returnBaseNonAcSeat = "RETURN_BASE_NONAC_SEAT";
    public static String returnBaseNonAcSleeper = "RETURN_BASE_NONAC_SLP";
    public static String returnBaseNonAcSlumber = "RETURN_BASE_NONAC_SLMB";

    /**
     * Here the bus seat type has a key field, and RETURN_BUSSEATTYPE differs from the literal
     * BUSSEATTYPE used for the outbound leg, so each leg keeps its own value.
     */
    public static String returnBusSeatType = "RETURN_BUSSEATTYPE";
    public static String returnServiceTax = "RETURN_SERVICETAX";
    public static String returnServiceTaxRoundUp = "RETURN_SERVICETAXROUNDUP";
    public static String returnIsIncludeTax = "RETURN_ISINCLUDETAX";

    /**
     * Keys from here to returnSeatDetailsText are private and are written only by
     * saveReturnTripDetails, so other classes reach these values only through the getters below.
     */
    private static String returnTotalSeat = "RETURN_TOTAL_SEAT";
    private static String returnSeats = "RETURN_SEATS";

    private static String returnTotalPay = "RETURN_TOTAL_PAY";
    private static String returnTotalServiceTax = "RETURN_TOTAL_SERVICE_TAX";
    private static String returnTotalBaseFare = "RETURN_TOTAL_BASE_FARE";

    private static String returnPickupPoint = "RETURN_PICKUP_POINT";
    private static String returnPickupId = "RETURN_PICKUP_ID";
    private static String returnPickupName = "RETURN_PICKUP_NAME";
    private static String returnPickupTime = "RETURN_PICKUP_TIME";

    private static String returnDropPoint = "RETURN_DROP_POINT";
    private static String returnDropId = "RETURN_DROP_ID";
    private static String returnDropName = "RETURN_DROP_NAME";
    private static String returnDropTime = "RETURN_DROP_TIME";

    private static String returnSeatNames = "RETURN_SEAT_NAMES";
    private static String returnTotalSeaters = "RETURN_TOTAL_SEATERS";
    private static String returnTotalSleepers = "RETURN_TOTAL_SLEEPERS";
    private static String returnTotalSemisleepers = "RETURN_TOTAL_SEMISLEEPERS";
    private static String returnTotalSeaterAmt = "RETURN_TOTAL_SEATER_AMT";
    private static String returnTotalSleeperAmt = "RETURN_TOTAL_SLEEPER_AMT";
    private static String returnTotalSemisleeperAmt = "RETURN_TOTAL_SEMISLEEPER_AMT";
    private static String returnSeatFares = "RETURN_SEAT_FARES";
    private static String returnSeatGenders = "RETURN_SEAT_GENDERS";
    private static String returnSeatServiceTax = "RETURN_SEAT_SERVICETAX";
    private static String returnSeatBaseFare = "RETURN_SEAT_BASEFARE";
    /**
     * RETURN_SEATDETAILS and RETURN_SEAT_DETAILS are separate keys: the first receives the
     * seatdetails argument and the second receives seatdetailsText.
     */
    private static String returnSeatDetails = "RETURN_SEATDETAILS";
    private static String returnSeatDetailsText = "RETURN_SEAT_DETAILS";

    public static String returnCompanyId = "RETURN_COMPANY_ID";
    public static String returnCompanyName = "RETURN_COMPANY_NAME";
    public static String returnFromCityId = "RETURN_FROM_CITY_ID";
    public static String returnFromCityName = "RETURN_FROM_CITY_NAME";
    public static String returnToCityId = "RETURN_TO_CITY_ID";
    public static String returnToCityName = "RETURN_TO_CITY_NAME";
    public static String returnRouteId = "RETURN_ROUTE_ID";
    public static String returnRouteTimeId = "RETURN_ROUTE_TIME_ID";
    public static String returnRouteName = "RETURN_ROUTE_NAME";
    public static String returnRouteTime = "RETURN_ROUTE_TIME";
    public static String returnCityTime = "RETURN_CITY_TIME";
    public static String returnArrivalTime = "RETURN_ARRAIVAL_TIME";
    public static String returnBusType = "RETURN_BUS_TYPE";
    public static String returnBusTypeName = "RETURN_BUS_TYPE_NAME";

    public static String returnBookingDate = "RETURN_BOOKING_DATE";
    public static String returnArrangementId = "RETURN_ARRANGEMENT_ID";
    public static String returnArrangementName = "RETURN_ARRANGEMENT_NAME";
    public static String returnAcSeatRate = "RETURN_AC_SEAT_RATE";
    public static String returnAcSleeperRate = "RETURN_AC_SLEEPER_RATE";
    public static String returnAcSlumberRate = "RETURN_AC_SLUMBER_RATE";
    public static String returnNonAcSeatRate = "RETURN_NONAC_SEAT_RATE";
    public static String returnNonAcSleeperRate = "RETURN_NONAC_SLEEPER_RATE";
    public static String returnNonAcSlumberRate = "RETURN_NONAC_SLUMBER_RATE";

    /**
     * Set once by the constructor: preferences serves every getter, and editor serves both save
     * methods.
     */
    Context context;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    /**
     * Opens the application's default preferences, the store BookingPreferences also uses; the
     * Activity is used only as the Context. One editor is created here and reused, so puts made
     * through it stay pending until the next commit on this instance.
     */
    public ReturnBookingPreferences(Activity activity) {
        this.context = activity;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
    }

    /**
     * Read as an int because saveReturnTripDetails stores the pickup id with putInt, and getString
     * on that key would throw ClassCastException. An absent key yields 0, the same as a stored 0.
     */
    public int getReturnPickupId() {
        return preferences.getInt(returnPickupId, 0);
    }

    public String getReturnPickupName() {
        return preferences.getString(returnPickupName, "");
    }

    public String getReturnPickupTime() {
        return preferences.getString(returnPickupTime, "");
    }

    public int getReturnDropId() {
        return preferences.getInt(returnDropId, 0);
    }

    public String getReturnDropName() {
        return preferences.getString(returnDropName, "");
    }

    public String getReturnDropTime() {
        return preferences.getString(returnDropTime, "");
    }

    /**
     * Returns the seat names as the single string passed to saveReturnTripDetails; this class does
     * not split it.
     */
    public String getReturnSeatNames() {
        return preferences.getString(returnSeatNames, "");
    }

    public int getReturnTotalSeaters() {
        return preferences.getInt(returnTotalSeaters, 0);
    }

    public int getReturnTotalSleepers() {
        return preferences.getInt(returnTotalSleepers, 0);
    }

    public int getReturnTotalSemisleepers() {
        return preferences.getInt(returnTotalSemisleepers, 0);
    }

    /**
     * Amounts are kept as strings and returned unparsed. A caller that converts one to a number
     * must handle the "" returned before any save.
     */
    public String getReturnTotalSeaterAmt() {
        return preferences.getString(returnTotalSeaterAmt, "");
    }

    public String getReturnTotalSleeperAmt() {
        return preferences.getString(returnTotalSleeperAmt, "");
    }

    public String getReturnTotalSemisleeperAmt() {
        return preferences.getString(returnTotalSemisleeperAmt, "");
    }

    public String getReturnSeatFares() {
        return preferences.getString(returnSeatFares, "");
    }

    public String getReturnSeatGenders() {
        return preferences.getString(returnSeatGenders, "");
    }

    public String getReturnSeatServiceTax() {
        return preferences.getString(returnSeatServiceTax, "");
    }

    public String getReturnSeatBaseFare() {
        return preferences.getString(returnSeatBaseFare, "");
    }

    public String getReturnServiceTax() {
        return preferences.getString(returnServiceTax, "");
    }

    /**
     * Stores the chosen return service as one batch. The parameter names have no return prefix, so
     * they do not shadow the key fields, and this.returnX is simply the static key. The arguments
     * keep the positions of their counterparts in saveBooking. A null String argument removes its
     * key instead of storing null, so its getter then returns "".
     */
    public void saveReturnBooking(int companyId, String companyname,
                                  int fromCityId, String fromCityName, int toCityId,
                                  String toCityName, int routeId, int routeTimeId,
                                  String routeName, String routeTime, String cityTime,
                                  String arrivalTime, int busType, String busTypeName,
                                  String bookingDate, int arrangementId,
                                  String arrangementName, String acSeatRate,
                                  String acSleeperRate, String acSlumberRate,
                                  String nonAcSeatRate, String nonAcSleeperRate,
                                  String nonAcSlumberRate, String boardingPoints,
                                  String droppingPoints, int emptySeats,
                                  String referenceNumber, String acSeatServiceTax,
                                  String acSleeperServiceTax,
                                  String acSlumberServiceTax, String nonAcSeatServiceTax,
                                  String nonAcSleeperServiceTax, String nonAcSlumberServiceTax,
                                  String baseAcSeat, String baseAcSleeper,
                                  String baseAcSlumber, String baseNonAcSeat,
                                  String baseNonAcSleeper, String baseNonAcSlumber,
                                  int busSeatType, String serviceTax, String serviceTaxRoundUp,
                                  int IsIncludeTax) {

        editor.putInt(this.returnCompanyId, companyId);
        editor.putString(this.returnCompanyName, companyname);
        editor.putInt(this.returnFromCityId, fromCityId);
        editor.putString(this.returnFromCityName, fromCityName);
        editor.putInt(this.returnToCityId, toCityId);
        editor.putString(this.returnToCityName, toCityName);
        editor.putInt(this.returnRouteId, routeId);
        editor.putInt(this.returnRouteTimeId, routeTimeId);
        editor.putString(this.returnRouteName, routeName);
        editor.putString(this.returnRouteTime, routeTime);
        editor.putString(this.returnCityTime, cityTime);
        editor.putString(this.returnArrivalTime, arrivalTime);
        editor.putInt(this.returnBusType, busType);
        editor.putString(this.returnBusTypeName, busTypeName);
        editor.putString(this.returnBookingDate, bookingDate);
        editor.putInt(this.returnArrangementId, arrangementId);
        editor.putString(this.returnArrangementName, arrangementName);
        editor.putString(this.returnAcSeatRate, acSeatRate);
        editor.putString(this.returnAcSleeperRate, acSleeperRate);
        editor.putString(this.returnAcSlumberRate, acSlumberRate);
        editor.putString(this.returnNonAcSeatRate, nonAcSeatRate);
        editor.putString(this.returnNonAcSleeperRate, nonAcSleeperRate);
        editor.putString(this.returnNonAcSlumberRate, nonAcSlumberRate);

        editor.putString(this.returnBoardingPoints, boardingPoints);
        editor.putString(this.returnDroppingPoints, droppingPoints);
        editor.putInt(this.returnEmptySeats, emptySeats);
        editor.putString(this.returnReferenceNumber, referenceNumber);
        editor.putString(this.returnAcSeatServiceTax, acSeatServiceTax);
        editor.putString(this.returnAcSleeperServiceTax, acSleeperServiceTax);
        editor.putString(this.returnAcSlumberServiceTax, acSlumberServiceTax);
        editor.putString(this.returnNonAcSeatServiceTax, nonAcSeatServiceTax);
        editor.putString(this.returnNonAcSleeperServiceTax, nonAcSleeperServiceTax);
        editor.putString(this.returnNonAcSlumberServiceTax, nonAcSlumberServiceTax);
        editor.putString(this.returnBaseAcSeat, baseAcSeat);
        editor.putString(this.returnBaseAcSleeper, baseAcSleeper);
        editor.putString(this.returnBaseAcSlumber, baseAcSlumber);
        editor.putString(this.returnBaseNonAcSeat, baseNonAcSeat);
        editor.putString(this.returnBaseNonAcSleeper, baseNonAcSleeper);
        editor.putString(this.returnBaseNonAcSlumber, baseNonAcSlumber);
        editor.putInt(this.returnBusSeatType, busSeatType);
        editor.putString(this.returnServiceTax, serviceTax);
        editor.putString(this.returnServiceTaxRoundUp, serviceTaxRoundUp);
        editor.putInt(this.returnIsIncludeTax, IsIncludeTax);

        // commit() applies every put of this call at once and blocks until the store is written;
        // the getters see none of them before it runs.
        editor.commit();
    }

    /**
     * Stores the traveller's choices for the return leg. It writes a fixed set of keys disjoint
     * from saveReturnBooking's, so the two saves can run in either order without one erasing the
     * other.
     */
    public void saveReturnTripDetails(int totalSeat, String seats,
                                      String totalPay,
                                      String totalServiceTax, String totalBaseFare,
                                      String pickupPoint, String dropPoint, int pickupId, String pickupName,
                                      String pickupTime, int dropId, String dropName,
                                      String dropTime, String seatNames, int totalSeaters,
                                      int totalSleepers, int totalSemisleepers,
                                      String totalSeaterAmt, String totalSleeperAmt,
                                      String totalSemisleeperAmt,
                                      String seatFares, String seatGenders, String seatServiceTax,
                                      String seatBaseFare, String seatdetails, String seatdetailsText) {

        editor.putInt(this.returnTotalSeat, totalSeat);
        editor.putString(this.returnSeats, seats);
        editor.putString(this.returnTotalPay, totalPay);
        editor.putString(this.returnTotalServiceTax, totalServiceTax);
        editor.putString(this.returnTotalBaseFare, totalBaseFare);
        editor.putString(this.returnPickupPoint, pickupPoint);
        editor.putInt(this.returnPickupId, pickupId);
        editor.putString(this.returnPickupName, pickupName);
        editor.putString(this.returnPickupTime, pickupTime);
        editor.putString(this.returnDropPoint, dropPoint);
        editor.putInt(this.returnDropId, dropId);
        editor.putString(this.returnDropName, dropName);
        editor.putString(this.returnDropTime, dropTime);
        editor.putString(this.returnSeatNames, seatNames);
        editor.putInt(this.returnTotalSeaters, totalSeaters);
        editor.putInt(this.returnTotalSleepers, totalSleepers);
        editor.putInt(this.returnTotalSemisleepers, totalSemisleepers);
        editor.putString(this.returnTotalSeaterAmt, totalSeaterAmt);
        editor.putString(this.returnTotalSleeperAmt, totalSleeperAmt);
        editor.putString(this.returnTotalSemisleeperAmt, totalSemisleeperAmt);
        editor.putString(this.returnSeatFares, seatFares);
        editor.putString(this.returnSeatGenders, seatGenders);
        editor.putString(this.returnSeatServiceTax, seatServiceTax);
        editor.putString(this.returnSeatBaseFare, seatBaseFare);
        editor.putString(this.returnSeatDetails, seatdetails);
        editor.putString(this.returnSeatDetailsText, seatdetailsText);

        // Every key this method owns is rewritten on each call, so no value from an earlier return
        // selection survives it.
        editor.commit();
    }

    public String getReturnServiceTaxRoundUp() {
        return preferences.getString(returnServiceTaxRoundUp, "");
    }

    public String getReturnFromCityName() {
        return preferences.getString(returnFromCityName, "");
    }

    public String getReturnToCityName() {
        return preferences.getString(returnToCityName, "");
    }

    public int getReturnRouteId() {
        return preferences.getInt(returnRouteId, 0);
    }

    public int getReturnRouteTimeId() {
        return preferences.getInt(returnRouteTimeId, 0);
    }

    public String getReturnRouteName() {
        return preferences.getString(returnRouteName, "");
    }

    public String getReturnRouteTime() {
        return preferences.getString(returnRouteTime, "");
    }

    public String getReturnCityTime() {
        return preferences.getString(returnCityTime, "");
    }

    public String getReturnArrivalTime() {
        return preferences.getString(returnArrivalTime, "");
    }

    /**
     * The bus type is an int id; its display name is the separate string that getReturnBusTypeName
     * reads, saved in the same batch.
     */
    public int getReturnBusType() {
        return preferences.getInt(returnBusType, 0);
    }

    public String getReturnBusTypeName() {
        return preferences.getString(returnBusTypeName, "");
    }

    public int getReturnArrangementId() {
        return preferences.getInt(returnArrangementId, 0);
    }

    public String getReturnArrangementName() {
        return preferences.getString(returnArrangementName, "");
    }

    public String getReturnBoardingPoints() {
        return preferences.getString(returnBoardingPoints, "");
    }

    public String getReturnDroppingPoints() {
        return preferences.getString(returnDroppingPoints, "");
    }

    /**
     * Reads a literal key outside the RETURN_ set. Neither save method in this class writes it, so
     * the result is 0 unless that key is put into the default preferences some other way. A value
     * of another type stored under it would make getInt throw ClassCastException.
     */
    public int getAcFareIncludeTax() {
        return preferences.getInt("OM_ACFareIncludeTax", 0);
    }

    public String getReturnReferenceNumber() {
        return preferences.getString(returnReferenceNumber, "");
    }

    /**
     * The include-tax flag for the return leg, stored with putInt by saveReturnBooking; 0 is both
     * the default and a possible saved value.
     */
    public int getReturnIsIncludeTax() {
        return preferences.getInt(returnIsIncludeTax, 0);
    }

    public String getReturnSeatDetails() {
        return preferences.getString(returnSeatDetails, "");
    }

    public String getReturnSeatDetailsText() {
        return preferences.getString(returnSeatDetailsText, "");
    }

    /**
     * The seat count written by saveReturnTripDetails; it is 0 until that method has run.
     */
    public int getReturnTotalSeat() {
        return preferences.getInt(returnTotalSeat, 0);
    }

    public String getReturnSeats() {
        return preferences.getString(returnSeats, "");
    }

    /**
     * The total to pay for the return leg, as the stored text; it is "" before
     * saveReturnTripDetails runs.
     */
    public String getReturnTotalPay() {
        return preferences.getString(returnTotalPay, "");
    }

    public String getReturnTotalServiceTax() {
        return preferences.getString(returnTotalServiceTax, "");
    }

    public String getReturnTotalBaseFare() {
        return preferences.getString(returnTotalBaseFare, "");
    }
}
