/*
 * Plain holder for one stored concert row, filled column by column in
 * ConcertSQLiteHelper.getAllConcert and read by the adapter and the fragment's click handlers; it
 * does no checks of its own.
 */
package com.pritatia.showsync.concert.main;

public class ConcertList {
    /**
     * Row id in the local table; the fragment inserts it as the concert's index in the fetched
     * JSON array and maps it back to a list position on click.
     */
    private int id;
    /**
     * Holds the concert_id value from the server, stored in the table's UNIQUE lmuid column.
     */
    private int lmuid;
    /**
     * The code reacts to two values: 1 makes the row open SongSelection, 2 shows a toast and the
     * adapter greys out the image.
     */
    private int status;
    private String name;
    private String artist;
    private String organizer;
    /**
     * Kept as the server's text and shown as is; nothing parses it.
     */
    private String date;
    private String place;
    private String link;
    /**
     * URL the adapter hands to ImageLoader for the row's picture.
     */
    private String imagelink;
    private String tutorial;
    /**
     * Three fixed name and URL pairs, one per column, copied as is from the JSON fields
     * concert_songname1 through concert_songurl3.
     */
    private String songname1;
    private String songurl1;
    private String songname2;
    private String songurl2;
    private String songname3;
    private String songurl3;

    public int getConcertID() { return id; }
    public void setConcertID(int id) { this.id = id; }

    public int getConcertLMUID() { return lmuid; }
    public void setConcertLMUID(int lmuid) { this.lmuid = lmuid; }

    public int getConcertStatus() {
        return status;
    }
    public void setConcertStatus(int status) {
        this.status = status;
    }

    public String getConcertName() {
        return name;
    }
    public void setConcertName(String name) {
        this.name = name;
    }

    public String getConcertArtist() {
        return artist;
    }
    public void setConcertArtist(String artist) {
        this.artist = artist;
    }

    public String getConcertOrganizer() {
        return organizer;
    }
    public void setConcertOrganizer(String organizer) {
        this.organizer = organizer;
    }

    public String getConcertDate() {
        return date;
    }
    public void setConcertDate(String date) {
        this.date = date;
    }

    public String getConcertPlace() {
        return place;
    }
    public void setConcertPlace(String place) {
        this.place = place;
    }

    public String getConcertLink() {
        return link;
    }
    public void setConcertLink(String link) {
        this.link = link;
    }

    public String getConcertImageLink() {
        return imagelink;
    }
    public void setConcertImageLink(String imagelink) {
        this.imagelink = imagelink;
    }

    public String getConcertTutorial() {
        return tutorial;
    }
    public void setConcertTutorial(String tutorial) {
        this.tutorial = tutorial;
    }

    public String getConcertSongName1() {
        return songname1;
    }
    public void setConcertSongName1(String songname1) {
        this.songname1 = songname1;
    }

    public String getConcertSongURL1() {
        return songurl1;
    }
    public void setConcertSongURL1(String songurl1) {
        this.songurl1 = songurl1;
    }

    public String getConcertSongName2() {
        return songname2;
    }
    public void setConcertSongName2(String songname2) {
        this.songname2 = songname2;
    }

    public String getConcertSongURL2() {
        return songurl2;
    }
    public void setConcertSongURL2(String songurl2) {
        this.songurl2 = songurl2;
    }

    public String getConcertSongName3() {
        return songname3;
    }
    public void setConcertSongName3(String songname3) {
        this.songname3 = songname3;
    }

    public String getConcertSongURL3() {
        return songurl3;
    }
    public void setConcertSongURL3(String songurl3) {
        this.songurl3 = songurl3;
    }
}
