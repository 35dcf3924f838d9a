/*
 * The fragment is itself the callback for both SDKs. With Facebook, the button starts
 * logInWithReadPermissions, the result comes back through onActivityResult into mCallbackManager,
 * onSuccess keeps the token and sends a Graph "me" request, and onCompleted builds the UserData.
 * With Odnoklassniki, requestAuthorization answers through onSuccess(JSONObject) or
 * onError(String). Every route ends in onUserLoggedIn or onLoginFailed, and onCancel ends in
 * neither.
 */
package com.tellerel.likefmapp.viewmodel.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.tellerel.likefmapp.R;
import com.tellerel.likefmapp.model.DataManager;
import com.tellerel.likefmapp.model.pojo.UserData;
import com.tellerel.likefmapp.utils.JsonParser;
import com.tellerel.likefmapp.viewmodel.MainActivity;

import org.json.JSONObject;

import java.util.Collections;

import ru.ok.android.sdk.Odnoklassniki;
import ru.ok.android.sdk.OkListener;

/**
 * Signs the user in with Facebook or Odnoklassniki, stores the user and moves on to the ticket
 * registration.
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener, FacebookCallback<LoginResult>,
        GraphRequest.GraphJSONObjectCallback, OkListener {

    private CallbackManager mCallbackManager;
    private Odnoklassniki mOdnoklassniki;
    /**
     * Set in onSuccess and read in onCompleted, which puts it on the parsed user.
     */
    private String mFbToken;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCallbackManager = CallbackManager.Factory.create();
        // Registered in onCreate so that the Facebook result reaches this fragment's onSuccess,
        // onCancel or onError.
        LoginManager.getInstance().registerCallback(mCallbackManager, this);
        mOdnoklassniki = Odnoklassniki.createInstance(mActivity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        view.findViewById(R.id.login_fb).setOnClickListener(this);
        view.findViewById(R.id.login_ok).setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Recorded on every LogItem created while this screen is shown.
        MainActivity.sCurrentScreen = 6;
        // Section 1 shows the countdown subtitle, and updateTime fetches the concert time that
        // drives it.
        mActivity.setToolbarSection(1);
        mActivity.updateTime();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the Facebook SDK never delivers its login result.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // goBackHome clears the back stack and shows the start screen.
        mActivity.goBackHome();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_fb:
                // Passing the fragment sends the login result to this fragment's onActivityResult.
                LoginManager.getInstance().logInWithReadPermissions(this, Collections.singletonList("public_profile"));
                break;
            case R.id.login_ok:
                mOdnoklassniki.requestAuthorization(this, "VALUABLE_ACCESS");
                break;
        }
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        mFbToken = loginResult.getAccessToken().getToken();
        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), this);
        Bundle parameters = new Bundle();
        // Only the name, link and picture fields are requested from the profile.
        parameters.putString("fields", "name,link,picture");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError(FacebookException error) {
        onLoginFailed();
    }

    @Override
    public void onCompleted(JSONObject object, GraphResponse response) {
        // The object is null when the Graph request fails.
        if (object == null) {
            onLoginFailed();
            return;
        }
        UserData userData = JsonParser.parseFbUserResponse(object);
        // The parsed profile carries no token, so the one kept in onSuccess is added here.
        userData.setToken(mFbToken);
        onUserLoggedIn(userData);
    }

    @Override
    public void onSuccess(JSONObject json) {
        UserData userData = new UserData();
        userData.setSnType("ok");
        // The token is whatever JsonParser reads from the authorization answer.
        userData.setToken(JsonParser.parseOkAuthorizationResponse(json));
        onUserLoggedIn(userData);
    }

    @Override
    public void onError(String error) {
        onLoginFailed();
    }

    private void onLoginFailed() {
        // A callback can arrive after the view is gone; then no message is shown.
        if (getView() != null) {
            mActivity.showErrorMessage(R.string.login_failed);
        }
    }

    private void onUserLoggedIn(UserData userData) {
        // The user is saved even if the view is gone, but the screen changes only while the view
        // exists.
        DataManager.saveUserData(userData);
        if (getView() != null) {
            // goToFragment keeps this screen on the back stack, so back from ticket registration
            // returns here.
            mActivity.goToFragment(new TicketRegistrationFragment());
        }
    }
}
