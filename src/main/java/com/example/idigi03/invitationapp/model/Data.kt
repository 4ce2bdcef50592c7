/*
 * Carries one event record between JSON and Kotlin through Gson: each property is bound to a
 * snake_case key by @SerializedName, and @Expose keeps it in use when Gson only handles annotated
 * fields.
 */
package com.example.idigi03.invitationapp.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Only id and user_id have defaults, so Kotlin callers must pass every other field. All values,
 * including event_date, event_time and pincode, stay plain Strings, with no format parsing here.
 */
data class Data(

    @Expose
    @SerializedName("id")
    var id: String="",

    @Expose
    @SerializedName("user_id")
    var user_id: String="",

    @Expose
    @SerializedName("event_name")
    var event_name: String,

    @Expose
    @SerializedName("chief_guest")
    var chief_guest: String,

    @Expose
    @SerializedName("about_event")
    var about_event: String,

    @Expose
    @SerializedName("event_date")
    var event_date: String,

    @Expose
    @SerializedName("event_time")
    var event_time: String,

    @Expose
    @SerializedName("address")
    var address: String,

    @Expose
    @SerializedName("city")
    var city: String,

    @Expose
    @SerializedName("state")
    var state: String,

    @Expose
    @SerializedName("pincode")
    var pincode: String,

    @Expose
    @SerializedName("created_date")
    var created_date: String,

    @Expose
    @SerializedName("status")
    var status: String,

    @Expose
    @SerializedName("remarks")
    var remarks: String,

    @Expose
    @SerializedName("profile_img")
    var profile_img: String


    )
