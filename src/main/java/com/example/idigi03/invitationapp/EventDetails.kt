/*
 * Shows one event's details, fetched from the server by the id passed in the launching intent.
 * onCreate copies the "EVENTID" and "EVENTNAME" extras into fields, starts the request and wires
 * buttons that forward those same fields to the guest list and edit screens. The request runs
 * asynchronously: its callback fills the text views and loads the image through Picasso when
 * status is "1", shows the server's message for any other status, and hides the progress bar on
 * every callback path.
 */
package com.example.idigi03.invitationapp

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.example.idigi03.invitationapp.model.EventDetailsData
import com.example.idigi03.invitationapp.model.EventViewModel
import com.example.idigi03.invitationapp.sharedData.ApiClient
import com.example.idigi03.invitationapp.sharedData.ApiInterface
import com.squareup.picasso.Picasso

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EventDetails : AppCompatActivity() {

    /**
     * Kept as fields so click listeners that fire later send the same values; they stay "" until
     * onCreate reads the extras.
     */
    var event_id=""
    var eventname=""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_details)

        // The spinner stays visible until onResponse or onFailure hides it.
        findViewById<ProgressBar>(R.id.progress_barview).visibility=View.VISIBLE

        val intents=intent

        if (intents != null) {
            event_id=intents.getStringExtra("EVENTID")
            eventname=intents.getStringExtra("EVENTNAME")

            // The fetch starts only when an intent exists, using the id just read.
            event_ddetails(event_id)

        }




        findViewById<TextView>(R.id.view_guest).setOnClickListener {
            startActivity(
                Intent(
                    this,
                    GuestListActivity::class.java
                ).putExtra("EVENTID", event_id).putExtra("EVENTNAME", eventname)
            )
        }

        //edit event btn

        findViewById<Button>(R.id.edit_event).setOnClickListener {
            // Sends flag "1" with the event id, unlike the list screen's flag "2" with no id;
            // finishing means Back from the editor does not return to this details screen.
            startActivity(Intent(this,CreateEventActivity::class.java).putExtra("flag","1").putExtra("event_id",event_id))
            finish()
        }

        findViewById<ImageView>(R.id.back_event_detail).setOnClickListener {
            onBackPressed()
        }

    }

    private fun event_ddetails(event_ids: String) {

        val apiInterface = ApiClient.getClient().create(ApiInterface::class.java)
        val call: Call<EventViewModel> = apiInterface.eventview(event_ids)
        // enqueue runs the call off the main thread, and Retrofit on Android delivers onResponse
        // and onFailure on the main thread, so the views can be touched directly here.
        call.enqueue(object : Callback<EventViewModel> {

            override fun onResponse(
                call: Call<EventViewModel>,
                response: Response<EventViewModel>
            ) {

                // body() is null for a non-success HTTP status; then no fields are filled but the
                // spinner is still hidden below.
                val data = response.body()

                // Read before the null check, so msg is null whenever data is; it is shown only in
                // the non-"1" branch.
                val msg = data?.message




                if (data != null) {

                    // Status is compared as a string; any other value, for example "0", shows the
                    // server's message instead of the details.
                    if (data.status.equals("1")) {
                        val getdata: EventDetailsData =data.data

                        findViewById<TextView>(R.id.event_name_view).text = getdata.event_name
                        findViewById<TextView>(R.id.chief_guest_view).text = getdata.chief_guest
                        findViewById<TextView>(R.id.about_event_view).text = getdata.about_event
                        findViewById<TextView>(R.id.event_date_view).text = getdata.event_date
                        findViewById<TextView>(R.id.event_time_view).text = getdata.event_time
                        findViewById<TextView>(R.id.event_address_view).text = getdata.address
                        findViewById<TextView>(R.id.event_city_view).text = getdata.city
                        findViewById<TextView>(R.id.event_view_state).text = getdata.state
                        findViewById<TextView>(R.id.event_remark_view).text = getdata.remarks
                        findViewById<TextView>(R.id.event_view_pincode).text = getdata.pincode

                        // The placeholder shows until the image loads; the !! requires the
                        // ic_event drawable to resolve.
                        Picasso.get()
                            .load(getdata.profile_img)
                            .placeholder(ResourcesCompat.getDrawable(resources, R.drawable.ic_event, theme)!!)
                            .into(findViewById<ImageView>(R.id.event_image_view))

                    } else {
                        Toast.makeText(this@EventDetails, msg, Toast.LENGTH_SHORT).show()

                    }


                }


                // Runs after a success, a non-"1" status and a null body alike.
                findViewById<ProgressBar>(R.id.progress_barview).visibility=View.GONE


            }

            override fun onFailure(call: Call<EventViewModel>, t: Throwable) {
                findViewById<ProgressBar>(R.id.progress_barview).visibility=View.GONE
                // Reached for network errors or a response that cannot be converted to
                // EventViewModel.
                Toast.makeText(this@EventDetails, "Something went wrong", Toast.LENGTH_SHORT).show()
            }


        })


    }



    override fun onBackPressed() {
        super.onBackPressed()
    }
}
