/*
 * Collects a guest's name, mobile, gender and relation from a form and posts them through
 * add_guest. onCreate reads the "SEND" extra and, when it equals "adapter", copies the name,
 * mobile, gender and relation extras into fields. The submit handler checks that no input is
 * empty, maps the gender to "M" or "F", and calls add_guests. add_guests clears the text inputs on
 * status "1" and hides the progress bar once the request answers.
 */
package com.example.idigi03.invitationapp

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Toast

import com.example.idigi03.invitationapp.model.LoginModel
import com.example.idigi03.invitationapp.sharedData.ApiClient
import com.example.idigi03.invitationapp.sharedData.ApiInterface

import kotlinx.android.synthetic.main.activity_create_guest.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CreateGuestActivity : AppCompatActivity() {
    /**
     * Filled from intent extras only when "SEND" is "adapter"; otherwise these keep their empty
     * defaults.
     */
    var name: String = ""
    var send : String = ""
    var mobile : String = ""
    var gender : String = ""
    var relation : String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_guest)

        val intent = intent
        if (intent != null)
        {
            send= intent.getStringExtra("SEND")
            if (send== "adapter")
            {
                name= intent.getStringExtra("NAME")
                mobile= intent.getStringExtra("MOBILE")
                gender= intent.getStringExtra("GENDER")
                relation= intent.getStringExtra("RELATION")
            }
        }
        btn_add_guest.setOnClickListener {
            val guest_name_add = guest_name_add.text.toString()
            val mobile_guest_add = mobile_guest_add.text.toString()
            val gender_add_guest = gender_add_guest.selectedItem.toString()
            val relation_guest = relation_guest.selectedItem.toString()

            // Any empty input, including a spinner whose selected text is empty, stops the request
            // and shows a prompt instead.
            if (guest_name_add == "" || mobile_guest_add == "" || gender_add_guest== "" || relation_guest == "")
            {
                progress_add_guest.visibility = View.GONE
                Toast.makeText(this,"Please fill all entity",Toast.LENGTH_SHORT).show()

            }else{
                // Only the exact text "Male" is sent as "M"; every other spinner choice is sent as
                // "F".
                if (gender_add_guest== "Male"){
                    add_guests(guest_name_add,mobile_guest_add,"M" , relation_guest)
                }else{
                    add_guests(guest_name_add,mobile_guest_add,"F" , relation_guest)
                }
            }

        }
        back_create_guest.setOnClickListener {
            onBackPressed()
        }
        all_guest_list_create.setOnClickListener {
            startActivity(Intent(this,GuestAllAfterAddListActivity::class.java))
        }

    }
    /**
     * Shows the progress bar, then posts the four values. On status "1" the name and mobile inputs
     * are cleared so another guest can be entered, while the spinners keep their selection. A null
     * body gives a null status, so it takes the else branch, and a null message is then passed to
     * the toast. The toast shows the server message in both branches.
     */
    private fun add_guests(name: String, mobile: String, gender: String, relation: String) {
        progress_add_guest.visibility = View.VISIBLE
        val apiInterface = ApiClient.getClient().create(ApiInterface::class.java)
        apiInterface.add_guest(name, mobile, gender, relation).enqueue(object : Callback<LoginModel> {
            override fun onResponse(call: Call<LoginModel>, response: Response<LoginModel>) {
                val data = response.body()
                val status = data?.status
                val message = data?.message
                if (status == "1")
                {
                    guest_name_add.setText("")
                    mobile_guest_add.setText("")
                    Toast.makeText(this@CreateGuestActivity,message,Toast.LENGTH_SHORT).show()
                }else {
                    progress_add_guest.visibility = View.GONE
                    Toast.makeText(this@CreateGuestActivity,message,Toast.LENGTH_SHORT).show()
                }
                progress_add_guest.visibility = View.GONE
            }

            override fun onFailure(call: Call<LoginModel>, t: Throwable) {
                progress_add_guest.visibility = View.GONE
                Toast.makeText(this@CreateGuestActivity,"Something went wrong",Toast.LENGTH_SHORT).show()
            }
        })

    }
    override fun onBackPressed() {
        super.onBackPressed()
    }
}
