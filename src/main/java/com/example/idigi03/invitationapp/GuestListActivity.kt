/*
 * Shows the guests of one event, whose id and name arrive as intent extras, together with a search
 * box and an arrived-guest counter. onCreate binds the adapter to an empty backing list, then
 * get_guest_list enqueues two independent requests. One request fills the list and refreshes the
 * adapter, and the other gives the event details to the adapter's event property. The counter text
 * is set by the CountGuest callback, by the no-data branch, or by the status loop in onCreate.
 * Search builds a fresh match list for the adapter on each keystroke and leaves datalistt
 * untouched.
 */
package com.example.idigi03.invitationapp

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.widget.LinearLayout
import android.widget.Toast

import com.example.idigi03.invitationapp.adapter.GuestAdapter
import com.example.idigi03.invitationapp.model.EventGuestListData
import com.example.idigi03.invitationapp.model.EventGuestModel
import com.example.idigi03.invitationapp.model.EventViewModel
import com.example.idigi03.invitationapp.sharedData.ApiClient
import com.example.idigi03.invitationapp.sharedData.ApiInterface

import kotlinx.android.synthetic.main.activity_guest_list.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implementing GuestAdapter.CountGuest, and passing this to the adapter's constructor, gives the
 * adapter an object whose count it can call.
 */
class GuestListActivity : AppCompatActivity(), GuestAdapter.CountGuest {

    /**
     * The given string is appended as is, so "3" shows "Total Arrived Guest 3".
     */
    override fun count(couunt: String) {
        total_arrived.setText("Total Arrived Guest " + couunt)
    }

    var event_id: String = ""
    var event_name: String = ""
    /**
     * Running total used only by the status loop in onCreate.
     */
    var countt: Int = 0

    lateinit var datalistt: ArrayList<EventGuestListData>


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guest_list)


        val intent = intent

        if (intent != null) {
            // EVENTID also becomes the key for both requests in get_guest_list, and EVENTNAME is
            // shown in the header.
            event_id = intent.getStringExtra("EVENTID")
            event_name = intent.getStringExtra("EVENTNAME")

            evenet_name.setText(event_name)

            if (event_id.equals("create")) {
            }

        }


        // Created before the adapter so that the adapter and the fetch callback share one list.
        datalistt = ArrayList<EventGuestListData>()
        event_guest_list.setLayoutManager(LinearLayoutManager(this, LinearLayout.VERTICAL, false))
        event_guest_list.setAdapter(GuestAdapter(this, datalistt))

        // Both requests are asynchronous, so this returns before the server has answered.
        get_guest_list(event_id)


        // Walks datalistt by index; on an empty list the range 0..-1 has no elements, so the loop
        // body never runs and no text is set.
        for (i in 0..datalistt.size - 1) {
            if (datalistt.get(i).status.equals("0")) {
                // shows the count as it was before this guest was added
                val arrived = countt++
                total_arrived.setText(arrived.toString())
            }
        }


        back_guest_list.setOnClickListener {
            onBackPressed()
        }

        editText_search_event_guest.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                filter(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }


    private fun get_guest_list(event_id: String) {
        val apiInterface = ApiClient.getClient().create(ApiInterface::class.java)
        apiInterface.eventguestlist(event_id).enqueue(object : Callback<EventGuestModel> {
            override fun onResponse(call: Call<EventGuestModel>, response: Response<EventGuestModel>) {
                val resource = response.body()
                if (resource != null) {
                    // Status "1" appends the rows; any other status shows a toast and puts "Please
                    // Add Guest" in the counter, while a null body changes nothing.
                    if (resource.status.equals("1")) {
                        val messgage = resource.message
                        val dataList = resource.data

                        datalistt.addAll(dataList)
                        event_guest_list.adapter?.notifyDataSetChanged()

                    } else {
                        Toast.makeText(this@GuestListActivity, "No data found", Toast.LENGTH_SHORT).show()
                        total_arrived.setText("Please Add Guest")

                    }
                }
            }

            override fun onFailure(call: Call<EventGuestModel>, t: Throwable) {
                Toast.makeText(this@GuestListActivity, "Something went wrong", Toast.LENGTH_SHORT).show()
            }
        })
        // The event's details go into the adapter's share text.
        apiInterface.eventview(event_id).enqueue(object : Callback<EventViewModel> {
            // A null body sets the adapter's event to null through the safe call.
            override fun onResponse(call: Call<EventViewModel>, response: Response<EventViewModel>) {
                (event_guest_list.adapter as GuestAdapter).event = response.body()?.data
            }

            // A failure leaves the adapter's event as it was and shows no message.
            override fun onFailure(call: Call<EventViewModel>, t: Throwable) {
            }
        })
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * Matches guest name or mobile case-insensitively, the same way as the all-guests screen.
     * Filtering changes only the rows the adapter shows, never the arrived counter.
     */
    private fun filter(text: String) {
        //new array list that will hold the filtered data
        val filterdNames = ArrayList<EventGuestListData>()
        //looping through existing elements
        for (s in datalistt) {
            //if the existing elements contains the search input
            if (s.guest_name!!.toLowerCase().contains(text.toLowerCase()) || s.mobile!!.toLowerCase().contains(text.toLowerCase())) {
                //adding the element to filtered list
                filterdNames.add(s)
            }
        }
        (event_guest_list.adapter as GuestAdapter).updateList(filterdNames)
    }

}
