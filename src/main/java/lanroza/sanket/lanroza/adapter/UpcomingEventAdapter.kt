/*
 * Shows upcoming events in a RecyclerView, one data-bound row per model in the list, given to the
 * binding as its upcomingmodel variable. Each holder remembers its layout's initial type label and
 * left background so that bind can mark eventType 0 rows as public with a blue curved edge and
 * return reused rows to the layout's own look.
 */
package lanroza.sanket.lanroza.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.bridge.viztarInfotech.R
import com.example.care24.bridge.databinding.UpcomingEventBinding
import com.example.care24.bridge.viewmodel.UpcomingEventsViewModel
import java.util.ArrayList

class UpcomingEventAdapter(val arrylist: ArrayList<UpcomingEventsViewModel>) : RecyclerView.Adapter<UpcomingEventAdapter.MyViewHolder>() {

    /**
     * Set to a second, separately inflated row on each onCreateViewHolder call; only the most
     * recent one is kept.
     */
    var itemView: View? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val binding: UpcomingEventBinding =
            DataBindingUtil.inflate(
                    LayoutInflater.from(parent.context),
                    R.layout.single_view_upcoming_event,
                    parent,
                    false
            )
        itemView = LayoutInflater.from(parent.context).inflate(R.layout.single_view_upcoming_event,parent,false)
        return MyViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return arrylist.size
    }

    /**
     * The holder may be a reused one, so bind must set every view a previous row could have
     * changed.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val event = arrylist.get(position)
        holder.bind(event)
    }

    /**
     * The holder's itemView is the binding's root view, so findViewById below searches that row.
     */
    class MyViewHolder(val upcomingEventBinding: UpcomingEventBinding) : RecyclerView.ViewHolder(upcomingEventBinding.getRoot()) {
        /**
         * Read once when the holder is created, before any bind call changes them, so these are
         * the layout's own label and background.
         */
        private val defaultTypeText: CharSequence = itemView.findViewById<TextView>(com.example.care24.bridge.R.id.eventType).text
        private val defaultLeftBackground = itemView.findViewById<View>(com.example.care24.bridge.R.id.view).background
        fun bind(upcomingEventsViewModel: UpcomingEventsViewModel) {
            upcomingEventBinding.setUpcomingmodel(upcomingEventsViewModel)
            // Only eventType 0 gets the label and left drawable; other rows get the layout's
            // own label and drawable back.
            if (upcomingEventsViewModel.eventType==0){
                var tv_type:TextView = itemView.findViewById(com.example.care24.bridge.R.id.eventType)
                tv_type.setText("PUBLIC")
                var leftview : View = itemView.findViewById(com.example.care24.bridge.R.id.view)
                leftview.setBackgroundResource(R.drawable.curve_left_blue)
            } else {
                // Without this reset, a reused holder last bound to an eventType 0 row would still
                // show "PUBLIC" and the blue curve.
                itemView.findViewById<TextView>(com.example.care24.bridge.R.id.eventType).text = defaultTypeText
                itemView.findViewById<View>(com.example.care24.bridge.R.id.view).background = defaultLeftBackground
            }
            // Applies the bound model values now instead of at the next frame, so the row is up to
            // date when it is measured and drawn.
            upcomingEventBinding.executePendingBindings()
        }


    }

}
