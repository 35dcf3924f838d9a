/*
 * Mutable holder for one artist's name, photo, track, code and track title, with plain getters and
 * setters and no checks, so any field may be null. LineUpItem copies only the name, track title
 * and photo from it when a line-up is saved.
 */
package com.tellerel.likefmapp.model.pojo;

public class ArtistData {

    private String artistName;
    private String photo;
    private String track;
    private String code;
    private String trackTitle;

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getTrack() {
        return track;
    }

    public void setTrack(String track) {
        this.track = track;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTrackTitle() {
        return trackTitle;
    }

    public void setTrackTitle(String trackTitle) {
        this.trackTitle = trackTitle;
    }
}
