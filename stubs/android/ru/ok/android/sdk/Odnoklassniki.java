// Stand-in for the Odnoklassniki (OK) SDK: an authorization signs a stand-in user in at once and
// hands the listener a new access token on the main thread.
package ru.ok.android.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Odnoklassniki {

    public static Odnoklassniki createInstance(Context context) {
        return new Odnoklassniki();
    }

    public void requestAuthorization(final OkListener listener, String... scopes) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onSuccess(new JSONObject().put("access_token", UUID.randomUUID().toString()));
                } catch (JSONException e) {
                    listener.onError(e.getMessage());
                }
            }
        });
    }
}
