/*
 * The static fields are in-memory state shared by every screen: SplashScreenActivity sets
 * sSettings, and MainActivity reads sBuyTickerUrl and drains sLogItems. Persistent data goes
 * through Realm transactions or SharedPreferences. Methods that take a Realm use the caller's
 * instance and leave it open. saveUserData and saveLineUp open and close the default instance
 * themselves, and each replaces every stored object of its class within one transaction.
 */
package com.tellerel.likefmapp.model;

import android.content.Context;

import com.tellerel.likefmapp.model.pojo.ArtistData;
import com.tellerel.likefmapp.model.pojo.ConcertProgramItem;
import com.tellerel.likefmapp.model.pojo.LineUpItem;
import com.tellerel.likefmapp.model.pojo.LogItem;
import com.tellerel.likefmapp.model.pojo.SettingsResponse;
import com.tellerel.likefmapp.model.pojo.UserData;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmResults;

/**
 * Data loaded at launch, the usage log waiting to be sent, and what the app stores: the user, the
 * contestant number and the line-up in Realm, the registration hash in SharedPreferences.
 */
public class DataManager {

    private static final String PREFERENCES_NAME = "likefm";
    private static final String KEY_HASH = "hash";

    public static SettingsResponse sSettings;
    public static List<ArtistData> sArtistsData = new ArrayList<>();
    public static List<String> sArtistsImages = new ArrayList<>();
    public static List<ConcertProgramItem> sConcertProgram;
    public static String sBuyTickerUrl;
    /**
     * The log is appended here and read by MainActivity.sendLogData, which copies it and removes
     * only the items the backend accepted, so items added during a send stay for the next one.
     */
    public static final List<LogItem> sLogItems = new ArrayList<>();

    public static void addLogItem(LogItem logItem) {
        sLogItems.add(logItem);
    }

    public static UserData getUserData(Realm realm) {
        // findFirst returns null when no user is stored, and callers treat that as signed out.
        return realm.where(UserData.class).findFirst();
    }

    public static void saveUserData(UserData userData) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Deleting first keeps at most one UserData, so findFirst always returns the latest
        // sign-in.
        realm.delete(UserData.class);
        realm.copyToRealm(userData);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Returns 0 while the user has not registered a ticket.
     */
    public static int getContestantNumber(Realm realm) {
        UserData userData = getUserData(realm);
        return userData == null ? 0 : userData.getContestantNumber();
    }

    public static void addContestantNumber(Realm realm, int contestantNumber) {
        realm.beginTransaction();
        // Requires a stored user, because getUserData returns null when none exists; it must run
        // on the thread that owns the given Realm.
        getUserData(realm).setContestantNumber(contestantNumber);
        realm.commitTransaction();
    }

    public static String getHash(Context context) {
        // Returns null until saveHash has been called on this device.
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(KEY_HASH, null);
    }

    public static void saveHash(Context context, String hash) {
        // apply writes to disk in the background, but getHash sees the new value at once.
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(KEY_HASH, hash).apply();
    }

    public static void saveLineUp(List<ArtistData> lineUp) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Clearing the old items first makes the stored line-up match exactly the list passed in.
        realm.delete(LineUpItem.class);
        for (ArtistData artistData : lineUp) {
            realm.copyToRealm(new LineUpItem(artistData));
        }
        realm.commitTransaction();
        realm.close();
    }

    public static RealmResults<LineUpItem> getLineUpAsync(Realm realm) {
        // The results start empty and fill in the background, so the caller must listen for
        // changes and keep the Realm open while it uses them.
        return realm.where(LineUpItem.class).findAllAsync();
    }
}
