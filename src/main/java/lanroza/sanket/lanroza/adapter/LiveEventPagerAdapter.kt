/*
 * Supplies a ViewPager with one page per live event, capped by getCount, each inflated from a
 * single-event layout that shows the title prefixed with "event ". instantiateItem adds the page
 * view to the container and returns that view as the page key, which isViewFromObject matches and
 * destroyItem removes.
 */
package lanroza.sanket.lanroza.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.bridge.viztarInfotech.R
import com.example.care24.bridge.viewmodel.LiveEventsViewModel
import java.util.ArrayList

class LiveEventPagerAdapter(

    var activity: Activity?,
    var liveEventList: ArrayList<LiveEventsViewModel>,
    var imageHeight: Int
) : PagerAdapter() {

    /**
     * The key from instantiateItem is the page view itself, so comparing references is enough.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    // The pager shows at most five events
    override fun getCount(): Int {
        return if (liveEventList.size > 5) {
            5
        } else {
            liveEventList.size
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // With eight events, getCount gives 5, so only indexes 0 to 4 are read here.
        val liveEventsViewModel: LiveEventsViewModel = liveEventList[position]
        var layoutInflater = LayoutInflater.from(activity)
        val view: View = layoutInflater!!.inflate(R.layout.single_live_event, container, false)
        val tv_event_name: TextView = view.findViewById(com.example.care24.bridge.R.id.eventName)
        tv_event_name.setText("event " + liveEventsViewModel.title)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

}
