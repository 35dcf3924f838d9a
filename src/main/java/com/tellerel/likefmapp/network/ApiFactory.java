/*
 * Declares the backend's HTTP endpoints as a Retrofit interface and builds implementations of it.
 * Callers get a GeneralService from getGeneralService, which creates a fresh OkHttpClient and
 * Retrofit for the given host on every call, so nothing is cached or shared between services. Most
 * endpoints return a raw ResponseBody for the caller to parse, while getSettings is converted by
 * Gson into SettingsResponse.
 */
package com.tellerel.likefmapp.network;

import android.support.annotation.NonNull;

import com.tellerel.likefmapp.model.pojo.SettingsResponse;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public class ApiFactory {

    /**
     * Default host for getGeneralService(); the endpoint paths below begin with a slash, so
     * Retrofit resolves them against the host root.
     */
    public static final String BASE_URL = "https://radio-app.example";
    /**
     * Alternate host that a caller can pass to getGeneralService(String).
     */
    public static final String RADIO_STREAMS_BASE_URL = "http://101.ru";

    public interface GeneralService {
        @POST("/getwidget/")
        Call<ResponseBody> getBuyTicketUrl();

        @POST("/timeleft/")
        Call<ResponseBody> getConcertTime();

        @POST("/lineup_artists/")
        Call<ResponseBody> getLineUpArtists();

        @POST("/concert_program/")
        Call<ResponseBody> getConcertProgram();

        /**
         * The only GET endpoint; its query string is part of the fixed path, so no parameters are
         * added at call time.
         */
        @GET("/api/channel/getServers/219/channel/MP3/128/?dataFormat=json")
        Call<ResponseBody> getRadioStreamUrls();

        @POST("/getsettings/")
        Call<SettingsResponse> getSettings();

        /**
         * Sends the five arguments as an application/x-www-form-urlencoded body, each under the
         * field name shown.
         */
        @FormUrlEncoded
        @POST("/register/")
        Call<ResponseBody> sendRegistration(@Field(value = "social_type") String socialType,
                                            @Field(value = "social_token") String socialToken,
                                            @Field(value = "social_link") String socialLink,
                                            @Field(value = "fio") String fio,
                                            @Field(value = "ticket_id") String code);

        /**
         * The caller supplies the whole body, including its media type, and it is posted
         * unchanged.
         */
        @POST("/lineup_ready/")
        Call<ResponseBody> sendLineUp(@Body RequestBody body);

        /**
         * Form-encoded like sendRegistration; Retrofit sends each int argument as its decimal
         * string.
         */
        @FormUrlEncoded
        @POST("/concert_buttons/")
        Call<ResponseBody> sendControlsClicks(@Field(value = "user_id") int id,
                                                   @Field(value = "b1") int buttonTemper,
                                                   @Field(value = "b2") int buttonReproduct,
                                                   @Field(value = "b3") int buttonVolume,
                                                   @Field(value = "b4") int buttonArtist,
                                                   @Field(value = "bh") int handClicks);

        @POST("/log/")
        Call<ResponseBody> sendLogData(@Body RequestBody body);
    }

    public static GeneralService getGeneralService() {
        return getGeneralService(BASE_URL);
    }

    /**
     * Overload for a non-default host; each call builds a new client, so a caller that keeps the
     * returned service avoids repeating this setup.
     */
    public static GeneralService getGeneralService(String baseUrl) {
        return getRetrofit(baseUrl).create(GeneralService.class);
    }

    @NonNull
    private static Retrofit getRetrofit(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(initHttpClient())
                .build();
    }

    @NonNull
    private static OkHttpClient initHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // Level NONE makes the interceptor pass traffic through without logging; raising the level
        // would print requests and responses.
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        builder.addInterceptor(interceptor);
        // Connecting and writing give up after 5 seconds and reading after 10, and a timeout fails
        // the call with an IOException.
        builder.connectTimeout(5L, TimeUnit.SECONDS);
        builder.writeTimeout(5L, TimeUnit.SECONDS);
        builder.readTimeout(10L, TimeUnit.SECONDS);
        return builder.build();
    }
}
