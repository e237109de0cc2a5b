/*
 * Keeps session values as typed entries in the default SharedPreferences: login and contact
 * details, version-check settings, the journey being searched and the result of the last booking.
 * Every setter writes its keys through one editor and commits before returning. Each getter reads
 * one key with a fixed default: "" for text, 0 for numbers, false for the login flag, and all
 * seventeen flags on for the screen status. BaseActivity.parseVersionInfo fills the version,
 * upload and screen-status entries.
 */
package com.galnofen.chiragtravelsco.booking;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The signed-in customer, the app settings from the version check and the journey being searched,
 * kept in the app's default shared preferences next to the BookingPreferences keys. Every key here
 * carries the SESSION_ prefix so it never meets one of theirs. Some activities build this object
 * before onCreate, so the preferences are opened on first use, never in the constructor.
 */
public class SessionStore {

    private static final String LOGGED_IN = "SESSION_LOGGED_IN";
    private static final String NAME = "SESSION_NAME";
    private static final String PHONE = "SESSION_PHONE";
    private static final String EMAIL = "SESSION_EMAIL";
    private static final String CONTACT_FLAG = "SESSION_CONTACT_FLAG";
    private static final String USER_ID = "SESSION_USER_ID";
    private static final String PASSWORD = "SESSION_PASSWORD";
    private static final String APP_VERSION_CODE = "SESSION_APP_VERSION_CODE";
    private static final String APP_VERSION_NAME = "SESSION_APP_VERSION_NAME";
    private static final String VERSION_CODE = "SESSION_VERSION_CODE";
    private static final String LATEST_VERSION_CODE = "SESSION_LATEST_VERSION_CODE";
    private static final String DOWNLOAD_TYPE = "SESSION_DOWNLOAD_TYPE";
    private static final String DISPLAY_FLAG = "SESSION_DISPLAY_FLAG";
    private static final String WHATS_NEW = "SESSION_WHATS_NEW";
    private static final String UPLOADING_FLAG = "SESSION_UPLOADING_FLAG";
    private static final String UPLOADING_MESSAGE = "SESSION_UPLOADING_MESSAGE";
    private static final String ACTIVITY_STATUS = "SESSION_ACTIVITY_STATUS";
    private static final String TRIP_TYPE = "SESSION_TRIP_TYPE";
    private static final String JOURNEY_DATE = "SESSION_JOURNEY_DATE";
    private static final String JOURNEY_DAY = "SESSION_JOURNEY_DAY";
    private static final String RETURN_DATE = "SESSION_RETURN_DATE";
    private static final String RETURN_DAY = "SESSION_RETURN_DAY";
    private static final String FROM_CITY_ID = "SESSION_FROM_CITY_ID";
    private static final String FROM_CITY_NAME = "SESSION_FROM_CITY_NAME";
    private static final String TO_CITY_ID = "SESSION_TO_CITY_ID";
    private static final String TO_CITY_NAME = "SESSION_TO_CITY_NAME";
    private static final String TICKET_PRINT_URL = "SESSION_TICKET_PRINT_URL";
    private static final String BOOKING_STATUS = "SESSION_BOOKING_STATUS";
    private static final String BOOKING_ID = "SESSION_BOOKING_ID";
    /**
     * The string is what is persisted, not the constant's name; changing the string leaves values
     * saved under the old key unread.
     */
    private static final String ORDER_HASH = "SESSION_ORDER_NO2";
    private static final String PNR_NO = "SESSION_PNR_NO";
    private static final String BRANCH_CITY_ID = "SESSION_BRANCH_CITY_ID";

    /** Seventeen "1" flags: every screen enabled until the version check says otherwise. */
    private static final String ALL_ENABLED = "1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1";

    /**
     * Used only as the Context for the preferences lookup, and held for this object's lifetime.
     */
    private final Activity activity;
    private SharedPreferences preferences;

    public SessionStore(Activity activity) {
        this.activity = activity;
    }

    /**
     * Fetched on first call and cached per instance; separate SessionStore objects still share the
     * same preferences file.
     */
    private SharedPreferences prefs() {
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        }
        return preferences;
    }

    /**
     * A null passed to any string setter removes the key, so it reads back here as "".
     */
    private String text(String key) {
        return prefs().getString(key, "");
    }

    // Writers

    public void saveLoginDetails(boolean loggedIn, String name, String mobile, String email) {
        // commit() writes synchronously, so a read right after this returns sees the new values,
        // and the four keys change together.
        prefs().edit().putBoolean(LOGGED_IN, loggedIn).putString(NAME, name)
                .putString(PHONE, mobile).putString(EMAIL, email).commit();
    }

    /**
     * Writes the same name, phone and email keys as saveLoginDetails; the flag is kept apart and
     * leaves the login state alone.
     */
    public void saveContactDetails(boolean flag, String name, String phone, String email) {
        // Because the keys are shared, whichever of this and saveLoginDetails runs last decides
        // the stored name, phone and email.
        prefs().edit().putBoolean(CONTACT_FLAG, flag).putString(NAME, name)
                .putString(PHONE, phone).putString(EMAIL, email).commit();
    }

    public void saveCustomerId(int customerId) {
        prefs().edit().putInt(USER_ID, customerId).commit();
    }

    public void savePassword(String password) {
        prefs().edit().putString(PASSWORD, password).commit();
    }

    public void setLoggedIn(boolean loggedIn) {
        prefs().edit().putBoolean(LOGGED_IN, loggedIn).commit();
    }

    public void saveAppVersion(int code, String name) {
        prefs().edit().putInt(APP_VERSION_CODE, code).putString(APP_VERSION_NAME, name).commit();
    }

    /**
     * All three values are written in one editor, so a reader never sees a mix of old and new.
     */
    public void saveVersionInfo(int versionCode, int latestVersionCode, int downloadType) {
        prefs().edit().putInt(VERSION_CODE, versionCode)
                .putInt(LATEST_VERSION_CODE, latestVersionCode)
                .putInt(DOWNLOAD_TYPE, downloadType).commit();
    }

    public void saveUploadInfo(int display, String whatsNew, int uploading,
                               String uploadingMessage) {
        prefs().edit().putInt(DISPLAY_FLAG, display).putString(WHATS_NEW, whatsNew)
                .putInt(UPLOADING_FLAG, uploading)
                .putString(UPLOADING_MESSAGE, uploadingMessage).commit();
    }

    /**
     * Stores the seventeen screen flags of the version check as one comma-separated list, read
     * back by getActivityStatus().
     */
    public void saveActivityStatus(String a0, String a1, String a2, String a3, String a4,
                                   String a5, String a6, String a7, String a8, String a9,
                                   String a10, String a11, String a12, String a13, String a14,
                                   String a15, String a16) {
        // Joins the arguments in order. A null argument becomes the text "null", and an argument
        // containing a comma would shift every later position when the list is split again.
        String status = a0 + "," + a1 + "," + a2 + "," + a3 + "," + a4 + "," + a5 + "," + a6
                + "," + a7 + "," + a8 + "," + a9 + "," + a10 + "," + a11 + "," + a12 + ","
                + a13 + "," + a14 + "," + a15 + "," + a16;
        prefs().edit().putString(ACTIVITY_STATUS, status).commit();
    }

    /** 0 one-way, 1 round trip before the onward seats, 2 the return leg. */
    public void setTripType(int tripType) {
        prefs().edit().putInt(TRIP_TYPE, tripType).commit();
    }

    public void setTicketPrint(String url) {
        prefs().edit().putString(TICKET_PRINT_URL, url).commit();
    }

    public void saveBookingStatus(boolean status, String bookingId, String orderHash,
                                  String pnrNo) {
        prefs().edit().putBoolean(BOOKING_STATUS, status).putString(BOOKING_ID, bookingId)
                .putString(ORDER_HASH, orderHash).putString(PNR_NO, pnrNo).commit();
    }

    public void setBranchCityId(String branchCityId) {
        prefs().edit().putString(BRANCH_CITY_ID, branchCityId).commit();
    }

    public void setFromCity(int id, String name) {
        prefs().edit().putInt(FROM_CITY_ID, id).putString(FROM_CITY_NAME, name).commit();
    }

    public void setToCity(int id, String name) {
        prefs().edit().putInt(TO_CITY_ID, id).putString(TO_CITY_NAME, name).commit();
    }

    /** date as dd-MM-yyyy, day as the weekday name. */
    public void setJourneyDate(String date, String day) {
        prefs().edit().putString(JOURNEY_DATE, date).putString(JOURNEY_DAY, day).commit();
    }

    /** date as dd-MM-yyyy, day as the weekday name. */
    public void setReturnDate(String date, String day) {
        prefs().edit().putString(RETURN_DATE, date).putString(RETURN_DAY, day).commit();
    }

    // Readers; strings read "" when nothing was saved

    public boolean isLoggedIn() {
        // False until saveLoginDetails or setLoggedIn stores true.
        return prefs().getBoolean(LOGGED_IN, false);
    }

    public String getName() {
        return text(NAME);
    }

    public String getPhone() {
        return text(PHONE);
    }

    public String getEmail() {
        return text(EMAIL);
    }

    public String getPassword() {
        return text(PASSWORD);
    }

    /** The customer id from saveCustomerId; 0 when nobody has signed in. */
    public int getUserId() {
        // Read as an int, matching the putInt in saveCustomerId.
        return prefs().getInt(USER_ID, 0);
    }

    public String getActivityStatus() {
        // The default covers a missing key, and a stored empty string also turns back into all
        // screens enabled.
        String status = prefs().getString(ACTIVITY_STATUS, ALL_ENABLED);
        return status == null || status.length() == 0 ? ALL_ENABLED : status;
    }

    public String getUploadingMessage() {
        return text(UPLOADING_MESSAGE);
    }

    public int getTripType() {
        // 0, one-way, when no trip type was saved.
        return prefs().getInt(TRIP_TYPE, 0);
    }

    public String getJourneyDate() {
        return text(JOURNEY_DATE);
    }

    public String getJourneyDay() {
        return text(JOURNEY_DAY);
    }

    public String getReturnDate() {
        return text(RETURN_DATE);
    }

    public String getReturnDay() {
        return text(RETURN_DAY);
    }

    /**
     * 0 when no source city was saved; getToCityId does the same for the destination.
     */
    public int getFromCityId() {
        return prefs().getInt(FROM_CITY_ID, 0);
    }

    public String getFromCityName() {
        return text(FROM_CITY_NAME);
    }

    public int getToCityId() {
        return prefs().getInt(TO_CITY_ID, 0);
    }

    public String getToCityName() {
        return text(TO_CITY_NAME);
    }

    public String getTicketPrintUrl() {
        return text(TICKET_PRINT_URL);
    }

    public String getBookingId() {
        return text(BOOKING_ID);
    }

    public String getOrderHash() {
        return text(ORDER_HASH);
    }

    public String getPnrNo() {
        return text(PNR_NO);
    }
}
