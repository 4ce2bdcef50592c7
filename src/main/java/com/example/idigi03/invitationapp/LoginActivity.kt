/*
 * Signs a user in by sending the entered login id and password to the login endpoint, along with
 * the device's Android ID and a token read from a second preference file; the call runs
 * asynchronously through Retrofit's enqueue. A reply whose status is "1" is saved in the
 * "InvitaionApp" preferences as a login flag, the returned mobile and the returned type. The
 * dashboard then opens and this screen finishes. Other screens read that stored mobile, and every
 * other outcome only shows a toast.
 */
package com.example.idigi03.invitationapp

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.provider.Settings
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Toast

import com.example.idigi03.invitationapp.model.LoginModel
import com.example.idigi03.invitationapp.sharedData.ApiClient
import com.example.idigi03.invitationapp.sharedData.ApiInterface

import kotlinx.android.synthetic.main.activity_login.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginActivity : AppCompatActivity() {
    lateinit var sharedPreferences: SharedPreferences
    /**
     * Read only for its "type" entry, which is sent as the device token; nothing in this class
     * writes to it.
     */
    lateinit var sharedPreferences_token: SharedPreferences
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        sharedPreferences = getSharedPreferences("InvitaionApp", Context.MODE_PRIVATE)
        sharedPreferences_token = getSharedPreferences("InvitaionApp_token", Context.MODE_PRIVATE)

        btn_login.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val loginid: String = edt_loginid.text.toString()
                val password: String = edt_password.text.toString()
                // Only exact empty strings are rejected, so input of a single space still triggers
                // a request.
                if (loginid != "" && password != "")
                    get_logindata(loginid, password)
                else
                    Toast.makeText(this@LoginActivity, "Please Enter All Entities", Toast.LENGTH_SHORT).show()
            }

        })

    }

    private fun get_logindata(mobile: String, password: String) {
        val apiInterface = ApiClient.getClient().create(ApiInterface::class.java)
        val android_id = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        // When the token store has no "type" entry, the literal fallback text is sent in its place
        // rather than null.
        val call = apiInterface.get_login_data(mobile, password, android_id, sharedPreferences_token.getString("type", "No device token found"))
        call.enqueue(object : Callback<LoginModel> {
            override fun onResponse(call: Call<LoginModel>, response: Response<LoginModel>) {
                // A missing body leaves status null, which falls through to the error toast.
                val logindata: LoginModel? = response?.body()
                val status: String? = logindata?.status
                val mobile: String? = logindata?.mobile
                val type: String? = logindata?.type

                if (status == "1") {
                    var editor: SharedPreferences.Editor = sharedPreferences.edit()
                    editor.putString("login", "YES")
                    editor.putString("mobile", mobile)
                    editor.putString("type", type)
                    editor.apply()
                    val intent: Intent = Intent(this@LoginActivity, DashBoardActivity::class.java)
                    startActivity(intent)
                    // Finishing removes the login screen from the back stack, so Back from the
                    // dashboard does not return here.
                    finish()

                } else
                    Toast.makeText(this@LoginActivity, "Something went wrong", Toast.LENGTH_SHORT).show()

            }

            override fun onFailure(call: Call<LoginModel>, t: Throwable) {
                Toast.makeText(this@LoginActivity, "Something went wrong", Toast.LENGTH_SHORT).show()
            }

        })
    }
}
