// Stand-in for the Facebook SDK's GraphRequest: the "me" request answers with the stand-in user's
// profile on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken mAccessToken;
    private final GraphJSONObjectCallback mCallback;
    private Bundle mParameters;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        mAccessToken = accessToken;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    /**
     * This makes no network call and ignores mParameters. The profile is built from the token's
     * first eight characters, unlike the Facebook SDK, which asks the Graph API for the requested
     * fields.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    String id = mAccessToken.getToken().substring(0, 8);
                    JSONObject user = new JSONObject()
                            .put("id", id)
                            .put("name", "Stand-in User " + id)
                            .put("link", "https://facebook.example/" + id)
                            .put("picture", new JSONObject().put("data",
                                    new JSONObject().put("url", "http://media.example/avatar.png")));
                    mCallback.onCompleted(user, new GraphResponse());
                } catch (JSONException e) {
                    mCallback.onCompleted(null, new GraphResponse());
                }
            }
        });
    }
}
