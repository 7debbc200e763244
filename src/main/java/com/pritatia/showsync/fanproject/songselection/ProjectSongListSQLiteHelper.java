/*
 * Keeps a local SQLite table of fan projects, where each row holds an lmuid, a status, several
 * text fields and three song name and URL slots. The framework calls onCreate the first time the
 * database is opened, and calls onUpgrade when the version stored on the device is lower than
 * database_VERSION. createConcert writes one row per call. getAllConcert reads every row back into
 * ConcertList objects, starting from the last row of the query result. Both methods open the
 * database through the helper and close it before they return.
 */
package com.pritatia.showsync.fanproject.songselection;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pritatia.showsync.concert.main.ConcertList;

import java.util.ArrayList;

public class ProjectSongListSQLiteHelper extends SQLiteOpenHelper {

    //Version Database
    private static final int database_VERSION = 1;

    //DatabaseName
    private static final String database_NAME ="ProjectSongDB";

    //Concert Table
    private static final String table_CONCERT = "projectsong";

    //Concert Table Columns
    private static final String concert_ID = "id";
    /**
     * Declared UNIQUE in onCreate, so a second insert with an lmuid that is already stored is
     * rejected instead of adding a duplicate project.
     */
    private static final String concert_LMUID = "lmuid";
    /**
     * getAllConcert reads this column through getString and Integer.valueOf, so it must hold a
     * non-null integer, like id and lmuid, for the row to be read.
     */
    private static final String concert_STATUS = "status";
    private static final String concert_NAME = "name";
    private static final String concert_ARTIST = "artist";
    private static final String concert_ORGANIZER = "organizer";
    private static final String concert_DATE = "date";
    private static final String concert_PLACE = "place";
    private static final String concert_LINK = "link";
    private static final String concert_IMAGELINK = "imagelink";
    private static final String concert_TUTORIAL = "tutorial";
    private static final String concert_SONGNAME1 = "songname1";
    private static final String concert_SONGURL1 = "songurl1";
    private static final String concert_SONGNAME2 = "songname2";
    private static final String concert_SONGURL2 = "songurl2";
    private static final String concert_SONGNAME3 = "songname3";
    private static final String concert_SONGURL3 = "songurl3";

    //Concert Column names array
    private static final String[] COLUMNS = {concert_ID, concert_LMUID, concert_STATUS, concert_NAME, concert_ARTIST,
                                             concert_ORGANIZER,concert_DATE,concert_PLACE,concert_LINK,concert_IMAGELINK,
                                             concert_TUTORIAL,concert_SONGNAME1,concert_SONGURL1,
                                             concert_SONGNAME2, concert_SONGURL2, concert_SONGNAME3, concert_SONGURL3};

    //Constructor for database initialisation
    public ProjectSongListSQLiteHelper(Context context)
    {
        // The null argument selects the default cursor factory. The database file is not opened or
        // created here, but on the first call to getWritableDatabase or getReadableDatabase.
        super(context,database_NAME,null,database_VERSION);
    }

    //Creating Concert Table
    @Override
    public void onCreate(SQLiteDatabase db) {

        // The column names are written out literally rather than taken from the constants above,
        // so renaming a constant without also editing this string makes inserts and reads target a
        // column that does not exist.
        String CREATE_CONCERT_TABLE = "CREATE TABLE " + table_CONCERT + " ( " +
                                      "id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                                      "lmuid  INTEGER UNIQUE, " +
                                      "status INTEGER, " +
                                      "name TEXT, "+
                                      "artist TEXT, " +
                                      "organizer TEXT, "+
                                      "date TEXT, " +
                                      "place TEXT, "+
                                      "link TEXT, "+
                                      "imagelink TEXT, " +
                                      "tutorial TEXT, "+
                                      "songname1 TEXT, "+
                                      "songurl1 TEXT, "+
                                      "songname2 TEXT, "+
                                      "songurl2 TEXT, "+
                                      "songname3 TEXT, "+
                                      "songurl3 TEXT)";

        db.execSQL(CREATE_CONCERT_TABLE);

    }

    /**
     * Runs when database_VERSION is raised above the version stored on the device. Dropping and
     * recreating the table discards every stored row, so it stays empty until createConcert fills
     * it again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        //drop concert table if existed
        db.execSQL("DROP TABLE IF EXISTS " + table_CONCERT);

        //Create Tables again
        onCreate(db);
    }

    // Concert Table Operations
    // Add Concert
    public void createConcert(int id,int lmuid, int status, String name, String artist, String organizer,String date,String place,String link,
                              String imagelink, String tutorial, String songname1, String songurl1,String songname2,
                              String songurl2,String songname3, String songurl3) {

        //Get Reference of the writable db
        SQLiteDatabase db = this.getWritableDatabase();


        // Every column is set explicitly, including id, so the caller's id is stored in place of
        // an AUTOINCREMENT value. SQLiteDatabase.insert returns -1 instead of throwing when the id
        // or lmuid already exists. That return value is not used, so the existing row stays
        // unchanged and the call returns normally.
        ContentValues values = new ContentValues();
        values.put(concert_ID,id);
        values.put(concert_LMUID, lmuid); // get LMUID
        values.put(concert_STATUS, status); // get Status
        values.put(concert_NAME, name); // get Name
        values.put(concert_ARTIST, artist); // get Artist
        values.put(concert_ORGANIZER,organizer);
        values.put(concert_DATE,date);
        values.put(concert_PLACE,place);
        values.put(concert_LINK,link);
        values.put(concert_IMAGELINK,imagelink);
        values.put(concert_TUTORIAL,tutorial);
        values.put(concert_SONGNAME1,songname1);
        values.put(concert_SONGURL1,songurl1);
        values.put(concert_SONGNAME2,songname2);
        values.put(concert_SONGURL2,songurl2);
        values.put(concert_SONGNAME3,songname3);
        values.put(concert_SONGURL3,songurl3);

         //Insert row
        db.insert(table_CONCERT, null, values);

        //2. close
        db.close();

    }


    //Get ALL Concerts
    public ArrayList getAllConcert() {


        // The method's return type is a raw ArrayList, so callers receive ConcertList elements and
        // must cast them.
        ArrayList <ConcertList>results = new ArrayList<ConcertList>();

        // 1. get reference to readable DB
        SQLiteDatabase db = this.getReadableDatabase();
        // 2. build the query
        String query = "select * from " + table_CONCERT;


        // 3. moves the cursor to last
        Cursor res = db.rawQuery(query, null);
        // On an empty table, moveToLast fails and isBeforeFirst is already true, so the loop is
        // skipped and an empty list is returned. With rows present, the cursor starts on the last
        // row and each moveToPrevious steps back until it passes row 0. For example, rows A, B, C
        // come back as C, B, A.
        res.moveToLast();
        // 4. walk the rows from last to first
        while (res.isBeforeFirst() == false) {

            //Get next
            ConcertList sr1 = new ConcertList();

            //Get variables
            sr1.setConcertID(Integer.valueOf(res.getString(res.getColumnIndex(concert_ID))));
            // A NULL in id, lmuid or status gives a null string here, and Integer.valueOf then
            // throws NumberFormatException. Every stored row therefore needs these three columns
            // set.
            sr1.setConcertLMUID(Integer.valueOf(res.getString(res.getColumnIndex(concert_LMUID))));
            sr1.setConcertStatus(Integer.valueOf(res.getString(res.getColumnIndex(concert_STATUS))));
            sr1.setConcertName(res.getString(res.getColumnIndex(concert_NAME)));
            sr1.setConcertArtist(res.getString(res.getColumnIndex(concert_ARTIST)));
            sr1.setConcertOrganizer(res.getString(res.getColumnIndex(concert_ORGANIZER)));
            sr1.setConcertDate(res.getString(res.getColumnIndex(concert_DATE)));
            sr1.setConcertPlace(res.getString(res.getColumnIndex(concert_PLACE)));
            sr1.setConcertLink(res.getString(res.getColumnIndex(concert_LINK)));
            sr1.setConcertImageLink(res.getString(res.getColumnIndex(concert_IMAGELINK)));
            sr1.setConcertTutorial(res.getString(res.getColumnIndex(concert_TUTORIAL)));
            sr1.setConcertSongName1(res.getString(res.getColumnIndex(concert_SONGNAME1)));
            sr1.setConcertSongURL1(res.getString(res.getColumnIndex(concert_SONGURL1)));
            sr1.setConcertSongName2(res.getString(res.getColumnIndex(concert_SONGNAME2)));
            sr1.setConcertSongURL2(res.getString(res.getColumnIndex(concert_SONGURL2)));
            sr1.setConcertSongName3(res.getString(res.getColumnIndex(concert_SONGNAME3)));
            sr1.setConcertSongURL3(res.getString(res.getColumnIndex(concert_SONGURL3)));

            // add a new concert
            results.add(sr1);
            // Stepping back from row 0 leaves the cursor before the first row, which ends the loop
            // after the first row has been added.
            res.moveToPrevious();
        }


        // The cursor is released before the database is closed. Because db.close runs here and in
        // createConcert, each call reopens the database.
        res.close();
        db.close();

        return results;
    }





}
