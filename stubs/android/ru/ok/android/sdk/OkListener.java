// Stand-in for the Odnoklassniki (OK) SDK's OkListener: the outcome of an authorization.
package ru.ok.android.sdk;

import org.json.JSONObject;

public interface OkListener {

    void onSuccess(JSONObject json);

    void onError(String error);
}
