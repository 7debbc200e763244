/*
 * Holds the values of one fan project row: plain getters and setters over the columns of the fans
 * table. FanProjectSQLiteHelper.getAllFans fills them, the adapter reads the image link, status,
 * date, concert and fanbase, and the fragment's click handler reads id and status.
 */
package com.pritatia.showsync.fanproject.main;

public class FanProjectList {

    /**
     * Row id from the table; the fragment stores it as 0..n-1 in response order and mirrors it
     * against the list size on click.
     */
    private int id;
    /**
     * The server's project_id, kept in a UNIQUE column, so no two stored rows share it.
     */
    private int lmuid;
    /**
     * 1 makes a click open song selection; 2 greys the image in the adapter and makes a click show
     * a toast.
     */
    private int status;
    private String concert;
    private String artist;
    private String fanbase;
    private String projectname;
    private String date;
    private String place;
    private String link;
    /**
     * Address the adapter passes to the image loader for the row's picture.
     */
    private String imagelink;
    private String tutorial;
    /**
     * First of three song slots, each name paired with the URL of the same number, filled from
     * project_songnameN and project_songurlN.
     */
    private String songname1;
    private String songurl1;
    private String songname2;
    private String songurl2;
    private String songname3;
    private String songurl3;

    public int getFanProjectID() {
        return id;
    }
    public void setFanProjectID(int id) {
        this.id = id;
    }
    public int getFanProjectLMUID() {
        return lmuid;
    }
    public void setFanProjectLMUID(int lmuid) {
        this.lmuid = lmuid;
    }
    public int getFanProjectStatus() {
        return status;
    }
    public void setFanProjectStatus(int status) {
        this.status = status;
    }
    public String getFanProjectConcert() {
        return concert;
    }
    public void setFanProjectConcert(String concert) {
        this.concert = concert;
    }
    public String getFanProjectArtist() {
        return artist;
    }
    public void setFanProjectArtist(String artist) {
        this.artist = artist;
    }
    public String getFanProjectFanBase() {
        return fanbase;
    }
    public void setFanProjectFanBase(String fanbase) {
        this.fanbase = fanbase;
    }
    public String getFanProjectName() {
        return projectname;
    }
    public void setFanProjectName(String projectname) {
        this.projectname = projectname;
    }
    public String getFanProjectDate() {
        return date;
    }
    public void setFanProjectDate(String date) {
        this.date = date;
    }
    public String getFanProjectPlace() {
        return place;
    }
    public void setFanProjectPlace(String place) {
        this.place = place;
    }
    public String getFanProjectLink() {
        return link;
    }
    public void setFanProjectLink(String link) {
        this.link = link;
    }
    public String getFanProjectImageLink() {
        return imagelink;
    }
    public void setFanProjectImageLink(String imagelink) {
        this.imagelink = imagelink;
    }
    public String getFanProjectTutorial() {
        return tutorial;
    }
    public void setFanProjectTutorial(String tutorial) {
        this.tutorial = tutorial;
    }
    public String getFanProjectSongName1() {
        return songname1;
    }
    public void setFanProjectSongName1(String songname1) {
        this.songname1 = songname1;
    }
    public String getFanProjectSongURL1() {
        return songurl1;
    }
    public void setFanProjectSongURL1(String songurl1) {
        this.songurl1 = songurl1;
    }
    public String getFanProjectSongName2() {
        return songname2;
    }
    public void setFanProjectSongName2(String songname2) {
        this.songname2 = songname2;
    }
    public String getFanProjectSongURL2() {
        return songurl2;
    }
    public void setFanProjectSongURL2(String songurl2) {
        this.songurl2 = songurl2;
    }
    public String getFanProjectSongName3() {
        return songname3;
    }
    public void setFanProjectSongName3(String songname3) {
        this.songname3 = songname3;
    }
    public String getFanProjectSongURL3() {
        return songurl3;
    }
    public void setFanProjectSongURL3(String songurl3) {
        this.songurl3 = songurl3;
    }
}
