/*
 * Declares the Retrofit service for the invitation app's user API, which is built from the shared
 * instance in ApiClient.getClient. Each method posts to a path resolved against that instance's
 * base URL and returns a Call that sends nothing until it is executed or enqueued. Most endpoints
 * send form-encoded fields. Adding and editing an event use multipart bodies so that an image can
 * travel with the text fields. Responses are parsed by the lenient Gson converter into the model
 * named in each Call.
 */
package com.example.idigi03.invitationapp.sharedData;

import com.example.idigi03.invitationapp.model.EventGuestModel;
import com.example.idigi03.invitationapp.model.EventListModel;
import com.example.idigi03.invitationapp.model.EventViewModel;
import com.example.idigi03.invitationapp.model.GuestModel;
import com.example.idigi03.invitationapp.model.GuestNotInEventModel;
import com.example.idigi03.invitationapp.model.LoginModel;
import com.example.idigi03.invitationapp.model.ScanQrModel;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface ApiInterface {
    /**
     * Sends the mobile number, password, device id and device token as form fields, and reads the
     * reply as a LoginModel.
     */
    @FormUrlEncoded
    @POST("login")
    Call<LoginModel> get_login_data(@Field("mobileno") String mobileno,
                                    @Field("password") String password,
                                    @Field("device_id") String device_id,
                                    @Field("device_token") String device_token);
    /**
     * The keyword field filters the event list on the server side.
     */
    @FormUrlEncoded
    @POST("eventlist")
    Call<EventListModel> get_event_list_data(@Field("keyword") String keyword);

    /**
     * Each named part takes a RequestBody the caller builds. The image part has no name here
     * because Retrofit requires a MultipartBody.Part to carry its own form name and filename.
     */
    @Multipart
    @POST("addevent")
    Call<LoginModel> addevent(@Part("mobile") RequestBody mobile,
                              @Part("event_name") RequestBody event_name,
                              @Part("chief_guest") RequestBody chief_guest,
                              @Part("about_event") RequestBody about_event,
                              @Part("event_date") RequestBody event_date,
                              @Part("event_time") RequestBody event_time,
                              @Part("address") RequestBody address,
                              @Part("city") RequestBody city,
                              @Part("state") RequestBody state,
                              @Part("pincode") RequestBody pincode,
                              @Part("remarks") RequestBody remarks,
                              @Part MultipartBody.Part image);
    /**
     * The whole mapping goes in one form field named data, so the caller alone decides how that
     * string is encoded.
     */
    @FormUrlEncoded
    @POST("eventguestmapping")
    Call<LoginModel> eventguestmapping(@Field("data") String data);
    /**
     * Looks up guests by the user's mobile number and shares the EventGuestModel reply type with
     * eventguestlist.
     */
    @FormUrlEncoded
    @POST("guestlistuserwise")
    Call<EventGuestModel> guestlistuserwise(@Field("mobile") String mobile);

    @FormUrlEncoded
    @POST("addguest")
    Call<LoginModel> add_guest(@Field("guest_name") String guest_name,
                               @Field("mobile") String mobile,
                               @Field("gender") String gender,
                               @Field("relation") String relation);
    /**
     * Fetches one event's details by its event_id.
     */
    @FormUrlEncoded
    @POST("eventview")
    Call<EventViewModel> eventview(@Field("event_id") String event_id
                               );
    /**
     * Lists the guests mapped to one event, keyed by event_id.
     */
    @FormUrlEncoded
    @POST("eventguestlist")
    Call<EventGuestModel> eventguestlist(@Field("event_id") String event_id
                               );
    /**
     * The keyword field filters the full guest list.
     */
    @FormUrlEncoded
    @POST("guestlist")
    Call<GuestModel> guestalllist(@Field("keyword") String keyword
    );
    /**
     * The reply is parsed as GuestNotInEventModel, keyed by event_id.
     */
    @FormUrlEncoded
    @POST("guestlistinevent")
    Call<GuestNotInEventModel> guestlistinevent(@Field("event_id") String event_id
    );
    /**
     * Scan and markin take the same qrcode and mobile pair; markin also sends the OTP the guest
     * gave, for the server to check.
     */
    @FormUrlEncoded
    @POST("scan")
    Call<ScanQrModel> scan(@Field("qrcode") String qrcode,
                           @Field("mobile") String mobile
    );
    /**
     * The reply reuses LoginModel, as the other write endpoints do.
     */
    @FormUrlEncoded
    @POST("markin")
    Call<LoginModel> markin(@Field("qrcode") String qrcode,
                           @Field("mobile") String mobile,
                           @Field("otp") String otp
    );
    /**
     * Removes one guest, chosen by guest_id.
     */
    @FormUrlEncoded
    @POST("removeguest")
    Call<LoginModel> removeguest(@Field("guest_id") String guest_id
    );

    /**
     * Has the same parts as addevent, except that event_id replaces mobile to pick the event being
     * changed.
     */
    @Multipart
    @POST("editevent")
    Call<LoginModel> editevent(@Part("event_id") RequestBody event_id,
                              @Part("event_name") RequestBody event_name,
                              @Part("chief_guest") RequestBody chief_guest,
                              @Part("about_event") RequestBody about_event,
                              @Part("event_date") RequestBody event_date,
                              @Part("event_time") RequestBody event_time,
                              @Part("address") RequestBody address,
                              @Part("city") RequestBody city,
                              @Part("state") RequestBody state,
                              @Part("pincode") RequestBody pincode,
                              @Part("remarks") RequestBody remarks,
                              @Part MultipartBody.Part image);

    /**
     * Posts a keyword to get_guest and reads the reply into the same GuestModel that guestalllist
     * uses.
     */
    @FormUrlEncoded
    @POST("get_guest")
    Call<GuestModel> get_guest_model(@Field("keyword") String keyword
    );
}
