/*
 * Shows a splash layout for four seconds, then opens the dashboard if a login value is stored and
 * the login screen if not. Either way the splash screen finishes itself.
 */
package com.example.idigi03.invitationapp

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.StrictMode
import android.support.v7.app.AppCompatActivity

class SpalashScreen : AppCompatActivity() {

    lateinit var sharedPreferences: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_spalash_screen)

        // A builder with nothing enabled gives a VM policy that detects nothing, replacing any
        // policy set before.
        val policy = StrictMode.VmPolicy.Builder()
            .build()
        StrictMode.setVmPolicy(policy)


        sharedPreferences = getSharedPreferences("InvitaionApp", Context.MODE_PRIVATE)
        // Any stored value counts as logged in; only a missing key sends the user to login.
        val login_status = sharedPreferences.getString("login", null)


        // The status is read once before the delay, so a change during the four seconds is not
        // seen.
        Handler().postDelayed({

            if (login_status != null) {
                startActivity(Intent(this, DashBoardActivity::class.java))
                // Finishing removes the splash screen from the back stack, so Back cannot return
                // to it.
                finish()

            } else {
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            }


        }, 4000)
    }
}
