/*
 * Reads the backend's JSON responses into DataManager's static fields or small result objects, and
 * builds the JSON bodies for the line-up and the event log. Static methods work alone, while the
 * instance methods parse through parseResponseStatus, which also records the response's status
 * code in mCode for getCode to report afterwards. Every method that reads a ResponseBody consumes
 * it with string(), so a body can be parsed only once. Failures go to Logger and leave results
 * null, unchanged or partly filled rather than throwing.
 */
package com.tellerel.likefmapp.utils;

import android.support.annotation.Nullable;

import com.tellerel.likefmapp.model.DataManager;
import com.tellerel.likefmapp.model.pojo.ArtistData;
import com.tellerel.likefmapp.model.pojo.ConcertProgramItem;
import com.tellerel.likefmapp.model.pojo.LogItem;
import com.tellerel.likefmapp.model.pojo.RegistrationResponseData;
import com.tellerel.likefmapp.model.pojo.UserData;
import com.tellerel.likefmapp.network.ApiFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    /**
     * Code reported when no status code could be read.
     */
    public static final int ERROR = -1;

    /**
     * Status code from this instance's latest parse through parseResponseStatus; it starts as
     * ERROR.
     */
    private int mCode = ERROR;

    public static void parseBuyTicketUrl(ResponseBody responseBody) {
        try {
            JSONObject rootJson = new JSONObject(responseBody.string());
            // An absent or JSON-null widget_url stores null, while a parse failure leaves the
            // previous value in place.
            DataManager.sBuyTickerUrl = optString(rootJson, "widget_url");
        } catch (JSONException | IOException e) {
            Logger.printError("Failed to parse buy ticker url left to concert", e);
        }
    }

    @Nullable
    public String parseConcertTime(ResponseBody responseBody) {
        String actualTime = null;
        try {
            JSONObject rootJson = parseResponseStatus(responseBody);
            actualTime = optString(rootJson, "time");
        } catch (JSONException | IOException e) {
            Logger.printError("Failed to parse time left to concert", e);
        }
        return actualTime;
    }

    public void parseArtistsData(ResponseBody responseBody) {
        try {
            JSONObject rootJson = parseResponseStatus(responseBody);
            JSONArray jsonArray = rootJson.getJSONArray("artists");
            int length = jsonArray.length();
            // An empty array returns before the lists are replaced, so DataManager keeps whatever
            // artists it already had.
            if (length <= 0) {
                return;
            }
            DataManager.sArtistsData = new ArrayList<>(length);
            // Only artists with a photo_slider_mobile value add an image, so this list can be
            // shorter than sArtistsData and its positions need not match.
            DataManager.sArtistsImages = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                ArtistData artistData = new ArtistData();
                artistData.setArtistName(item.optString("name"));
                // Relative paths gain the base URL, so "/img/a.jpg" becomes BASE_URL +
                // "/img/a.jpg"; a missing value stays null rather than becoming the bare host.
                artistData.setPhoto(appendBaseUrl(optString(item, "photo")));
                artistData.setTrack(appendBaseUrl(optString(item, "track")));
                // Unlike the other keys, code is required: if an item lacks it, getString throws,
                // the loop stops and the lists keep only the items before it.
                artistData.setCode(item.getString("code"));
                DataManager.sArtistsData.add(artistData);

                String imageUrl = optString(item, "photo_slider_mobile");
                if (imageUrl != null) {
                    DataManager.sArtistsImages.add(ApiFactory.BASE_URL + imageUrl);
                }
            }
        } catch (JSONException | IOException e) {
            Logger.printError("Failed to parse artists data", e);
        }
    }

    public void parseConcertProgram(ResponseBody responseBody) {
        try {
            JSONObject rootJson = parseResponseStatus(responseBody);
            JSONArray jsonArray = rootJson.getJSONArray("program");
            int length = jsonArray.length();
            // As with artists, an empty program leaves the previous sConcertProgram in place.
            if (length <= 0) {
                return;
            }
            DataManager.sConcertProgram = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                ConcertProgramItem programItem = new ConcertProgramItem();
                programItem.setArtist(item.optString("artist"));
                programItem.setTrack(item.optString("title"));
                programItem.setStartFrom(item.optLong("startfrom", 0));
                DataManager.sConcertProgram.add(programItem);
            }
        } catch (JSONException | IOException e) {
            Logger.printError("Failed to parse concert program", e);
        }
    }

    /**
     * Builds a UserData from a Facebook profile response; the avatar comes from the nested
     * picture.data.url and stays unset if either level is missing.
     */
    public static UserData parseFbUserResponse(JSONObject response) {
        UserData result = new UserData();
        result.setSnType("fb");
        result.setSocialLink(optString(response,"link"));
        result.setFullName(optString(response,"name"));

        JSONObject pictureJson = response.optJSONObject("picture");
        if (pictureJson != null) {
            JSONObject dataJson = pictureJson.optJSONObject("data");
            if (dataJson != null) {
                result.setAvatar(optString(dataJson, "url"));
            }
        }
        return result;
    }

    public static String parseOkAuthorizationResponse(JSONObject response) {
        return response.optString("access_token", null);
    }

    public RegistrationResponseData parseRegistrationResponse(ResponseBody responseBody) {
        RegistrationResponseData data = new RegistrationResponseData();
        try {
            JSONObject rootJson = parseResponseStatus(responseBody);
            // Missing fields fall back to 0 for user_id and an empty string for hash; a failed
            // parse returns data with its initial field values.
            data.contestantNumber = rootJson.optInt("user_id");
            data.hash = rootJson.optString("hash");
        } catch (JSONException | IOException e) {
            Logger.printError("Failed to parse registration response", e);
        }
        return data;
    }

    public static String formLineUpJson(List<ArtistData> lineUpData, String hash, String deviceId) {
        JSONObject rootJson = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            // A null hash is left out entirely, so the server sees no hash key rather than a null
            // value.
            if (hash != null) {
                rootJson.put("hash", hash);
            }
            rootJson.put("deviceid", deviceId);
            rootJson.put("type", "mobile");
            // sort records each artist's position in the list, so three items are sent with sort
            // 0, 1 and 2.
            int i = 0;
            for (ArtistData item : lineUpData) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("artist", item.getCode());
                jsonObject.put("comment", item.getTrackTitle());
                jsonObject.put("sort", i++);
                jsonArray.put(jsonObject);
            }
            rootJson.put("lineup", jsonArray);
        } catch (JSONException e) {
            Logger.printError("Failed to form line up json", e);
        }
        // If a JSONException occurs midway, whatever was added before it is still returned.
        return rootJson.toString();
    }

    public static String formLogJson(List<LogItem> logItems, String hash, String deviceId) {
        JSONObject rootJson = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            if (hash != null) {
                rootJson.put("hash", hash);
            }
            rootJson.put("deviceid", deviceId);
            for (LogItem item : logItems) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("datetime", item.getTimestamp());
                jsonObject.put("screen", item.getScreen());
                jsonObject.put("element", item.getEvent());
                jsonArray.put(jsonObject);
            }
            rootJson.put("logdata", jsonArray);
        } catch (JSONException e) {
            Logger.printError("Failed to form log json", e);
        }
        return rootJson.toString();
    }

    /**
     * Returns the first entry's urlStream, or null when the result array is missing or empty or
     * its first entry has no such key.
     */
    public static String parseRadioStreamsResponse(ResponseBody responseBody) {
        String result = null;
        try {
            JSONObject rootJson = new JSONObject(responseBody.string());
            JSONArray jsonArray = rootJson.optJSONArray("result");
            if (jsonArray != null && jsonArray.length() > 0) {
                result = jsonArray.getJSONObject(0).optString("urlStream", null);
            }
        } catch (JSONException | IOException e) {
            Logger.printError("Failed to parse radio streams response", e);
        }
        return result;
    }

    private JSONObject parseResponseStatus(ResponseBody responseBody) throws JSONException, IOException {
        JSONObject rootJson = new JSONObject(responseBody.string());
        JSONObject statusJson = rootJson.optJSONObject("status");
        if (statusJson != null) {
            // The code is overwritten only when a status object exists; otherwise mCode keeps the
            // value from an earlier call on this instance.
            mCode = statusJson.optInt("code", ERROR);
        }
        return rootJson;
    }

    /**
     * Static counterpart of parseResponseStatus that returns the code instead of storing it,
     * giving ERROR when status or its code is missing or the body cannot be parsed.
     */
    public static int parseResponseCode(ResponseBody responseBody) {
        int code = ERROR;
        try {
            JSONObject rootJson = new JSONObject(responseBody.string());
            JSONObject statusJson = rootJson.optJSONObject("status");
            if (statusJson != null) {
                code = statusJson.optInt("code", ERROR);
            }
        } catch (JSONException | IOException e) {
            Logger.printError("Failed parse response code", e);
        }
        return code;
    }

    private String appendBaseUrl(String url) {
        if (url == null) {
            return null;
        }
        return ApiFactory.BASE_URL + url;
    }

    @Nullable
    private static String optString(JSONObject jsonObject, String key) {
        // The isNull check is needed because optString turns a JSON null into the string "null";
        // with it, a missing key and a JSON null both give null.
        return !jsonObject.isNull(key) ? jsonObject.optString(key, null) : null;
    }

    public int getCode() {
        return mCode;
    }
}
