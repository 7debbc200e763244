/*
 * Keeps a local copy of the fetched concerts in a single SQLite table named concert in the
 * database ConcertDB. The fragment drops and rebuilds the table through onUpgrade, fills it with
 * createConcert one row at a time, and reads it back with getAllConcert, which also serves as the
 * offline fallback. createConcert and getAllConcert each open the database and close it again
 * before returning.
 */
package com.pritatia.showsync.concert.main;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class ConcertSQLiteHelper extends SQLiteOpenHelper {
    /**
     * onUpgrade wipes all rows, so raising this version would also clear the cache when the helper
     * next opens the database.
     */
    private static final int database_VERSION = 1;
    private static final String database_NAME = "ConcertDB";
    private static final String table_CONCERT = "concert";
    private static final String[] COLUMNS= {"id", "lmuid", "status","name", "artist", "organizer", "date", "place", "link", "imagelink", "tutorial", "songname1", "songurl1", "songname2","songurl2", "songname3", "songurl3"};
    private static final String concert_ID = "id";
    private static final String concert_LMUID= "lmuid";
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
    private static final String concert_SONGURL2= "songurl2";
    private static final String concert_SONGNAME3 = "songname3";
    private static final String concert_SONGURL3 = "songurl3";


    public ConcertSQLiteHelper(Context context) {
        super(context, database_NAME, null, database_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is the primary key and receives the explicit index from createConcert rather than a
        // generated one. lmuid is UNIQUE, so a second row with the same server id is rejected.
        String CREATE_CONCERT_TABLE =
                "CREATE TABLE concert ("
                        + " id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + " lmuid  INTEGER UNIQUE, "
                        + " status INTEGER, "
                        + " name TEXT, "
                        + " artist TEXT, "
                        + " organizer TEXT, "
                        + " date TEXT, "
                        + " place TEXT, "
                        + " link TEXT, "
                        + " imagelink TEXT, "
                        + " tutorial TEXT, "
                        + " songname1 TEXT, "
                        + " songurl1 TEXT, "
                        + " songname2 TEXT, "
                        + " songurl2 TEXT, "
                        + " songname3 TEXT, "
                        + " songurl3 TEXT)";
        db.execSQL(CREATE_CONCERT_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Ignores both version numbers: any call drops the table and all its rows, then onCreate
        // rebuilds it empty. The fragment relies on this to clear the cache before refilling it.
        db.execSQL("DROP TABLE IF EXISTS concert");
        this.onCreate(db);
    }

    public void createConcert(int id, int lmuid, int status, String name, String artist, String organizer, String date, String place, String link, String imagelink, String tutorial, String songname1, String songurl1, String songname2, String songurl2, String songname3, String songurl3) {
        // Opens and closes the database for every row, so filling n concerts opens it n times.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(concert_ID, id);
        values.put(concert_LMUID, lmuid);
        values.put(concert_STATUS, status);
        values.put(concert_NAME, name);
        values.put(concert_ARTIST, artist);
        values.put(concert_ORGANIZER, organizer);
        values.put(concert_DATE, date);
        values.put(concert_PLACE, place);
        values.put(concert_LINK, link);
        values.put(concert_IMAGELINK, imagelink);
        values.put(concert_TUTORIAL, tutorial);
        values.put(concert_SONGNAME1, songname1);
        values.put(concert_SONGURL1, songurl1);
        values.put(concert_SONGNAME2, songname2);
        values.put(concert_SONGURL2, songurl2);
        values.put(concert_SONGNAME3, songname3);
        values.put(concert_SONGURL3, songurl3);
        // On a constraint failure such as a repeated id or lmuid, insert returns -1 instead of
        // throwing; such a row is simply not stored and the caller carries on.
        db.insert(table_CONCERT, null, values);
        db.close();
    }

    /**
     * Reads every row into a ConcertList, walking the cursor from the last row back to the first,
     * so the list is in reverse cursor order. On an empty table moveToLast leaves the cursor
     * before the first row and the loop is skipped, giving an empty list.
     */
    public ArrayList getAllConcert(){
        ArrayList<ConcertList> results = new ArrayList<ConcertList>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from concert",null);
        res.moveToLast();
        while(res.isBeforeFirst() == false){

            ConcertList sr1 = new ConcertList();
            // The integer columns are read as strings and parsed; a NULL in id, lmuid or status
            // would make Integer.valueOf throw.
            sr1.setConcertID(Integer.valueOf(res.getString(res.getColumnIndex(concert_ID))));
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
            results.add(sr1);
            // Moving back from the first row puts the cursor before it, which makes isBeforeFirst
            // true and ends the loop.
            res.moveToPrevious();
        }
        res.close();
        db.close();
        return results;
    }
}
