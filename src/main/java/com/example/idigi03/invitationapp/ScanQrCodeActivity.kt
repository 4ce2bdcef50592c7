/*
 * Scans a QR code with the back camera and sends the decoded text, together with the stored mobile
 * number, to the scan endpoint. A reply with status "1" opens OTP verification, and any other
 * outcome is shown in a dialog. Camera permission is requested at creation. The preview starts in
 * onCreate, on resume, on a permission grant and when the scanner view is tapped, and its
 * resources are released on pause. Decode and error callbacks hop to the UI thread before touching
 * views or starting the request.
 */
package com.example.idigi03.invitationapp

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.budiyev.android.codescanner.AutoFocusMode
import com.budiyev.android.codescanner.CodeScanner
import com.budiyev.android.codescanner.CodeScannerView
import com.budiyev.android.codescanner.ScanMode
import com.example.idigi03.invitationapp.model.ScanQrModel
import com.example.idigi03.invitationapp.sharedData.ApiClient
import com.example.idigi03.invitationapp.sharedData.ApiInterface

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ScanQrCodeActivity : AppCompatActivity() {

    lateinit var scannerView: CodeScannerView
    /**
     * Nullable, but it is assigned in onCreate before any use; the later !! calls depend on that.
     */
    private var mCodeScanner: CodeScanner? = null
    /**
     * Holds the last decoded text, or the camera error message after a failure.
     */
    var qr_code_data= ""
    lateinit var sharedPreferences:SharedPreferences
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_qr_code)


        check_permiision()


        // The "mobile" key in this preferences file is read at decode time, not here.
        sharedPreferences = getSharedPreferences("InvitaionApp", Context.MODE_PRIVATE)

         scannerView = findViewById(R.id.scanner_view)
        mCodeScanner = CodeScanner(this,scannerView)
        mCodeScanner?.camera = CodeScanner.CAMERA_BACK
        mCodeScanner?.formats = CodeScanner.ALL_FORMATS

        mCodeScanner?.autoFocusMode = AutoFocusMode.SAFE
        mCodeScanner?.isAutoFocusEnabled = true
        // SINGLE mode stops decoding after one result, so another scan needs the preview restarted
        // by tapping scannerView.
        mCodeScanner?.scanMode = ScanMode.SINGLE
        mCodeScanner?.startPreview()

        // Decoding reports off the main thread, so the toast, the field write and the request are
        // posted to the UI thread.
        mCodeScanner!!.setDecodeCallback {
            runOnUiThread {
                Toast.makeText(this, "Scan result: ${it.text}", Toast.LENGTH_LONG).show()
                qr_code_data = it.text.toString()
                val mobile = sharedPreferences.getString("mobile", null)
                getqr_and_otp(qr_code_data,mobile!!)
            }
        }

        // The error text overwrites qr_code_data, but nothing here sends it to the server.
        mCodeScanner!!.setErrorCallback{
            runOnUiThread {
                Toast.makeText(this,"Camera initialization error: ${it.message}",Toast.LENGTH_LONG).show()
                qr_code_data=it.message.toString()


            }

        }
        // Restarts a preview that a single scan or an error has stopped.
        scannerView.setOnClickListener {
            mCodeScanner!!.startPreview()
        }


        var qr_back: ImageView = findViewById(R.id.back_scanner_qr)

        qr_back.setOnClickListener {
            onBackPressed()
        }

        var scanned_list_by_user: TextView = findViewById(R.id.scanned_list_by_user)
        scanned_list_by_user.setOnClickListener {
            startActivity(Intent(this, ScanListByUserActivity::class.java))
        }

    }

    /**
     * Asks only when the camera permission is missing; the answer arrives in
     * onRequestPermissionsResult with request code 101.
     */
    private fun check_permiision() {

        if (ContextCompat.checkSelfPermission(this.applicationContext, Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                this.applicationContext,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {


            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.CAMERA
                ),
                101
            )

        }
    }

    /**
     * Request code 101 matches the one sent in check_permiision. A grant starts the preview; a
     * denial or a cancelled request (empty results) asks no more.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == 101 && grantResults.getOrElse(0) { PackageManager.PERMISSION_DENIED } == PackageManager.PERMISSION_GRANTED) {
            mCodeScanner!!.startPreview()


        } else if (requestCode != 101) {
            check_permiision()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()

    }

    /**
     * Paired with onPause, so the camera is held only while this screen is in the foreground.
     */
    override fun onResume() {
        super.onResume()
        mCodeScanner?.startPreview()
    }
    override fun onPause() {
        mCodeScanner?.releaseResources()
        super.onPause()
    }


    /**
     * Shows the server message or the generic failure text; the OK button only shows a toast
     * before the dialog closes.
     */
    private fun dialogbox(message:String){
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Scan Result")
        builder.setMessage(message)
        builder.setPositiveButton("OK",DialogInterface.OnClickListener { dialog, which ->
            // Do something when user press the positive button
            Toast.makeText(applicationContext,"Ok, we change the app background.",Toast.LENGTH_SHORT).show()
        })
        val dialog: AlertDialog = builder.create()
        dialog.show()
    }

    /**
     * Builds the service on each call. enqueue sends the request in the background, and Retrofit
     * on Android delivers both callbacks on the main thread, so the views and startActivity can be
     * used directly.
     */
    fun getqr_and_otp(qr_code:String,mobile:String){

        val apiService = ApiClient.getClient().create(ApiInterface::class.java)
            apiService.scan(qr_code,mobile)
            .enqueue(object : Callback<ScanQrModel> {

                override fun onResponse(call: Call<ScanQrModel>, response: Response<ScanQrModel>) {

                    // A non-2xx response gives a null body, so status is null and the else branch
                    // runs with a general message.
                    val data: ScanQrModel? =response.body()
                    val status = data?.status
                    val message = data?.message
                    // Success is only the string "1"; any other value, including null, goes to the
                    // dialog.
                    if (status=="1"){
                        val otp = data?.otp


                        Toast.makeText(this@ScanQrCodeActivity,message,Toast.LENGTH_SHORT).show()
                        // The OTP, which may be null, and the scanned code go to the OTP screen
                        // under the keys "OTP" and "QRCODE".
                        startActivity(Intent(this@ScanQrCodeActivity,OtpVerifyScreen::class.java)
                            .putExtra("OTP",otp).putExtra("QRCODE",qr_code))

                    }else{
                        dialogbox(message ?: "Something went wrong")



                    }

                }

                // Reached on network errors or when the body cannot be converted to ScanQrModel.
                override fun onFailure(call: Call<ScanQrModel>, t: Throwable) {
                    dialogbox("Something went wrong")
                }

            })
    }

}
