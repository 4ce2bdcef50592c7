package com.example.idigi03.invitationapp.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.StrictMode
import android.support.v4.app.ActivityCompat
import android.support.v4.content.FileProvider
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.example.idigi03.invitationapp.R
import com.example.idigi03.invitationapp.model.EventDetailsData
import com.example.idigi03.invitationapp.model.EventGuestListData
import com.squareup.picasso.Picasso

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.ArrayList

class GuestAdapter(var context: Context, var datalist: ArrayList<EventGuestListData>) : RecyclerView.Adapter<GuestAdapter.GuestHolder>() {
     var countGuest:CountGuest? = null
    /** The event whose guests these are, for the share text; GuestListActivity sets it once loaded. */
    var event: EventDetailsData? = null
    var count_guest =0
     override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GuestHolder {
         // Only a context that implements CountGuest (GuestListActivity) is told the count; other
         // screens, such as ScanListByUserActivity, show the rows alone.
         countGuest = context as? CountGuest
        val view = LayoutInflater.from(context).inflate(R.layout.guest_recyclerview, parent, false)

            return GuestHolder(view)
    }



    @SuppressLint("ResourceType")
    override fun onBindViewHolder(holder: GuestHolder, position: Int) {



        holder.name_event_guest.text = datalist.get(position).guest_name
        holder.guest_event_mobile.text = datalist.get(position).mobile
        holder.guest_event_gender.text = datalist.get(position).gender
        holder.guest_event_relation.text = datalist.get(position).relation + ", "
        // The placeholder shows until Picasso finishes loading the QR image. The !! throws if the
        // drawable cannot be resolved.
        Picasso.get().load(datalist.get(position).qrcode_image).placeholder(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_event, context.getTheme())!!).into(holder.image_event_guest)

        // Only the exact value "M" shows Male. Every other value, including null, shows Female.
        if (datalist.get(position).gender == "M") {
            holder.guest_event_gender.text = "Male"

        } else {
            holder.guest_event_gender.text = "Female"

        }
        // Only the status "0" means not arrived. Any other value marks the guest as arrived and
        // reports the list's arrived count to the activity.
        if (datalist.get(position).status.equals("0")) {
            holder.not_arrived_button.text = "Not Arrived"
            holder.not_arrived_button.setTextColor(holder.not_arrived_color)

        } else {
            holder.not_arrived_button.text = "Arrived"
            holder.not_arrived_button.setTextColor(Color.GREEN)
            count_guest = datalist.count { !it.status.equals("0") }
            countGuest?.count(count_guest.toString())
        }

        // The click handler keeps the position from this bind. The !! calls throw if the guest's
        // image, name or mobile is null.
        holder.invit_share.setOnClickListener({
            val guest = datalist.get(position)
            Thread { getBitmapFromURL(guest.qrcode_image!!,guest.guest_name!!,guest.mobile!!) }.start()
            Toast.makeText(context,  R.id.image.toString(), Toast.LENGTH_SHORT).show()

        })
        holder.make_call_event_guest.setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View) {
                Toast.makeText(context, "dshaf", Toast.LENGTH_SHORT).show()
                val intent = Intent(Intent.ACTION_CALL)
                intent.setData(Uri.parse("tel:" + datalist.get(position).mobile))

                // Without CALL_PHONE the call is not placed. Nothing is dialled after the grant
                // until the user taps again.
                if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                    // After a denial the reason is shown before the system dialog is asked for again.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(context as Activity, android.Manifest.permission.CALL_PHONE)) {
                        Toast.makeText(context, "Allow phone calls to call the guest", Toast.LENGTH_SHORT).show()
                    }
                    // The result comes back to the activity's onRequestPermissionsResult with
                    // request code 123.
                    ActivityCompat.requestPermissions(context as Activity, arrayOf(android.Manifest.permission.CALL_PHONE), 123)
                    // Placing the call needs the permission
                    return
                }

                context.startActivity(intent)
            }

        })


    }

    override fun getItemCount(): Int {
        return datalist.size
    }


    /**
     * This replaces the list reference instead of copying it, so later changes to the caller's
     * list show up at the next redraw.
     */
    fun updateList(list: ArrayList<EventGuestListData>) {
        datalist = list
        notifyDataSetChanged()
    }

    interface CountGuest{
        fun count(couunt:String)
    }

    /**
     * The download and decode run on the calling thread, which the share tap starts for them; the
     * share is posted to the main thread. Any IOException or undecodable image returns null and
     * shares nothing.
     */
    fun getBitmapFromURL(src: String,name:String,mobile:String): Bitmap? {
        // Allow the download on the calling thread
        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)
        try {
            val url = URL(src)
            val connection = url.openConnection() as HttpURLConnection
            connection.setDoInput(true)
            connection.connect()
            val input = connection.inputStream
            val myBitmap = input.use { BitmapFactory.decodeStream(it) } ?: return null
            Handler(Looper.getMainLooper()).post {
                prepareShareIntent(myBitmap,name,mobile)
                Toast.makeText(context, myBitmap.toString(), Toast.LENGTH_SHORT).show()
            }
            return myBitmap
        } catch (e: IOException) {
            return null
        }

    }


    /**
     * The guest's name and the event's name, about text, date, time and place are inserted into
     * the message text. The image travels as a content Uri with read access granted to the
     * receiver.
     */
    private fun prepareShareIntent(bmp: Bitmap, name:String,mobile:String) {
        val bmpUri = getLocalBitmapUri(bmp)
        val shareIntent = Intent()
        // setPackage limits resolution to that one package. If it is not installed, startActivity
        // throws ActivityNotFoundException, and the catch below handles it.
        shareIntent.setPackage("com.whatsapp")
        shareIntent.action = Intent.ACTION_SEND

        shareIntent.putExtra(Intent.EXTRA_TEXT, "Dear "+name+"\nYou are invited in event  "+event?.event_name.orEmpty()+"\n" +
                "We request the honor of your presence.\n*CELEBRATING*\n" +
                "*"+event?.about_event.orEmpty()+"*\n" +
                event?.event_date.orEmpty()+" "+event?.event_time.orEmpty()+"\n" +
                event?.address.orEmpty()+", "+event?.city.orEmpty())
        shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri)
        shareIntent.setDataAndType(bmpUri, "*/*")
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val chooserIntent = Intent.createChooser(shareIntent, "Share Opportunity")
        try {
        context.startActivity(chooserIntent)
            Toast.makeText(context,"Completed",Toast.LENGTH_SHORT).show()
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(context,"Please install whatsapp",Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * This returns null if the file cannot be opened. The timestamp gives each share its own file,
     * so earlier images are never overwritten.
     */
    private fun getLocalBitmapUri(bmp: Bitmap): Uri? {
        var bmpUri: Uri? = null
        // Store image in the app's external pictures directory
        try {
            val file = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "share_image_" + System.currentTimeMillis() + ".png")
            val out = FileOutputStream(file)
            // Compress the bitmap as PNG
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out)
            try {
                out.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            // Wrap File object into a content Uri object for security reasons
            bmpUri = FileProvider.getUriForFile(context, "com.event.idigitie.eventapp.provider", file)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }

        return bmpUri
    }


/**
 * This holds each row's views, found once per holder so that rebinding skips findViewById.
 */
inner class GuestHolder(itemView: View) :RecyclerView.ViewHolder(itemView){

    var name_event_guest: TextView = itemView.findViewById(R.id.name_event_guest)
    var guest_event_mobile: TextView = itemView.findViewById(R.id.guest_event_mobile)
    var guest_event_gender: TextView = itemView.findViewById(R.id.guest_event_gender)
    var guest_event_relation: TextView = itemView.findViewById(R.id.guest_event_relation)
    var image_event_guest: ImageView = itemView.findViewById(R.id.image_event_guest)
    var not_arrived_button: TextView = itemView.findViewById(R.id.not_arrived_button)
    var not_arrived_color = not_arrived_button.textColors
    var invit_share: ImageView = itemView.findViewById(R.id.invit_share)
    var make_call_event_guest: ImageView = itemView.findViewById(R.id.make_call_event_guest)
}

}
