/*
 * Local store for fan projects, kept in one table named fans in the database FanProjectDB. The
 * fragment empties the table by calling onUpgrade, inserts one row per server element with
 * createFans, then reads all rows back with getAllFans; when the request fails it only reads.
 * createFans and getAllFans each open the database and close it before returning.
 */
package com.pritatia.showsync.fanproject.main;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class FanProjectSQLiteHelper extends SQLiteOpenHelper {

    //DATABASE VERSION
    private static final int database_VERSION = 1;
    //DATABASE NAME
    private static final String database_NAME = "FanProjectDB";

    //TABLE FANPROJECT
    private static final String table_FANS = "fans";
    /**
     * These constants serve both as column names in the CREATE statement and as keys for
     * ContentValues and getColumnIndex, so renaming one changes schema and lookups together.
     */
    private static final String fans_ID = "id";
    /**
     * Declared UNIQUE in onCreate, so inserting a second row with the same lmuid fails.
     */
    private static final String fans_LMUID = "lmuid";
    private static final String fans_STATUS = "status";
    private static final String fans_CONCERT = "concert";
    private static final String fans_ARTIST = "artist";
    private static final String fans_FANBASE = "fanbase";
    private static final String fans_PROJECTNAME = "projectname";
    private static final String fans_DATE = "date";
    private static final String fans_PLACE = "place";
    private static final String fans_LINK = "link";
    private static final String fans_IMAGELINK = "imagelink";
    private static final String fans_TUTORIAL = "tutorial";
    private static final String fans_SONGNAME1 = "songname1";
    private static final String fans_SONGURL1 = "songurl1";
    private static final String fans_SONGNAME2 = "songname2";
    private static final String fans_SONGURL2 = "songurl2";
    private static final String fans_SONGNAME3 = "songname3";
    private static final String fans_SONGURL3 = "songurl3";


    //COLUMNS IN DATABASE (& TABLE)
    private static final String[] COLUMNS = {
            fans_ID,
            fans_LMUID,
            fans_STATUS,
            fans_CONCERT,
            fans_ARTIST,
            fans_FANBASE,
            fans_PROJECTNAME,
            fans_DATE,
            fans_PLACE,
            fans_LINK,
            fans_IMAGELINK,
            fans_TUTORIAL,
            fans_SONGNAME1,
            fans_SONGURL1,
            fans_SONGNAME2,
            fans_SONGURL2,
            fans_SONGNAME3,
            fans_SONGURL3};


    //CREATE SQLITE
    public FanProjectSQLiteHelper (Context context) {
        // Passes version 1; the framework runs onCreate when the database file is new and
        // onUpgrade when an older stored version is found.
        super(context, database_NAME, null, database_VERSION);
    }


    /**
     * Builds the table with integer id, lmuid and status columns and text for every other field.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // FANS TABLE CREATE STATEMENT
        String CREATE_FANS_TABLE = "CREATE TABLE " +
                table_FANS +
                " ( " +
                fans_ID +
                " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                fans_LMUID +
                "  INTEGER UNIQUE, "+
                fans_STATUS + " INTEGER, " +
                fans_CONCERT + " TEXT, " +
                fans_ARTIST + " TEXT, " +
                fans_FANBASE + " TEXT, " +
                fans_PROJECTNAME + " TEXT, " +
                fans_DATE + " TEXT, " +
                fans_PLACE + " TEXT, " +
                fans_LINK + " TEXT, " +
                fans_IMAGELINK + " TEXT, " +
                fans_TUTORIAL + " TEXT, " +
                //CREATE ALL SONGS
                fans_SONGNAME1 + " TEXT, " +
                fans_SONGURL1 + " TEXT, " +
                fans_SONGNAME2 + " TEXT, " +
                fans_SONGURL2 + " TEXT, " +
                fans_SONGNAME3 + " TEXT, " +
                fans_SONGURL3 + " TEXT)";

        // CREATE FANS TABLE
        db.execSQL(CREATE_FANS_TABLE);
    }

    /**
     * Drops the table and rebuilds it through onCreate, discarding every row whatever the version
     * numbers; the fragment calls it directly to clear the table before each refresh.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db,
                          int oldVersion, int newVersion) {

        // DROP OLD TABLES
        db.execSQL("DROP TABLE IF EXISTS " + table_FANS);

        //CREATE NEW
        this.onCreate(db);
    }

    //---------------------------------------------------------------------
    public void createFans(int id,
                           int lmuid,
                           int status,
                           String concert,
                           String artist,
                           String fanbase,
                           String name,
                           String date,
                           String place,
                           String link,
                           String imagelink,
                           String tutorial,
                           //CREATE ALL SONGS
                           String songname1,
                           String songurl1,
                           String songname2,
                           String songurl2,
                           String songname3,
                           String songurl3){
        // 1. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();

        // 2. create ContentValues to add key "column"/value
        ContentValues values = new ContentValues();
        // An explicit id overrides AUTOINCREMENT, so stored ids equal the caller's loop index. A
        // repeated id or lmuid makes insert return -1 without throwing, and that row is simply not
        // stored.
        values.put(fans_ID, id);
        values.put(fans_LMUID, lmuid);
        values.put(fans_STATUS, status);
        values.put(fans_CONCERT, concert);
        values.put(fans_ARTIST, artist);
        values.put(fans_FANBASE, fanbase);
        values.put(fans_PROJECTNAME, name);
        values.put(fans_DATE, date);
        values.put(fans_PLACE, place);
        values.put(fans_LINK, link);
        values.put(fans_IMAGELINK, imagelink);
        values.put(fans_TUTORIAL, tutorial);
        //INSERT ALL SONGS
        values.put(fans_SONGNAME1, songname1);
        values.put(fans_SONGURL1, songurl1);
        values.put(fans_SONGNAME2, songname2);
        values.put(fans_SONGURL2, songurl2);
        values.put(fans_SONGNAME3, songname3);
        // Each call opens the writable database and closes it after its single insert, so a
        // refresh of n projects opens and closes it n times.
        values.put(fans_SONGURL3, songurl3);

        // 3. insert
        db.insert(table_FANS,null, values);

        // 4. close
        db.close();
    }

    /**
     * No ORDER BY is used; the cursor is walked from its last row back to its first, so the list
     * is the reverse of the query's order. Example: ids 0, 1, 2 in that order give the list 2, 1,
     * 0. An empty table makes moveToLast fail and isBeforeFirst true, so the result is an empty
     * list.
     */
    public ArrayList getAllFans() {
        ArrayList<FanProjectList> results = new ArrayList<FanProjectList>();

        SQLiteDatabase db = this.getReadableDatabase();
        //show last entry first
        Cursor res = db.rawQuery("select * from fans", null);
        //position res on last element, then move back one at a time
        res.moveToLast();

        //loop until the cursor is before the first row
        while(res.isBeforeFirst() == false){
            FanProjectList sr1=new FanProjectList();
            // Integer columns are read as text and parsed back with Integer.valueOf.
            sr1.setFanProjectID(Integer.valueOf(res.getString(res.getColumnIndex(fans_ID))));
            sr1.setFanProjectLMUID(Integer.valueOf(res.getString(res.getColumnIndex(fans_LMUID))));
            sr1.setFanProjectStatus(Integer.valueOf(res.getString(res.getColumnIndex(fans_STATUS))));
            sr1.setFanProjectConcert(res.getString(res.getColumnIndex(fans_CONCERT)));
            sr1.setFanProjectArtist(res.getString(res.getColumnIndex(fans_ARTIST)));
            sr1.setFanProjectFanBase(res.getString(res.getColumnIndex(fans_FANBASE)));
            sr1.setFanProjectName(res.getString(res.getColumnIndex(fans_PROJECTNAME)));
            sr1.setFanProjectDate(res.getString(res.getColumnIndex(fans_DATE)));
            sr1.setFanProjectPlace(res.getString(res.getColumnIndex(fans_PLACE)));
            sr1.setFanProjectLink(res.getString(res.getColumnIndex(fans_LINK)));
            sr1.setFanProjectImageLink(res.getString(res.getColumnIndex(fans_IMAGELINK)));
            sr1.setFanProjectTutorial(res.getString(res.getColumnIndex(fans_TUTORIAL)));
            //INCLUDE ALL SONGS
            sr1.setFanProjectSongName1(res.getString(res.getColumnIndex(fans_SONGNAME1)));
            sr1.setFanProjectSongURL1(res.getString(res.getColumnIndex(fans_SONGURL1)));
            sr1.setFanProjectSongName2(res.getString(res.getColumnIndex(fans_SONGNAME2)));
            sr1.setFanProjectSongURL2(res.getString(res.getColumnIndex(fans_SONGURL2)));
            sr1.setFanProjectSongName3(res.getString(res.getColumnIndex(fans_SONGNAME3)));
            sr1.setFanProjectSongURL3(res.getString(res.getColumnIndex(fans_SONGURL3)));

            results.add(sr1);
            // Stepping back from the first row leaves the cursor before the first row, which ends
            // the loop.
            res.moveToPrevious();
        }

        // 4. close
        res.close();
        // Closing here means the next helper call reopens the database.
        db.close();
        return results;
    }
}
