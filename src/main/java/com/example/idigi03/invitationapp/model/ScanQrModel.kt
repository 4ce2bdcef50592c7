/*
 * Holds a scan answer that Gson fills from its "status", "message" and "otp" keys, each kept as a
 * string.
 */
package com.example.idigi03.invitationapp.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ScanQrModel(
    @Expose
    @SerializedName("status")
    var status: String,
    @Expose
    @SerializedName("message")
    var message: String,
    @Expose
    @SerializedName("otp")
    var otp: String
)
