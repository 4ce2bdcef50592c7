/*
 * Shows guests as RecyclerView rows, each with name, mobile, gender, relation and an image that
 * acts as a checkbox for the guest's ischecked flag. onCreateViewHolder inflates a row and
 * GuestHolder looks up its views. onBindViewHolder fills those views from datalist and attaches a
 * click listener that flips ischecked on the list item and swaps the drawable. The selection is
 * kept on the data objects, not on the views, so it survives row recycling. updateList replaces
 * the whole list and redraws every row.
 */
package com.example.idigi03.invitationapp.adapter

import android.content.Context
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.example.idigi03.invitationapp.R
import com.example.idigi03.invitationapp.model.GuestListData
import com.example.idigi03.invitationapp.model.GuestNotInListData

import java.util.ArrayList

class AllGuesListtAdapter(
    var context: Context,
    var datalist: ArrayList<GuestNotInListData>

) : RecyclerView.Adapter<AllGuesListtAdapter.GuestHolder>() {

    /**
     * Finds each row view once, when the holder is created, so binding does not search the layout
     * again; the IDs must exist in all_guest_recyclerview.
     */
    inner class GuestHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var guest_name: TextView = itemView.findViewById(R.id.guest_name)
        var guest_mobile: TextView = itemView.findViewById(R.id.guest_mobile)
        var guest_gender: TextView = itemView.findViewById(R.id.guest_gender)
        var guest_relation: TextView = itemView.findViewById(R.id.guest_relation)
        var add_guest_image: ImageView = itemView.findViewById(R.id.add_guest_image)

    }

    /**
     * Callback that takes a list of GuestListData; because it is lateinit, reading it before it is
     * assigned throws UninitializedPropertyAccessException.
     */
    lateinit var add_id_array: Add_id_array
    interface Add_id_array{
        fun calculatePricesfull(position : ArrayList<GuestListData>)
    }
    lateinit var ss : String
    override fun onBindViewHolder(holder: GuestHolder, position: Int) {
        holder.guest_name.setText(datalist[position].guest_name)
        holder.guest_gender.setText(datalist[position].gender)
        holder.guest_relation.setText(datalist[position].relation)
        holder.guest_mobile.setText(datalist[position].mobile)

        // Sets the background from the stored flag on every bind so a recycled row never keeps the
        // previous guest's checkbox look.
        if (datalist[position].ischecked) {
            holder.add_guest_image.background = ResourcesCompat
                .getDrawable(
                    context.resources,
                    R.drawable.check_rectangle_solid_rounded,
                    context.theme
                )
        } else {
            holder.add_guest_image.background = ResourcesCompat
                .getDrawable(
                    context.resources,
                    R.drawable.check_rectangle_rounded,
                    context.theme
                )
        }

        // Toggle the guest's checked state and update the checkbox image
        holder.add_guest_image.setOnClickListener {

            holder.add_guest_image.background = ResourcesCompat
                .getDrawable(
                    context.resources,
                    R.drawable.check_rectangle_solid_rounded,
                    context.theme
                )
            // Toggles the flag on the list element itself, so the new state is seen on the next
            // bind. For example, a checked guest becomes unchecked and gets the outline drawable,
            // while an unchecked one gets the solid drawable.
            if (datalist[position].ischecked) {
                datalist[position].ischecked = false
                holder.add_guest_image.background = ResourcesCompat
                    .getDrawable(
                        context.resources,
                        R.drawable.check_rectangle_rounded,
                        context.theme
                    )
            } else {
                datalist[position].ischecked = true
                holder.add_guest_image.background = ResourcesCompat
                    .getDrawable(
                        context.resources,
                        R.drawable.check_rectangle_solid_rounded,
                        context.theme
                    )
            }

        }


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GuestHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.all_guest_recyclerview, parent, false)
        return GuestHolder(view)
    }

    override fun getItemCount(): Int {
        return datalist.size
    }

    /**
     * Stores the given list reference instead of copying it, so later toggles change the objects
     * in the caller's list. notifyDataSetChanged rebinds all rows because no per-item change is
     * reported.
     */
    fun updateList(list: ArrayList<GuestNotInListData>)
    {
        datalist = list
        notifyDataSetChanged()
    }

}
