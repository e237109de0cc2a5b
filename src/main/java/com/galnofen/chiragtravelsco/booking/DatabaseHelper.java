/*
 * Keeps five independent tables in one SQLite file: recent searches, splash rows, seat colour
 * schemes, cities and branch contacts. Each data set has a save method that replaces the whole
 * table in one transaction, and getters that read it back in save order by _id. Recent searches
 * are the exception: they are read newest first and de-duplicated when saved. Every method goes
 * through getWritableDatabase, which opens the file on first use and reuses the handle after.
 * Apart from _id no column is constrained, so nulls and duplicates are stored as given.
 */
package com.galnofen.chiragtravelsco.booking;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galnofen.chiragtravelsco.model.BookingDetails;
import com.galnofen.chiragtravelsco.model.ContactDetails;
import com.galnofen.chiragtravelsco.model.BranchContact;
import com.galnofen.chiragtravelsco.model.PriceRange;
import com.galnofen.chiragtravelsco.util.SeatColorScheme;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's local SQLite store: recent searches, splash/banner rows, seat colour schemes, source
 * cities and branch contacts. Every method opens the database on demand, so openDatabase() is
 * optional; close() and closeDatabase() both close it.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "booking.db";
    /**
     * Raising this number makes onUpgrade run on existing installs, which drops every table.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String RECENT_SEARCH = "recent_search";
    private static final String SPLASH_SCREEN = "splash_screen";
    private static final String COLOR_SCHEME = "color_scheme";
    private static final String CITY = "city";
    private static final String CONTACT = "contact";

    /** Splash row types: banner image, banner caption (gallery rows are type "3"). */
    private static final String TYPE_BANNER = "1";
    private static final String TYPE_CAPTION = "2";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database file does not exist yet.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + RECENT_SEARCH + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " from_city TEXT, to_city TEXT, journey_date TEXT)");
        db.execSQL("CREATE TABLE " + SPLASH_SCREEN + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " splash_id TEXT, type TEXT, details TEXT, start_date TEXT, end_date TEXT,"
                + " duration TEXT, image_url TEXT)");
        db.execSQL("CREATE TABLE " + COLOR_SCHEME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " available_color TEXT, booked_color TEXT, ladies_color TEXT,"
                + " selected_color TEXT)");
        db.execSQL("CREATE TABLE " + CITY + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " city_id INTEGER, city_name TEXT)");
        // The text column id holds the contact's id from the model, separate from the row key _id.
        // City_Name is the column that getBranchCities and getBranchCityId filter on.
        db.execSQL("CREATE TABLE " + CONTACT + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " id TEXT, order_by TEXT, status TEXT, City_Name TEXT, city_area_name TEXT,"
                + " address TEXT, state_name TEXT, contact_number TEXT, email_id TEXT,"
                + " is_active TEXT, create_date TEXT, modify_date TEXT)");
    }

    /**
     * Drops every table, the user's recent searches included, and recreates them empty, whatever
     * the old and new versions are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + RECENT_SEARCH);
        db.execSQL("DROP TABLE IF EXISTS " + SPLASH_SCREEN);
        db.execSQL("DROP TABLE IF EXISTS " + COLOR_SCHEME);
        db.execSQL("DROP TABLE IF EXISTS " + CITY);
        db.execSQL("DROP TABLE IF EXISTS " + CONTACT);
        onCreate(db);
    }

    /**
     * getWritableDatabase opens or creates the file and keeps the handle for the other methods;
     * after close() the next call reopens it.
     */
    public void openDatabase() {
        getWritableDatabase();
    }

    public void closeDatabase() {
        close();
    }

    // Recent searches

    /** Newest first; an empty list when nothing was searched. */
    public List<BookingDetails> getRecentSearches() {
        List<BookingDetails> searches = new ArrayList<BookingDetails>();
        // AUTOINCREMENT keeps _id rising, so descending _id lists the most recently saved search
        // first.
        Cursor cursor = getWritableDatabase().query(RECENT_SEARCH,
                new String[]{"from_city", "to_city", "journey_date"},
                null, null, null, null, "_id DESC");
        try {
            while (cursor.moveToNext()) {
                BookingDetails details = new BookingDetails();
                details.fromCity = cursor.getString(0);
                details.toCity = cursor.getString(1);
                details.journeyDate = cursor.getString(2);
                searches.add(details);
            }
        } finally {
            cursor.close();
        }
        return searches;
    }

    /** journeyDate as dd-MM-yyyy. The same search saved again moves to the top. */
    public void saveRecentSearch(BookingDetails search) {
        // Nulls become "" so the delete below can match. A bound null compares as "= NULL", which
        // matches no row, so the duplicate would stay. For example, a search with no date is both
        // stored and matched with journey_date "".
        String[] row = {search.fromCity == null ? "" : search.fromCity,
                search.toCity == null ? "" : search.toCity,
                search.journeyDate == null ? "" : search.journeyDate};
        SQLiteDatabase db = getWritableDatabase();
        // Deleting the identical row first gives the new row a higher _id, which is how a repeated
        // search moves to the top.
        db.delete(RECENT_SEARCH, "from_city = ? AND to_city = ? AND journey_date = ?", row);
        ContentValues values = new ContentValues();
        values.put("from_city", row[0]);
        values.put("to_city", row[1]);
        values.put("journey_date", row[2]);
        db.insert(RECENT_SEARCH, null, values);
    }

    // Splash screen rows

    /** Replaces the stored rows, each as GalleryActivity fills it. */
    public void saveSplashScreens(List<ContactDetails> rows) {
        // Clearing and refilling run in one transaction, so an exception before
        // setTransactionSuccessful rolls back the delete too, and the old rows stay.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(SPLASH_SCREEN, null, null);
            // A null list just empties the table.
            if (rows != null) {
                for (ContactDetails row : rows) {
                    ContentValues values = new ContentValues();
                    values.put("splash_id", row.id);
                    values.put("type", row.type);
                    values.put("details", row.details);
                    values.put("start_date", row.startDate);
                    values.put("end_date", row.endDate);
                    values.put("duration", row.duration);
                    values.put("image_url", row.imageUrl);
                    db.insert(SPLASH_SCREEN, null, values);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Banner images (Type "1"), with the imageUrl the start-up stored. */
    public List<ContactDetails> getBannerList() {
        return getSplashScreens(TYPE_BANNER);
    }

    /** Banner captions (Type "2"); the caption text is in phone. */
    public List<ContactDetails> getBannerCaptionList() {
        return getSplashScreens(TYPE_CAPTION);
    }

    /**
     * Matches rows on the exact text of type and returns them in save order; the list is empty
     * when none match.
     */
    private List<ContactDetails> getSplashScreens(String type) {
        List<ContactDetails> rows = new ArrayList<ContactDetails>();
        Cursor cursor = getWritableDatabase().query(SPLASH_SCREEN,
                new String[]{"splash_id", "type", "details", "start_date", "end_date",
                        "duration", "image_url"},
                "type = ?", new String[]{type}, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                ContactDetails row = new ContactDetails();
                row.id = cursor.getString(0);
                row.type = cursor.getString(1);
                row.details = cursor.getString(2);
                row.startDate = cursor.getString(3);
                row.endDate = cursor.getString(4);
                row.duration = cursor.getString(5);
                row.imageUrl = cursor.getString(6);
                rows.add(row);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    // Seat colour schemes

    /** Replaces the stored schemes. */
    public void saveColorSchemes(List<SeatColorScheme> schemes) {
        // Same replace-in-one-transaction pattern as saveSplashScreens; a null list empties the
        // table.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(COLOR_SCHEME, null, null);
            if (schemes != null) {
                for (SeatColorScheme scheme : schemes) {
                    ContentValues values = new ContentValues();
                    values.put("available_color", scheme.availableColor);
                    values.put("booked_color", scheme.bookedColor);
                    values.put("ladies_color", scheme.ladiesColor);
                    values.put("selected_color", scheme.selectedColor);
                    db.insert(COLOR_SCHEME, null, values);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returned in save order; empty when nothing was saved.
     */
    public List<SeatColorScheme> getColorSchemes() {
        List<SeatColorScheme> schemes = new ArrayList<SeatColorScheme>();
        Cursor cursor = getWritableDatabase().query(COLOR_SCHEME,
                new String[]{"available_color", "booked_color", "ladies_color", "selected_color"},
                null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                SeatColorScheme scheme = new SeatColorScheme();
                scheme.availableColor = cursor.getString(0);
                scheme.bookedColor = cursor.getString(1);
                scheme.ladiesColor = cursor.getString(2);
                scheme.selectedColor = cursor.getString(3);
                schemes.add(scheme);
            }
        } finally {
            cursor.close();
        }
        return schemes;
    }

    // Cities

    /** Replaces the stored cities. */
    public void saveCities(List<PriceRange> cities) {
        // Replaces all cities in one transaction; duplicate names are stored as given.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(CITY, null, null);
            if (cities != null) {
                for (PriceRange city : cities) {
                    ContentValues values = new ContentValues();
                    values.put("city_id", city.id);
                    values.put("city_name", city.name);
                    db.insert(CITY, null, values);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns the names in save order as a new array, which is empty when no cities are stored.
     */
    public String[] getCityNames() {
        List<String> names = new ArrayList<String>();
        Cursor cursor = getWritableDatabase().query(CITY, new String[]{"city_name"},
                null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return names.toArray(new String[0]);
    }

    /** 0 when the name is not stored. */
    public int getCityId(String cityName) {
        // With duplicate names, ORDER BY _id with LIMIT 1 makes the earliest saved row win. A null
        // name is looked up as "" rather than bound as null.
        Cursor cursor = getWritableDatabase().query(CITY, new String[]{"city_id"},
                "city_name = ?", new String[]{cityName == null ? "" : cityName},
                null, null, "_id", "1");
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    // Branch contacts

    /** Replaces the stored contacts with this list, entries carrying only a status included. */
    public void insertContactDetails(List<BranchContact> contacts) {
        // Same replace pattern; rows keep list order through _id, which the ordering in
        // getBranchCities relies on.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(CONTACT, null, null);
            if (contacts != null) {
                for (BranchContact contact : contacts) {
                    ContentValues values = new ContentValues();
                    values.put("id", contact.id);
                    values.put("order_by", contact.orderBy);
                    values.put("status", contact.status);
                    values.put("City_Name", contact.cityName);
                    values.put("city_area_name", contact.cityAreaName);
                    values.put("address", contact.address);
                    values.put("state_name", contact.stateName);
                    values.put("contact_number", contact.contactNumber);
                    values.put("email_id", contact.emailId);
                    values.put("is_active", contact.isActive);
                    values.put("create_date", contact.createDate);
                    values.put("modify_date", contact.modifyDate);
                    db.insert(CONTACT, null, values);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returned in save order; each field comes back as the stored text, or null where nothing was
     * stored.
     */
    public List<BranchContact> getContactDetails() {
        List<BranchContact> contacts = new ArrayList<BranchContact>();
        Cursor cursor = getWritableDatabase().query(CONTACT,
                new String[]{"id", "order_by", "status", "City_Name", "city_area_name", "address",
                        "state_name", "contact_number", "email_id", "is_active", "create_date",
                        "modify_date"},
                null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                BranchContact contact = new BranchContact();
                contact.id = cursor.getString(0);
                contact.orderBy = cursor.getString(1);
                contact.status = cursor.getString(2);
                contact.cityName = cursor.getString(3);
                contact.cityAreaName = cursor.getString(4);
                contact.address = cursor.getString(5);
                contact.stateName = cursor.getString(6);
                contact.contactNumber = cursor.getString(7);
                contact.emailId = cursor.getString(8);
                contact.isActive = cursor.getString(9);
                contact.createDate = cursor.getString(10);
                contact.modifyDate = cursor.getString(11);
                contacts.add(contact);
            }
        } finally {
            cursor.close();
        }
        return contacts;
    }

    /** The distinct cities of the stored contacts, in stored order, in column "City_Name". */
    public Cursor getBranchCities() {
        // GROUP BY folds repeated names into one row, and ORDER BY MIN(_id) sorts those rows by
        // each city's first appearance: contacts saved as A, B, A give A, B. Null and blank names
        // are left out, and names are compared case-sensitively. The caller owns the returned
        // cursor and must close it.
        return getWritableDatabase().query(CONTACT, new String[]{"City_Name"},
                "City_Name IS NOT NULL AND City_Name <> ''", null, "City_Name", null,
                "MIN(_id)");
    }

    /** The id of the first stored contact in that city; "" when there is none. */
    public String getBranchCityId(String cityName) {
        // ORDER BY _id with LIMIT 1 picks the first saved contact with exactly this city name.
        Cursor cursor = getWritableDatabase().query(CONTACT, new String[]{"id"},
                "City_Name = ?", new String[]{cityName == null ? "" : cityName},
                null, null, "_id", "1");
        try {
            // A missing row and a stored null id both come back as "".
            String id = cursor.moveToFirst() ? cursor.getString(0) : null;
            return id == null ? "" : id;
        } finally {
            cursor.close();
        }
    }
}
