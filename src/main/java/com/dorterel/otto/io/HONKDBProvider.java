/*
 * Exposes one local SQLite database through Android's ContentProvider interface, mapping content
 * URIs under a single authority to its tables. A static UriMatcher turns each incoming URI into an
 * integer code, and query, getType, update, insert and delete each switch on that code to choose a
 * table and, for paths ending in a number, to add an _id filter. The nested SQLiteOpenHelper
 * subclass holds the table names and CREATE statements, builds the tables on first open, seeds
 * fixed rows, and on a version change rebuilds only the states table. Successful writes notify the
 * content resolver, so cursors returned by query, which register for change notices on their URI,
 * can requery.
 */
package com.dorterel.otto.io;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Every public method resolves the URI once with uriMatcher.match and branches on the result. The
 * set of codes differs per method, so a URI one method serves can reach another method's default
 * or fall-through branch. The public CONTENT_URI and column constants let callers build URIs,
 * projections and ContentValues keys that line up with the schema in the nested helper.
 */
public class HONKDBProvider extends ContentProvider {
  /**
   * Codes returned by uriMatcher for each registered path; they only need to be distinct, because
   * every switch below compares against these names and never against the raw numbers. Plain codes
   * address a whole table, _ID codes a single row through a trailing number, and the UPDATE(S) and
   * CLEAR codes are separate paths that update() and delete() act on.
   */
  private static final int TRIPS = 1;
  private static final int TRIPS_ID = 2;
  private static final int TRIPS_CLEAR = 3;
  private static final int TRIPS_UPDATE = 4;
  private static final int USERINFO = 5;
  private static final int USERINFO_ID = 6;
  private static final int USERINFO_UPDATES = 7;
  private static final int STATES = 8;
  private static final int STATES_ID = 9;
  private static final int LASTSEARCH = 10;
  private static final int LASTSEARCH_CLEAR = 11;
  private static final int SMS = 12;
  /**
   * The numbering does not follow declaration order: SMS_UPDATES and SMS_CLEAR take 18 and 19
   * while sitting between 12 and 13, so a new code must pick a value not already used anywhere in
   * this list, or two paths would fall into the same case.
   */
  private static final int SMS_UPDATES = 18;
  private static final int SMS_CLEAR = 19;
  private static final int FEEDBACK = 13;
  private static final int PARTNER = 14;
  private static final int PARTNER_ID = 15;
  private static final int PARTNER_UPDATES = 16;
  private static final int PARTNER_CLEAR = 17;
  private static final int RECIPIENT = 20;
  private static final int RECIPIENT_ID = 21;
  private static final int RECIPIENT_UPDATES = 22;
  private static final int RECIPIENT_CLEAR = 23;
  private static final int MYTRIPS = 24;
  private static final int MYTRIPS_ID = 25;
  private static final int MYTRIPS_CLEAR = 26;
  private static final int COMMENT_HISTORY = 27;
  private static final int COMMENT_HISTORY_ID = 28;
  private static final int COMMENT_HISTORY_CLEAR = 29;
  private static final int USERINFO_CLEAR = 30;
  private static final int USERCOMMENTS = 31;
  private static final int USERCOMMENTS_UPDATE = 32;
  private static final int USERCOMMENTS_CLEAR = 33;
  private static final int VICINITY = 34;
  private static final int VICINITY_UPDATE = 35;
  private static final int VICINITY_CLEAR = 36;
  private static final int LOGS = 37;
  private static final int LOGS_CLEAR = 38;
  private static final int FLASHERTRIPS = 39;
  private static final int FLASHERTRIPS_UPDATE = 40;
  private static final int FLASHERTRIPS_CLEAR = 41;
  private static final int GONOWDESTINATIONS = 42;
  private static final int GONOWDESTINATIONS_UPDATE = 43;
  private static final int GONOWDESTINATIONS_CLEAR = 44;


  /**
   * Filled once in the static initializer and only read afterwards; match() returns one of the
   * codes above, or UriMatcher.NO_MATCH (-1) for a path that was never registered, and none of the
   * switches has a case for that value.
   */
  private static final UriMatcher uriMatcher;
	
  /**
   * Base URI for the trips table; insert() appends the new row id to it, so inserting through
   * either trips or trips/# yields the trips URI with /7 appended for row 7.
   */
  public static final Uri CONTENT_URI =
      Uri.parse("content://com.dorterel.honksdbprovider/trips");

  /**
   * Resolves to TRIPS_CLEAR; only delete() and getType() have a case for it, and delete() removes
   * every trips row whatever selection is passed.
   */
  public static final Uri CONTENT_URI_CLEAR =
          Uri.parse("content://com.dorterel.honksdbprovider/clear");

  /**
   * Resolves to TRIPS_UPDATE; update() applies the caller's where clause to the trips table
   * through this path, and the change notice then goes to this URI rather than to the trips URI.
   */
  public static final Uri CONTENT_URI_TRIPS_UPDATE =
          Uri.parse("content://com.dorterel.honksdbprovider/updates");

  /**
   * Resolves to USERINFO for query() and insert(); a row inserted here is returned as this URI
   * with the new id appended.
   */
  public static final Uri CONTENT_URI_ACCOUNT =
      Uri.parse("content://com.dorterel.honksdbprovider/userinfo");

  /**
   * Resolves to USERINFO_UPDATES, the only userinfo path update() accepts; the plain userinfo URI
   * reaches update()'s default branch and throws IllegalArgumentException.
   */
  public static final Uri CONTENT_URI_ACCOUNT_UPDATE =
          Uri.parse("content://com.dorterel.honksdbprovider/userinfoupdates");

  /**
   * Resolves to STATES; the table receives its fixed rows when the database is created, and only
   * query() and getType() have cases for the states codes.
   */
  public static final Uri CONTENT_URI_STATES =
          Uri.parse("content://com.dorterel.honksdbprovider/states");

  /**
   * Resolves to LASTSEARCH, which query() and insert() serve.
   */
  public static final Uri CONTENT_URI_LASTSEARCH =
          Uri.parse("content://com.dorterel.honksdbprovider/lastsearch");

  /**
   * Resolves to LASTSEARCH_CLEAR through the path clearls; delete() empties the lastsearch table
   * without using any selection.
   */
  public static final Uri CONTENT_URI_LASTSEARCH_CLEAR =
          Uri.parse("content://com.dorterel.honksdbprovider/clearls");

  /**
   * Same string as CONTENT_URI, so both resolve to the TRIPS code and can be used interchangeably
   * by callers.
   */
  public static final Uri CONTENT_URI_TRIPS =
          Uri.parse("content://com.dorterel.honksdbprovider/trips");

  /**
   * Resolves to SMS; query() orders these rows by ddatetime, and delete() on this path uses the
   * caller's selection instead of emptying the table.
   */
  public static final Uri CONTENT_URI_SMS =
          Uri.parse("content://com.dorterel.honksdbprovider/sms");

  /**
   * Resolves to SMS_UPDATES, the path update() uses for the sms table.
   */
  public static final Uri CONTENT_URI_SMS_UPDATE =
          Uri.parse("content://com.dorterel.honksdbprovider/smsupdates");

  /**
   * Resolves to SMS_CLEAR; delete() removes all sms rows.
   */
  public static final Uri CONTENT_URI_SMS_CLEAR =
          Uri.parse("content://com.dorterel.honksdbprovider/smsclear");

  /**
   * Resolves to FEEDBACK; query() reads the feedback table through it and getType() reports a type
   * for it.
   */
  public static final Uri CONTENT_URI_FEEDBACK =
          Uri.parse("content://com.dorterel.honksdbprovider/feedback");

  /**
   * Resolves to PARTNER; update() honours the caller's where clause on this path, but delete()
   * here removes all partner rows whatever selection is given.
   */
  public static final Uri CONTENT_URI_PARTNER =
          Uri.parse("content://com.dorterel.honksdbprovider/partner");

  /**
   * Resolves to PARTNER_UPDATES, which update() handles with the same statement as PARTNER.
   */
  public static final Uri CONTENT_URI_PARTNER_UPDATE =
          Uri.parse("content://com.dorterel.honksdbprovider/partnerupdates");

  /**
   * Resolves to PARTNER_CLEAR; delete() empties the partner table.
   */
  public static final Uri CONTENT_URI_PARTNER_CLEAR =
          Uri.parse("content://com.dorterel.honksdbprovider/partnerclear");

  /**
   * Resolves to RECIPIENT; as with partner, update() here applies the where clause while delete()
   * drops every recipient row.
   */
  public static final Uri CONTENT_URI_RECIPIENT =
          Uri.parse("content://com.dorterel.honksdbprovider/recipient");

  /**
   * Resolves to RECIPIENT_UPDATES, which update() treats the same as RECIPIENT.
   */
  public static final Uri CONTENT_URI_RECIPIENT_UPDATE =
          Uri.parse("content://com.dorterel.honksdbprovider/recipientupdates");

  /**
   * Resolves to RECIPIENT_CLEAR; delete() empties the recipient table.
   */
  public static final Uri CONTENT_URI_RECIPIENT_CLEAR =
          Uri.parse("content://com.dorterel.honksdbprovider/recipientclear");

  /**
   * Resolves to MYTRIPS; query(), insert() and delete() serve it, delete() with the caller's
   * selection.
   */
  public static final Uri CONTENT_URI_MYTRIPS =
          Uri.parse("content://com.dorterel.honksdbprovider/mytrips");

  public static final Uri CONTENT_URI_MYTRIPS_UPDATE =
          Uri.parse("content://com.dorterel.honksdbprovider/mytripsupdates");

  /**
   * Resolves to MYTRIPS_CLEAR, which delete() uses to remove every mytrips row.
   */
  public static final Uri CONTENT_URI_MYTRIPS_CLEAR =
          Uri.parse("content://com.dorterel.honksdbprovider/mytripsclear");

  /**
   * Resolves to COMMENT_HISTORY for query(), insert() and a selection-based delete().
   */
  public static final Uri CONTENT_URI_COMMENT_HISTORY =
          Uri.parse("content://com.dorterel.honksdbprovider/commenthistory");
  public static final Uri CONTENT_URI_COMMENT_HISTORY_UPDATE =
          Uri.parse("content://com.dorterel.honksdbprovider/commenthistoryupdates");
  /**
   * Resolves to COMMENT_HISTORY_CLEAR; delete() removes all commenthistory rows.
   */
  public static final Uri CONTENT_URI_COMMENT_HISTORY_CLEAR =
          Uri.parse("content://com.dorterel.honksdbprovider/commenthistoryclear");
  /**
   * Resolves to USERINFO_CLEAR; unlike the other clear paths, delete() passes the caller's where
   * clause and arguments through, so a null selection empties userinfo while a non-null one
   * removes only the matching rows.
   */
  public static final Uri CONTENT_URI_ACCOUNT_CLEAR =
          Uri.parse("content://com.dorterel.honksdbprovider/userinfoclear");
  /**
   * Resolves to USERCOMMENTS for query() and insert().
   */
  public static final Uri CONTENT_URI_USERCOMMENTS =
          Uri.parse("content://com.dorterel.honksdbprovider/usercomments");
  /**
   * Resolves to USERCOMMENTS_UPDATE, the usercomments path update() accepts.
   */
  public static final Uri CONTENT_URI_USERCOMMENTS_UPDATE =
          Uri.parse("content://com.dorterel.honksdbprovider/usercommentsupdates");
  /**
   * Resolves to USERCOMMENTS_CLEAR; delete() empties the usercomments table.
   */
  public static final Uri CONTENT_URI_USERCOMMENTS_CLEAR =
          Uri.parse("content://com.dorterel.honksdbprovider/usercommentsclear");
  /**
   * Resolves to VICINITY for query() and insert(); updates go through vicinityupdates and a full
   * wipe through vicinityclear.
   */
  public static final Uri CONTENT_URI_VICINITY =
          Uri.parse("content://com.dorterel.honksdbprovider/vicinity");
  public static final Uri CONTENT_URI_VICINITY_UPDATE =
          Uri.parse("content://com.dorterel.honksdbprovider/vicinityupdates");
  public static final Uri CONTENT_URI_VICINITY_CLEAR =
          Uri.parse("content://com.dorterel.honksdbprovider/vicinityclear");
  /**
   * Resolves to LOGS for query() and insert(); LOGS_CLEAR below is the only way to remove log rows
   * through the provider.
   */
  public static final Uri CONTENT_URI_LOGS =
          Uri.parse("content://com.dorterel.honksdbprovider/logs");
  public static final Uri CONTENT_URI_LOGS_CLEAR =
          Uri.parse("content://com.dorterel.honksdbprovider/logsclear");

    /**
     * Resolves to FLASHERTRIPS; the table starts with three seeded rows whose _id values are 1, 2
     * and 3, so a query returns rows even before any insert.
     */
    public static final Uri CONTENT_URI_FLASHERTRIPS =
            Uri.parse("content://com.dorterel.honksdbprovider/flashertrips");
    public static final Uri CONTENT_URI_FLASHERTRIPS_UPDATE =
            Uri.parse("content://com.dorterel.honksdbprovider/flashertripsupdates");
    public static final Uri CONTENT_URI_FLASHERTRIPS_CLEAR =
            Uri.parse("content://com.dorterel.honksdbprovider/flashertripsclear");

    /**
     * Resolves to GONOWDESTINATIONS for query() and insert().
     */
    public static final Uri CONTENT_URI_GONOWDESTINATIONS =
            Uri.parse("content://com.dorterel.honksdbprovider/gonowdestinations");
    /**
     * Resolves to GONOWDESTINATIONS_UPDATE; update() applies the caller's selection to the
     * gonowdestinations table.
     */
    public static final Uri CONTENT_URI_GONOWDESITNATIONS_UPDATE =
            Uri.parse("content://com.dorterel.honksdbprovider/gonowdestinationsupdates");
    /**
     * Resolves to GONOWDESTINATIONS_CLEAR; delete() empties that table.
     */
    public static final Uri CONTENT_URI_GONOWDESTINATIONS_CLEAR =
            Uri.parse("content://com.dorterel.honksdbprovider/gonowdestinationsclear");

  /**
   * Primary key column of every table created below; the row filters built for trailing-number
   * URIs compare against this name, and Android's CursorAdapter classes require a column called
   * _id in the cursors they bind.
   */
  public static final String KEY_ID = "_id";
  /**
   * Column-name constants shared by the CREATE statements and by callers filling ContentValues or
   * projections; one name can appear in several tables with different declared types, for example
   * ids is INTEGER in trips but VARCHAR(40) in userinfo, so the table decides the column's
   * affinity.
   */
  public static final String COL_IDS = "ids";
  public static final String COL_USERSERIAL = "userserial";
  public static final String COL_USERSTATUS = "userstatus";
  public static final String COL_TITLEONMAP = "titleonmap";
  public static final String COL_TRIPTYPE = "triptype";
  public static final String COL_LEVEL = "level";
  public static final String COL_EXP = "exp";
  public static final String COL_EXPDATETIMERAW = "expdatetimeraw";
  public static final String COL_EXPDATETIME = "expdatetime";
  public static final String COL_EXPDISPLAY = "expdisplay";
  public static final String COL_STATUS = "status";
  public static final String COL_FIRSTNAME = "firstname";
  public static final String COL_LASTNAME = "lastname";
  public static final String COL_FULLDESCRIPTION = "fulldescription";
  public static final String COL_COMMENTS = "comments";
  public static final String COL_IMAGE_URL = "image_url";
  public static final String COL_VALIDPIC = "validpic";
  public static final String COL_CAR_IMAGE_URL = "car_image_url";
  public static final String COL_CAR_VALIDPIC = "car_validpic";
  public static final String COL_PROFILE = "profile";
  public static final String COL_CAR_DESCRIPTION = "car_description";
  public static final String COL_COMMENT_STATUS = "comment_status";
  public static final String COL_DISTANCE = "distance";
  public static final String COL_LATITUDE = "latitude";
  public static final String COL_LONGITUDE = "longitude";
  public static final String COL_OCITY = "ocity";
  public static final String COL_OSTATE = "ostate";
  public static final String COL_OLAT = "olat";
  public static final String COL_OLON = "olon";
  public static final String COL_DCITY = "dcity";
  public static final String COL_DEST = "dest";
  /**
   * Names the destination column in vicinity and gonowdestinations; vicinity gives it a ' '
   * default, while gonowdestinations declares it NOT NULL without a default, so inserts there must
   * set it.
   */
  public static final String COL_DESTINTATION = "destination";
  public static final String COL_DSTATE = "dstate";
  public static final String COL_DLON = "dlon";
  public static final String COL_DLAT = "dlat";
  public static final String COL_ISTODAY = "istoday";
  public static final String COL_STATECODE = "statecode";
  public static final String COL_STATENAME = "statename";
  public static final String COL_JURISDICTION = "jurisdiction";
  public static final String COL_SUBTITLE = "subtitle";
  public static final String COL_SUBTITLE1 = "subtitle1";
  public static final String COL_SOCIALHEADLINE = "socialheadline";
  public static final String COL_DEPARTUREDATE = "departuredate";
  public static final String COL_FEEDBACK = "feedback";
  public static final String COL_CLEANRATING = "cleanrating";
  public static final String COL_COURTESYRATING = "courtesyrating";
  public static final String COL_PAIDRATING = "paidrating";
  public static final String COL_RATING = "rating";
  public static final String COL_MESSAGE = "message";
  /**
   * Names the time column in trips, mytrips, feedback and logs, where it defaults to SQLite's
   * CURRENT_TIMESTAMP, and in sms, where it is required text; query() orders sms rows by it.
   */
  public static final String COL_DDATETIME = "ddatetime";
  public static final String COL_DATETIMECREATE = "ddatetimecreate";
  public static final String COL_TIMESTAMP = "timestamp";
  public static final String COL_EMAIL = "email";
  public static final String COL_GENDER = "gender";
  public static final String COL_SMOKES = "smokes";
  public static final String COL_ADDRESS_INDEX = "address_index";
  public static final String COL_SESSIONID = "sessionid";
  public static final String COL_POINT = "point";
  public static final String COL_DISTANCE_METERS = "distancemeeters";
  public static final String COL_DISTANCE_FEET = "distancefeet";
  public static final String COL_LICPLATE = "licplate";
  public static final String COL_DEPARTUREHOUR = "departurehour";
  public static final String COL_DEPARTUREMINUTE = "departureminute";
  public static final String COL_GMTOFFSET = "gmtoffset";
  public static final String COL_EMAILCONF = "emailconf";
  public static final String COL_PHONECONF = "phoneconf";
  public static final String COL_CCCONF = "ccconf";
  public static final String COL_LICSTATE = "licstate";
  public static final String COL_CONF = "conf";
  public static final String COL_MEMBERDATE = "memberdate";
  public static final String COL_LASTINITIAL = "lastinitial";
  public static final String COL_PAYMENTCONF = "paymentconf";
  public static final String COL_PAYMENT = "payment";
  public static final String COL_PICKUPADDRESS1 = "pickupaddress1";
  public static final String COL_PICKUPADDRESS2 = "pickupaddress2";
  public static final String COL_PICKUPCITY = "pickupcity";
  public static final String COL_PICKUPSTATE = "pickupstate";
  public static final String COL_PICKUPCOMMENTS = "pickupcomments";
  public static final String COL_SERIAL = "serial";
  public static final String COL_TRIP_STATUS = "trip_status";
  public static final String COL_TRIPMAPSERIAL = "tripmapserial";
  public static final String COL_PARTNERSERIAL = "partnerserial";
  public static final String COL_COMMENTS_PAYMENT = "comments_payment";
  public static final String COL_THUMB = "thumb";
  public static final String COL_THUMB_PAYMENT = "thumb_payment";
  public static final String COL_LASTLINES = "lastlines";
  public static final String COL_LASTCONTACTED = "lastcontacted";
  public static final String COL_UNVIEWED_COUNT = "unviewedcount";
  public static final String COL_NAME = "name";
  public static final String COL_TYPE = "type";
  public static final String COL_FULLNAME = "fullname";
  public static final String COL_FFROMM = "ffromm";
  public static final String COL_IDENTIFIERS = "identifiers";
  public static final String COL_COMPLETED_TIMESTAMP = "completed_timestamp";
  public static final String COL_COMPLETED_TIME = "completed_time";
  public static final String COL_FARE1 = "fare1";
  public static final String COL_DRIVER_PRICE = "driver_price";
  public static final String COL_FEE = "fee";
  public static final String COL_MARKUP = "markup";
  public static final String COL_AMOUNT_PAID = "amount_paid";
  public static final String COL_PHONE = "phone";
  public static final String COL_MEASURE = "measure";
  public static final String COL_GROUPCODE = "groupcode";
  public static final String COL_RECURRING = "recurring";
  public static final String COL_CANCELLED_TIMESTAMP = "cancelled_timestamp";
  public static final String COL_DELETED_TIMESTAMP = "deleted_timestamp";
  public static final String COL_RADIUS = "radius";
  public static final String COL_PICKUPLAT = "pickuplat";
  public static final String COL_PICKUPLON = "pickuplon";
  public static final String COL_PICKUPCITYSTATE = "pickupcitystate";
  public static final String COL_LOGICAL_DELETE = "logical_delete";
  public static final String COL_MODE = "mode";
  public static final String COL_MAPSIZE = "mapsize";
  public static final String COL_RQUERY = "rquery";
  public static final String COL_FB_ID = "fb_id";
  public static final String COL_FB_URL = "fb_url";
  public static final String COL_RESERVSERIAL = "reservserial";
  public static final String COL_RESERVATIONSTATUS = "reservationstatus";
  public static final String COL_SOURCE = "source";

    /**
     * Used by vicinity as VARCHAR(30) and by logs as VARCHAR(200); both declare it NOT NULL with
     * no default, so inserts into either table must supply it.
     */
    public static final String COL_SCREEN_SOURCE = "screen_source";

  // Text Column
    public static final String COL_TEXT_COLUMN = "text_column";

  static{
    // NO_MATCH is the code for the root URI itself; every path below is registered under the same
    // authority string the CONTENT_URI constants use, so a URI with another authority never
    // matches.
    uriMatcher  = new UriMatcher(UriMatcher.NO_MATCH);
   //trips
    uriMatcher.addURI("com.dorterel.honksdbprovider", "trips", TRIPS);
    // In UriMatcher patterns # stands for a run of digits, so trips/15 resolves to TRIPS_ID while
    // trips/abc matches nothing; the methods below rely on this when they paste the second path
    // segment into SQL as a number.
    uriMatcher.addURI("com.dorterel.honksdbprovider", "trips/#", TRIPS_ID);
    // The bare paths clear and updates belong to trips; the other tables use their own prefixed
    // paths, so these two names cannot be reused for another table without changing what existing
    // trips calls do.
    uriMatcher.addURI("com.dorterel.honksdbprovider", "clear", TRIPS_CLEAR);
    uriMatcher.addURI("com.dorterel.honksdbprovider", "updates", TRIPS_UPDATE);
    //account
    uriMatcher.addURI("com.dorterel.honksdbprovider", "userinfo", USERINFO);
    uriMatcher.addURI("com.dorterel.honksdbprovider", "userinfo/#", USERINFO_ID);
    uriMatcher.addURI("com.dorterel.honksdbprovider", "userinfoupdates", USERINFO_UPDATES);
    //states
    uriMatcher.addURI("com.dorterel.honksdbprovider", "states", STATES);
    uriMatcher.addURI("com.dorterel.honksdbprovider", "states/#", STATES_ID);
    //lastsearch
    uriMatcher.addURI("com.dorterel.honksdbprovider", "lastsearch", LASTSEARCH);
    // clearls is the lastsearch clear path and does not follow the tableclear naming used by the
    // later tables.
    uriMatcher.addURI("com.dorterel.honksdbprovider", "clearls", LASTSEARCH_CLEAR);
    //sms
    uriMatcher.addURI("com.dorterel.honksdbprovider", "sms", SMS);
    uriMatcher.addURI("com.dorterel.honksdbprovider", "smsupdates", SMS_UPDATES);
    uriMatcher.addURI("com.dorterel.honksdbprovider", "smsclear", SMS_CLEAR);
    //feedback
    uriMatcher.addURI("com.dorterel.honksdbprovider", "feedback", FEEDBACK);
    //partner
    uriMatcher.addURI("com.dorterel.honksdbprovider", "partner", PARTNER);
    uriMatcher.addURI("com.dorterel.honksdbprovider", "partner/#", PARTNER_ID);
    uriMatcher.addURI("com.dorterel.honksdbprovider", "partnerupdates", PARTNER_UPDATES);
    uriMatcher.addURI("com.dorterel.honksdbprovider", "partnerclear", PARTNER_CLEAR);
    //recipient
    uriMatcher.addURI("com.dorterel.honksdbprovider", "recipient", RECIPIENT);
    uriMatcher.addURI("com.dorterel.honksdbprovider", "recipient/#", RECIPIENT_ID);
    uriMatcher.addURI("com.dorterel.honksdbprovider", "recipientupdates", RECIPIENT_UPDATES);
    uriMatcher.addURI("com.dorterel.honksdbprovider", "recipientclear", RECIPIENT_CLEAR);
    //mytrips
    uriMatcher.addURI("com.dorterel.honksdbprovider", "mytrips", MYTRIPS);
    uriMatcher.addURI("com.dorterel.honksdbprovider", "mytrips/#", MYTRIPS_ID);
    uriMatcher.addURI("com.dorterel.honksdbprovider", "mytripsclear", MYTRIPS_CLEAR);
    //mycomments
      uriMatcher.addURI("com.dorterel.honksdbprovider", "commenthistory", COMMENT_HISTORY);
      uriMatcher.addURI("com.dorterel.honksdbprovider", "commenthistory/#", COMMENT_HISTORY_ID);
      uriMatcher.addURI("com.dorterel.honksdbprovider", "commenthistoryclear", COMMENT_HISTORY_CLEAR);
      // userinfoclear belongs to the userinfo table although it is registered in this group; it
      // resolves to USERINFO_CLEAR.
      uriMatcher.addURI("com.dorterel.honksdbprovider", "userinfoclear", USERINFO_CLEAR);
      uriMatcher.addURI("com.dorterel.honksdbprovider", "usercomments", USERCOMMENTS);
      uriMatcher.addURI("com.dorterel.honksdbprovider", "usercommentsupdates", USERCOMMENTS_UPDATE);
      uriMatcher.addURI("com.dorterel.honksdbprovider", "usercommentsclear", USERCOMMENTS_CLEAR);
      //vicinity
      uriMatcher.addURI("com.dorterel.honksdbprovider", "vicinity", VICINITY);
      uriMatcher.addURI("com.dorterel.honksdbprovider", "vicinityupdates", VICINITY_UPDATE);
      uriMatcher.addURI("com.dorterel.honksdbprovider", "vicinityclear", VICINITY_CLEAR);

      // logs has no update path; only insert, query and the logsclear wipe are registered for it.
      uriMatcher.addURI("com.dorterel.honksdbprovider", "logs", LOGS);
      uriMatcher.addURI("com.dorterel.honksdbprovider", "logsclear", LOGS_CLEAR);
      //flasher trips
        uriMatcher.addURI("com.dorterel.honksdbprovider", "flashertrips", FLASHERTRIPS);
        uriMatcher.addURI("com.dorterel.honksdbprovider", "flashertripsupdates", FLASHERTRIPS_UPDATE);
        uriMatcher.addURI("com.dorterel.honksdbprovider", "flashertripsclear", FLASHERTRIPS_CLEAR);
        // go now destinations
        uriMatcher.addURI("com.dorterel.honksdbprovider", "gonowdestinations", GONOWDESTINATIONS);
        uriMatcher.addURI("com.dorterel.honksdbprovider", "gonowdestinationsupdates", GONOWDESTINATIONS_UPDATE);
        uriMatcher.addURI("com.dorterel.honksdbprovider", "gonowdestinationsclear", GONOWDESTINATIONS_CLEAR);
    }
	
  /**
   * Set in onCreate() and used by every other method; SQLiteOpenHelper opens or creates honk.db
   * only on the first getWritableDatabase() call, so schema creation and seeding happen on the
   * first query or write.
   */
  HonkDBContract dbHelper;

	  /**
	   * Android calls this on the main thread when the provider starts; it only constructs the
	   * helper and leaves all disk work to the first database call.
	   */
	  @Override
	  public boolean onCreate() {
	    Context context = getContext();
	    dbHelper = new HonkDBContract(context,
                    HonkDBContract.DATABASE_NAME,
                    null,
                    HonkDBContract.DATABASE_VERSION);
	    // A constructor call never yields null in Java, so this returns true; a database that
	    // cannot be opened surfaces later as an exception from getWritableDatabase().
	    return (dbHelper == null) ? false : true;
	  }

    /**
     * Builds a SELECT with SQLiteQueryBuilder: the switch picks the table and, for _ID codes,
     * appends an _id filter that the builder combines with the caller's selection using AND. The
     * cursor is then registered for change notices on the request URI before it is returned.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sort) {
        // Queries also use the writable handle; on the first use this is the call that runs
        // HonkDBContract.onCreate() or onUpgrade().
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // Despite its name, this value goes into the sortOrder position of qb.query() below, with
        // the group-by and having arguments both null, so for sms the rows come back ordered by
        // ddatetime ascending.
        String groupBy = null;
        switch (uriMatcher.match(uri)) {
            case TRIPS:
                qb.setTables(HonkDBContract.TRIPS_TABLE);
                break;
            case TRIPS_ID:
                qb.setTables(HonkDBContract.TRIPS_TABLE);
                // Example: for trips/42, getPathSegments() is [trips, 42], so get(1) is 42 and the
                // builder adds _id=42; the # pattern has already guaranteed the segment is digits.
                qb.appendWhere(KEY_ID + "=" +
                        uri.getPathSegments().get(1));
                break;
            case USERINFO:
                qb.setTables(HonkDBContract.USERINFO_TABLE);
                break;
            // Example: userinfo/3 limits the result to the row with _id 3; any selection from the
            // caller is joined to it with AND by the builder.
            case USERINFO_ID:
                qb.setTables(HonkDBContract.USERINFO_TABLE);
                qb.appendWhere(KEY_ID + "=" +
                        uri.getPathSegments().get(1));
                break;
            case STATES:
                qb.setTables(HonkDBContract.STATES_TABLE);
                break;
            case STATES_ID:
                qb.setTables(HonkDBContract.STATES_TABLE);
                qb.appendWhere(KEY_ID + "=" +
                        uri.getPathSegments().get(1));
                break;
            case LASTSEARCH:
                qb.setTables(HonkDBContract.LASTSEARCH_TABLE);
                break;
            case SMS:
                qb.setTables(HonkDBContract.SMS_TABLE);
                groupBy = " ddatetime ASC ";
                break;
            case PARTNER:
                qb.setTables(HonkDBContract.PARTNER_TABLE);
                break;
            case FEEDBACK:
                qb.setTables(HonkDBContract.FEEDBACK_TABLE);
                break;
            case RECIPIENT:
                qb.setTables(HonkDBContract.RECIPIENT_TABLE);
                break;
            case MYTRIPS:
                qb.setTables(HonkDBContract.MYTRIPS_TABLE);
                break;
            case MYTRIPS_ID:
                qb.setTables(HonkDBContract.MYTRIPS_TABLE);
                qb.appendWhere(KEY_ID + "=" +
                        uri.getPathSegments().get(1));
                break;
            case COMMENT_HISTORY:
                qb.setTables(HonkDBContract.COMMENT_HISTORY_TABLE);
                break;
            case COMMENT_HISTORY_ID:
                qb.setTables(HonkDBContract.COMMENT_HISTORY_TABLE);
                qb.appendWhere(KEY_ID + "=" +
                        uri.getPathSegments().get(1));
                break;
            case USERCOMMENTS:
                qb.setTables(HonkDBContract.USERCOMMENTS_TABLE);
                break;
            case VICINITY:
                qb.setTables(HonkDBContract.VICINITY_TABLE);
                break;
            case LOGS:
                qb.setTables(HonkDBContract.LOGS_TABLE);
                break;
            case FLASHERTRIPS:
                qb.setTables(HonkDBContract.FLASHERTRIPS_TABLE);
                break;
            case GONOWDESTINATIONS:
                qb.setTables(HonkDBContract.GONOWDESTINATIONS_TABLE);
                break;
        }
        // The sort argument is ignored; only sms has a fixed ordering.
        Cursor c = qb.query(db, projection, selection, selectionArgs,
                null, null, groupBy);
        // The registration covers this URI and its descendants, so the notice insert() sends for
        // trips/7 reaches a cursor opened on trips, while a notice sent to a sibling path such as
        // clear or updates does not.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

	    /**
	     * Returns a MIME type for every code the matcher can produce: dir types for most
	     * whole-table paths, item types for single-row and update paths, a mix for clear paths,
	     * and an IllegalArgumentException for anything unmatched; sms and feedback return item
	     * types.
	     */
	    @Override
	  public String getType(Uri uri) {
        // The empty starting value is never returned, because every case assigns a string and the
        // default branch throws.
        String contentType = "";
        switch(uriMatcher.match(uri)) {
            case TRIPS:
                // Types use the vnd.android.cursor.dir and vnd.android.cursor.item prefixes
                // Android defines for multi-row and single-row results, followed by a vendor
                // subtype built from the path name.
                contentType = "vnd.android.cursor.dir/vnd.androidfactorem.trips";
                break;
            case TRIPS_ID:
                contentType = "vnd.android.cursor.item/vnd.androidfactorem.trips";
                break;
            case TRIPS_CLEAR:
                contentType = "vnd.android.cursor.item/vnd.androidfactorem.clear";
                break;
            case TRIPS_UPDATE:
                contentType = "vnd.android.cursor.item/vnd.androidfactorem.updates";
                break;
            //account
            case USERINFO:
                contentType = "vnd.android.cursor.dir/vnd.androidfactorem.userinfo";
                break;
            case USERINFO_ID:
                contentType = "vnd.android.cursor.item/vnd.androidfactorem.userinfo";
                break;
            case USERINFO_UPDATES:
                contentType = "vnd.android.cursor.item/vnd.androidfactorem.userinfoupdates";
                break;
            //states
            case STATES:
                contentType = "vnd.android.cursor.dir/vnd.androidfactorem.states";
                break;
            case STATES_ID:
                contentType = "vnd.android.cursor.item/vnd.androidfactorem.states";
                break;
            //lastsearch
            case LASTSEARCH:
                contentType = "vnd.android.cursor.dir/vnd.androidfactorem.lastsearch";
                break;
            case LASTSEARCH_CLEAR:
                contentType = "vnd.android.cursor.item/vnd.androidfactorem.clearls";
                break;
            //sms
            case SMS:
                contentType = "vnd.android.cursor.item/vnd.androidfactorem.sms";
                break;
            //feedback
            case FEEDBACK:
                contentType = "vnd.android.cursor.item/vnd.androidfactorem.feedback";
                break;
            //partner
            case PARTNER:
                contentType = "vnd.android.cursor.dir/vnd.androidfactorem.partner";
                break;
            case PARTNER_ID:
                contentType = "vnd.android.cursor.item/vnd.androidfactorem.partner";
                break;
            case PARTNER_UPDATES:
                contentType = "vnd.android.cursor.item/vnd.androidfactorem.partnerupdates";
                break;
            case PARTNER_CLEAR:
                contentType = "vnd.android.cursor.dir/vnd.androidfactorem.partnerclear";
                break;
            case SMS_UPDATES:
                contentType = "vnd.android.cursor.item/vnd.androidfactorem.smsupdates";
                break;
            case SMS_CLEAR:
                contentType = "vnd.android.cursor.dir/vnd.androidfactorem.smsclear";
                break;
            case RECIPIENT:
                contentType = "vnd.android.cursor.dir/vnd.androidfactorem.recipient";
                break;
            case RECIPIENT_ID:
                contentType = "vnd.android.cursor.item/vnd.androidfactorem.recipient";
                break;
            case RECIPIENT_UPDATES:
                contentType = "vnd.android.cursor.item/vnd.androidfactorem.recipientupdates";
                break;
            case RECIPIENT_CLEAR:
                contentType = "vnd.android.cursor.dir/vnd.androidfactorem.recipientclear";
                break;
            case MYTRIPS:
                contentType = "vnd.android.cursor.dir/vnd.androidfactorem.mytrips";
                break;
            case MYTRIPS_ID:
                contentType = "vnd.android.cursor.item/vnd.androidfactorem.mytrips";
                break;
            case MYTRIPS_CLEAR:
                contentType = "vnd.android.cursor.item/vnd.androidfactorem.mytripsclear";
                break;
            case COMMENT_HISTORY:
                contentType = "vnd.android.cursor.dir/vnd.androidfactorem.commenthistory";
                break;
            case COMMENT_HISTORY_ID:
                contentType = "vnd.android.cursor.item/vnd.androidfactorem.commenthistory";
                break;
            case COMMENT_HISTORY_CLEAR:
                contentType = "vnd.android.cursor.item/vnd.androidfactorem.commenthistoryclear";
                break;
            case USERINFO_CLEAR:
                contentType = "vnd.android.cursor.item/vnd.androidfactorem.userinfoclear";
                break;
            case USERCOMMENTS:
                contentType = "vnd.android.cursor.dir/vnd.androidfactorem.usercomments";
                break;
            case USERCOMMENTS_UPDATE:
                contentType = "vnd.android.cursor.item/vnd.androidfactorem.usercommentsupdates";
                break;
            case USERCOMMENTS_CLEAR:
                contentType = "vnd.android.cursor.dir/vnd.androidfactorem.usercommentsclear";
                break;
            case VICINITY:
                contentType = "vnd.android.cursor.dir/vnd.androidfactorem.vicinity";
                break;
            case VICINITY_UPDATE:
                contentType = "vnd.android.cursor.item/vnd.androidfactorem.vicinityupdates";
                break;
            case VICINITY_CLEAR:
                contentType = "vnd.android.cursor.dir/vnd.androidfactorem.vicinityclear";
                break;
            case LOGS:
                contentType = "vnd.android.cursor.dir/vnd.androidfactorem.logs";
                break;
            case LOGS_CLEAR:
                contentType = "vnd.android.cursor.dir/vnd.androidfactorem.logsclear";
                break;
            case FLASHERTRIPS:
                contentType = "vnd.android.cursor.dir/vnd.androidfactorem.flashertrips";
                break;
            case FLASHERTRIPS_UPDATE:
                contentType = "vnd.android.cursor.item/vnd.androidfactorem.flashertripsupdates";
                break;
            case FLASHERTRIPS_CLEAR:
                contentType = "vnd.android.cursor.dir/vnd.androidfactorem.flashertripsclear";
                break;
            //go now destinations
            case GONOWDESTINATIONS:
                contentType = "vnd.android.cursor.dir/vnd.androidfactorem.gonowdestinations";
                break;
            case GONOWDESTINATIONS_UPDATE:
                contentType = "vnd.android.cursor.item/vnd.androidfactorem.gonowdestinationsupdates";
                break;
            case GONOWDESTINATIONS_CLEAR:
                contentType = "vnd.android.cursor.dir/vnd.androidfactorem.gonowdestinationsclear";
                break;
            // Reached only by URIs that match no registered path, since every code declared above
            // has a case in this switch.
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
          }
	    return contentType;
	}

    /**
     * Runs db.update() on the table chosen by the code and returns the number of rows changed.
     * Most paths pass the caller's where clause straight through, so a null where updates every
     * row of that table; the _ID paths prefix an _id equality. Table names here are literals equal
     * to the HonkDBContract constants.
     */
    @Override
    public int update(Uri uri, ContentValues values, String where,
                      String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        String segment = "";
        switch (uriMatcher.match(uri)){
            case TRIPS:
                count = db.update("trips", values, where,
                        whereArgs);
                break;
            case TRIPS_ID:
                segment = uri.getPathSegments().get(1);
                // For trips/9 with where "status=?" the clause becomes _id=9 AND (status=?); the
                // parentheses keep an OR inside the caller's clause from escaping the _id filter.
                // With a null or empty where only _id=9 remains, and whereArgs still binds to each
                // ? in the caller's part.
                count = db.update("trips", values, KEY_ID + "=" +
                        segment +
                        (!TextUtils.isEmpty(where) ? " AND (" +
                                where + ')' : ""), whereArgs);
                break;
            case USERINFO_UPDATES:
                count = db.update("userinfo", values, where,
                        whereArgs);
                break;
            case SMS_UPDATES:
                count = db.update("sms", values, where,
                        whereArgs);
                break;
            // PARTNER and PARTNER_UPDATES run the same statement; they differ only in the URI that
            // receives the change notice at the end.
            case PARTNER:
                count = db.update("partner", values, where,
                        whereArgs);
                break;
            case PARTNER_UPDATES:
                count = db.update("partner", values, where,
                        whereArgs);
                break;
            case PARTNER_ID:
                segment = uri.getPathSegments().get(1);
                count = db.update("partner", values, KEY_ID + "=" +
                        segment +
                        (!TextUtils.isEmpty(where) ? " AND (" +
                                where + ')' : ""), whereArgs);
                break;
            case RECIPIENT:
                count = db.update("recipient", values, where,
                        whereArgs);
                break;
            case RECIPIENT_ID:
                segment = uri.getPathSegments().get(1);
                count = db.update("recipient", values, KEY_ID + "=" +
                        segment +
                        (!TextUtils.isEmpty(where) ? " AND (" +
                                where + ')' : ""), whereArgs);
                break;
            case RECIPIENT_UPDATES:
                count = db.update("recipient", values, where,
                        whereArgs);
                break;
            // TRIPS_UPDATE runs the same update as TRIPS; only the notified URI differs.
            case TRIPS_UPDATE:
                count = db.update("trips", values, where,
                        whereArgs);
                break;
            case VICINITY_UPDATE:
                count = db.update("vicinity", values, where,
                        whereArgs);
                break;
            case FLASHERTRIPS_UPDATE:
                count = db.update("flashertrips", values, where,
                        whereArgs);
                break;
            case GONOWDESTINATIONS_UPDATE:
                count = db.update("gonowdestinations", values, where,
                        whereArgs);
                break;
            case USERCOMMENTS_UPDATE:
                count = db.update("usercomments", values, where,
                        whereArgs);
                break;
            // Codes not listed, including every clear path, the plain sms, vicinity, logs and
            // usercomments paths, and the userinfo, states, lastsearch, mytrips and commenthistory
            // paths, throw here instead of updating.
            default:
                throw new IllegalArgumentException(
                        "Unknown URI " + uri);
        }
          // Sent even when count is 0; observers registered on this URI, or on an ancestor with
          // descendant notices enabled, are told to requery.
          getContext().getContentResolver().notifyChange(uri, null);
          return count;
    }

   

	/**
	 * Inserts the values into the table chosen by the code and, on success, notifies and returns
	 * that table's base URI with the new row id appended. Each successful case returns from inside
	 * the switch, so reaching the throw at the end means either the insert failed or the code has
	 * no insert case.
	 */
	@Override
	 public Uri insert(Uri _uri, ContentValues _initialValues) {
		    SQLiteDatabase db = dbHelper.getWritableDatabase();
            long rowID;
		    switch(uriMatcher.match(_uri)) {
                case TRIPS:
                    // The second argument is SQLiteDatabase's nullColumnHack, consulted only when
                    // _initialValues is empty; a non-empty ContentValues is written column by
                    // column as given.
                    rowID=db.insert(HonkDBContract.TRIPS_TABLE,"atrip", _initialValues);
                    // db.insert() reports failure, such as a missing NOT NULL column, by returning
                    // -1 rather than throwing, and AUTOINCREMENT ids start at 1, so a positive id
                    // means the row was written.
                    if (rowID>0)
                    {
                        // Example: a new trips row with id 12 yields the trips URI with /12
                        // appended, which resolves to TRIPS_ID and can be passed back to query()
                        // or delete().
                        Uri _uriNew = ContentUris.withAppendedId(CONTENT_URI, rowID);
                        getContext().getContentResolver().notifyChange(_uriNew, null);
                        return _uriNew;
                    }
                    break;
                // The id in a trips/# URI is not read; the new row gets the id the table assigns,
                // or an _id supplied in the values, exactly as a TRIPS insert would.
                case TRIPS_ID:
	            rowID=db.insert(HonkDBContract.TRIPS_TABLE,"atrip", _initialValues);
	            if (rowID>0)
	            {
	                Uri _uriNew = ContentUris.withAppendedId(CONTENT_URI, rowID);
	                getContext().getContentResolver().notifyChange(_uriNew, null);
	                return _uriNew;
	            }  
	                break;
                case USERINFO:
	            rowID=db.insert(HonkDBContract.USERINFO_TABLE,"auser", _initialValues);
	            if (rowID>0)
	            {
	                // Userinfo rows are reported under the userinfo path, that is
	                // CONTENT_URI_ACCOUNT with the new id appended.
	                Uri _uriNew = ContentUris.withAppendedId(CONTENT_URI_ACCOUNT, rowID);
	                getContext().getContentResolver().notifyChange(_uriNew, null);
	                return _uriNew;
	            }  
	                break;
                // As with trips/#, the number in a userinfo/# URI is not used, so this case
                // behaves the same as USERINFO.
                case USERINFO_ID:
	            rowID=db.insert(HonkDBContract.USERINFO_TABLE,"auser", _initialValues);
	            if (rowID>0)
	            {
	                Uri _uriNew = ContentUris.withAppendedId(CONTENT_URI_ACCOUNT, rowID);
	                getContext().getContentResolver().notifyChange(_uriNew, null);
	                return _uriNew;
	            }  
	                break;
                case LASTSEARCH:
	            rowID=db.insert(HonkDBContract.LASTSEARCH_TABLE,"lastsearch", _initialValues);
	            if (rowID>0)
	            {
	                Uri _uriNew = ContentUris.withAppendedId(CONTENT_URI_LASTSEARCH, rowID);
	                getContext().getContentResolver().notifyChange(_uriNew, null);
	                return _uriNew;
	            }  
	                break;
                case SMS:
	            // sms rows must carry ddatetime, because the sms schema declares it NOT NULL text
	            // without a default, unlike the timestamp columns of trips or logs.
	            rowID=db.insert(HonkDBContract.SMS_TABLE,"sms", _initialValues);
	            if (rowID>0)
	            {
	                Uri _uriNew = ContentUris.withAppendedId(CONTENT_URI_SMS, rowID);
	                getContext().getContentResolver().notifyChange(_uriNew, null);
	                return _uriNew;
	            }  
	                break;
                case PARTNER:
                    rowID=db.insert(HonkDBContract.PARTNER_TABLE,"partner", _initialValues);
                    if (rowID>0)
                    {
                        Uri _uriNew = ContentUris.withAppendedId(CONTENT_URI_PARTNER, rowID);
                        getContext().getContentResolver().notifyChange(_uriNew, null);
                        return _uriNew;
                    }
                    break;
                case PARTNER_ID:
                    // The number in a partner/# URI is ignored here, as in the other _ID insert
                    // cases.
                    rowID=db.insert(HonkDBContract.PARTNER_TABLE,"partner", _initialValues);
                    if (rowID>0)
                    {
                        Uri _uriNew = ContentUris.withAppendedId(CONTENT_URI_PARTNER, rowID);
                        getContext().getContentResolver().notifyChange(_uriNew, null);
                        return _uriNew;
                    }
                    break;
                case RECIPIENT:
                    rowID=db.insert(HonkDBContract.RECIPIENT_TABLE,"recipient", _initialValues);
                    if (rowID>0)
                    {
                        Uri _uriNew = ContentUris.withAppendedId(CONTENT_URI_RECIPIENT, rowID);
                        getContext().getContentResolver().notifyChange(_uriNew, null);
                        return _uriNew;
                    }
                    break;
                case RECIPIENT_ID:
                    rowID=db.insert(HonkDBContract.RECIPIENT_TABLE,"recipient", _initialValues);
                    if (rowID>0)
                    {
                        Uri _uriNew = ContentUris.withAppendedId(CONTENT_URI_RECIPIENT, rowID);
                        getContext().getContentResolver().notifyChange(_uriNew, null);
                        return _uriNew;
                    }
                    break;
                case MYTRIPS:
                    // mytrips rows get ddatetime and logical_delete from their defaults; every
                    // other mytrips column must be in the values.
                    rowID=db.insert(HonkDBContract.MYTRIPS_TABLE,"mytrips", _initialValues);
                    if (rowID>0)
                    {
                        Uri _uriNew = ContentUris.withAppendedId(CONTENT_URI_MYTRIPS, rowID);
                        getContext().getContentResolver().notifyChange(_uriNew, null);
                        return _uriNew;
                    }
                    break;
                case MYTRIPS_ID:
                    rowID=db.insert(HonkDBContract.MYTRIPS_TABLE,"mytrips", _initialValues);
                    if (rowID>0)
                    {
                        Uri _uriNew = ContentUris.withAppendedId(CONTENT_URI_MYTRIPS, rowID);
                        getContext().getContentResolver().notifyChange(_uriNew, null);
                        return _uriNew;
                    }
                    break;
                case COMMENT_HISTORY:
                    rowID=db.insert(HonkDBContract.COMMENT_HISTORY_TABLE,"commenthistory", _initialValues);
                    if (rowID>0)
                    {
                        Uri _uriNew = ContentUris.withAppendedId(CONTENT_URI_COMMENT_HISTORY, rowID);
                        getContext().getContentResolver().notifyChange(_uriNew, null);
                        return _uriNew;
                    }
                    break;
                case COMMENT_HISTORY_ID:
                    rowID=db.insert(HonkDBContract.COMMENT_HISTORY_TABLE,"commenthistory", _initialValues);
                    if (rowID>0)
                    {
                        Uri _uriNew = ContentUris.withAppendedId(CONTENT_URI_COMMENT_HISTORY, rowID);
                        getContext().getContentResolver().notifyChange(_uriNew, null);
                        return _uriNew;
                    }
                    break;
                case USERCOMMENTS:
                    rowID=db.insert(HonkDBContract.USERCOMMENTS_TABLE,"recipient", _initialValues);
                    if (rowID>0)
                    {
                        Uri _uriNew = ContentUris.withAppendedId(CONTENT_URI_USERCOMMENTS, rowID);
                        getContext().getContentResolver().notifyChange(_uriNew, null);
                        return _uriNew;
                    }
                    break;
                case VICINITY:
                    rowID=db.insert(HonkDBContract.VICINITY_TABLE,"recipient", _initialValues);
                    if (rowID>0)
                    {
                        Uri _uriNew = ContentUris.withAppendedId(CONTENT_URI_VICINITY, rowID);
                        getContext().getContentResolver().notifyChange(_uriNew, null);
                        return _uriNew;
                    }
                    break;
                case LOGS:
                    // Log rows need only screen_source, source and message; ddatetime fills itself
                    // with the current UTC time in SQLite's YYYY-MM-DD HH:MM:SS form.
                    rowID=db.insert(HonkDBContract.LOGS_TABLE,"logs", _initialValues);
                    if (rowID>0)
                    {
                        Uri _uriNew = ContentUris.withAppendedId(CONTENT_URI_LOGS, rowID);
                        getContext().getContentResolver().notifyChange(_uriNew, null);
                        return _uriNew;
                    }
                    break;
                case FLASHERTRIPS:
                    // New flashertrips rows take ids after the seeded 1 to 3, because
                    // AUTOINCREMENT never hands out an id at or below the largest one the table
                    // has held.
                    rowID=db.insert(HonkDBContract.FLASHERTRIPS_TABLE,"flashertrips", _initialValues);
                    if (rowID>0)
                    {
                        Uri _uriNew = ContentUris.withAppendedId(CONTENT_URI_FLASHERTRIPS, rowID);
                        getContext().getContentResolver().notifyChange(_uriNew, null);
                        return _uriNew;
                    }
                    break;
                // go now.
                case GONOWDESTINATIONS:
                    // A gonowdestinations insert needs only destination; type falls back to its '
                    // ' default.
                    rowID=db.insert(HonkDBContract.GONOWDESTINATIONS_TABLE,"gonowdestinations", _initialValues);
                    if (rowID>0) {
                        Uri _uriNew = ContentUris.withAppendedId(CONTENT_URI_GONOWDESTINATIONS, rowID);
                        getContext().getContentResolver().notifyChange(_uriNew, null);
                        return _uriNew;
                    }
                    break;
            }
			// URIs that match nothing, and codes with no insert case such as states or the update
			// and clear paths, also land here, so callers see SQLException rather than
			// IllegalArgumentException for them.
			throw new SQLException("Failed to insert row into " + _uri);
    }

	 /**
	  * Deletes rows for the code and returns the count from db.delete(). The whole-table and _ID
	  * paths of trips, mytrips and commenthistory, plus sms and userinfoclear, use the caller's
	  * selection; partner, recipient and the remaining clear paths pass null, which removes every
	  * row of the table.
	  */
	 @Override
     public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        String segment = "";
        switch (uriMatcher.match(uri)){
            case TRIPS:
                count = db.delete(HonkDBContract.TRIPS_TABLE, where,
                        whereArgs);
                break;
            case TRIPS_ID:
                segment = uri.getPathSegments().get(1);
                // For trips/5 with where "ids=?" the clause is _id= 5 AND (ids=?); the space after
                // = does not change how SQLite parses it, and the parentheses keep the caller's
                // clause grouped.
                count = db.delete(HonkDBContract.TRIPS_TABLE, KEY_ID + "= " + segment + (!TextUtils.isEmpty
                        (where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case MYTRIPS:
                count = db.delete(HonkDBContract.MYTRIPS_TABLE, where,
                        whereArgs);
                break;
            case MYTRIPS_ID:
                segment = uri.getPathSegments().get(1);
                count = db.delete(HonkDBContract.MYTRIPS_TABLE, KEY_ID + "= " + segment + (!TextUtils.isEmpty
                        (where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case COMMENT_HISTORY:
                count = db.delete(HonkDBContract.COMMENT_HISTORY_TABLE, where,
                        whereArgs);
                break;
            case COMMENT_HISTORY_ID:
                segment = uri.getPathSegments().get(1);
                count = db.delete(HonkDBContract.COMMENT_HISTORY_TABLE, KEY_ID + "= " + segment + (!TextUtils.isEmpty
                        (where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
                // sms has no _ID path, so a single message is removed by passing a selection on
                // its columns here; a null selection empties the table just as smsclear does.
                case SMS:
                    count = db.delete(HonkDBContract.SMS_TABLE, where, whereArgs);
                    break;
            // The where and whereArgs from the caller are not used on this path, so deleting
            // through partner has the same effect as partnerclear.
            case PARTNER:
                count = db.delete(HonkDBContract.PARTNER_TABLE, null,
                        null);
                break;
            // As with partner, the caller's selection is not used here, so this path empties
            // recipient just like recipientclear.
            case RECIPIENT:
                count = db.delete(HonkDBContract.RECIPIENT_TABLE, null,
                        null);
                break;
            case RECIPIENT_CLEAR:
                count = db.delete(HonkDBContract.RECIPIENT_TABLE, null,
                        null);
                break;
            case PARTNER_CLEAR:
                count = db.delete(HonkDBContract.PARTNER_TABLE, null,
                        null);
                break;
            case SMS_CLEAR:
                count = db.delete(HonkDBContract.SMS_TABLE, null,
                        null);
                break;
            case TRIPS_CLEAR:
                count = db.delete(HonkDBContract.TRIPS_TABLE, null,
                        null);
                break;
            case MYTRIPS_CLEAR:
                count = db.delete(HonkDBContract.MYTRIPS_TABLE, null,
                        null);
                break;
            case COMMENT_HISTORY_CLEAR:
                count = db.delete(HonkDBContract.COMMENT_HISTORY_TABLE, null,
                        null);
                break;
            case USERINFO_CLEAR:
                // A null where here removes all userinfo rows, since db.delete treats a null
                // clause as no filter.
                count = db.delete(HonkDBContract.USERINFO_TABLE, where,
                        whereArgs);
                break;
            case LASTSEARCH_CLEAR:
                count = db.delete(HonkDBContract.LASTSEARCH_TABLE, null,
                        null);
                break;
            case USERCOMMENTS_CLEAR:
                count = db.delete(HonkDBContract.USERCOMMENTS_TABLE, null,
                        null);
                break;
            case VICINITY_CLEAR:
                count = db.delete(HonkDBContract.VICINITY_TABLE, null,
                        null);
                break;
            case LOGS_CLEAR:
                count = db.delete(HonkDBContract.LOGS_TABLE, null,
                        null);
                break;
            case FLASHERTRIPS_CLEAR:
                count = db.delete(HonkDBContract.FLASHERTRIPS_TABLE, null,
                        null);
                break;
            case GONOWDESTINATIONS_CLEAR:
                count = db.delete(HonkDBContract.GONOWDESTINATIONS_TABLE, null,
                        null);
                break;
            // Codes without a delete case throw here: the plain userinfo, lastsearch, vicinity,
            // logs, flashertrips, gonowdestinations and usercomments paths, the partner and
            // recipient _ID paths, states, feedback and every update path.
            default:
                throw new IllegalArgumentException(
                        "Unknown URI " + uri);
        }
        // Observers must watch the path the delete went through, or an ancestor of it; a clear
        // through smsclear, for example, is announced on the smsclear URI.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    public void alert(String toastmsg) {

    }

    //---opens the database---
  private static class HonkDBContract extends SQLiteOpenHelper {

      private SQLiteDatabase tripsDB;

      /**
       * File name SQLiteOpenHelper uses inside the app's database directory; the provider passes
       * it with a null cursor factory, so cursors come from the default SQLite factory.
       */
      private static final String DATABASE_NAME = "honk.db";
      /**
       * Raising this number makes the helper call onUpgrade() on the next open of an existing
       * file; that method drops only states and reruns onCreate(), whose CREATE TABLE IF NOT
       * EXISTS adds missing tables but leaves the columns of existing tables as they are.
       */
      private static final int DATABASE_VERSION = 2;
      /**
       * These values must stay equal to the literal table names used in update() and in the seed
       * statements of onCreate(), since those places spell the names out instead of using the
       * constants.
       */
      private static final String TRIPS_TABLE = "trips";
      private static final String USERINFO_TABLE = "userinfo";
      private static final String STATES_TABLE = "states";
      private static final String LASTSEARCH_TABLE = "lastsearch";
      private static final String SMS_TABLE = "sms";
      private static final String FEEDBACK_TABLE = "feedback";
      private static final String PARTNER_TABLE = "partner";
      private static final String RECIPIENT_TABLE = "recipient";
      private static final String MYTRIPS_TABLE = "mytrips";
      private static final String COMMENT_HISTORY_TABLE = "commenthistory";
      private static final String USERCOMMENTS_TABLE = "usercomments";
      private static final String VICINITY_TABLE = "vicinity";
      private static final String LOGS_TABLE = "logs";
      private static final String FLASHERTRIPS_TABLE = "flashertrips";
      private static final String GONOWDESTINATIONS_TABLE = "gonowdestinations";
      private static final String TAG = "JSONDataProvider";

      //SQL Statement to create a new database.
      private static final String DATABASE_CREATE_TRIPS = " create TABLE if not exists "
              + TRIPS_TABLE + " ("
              + KEY_ID + " INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT, "
              + COL_IDS + " INTEGER DEFAULT '0' NOT NULL, "
              + COL_USERSERIAL + " VARCHAR(60) NOT NULL, "
              + COL_SERIAL + " VARCHAR(60)  NOT NULL, "
              + COL_SESSIONID + " VARCHAR(200)  NOT NULL, "
              + COL_TRIPMAPSERIAL + " VARCHAR(60)  NOT NULL, "
              + COL_PARTNERSERIAL + " VARCHAR(60)  NOT NULL, "
              + COL_TRIP_STATUS + " VARCHAR(10)  NOT NULL, "
              + COL_MESSAGE + " VARCHAR(200)  NOT NULL, "
              + COL_POINT + " VARCHAR(10)  NOT NULL, "
              + COL_TYPE + " VARCHAR(80)  NOT NULL, "
              + COL_LEVEL + " VARCHAR(10)  NOT NULL, "
              + COL_GROUPCODE + " VARCHAR(10)  NOT NULL, "
              + COL_DDATETIME + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP, "
              + COL_DCITY + " VARCHAR(40)  NOT NULL, "
              + COL_DEST + " VARCHAR(60)  NOT NULL, "
              + COL_DLAT + " DOUBLE  NOT NULL, "
              + COL_DLON + " DOUBLE  NOT NULL, "
              + COL_DSTATE + " VARCHAR(10)  NOT NULL, "
              + COL_EXP + " VARCHAR(30)  NOT NULL, "
              + COL_EXPDATETIME + " VARCHAR(30)  NOT NULL, "
              + COL_EXPDATETIMERAW + " VARCHAR(30)  NOT NULL, "
              + COL_EXPDISPLAY + " VARCHAR(30)  NOT NULL, "
              + COL_FEE + " VARCHAR(10)  NOT NULL, "
              + COL_ISTODAY + " VARCHAR(10)  NOT NULL, "
              + COL_OCITY + " VARCHAR(40)  NOT NULL, "
              + COL_OLAT + " DOUBLE  NOT NULL, "
              + COL_OLON + " DOUBLE  NOT NULL, "
              + COL_OSTATE + " VARCHAR(10)  NOT NULL, "
              + COL_SOURCE + " VARCHAR(10)  NOT NULL, "
              + COL_SOCIALHEADLINE + " VARCHAR(150)  DEFAULT ' ', "
              + COL_SUBTITLE + " VARCHAR(30)  NOT NULL, "
              + COL_SUBTITLE1 + " VARCHAR(30)  NOT NULL, "
              + COL_TITLEONMAP + " VARCHAR(40)  NOT NULL, "
              + COL_DEPARTUREDATE + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP, "
              + COL_DEPARTUREHOUR + " VARCHAR(10)  NOT NULL, "
              + COL_DEPARTUREMINUTE + " VARCHAR(10)  NOT NULL, "
              + COL_GMTOFFSET + " INTEGER DEFAULT '0' NOT NULL, "
              + COL_PICKUPADDRESS1 + " VARCHAR(60)  NOT NULL, "
              + COL_PICKUPADDRESS2 + " VARCHAR(60)  NOT NULL, "
              + COL_PICKUPCITY + " VARCHAR(40)  NOT NULL, "
              + COL_PICKUPSTATE + " VARCHAR(10)  NOT NULL, "
              + COL_PICKUPCOMMENTS + " VARCHAR(1000)  NOT NULL, "
              + COL_RECURRING + " VARCHAR(10)  NOT NULL, "
              + COL_CANCELLED_TIMESTAMP + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP, "
              + COL_DELETED_TIMESTAMP + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP, "
              + COL_COMPLETED_TIMESTAMP + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP"
              + ");";


      /**
       * Nearly every userinfo column is NOT NULL with no default, so an insert must set all of
       * them except _id and the three rating columns, or db.insert() returns -1 and insert()
       * throws SQLException. VARCHAR(n) only gives text affinity; SQLite neither cuts nor rejects
       * longer values.
       */
      private static final String DATABASE_CREATE_USERINFO = "create table if not exists "
              + USERINFO_TABLE + " (" +
              KEY_ID + " INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT, " +
              COL_IDS + " VARCHAR(40)  NOT NULL, " +
              COL_USERSERIAL + " INTEGER  NOT NULL, " +
              COL_FIRSTNAME + " VARCHAR(40)  NOT NULL, " +
              COL_LASTNAME + " VARCHAR(40)  NOT NULL, " +
              COL_PHONE + " VARCHAR(10)  NOT NULL, " +
              COL_USERSTATUS + " VARCHAR(1)  NOT NULL, " +
              COL_CLEANRATING + " INTEGER DEFAULT '0' NOT NULL, " +
              COL_COURTESYRATING + " INTEGER DEFAULT '0' NOT NULL, " +
              COL_PAIDRATING + " INTEGER DEFAULT '0' NOT NULL, " +
              COL_EMAIL + " VARCHAR(100)  NOT NULL, " +
              COL_GENDER + " VARCHAR(1)  NOT NULL, " +
              COL_SMOKES + " VARCHAR(1)  NOT NULL, " +
              COL_COMMENTS + " VARCHAR(500)  NOT NULL, " +
              COL_EMAILCONF + " VARCHAR(100)  NOT NULL, " +
              COL_PHONECONF + " VARCHAR(1)  NOT NULL, " +
              COL_CCCONF + " VARCHAR(1)  NOT NULL, " +
              COL_IMAGE_URL + " VARCHAR(150)  NOT NULL, " +
              COL_VALIDPIC + " VARCHAR(1)  NOT NULL, " +
              COL_CAR_IMAGE_URL + " VARCHAR(150)  NOT NULL, " +
              COL_CAR_VALIDPIC + " VARCHAR(1)  NOT NULL, " +
              COL_CAR_DESCRIPTION + " VARCHAR(40) NOT NULL," +
              COL_LICPLATE + " VARCHAR(10)  NOT NULL, " +
              COL_LICSTATE + " VARCHAR(10)  NOT NULL, " +
              COL_CONF + " VARCHAR(1)  NOT NULL, " +
              COL_FULLDESCRIPTION + " VARCHAR(160)  NOT NULL, " +
              COL_LASTINITIAL + " VARCHAR(1)  NOT NULL, " +
              COL_MEMBERDATE + " VARCHAR(20)  NOT NULL, " +
              COL_OLAT + " DOUBLE  NOT NULL, " +
              COL_OLON + " DOUBLE  NOT NULL, " +
              COL_PAYMENTCONF + " VARCHAR(1)  NOT NULL, " +
              COL_PICKUPADDRESS1 + " VARCHAR(60)  NOT NULL, " +
              COL_PICKUPCITY + " VARCHAR(40)  NOT NULL, " +
              COL_PICKUPSTATE + " VARCHAR(3)  NOT NULL, " +
              COL_PROFILE + " VARCHAR(160)  NOT NULL, " +
              COL_RATING + " VARCHAR(30)  NOT NULL, " +
              COL_RESERVATIONSTATUS + " VARCHAR(1)  NOT NULL);" ;

      /**
       * Four columns in the order _id, statecode, statename, jurisdiction, matching the positional
       * VALUES lists in onCreate(); reordering them here would put the seeded data into the wrong
       * columns.
       */
      private static final String DATABASE_CREATE_STATES = " create TABLE if not exists "
              + STATES_TABLE + " ("
              + KEY_ID + " INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT, "
              + COL_STATECODE + " VARCHAR(4)  NOT NULL, "
              + COL_STATENAME + " VARCHAR(50)  NOT NULL, "
              + COL_JURISDICTION + " VARCHAR(1) NOT NULL);";

      /**
       * Every column except measure has a default, so an insert needs only measure; the DEFAULT
       * '0' text is stored as the number 0 because the INTEGER and DOUBLE columns have numeric
       * affinity.
       */
      private static final String DATABASE_CREATE_LASTSEARCH = " create TABLE if not exists "
              + LASTSEARCH_TABLE + " ("
              + KEY_ID + " INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT, "
              + COL_ADDRESS_INDEX + " INTEGER DEFAULT '0'  NOT NULL, "
              + COL_DISTANCE + " DOUBLE DEFAULT '0'  NOT NULL, "
              + COL_LATITUDE + " DOUBLE DEFAULT '0'  NOT NULL, "
              + COL_LONGITUDE + " DOUBLE DEFAULT '0'  NOT NULL, "
              + COL_MEASURE + " VARCHAR(10) NOT NULL"
              + ");";

      /**
       * Here ddatetime is required text rather than a CURRENT_TIMESTAMP column; since query()
       * sorts sms by it, values are ordered as strings, so '9:00' would sort after '10:00' unless
       * values share a fixed-width form.
       */
      private static final String DATABASE_CREATE_SMS = " create TABLE if not exists "
              + SMS_TABLE + " ("
              + KEY_ID + " INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT, "
              + COL_IDS + " INTEGER DEFAULT '0' NOT NULL, "
              + COL_PARTNERSERIAL + " VARCHAR(60) NOT NULL, "
              + COL_USERSERIAL + " VARCHAR(60)  NOT NULL, "
              + COL_FFROMM + " VARCHAR(40)  NOT NULL, "
              + COL_FULLNAME + " VARCHAR(40)  NOT NULL, "
              + COL_IMAGE_URL + " VARCHAR(150)  NOT NULL, "
              + COL_MESSAGE + " VARCHAR(122)  NOT NULL, "
              + COL_DDATETIME+ " VARCHAR(60)  NOT NULL"
              + ");";

      /**
       * The three rating columns may hold NULL here because they lack NOT NULL, unlike in userinfo
       * and recipient; ddatetime defaults to the insert time.
       */
      private static final String DATABASE_CREATE_FEEDBACK = " create TABLE if not exists "
              + FEEDBACK_TABLE + " ("
              + KEY_ID + " INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT, "
              + COL_IDS + " INTEGER DEFAULT '0' NOT NULL, "
              + COL_USERSERIAL + " VARCHAR(60) NOT NULL, "
              + COL_SERIAL + " VARCHAR(60)  NOT NULL, "
              + COL_SESSIONID + " VARCHAR(200)  NOT NULL, "
              + COL_PARTNERSERIAL + " VARCHAR(60)  NOT NULL, "
              + COL_MESSAGE + " VARCHAR(200)  NOT NULL, "
              + COL_CLEANRATING + " INTEGER DEFAULT '0' , "
              + COL_COURTESYRATING + " INTEGER DEFAULT '0' , "
              + COL_PAIDRATING + " INTEGER DEFAULT '0' , "
              + COL_DDATETIME+ " TIMESTAMP DEFAULT CURRENT_TIMESTAMP"
              + ");";

      /**
       * No column besides _id has a default, so inserts must set all seven others; unviewedcount
       * is stored as text, so numeric comparisons against it in a selection need a CAST.
       */
      private static final String DATABASE_CREATE_PARTNER = "create table if not exists "
              + PARTNER_TABLE + " (" +
              KEY_ID + " INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT, " +
              COL_IDS + " VARCHAR(40)  NOT NULL, " +
              COL_PARTNERSERIAL + " VARCHAR(60)  NOT NULL, " +
              COL_NAME + " VARCHAR(40)  NOT NULL, " +
              COL_IMAGE_URL + " VARCHAR(150)  NOT NULL, " +
              COL_LASTLINES + " VARCHAR(122)  NOT NULL, " +
              COL_UNVIEWED_COUNT + " VARCHAR(6)  NOT NULL, " +
              COL_LASTCONTACTED + " VARCHAR(40) NOT NULL)";

      /**
       * Holds the userinfo columns plus message and identifiers, with userserial as text instead
       * of INTEGER and reservationstatus as VARCHAR(20) instead of VARCHAR(1); inserts must supply
       * every column except _id and the three ratings.
       */
      private static final String DATABASE_CREATE_RECIPIENT = "create table if not exists "
              + RECIPIENT_TABLE + " (" +
              KEY_ID + " INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT, " +
              COL_IDS + " VARCHAR(40)  NOT NULL, " +
              COL_USERSERIAL + " VARCHAR(60)  NOT NULL, " +
              COL_FIRSTNAME + " VARCHAR(40)  NOT NULL, " +
              COL_LASTNAME + " VARCHAR(40)  NOT NULL, " +
              COL_MESSAGE + " VARCHAR(122)  NOT NULL, " +
              COL_PHONE + " VARCHAR(10)  NOT NULL, " +
              COL_USERSTATUS + " VARCHAR(1)  NOT NULL, " +
              COL_CLEANRATING + " INTEGER DEFAULT '0' NOT NULL, " +
              COL_COURTESYRATING + " INTEGER DEFAULT '0' NOT NULL, " +
              COL_PAIDRATING + " INTEGER DEFAULT '0' NOT NULL, " +
              COL_EMAIL + " VARCHAR(100)  NOT NULL, " +
              COL_GENDER + " VARCHAR(1)  NOT NULL, " +
              COL_SMOKES + " VARCHAR(1)  NOT NULL, " +
              COL_COMMENTS + " VARCHAR(500)  NOT NULL, " +
              COL_EMAILCONF + " VARCHAR(100)  NOT NULL, " +
              COL_PHONECONF + " VARCHAR(1)  NOT NULL, " +
              COL_CCCONF + " VARCHAR(1)  NOT NULL, " +
              COL_IMAGE_URL + " VARCHAR(150)  NOT NULL, " +
              COL_IDENTIFIERS + " VARCHAR(150)  NOT NULL, " +
              COL_VALIDPIC + " VARCHAR(1)  NOT NULL, " +
              COL_CAR_IMAGE_URL + " VARCHAR(150)  NOT NULL, " +
              COL_CAR_VALIDPIC + " VARCHAR(1)  NOT NULL, " +
              COL_CAR_DESCRIPTION + " VARCHAR(40) NOT NULL," +
              COL_LICPLATE + " VARCHAR(10)  NOT NULL, " +
              COL_LICSTATE + " VARCHAR(10)  NOT NULL, " +
              COL_CONF + " VARCHAR(1)  NOT NULL, " +
              COL_FULLDESCRIPTION + " VARCHAR(160)  NOT NULL, " +
              COL_LASTINITIAL + " VARCHAR(1)  NOT NULL, " +
              COL_MEMBERDATE + " VARCHAR(20)  NOT NULL, " +
              COL_OLAT + " DOUBLE  NOT NULL, " +
              COL_OLON + " DOUBLE  NOT NULL, " +
              COL_PAYMENTCONF + " VARCHAR(1)  NOT NULL, " +
              COL_PICKUPADDRESS1 + " VARCHAR(60)  NOT NULL, " +
              COL_PICKUPCITY + " VARCHAR(40)  NOT NULL, " +
              COL_PICKUPSTATE + " VARCHAR(3)  NOT NULL ," +
              COL_PROFILE + " VARCHAR(160)  NOT NULL, " +
              COL_RATING + " VARCHAR(30)  NOT NULL, " +
              COL_RESERVATIONSTATUS + " VARCHAR(20)  NOT NULL);" ;

      /**
       * ddatetime and logical_delete have defaults (the current time and a single space); all
       * other mytrips columns are required on insert.
       */
      private static final String DATABASE_CREATE_MYTRIPS = " create TABLE if not exists "
              + MYTRIPS_TABLE + " ("
              + KEY_ID + " INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT, "
              + COL_IDS + " INTEGER DEFAULT '0' NOT NULL, "
              + COL_SERIAL + " VARCHAR(60)  NOT NULL, "
              + COL_SESSIONID + " VARCHAR(200)  NOT NULL, "
              + COL_DDATETIME + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP, "
              + COL_OLAT + " DOUBLE  NOT NULL, "
              + COL_OLON + " DOUBLE  NOT NULL, "
              + COL_DLAT + " DOUBLE  NOT NULL, "
              + COL_DLON + " DOUBLE  NOT NULL, "
              + COL_TYPE + " VARCHAR(80)  NOT NULL, "
              + COL_SUBTITLE + " VARCHAR(30)  NOT NULL, "
              + COL_EXP + " VARCHAR(30)  NOT NULL, "
              + COL_EXPDISPLAY + " VARCHAR(30)  NOT NULL, "
              + COL_OCITY + " VARCHAR(40)  NOT NULL, "
              + COL_OSTATE + " VARCHAR(10)  NOT NULL, "
              + COL_PICKUPADDRESS1 + " VARCHAR(60)  NOT NULL, "
              + COL_PICKUPCITYSTATE + " VARCHAR(100)  NOT NULL, "
              + COL_PICKUPLAT + " DOUBLE  NOT NULL, "
              + COL_PICKUPLON + " DOUBLE  NOT NULL, "
              + COL_RADIUS + " VARCHAR(40)  NOT NULL, "
              + COL_ISTODAY + " VARCHAR(10)  NOT NULL, "
              + COL_FEE + " VARCHAR(10)  NOT NULL, "
              + COL_LOGICAL_DELETE + " VARCHAR(10)  DEFAULT ' ',"
              + COL_MODE + " VARCHAR(20)  NOT NULL"
              + ");";

      /**
       * completed_timestamp is required plain text here, while trips gives a column of the same
       * name a CURRENT_TIMESTAMP default.
       */
      private static final String DATABASE_CREATE_COMMENT_HISTORY = " create TABLE if not exists "
              + COMMENT_HISTORY_TABLE + " ("
              + KEY_ID + " INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT, "
              + COL_TYPE + " VARCHAR(80)  NOT NULL, "
              + COL_NAME + " VARCHAR(40)  NOT NULL, "
              + COL_COMMENTS + " VARCHAR(300)  NOT NULL, "
              + COL_THUMB + " VARCHAR(40)  NOT NULL, "
              + COL_COMMENTS_PAYMENT + " VARCHAR(300)  NOT NULL, "
              + COL_THUMB_PAYMENT + " VARCHAR(40)  NOT NULL, "
              + COL_STATUS + " VARCHAR(40)  NOT NULL, "
              + COL_PAYMENT + " VARCHAR(40)  NOT NULL, "
              + COL_COMPLETED_TIMESTAMP + " VARCHAR(40) NOT NULL"
              + ");";

      /**
       * The fare2 column is named by a literal rather than a constant, so ContentValues must use
       * the key fare2 directly; apart from _id and ids, every column here is required.
       */
      private static final String DATABASE_CREATE_USERCOMMENTS = " create TABLE if not exists "
              + USERCOMMENTS_TABLE + " ("
              + KEY_ID + " INTEGER  UNIQUE PRIMARY KEY AUTOINCREMENT NOT NULL, "
              + COL_SERIAL + " VARCHAR(60)  NOT NULL, "
              + COL_IDS + " INTEGER DEFAULT '0' NOT NULL, "
              + COL_TYPE + " VARCHAR(80)  NOT NULL, "
              + COL_NAME + " VARCHAR(40)  NOT NULL, "
              + COL_COMMENTS + " VARCHAR(300)  NOT NULL, "
              + COL_DATETIMECREATE + " VARCHAR(40)  NOT NULL, "
              + COL_FARE1 + " VARCHAR(30)  NOT NULL, "
              + "fare2 VARCHAR(30)  NOT NULL, "
              + COL_COMPLETED_TIME + " VARCHAR(30)  NOT NULL, "
              + COL_DRIVER_PRICE + " VARCHAR(30)  NOT NULL, "
              + COL_FEE + " VARCHAR(30)  NOT NULL, "
              + COL_MARKUP + " VARCHAR(30)  NOT NULL, "
              + COL_AMOUNT_PAID + " VARCHAR(30)  NOT NULL, "
              + COL_THUMB + " VARCHAR(40)  NOT NULL"
              + ");";

      /**
       * Location and distance values are stored as text with '0' defaults and compare as text
       * unless cast; screen_source, userserial, name, type, image_url, validpic, feedback and
       * text_column have no default and must be supplied.
       */
      private static final String DATABASE_CREATE_VICINITY = " create TABLE if not exists "
              + VICINITY_TABLE + " ("
              + KEY_ID + " INTEGER  UNIQUE PRIMARY KEY AUTOINCREMENT NOT NULL, "
              + COL_IDS + " INTEGER DEFAULT '0' NOT NULL, "
              + COL_SCREEN_SOURCE + " VARCHAR(30) NOT NULL, "
              + COL_USERSERIAL + " VARCHAR(60) NOT NULL, "
              + COL_NAME + " VARCHAR(40)  NOT NULL, "
              + COL_TYPE + " VARCHAR(80)  NOT NULL, "
              + COL_IMAGE_URL + " VARCHAR(150)  NOT NULL, "
              + COL_VALIDPIC + " VARCHAR(1)  NOT NULL, "
              + COL_FEEDBACK + " VARCHAR(160)  NOT NULL, "
              + COL_RESERVSERIAL + " VARCHAR(80) DEFAULT ' '  NOT NULL, "
              + COL_LATITUDE + " VARCHAR(40) DEFAULT '0'  NOT NULL, "
              + COL_LONGITUDE + " VARCHAR(40) DEFAULT '0'  NOT NULL, "
              + COL_DESTINTATION + " VARCHAR(40) DEFAULT ' '  NOT NULL, "
              + COL_DISTANCE + " VARCHAR(40) DEFAULT '0'  NOT NULL, "
              + COL_DISTANCE_FEET + " VARCHAR(40) DEFAULT '0'  NOT NULL, "
              + COL_DISTANCE_METERS + " VARCHAR(40) DEFAULT '0'  NOT NULL, "
              + COL_LICPLATE + " VARCHAR(10) DEFAULT ' '  NOT NULL, "
              + COL_TEXT_COLUMN + " VARCHAR(160)  NOT NULL"
              + ");";

        /**
         * Only _id and type, which is why each flashertrips seed statement in onCreate() lists
         * exactly two values.
         */
        private static final String DATABASE_CREATE_FLASHERTRIPS = " create TABLE if not exists "
                + FLASHERTRIPS_TABLE + " ("
                + KEY_ID + " INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT, "
                + COL_TYPE + " VARCHAR(80)  NOT NULL "
                + ");";

        /**
         * type falls back to a single space, so destination is the only value an insert has to
         * provide.
         */
        private static final String DATABASE_CREATE_GONOWDESTINATIONS = " create TABLE if not exists "
                + GONOWDESTINATIONS_TABLE + " ("
                + KEY_ID + " INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT, "
                + COL_TYPE + " VARCHAR(80) DEFAULT ' '  NOT NULL, "
                + COL_DESTINTATION + " VARCHAR(80)  NOT NULL "
                + ");";

        /**
         * ddatetime fills itself on insert; the other three columns are required.
         */
        private static final String DATABASE_CREATE_LOGS = " create TABLE if not exists "
                + LOGS_TABLE + " ("
                + KEY_ID + " INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT, "
                + COL_SCREEN_SOURCE + " VARCHAR(200)  NOT NULL, "
                + COL_SOURCE + " VARCHAR(200)  NOT NULL, "
                + COL_MESSAGE + " VARCHAR(200)  NOT NULL, "
                + COL_DDATETIME+ " TIMESTAMP DEFAULT CURRENT_TIMESTAMP"
                + ");";

      /**
       * Only forwards to SQLiteOpenHelper; nothing is opened or created until the first
       * getWritableDatabase() call.
       */
      public HonkDBContract(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
	    }

      //Called when no database exists in disk and the helper class needs
      //to create a new one.
      @Override
      public void onCreate(SQLiteDatabase db) {
          // Every CREATE uses IF NOT EXISTS, which lets onUpgrade() call this method again on a
          // database whose tables mostly exist; the tables must be created before the seed inserts
          // that follow, which write into flashertrips and states.
          db.execSQL(DATABASE_CREATE_USERINFO);
          db.execSQL(DATABASE_CREATE_TRIPS);
          db.execSQL(DATABASE_CREATE_LASTSEARCH);
          db.execSQL(DATABASE_CREATE_SMS);
          db.execSQL(DATABASE_CREATE_FEEDBACK);
          db.execSQL(DATABASE_CREATE_STATES);
          db.execSQL(DATABASE_CREATE_PARTNER);
          db.execSQL(DATABASE_CREATE_RECIPIENT);
          db.execSQL(DATABASE_CREATE_MYTRIPS);
          db.execSQL(DATABASE_CREATE_COMMENT_HISTORY);
          db.execSQL(DATABASE_CREATE_USERCOMMENTS);
          db.execSQL(DATABASE_CREATE_VICINITY);
          db.execSQL(DATABASE_CREATE_LOGS);
          db.execSQL(DATABASE_CREATE_FLASHERTRIPS);
          db.execSQL(DATABASE_CREATE_GONOWDESTINATIONS);

        // Seed three empty flasher trip rows.
        db.execSQL("INSERT OR IGNORE INTO flashertrips VALUES( 1, ' ');");
        // INSERT OR IGNORE skips ids already present, so when onUpgrade() reruns this method the
        // existing flashertrips rows 1 to 3 are left as they are instead of raising a constraint
        // error.
        db.execSQL("INSERT OR IGNORE INTO flashertrips VALUES( 2, ' ');");
        db.execSQL("INSERT OR IGNORE INTO flashertrips VALUES( 3, ' ');");

        // The states rows use plain INSERT with fixed ids 1 to 67, which would fail on a duplicate
        // _id; onUpgrade() drops states before calling this method so the rows can be written
        // again. The fourth value fills jurisdiction with a single space.
        db.execSQL("INSERT INTO states VALUES( 1, 'AL', 'Alabama',' ');");
        db.execSQL("INSERT INTO states VALUES( 2, 'AK', 'Alaska',' ');");
        db.execSQL("INSERT INTO states VALUES( 3, 'AB', 'Alberta',' ');");
        db.execSQL("INSERT INTO states VALUES( 4, 'AZ', 'Arizona',' ');");
        db.execSQL("INSERT INTO states VALUES( 5, 'AR', 'Arkansas',' ');");
        db.execSQL("INSERT INTO states VALUES( 6, 'BC', 'British Columbia',' ');");
        db.execSQL("INSERT INTO states VALUES( 7, 'CA', 'California',' ');");
        db.execSQL("INSERT INTO states VALUES( 8, 'CO', 'Colorado',' ');");
        db.execSQL("INSERT INTO states VALUES( 9, 'CT', 'Connecticut',' ');");
        db.execSQL("INSERT INTO states VALUES( 10, 'DE', 'Delaware',' ');");
        db.execSQL("INSERT INTO states VALUES( 11, 'DC', 'District Of Columbia',' ');");
        db.execSQL("INSERT INTO states VALUES( 12, 'FL', 'Florida',' ');");
        db.execSQL("INSERT INTO states VALUES( 13, 'GA', 'Georgia',' ');");
        db.execSQL("INSERT INTO states VALUES( 14, 'GU', 'Guam',' ');");
        db.execSQL("INSERT INTO states VALUES( 15, 'HI', 'Hawaii',' ');");
        db.execSQL("INSERT INTO states VALUES( 16, 'ID', 'Idaho',' ');");
        db.execSQL("INSERT INTO states VALUES( 17, 'IL', 'Illinois',' ');");
        db.execSQL("INSERT INTO states VALUES( 18, 'IN', 'Indiana',' ');");
        db.execSQL("INSERT INTO states VALUES( 19, 'IA', 'Iowa',' ');");
        db.execSQL("INSERT INTO states VALUES( 20, 'KS', 'Kansas',' ');");
        db.execSQL("INSERT INTO states VALUES( 21, 'KY', 'Kentucky',' ');");
        db.execSQL("INSERT INTO states VALUES( 22, 'LA', 'Louisiana',' ');");
        db.execSQL("INSERT INTO states VALUES( 23, 'ME', 'Maine',' ');");
        db.execSQL("INSERT INTO states VALUES( 24, 'MB', 'Manitoba',' ');");
        db.execSQL("INSERT INTO states VALUES( 25, 'MD', 'Maryland',' ');");
        db.execSQL("INSERT INTO states VALUES( 26, 'MA', 'Massachusetts',' ');");
        db.execSQL("INSERT INTO states VALUES( 27, 'MI', 'Michigan',' ');");
        db.execSQL("INSERT INTO states VALUES( 28, 'MN', 'Minnesota',' ');");
        db.execSQL("INSERT INTO states VALUES( 29, 'MS', 'Mississippi',' ');");
        db.execSQL("INSERT INTO states VALUES( 30, 'MO', 'Missouri',' ');");
        db.execSQL("INSERT INTO states VALUES( 31, 'MT', 'Montana',' ');");
        db.execSQL("INSERT INTO states VALUES( 32, 'NE', 'Nebraska',' ');");
        db.execSQL("INSERT INTO states VALUES( 33, 'NV', 'Nevada',' ');");
        db.execSQL("INSERT INTO states VALUES( 34, 'NB', 'New Brunswick',' ');");
        db.execSQL("INSERT INTO states VALUES( 35, 'NH', 'New Hampshire',' ');");
        db.execSQL("INSERT INTO states VALUES( 36, 'NJ', 'New Jersey',' ');");
        db.execSQL("INSERT INTO states VALUES( 37, 'NM', 'New Mexico',' ');");
        db.execSQL("INSERT INTO states VALUES( 38, 'NY', 'New York',' ');");
        db.execSQL("INSERT INTO states VALUES( 39, 'NF', 'Newfoundland',' ');");
        db.execSQL("INSERT INTO states VALUES( 40, 'NC', 'North Carolina',' ');");
        db.execSQL("INSERT INTO states VALUES( 41, 'ND', 'North Dakota',' ');");
        db.execSQL("INSERT INTO states VALUES( 42, 'NT', 'Northwest Territories',' ');");
        db.execSQL("INSERT INTO states VALUES( 43, 'NS', 'Nova Scotia',' ');");
        db.execSQL("INSERT INTO states VALUES( 44, 'NU', 'Nunavut',' ');");
        db.execSQL("INSERT INTO states VALUES( 45, 'OH', 'Ohio',' ');");
        db.execSQL("INSERT INTO states VALUES( 46, 'OK', 'Oklahoma',' ');");
        db.execSQL("INSERT INTO states VALUES( 47, 'ON', 'Ontario',' ');");
        db.execSQL("INSERT INTO states VALUES( 48, 'OR', 'Oregon',' ');");
        db.execSQL("INSERT INTO states VALUES( 49, 'PA', 'Pennsylvania',' ');");
        db.execSQL("INSERT INTO states VALUES( 50, 'PE', 'Prince Edward Island',' ');");
        db.execSQL("INSERT INTO states VALUES( 51, 'PR', 'Puerto Rico',' ');");
        db.execSQL("INSERT INTO states VALUES( 52, 'QC', 'Quebec',' ');");
        db.execSQL("INSERT INTO states VALUES( 53, 'RI', 'Rhode Island',' ');");
        db.execSQL("INSERT INTO states VALUES( 54, 'SK', 'Saskatchewan',' ');");
        db.execSQL("INSERT INTO states VALUES( 55, 'SC', 'South Carolina',' ');");
        db.execSQL("INSERT INTO states VALUES( 56, 'SD', 'South Dakota',' ');");
        db.execSQL("INSERT INTO states VALUES( 57, 'TN', 'Tennessee',' ');");
        db.execSQL("INSERT INTO states VALUES( 58, 'TX', 'Texas',' ');");
        db.execSQL("INSERT INTO states VALUES( 59, 'UT', 'Utah',' ');");
        db.execSQL("INSERT INTO states VALUES( 60, 'VT', 'Vermont',' ');");
        db.execSQL("INSERT INTO states VALUES( 61, 'VI', 'Virgin Islands',' ');");
        db.execSQL("INSERT INTO states VALUES( 62, 'VA', 'Virginia',' ');");
        db.execSQL("INSERT INTO states VALUES( 63, 'WA', 'Washington',' ');");
        db.execSQL("INSERT INTO states VALUES( 64, 'WV', 'West Virginia',' ');");
        db.execSQL("INSERT INTO states VALUES( 65, 'WI', 'Wisconsin',' ');");
        db.execSQL("INSERT INTO states VALUES( 66, 'WY', 'Wyoming',' ');");
        db.execSQL("INSERT INTO states VALUES( 67, 'YT', 'Yukon Territory',' ');");
	  }
  
	  //Called when there is a database version mismatch meaning that
	  //the version of the database on disk needs to be upgraded to 
	  //the current version.
    @Override
	  public void onUpgrade(SQLiteDatabase db, 
       int oldVersion, int newVersion) {
		  //Only the states table is dropped; the other tables are
		  //kept and recreated only if missing.
		  db.execSQL("DROP TABLE IF EXISTS " + STATES_TABLE);
		  // SQLiteOpenHelper runs onCreate() and onUpgrade() inside one transaction, so a failing
		  // statement here also rolls back the DROP above; after it, states holds its 67 seed rows
		  // again while the other tables keep their data.
		  onCreate(db);
    }
  }
}
