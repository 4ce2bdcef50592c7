/*
 * Serves as the app's home screen: on creation it asks for camera permission, opens the
 * "InvitaionApp" preferences and wires card and image clicks to other screens. The events and
 * guest cards read the stored "type" value on every click and open their screens only when it is
 * "1", otherwise showing a toast. The scan image opens the QR scanner with no such check. Logout
 * goes through a confirmation dialog whose Yes button clears every stored preference and replaces
 * this screen with the login screen.
 */
package com.example.idigi03.invitationapp

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.CardView
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

class DashBoardActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any listener can fire; the card listeners and the logout dialog
     * all read this same instance.
     */
    lateinit var sharedPreferences: SharedPreferences
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dash_board)

        check_permiision()

        sharedPreferences=getSharedPreferences("InvitaionApp", Context.MODE_PRIVATE)

        //event click method
        findViewById<CardView>(R.id.cardView_events).setOnClickListener {

            // Read at click time, so a value saved after this screen opened still counts; if
            // "type" was never stored the !! throws a NullPointerException.
            val user_type = sharedPreferences.getString("type", null)!!


            // Only the exact string "1" passes; for example "2" or "" falls through to the toast.
            if (user_type == "1") {
                 startActivity(Intent(this,EventListActivity::class.java))
            }else{
                Toast.makeText(this,"You are not authorized",Toast.LENGTH_SHORT).show()
            }
        }

        //guest card view click method using redirect to guest list activity

        findViewById<CardView>(R.id.cardView_guest).setOnClickListener {

            val user_type = sharedPreferences.getString("type", null)!!

            if (user_type == "1") {
                startActivity(Intent(this,GuestAllAfterAddListActivity::class.java))
            }else{
                Toast.makeText(this,"You are not authorized",Toast.LENGTH_SHORT).show()
            }

        }

        //image view to go on another activity via press redirect to ScanQr Code Activity

        findViewById<ImageView>(R.id.scan_guest_cardview).setOnClickListener {
            startActivity(Intent(this,ScanQrCodeActivity::class.java))

        }
        //logout method
        findViewById<TextView>(R.id.logout).setOnClickListener {

            dialogbox("Are you sure!!!")


        }
        //back navigation method
        findViewById<ImageView>(R.id.back_dashboard).setOnClickListener {

           onBackPressed()

        }

    }




    private fun check_permiision() {
        // Both checks test the same camera permission, so a request is made only when it is not
        // yet granted.
        if (ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Request code 101 is the value onRequestPermissionsResult matches against.
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.CAMERA, Manifest.permission.CAMERA),
                101
            )
        }
    }
    override fun onRequestPermissionsResult(

        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // check again unless the camera request was denied or cancelled (empty results)
        if (requestCode != 101 || grantResults.getOrElse(0) { PackageManager.PERMISSION_DENIED } != PackageManager.PERMISSION_DENIED) {
            check_permiision()
        }

    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    private fun dialogbox(message:String) {
        val builder = AlertDialog.Builder(this)
        // Display a message on alert dialog
        builder.setTitle("You want to logout?")
        builder.setMessage(message)

        // Set a positive button and its click listener on alert dialog
        builder.setPositiveButton("Yes") { dialog, which ->

            sharedPreferences.edit().clear().apply()

            // Preferences are cleared before the login screen starts, so that screen sees no
            // stored "type".
            startActivity(Intent(this,LoginActivity::class.java))
            // Finishing removes the dashboard from the back stack, so Back from the login screen
            // does not return here.
            finish()


        }


        // Display a negative button on alert dialog
        builder.setNegativeButton("No") { dialog, which ->

            dialog.dismiss()

        }



        val dialog: AlertDialog = builder.create()

        dialog.show()

    }


}
