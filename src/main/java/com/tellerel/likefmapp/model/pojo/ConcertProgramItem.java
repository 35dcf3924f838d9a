/*
 * Holds one program entry: artist, track and startFrom, set only through setters, with no getters.
 */
package com.tellerel.likefmapp.model.pojo;

public class ConcertProgramItem {

    private String artist;
    private String track;
    private long startFrom;

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setTrack(String track) {
        this.track = track;
    }

    public void setStartFrom(long startFrom) {
        this.startFrom = startFrom;
    }
}
