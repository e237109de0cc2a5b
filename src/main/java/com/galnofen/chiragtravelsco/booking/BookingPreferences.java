/*
 * Holds the outbound bus booking in the app's default SharedPreferences, so that values chosen on
 * one screen can be read back on later ones. saveBooking stores the chosen service: company,
 * cities, route and times, bus and arrangement, the per-class rates, service taxes and base fares,
 * and the tax settings. saveTripDetails stores the traveller's selection: seats and their fares
 * and genders, totals by seat kind, and pickup and drop points. Each save writes its whole batch
 * through one shared editor and ends with a synchronous commit, and each getter reads one key back
 * with a default of "" or 0. A later save overwrites earlier values key by key, so only the most
 * recent booking is held.
 */
package com.galnofen.chiragtravelsco.booking;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BookingPreferences {

    /**
     * These public fields are the preference keys, and every save and get below reads its key from
     * the field at call time. The strings are the stored names, so changing one leaves values
     * already saved under the old name unreachable through this class. Reassigning a field at
     * runtime also moves where later saves write and getters read.
     */
    public static String boardingPoints = "BOARDING_POINTS";
    public static String droppingPoints = "DROPPING_POINTS";
    public static String emptySeats = "EMPTY_SEATS";
    public static String referenceNumber = "REFERENCE_NUMBER";
    public static String acSeatServiceTax = "AC_SEAT_SERVICE_TAX";
    public static String acSleeperServiceTax = "AC_SLP_SERVICE_TAX";
    public static String acSlumberServiceTax = "AC_SLMB_SERVICE_TAX";
    public static String nonAcSeatServiceTax = "NONAC_SEAT_SERVICE_TAX";
    public static String nonAcSleeperServiceTax = "NONAC_SLP_SERVICE_TAX";
    public static String nonAcSlumberServiceTax = "NONAC_SLMB_SERVICE_TAX";

    public static String baseAcSeat = "BASE_AC_SEAT";
    public static String baseAcSleeper = "BASE_AC_SLP";
    public static String baseAcSlumber = "BASE_AC_SLMB";
    public static String baseNonAcSeat = "BASE_NONAC_SEAT";
    public static String baseNonAcSleeper = "BASE_NONAC_SLP";
    public static String baseNonAcSlumber = "BASE_NONAC_SLMB";

    /**
     * Tax settings written by saveBooking: the include-tax flag is stored as an int, and the tax
     * value and its round-up setting as strings.
     */
    public static String isIncludeTax = "ISINCLUDETAX";
    public static String serviceTax = "SERVICETAX";
    public static String serviceTaxRoundUp = "SERVICETAXROUNDUP";

    /**
     * Keys from here to seatDetailsText are written by saveTripDetails; all other keys in the
     * class belong to saveBooking.
     */
    public static String totalSeat = "TOTAL_SEAT";
    public static String seats = "SEATS";
    public static String totalPay = "TOTAL_PAY";
    public static String totalServiceTax = "TOTAL_SERVICE_TAX";
    public static String totalBaseFare = "TOTAL_BASE_FARE";

    public static String pickupPoint = "PICKUP_POINT";
    public static String pickupId = "PICKUP_ID";
    public static String pickupName = "PICKUP_NAME";
    public static String pickupTime = "PICKUP_TIME";

    public static String dropId = "DROP_ID";
    public static String dropName = "DROP_NAME";
    public static String dropTime = "DROP_TIME";
    public static String dropPoint = "DROP_POINT";

    public static String seatNames = "SEAT_NAMES";
    public static String totalSeaters = "TOTAL_SEATERS";
    public static String totalSleepers = "TOTAL_SLEEPERS";
    public static String totalSemisleepers = "TOTAL_SEMISLEEPERS";
    public static String totalSeaterAmt = "TOTAL_SEATER_AMT";
    public static String totalSleeperAmt = "TOTAL_SLEEPER_AMT";
    public static String totalSemisleeperAmt = "TOTAL_SEMISLEEPER_AMT";
    public static String seatFares = "SEAT_FARES";
    public static String seatGenders = "SEAT_GENDERS";
    public static String seatServiceTax = "SEAT_SERVICETAX";
    public static String seatBaseFare = "SEAT_BASEFARE";
    /**
     * SEATDETAILS and SEAT_DETAILS are separate keys: the first takes the seatdetails argument of
     * saveTripDetails and the second takes seatdetailsText.
     */
    public static String seatDetails = "SEATDETAILS";
    public static String seatDetailsText = "SEAT_DETAILS";

    public static String companyId = "COMPANY_ID";
    public static String companyName = "COMPANY_NAME";
    public static String fromCityId = "FROM_CITY_ID";
    public static String fromCityName = "FROM_CITY_NAME";
    public static String toCityId = "TO_CITY_ID";
    public static String toCityName = "TO_CITY_NAME";
    public static String routeId = "ROUTE_ID";
    public static String routeTimeId = "ROUTE_TIME_ID";
    public static String routeName = "ROUTE_NAME";
    public static String routeTime = "ROUTE_TIME";
    public static String cityTime = "CITY_TIME";
    public static String arrivalTime = "ARRAIVAL_TIME";
    public static String busType = "BUS_TYPE";
    public static String busTypeName = "BUS_TYPE_NAME";

    public static String bookingDate = "BOOKING_DATE";
    public static String arrangementId = "ARRANGEMENT_ID";
    public static String arrangementName = "ARRANGEMENT_NAME";
    public static String acSeatRate = "AC_SEAT_RATE";
    public static String acSleeperRate = "AC_SLEEPER_RATE";
    public static String acSlumberRate = "AC_SLUMBER_RATE";
    public static String nonAcSeatRate = "NONAC_SEAT_RATE";
    public static String nonAcSleeperRate = "NONAC_SLEEPER_RATE";
    public static String nonAcSlumberRate = "NONAC_SLUMBER_RATE";

    /**
     * All three are set once in the constructor; preferences serves every getter and editor serves
     * both save methods.
     */
    Context context;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    /**
     * The Activity is used only as the Context for PreferenceManager, which returns the
     * application-wide default store. ReturnBookingPreferences opens that same store, so its keys
     * carry a RETURN_ prefix to stay apart from these. The editor is created once here and reused
     * by every save on this instance.
     */
    public BookingPreferences(Activity activity) {
        this.context = activity;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
    }

    /**
     * An absent key gives 0 or "", so a caller cannot tell "not saved yet" from a saved 0 or empty
     * string; before saveTripDetails runs, getPickupId() returns 0. Each getter reads with the
     * type its save wrote (getInt for putInt), because reading a key with the other type throws
     * ClassCastException.
     */
    public int getPickupId() {
        return preferences.getInt(pickupId, 0);
    }

    public String getPickupName() {
        return preferences.getString(pickupName, "");
    }

    public String getPickupTime() {
        return preferences.getString(pickupTime, "");
    }

    public int getDropId() {
        return preferences.getInt(dropId, 0);
    }

    public String getDropName() {
        return preferences.getString(dropName, "");
    }

    public String getDropTime() {
        return preferences.getString(dropTime, "");
    }

    public String getSeatNames() {
        return preferences.getString(seatNames, "");
    }

    public int getTotalSeaters() {
        return preferences.getInt(totalSeaters, 0);
    }

    public int getTotalSleepers() {
        return preferences.getInt(totalSleepers, 0);
    }

    public int getTotalSemisleepers() {
        return preferences.getInt(totalSemisleepers, 0);
    }

    /**
     * Amounts are stored and returned as text. A caller that parses one must handle the ""
     * default, which Double.parseDouble rejects with NumberFormatException.
     */
    public String getTotalSeaterAmt() {
        return preferences.getString(totalSeaterAmt, "");
    }

    public String getTotalSleeperAmt() {
        return preferences.getString(totalSleeperAmt, "");
    }

    public String getTotalSemisleeperAmt() {
        return preferences.getString(totalSemisleeperAmt, "");
    }

    public String getSeatFares() {
        return preferences.getString(seatFares, "");
    }

    public String getSeatGenders() {
        return preferences.getString(seatGenders, "");
    }

    public String getSeatServiceTax() {
        return preferences.getString(seatServiceTax, "");
    }

    public String getSeatBaseFare() {
        return preferences.getString(seatBaseFare, "");
    }

    public String getServiceTax() {
        return preferences.getString(serviceTax, "");
    }

    /**
     * Writes every value of the chosen service as one batch. Most parameters share a name with a
     * key field, so this.x below is the key string and the bare x is the value. A null String
     * argument removes its key instead of storing null, so its getter then returns "".
     */
    public void saveBooking(int companyId, String companyname,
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

        editor.putInt(this.companyId, companyId);
        editor.putString(this.companyName, companyname);
        editor.putInt(this.fromCityId, fromCityId);
        editor.putString(this.fromCityName, fromCityName);
        editor.putInt(this.toCityId, toCityId);
        editor.putString(this.toCityName, toCityName);
        editor.putInt(this.routeId, routeId);
        editor.putInt(this.routeTimeId, routeTimeId);
        editor.putString(this.routeName, routeName);
        editor.putString(this.routeTime, routeTime);
        editor.putString(this.cityTime, cityTime);
        editor.putString(this.arrivalTime, arrivalTime);
        editor.putInt(this.busType, busType);
        editor.putString(this.busTypeName, busTypeName);
        editor.putString(this.bookingDate, bookingDate);
        editor.putInt(this.arrangementId, arrangementId);
        editor.putString(this.arrangementName, arrangementName);
        editor.putString(this.acSeatRate, acSeatRate);
        editor.putString(this.acSleeperRate, acSleeperRate);
        editor.putString(this.acSlumberRate, acSlumberRate);
        editor.putString(this.nonAcSeatRate, nonAcSeatRate);
        editor.putString(this.nonAcSleeperRate, nonAcSleeperRate);
        editor.putString(this.nonAcSlumberRate, nonAcSlumberRate);
        editor.putString(this.boardingPoints, boardingPoints);
        editor.putString(this.droppingPoints, droppingPoints);
        editor.putInt(this.emptySeats, emptySeats);
        editor.putString(this.referenceNumber, referenceNumber);
        editor.putString(this.acSeatServiceTax, acSeatServiceTax);
        editor.putString(this.acSleeperServiceTax, acSleeperServiceTax);
        editor.putString(this.acSlumberServiceTax, acSlumberServiceTax);
        editor.putString(this.nonAcSeatServiceTax, nonAcSeatServiceTax);
        editor.putString(this.nonAcSleeperServiceTax, nonAcSleeperServiceTax);
        editor.putString(this.nonAcSlumberServiceTax, nonAcSlumberServiceTax);
        editor.putString(this.baseAcSeat, baseAcSeat);
        editor.putString(this.baseAcSleeper, baseAcSleeper);
        editor.putString(this.baseAcSlumber, baseAcSlumber);
        editor.putString(this.baseNonAcSeat, baseNonAcSeat);
        editor.putString(this.baseNonAcSleeper, baseNonAcSleeper);
        editor.putString(this.baseNonAcSlumber, baseNonAcSlumber);
        // This key is a literal rather than a field, so it stays BUSSEATTYPE whatever the key
        // fields hold. The return class writes RETURN_BUSSEATTYPE, so the two legs keep separate
        // values.
        editor.putInt("BUSSEATTYPE", busSeatType);
        editor.putString(this.serviceTax, serviceTax);
        editor.putString(this.serviceTaxRoundUp, serviceTaxRoundUp);
        editor.putInt(this.isIncludeTax, IsIncludeTax);

        // commit() applies every put from this call together and writes them synchronously on the
        // calling thread; the getters see none of them before it runs.
        editor.commit();
    }

    /**
     * Stores the traveller's selection for the outbound leg, with the same shadowing of key fields
     * by parameters as saveBooking. Its keys are disjoint from saveBooking's, so the two saves can
     * run in either order without erasing each other.
     */
    public void saveTripDetails(int totalSeat, String seats,
                                String totalPay, String totalServiceTax,
                                String totalBaseFare, String pickupPoint, String dropPoint, int pickupId, String pickupName,
                                String pickupTime, int dropId, String dropName, String dropTime,
                                String seatNames, int totalSeaters, int totalSleepers,
                                int totalSemisleepers, String totalSeaterAmt,
                                String totalSleeperAmt, String totalSemisleeperAmt, String seatFares,
                                String seatGenders, String seatServiceTax, String seatBaseFare,
                                String seatdetails, String seatdetailsText) {

        editor.putInt(this.totalSeat, totalSeat);
        editor.putString(this.seats, seats);
        editor.putString(this.totalPay, totalPay);
        editor.putString(this.totalServiceTax, totalServiceTax);
        editor.putString(this.totalBaseFare, totalBaseFare);

        editor.putString(this.pickupPoint, pickupPoint);
        editor.putInt(this.pickupId, pickupId);
        editor.putString(this.pickupName, pickupName);
        editor.putString(this.pickupTime, pickupTime);

        editor.putString(this.dropPoint, dropPoint);
        editor.putInt(this.dropId, dropId);
        editor.putString(this.dropName, dropName);
        editor.putString(this.dropTime, dropTime);

        editor.putString(this.seatNames, seatNames);
        editor.putInt(this.totalSeaters, totalSeaters);
        editor.putInt(this.totalSleepers, totalSleepers);
        editor.putInt(this.totalSemisleepers, totalSemisleepers);
        editor.putString(this.totalSeaterAmt, totalSeaterAmt);
        editor.putString(this.totalSleeperAmt, totalSleeperAmt);
        editor.putString(this.totalSemisleeperAmt, totalSemisleeperAmt);

        editor.putString(this.seatFares, seatFares);
        editor.putString(this.seatGenders, seatGenders);
        editor.putString(this.seatServiceTax, seatServiceTax);
        editor.putString(this.seatBaseFare, seatBaseFare);
        editor.putString(this.seatDetails, seatdetails);
        editor.putString(this.seatDetailsText, seatdetailsText);

        // Every key this method owns is rewritten on each call, so no value from an earlier
        // selection survives it.
        editor.commit();
    }

    public String getServiceTaxRoundUp() {
        return preferences.getString(serviceTaxRoundUp, "");
    }

    public String getFromCityName() {
        return preferences.getString(fromCityName, "");
    }

    public String getToCityName() {
        return preferences.getString(toCityName, "");
    }

    public int getRouteId() {
        return preferences.getInt(routeId, 0);
    }

    public int getRouteTimeId() {
        return preferences.getInt(routeTimeId, 0);
    }

    public String getRouteName() {
        return preferences.getString(routeName, "");
    }

    public String getRouteTime() {
        return preferences.getString(routeTime, "");
    }

    public String getCityTime() {
        return preferences.getString(cityTime, "");
    }

    public String getArrivalTime() {
        return preferences.getString(arrivalTime, "");
    }

    public int getBusType() {
        return preferences.getInt(busType, 0);
    }

    public String getBusTypeName() {
        return preferences.getString(busTypeName, "");
    }

    public int getArrangementId() {
        return preferences.getInt(arrangementId, 0);
    }

    public String getArrangementName() {
        return preferences.getString(arrangementName, "");
    }

    public String getBoardingPoints() {
        return preferences.getString(boardingPoints, "");
    }

    public String getDroppingPoints() {
        return preferences.getString(droppingPoints, "");
    }

    public String getReferenceNumber() {
        return preferences.getString(referenceNumber, "");
    }

    /**
     * Read with getInt to match the putInt in saveBooking; 0 both when 0 was saved and when
     * nothing was saved.
     */
    public int getIsIncludeTax() {
        return preferences.getInt(isIncludeTax, 0);
    }

    public int getTotalSeat() {
        return preferences.getInt(totalSeat, 0);
    }

    /**
     * The key for this getter and the one for getSeatDetailsText differ only by an underscore, yet
     * they hold separate values.
     */
    public String getSeatDetails() {
        return preferences.getString(seatDetails, "");
    }

    public String getSeatDetailsText() {
        return preferences.getString(seatDetailsText, "");
    }

    public String getSeats() {
        return preferences.getString(seats, "");
    }

    public String getTotalPay() {
        return preferences.getString(totalPay, "");
    }

    public String getTotalServiceTax() {
        return preferences.getString(totalServiceTax, "");
    }

    public String getTotalBaseFare() {
        return preferences.getString(totalBaseFare, "");
    }
}
