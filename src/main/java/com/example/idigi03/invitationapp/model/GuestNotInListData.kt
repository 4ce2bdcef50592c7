/*
 * Carries the same eight JSON-mapped guest fields as GuestListData under Gson, with each key set
 * by @SerializedName and kept by @Expose.
 */
package com.example.idigi03.invitationapp.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The generated equals, hashCode and copy cover all eight properties, including ischecked, which
 * is read from "checked". Callers must pass mobile through ischecked because those have no
 * defaults.
 */
data class GuestNotInListData(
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
