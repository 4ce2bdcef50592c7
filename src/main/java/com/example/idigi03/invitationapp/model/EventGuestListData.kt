/*
 * Holds one guest entry of an event as Gson JSON under the @SerializedName keys, with all nine
 * values kept as unparsed Strings.
 */
package com.example.idigi03.invitationapp.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Both id and guest_name default to "", so a Kotlin caller can build an entry by naming only the
 * other seven fields; equals and copy() cover all nine.
 */
data class EventGuestListData (

        @Expose
        @SerializedName("id")
        var id: String ="",
        @Expose
        @SerializedName("guest_name")
        var guest_name: String = "",
        @Expose
        @SerializedName("mobile")
        var mobile: String,
        @Expose
        @SerializedName("gender")
        var gender: String,
        @Expose
        @SerializedName("relation")
        var relation: String,
        @Expose
        @SerializedName("created_date")
        var created_date: String,
        @Expose
        @SerializedName("update_date")
        var update_date: String,
        @Expose
        @SerializedName("qrcode_image")
        var qrcode_image: String,
        @Expose
        @SerializedName("status")
        var status: String
)
