/*
 * Holds one server answer that Gson fills from its "status", "message" and "data" keys, where data
 * is a list of EventGuestListData rows.
 */
package com.example.idigi03.invitationapp.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class EventGuestModel(
    @Expose
    @SerializedName("status")
    var status: String,
    @Expose
    @SerializedName("message")
    var message: String,
    @Expose
    @SerializedName("data")
    var data: ArrayList<EventGuestListData>
)
