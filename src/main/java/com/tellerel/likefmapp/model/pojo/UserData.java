/*
 * Realm-stored signed-in user: network type, token, profile link, full name, avatar and contestant
 * number. A new object starts with contestantNumber 0, which DataManager.getContestantNumber
 * treats as no ticket registered. DataManager.saveUserData deletes any old object before saving,
 * so at most one is stored.
 */
package com.tellerel.likefmapp.model.pojo;

import io.realm.RealmObject;

public class UserData extends RealmObject {

    /**
     * LoginFragment sets "ok" for an Odnoklassniki sign-in.
     */
    private String snType;
    private String token;
    private String socialLink;
    private String fullName;
    private String avatar;
    /**
     * Changed in place by DataManager.addContestantNumber inside a Realm transaction.
     */
    private int contestantNumber;

    public String getSnType() {
        return snType;
    }

    public void setSnType(String snType) {
        this.snType = snType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSocialLink() {
        return socialLink;
    }

    public void setSocialLink(String socialLink) {
        this.socialLink = socialLink;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getContestantNumber() {
        return contestantNumber;
    }

    public void setContestantNumber(int contestantNumber) {
        this.contestantNumber = contestantNumber;
    }
}
