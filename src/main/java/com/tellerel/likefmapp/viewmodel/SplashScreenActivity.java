/*
 * Loading runs as a chain: each request's callback passes its step to onDataLoaded, which starts
 * the next one, so the three data requests run strictly in order and the activity finishes after
 * the last. The result of a data step only decides whether parseData runs, and the chain always
 * moves on.
 */
package com.tellerel.likefmapp.viewmodel;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.tellerel.likefmapp.model.DataManager;
import com.tellerel.likefmapp.model.pojo.SettingsResponse;
import com.tellerel.likefmapp.network.ApiFactory;
import com.tellerel.likefmapp.utils.JsonParser;
import com.tellerel.likefmapp.viewmodel.fragments.SplashScreenErrorDialog;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads the settings, then the line-up artists, the buy-ticket URL and the concert program, and
 * opens MainActivity. Only a failed settings load stops the launch, with SplashScreenErrorDialog.
 */
public class SplashScreenActivity extends AppCompatActivity {

    /**
     * The steps must stay consecutive, because onDataLoaded moves on with step + 1 and stops at
     * STEP_CONCERT_PROGRAM.
     */
    private static final int STEP_ARTISTS = 0;
    private static final int STEP_BUY_TICKET_URL = 1;
    private static final int STEP_CONCERT_PROGRAM = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSettings();
    }

    public void getSettings() {
        ApiFactory.getGeneralService().getSettings().enqueue(new Callback<SettingsResponse>() {
            @Override
            public void onResponse(@NonNull Call<SettingsResponse> call, @NonNull Response<SettingsResponse> response) {
                // A successful response with a null body is handled like a failure.
                if (response.isSuccessful() && response.body() != null) {
                    // Stored before the chain starts, so every later screen can read the settings.
                    DataManager.sSettings = response.body();
                    loadData(STEP_ARTISTS);
                } else {
                    showErrorDialog();
                }
            }

            @Override
            public void onFailure(@NonNull Call<SettingsResponse> call, @NonNull Throwable t) {
                showErrorDialog();
            }
        });
    }

    private void showErrorDialog() {
        new SplashScreenErrorDialog().show(getSupportFragmentManager(), SplashScreenErrorDialog.class.getName());
    }

    private void loadData(final int step) {
        ApiFactory.GeneralService service = ApiFactory.getGeneralService();
        // Step 0 requests the artists, step 1 the buy-ticket URL, and any other step the concert
        // program.
        Call<ResponseBody> call = step == STEP_ARTISTS ? service.getLineUpArtists()
                : step == STEP_BUY_TICKET_URL ? service.getBuyTicketUrl() : service.getConcertProgram();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    parseData(step, response.body());
                }
                // Called for an unsuccessful response too, so a failed step still moves the chain
                // on.
                onDataLoaded(step);
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                onDataLoaded(step);
            }
        });
    }

    private void parseData(int step, ResponseBody body) {
        switch (step) {
            case STEP_ARTISTS:
                new JsonParser().parseArtistsData(body);
                break;
            case STEP_BUY_TICKET_URL:
                JsonParser.parseBuyTicketUrl(body);
                break;
            // Covers STEP_CONCERT_PROGRAM, the only other step loadData is called with.
            default:
                new JsonParser().parseConcertProgram(body);
        }
    }

    private void onDataLoaded(int step) {
        // For example, step 0 loads step 1, step 1 loads step 2, and step 2 opens MainActivity.
        if (step < STEP_CONCERT_PROGRAM) {
            loadData(step + 1);
        } else {
            startActivity(new Intent(this, MainActivity.class));
            // Finishing removes the splash screen, so back from MainActivity does not return to
            // it.
            finish();
        }
    }
}
