/*
 * Realm-stored copy of the artist fields a saved line-up needs. Realm uses the no-argument
 * constructor, and the other constructor copies the name, track title and photo from an
 * ArtistData.
 */
package com.tellerel.likefmapp.model.pojo;

import io.realm.RealmObject;

public class LineUpItem extends RealmObject {

    private String artistName;
    private String trackTitle;
    private String photo;

    public LineUpItem() {
    }

    public LineUpItem(ArtistData artistData) {
        artistName = artistData.getArtistName();
        trackTitle = artistData.getTrackTitle();
        photo = artistData.getPhoto();
    }

    public String getArtistName() {
        return artistName;
    }

    public String getTrackTitle() {
        return trackTitle;
    }

    public String getPhoto() {
        return photo;
    }
}
