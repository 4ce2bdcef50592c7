package com.example.idigi03.invitationapp.sharedData;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    public static final String BASE_URL_USER = "https://invitations.example/demo/eventApp/api/user/";
    /**
     * Built lazily by getClient and then reused, so every caller shares one Retrofit instance and
     * its base URL: BASE_URL_USER, or the system property "invitation.api.url" where it is set.
     */
    private static Retrofit retrofit = null;
    public static final String SHAREDPREFRENCES = "InvitaionApp";
    public static final String SHAREDPREFRENCES_TOKEN = "InvitaionApp_token";

    public static final String LOGIN = "login";
    public static final String MOBILE = "mobile";
    public static final String DEVICE_TOEKN = "type";
    public static final String TYPE = "type";




    /**
     * The null check is not synchronized, so two threads calling this at the same moment can each
     * build a separate client.
     */
    public static Retrofit getClient() {
        if (retrofit==null) {

            // Lenient parsing lets Gson accept JSON that does not strictly follow the standard
            // instead of failing the call.
            Gson gson = new GsonBuilder()
                    .setLenient()
                    .create();
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("invitation.api.url", BASE_URL_USER))
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();
        }
        return retrofit;
    }







}
