/*
 * Shows the guests returned for one event as a checkable list, lets the user filter it by name,
 * check or clear every row, and submit the checked guests to be mapped to the event. onCreate
 * reads the event id from the intent, starts the fetch and attaches an adapter over datalistt. The
 * fetch callback appends into that same list and refreshes the adapter. Submitting builds a JSON
 * body from the rows whose ischecked is true and posts it. On status "1" this screen opens the
 * event list and finishes. The progress bar is shown at start and hidden once either request
 * answers.
 */
package com.example.idigi03.invitationapp

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Toast

import com.example.idigi03.invitationapp.adapter.AllGuesListtAdapter
import com.example.idigi03.invitationapp.model.GuestNotInEventModel
import com.example.idigi03.invitationapp.model.GuestNotInListData
import com.example.idigi03.invitationapp.model.LoginModel
import com.example.idigi03.invitationapp.sharedData.ApiClient
import com.example.idigi03.invitationapp.sharedData.ApiInterface

import kotlinx.android.synthetic.main.activity_all_guest_list.*

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AllGuestListActivity : AppCompatActivity() {

    /**
     * Comes from the "EVENTID" extra. It is used as the fetch key and as "event_id" in the mapping
     * body, and the value "create" hides the submit button.
     */
    var event_id = ""
    /**
     * Backing list shared with the adapter. The fetch appends to it, the select-all toggle and
     * submit read and write its ischecked flags, and the filter scans it.
     */
    lateinit var datalistt: ArrayList<GuestNotInListData>
    /**
     * Select-all state. It starts false, so the first tap on the toggle checks every row and the
     * next tap clears them.
     */
    var boolean_value: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_guest_list)
        all_guest_progress_bar.visibility = View.VISIBLE
        val intent = intent
        if (intent != null)
        {
            event_id= intent.getStringExtra("EVENTID")
            if (event_id== "create")
            {
                button_add_all_guets.visibility = View.GONE
            }
        }
        // Must exist before get_all_guest_list and the adapter, since both refer to it; the fetch
        // callback fills it later.
        datalistt = ArrayList()
        get_all_guest_list(event_id)
        all_guest_list_recyclerview.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // The adapter gets this same list instance, so addAll in the fetch callback plus
        // notifyDataSetChanged shows new rows without replacing the adapter.
        all_guest_list_recyclerview.adapter = AllGuesListtAdapter( this, datalistt)
        back_all_guest.setOnClickListener {

            onBackPressed()
        }
        editText_search_all_guest.addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // filter your list from your input
                filter(s.toString())
            }
        })
        // Builds a body shaped as {"event_id": ..., "data": [{"id": ..., "mobile": ...}]}. Rows
        // come from the full datalistt, not the filtered view, so checked guests hidden by a
        // search are still sent. With three rows and only the second checked, "data" holds one
        // object.
        button_add_all_guets.setOnClickListener {
            all_guest_progress_bar.visibility = View.VISIBLE
            val jsonObject = JSONObject()
            jsonObject.put("event_id",event_id)
            val jsonArray = JSONArray()
            for (i in 0 until datalistt.size)
            {
                // ischecked is dereferenced with !!, so every row needs a non-null flag here.
                if (datalistt[i].ischecked!!)
                {
                    val jsonObject2= JSONObject()
                    jsonObject2.put("id",datalistt[i].id)
                    jsonObject2.put("mobile",datalistt[i].mobile)
                    jsonArray.put(jsonObject2)

                }
            }
            jsonObject.put("data",jsonArray)
            Log.e("DATTA",jsonObject.toString())
            addl_all_data(jsonObject.toString())
        }
        // Flips boolean_value and sets every row's ischecked to match. The background turns solid
        // when all rows are checked and outlined when they are cleared.
        add_all_guest.setOnClickListener {
            if (boolean_value)
            {
                boolean_value = false
                add_all_guest.background= ResourcesCompat.getDrawable(resources,R.drawable.check_rectangle_rounded, theme)
                for (i in 0 until  datalistt.size)
                {
                    datalistt[i].ischecked = false
                    all_guest_list_recyclerview.adapter?.notifyDataSetChanged()
                }
            }else{
                boolean_value = true
                add_all_guest.background= ResourcesCompat.getDrawable(resources,R.drawable.check_rectangle_solid_rounded, theme)
                for (i in 0 until  datalistt.size)
                {
                    datalistt[i].ischecked = true
                    all_guest_list_recyclerview.adapter?.notifyDataSetChanged()
                }
            }

        }
        btn_add_all_guest.setOnClickListener {
            // "SEND" set to "bb" is not "adapter", so CreateGuestActivity opens with none of the
            // guest extras copied.
            startActivity(Intent(this@AllGuestListActivity, CreateGuestActivity::class.java).putExtra("SEND", "bb"))
        }

    }

    /**
     * Rows are added only when the body parses and status is "1"; the progress bar is hidden
     * whenever any response or failure arrives.
     */
    private fun get_all_guest_list(event_id: String) {
        val apiInterface = ApiClient.getClient().create(ApiInterface::class.java)
        apiInterface.guestlistinevent(event_id).enqueue(object : Callback<GuestNotInEventModel> {
            override fun onResponse(call: Call<GuestNotInEventModel>, response: Response<GuestNotInEventModel>) {
                val allgetlist = response.body()
                if (allgetlist != null) {
                    if (allgetlist.status== "1") {
                        // addAll appends, so the fetched rows are added after whatever datalistt
                        // already holds.
                        datalistt.addAll(allgetlist.data)
                        all_guest_list_recyclerview.adapter?.notifyDataSetChanged()

                    }
                }
                all_guest_progress_bar.visibility = View.GONE
            }

            override fun onFailure(call: Call<GuestNotInEventModel>, t: Throwable) {
                all_guest_progress_bar.visibility = View.GONE
                Toast.makeText(this@AllGuestListActivity, "Something went wrong", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Posts the JSON string built by the submit handler. On status "1" it shows the server
     * message, opens EventListActivity and finishes this screen. Any other status hides the
     * select-all label and toggle and shows the message. A null body only hides the progress bar.
     */
    private  fun addl_all_data(jsonObject: String){
        val apiInterface= ApiClient.getClient().create(ApiInterface::class.java)
        apiInterface.eventguestmapping(jsonObject).enqueue(object : Callback<LoginModel> {
            override fun onResponse(call: Call<LoginModel>, response: Response<LoginModel>) {
                val resposne_data = response.body()
                if (resposne_data != null) {
                    val status = resposne_data.status
                    val message = resposne_data.message
                    if (status == "1")
                    {
                        Toast.makeText(this@AllGuestListActivity, message, Toast.LENGTH_SHORT).show()
                        startActivity(Intent(this@AllGuestListActivity, EventListActivity::class.java))
                        finish()
                    }else{
                        textView2_addall.visibility = View.GONE
                        add_all_guest.visibility = View.GONE
                        Toast.makeText(this@AllGuestListActivity, message, Toast.LENGTH_SHORT).show()
                    }

                }
                all_guest_progress_bar.visibility = View.GONE
            }

            override fun onFailure(call: Call<LoginModel>, t: Throwable) {
                all_guest_progress_bar.visibility = View.GONE
                Toast.makeText(this@AllGuestListActivity, "Something went wrong", Toast.LENGTH_SHORT).show()
            }
        })

    }

    /**
     * Matches each guest_name against the text as a case-insensitive substring, so "an" keeps
     * "Anita" and "Rohan". An empty text keeps every row. Only the adapter receives the result, so
     * datalistt stays whole and later searches still start from every row. guest_name must be
     * non-null because of the !!.
     */
    private fun filter(text: String) {
        //new array list that will hold the filtered data
        val filterGuestList= ArrayList<GuestNotInListData>()

        //looping through existing elements
        for (i in 0 until  datalistt.size)
        {
            //if the existing elements contains the search input
            if (datalistt[i].guest_name!!.toLowerCase().contains(text.toLowerCase())) {
                //adding the element to filtered list
                filterGuestList.add( datalistt[i])
            }
        }

        //calling a method of the adapter class and passing the filtered list
        (all_guest_list_recyclerview.adapter as AllGuesListtAdapter).updateList(filterGuestList)

    }
    override fun onBackPressed() {
        super.onBackPressed()
    }
}
