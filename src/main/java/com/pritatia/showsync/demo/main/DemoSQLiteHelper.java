/*
 * Keeps the demo feed in a local SQLite table. DemoFragment calls onUpgrade to drop and recreate
 * the table, then calls createDemo once for each feed entry. getAllDemo reads every row back in
 * reverse query order. Each write and read opens the database and closes it again before
 * returning.
 */
package com.pritatia.showsync.demo.main;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DemoSQLiteHelper extends SQLiteOpenHelper {
    /**
     * Stays at 1, so the shown onUpgrade runs only when DemoFragment calls it directly, not
     * because of a version change.
     */
    private static final int database_VERSION = 1;
    private static final String database_NAME = "DemoDB";
    private static final String table_DEMO = "demo";

    private static final String demo_ID = "id";
    private static final String demo_ARTIST = "artist";
    private static final String demo_SONGNAME = "songname";
    private static final String demo_SONGURL = "songurl";
    private static final String demo_IMAGEURL = "imageurl";
    private static final String demo_SEQUENCE = "sequence";
    private static final String demo_PROMOURL = "promourl";

    private static final String[] COLUMNS = {demo_ID,demo_ARTIST, demo_SONGNAME, demo_SONGURL, demo_IMAGEURL, demo_PROMOURL, demo_SEQUENCE};

    public DemoSQLiteHelper(Context context) {
        super(context, database_NAME, null, database_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column names are written out in this statement and must match the column constants,
        // which createDemo and getAllDemo use.
        String CREATE_DEMO_TABLE = "CREATE TABLE demo ( id INTEGER PRIMARY KEY AUTOINCREMENT, artist TEXT, songname TEXT, songurl TEXT, imageurl TEXT, sequence TEXT, promourl TEXT)";
        db.execSQL(CREATE_DEMO_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //DROP TABLE IF EXISTS
        db.execSQL("DROP TABLE IF EXISTS demo");

        this.onCreate(db);
    }

    /**
     * The id is given explicitly, which overrides AUTOINCREMENT, so row ids follow the caller's
     * numbering.
     */
    public void createDemo(int idDemo, String artist, String songname, String songurl, String imageurl, String sequenceurl, String promourl) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(demo_ID, idDemo);
        values.put(demo_ARTIST, artist);
        values.put(demo_SONGNAME, songname);
        values.put(demo_SONGURL, songurl);
        values.put(demo_IMAGEURL, imageurl);
        values.put(demo_SEQUENCE, sequenceurl);
        values.put(demo_PROMOURL, promourl);

        // SQLiteDatabase.insert reports a failure, such as an id that is already present, by
        // returning -1 instead of throwing, and that result is not checked here.
        db.insert(table_DEMO,
                null,
                values);

        db.close();
    }

    /**
     * Walks the result from the last row back to the first. If the query returns ids 1, 2 and 3,
     * the list holds 3, 2 and 1. On an empty table, moveToLast fails and isBeforeFirst is true, so
     * the list is returned empty.
     */
    public ArrayList getAllDemo() {
        ArrayList<DemoList> results = new ArrayList<DemoList>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor =
                db.rawQuery("select * from demo", null);

        cursor.moveToLast();

        while(!cursor.isBeforeFirst()) {

            DemoList demo = new DemoList();

            // The id is read as text and parsed back to an int.
            demo.setDemoID(Integer.valueOf(cursor.getString(cursor.getColumnIndex("id"))));
            demo.setDemoArtist(cursor.getString(cursor.getColumnIndex("artist")));
            demo.setDemoSongName(cursor.getString(cursor.getColumnIndex("songname")));
            demo.setDemoSongUrl(cursor.getString(cursor.getColumnIndex("songurl")));
            demo.setDemoImageUrl(cursor.getString(cursor.getColumnIndex("imageurl")));
            demo.setDemoSequenceUrl(cursor.getString(cursor.getColumnIndex("sequence")));
            demo.setDemoPromoUrl(cursor.getString(cursor.getColumnIndex("promourl")));
            //Add demo to results, newest first
            results.add(demo);

            cursor.moveToPrevious();
        }

        cursor.close();
        db.close();


        return results;
    }
}
