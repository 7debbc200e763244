package com.pritatia.showsync.fanproject.songselection;

/**
 * One song row of a song selection: the concert's or project's LMUID, the title and the URL.
 */
public class SongSelectionList {
    private int lmuid;
    private String songTitle;
    private String songURL;

    public int getLMUID() {
        return lmuid;
    }

    public void setLMUID(int lmuid) {
        this.lmuid = lmuid;
    }

    public String getSongTitle() {
        return songTitle;
    }

    public void setSongTitle(String songTitle) {
        this.songTitle = songTitle;
    }

    public String getSongURL() {
        return songURL;
    }

    public void setSongURL(String songURL) {
        this.songURL = songURL;
    }
}
