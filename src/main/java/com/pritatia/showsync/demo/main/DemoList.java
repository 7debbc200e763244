/*
 * Holds one row of the demo table. DemoSQLiteHelper.getAllDemo fills it, DemoListAdapter shows its
 * artist, song name, image URL and promo link, and DemoFragment reads its song name when a row is
 * tapped.
 */
package com.pritatia.showsync.demo.main;

public class DemoList {

    /**
     * Set from the table's id column. DemoFragment works out the download id from the list
     * position and does not read this field.
     */
    private int id;
    private String demo_artist;
    private String demo_songname;
    private String demo_songurl;
    private String demo_imageurl;
    /**
     * Filled from the table's sequence column, which createDemo writes from the feed's demo_sequrl
     * value.
     */
    private String demo_sequrl;
    private String demo_promourl;

    public int getDemoID() {
        return id;
    }

    public void setDemoID(int id) {
        this.id = id;
    }

    public String getDemoArtist() {
        return demo_artist;
    }

    public void setDemoArtist(String demo_artist) {
        this.demo_artist = demo_artist;
    }

    public String getDemoSongName() {
        return demo_songname;
    }

    public void setDemoSongName(String demo_songname) {
        this.demo_songname = demo_songname;
    }

    public String getDemoSongUrl() {
        return demo_songurl;
    }

    public void setDemoSongUrl(String demo_songurl) {
        this.demo_songurl = demo_songurl;
    }

    public String getDemoImageUrl() {
        return demo_imageurl;
    }

    public void setDemoImageUrl(String demo_imageurl) {
        this.demo_imageurl = demo_imageurl;
    }

    public String getDemoSequenceUrl() {
        return demo_sequrl;
    }

    public void setDemoSequenceUrl(String demo_sequrl) {
        this.demo_sequrl = demo_sequrl;
    }

    public String getDemoPromoUrl() {
        return demo_promourl;
    }

    public void setDemoPromoUrl(String demo_promourl) {
        this.demo_promourl = demo_promourl;
    }
}
