/*
 * Stores concerts with up to three songs each in a local SQLite table and reads them back as
 * ConcertList objects. The constructor names the database and its version. SQLiteOpenHelper calls
 * onCreate the first time the database is opened and calls onUpgrade when the stored version is
 * lower. createConcert writes one row, and getAllConcert returns every row in reverse cursor
 * order. Each of these two methods opens its own connection and closes it before it returns, so
 * nothing stays open between calls.
 */
package com.pritatia.showsync.concert.songselection;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pritatia.showsync.concert.main.ConcertList;

import java.util.ArrayList;

public class ConcertSongListSQLiteHelper extends SQLiteOpenHelper {
	
	/**
	 * A higher value than the one stored on the device makes SQLiteOpenHelper call onUpgrade the
	 * next time the database is opened.
	 */
	private static final int database_VERSION = 1;
	private static final String database_NAME = "ConcertSongDB";
	
	private static final String table_CONCERT = "concertsong";
	private static final String concert_ID = "id";
	private static final String concert_LMUID = "lmuid";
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


	
	private static final String[] COLUMNS = {concert_ID,concert_LMUID,concert_STATUS,concert_NAME,concert_ARTIST,concert_ORGANIZER,concert_DATE, concert_PLACE, concert_LINK, concert_IMAGELINK, concert_TUTORIAL, concert_SONGNAME1, concert_SONGURL1, concert_SONGNAME2, concert_SONGURL2, concert_SONGNAME3, concert_SONGURL3};
	
	public ConcertSongListSQLiteHelper(Context context){
		super (context, database_NAME, null, database_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The UNIQUE constraint on lmuid stops two rows from sharing one, and songs are kept as
		// three fixed name/URL column pairs rather than a separate table, so a concert holds at
		// most three songs.
		String CREATE_CONCERT_TABLE = "CREATE TABLE "+table_CONCERT+" ( "+
				concert_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+
				concert_LMUID+"  INTEGER UNIQUE, "+
				concert_STATUS+" INTEGER, "+
				concert_NAME+" TEXT, "+
				concert_ARTIST+" TEXT, "+
				concert_ORGANIZER+" TEXT, "+
				concert_DATE+" TEXT, "+
				concert_PLACE+" TEXT, "+
				concert_LINK+" TEXT, "+
				concert_IMAGELINK+" TEXT, "+
				concert_TUTORIAL+" TEXT, "+
				concert_SONGNAME1+" TEXT, "+
				concert_SONGURL1+" TEXT, "+
				concert_SONGNAME2+" TEXT, "+
				concert_SONGURL2+" TEXT, "+
				concert_SONGNAME3+" TEXT, "+
				concert_SONGURL3+" TEXT)";
		
		db.execSQL(CREATE_CONCERT_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The table is dropped whatever the old and new versions are, so every stored concert is
		// lost and the table is rebuilt empty.
		db.execSQL("DROP TABLE IF EXISTS " +table_CONCERT);
		this.onCreate(db);
	}
	
	//CREATE FUNCTION
	public void createConcert(int concertID, int concertLMUID, int concertStatus, String concertName, String concertArtist, String concertOrganizer, String concertDate,
							String concertPlace, String concertLink, String concertImageLink, String concertTutorial, String concertSongName1, String concertSongURL1,
							String concertSongName2, String concertSongURL2, String concertSongName3, String concertSongURL3){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		
		// The id is given by the caller instead of being generated; SQLite keeps an explicit value
		// in an AUTOINCREMENT column as given.
		values.put(concert_ID, concertID);
		values.put(concert_LMUID, concertLMUID);
		values.put(concert_STATUS,concertStatus);
		values.put(concert_NAME, concertName);
		values.put(concert_ARTIST, concertArtist);
		values.put(concert_ORGANIZER, concertOrganizer);
		values.put(concert_DATE, concertDate);
		values.put(concert_PLACE, concertPlace);
		values.put(concert_LINK, concertLink);
		values.put(concert_IMAGELINK, concertImageLink);
		values.put(concert_TUTORIAL, concertTutorial);
		values.put(concert_SONGNAME1, concertSongName1);
		values.put(concert_SONGURL1, concertSongURL1);
		values.put(concert_SONGNAME2, concertSongName2);
		values.put(concert_SONGURL2, concertSongURL2);
		values.put(concert_SONGNAME3, concertSongName3);
		values.put(concert_SONGURL3, concertSongURL3);
		
		// SQLiteDatabase.insert catches constraint errors and returns -1 instead of throwing, so a
		// row whose id or lmuid already exists is not written, and the existing row stays as it
		// was.
		db.insert(table_CONCERT, null, values);
		db.close();
	}
	
	//RETRIEVE ALL FUNCTION
	public ArrayList getAllConcert(){
		ArrayList<ConcertList> results = new ArrayList<ConcertList>();
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from "+ table_CONCERT, null);
		
		// newest rows first
		cursor.moveToLast();
		// With an empty table the cursor counts as before-first straight away, so the loop is
		// skipped and an empty list is returned; with cursor order 1, 2, 3 the list comes out as
		// 3, 2, 1.
		while (!cursor.isBeforeFirst()) {
			ConcertList result = new ConcertList();
			
			// The integer columns are read as strings and parsed back into ints before being set.
			result.setConcertID(Integer.valueOf(cursor.getString(cursor.getColumnIndex(concert_ID))));
			result.setConcertLMUID(Integer.valueOf(cursor.getString(cursor.getColumnIndex(concert_LMUID))));
			result.setConcertStatus(Integer.valueOf(cursor.getString(cursor.getColumnIndex(concert_STATUS))));
			result.setConcertName(cursor.getString(cursor.getColumnIndex(concert_NAME)));
			result.setConcertArtist(cursor.getString(cursor.getColumnIndex(concert_ARTIST)));
			result.setConcertOrganizer(cursor.getString(cursor.getColumnIndex(concert_ORGANIZER)));
			result.setConcertDate(cursor.getString(cursor.getColumnIndex(concert_DATE)));
			result.setConcertPlace(cursor.getString(cursor.getColumnIndex(concert_PLACE)));
			result.setConcertLink(cursor.getString(cursor.getColumnIndex(concert_LINK)));
			result.setConcertImageLink(cursor.getString(cursor.getColumnIndex(concert_IMAGELINK)));
			result.setConcertTutorial(cursor.getString(cursor.getColumnIndex(concert_TUTORIAL)));
			result.setConcertSongName1(cursor.getString(cursor.getColumnIndex(concert_SONGNAME1)));
			result.setConcertSongURL1(cursor.getString(cursor.getColumnIndex(concert_SONGURL1)));
			result.setConcertSongName2(cursor.getString(cursor.getColumnIndex(concert_SONGNAME2)));
			result.setConcertSongURL2(cursor.getString(cursor.getColumnIndex(concert_SONGURL2)));
			result.setConcertSongName3(cursor.getString(cursor.getColumnIndex(concert_SONGNAME3)));
			result.setConcertSongURL3(cursor.getString(cursor.getColumnIndex(concert_SONGURL3)));
			
			results.add(result);
			cursor.moveToPrevious();
		}
		
		// Both the cursor and the connection are closed before returning, and the values are
		// already copied into the ConcertList objects, so the list can still be used afterwards.
		cursor.close();
		db.close();
		return results;
	}
}
