/*
 * Shared constants that any implementing class, such as BaseActivity, can use without
 * qualification. They cover server ids for listing types, price types and book categories and
 * fields, paging bounds for listing requests, date and number formats, time spans in milliseconds,
 * request header, facet and filter keys, place-ad step positions, and screen names. Every field is
 * implicitly public, static and final, so each format object is one instance created when the
 * interface is initialised and used by every class that reads it.
 */
package au.com.solrevo;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public interface ACConstants {
    boolean SHOW_BROWSE_COUNTS = false; // set this to true to show numbers after categories in browse

    /**
     * Unlike the 32-character hex ids below, these two are readable words with underscores, so
     * neither can equal one of those hex ids.
     */
    String SINGLE_BOOK_SCHEMA_GUID = "single_book_fake_schema_guid";
    String MULTIPLE_BOOK_SCHEMA_GUID = "multiple_book_fake_schema_guid";

    // How many listings to end on a request?
    int LISTING_ADDITIONAL = 30;
    /**
     * Listing requests page in steps of LISTING_ADDITIONAL, so the first page runs from index 0 to
     * 0 + 30 = 30.
     */
    int LISTING_START_INDEX = 0;
    int LISTING_END_INDEX = LISTING_START_INDEX + LISTING_ADDITIONAL;
    // GUID for "buying" type classified purpose
    String LISTING_TYPE_BUYING_GUID = "5315929b2e094ac78cc90ec07a868454";
    // GUID for "selling" type classified purpose
    String LISTING_TYPE_SELLING_GUID = "0fad306740ff4db7bf2d05de428fc825";
    // GUID for "Single price" type de field
    String PRICE_SINGLE_GUID = "0e237c7f3d684a7bb9579c7ab092e377";
    // GUID for "Price range" type de field
    String PRICE_RANGE_GUID = "3016127e556a4a8b870313343e97a9e3";
    // GUID for "Price on contact" type de field
    String PRICE_CONTACT_GUID = "ff0cd0d2064146d6abf2c3e2f34318b7";
    // GUID for "Free" type de field
    String PRICE_FREE_GUID = "3da02c713011451f8ba78aefe262d3c2";
    // GUID for "Price trade" type de field
    String PRICE_TRADE_GUID = "bcbe0777eae44579b9d99508b1ff755a";
    // GUID for single book place ad category
    String SINGLE_BOOK_DD_GUID = "62e4fb4c53484e35ac662231bf90062e";
    // GUID for multiple book place ad category
    String MULTIPLE_BOOK_DD_GUID = "31bdaf1203a84914aeedc1c86f47282d";

    /**
     * Field and dropdown ids for the single-book category; the MULTIPLE_* group below mirrors the
     * same field names for the multiple-book category and adds edition and year of publication.
     */
    String SINGLE_BOOK_TITLE_FIELD_GUID = "43c666e4a4ec4a108f6ae937f88b28b6";
    String SINGLE_AUTHOR_TITLE_FIELD_GUID = "4d9ea679c34b4471bbef1f0eea51a267";
    String BOOK_SCHEMA_GUID = "e6ff5334052c4b8a8caa4b03fc6ca547";
    String BOOK_CONDITION_DD_GUID = "97c3ce1ae5054dcdbea6346e6578d5d9";
    String BOOK_GENRE_DD_GUID = "aeed8bf81f78448da9426d5d44519248";
    String BOOK_HARDCOVER_DD_GUID = "572eceddddea44ea879b57fc27c5f34a";

    String MULTIPLE_BOOK_TITLE_FIELD_GUID = "f37decfdfefc457da738fbc2e6757f81";
    String MULTIPLE_AUTHOR_TITLE_FIELD_GUID = "6d72c0aa51824be7822fd664badfcda9";
    String MULTIPLE_CONDITION_FIELD_GUID = "1e573940be53489088c6db947f0a3c5b";
    String MULTIPLE_HARDCOVER_FIELD_GUID = "768e67a5012c4a3e8da89ae42f824cad";
    String MULTIPLE_GENRE_FIELD_GUID = "fcd81c5031974a6f8f86cac8a57ef479";
    String MULTIPLE_EDITION_FIELD_GUID = "0622d1bbe3bd43d79d8845a6a2a48bb1";
    String MULTIPLE_YEAR_OF_PUB_FIELD_GUID = "a7c8b0f56edf4584b6b6621c44371190";
    String CONTACT_PLACE_AD_PUBLIC_GUID = "4f7e4cbdccda43099380a2c03cd438ed";
    String BUSINESS_CATEGORY_GUID = "0145a7059280491fbe86c8059230bc76";

    /**
     * Each pattern is built with the default locale, so text fields such as the MMMM month name in
     * ATTRIBUTE_RECUR_EVENT_END_DATE_FORMAT come out in the device language, while all-digit
     * patterns give the same layout in any locale.
     */
    SimpleDateFormat DOB_SERVER_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
    SimpleDateFormat DOB_DISPLAY_FORMAT = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
    SimpleDateFormat DOB_SUBMIT_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Raw attribute values are read day-first with slashes, with or without a time part, and
     * written back year-first with dashes, with the time as a separate HH:mm:ss string.
     */
    SimpleDateFormat ATTRIBUTE_RAW_IN_DATEONLY_FORMAT = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    SimpleDateFormat ATTRIBUTE_RAW_IN_DATETIME_FORMAT = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
    SimpleDateFormat ATTRIBUTE_RAW_OUT_DATEONLY_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    SimpleDateFormat ATTRIBUTE_RAW_OUT_TIMEONLY_FORMAT = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    SimpleDateFormat ATTRIBUTE_RECUR_EVENT_END_DATE_FORMAT = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
    /**
     * Only digits and underscores appear in the output, so a formatted time can go into a file
     * name without characters such as colons or slashes.
     */
    SimpleDateFormat IMAGE_FILENAME_FORMAT = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault());

    /**
     * Groups thousands and always keeps two decimals: 1234.5 formats as 1,234.50 and 0 as 0.00,
     * with grouping and decimal symbols taken from the default locale.
     */
    DecimalFormat PRICE = new DecimalFormat("#,##0.00");

    /**
     * 1000 × 60 × 60 × 24 = 86,400,000 for a day and 3,600,000 for an hour; the L suffixes make
     * every product long arithmetic.
     */
    long ONE_DAY_MILLIS = 1000L * 60L * 60L * 24L;
    long ONE_HOUR_MILLIS = 1000L * 60L * 60L;

    // Security token
    String SECURITY_TOKEN = "Security-Token";

    // Custom dropdown names
    String DROPDOWN_PRICE_TYPES = "Price Types";
    String DROPDOWN_CLASSIFIED_PURPOSE = "Classified Purpose Type";

    /**
     * Ten consecutive positions, 0 to 9, one per place-ad step, with the type step first and the
     * terms step last.
     */
    int PLACE_AD_TYPE_INDEX = 0;
    int PLACE_AD_CATEGORY_INDEX = 1;
    int PLACE_AD_TITLE_INDEX = 2;
    int PLACE_AD_DESCRIPTION_INDEX = 3;
    int PLACE_AD_MAIN_DETAILS = 4;
    int PLACE_AD_PRICE_TYPE_INDEX = 5;
    int PLACE_AD_IMAGES = 6;
    int PLACE_AD_ADDITIONAL = 7;
    int PLACE_AD_YOUR_DETAILS = 8;
    int PLACE_AD_TERMS = 9;

    /**
     * Facet and filter keys differ even for the same idea: location is "stateid" as a facet but
     * "stateId" as a filter, and Java string comparison is case-sensitive.
     */
    String FACET_LOCATION = "stateid";
    String FACET_CATEGORY = "categoryid";

    String FILTER_LOCATION = "stateId";
    String FILTER_CATEGORY = "parentcategoryids";

    /**
     * These filter names are lower case and contain spaces, unlike the facet keys above.
     */
    String FILTER_CLASSIFIED_PURPOSE = "classified purpose";
    String FILTER_PRICE_TYPE = "price type";
    String FILTER_PRICE = "price";
    String FILTER_IMAGE = "imageCount";
    String FILTER_AD_AGE = "first published date";

    // Listing View Type
    int LISTING_VIEW_LIST = 1;
    /**
     * View types start at 1, not 0.
     */
    int LISTING_VIEW_GRID = 2;

    /**
     * Human-readable screen names, each value distinct, so one screen's entries are never mixed
     * with another's.
     */
    String GA_WATCHLIST_SCREEN = "Watchlist Screen";
    String GA_LOGIN_SCREEN = "Login Screen";
    String GA_CREATE_ACCOUNT_SCREEN = "Create User Screen";
    String GA_USER_DETAILS_SCREEN = "User Details Screen";
    String GA_FORGOTTEN_PASSWORD_SCREEN = "Forgotten Password Screen";
    String GA_MY_CLASSIFIEDS_SCREEN = "My Classifieds Screen";
    String GA_BROWSE_SCREEN = "Browse Screen";
    String GA_SEARCH_HOME_SCREEN = "Search Home Screen";
    String GA_EDIT_LISTING_SCREEN = "Edit Listing Screen";
    String GA_LISTING_DETAILS_SCREEN = "Listing Details Screen";
    String GA_CONTACT_ADVERTISER_SCREEN = "Contact Advertiser Screen";
    String GA_ADD_BOOK_SCREEN = "Add Book Screen";
    String GA_EDIT_BOOK_SCREEN = "Edit Book Screen";
    String GA_PLACE_AD_SCREEN = "Place Ad Screen";
    String GA_PLACE_AD_TYPE_SCREEN = "Place Ad Type Screen";
    String GA_PLACE_AD_CATEGORY_SCREEN = "Place Ad Category Screen";
    String GA_PLACE_AD_TITLE_SCREEN = "Place Ad Title Screen";
    String GA_PLACE_AD_DESCRIPTION_SCREEN = "Place Ad Description Screen";
    String GA_PLACE_MAIN_DETAILS_SCREEN = "Place Ad Main Details Screen";
    String GA_PLACE_AD_PRICE_SCREEN = "Place Ad Price Screen";
    String GA_PLACE_AD_IMAGES_SCREEN = "Place Ad Images Screen";
    String GA_PLACE_AD_ADDITIONAL_DETAILS_SCREEN = "Place Ad Additional Details Screen";
    String GA_TERMS_SCREEN = "Terms Screen";
    String GA_PAYMENT_SCREEN = "Payment Screen";
    String GA_CONGRATULATIONS_SCREEN = "Congratulations Screen";
    String GA_DELETE_LISTING_SCREEN = "Delete Listing Screen";
    String GA_CONTACT_US_SCREEN = "Contact Us Screen";
    String GA_HOME_SCREEN = "Home Screen";
    String GA_PLACE_AD_USER_DETAILS_SCREEN = "Place Ad User Details Screen";
    String GA_PLACE_BOOK_LIST_SCREEN = "Place Ad Book List Screen";
    String GA_PLACE_AD_RECURRING_EVENT_SCREEN = "Place Ad Recurring Event Screen";
    String GA_PLACE_AD_TERMS_SCREEN = "Place Ad Terms Screen";
}
