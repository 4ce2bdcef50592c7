/*
 * Maps one guest record to and from JSON via Gson, with each property tied to its key by
 * @SerializedName and kept by @Expose.
 */
package com.example.idigi03.invitationapp.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The JSON key "checked" fills ischecked. Only id and guest_name default to an empty string, so
 * Kotlin callers must supply the other six.
 */
data class GuestListData(
    @Expose
    @SerializedName("id")
    var id : String = "",
    @Expose
    @SerializedName("guest_name")
    var guest_name : String = "",
    @Expose
    @SerializedName("mobile")
    var mobile : String,
    @Expose
    @SerializedName("gender")
    var gender : String,
    @Expose
    @SerializedName("relation")
    var relation : String,
    @Expose
    @SerializedName("created_date")
    var created_date : String,
    @Expose
    @SerializedName("update_date")
    var update_date : String,
    @Expose
    @SerializedName("checked")
    var ischecked : Boolean
)
