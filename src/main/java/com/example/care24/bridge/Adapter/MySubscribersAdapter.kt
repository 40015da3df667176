/*
 * Shows subscribers in rows inflated from subscriber_view_details. bind sets the row's
 * data-binding model, then onBindViewHolder decides whether the phone number appears and loads the
 * avatar. The showContact flag is fixed per adapter, so one list shows either every number or
 * none.
 */
package com.example.care24.bridge.Adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView

import com.example.care24.bridge.R
import com.example.care24.bridge.databinding.MySubscriberBinding
import com.example.care24.bridge.utils.CommonUtils
import com.example.care24.bridge.viewmodel.MySubscribersViewModel

import java.util.ArrayList

class MySubscribersAdapter (val activity: Activity,val arrayList: ArrayList<MySubscribersViewModel>,val showContact:Int) : RecyclerView.Adapter<MySubscribersAdapter.MyViewHolder>() {
    class MyViewHolder(val mySubscriberBinding:MySubscriberBinding) : RecyclerView.ViewHolder(mySubscriberBinding.root) {

        fun bind(mySubscriber: MySubscribersViewModel, activity: Activity) {
            mySubscriberBinding.mySubscriberModel = mySubscriber
            mySubscriberBinding.executePendingBindings()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MySubscribersAdapter.MyViewHolder {

        var itemBinding = DataBindingUtil.inflate<MySubscriberBinding>(LayoutInflater.from(parent.context),R.layout.subscriber_view_details,parent,false)
        return MySubscribersAdapter.MyViewHolder(itemBinding)
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }


    override fun onBindViewHolder(holder: MySubscribersAdapter.MyViewHolder, position: Int) {
        holder.bind(arrayList[position],activity)

        val mySubscribersViewModel=arrayList[position]

        // Only 0 hides the number. Any other value, such as 1, shows the number and overwrites its
        // text with mobile_number on every bind.
        if (showContact==0){
            holder.mySubscriberBinding.textviewNumber.visibility=View.GONE
        }else{
            holder.mySubscriberBinding.textviewNumber.visibility=View.VISIBLE
            holder.mySubscriberBinding.textviewNumber.text=mySubscribersViewModel.mobile_number
        }

        // The avatar is loaded from dp on every bind, passing the activity as context and the
        // profile drawable.
        CommonUtils.glideImageUsingURL(activity,mySubscribersViewModel.dp,holder.mySubscriberBinding.imageViewUserAvatar as ImageView,R.drawable.profile)

    }
}
