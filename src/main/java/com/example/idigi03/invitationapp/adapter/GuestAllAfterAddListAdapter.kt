/*
 * Shows a list of GuestListData as RecyclerView rows with the guest's name, gender, relation and
 * mobile number, and a call button on each row that dials the guest. onCreateViewHolder inflates a
 * row and GuestHolder looks up its views once, then onBindViewHolder writes the data for one
 * position into those views. The rows come from datalist, which updateList replaces as a whole
 * before asking the RecyclerView to rebind every row.
 */
package com.example.idigi03.invitationapp.adapter

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.support.v4.app.ActivityCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.example.idigi03.invitationapp.R
import com.example.idigi03.invitationapp.model.GuestListData
import com.example.idigi03.invitationapp.model.LoginModel
import com.example.idigi03.invitationapp.sharedData.ApiClient
import com.example.idigi03.invitationapp.sharedData.ApiInterface

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GuestAllAfterAddListAdapter(var context: Context, var datalist: ArrayList<GuestListData>) : RecyclerView.Adapter<GuestAllAfterAddListAdapter.GuestHolder>() {
    lateinit var ss: String
    var count: Int = 0

    override fun onBindViewHolder(holder: GuestHolder, position: Int) {


        // Any raw gender written here is overwritten by the Male/Female mapping below.
        holder.guest_name.setText(datalist.get(position).guest_name)
        holder.guest_gender.setText(datalist.get(position).gender)
        holder.guest_relation.setText(datalist.get(position).relation)
        holder.guest_mobile.setText(datalist.get(position).mobile)

        // Only the exact string "M" shows as Male; any other value, including lowercase "m", shows
        // Female.
        if(datalist.get(position).gender.equals("M")){
            holder.guest_gender.setText("Male")
        }
        else{
            holder.guest_gender.setText("Female")
        }

        // The listener keeps the position from this bind and reads the mobile number from datalist
        // only when the button is tapped.
        holder.make_call.setOnClickListener {
            Toast.makeText(context,"dshaf",Toast.LENGTH_SHORT).show()
            // ACTION_CALL places the call right away instead of opening the dialer, which is why
            // CALL_PHONE must be granted before startActivity.
            var callIntent = Intent(Intent.ACTION_CALL)
            callIntent.setData(Uri.parse("tel:" + datalist.get(position).mobile))

            // context is cast to Activity on this path, so the adapter has to be built with an
            // Activity context, or a tap without the permission throws ClassCastException.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                // After a denial the reason is shown before the system dialog is asked for again.
                if (ActivityCompat.shouldShowRequestPermissionRationale(context as Activity, Manifest.permission.CALL_PHONE)) {
                    Toast.makeText(context, "Allow phone calls to call the guest", Toast.LENGTH_SHORT).show()
                }
                // The hosting Activity gets request code 123 in its permission result callback.
                // The tap ends here, so the user has to tap again after granting the permission.
                ActivityCompat.requestPermissions(context as Activity, arrayOf(Manifest.permission.CALL_PHONE), 123)
                return@setOnClickListener
            }
            context.startActivity(callIntent)

        }


    }

    private fun remove_guest(guest_id: String) {
        val apiInterface = ApiClient.getClient().create(ApiInterface::class.java)

        var call = apiInterface.removeguest(guest_id);
        call.enqueue(object : Callback<LoginModel> {
            override fun onFailure(call: Call<LoginModel>, t: Throwable) {
            }
            override fun onResponse(call: Call<LoginModel>, response: Response<LoginModel>) {
                var remove_response: LoginModel? = response.body()
                if (remove_response != null) {
                    if (remove_response.status.equals("1")) {
                        var data = remove_response.message
                        Toast.makeText(context, data, Toast.LENGTH_SHORT).show()
                    }
                    else {
                        Toast.makeText(context, "Something went Wrong", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GuestHolder {
        val itemView = LayoutInflater.from(context).inflate(
            R.layout.all_guest_after_add_recyclerview,
            parent, false
        );
        return GuestHolder(itemView)
    }

    override fun getItemCount(): Int {
        return datalist.size;
    }


    /**
     * Each holder looks up its views once, and they are reused every time the row is recycled and
     * rebound.
     */
    inner class GuestHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var guest_name = itemView.findViewById<TextView>(com.event.idigitie.eventapp.R.id.guest_name_add)
        var guest_mobile = itemView.findViewById<TextView>(R.id.guest_mobile_add)
        var guest_gender = itemView.findViewById<TextView>(R.id.guest_gender_add)
        var guest_relation= itemView.findViewById<TextView>(R.id.guest_relation_add)
        var make_call= itemView.findViewById<ImageView>(R.id.make_call)

    }

    /**
     * The adapter keeps the reference it is given and does not copy the list. notifyDataSetChanged
     * rebinds all visible rows without item animations.
     */
    fun updateList(list:ArrayList<GuestListData>){
       datalist=list
        notifyDataSetChanged()
    }
}
