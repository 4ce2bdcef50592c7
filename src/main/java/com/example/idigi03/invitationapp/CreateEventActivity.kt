/*
 * Runs a form screen that collects an event's details and sends them as a multipart request,
 * either to create a new event or, when started with a "flag" extra of "1", to update an existing
 * event whose fields are first loaded from the server. onCreate reads the extras, sets a
 * placeholder image part and wires the click listeners. The date and time pickers and the camera
 * or gallery dialog fill the form. onActivityResult replaces the shared profileImagePartBody field
 * and sets image_picked, and the submit handler reads both before calling add_event or
 * edit_add_event. Each Retrofit callback hides the progress bar and shows the server's message; on
 * status "1" it opens EventListActivity and finishes this screen.
 */
package com.example.idigi03.invitationapp

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.DatePicker
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast

import com.example.idigi03.invitationapp.model.EventViewModel
import com.example.idigi03.invitationapp.model.LoginModel
import com.example.idigi03.invitationapp.sharedData.ApiClient
import com.example.idigi03.invitationapp.sharedData.ApiInterface
import com.squareup.picasso.Picasso

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.activity_create_event.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Form state is kept in fields because it is filled across separate callbacks: the intent in
 * onCreate, picker listeners, activity results and network replies.
 */
class CreateEventActivity : AppCompatActivity() {
    /**
     * Filled only in edit mode, from the "event_id" extra, and passed as the first argument of
     * edit_add_event.
     */
    var event_id: String = ""
    /**
     * "1" selects edit mode; any other value creates a new event.
     */
    var flag: String = ""
    /**
     * Must be true before a new event is submitted. onActivityResult sets it on a successful pick
     * and clears it when reading the image fails or the gallery gives no path.
     */
    var image_picked:Boolean = false
    lateinit var sharedPreferences: SharedPreferences
    /**
     * Replaced by each successful pick, so the submit sends whichever image was chosen last.
     */
    lateinit var profileImagePartBody: MultipartBody.Part
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_event)
        check_permiision()
        val intent = intent
        if (intent != null) {
            flag = intent.getStringExtra("flag")
            // In edit mode the button is relabelled and the stored event is fetched to prefill the
            // form; the reply arrives later through event_ddetails' callback.
            if (flag == "1") {
                event_id = intent.getStringExtra("event_id")
                button_submit_addevent.setText("Update")
                event_ddetails(event_id)
            }
        }
        // Placeholder part with an empty file name and empty body under the same "profile_img"
        // field name. It lets an update go out with an image part when no new image was chosen.
        profileImagePartBody = MultipartBody.Part.createFormData("profile_img", "", RequestBody.create(MediaType.parse("image/*"), ""))
        // This preferences file supplies the "mobile" value that the submit handler sends as the
        // user id.
        sharedPreferences = getSharedPreferences("InvitaionApp", MODE_PRIVATE)
        date_picker.setOnClickListener {
            opendate_picker(date_picker)
        }
        time_picker.setOnClickListener {
            openTimePicker(time_picker)

        }
        upload_image.setOnClickListener {
            dialogbox()
        }
        image_preview.setOnClickListener {
            dialogbox()
        }
        back_event_create.setOnClickListener {
            onBackPressed()
        }
        // Reads every field as plain text at tap time; the state comes from the spinner's selected
        // entry text.
        button_submit_addevent.setOnClickListener {
            val user_id = sharedPreferences.getString("mobile", "")
            val event_name = name_addevent.text.toString()
            val chief_guest = chief_addevent.text.toString()
            val about_event = about_addevent.text.toString()
            val event_date = date_picker.text.toString()
            val event_time = time_picker.text.toString()
            val address = adress_addevent.text.toString()
            val city = city_add_event.text.toString()
            val state = state_addevent.selectedItem.toString()
            val pincode = pincode_add_event.text.toString()
            val remarks = remarks_add_event.text.toString()

            // In edit mode the values go straight to edit_add_event, with event_id in the first
            // slot and whatever image part is current.
            if (flag == "1") {
                edit_add_event(event_id, event_name, chief_guest, about_event, event_date, event_time, address, city, state, pincode, remarks, profileImagePartBody)
            } else {
                // Every text field must be non-empty and the spinner must not show its "Select
                // State" entry. With no stored "mobile" value, user_id defaults to empty and this
                // check fails.
                if (user_id!! != "" && event_name != "" && chief_guest != "" && about_event != "" && event_date != "" && event_time != "" && address != "" && city != "" && pincode != "" && state != "Select State" && remarks != "") {
                    // The text checks come first, so the image prompt only appears once all fields
                    // are filled.
                    if(image_picked==false){
                        Toast.makeText(this,"Please Select Image",Toast.LENGTH_SHORT).show()
                    }else{
                        add_event(user_id, event_name, chief_guest, about_event, event_date, event_time, address, city, state, pincode, remarks, profileImagePartBody)
                    }

                } else {
                    Toast.makeText(this, "Please Fill All entities", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Offers the two image sources. The request codes passed here (1 for gallery, 0 for camera)
     * are the ones onActivityResult matches on.
     */
    private fun dialogbox() {
        val builder1 = AlertDialog.Builder(this)
        builder1.setTitle("Select Image")
        builder1.setMessage("")


        builder1.setPositiveButton(
                "Gallery"
        ) { dialog, id ->
            val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            startActivityForResult(galleryIntent, 1)

        }

        builder1.setNegativeButton(
                "Camera"
        ) { dialog, id ->
            //Pick from Camera
            val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            startActivityForResult(cameraIntent,0)
        }
        val alertDialog = builder1.create()
        alertDialog.show()

    }

    /**
     * Dispatches on the request code from dialogbox. A result other than RESULT_OK, such as a
     * cancelled pick, leaves the previous image and flag unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, imageReturnedIntent: Intent?) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent)
        when (requestCode) {
            0// Pick from Camera
            -> if (resultCode == Activity.RESULT_OK) {
                // This is set before the bitmap is read; the catch below clears it if a later step
                // throws.
                image_picked = true
                try {
                    val selectedImage = imageReturnedIntent?.data
                    // The camera returns a small bitmap in the "data" extra. If that extra is
                    // missing, the cast throws and the outer catch clears image_picked.
                    val imageBitmap = imageReturnedIntent?.extras?.get("data") as Bitmap
                    val bytes = ByteArrayOutputStream()
                    // Re-encodes the bitmap as JPEG at quality 50 into memory; these bytes are
                    // what gets written to the file below.
                    imageBitmap.compress(Bitmap.CompressFormat.JPEG, 50, bytes)
                    Log.e("Activity", "Pick from Camera::>>> ")
                    // The file is named IMG_ plus the yyyyMMdd_HHmmss stamp, inside a folder named
                    // after the app on external storage.
                    val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
                    val destination = File(Environment.getExternalStorageDirectory().toString() + "/" +
                            getString(R.string.app_name), "IMG_$timeStamp.jpg")
                    // The part is built from the file before the file is written. OkHttp reads a
                    // file body's contents only when the request is sent, so the upload carries
                    // the bytes written below.
                    val requestBody = RequestBody.create(MediaType.parse("image/*"), destination)
                    profileImagePartBody = MultipartBody.Part.createFormData("profile_img", destination.name, requestBody)
                    val fo: FileOutputStream
                    try {
                        // Creates the app-named folder on first use; if it already exists, mkdirs
                        // simply returns false.
                        destination.parentFile?.mkdirs()
                        destination.createNewFile()
                        fo = FileOutputStream(destination)
                        fo.use { it.write(bytes.toByteArray()) }
                    } catch (e: FileNotFoundException) {
                        e.printStackTrace()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                    val imgPath = destination.absolutePath
                    image_preview.setImageBitmap(imageBitmap)
                    image_preview.setImageBitmap(imageBitmap)
                    // Swaps the upload placeholder for the preview, the same switch that
                    // event_ddetails makes in edit mode.
                    upload_image.visibility = View.GONE
                    image_preview.visibility = View.VISIBLE
                    image_preview.setImageBitmap(imageBitmap)
                } catch (e: Exception) {
                    image_picked = false
                    e.printStackTrace()
                }

            }
            1// Pick from Gallery
            -> if (resultCode == Activity.RESULT_OK) {
                image_picked = true
                // The result's data is the picked image's content URI; the preview shows it
                // straight from that URI.
                val selectedImage = imageReturnedIntent!!.data
                upload_image.visibility = View.GONE
                image_preview.visibility = View.VISIBLE
                image_preview.setImageURI(selectedImage)
                // Queries the MediaStore DATA column to turn the content URI into a file path,
                // because the upload part is built from a File.
                val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
                val cursor = contentResolver.query(selectedImage, filePathColumn, null, null, null)
                // With no cursor, the image part keeps its earlier value while image_picked is
                // already true and the preview shows the picked image. An empty cursor or a null
                // path counts as no image picked.
                if (cursor != null) {
                    val columnIndex = cursor.getColumnIndex(filePathColumn[0])
                    // moveToFirst returns false on an empty cursor, which yields a null path.
                    val picturePath = if (cursor.moveToFirst()) cursor.getString(columnIndex) else null
                    println("------------------FILEPATH-----------------$picturePath")
                    cursor.close()
                    if (picturePath == null) {
                        image_picked = false
                        return
                    }
                    // The part takes the file's own name, so the server receives the gallery file
                    // name rather than a generated one.
                    val file = File(picturePath)
                    val requestBody = RequestBody.create(MediaType.parse("image/*"), file)
                    profileImagePartBody = MultipartBody.Part.createFormData("profile_img", file.name, requestBody)

                }

            }
        }
    }

    /**
     * Also used by the on-screen back control, so both close the screen in the same way.
     */
    override fun onBackPressed() {
        super.onBackPressed()
    }

    private fun openTimePicker(textview: TextView) {
        var c = Calendar.getInstance()
        // The dialog opens at the current hour and minute, and the false flag at its end shows a
        // 12-hour clock.
        val timePickerDialog = TimePickerDialog(this, object : TimePickerDialog.OnTimeSetListener {
            override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
                var text = ""
                // Formats the 24-hour result as 12-hour text with no space before the suffix. For
                // example, 9:05 gives "09:05AM", 0:10 gives "12:10AM", 12:30 gives "12:30PM" and
                // 15:07 gives "3:07PM". Only hours 1 to 9 are zero-padded.
                if (hourOfDay in 1..9) {
                    text = "0" + hourOfDay + ":" + (if (minute < 10) "0" + minute else minute.toString()) + "AM"
                } else if (hourOfDay in 10..11 || hourOfDay == 0) {
                    text = (if (hourOfDay == 0) 12 else hourOfDay).toString() + ":" + (if (minute < 10) "0" + minute else minute.toString()) + "AM"
                }
                // Runs after the earlier branches and covers hours 12 to 23, the only ones they
                // leave without text.
                if (hourOfDay >= 12) {
                    text = (if (hourOfDay == 12) 12 else hourOfDay - 12).toString() + ":" + (if (minute < 10) "0" + minute else minute.toString()) + "PM"
                }
                textview.text = text
            }
        }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false)

        timePickerDialog.show()
    }

    private fun opendate_picker(textview: TextView) {
        // The dialog opens on today's date.
        var c = Calendar.getInstance()
        var year = c.get(Calendar.YEAR)
        var month = c.get(Calendar.MONTH)
        var day = c.get(Calendar.DAY_OF_MONTH)

        val datePickerDialog = DatePickerDialog(this, object : DatePickerDialog.OnDateSetListener {
            // Day and month are not zero-padded: the 5th of zero-based month 2 gives "5-3-"
            // followed by the year.
            override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
                // the picker's month is zero-based
                textview.text = "$dayOfMonth-${month + 1}-$year"
            }
        }, year, month, day)
        datePickerDialog.show()
    }

    /**
     * Wraps each string in a text/plain RequestBody and sends them through ApiInterface.addevent.
     * The image sent is the current profileImagePartBody field. The progress bar stays visible
     * until a callback runs.
     */
    private fun add_event(user_id: String, event_name: String, chief_guest: String, about_event: String, event_date: String, event_time: String, address: String, city: String, state: String, pincode: String, remarks: String, profile_image: MultipartBody.Part) {
        progress_bar_event.visibility = View.VISIBLE
        val apiService = ApiClient.getClient().create(ApiInterface::class.java)
        val user_id = RequestBody.create(MediaType.parse("text/plain"), user_id)
        val event_name = RequestBody.create(MediaType.parse("text/plain"), event_name)
        val chief_guest = RequestBody.create(MediaType.parse("text/plain"), chief_guest)
        val about_event = RequestBody.create(MediaType.parse("text/plain"), about_event)
        val event_date = RequestBody.create(MediaType.parse("text/plain"), event_date)
        val event_time = RequestBody.create(MediaType.parse("text/plain"), event_time)
        val address = RequestBody.create(MediaType.parse("text/plain"), address)
        val city = RequestBody.create(MediaType.parse("text/plain"), city)
        val state = RequestBody.create(MediaType.parse("text/plain"), state)
        val pincode = RequestBody.create(MediaType.parse("text/plain"), pincode)
        val remarks = RequestBody.create(MediaType.parse("text/plain"), remarks)

        val call = apiService.addevent(user_id, event_name, chief_guest, about_event, event_date, event_time, address, city, state, pincode, remarks, profileImagePartBody)
        call.enqueue(object : Callback<LoginModel> {
            override fun onResponse(call: Call<LoginModel>, response: Response<LoginModel>) {
                // The body is null on an unsuccessful HTTP reply or an unparsable one. Status is
                // then null, so the else branch runs and shows a toast with a null message.
                val login_data = response.body()
                val status = login_data?.status
                val msg = login_data?.message
                // Status "1" means the server accepted the event: the list screen opens and this
                // one finishes, so back does not return to the filled form.
                if (status == "1") {
                    startActivity(Intent(this@CreateEventActivity, EventListActivity::class.java))
                    this@CreateEventActivity.finish()
                    Toast.makeText(this@CreateEventActivity, msg, Toast.LENGTH_SHORT).show()

                } else {
                    progress_bar_event.visibility = View.GONE
                    Toast.makeText(this@CreateEventActivity, msg, Toast.LENGTH_SHORT).show()

                }
                // Reached on both branches, so the progress bar is hidden after every response.
                progress_bar_event.visibility = View.GONE

            }

            // Covers network errors and replies that cannot be converted to LoginModel. The form
            // keeps its values so the user can submit again.
            override fun onFailure(call: Call<LoginModel>, t: Throwable) {
                Log.e("-----------", t.printStackTrace().toString())
                t.printStackTrace()
                progress_bar_event.visibility = View.GONE
                Toast.makeText(this@CreateEventActivity, "Something went wrong", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Works the same way as add_event but calls editevent. The first argument carries the event id
     * that the submit handler passes in edit mode.
     */
    private fun edit_add_event(user_id: String, event_name: String, chief_guest: String, about_event: String, event_date: String, event_time: String, address: String, city: String, state: String, pincode: String, remarks: String, profile_image: MultipartBody.Part) {
        progress_bar_event.visibility = View.VISIBLE
        val apiService = ApiClient.getClient().create(ApiInterface::class.java)
        val user_id = RequestBody.create(MediaType.parse("text/plain"), user_id)
        val event_name = RequestBody.create(MediaType.parse("text/plain"), event_name)
        val chief_guest = RequestBody.create(MediaType.parse("text/plain"), chief_guest)
        val about_event = RequestBody.create(MediaType.parse("text/plain"), about_event)
        val event_date = RequestBody.create(MediaType.parse("text/plain"), event_date)
        val event_time = RequestBody.create(MediaType.parse("text/plain"), event_time)
        val address = RequestBody.create(MediaType.parse("text/plain"), address)
        val city = RequestBody.create(MediaType.parse("text/plain"), city)
        val state = RequestBody.create(MediaType.parse("text/plain"), state)
        val pincode = RequestBody.create(MediaType.parse("text/plain"), pincode)
        val remarks = RequestBody.create(MediaType.parse("text/plain"), remarks)

        val call = apiService.editevent(user_id, event_name, chief_guest, about_event, event_date, event_time, address, city, state, pincode, remarks, profileImagePartBody)
        call.enqueue(object : Callback<LoginModel> {
            override fun onResponse(call: Call<LoginModel>, response: Response<LoginModel>) {
                val login_data = response.body()
                val status = login_data?.status
                val msg = login_data?.message
                if (status == "1") {
                    startActivity(Intent(this@CreateEventActivity, EventListActivity::class.java))
                    this@CreateEventActivity.finish()
                    Toast.makeText(this@CreateEventActivity, msg, Toast.LENGTH_SHORT).show()

                } else {
                    progress_bar_event.visibility = View.GONE
                    Toast.makeText(this@CreateEventActivity, msg, Toast.LENGTH_SHORT).show()

                }
                progress_bar_event.visibility = View.GONE

            }

            override fun onFailure(call: Call<LoginModel>, t: Throwable) {
                Log.e("-----------", t.printStackTrace().toString())
                t.printStackTrace()
                progress_bar_event.visibility = View.GONE
                Toast.makeText(this@CreateEventActivity, "Something went wrong", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Fetches one event by id through eventview and copies its fields into the form. Called only
     * from onCreate in edit mode.
     */
    private fun event_ddetails(event_id: String) {
        val apiRequest = ApiClient.getClient().create(ApiInterface::class.java)
        val call: Call<EventViewModel> = apiRequest.eventview(event_id)
        call.enqueue(object : Callback<EventViewModel> {
            override fun onFailure(call: Call<EventViewModel>, t: Throwable) {
                // Without the event the form would update it with blank fields, so close it.
                Toast.makeText(this@CreateEventActivity, "Something went wrong", Toast.LENGTH_SHORT).show()
                finish()
            }

            override fun onResponse(call: Call<EventViewModel>, response: Response<EventViewModel>) {
                val event_data = response.body()
                val msg = event_data?.message
                // With a null body, from an unsuccessful or unparsable reply, the form stays empty
                // and no message is shown.
                if (event_data != null) {
                    if (event_data.status == "1") {
                        val data = event_data.data
                        this@CreateEventActivity.name_addevent.setText(data.event_name)
                        this@CreateEventActivity.chief_addevent.setText(data.chief_guest)
                        this@CreateEventActivity.about_addevent.setText(data.about_event)
                        this@CreateEventActivity.date_picker.setText(data.event_date)
                        this@CreateEventActivity.time_picker.setText(data.event_time)
                        this@CreateEventActivity.adress_addevent.setText(data.address)
                        this@CreateEventActivity.city_add_event.setText(data.city)
                        this@CreateEventActivity.remarks_add_event.setText(data.remarks)
                        this@CreateEventActivity.pincode_add_event.setText(data.pincode)

                        val state_val = data.state
                        // The spinner gets a fresh adapter built from R.array.state here, then the
                        // server's state is matched against those entries by exact text.
                        val adapter = ArrayAdapter.createFromResource(this@CreateEventActivity, R.array.state, android.R.layout.simple_spinner_item)
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        this@CreateEventActivity.state_addevent.adapter = adapter
                        if (state_val != "") {
                            val spinnerPosition = adapter.getPosition(state_val)
                            this@CreateEventActivity.state_addevent.setSelection(spinnerPosition)
                        }


                        // The stored image is loaded from its URL by Picasso, which shows the
                        // event icon until the download finishes. image_picked stays false, and
                        // the edit path never checks it.
                        this@CreateEventActivity.upload_image.visibility = View.GONE
                        this@CreateEventActivity.image_preview.visibility = View.VISIBLE
                        Picasso.get().load(data.profile_img).placeholder(ResourcesCompat.getDrawable(resources,R.drawable.ic_event,theme)!!).into(this@CreateEventActivity.image_preview)

                    } else {
                        Toast.makeText(this@CreateEventActivity, msg, Toast.LENGTH_SHORT).show()
                    }

                }
                // Runs for every response, whether or not the body was usable.
                this@CreateEventActivity.progress_bar_event.visibility = View.GONE
            }
        })

    }


    /**
     * Asks for both storage permissions with request code 101 only when both are ungranted. If
     * either one is already granted, nothing is requested.
     */
    private fun check_permiision() {
        if (ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(applicationContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE), 101)
        }
    }

    /**
     * After a reply with both entries granted, check_permiision finds them granted and asks for
     * nothing more. Replies to other request codes also lead to that same check.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Retries the permission check unless request 101 came back with either entry denied. A
        // missing entry, as in a cancelled request's empty result, counts as denied.
        if ((requestCode != 101 || grantResults.getOrElse(0) { PackageManager.PERMISSION_DENIED } != PackageManager.PERMISSION_DENIED) && (requestCode != 101 || grantResults.getOrElse(1) { PackageManager.PERMISSION_DENIED } != PackageManager.PERMISSION_DENIED)) {
            check_permiision()
        }
    }
}
