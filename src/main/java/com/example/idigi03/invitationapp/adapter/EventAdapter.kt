/*
 * Shows events as RecyclerView cards and sends taps on a card to other screens. onBindViewHolder
 * copies name, time, date and city from the Data item into the row and loads profile_img with
 * Picasso. It also attaches three click listeners, each starting an activity with the event's id
 * under the "EVENTID" extra. Activities are started through the context passed to the constructor,
 * and the adapter keeps no other state than that context and datalist.
 */
package com.example.idigi03.invitationapp.adapter

import android.content.Context
import android.content.Intent
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.example.idigi03.invitationapp.EventDetails
import com.example.idigi03.invitationapp.GuestListActivity
import com.example.idigi03.invitationapp.R
import com.example.idigi03.invitationapp.model.Data
import com.squareup.picasso.Picasso

import java.util.ArrayList

class EventAdapter(var context: Context, var datalist: ArrayList<Data>) :
    RecyclerView.Adapter<EventAdapter.EventHolder>() {


    inner class EventHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var event_address: TextView = itemView.findViewById(R.id.event_address)
        var event_time: TextView = itemView.findViewById(R.id.event_time)
        var date_time: TextView = itemView.findViewById(R.id.date_time)
        var event_name: TextView = itemView.findViewById(R.id.event_name)
        var event_image: ImageView = itemView.findViewById(R.id.event_image)
        var btn_invite_guest: Button = itemView.findViewById(R.id.btn_invite_guest)
        var cardview_event: CardView = itemView.findViewById(R.id.cardview_event)

    }

    /**
     * Passing parent with false gives the row layout parameters from the RecyclerView but leaves
     * attaching the row to the RecyclerView itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.event_recyclerview, parent, false)
        return EventHolder(view)
    }

    override fun getItemCount(): Int {
        return datalist.size
    }

    override fun onBindViewHolder(holder: EventHolder, position: Int) {
        holder.event_name.text = datalist[position].event_name
        holder.event_time.text = datalist[position].event_time
        holder.date_time.text = datalist[position].event_date
        holder.event_address.text = datalist[position].city

        // Picasso loads the image asynchronously and shows ic_event until it arrives; the !! makes
        // a null drawable lookup throw here.
        Picasso.get()
            .load(datalist[position].profile_img).placeholder(ResourcesCompat.getDrawable(
            context.resources, R.drawable.ic_event, context.theme
        )!!).into(holder.event_image)


        // The invite button passes only the event id, while the card and image taps also pass
        // EVENTNAME.
        holder.btn_invite_guest.setOnClickListener {
            context.startActivity(
                Intent(context, com.example.idigi03.invitationapp.AllGuestListActivity::class.java)
                    .putExtra("EVENTID", datalist[position].id)
            )
        }
        // Tapping the card opens the guest list for this event.
        holder.cardview_event.setOnClickListener {
            context.startActivity(
                Intent(context, GuestListActivity::class.java).putExtra("EVENTID", datalist[position].id).putExtra("EVENTNAME", datalist[position].event_name)
            )
        }
        // Tapping the event image opens EventDetails with the same id and name extras.
        holder.event_image.setOnClickListener {
            context.startActivity(
                Intent(context, EventDetails::class.java).putExtra("EVENTID", datalist[position].id).putExtra("EVENTNAME", datalist[position].event_name)
            )
        }
    }

}
