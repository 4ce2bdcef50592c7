/*
 * Lists all events in a vertical RecyclerView backed by datalistt. onCreate creates the empty
 * list, starts the request and then attaches an EventAdapter over that same list instance. The
 * callback later appends the server's items to it and notifies the adapter, so the list object
 * must not be replaced. On success the header shows the server message; any other status shows "No
 * data found", a failure shows a generic toast, and every callback path hides the progress bar.
 */
package com.example.idigi03.invitationapp

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.example.idigi03.invitationapp.adapter.EventAdapter
import com.example.idigi03.invitationapp.model.Data
import com.example.idigi03.invitationapp.model.EventListModel
import com.example.idigi03.invitationapp.sharedData.ApiClient
import com.example.idigi03.invitationapp.sharedData.ApiInterface

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EventListActivity : AppCompatActivity() {

    /**
     * Shared by reference with EventAdapter; items added here become visible after
     * notifyDataSetChanged.
     */
    lateinit var datalistt:ArrayList<Data>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_list)


        findViewById<ProgressBar>(R.id.event_list_progress_bar).visibility=View.VISIBLE

        datalistt=ArrayList()

        // The callback arrives on the main thread only after onCreate returns, so the adapter is
        // attached by the time items are added.
        get_event_list()

        findViewById<RecyclerView>(R.id.event_list_recyclerview).layoutManager= LinearLayoutManager(this,RecyclerView.VERTICAL,false)

        findViewById<RecyclerView>(R.id.event_list_recyclerview).adapter=
            EventAdapter(this,datalistt)

               //back button
        findViewById<ImageView>(R.id.back_event_list).setOnClickListener {
            onBackPressed()
        }
         //event create pe jane k lye
        findViewById<TextView>(R.id.create_event_text).setOnClickListener {
            // Flag "2" with no event id opens the create screen, where the details screen passes
            // "1" plus an id.
            startActivity(Intent(this,CreateEventActivity::class.java).putExtra("flag","2"))

        }

    }

    private fun get_event_list() {

        val apiInterface = ApiClient.getClient().create(ApiInterface::class.java)

        // The list is requested with an empty string argument.
        val call = apiInterface.get_event_list_data("")
        call.enqueue(object : Callback<EventListModel> {
            override fun onResponse(call: Call<EventListModel>, response: Response<EventListModel>) {
                val data = response.body()

                if (data != null) {
                    if (data.status.equals("1")){
                        val messages=data.message

                        // The header shows the server's message text as sent, not a count computed
                        // here.
                        findViewById<TextView>(R.id.total_event_list).text=messages
                        val items=data.data

                        // Appends rather than replaces; the request runs once per onCreate, so the
                        // list starts empty.
                        datalistt.addAll(items)
                        findViewById<RecyclerView>(R.id.event_list_recyclerview).adapter?.notifyDataSetChanged()

                    }else{
                       Toast.makeText(this@EventListActivity,"No data found",Toast.LENGTH_SHORT).show()
                    }
                }

                // Hidden after a success, a non-"1" status and a null body alike.
                findViewById<ProgressBar>(R.id.event_list_progress_bar).visibility=View.GONE

            }

            override fun onFailure(call: Call<EventListModel>, t: Throwable) {
                findViewById<ProgressBar>(R.id.event_list_progress_bar).visibility=View.GONE
                Toast.makeText(this@EventListActivity,"Something went wrong",Toast.LENGTH_SHORT).show()
            }
        })
    }


    //onbackpress

    override fun onBackPressed() {
        super.onBackPressed()
    }
}
