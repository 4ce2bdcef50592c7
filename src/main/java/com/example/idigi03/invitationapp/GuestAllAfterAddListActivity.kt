/*
 * Shows a searchable list of every guest returned by the server's guest list call, plus a button
 * that opens guest creation. onCreate shows the progress bar, creates the empty backing list,
 * starts the asynchronous fetch and binds an adapter that wraps that same list. When the response
 * arrives, the callback appends the rows, notifies the adapter and writes the count header. Each
 * search keystroke rebuilds a match list from the full list and hands it to the adapter, so the
 * backing list itself never shrinks.
 */
package com.example.idigi03.invitationapp

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import com.example.idigi03.invitationapp.adapter.GuestAllAfterAddListAdapter
import com.example.idigi03.invitationapp.model.GuestListData
import com.example.idigi03.invitationapp.model.GuestModel
import com.example.idigi03.invitationapp.sharedData.ApiClient
import com.example.idigi03.invitationapp.sharedData.ApiInterface

import kotlinx.android.synthetic.main.activity_guest_all_add_list.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GuestAllAfterAddListActivity : AppCompatActivity() {

    var event_id: String = ""
    /**
     * Full, unfiltered guest list; the adapter holds this same instance, so appending to it and
     * calling notifyDataSetChanged is how fetched rows appear on screen.
     */
    lateinit var datalistt: ArrayList<GuestListData>


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guest_all_add_list)

        all_guest_progress_bar_add.visibility = View.VISIBLE

        // Created before the fetch and before the adapter so that both refer to one list.
        datalistt = ArrayList()

        // The call is only enqueued here, so the adapter set two lines below is already in place
        // when the callback runs.
        get_all_guest_list()

        all_guest_list_recyclerview_add.setLayoutManager(LinearLayoutManager(this, LinearLayout.VERTICAL, false))
        all_guest_list_recyclerview_add.setAdapter(GuestAllAfterAddListAdapter(this, datalistt))


        back_all_guest_add.setOnClickListener {
            onBackPressed()
        }

        editText_search_all_guest_add.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                filter(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })


        btn_add_all_guest_add.setOnClickListener {
            startActivity(Intent(this, CreateGuestActivity::class.java).putExtra("SEND", "bb"))
        }
    }

    private fun get_all_guest_list() {
        val apiInterface = ApiClient.getClient().create(ApiInterface::class.java)
        apiInterface.guestalllist("").enqueue(object : Callback<GuestModel> {
            override fun onResponse(call: Call<GuestModel>, response: Response<GuestModel>) {
                val resource = response.body()
                if (resource != null) {
                    // Only status "1" adds rows; any other status or a null body leaves the list
                    // empty, and the progress bar is hidden either way below.
                    if (resource.status.equals("1")) {
                        val dataList = resource.data

                        datalistt.addAll(dataList)
                        all_guest_list_recyclerview_add.adapter?.notifyDataSetChanged()
                        // Counts the full list, so 12 fetched guests give "All Guest List (12)",
                        // and later filtering does not change this number.
                        all_guest_count.text = "All Guest List (" + datalistt.size.toString() + ")"

                    }
                }
                all_guest_progress_bar_add.visibility = View.GONE
            }

            override fun onFailure(call: Call<GuestModel>, t: Throwable) {
                all_guest_progress_bar_add.visibility = View.GONE
                Toast.makeText(this@GuestAllAfterAddListActivity, "Something went wrong", Toast.LENGTH_SHORT).show()
            }
        })
    }


    /**
     * Case-insensitive substring match on name or mobile, so "ra" matches "Rahul". An empty query
     * matches every guest, which restores the full list when the box is cleared. Because each call
     * starts again from datalistt, deleting characters widens the results again.
     */
    private fun filter(text: String) {
        //new array list that will hold the filtered data
        val filterdNames = ArrayList<GuestListData>()
        //looping through existing elements
        for (s in datalistt) {
            //if the existing elements contains the search input
            if (s.guest_name!!.toLowerCase().contains(text.toLowerCase()) || s.mobile!!.toLowerCase().contains(text.toLowerCase())) {
                //adding the element to filtered list
                filterdNames.add(s)
            }
        }
        (all_guest_list_recyclerview_add.adapter as GuestAllAfterAddListAdapter).updateList(filterdNames)
    }


    override fun onBackPressed() {
        super.onBackPressed()
    }
}
