/*
 * Shows the scan verification layout and reads a string extra from the launching intent. The back
 * button returns to the scanner instead of the previous screen.
 */
package com.example.idigi03.invitationapp

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

class ScanVerifyScreen : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_verify_screen)
        val qrcode = intent.getStringExtra("")



        val (g,h) = "Fruit: they taste good".split(":").take(2)

    }

    /**
     * Opens the scanner and finishes this screen instead of popping back.
     */
    override fun onBackPressed() {
        startActivity(Intent(this,ScanQrCodeActivity::class.java))
        finish()

    }
}
