/*
 * Shows the guests linked to the logged-in user's mobile and narrows them as the user types.
 * onCreate shows a progress bar, reads the mobile saved at login and starts one asynchronous
 * request. That request's callback appends the returned guests to datalistt, notifies the adapter
 * and hides the bar. datalistt keeps every fetched guest, and each search builds a new list from
 * it and passes that list to the adapter's updateList, so earlier searches never shrink what later
 * ones can match.
 */
package com.example.idigi03.invitationapp

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import com.example.idigi03.invitationapp.adapter.GuestAdapter
import com.example.idigi03.invitationapp.model.EventGuestListData
import com.example.idigi03.invitationapp.model.EventGuestModel
import com.example.idigi03.invitationapp.sharedData.ApiClient
import com.example.idigi03.invitationapp.sharedData.ApiInterface

import kotlinx.android.synthetic.main.activity_scan_list_by_user.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ScanListByUserActivity : AppCompatActivity() {
    /**
     * The full fetched list; it is only appended to, never filtered in place.
     */
    lateinit var datalistt: ArrayList<EventGuestListData>
    lateinit var sharedpreference: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_list_by_user)

        progress_bar_scanned_list.visibility = View.VISIBLE
        sharedpreference = getSharedPreferences("InvitaionApp", Context.MODE_PRIVATE)
        datalistt = ArrayList()
        event_guest_list_scanned.layoutManager = LinearLayoutManager(this, LinearLayout.VERTICAL, false)
        // The adapter receives the list while it is still empty; rows appear after the request
        // fills it.
        event_guest_list_scanned.adapter = GuestAdapter(this, datalistt)
        val mobile = sharedpreference.getString("mobile", null)
        get_guest_list(mobile)
        back_guest_list_scanned.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }

        })

        editText_search_event_guest_scanned.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Runs after every edit with the whole current text; clearing the field passes "",
                // which every name contains, so all guests return.
                filter(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

    }

    private fun get_guest_list(mobile: String) {
        val apiInterface = ApiClient.getClient().create(ApiInterface::class.java)
        val call = apiInterface.guestlistuserwise(mobile)
        call.enqueue(object : Callback<EventGuestModel> {
            override fun onResponse(call: Call<EventGuestModel>, response: Response<EventGuestModel>) {
                val model = response.body()
                // A null body, such as on an error reply, shows no toast and only hides the
                // progress bar below.
                if (model != null) {
                    val status = model.status
                    if (status.equals("1")) {
                        val message = model.message
                        val listData = model.data
                        // Appended rather than replaced; the request is made once per onCreate.
                        datalistt.addAll(listData)
                        event_guest_list_scanned.adapter?.notifyDataSetChanged()
                    } else
                        Toast.makeText(this@ScanListByUserActivity, "No data found", Toast.LENGTH_SHORT).show()

                }
                progress_bar_scanned_list.visibility = View.GONE

            }

            override fun onFailure(call: Call<EventGuestModel>, t: Throwable) {
                progress_bar_scanned_list.visibility = View.GONE
                Toast.makeText(this@ScanListByUserActivity, "Something went wrong", Toast.LENGTH_SHORT).show()
            }

        })
    }

    /**
     * Only delegates to the default behaviour, which the back arrow also reaches through its click
     * listener.
     */
    override fun onBackPressed() {
        super.onBackPressed()
    }


    /**
     * Keeps a guest when the search text is a case-insensitive substring of the guest name or the
     * mobile: "ra" keeps "Rahul" and "Kiran", and "98" keeps any mobile containing 98. Text typed
     * before the request finishes is matched against the still-empty list.
     */
    private fun filter(text: String) {
        //new array list that will hold the filtered data
        val filterdNames = ArrayList<EventGuestListData>()

        //looping through existing elements
        for (s in datalistt) {
            //if the existing elements contains the search input
            if (s.guest_name.toLowerCase().contains(text.toLowerCase()) || s.mobile.toLowerCase().contains(text.toLowerCase())) {
                //adding the element to filtered list
                filterdNames.add(s)
            }
        }
        //calling a method of the adapter class and passing the filtered list
        (event_guest_list_scanned.adapter as GuestAdapter).updateList(filterdNames)
    }
}
