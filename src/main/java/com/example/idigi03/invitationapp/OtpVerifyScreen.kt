/*
 * Confirms a guest by OTP, taking the expected OTP and the scanned QR value from the launching
 * intent and showing the guest's number from that value. When the typed code equals the expected
 * one, the QR value, the mobile stored at login and the code go to the markin endpoint. A status
 * of "1" opens ScanVerifyScreen. The on-screen back button and the system Back key both start a
 * new ScanQrCodeActivity and finish this screen.
 */
package com.example.idigi03.invitationapp

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Toast

import com.example.idigi03.invitationapp.model.LoginModel
import com.example.idigi03.invitationapp.sharedData.ApiClient
import com.example.idigi03.invitationapp.sharedData.ApiInterface

import kotlinx.android.synthetic.main.activity_otp_verify_screen.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OtpVerifyScreen : AppCompatActivity() {
    lateinit var sharedPreferences: SharedPreferences
    var otp = ""
    /**
     * Split on underscores: for "12_9876543210" the first part is "12" and the second part,
     * "9876543210", is shown as the guest number; the value needs at least one underscore for the
     * second part to exist.
     */
    var qr_code = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp_verify_screen)

        sharedPreferences = getSharedPreferences("InvitaionApp", Context.MODE_PRIVATE)

        val intent = intent
        if (intent != null) {
            otp = intent.getStringExtra("OTP")
            qr_code = intent.getStringExtra("QRCODE")
            val qr = qr_code.split("_")
            val eid = qr[0]
            val mobile = qr[1]
            mobile_number_otp.setText("Guest Number:\n+91 " + mobile)
        }

        button_verify_otp.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val otpp = otp_verify.text.toString()

                // An empty or non-matching code does nothing and shows no message; no request is
                // sent until the local check passes.
                if (otpp != "") {
                    if (otpp == otp && otpp.equals(otp)) {
                        // Requires that a login has already stored "mobile" in the session
                        // preferences, because the value is asserted non-null.
                        val sales_mobile = sharedPreferences.getString("mobile", null)
                        getqr_and_otp(qr_code, sales_mobile!!, otpp)
                    }
                }
            }

        })

        back_otp.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@OtpVerifyScreen, ScanQrCodeActivity::class.java)
                startActivity(intent)
                finish()
            }

        })

    }

    private fun getqr_and_otp(qr_code: String, mobile: String, otp: String) {
        val apiInterface = ApiClient.getClient().create(ApiInterface::class.java)
        val call = apiInterface.markin(qr_code, mobile, otp)
        call.enqueue(object : Callback<LoginModel> {
            override fun onResponse(call: Call<LoginModel>, response: Response<LoginModel>) {
                val model: LoginModel? = response.body()
                val status = model?.status
                // Only the exact string "1" counts as success; a null body or any other status
                // shows the error toast.
                if (status == "1") {
                    val intent = Intent(this@OtpVerifyScreen, ScanVerifyScreen::class.java)
                    startActivity(intent)
                    finish()
                } else
                    Toast.makeText(this@OtpVerifyScreen, "Something went wrong", Toast.LENGTH_SHORT).show()
            }

            override fun onFailure(call: Call<LoginModel>, t: Throwable) {
                Toast.makeText(this@OtpVerifyScreen, "Something went wrong", Toast.LENGTH_SHORT).show()
            }

        })
    }

    /**
     * Opens a fresh scan screen instead of returning to whatever lies below in the back stack.
     */
    override fun onBackPressed() {
        val i= Intent(this,ScanQrCodeActivity::class.java)
        startActivity(i)
        finish()
    }
}
