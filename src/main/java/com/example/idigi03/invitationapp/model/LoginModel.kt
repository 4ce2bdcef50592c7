/*
 * Holds a login answer that Gson fills from the "status", "message", "mobile" and "type" keys,
 * each kept as a string.
 */
package com.example.idigi03.invitationapp.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class LoginModel(
    @Expose
    @SerializedName("status")
    var status: String,
    @Expose
    @SerializedName("message")
    var message: String,
    @Expose
    @SerializedName("mobile")
    var mobile: String,
    @Expose
    @SerializedName("type")
    var type: String
)
